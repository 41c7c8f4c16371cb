/*
 * Runs the review step before a binder is created, showing the topic, cover image, category, an
 * org-only switch, the invitee list and similar binders. onCreate restores the change flags and
 * cover path (or takes the branding default), unwraps the invitees from the arguments, and creates
 * and initializes a ReviewPresenterImpl. onViewCreated wires the rows and then calls
 * mPresenter.onViewCreate, which later calls back into showSimilarBinders and setUserCategory. The
 * topic dialog, the cover picker result and the category picker update topicChanged,
 * coverImageChanged, coverImagePath and userCategory, and createBinder reads that state to open
 * either a private chat or a create-binder intent. Turning the org-only switch on asks the
 * presenter to check the invitees, and onRestrictRequestSuccess flags outside members and turns
 * the switch back off.
 */
package com.belrazo.binder.ui.timeline.create;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.category.SelectCategoryFragment;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.Scheme;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.Invitee;
import com.belrazo.binder.ui.vo.UserCategoryVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.BinderCoverContainer;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the view for ReviewPresenter and as the click handler for the topic, cover and category
 * rows and the action bar text buttons.
 */
public class ReviewFragment extends MvpFragment<ReviewPresenter>
    implements View.OnClickListener, SimpleBarConfigurationFactory, ReviewView {

    private static Logger logger = LoggerFactory.getLogger(ReviewFragment.class);

    private TextView topicText;
    private BinderCoverContainer coverContainer;
    private TextView categoryText;
    private BrandingSwitch orgOnlySwitch;
    private LinearListView binderList;
    private LinearListView memberList;
    private TextView memberCountText;
    private MembersOfReviewAdapter membersAdapter;

    private UserCategory userCategory;

    /**
     * Set to true only by updateTopic, when the entered text differs from the shown text; it
     * blocks the private-chat path and keeps an edited topic in createBinder.
     */
    private boolean topicChanged;
    /**
     * Set in onActivityResult to whether the newly picked cover path differs from the previous
     * one, so picking the same file again sets it back to false.
     */
    private boolean coverImageChanged;
    private boolean categoryChanged;

    /**
     * When non-empty it is shown as a file thumbnail and passed to the create intent; when empty,
     * the cover is drawn from the invitees instead.
     */
    private String coverImagePath;
    /**
     * Comes from the "initial_topic" argument and may be null; an empty value is one of the
     * conditions for a private chat.
     */
    private String initialTopic;

    private List<Invitee> invitees;
    private InviteesVO inviteesVO;

    private View similarBindersContainer;

    /**
     * Edit dialog for the topic, pre-filled from the "topic" argument with all text selected; Done
     * hands the text to the target fragment's updateTopic, and both buttons hide the keyboard.
     */
    public static class TopicEditorFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.Edit);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_with_edit, null);
            final EditText editView = (EditText) view.findViewById(R.id.editText);
            // Needs arguments to be set; showTopicEditor always sets them before showing the
            // dialog.
            editView.setText(super.getArguments().getString("topic", ""));
            editView.selectAll();
            builder.setView(view);
            builder.setPositiveButton(R.string.Done,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The target is set by showTopicEditor, so the cast relies on that caller;
                        // a null target simply drops the edit.
                        ReviewFragment fragment = (ReviewFragment) getTargetFragment();
                        if (fragment != null) {
                            fragment.updateTopic(editView.getText().toString());
                        }
                        UIDevice.hideSoftKeyboard(getActivity(), editView);
                    }
                });
            builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    UIDevice.hideSoftKeyboard(getActivity(), editView);
                }
            });

            return builder.create();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the cover starts as the branding default; on re-creation the picked
        // path and the change flags come back from the saved state, while the saved topic is read
        // in onViewCreated.
        if (savedInstanceState == null) {
            coverImagePath = Branding.getInstance().getDefaultBrandingCoverPath();
        } else {
            coverImagePath = savedInstanceState.getString("cover_image_path", null);
            topicChanged = savedInstanceState.getBoolean("topic_changed", false);
            coverImageChanged = savedInstanceState.getBoolean("cover_image_changed", false);
            categoryChanged = savedInstanceState.getBoolean("category_changed", false);
        }

        initialTopic = this.getInitialTopic();
        // The "invitees" argument is a Parceler-wrapped list; the converted Invitee list feeds the
        // members adapter, the cover, the default topic and the org checks.
        List<Object> inviteeList = (List<Object>) Parcels.unwrap(super.getArguments().getParcelable("invitees"));
        invitees = Invitee.convert(inviteeList);
        inviteesVO = (InviteesVO) this.getArguments().getParcelable("invitee_vo");

        // The presenter is created and initialized here so it is ready when onViewCreated calls
        // mPresenter.onViewCreate.
        mPresenter = new ReviewPresenterImpl();
        mPresenter.initialize(inviteesVO);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cover_image_path", coverImagePath);
        outState.putBoolean("topic_changed", topicChanged);
        outState.putBoolean("cover_image_changed", coverImageChanged);
        outState.putBoolean("category_changed", categoryChanged);
        // The topic is saved only while the view exists, because topicText is bound in
        // onViewCreated.
        if (topicText != null) {
            outState.putString("topic", topicText.getText().toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_review, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        coverContainer = (BinderCoverContainer) view.findViewById(R.id.layout_cover);

        topicText = (TextView) view.findViewById(R.id.tv_topic);
        // Topic precedence is saved text, then initial topic, then default; for example, with no
        // saved state and a null initial_topic, getDefaultTopic is used.
        String topic = initialTopic;
        if (savedInstanceState != null && savedInstanceState.containsKey("topic")) {
            topic = savedInstanceState.getString("topic");
        }
        if (TextUtils.isEmpty(topic)) {
            topic = this.getDefaultTopic();
        }
        topicText.setText(topic);

        View rowTopic = view.findViewById(R.id.row_topic);
        rowTopic.setOnClickListener(this);

        View rowCoverImage = view.findViewById(R.id.row_cover_image);
        rowCoverImage.setOnClickListener(this);

        View rowCategory = view.findViewById(R.id.row_category);
        rowCategory.setOnClickListener(this);

        // org only
        View rowOrgOnly = view.findViewById(R.id.row_org_only);
        String orgID = MyProfileInteractorImpl.getInstance().getOrgId();
        // The org-only row is shown only when the profile has an org id.
        rowOrgOnly.setVisibility(TextUtils.isEmpty(orgID) ? View.GONE : View.VISIBLE);
        orgOnlySwitch = (BrandingSwitch) view.findViewById(R.id.switch_org_only);
        // Every click runs the check, but checkOrgOnlyRestriction calls the presenter only when
        // the switch ends up checked.
        orgOnlySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkOrgOnlyRestriction();
            }
        });

        categoryText = (TextView) view.findViewById(R.id.tv_category);
        memberCountText = (TextView) view.findViewById(R.id.tv_member_count);
        memberList = (LinearListView) view.findViewById(R.id.member_list);

        similarBindersContainer = view.findViewById(R.id.similar_binders_container);
        // The similar binders section stays hidden until showSimilarBinders receives a non-empty
        // list.
        similarBindersContainer.setVisibility(View.GONE);
        binderList = (LinearListView) view.findViewById(R.id.binder_list);

        // The adapter must exist before updateCoverView, because canCreatePrivateChat reads its
        // count.
        membersAdapter = new MembersOfReviewAdapter(this.getActivity(), invitees);

        this.updateCoverView();

        memberList.setAdapter(membersAdapter);
        // Tapping a member leads to a delete prompt only for invitees carrying an error
        // indication.
        memberList.setOnItemClickListener(new LinearListView.OnItemClickListener() {

            @Override
            public void onItemClick(LinearListView parent, View view, int position, long id) {
                if (membersAdapter != null) {
                    final Invitee invitee = membersAdapter.getItem(position);
                    confirmDeleteInvitee(invitee);
                }
            }
        });

        memberCountText.setText(
            ApplicationDelegate.getQuantityString(R.plurals.members, membersAdapter.getCount(),
                membersAdapter.getCount()));

        // Starts the similar-binder and default-category lookups, whose results arrive through the
        // ReviewView callbacks.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void showSimilarBinders(List<UserBinder> binders) {
        // A null or empty list leaves the section hidden and the previous adapter in place.
        if (binders != null && !binders.isEmpty()) {
            similarBindersContainer.setVisibility(View.VISIBLE);
            SimilarBindersAdapter adapter = new SimilarBindersAdapter(getActivity());
            adapter.addAll(binders);
            binderList.setAdapter(adapter);
        }
    }

    /**
     * Without a cover path, the cover is composed from the invitees, and the private-chat flag
     * passed to showCover changes how it is drawn.
     */
    private void updateCoverView() {
        if (!TextUtils.isEmpty(coverImagePath)) {
            coverContainer.showThumbnail(Uri.parse(Scheme.FILE.wrap(coverImagePath)));
        } else {
            coverContainer.showCover(invitees, canCreatePrivateChat());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The left and right text buttons end the screen or start creation; the row ids open the
        // editors.
        if (id == R.id.btn_left_text) {
            UIDevice.destroyAdaptiveUI(this.getActivity());
        } else if (id == R.id.btn_right_text) {
            createBinder();
        } else if (id == R.id.row_topic) {
            showTopicEditor();
        } else if (id == R.id.row_cover_image) {
            pickCoverImage(v);
        } else if (id == R.id.row_category) {
            showCategoryPicker(v);
        }
    }

    /**
     * True only with no initial topic, exactly two members, and an unedited topic and cover; for
     * example, two members with the default cover give true, and after a cover pick
     * coverImageChanged makes it false.
     */
    private boolean canCreatePrivateChat() {
        int count = 0;
        if (membersAdapter != null) {
            count = membersAdapter.getCount();
        }
        return (TextUtils.isEmpty(initialTopic)) && count == 2 && !topicChanged && !coverImageChanged;
    }

    private void createBinder() {
        CharSequence topic = topicText.getText();
        int count = 0;
        if (membersAdapter != null) {
            count = membersAdapter.getCount();
        }
        // After the loop, uo holds the last invitee that is not a team, not the user and wraps a
        // UserObject, or null if there is none.
        UserObject uo = null;
        if (invitees != null) {
            for (Invitee i : invitees) {
                if (i == null || i.isTeam()) {
                    continue;
                }
                if (i.isMyself()) {
                    continue;
                }
                Object o = i.getObject();
                if (o instanceof UserObject) {
                    uo = (UserObject) o;
                }
            }
        }
        logger.debug("createButtonPressed(), count={}", count);
        logger.debug("createButtonPressed(), mIsTopicChanged={}", topicChanged);
        logger.debug("createButtonPressed(), mIsCoverImgChanged={}", coverImageChanged);
        logger.debug("createButtonPressed(), mIsCategoryChanged={}", categoryChanged);
        // A private chat also needs such a user; otherwise the flow falls through to creating a
        // binder.
        if (canCreatePrivateChat() && (uo != null)) {
            // create a private chat
            Navigator.navigateToNewPrivateChat(getActivity(), inviteesVO);
        } else {
            // An unedited topic with more than one member, or an empty topic, is replaced; for
            // example, three members, an untouched topic and initial topic "X" give "X", and an
            // empty initial topic gives a default topic built from the invitees.
            if ((!topicChanged && count > 1) || TextUtils.isEmpty(topic)) {
                if (TextUtils.isEmpty(initialTopic)) {
                    topic = this.getDefaultTopic();
                } else {
                    topic = initialTopic;
                }
            }
            // create a binder
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.setAction("com.belrazo.action.CREATE_BINDER");
            // FLAG_ACTIVITY_CLEAR_TOP makes an already running MainActivity receive the intent,
            // and the activities above it are closed.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle params = new Bundle();
            params.putString("topic_for_create_binder", topic.toString());
            params.putString("cover_path_create_binder", coverImagePath);
            // The org-only flag is false when the switch is missing or unchecked.
            params.putBoolean("org_member_only", orgOnlySwitch != null && orgOnlySwitch.isChecked());
            UserCategoryVO userCategoryVO = new UserCategoryVO();
            // userCategory is whatever setUserCategory last stored, from the presenter's default
            // lookup or a later category pick.
            userCategoryVO.copyFrom(userCategory);
            params.putParcelable("UserCategoryVO", Parcels.wrap(userCategoryVO));
            params.putParcelable("invitee_vo", inviteesVO);
            intent.putExtras(params);
            super.startActivity(intent);
        }
    }

    /**
     * Passes the current category so the picker can start from it; the chosen category comes back
     * as a bus event handled by the presenter, which calls setUserCategory.
     */
    private void showCategoryPicker(View view) {
        SelectCategoryFragment fragment = new SelectCategoryFragment();
        Bundle args = new Bundle();
        if (userCategory != null) {
            UserCategoryVO userCategoryVO = new UserCategoryVO();
            userCategoryVO.copyFrom(userCategory);
            args.putParcelable("UserCategoryVO", Parcels.wrap(userCategoryVO));
        }
        UIDevice.pushFragment(getActivity(), fragment, args, true, "select_category_fragment");
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        // Configures the title, a Back button and a bold Create button.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Review);
                actionbar.showDefaultBackButton(R.string.Back);
                actionbar.showRightButtonAsBold(R.string.Create);
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed picks leave the cover state untouched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if ((requestCode == AppDefs.REQUEST_CODE_CHOOSE_PHOTO) || (requestCode == AppDefs.REQUEST_CODE_CHOOSE_FROM_OTHER_BINDER) || (requestCode == AppDefs.REQUEST_CODE_CHOOSE_FROM_TEMPLATES)) {
            // The picker fragment is popped before the URI is read, so it is removed even when the
            // URI turns out to be null.
            UIDevice.popFragment(getActivity());
            Uri origUri = data.getData();
            logger.debug("onActivityResult(), path = " + origUri);
            if (origUri == null) {
                return;
            }
            String origPath = null;
            // Content URIs are resolved to a file path through GalleryUtil; any other scheme, or
            // no scheme, uses the URI path directly.
            String scheme = origUri.getScheme();
            if (scheme != null) {
                if (scheme.equals("content")) {
                    origPath = GalleryUtil.getFilePathFromContent(ApplicationDelegate.getContext(), origUri);
                } else {
                    origPath = origUri.getPath();
                }
            } else {
                origPath = origUri.getPath();
            }

            // The comparison runs before the assignment, so the flag reflects only the most recent
            // pick against the previous path.
            coverImageChanged = !TextUtils.equals(coverImagePath, origPath);
            coverImagePath = origPath;
            if (!TextUtils.isEmpty(origPath)) {
                coverContainer.showThumbnail(Uri.parse(Scheme.FILE.wrap(origPath)));
            }
        }
    }

    private void updateTopic(String topicStr) {
        if (topicText != null) {
            CharSequence orginalTopic = topicText.getText();
            // Compares with the text currently shown; saving the same text again keeps
            // topicChanged as it was.
            if (!TextUtils.equals(orginalTopic, topicStr)) {
                topicChanged = true;
            }
            topicText.setText(topicStr);
        }
        // Redraws the cover because a topic edit sets topicChanged, which changes the private-chat
        // flag given to showCover.
        updateCoverView();

    }

    private void showTopicEditor() {
        // Any existing "topic_editor" dialog is removed in the same transaction, so at most one
        // editor is shown; the transaction is added to the back stack.
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        Fragment f = this.getFragmentManager().findFragmentByTag("topic_editor");
        if (f != null) {
            ft.remove(f);
        }

        ft.addToBackStack(null);
        TopicEditorFragment topicEditorFragment = new TopicEditorFragment();
        topicEditorFragment.setTargetFragment(this, 0);
        Bundle b = new Bundle();
        // The editor starts from the topic currently shown, not from initialTopic.
        b.putString("topic", topicText.getText().toString());
        topicEditorFragment.setArguments(b);
        topicEditorFragment.show(ft, "topic_editor");
    }

    private void pickCoverImage(View view) {
        // ChooseCoverFragment is pushed with this fragment as its target and request code 103.
        Fragment fragment = Fragment.instantiate(getActivity(), ChooseCoverFragment.class.getName(), null);
        fragment.setTargetFragment(this, 103);
        UIDevice.pushFragment(getActivity(), fragment, null, false);
    }

    private String getInitialTopic() {
        Bundle arguments = super.getArguments();
        // Returns null when there are no arguments or no "initial_topic" key.
        if (arguments == null) return null;
        return arguments.getString("initial_topic", null);
    }

    @Override
    public void openBinder(UserBinder binder) {
        Navigator.navigateToBinder(getActivity(), binder);
    }

    @Override
    public void setUserCategory(UserCategory category) {
        this.userCategory = category;
        categoryText.setText(BinderUtil.getCategoryDisplayTitle(category));
    }

    @Override
    public void onRestrictRequestSuccess(boolean isInSameOrg, InviteesVO invitees) {
        // Flags are set and the switch is turned off when the invitees are not all in the same org
        // or any invitee is a team; otherwise the switch stays on.
        if (!isInSameOrg || hasTeamInvitee()) {
            markExternalInvitees(invitees);
            showExternalMembersError();
            if (orgOnlySwitch != null) {
                orgOnlySwitch.setChecked(false);
            }
        }
    }

    private  String getDefaultTopic() {
        // More than one invitee gives a topic built from the invitees; otherwise a generated one
        // is used; invitees must not be null.
        boolean withInvitees = invitees.size() > 1;
        String topic;
        if (withInvitees) {
            topic = BinderUtil.getDefaultTopic(invitees);
        } else {
            topic = BinderUtil.generateDefaultTopic();
        }
        return topic;
    }

    private void checkOrgOnlyRestriction() {
        // Non-team, non-self users contribute their email, or their user id when the email is
        // empty; users with neither are skipped.
        List<String> emails = new ArrayList<>();
        List<String> userIds = new ArrayList<>();
        boolean hasTeamInvitee = false;
        if (invitees != null) {
            for (Invitee i : invitees) {
                if (i == null) {
                    continue;
                }
                if (i.isTeam()) {
                    hasTeamInvitee = true;
                    continue;
                }
                if (i.isMyself()) continue;
                Object o = i.getObject();
                if (o instanceof UserObject) {
                    UserObject uo = (UserObject)o;
                    if (TextUtils.isEmpty(uo.getEmail())) {
                        if (!TextUtils.isEmpty(uo.getUserId())) {
                            userIds.add(uo.getUserId());
                        }
                        continue;
                    }
                    emails.add(uo.getEmail());
                }
            }
        }

        // With no users to check, a team invitee alone is enough to show the error and turn the
        // switch off without calling the presenter.
        if (emails.size() <= 0 && userIds.size() <= 0) {
            if (hasTeamInvitee) {
                // A null argument makes markExternalInvitees clear the error indication on team
                // invitees.
                markExternalInvitees((InviteesVO) null);
                showExternalMembersError();
                if (orgOnlySwitch != null) {
                    orgOnlySwitch.setChecked(false);
                }
            }
        } else {
            // The collected lists only decide whether to ask; the presenter checks the InviteesVO
            // it was initialized with.
            if (orgOnlySwitch != null && orgOnlySwitch.isChecked() && mPresenter != null) {
                mPresenter.checkIfExistExternalMember();
            }
        }
    }

    /**
     * Returns true as soon as any non-null invitee is a team, else false; null invitees gives
     * false.
     */
    private boolean hasTeamInvitee() {
        boolean hasTeamInvitee = false;
        if (invitees != null) {
            for (Invitee i : invitees) {
                if (i == null) {
                    continue;
                }
                if (i.isTeam()) {
                    hasTeamInvitee = true;
                    continue;
                }
                if (i.isMyself()) continue;
            }
        }

        return hasTeamInvitee;
    }

    private void showExternalMembersError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.oops_external_members_in_the_invitee_list);
        builder.setPositiveButton(R.string.OK, null);
        builder.show();
    }

    /**
     * With a result, the user's own entry is cleared and each other invitee is flagged by matching
     * its email against the returned emails, or its user id when it has no email; invitees with
     * neither keep their flag.
     */
    private void markExternalInvitees(InviteesVO externalInvitees) {
        if (membersAdapter != null) {
            if (externalInvitees != null) {
                List<String> emailList = externalInvitees.getEmails();
                List<String> userIdList = externalInvitees.getUserIds();
                int count = membersAdapter.getCount();
                for (int i = 0; i < count; i++) {
                    Invitee invitee = membersAdapter.getItem(i);
                    if (invitee == null) {
                        continue;
                    }
                    if (invitee.isMyself()) {
                        invitee.setErrorIndication(false);
                        continue;
                    }
                    String inviteeEmail = invitee.getEmail();
                    String inviteeUserId = invitee.getUserId();
                    if (!TextUtils.isEmpty(inviteeEmail)) {
                        invitee.setErrorIndication(emailList != null && emailList.contains(inviteeEmail));
                    } else if (!TextUtils.isEmpty(inviteeUserId)) {
                        invitee.setErrorIndication(userIdList != null && userIdList.contains(inviteeUserId));
                    }
                }
            } else {
                // With a null result, only team invitees have their error indication cleared.
                int count = membersAdapter.getCount();
                for (int i = 0; i < count; i++) {
                    Invitee invitee = membersAdapter.getItem(i);
                    if (invitee != null && invitee.isTeam()) {
                        invitee.setErrorIndication(false);
                    }
                }
            }
            // Refreshes the list so the changed error indications are drawn.
            membersAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only flagged invitees get the delete prompt; tapping any other member does nothing.
     */
    private void confirmDeleteInvitee(final Invitee invitee) {
        if (invitee == null) {
            return;
        }
        if (invitee.hasErrorIndication()) {
            // if the members don't match the privilege, add the delete confirm dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
            builder.setTitle(R.string.Confirm);
            builder.setMessage(R.string.do_you_want_to_delete_this_invitee);
            builder.setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Delete removes the invitee's email and user id from the InviteesVO lists and
                    // then removes it from the adapter.
                    if (inviteesVO != null) {
                        List<String> emailList = inviteesVO.getEmails();
                        if (emailList != null) {
                            emailList.remove(invitee.getEmail());
                        }
                        List<String> idList = inviteesVO.getUserIds();
                        if (idList != null) {
                            idList.remove(invitee.getUserId());
                        }
                    }
                    if (membersAdapter != null) {
                        membersAdapter.remove(invitee);
                    }
                }
            });
            builder.setNegativeButton(R.string.Cancel, null);
            builder.show();
        }
    }
}
