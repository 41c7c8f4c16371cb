/*
 * Builds the shared binder settings screen. It rebuilds the binder from the fragment arguments,
 * hands it to a BinderSettingsPresenterImpl, and fills a table from a subclass-supplied adapter
 * plus a row of member chips drawn by MemberGroupAdapter. The presenter drives the view through
 * callbacks such as showMemberList, showBinderEmail, updateCategory and onDuplicateBinderSuccess.
 * Taps on member chips open a profile or a popup menu whose actions go back to the presenter, and
 * removal first passes through a confirmation dialog. The presenter and the event bus registration
 * live from view creation until onDestroyView, where the presenter is cleaned up and set to null.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.adapter.MemberGroupAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.profile.BinderMemberProfileFragment;
import com.belrazo.binder.ui.teams.profile.TeamProfileFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.FlowLayout;
import com.belrazo.binder.ui.widget.ListViewLayout;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

import java.util.List;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply the table adapter and the invite type. This base class handles member chips,
 * the member menu, the profile routing and the Done button for them.
 */
public abstract class AbsBinderSettingsFragment extends MvpFragment<BinderSettingsPresenter> implements
        View.OnClickListener, MXActivity.IBackStackChangedListener, SimpleBarConfigurationFactory, BinderSettingsView,
        OnCellClickListener {

    private static Logger log = LoggerFactory.getLogger(AbsBinderSettingsFragment.class);

    protected ListViewLayout mTableView;
    protected FlowLayout mMemberGroupContainer;
    protected MemberGroupAdapter mMembersAdapter;

    /**
     * Rebuilt in onCreate from the "vo" argument and left null when that argument is absent or not
     * a UserBinderVO. onDone, clickOnInvite and populateMemberMenu dereference it directly, so it
     * must be set before they run.
     */
    protected UserBinder mUserBinder;
    /**
     * Starts as the binder's own category and is replaced whenever the presenter calls
     * updateCategory.
     */
    protected UserCategory mSelectCategory;
    /**
     * binder option source, 1 when started from the timeline.
     */
    protected int mStartedSource = 0;

    /**
     * Assigned from getAdapter on each view creation; until then, updateCategory returns without
     * doing anything.
     */
    private BinderInfoBaseAdapter adapter;

    /**
     * Produces the arguments that onCreate reads back: source 1 under "binder_option_src" and a
     * UserBinderVO copy of the binder, wrapped by Parceler under "vo".
     */
    public static Bundle getStartArgumentsForTimeline(UserBinder userBinder) {
        Bundle bundle = new Bundle();
        bundle.putInt("binder_option_src", 1);

        UserBinderVO userBinderVO = new UserBinderVO();
        userBinderVO.copyFrom(userBinder);
        bundle.putParcelable("vo", Parcels.wrap(userBinderVO));
        return bundle;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public AbsBinderSettingsFragment() {
        mSelectCategory = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The source defaults to 0 when the key is missing, so only callers using
            // getStartArgumentsForTimeline get 1.
            mStartedSource = getArguments().getInt("binder_option_src", 0);

            Object obj = Parcels.unwrap(getArguments().getParcelable("vo"));
            // The instanceof check means a missing or differently typed "vo" leaves mUserBinder
            // and mSelectCategory null instead of throwing.
            if (obj instanceof UserBinderVO) {
                UserBinderVO userBinderVO = (UserBinderVO) obj;
                mUserBinder = userBinderVO.toUserBinder();
                mSelectCategory = mUserBinder.getCategory();
            }
        }
        mMembersAdapter = new MemberGroupAdapter(ApplicationDelegate.getInstance()
                .getApplication());

        mPresenter = new BinderSettingsPresenterImpl();
        // getBinderVO unwraps the same "vo" argument again, so the presenter gets the same VO, or
        // null when there are no arguments.
        mPresenter.initialize(getBinderVO());
    }

    protected void dismiss() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_binder_options, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new, empty member adapter is made each time a view is created, so chips appear only
        // after showMemberList fills it again.
        mMembersAdapter = new MemberGroupAdapter(ApplicationDelegate.getInstance()
                .getApplication());
        mMemberGroupContainer = (FlowLayout) view.findViewById(R.id.member_group);

        ListViewLayout tableView = (ListViewLayout) view.findViewById(R.id.tableView);
        mTableView = tableView;
        mTableView.setOnCellClickListener(this);

        // The presenter is null after onDestroyView, so a new one is made here when the view is
        // created again, before getAdapter hands it to the adapter.
        if (mPresenter == null) {
            mPresenter = new BinderSettingsPresenterImpl();
            mPresenter.initialize(getBinderVO());
        }
        // The adapter is assigned before the presenter is attached, so an updateCategory callback
        // made during onViewCreate finds it set.
        adapter = getAdapter();

        // The presenter is attached before the table gets its adapter, so the presenter can fill
        // in data before the first layout.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
        mTableView.setAdapter(adapter);

        // Paired with the unregister in onDestroyView, so the fragment is on the bus only while
        // its view exists.
        BusProvider.getInstance().register(this);
    }

    /**
     * Refills the chip row. The adapter is cleared, its member type is set to 0 for a conversation
     * or 1 otherwise, the members and an optional invite entry are added, then the list is sorted
     * and the views rebuilt. For example, a conversation with showInvite true but the
     * individual-chat invite flag off shows no invite chip.
     */
    @Override
    public void showMemberList(List<BinderMember> memberList, boolean showInvite) {

        if (mMembersAdapter == null) {
            return;
        }
        mMembersAdapter.clear();
        AndroidUtils.unbindDrawables(mMemberGroupContainer);


        if (mUserBinder != null && mUserBinder.isConversation()) {
            mMembersAdapter.setMemberType(0);
            showInvite = showInvite && Flaggr.getInstance().isEnabled(R.bool.enable_invite_for_individual_chat);
        } else {
            mMembersAdapter.setMemberType(1);
        }

        // A null list returns here after the adapter has been cleared and typed, without
        // rebuilding the chip views.
        if (memberList == null) {
            return;
        }

        mMembersAdapter.addAll(memberList);
        if (showInvite) {
            // mock_invite is a sentinel that onItemClick recognizes by reference, not a real
            // member.
            mMembersAdapter.add(MemberGroupAdapter.mock_invite);
        }

        mMembersAdapter.sort();
        rebuildMemberViews();
    }

    /**
     * Pushes a BinderEmailFragment onto the stack, which reads the address from ARG_BINDER_EMAIL.
     */
    @Override
    public void showBinderEmail(String email) {
        BinderEmailFragment binderEmailFragment = new BinderEmailFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BinderEmailFragment.ARG_BINDER_EMAIL, email);
        UIDevice.pushFragment(getActivity(), binderEmailFragment, bundle, true);
    }

    @Override
    public void onCellClick(View cellView, IndexPath indexPath) {
    }

    @Override
    public void onDestroyView() {
        // The order here undoes onViewCreated: unregister from the bus, then clean up the
        // presenter and set it to null so the next onViewCreated builds a new one.
        BusProvider.getInstance().unregister(this);

        if (mPresenter != null) {
            mPresenter.cleanup();
            mPresenter = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null == data) {
            return;
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        // The left button is hidden and Done is shown on the right; onClick maps that button
        // (btn_right_text) to onDone. The title is set only when the binder is known.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Done);
                if (mUserBinder != null) {
                    actionbar.setTitle(BinderUtil.getDisplayTitle(mUserBinder));
                }
            }
        };
    }

    @Override
    public void onBackStackChanged() {
        // The presenter is null between onDestroyView and the next view creation, so back-stack
        // changes in that window are dropped.
        if (mPresenter != null) {
            mPresenter.onBackStackChanged();
        }
    }


    /**
     * One shared listener is attached to every chip in addMemberView and forwards each tap to the
     * overridable onItemClick.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onItemClick(view);
        }
    };

    /**
     * Each chip's tag is expected to be a MemberGroupAdapter.ViewHolder. The invite sentinel,
     * matched by reference, starts an invite; any other non-null member goes to handleMemberClick.
     */
    protected void onItemClick(View view) {
        if (mMemberGroupContainer == null) {
            return;
        }

        MemberGroupAdapter.ViewHolder holder = (MemberGroupAdapter.ViewHolder) view.getTag();
        if (holder == null) {
            return;
        }

        if (holder.userTag == MemberGroupAdapter.mock_invite) {
            clickOnInvite();
        } else if (mMembersAdapter != null) {
            BinderMember m = holder.userTag;
            if (m != null) {
                handleMemberClick(view, m);
            }
        }
    }

    /**
     * A personal member who has access type 300, is the current user, or sits in a binder the user
     * cannot write opens the profile directly; every other case gets the popup menu. For example,
     * a personal member with access 200 in a writable binder gets the menu, and a member that is
     * not personal always gets the menu.
     */
    private void handleMemberClick(View view, BinderMember m) {
        if (m == null) {
            return;
        }

        int memberAccessType = m.getAccessType();
        boolean editEnabled = mUserBinder != null && mUserBinder.canWrite();

        if (m.isPersonal() && (memberAccessType == 300
                || m.isMyself() || !editEnabled)) {
            showMemberProfile(m);
        } else {
            showMemberMenu(view, m);
        }
    }

    /**
     * The value is passed as "invite_type" both to the invite screen and to the member profile
     * screen.
     */
    protected abstract int getInviteType();

    protected void clickOnInvite() {

        // Invites run only when a presenter exists and reports a verified email. The cast requires
        // the presenter to also implement BinderSettingsProvider.
        if (mPresenter != null && ((BinderSettingsProvider) mPresenter).isEmailVerified()) {
            boolean result = mPresenter.handleInviteMembers();
            // A false result means the presenter did not handle the invite itself, so the invite
            // activity opens with the invite type and an org-members-only flag taken from the
            // binder's restricted state.
            if (!result) {
                Bundle bundle = new Bundle();
                bundle.putInt("invite_type", getInviteType());
                bundle.putBoolean("org_member_only", mUserBinder.isRestricted());
                UIDevice.showAdaptiveUI(getActivity(),
                        Navigator.getActivity(Navigator.INVITE_ACTIVITY), bundle);
            }
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_right_text: {
                // The keyboard is hidden before onDone so that any dismiss it triggers does not
                // leave the keyboard showing.
                AndroidUtils.hideSoftKeyboard(ApplicationDelegate.getInstance().getApplication(), v);
                onDone();
                break;
            }
        }
    }

    protected void onBinderCoverChanged(String path) {
    }

    /**
     * A binder the user cannot write just closes the screen; a writable binder falls through with
     * no action in this base method.
     */
    protected void onDone() {
        if (!mUserBinder.canWrite()) {
            dismiss();
            return;
        }
    }

    protected abstract BinderInfoBaseAdapter getAdapter();

    /**
     * Returns null when there are no arguments. The cast is unchecked, so a "vo" of another type
     * would throw here.
     */
    private UserBinderVO getBinderVO() {
        if (getArguments() == null)
            return null;
        Object obj = Parcels.unwrap(getArguments().getParcelable("vo"));
        return (UserBinderVO) obj;
    }

    /**
     * Removes every chip and re-adds one per adapter position, in order, so the row always mirrors
     * the sorted adapter.
     */
    private void rebuildMemberViews() {
        if (mMembersAdapter == null || mMemberGroupContainer == null) {
            return;
        }
        mMemberGroupContainer.removeAllViews();
        int count = mMembersAdapter.getCount();
        for (int i = 0; i < count; i++) {
            addMemberView(i);
        }
    }

    private void addMemberView(int index) {
        if (mMembersAdapter == null) {
            return;
        }
        int count = mMembersAdapter.getCount();
        if (index < 0 || index >= count) {
            return;
        }

        // A null convertView asks the adapter for a fresh view, and the shared listener is
        // attached to it. Inserting at index keeps the chip order the same as the adapter order.
        View child = mMembersAdapter.getView(index, null, mMemberGroupContainer);
        child.setOnClickListener(itemClickListener);

        mMemberGroupContainer.addView(child, index);
    }

    @Override
    public void updateCategory(UserCategory category) {
        // Calls that arrive before getAdapter has run are ignored, and in that case
        // mSelectCategory is not updated either.
        if (null == adapter) {
            return;
        }
        mSelectCategory = category;
        adapter.setCategoryTitle(BinderUtil.getCategoryDisplayTitle(category));
        if (mTableView != null) {
            mTableView.notifyDataSetChanged();
        }
    }

    private void showMemberMenu(View view, BinderMember m) {
        // Menu item ids reuse the string resource ids added in populateMemberMenu, so the listener
        // below dispatches on the same constants.
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        Menu menu = popupMenu.getMenu();
        populateMemberMenu(menu, m);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.string.Profile) {
                    showMemberProfile(m);
                } else if (R.string.Make_as_Viewer == id) {
                    makeMemberViewer(m);
                } else if (R.string.Make_as_Editor == id) {
                    makeMemberEditor(m);
                } else if (R.string.Remove == id) {
                    showRemoveMemberDialog(m);
                } else if (id == R.string.Reinvite) {
                    reinviteMember(m);
                }
                return false;
            }
        });

        popupMenu.show();
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        // Only the remove-member dialog is handled. It carries a BinderMemberVO, with just the
        // item id and object id set in showRemoveMemberDialog, that is turned back into a
        // BinderMember for the presenter.
        String tag = dialog.getTag();
        if ("remove_member_dlg".equals(tag)) {
            Bundle args = dialog.getArguments();
            if (args != null) {
                Object obj = Parcels.unwrap(args.getParcelable("entity"));
                if (obj instanceof BinderMemberVO) {
                    BinderMember binderMember = ((BinderMemberVO) obj).toBinderMember();
                    if (mPresenter != null) {
                        mPresenter.removeMember(binderMember);
                    }
                }
            }
        }
    }

    private void showRemoveMemberDialog(final BinderMember m) {
        if (m == null) {
            return;
        }

        // The fragment itself is both button listener. The member's ids travel in the dialog
        // extras, which onClickPositive reads back through the dialog's arguments.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        final String msg = ApplicationDelegate.getString(R.string.Do_you_want_to_stop_sharing_this_binder_with,
                UserNameUtil.getDisplayName(m));

        builder.setMessage(msg);
        builder.setPositiveButton(R.string.Remove, this);
        builder.setNegativeButton(R.string.Cancel, this);

        BinderMemberVO binderMemberVO = new BinderMemberVO();
        binderMemberVO.setItemId(m.getId());
        binderMemberVO.setObjectId(m.getObjectId());
        Bundle bundle = new Bundle();
        bundle.putParcelable("entity", Parcels.wrap(binderMemberVO));
        builder.setExtras(bundle);

        // This tag must match the string checked in onClickPositive, or the confirmation does
        // nothing.
        super.showDialog(builder.create(), "remove_member_dlg");

    }

    private void makeMemberViewer(BinderMember m) {
        if (mPresenter != null) {
            mPresenter.makeAsViewer(m);
        }
    }

    /**
     * Profile always comes first, using the id R.string.Profile even when its label is Team
     * Profile, so one click branch serves both. Role items appear only outside a one-to-one
     * conversation or when the binder has more than 2 members: access 100 offers Make Editor,
     * access 200 offers Make Viewer, and other access types offer neither. Status 10 adds
     * Reinvite, and Remove is always last. For example, a 2-member conversation with a pending
     * editor gets Profile, Reinvite and Remove.
     */
    private void populateMemberMenu(Menu menu, BinderMember m) {
        if (m == null) {
            return;
        }
        int resId = R.string.Profile;
        UserTeam team = m.getTeam();
        if (team != null) {
            resId = R.string.Team_Profile;
        }
        menu.add(Menu.NONE, R.string.Profile, Menu.NONE, resId);

        boolean bPending = m != null && m.getStatus() == 10;
        boolean bIndividualChat = mUserBinder.isConversation();
        if (!bIndividualChat ||
                (mUserBinder != null && mUserBinder.getMemberCount() > 2)) {
            switch (m.getAccessType()) {
                case 100:
                    menu.add(Menu.NONE, R.string.Make_as_Editor, 0, R.string.Make_as_Editor);
                    break;
                case 200:
                    menu.add(Menu.NONE, R.string.Make_as_Viewer, 0, R.string.Make_as_Viewer);
                    break;
            }
        }

        if (bPending) {
            menu.add(Menu.NONE, R.string.Reinvite, Menu.NONE, R.string.Reinvite);
        }

        menu.add(Menu.NONE, R.string.Remove, Menu.NONE, R.string.Remove);
    }

    private void reinviteMember(BinderMember m) {
        if (mPresenter != null) {
            mPresenter.reinvite(m);
        }
    }

    private void makeMemberEditor(BinderMember m) {
        if (mPresenter != null) {
            mPresenter.makeAsEditor(m);
        }
    }

    /**
     * Routes in priority order: the presenter may consume the click; otherwise a registered
     * customizer callback gets the member's unique id; otherwise, only if the profile page flag is
     * on, a read-only team profile or a member profile opens. A team member without a team object
     * opens nothing.
     */
    private void showMemberProfile(BinderMember m) {
        if (mPresenter != null && mPresenter.handleClickOnProfile(m)) {
            return;
        }
        if (MXUICustomizer.getUserProfileCallback() != null) {
            MXUICustomizer.getUserProfileCallback().openUserProfile(m.getUniqueId(), null);
        } else if (Flaggr.getInstance().isEnabled(R.bool.enable_user_profile_page)) {
            Bundle bundle = new Bundle();
            if (m.isTeam()) {
                UserTeam team = m.getTeam();
                if (team != null) {
                    EntityVO entityVO = new EntityVO();
                    entityVO.setObjectId(team.getObjectId());
                    entityVO.setItemId(team.getId());
                    bundle.putParcelable("vo", Parcels.wrap(entityVO));
                    bundle.putBoolean("read_only", true);
                    UIDevice.showAdaptiveUI(getActivity(),
                            Navigator.getActivity(Navigator.STACK_ACTIVITY), TeamProfileFragment.class.getName(), bundle, "team_profile_fragment", false);
                }
            } else {
                EntityVO entityVO = new EntityVO();
                entityVO.setObjectId(m.getObjectId());
                entityVO.setItemId(m.getId());
                bundle.putParcelable("vo", Parcels.wrap(entityVO));
                bundle.putInt("invite_type", getInviteType());
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), BinderMemberProfileFragment.class.getName(), bundle);
            }
        }
    }

    /**
     * The success toast uses the application context, so it does not depend on this fragment still
     * being attached.
     */
    @Override
    public void onDuplicateBinderSuccess() {
        String successTips = ApplicationDelegate.getString(R.string.Copy_Done);
        UIDevice.showToastMessageCenter(ApplicationDelegate.getContext(), successTips);
    }
}
