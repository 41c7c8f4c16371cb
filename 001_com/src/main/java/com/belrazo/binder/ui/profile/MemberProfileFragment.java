/*
 * Shows one member's profile: avatar, name, status line, email, phone, contact-type icon and an
 * expandable list of binders shared with that member. onCreate unwraps the member passed under the
 * "vo" argument and hands it to a MemberProfilePresenterImpl. onViewCreated finds the views and
 * then attaches itself, and the presenter calls back through the MemberProfileView methods to fill
 * the header, set up the list and toggle the voice call button. Message and voice call clicks go
 * to the presenter, which calls startConversation or startMeet back here to navigate. Subclasses
 * may override isRemoveFromContactsVisible, whose value goes to the list adapter, and onClose.
 */
package com.belrazo.binder.ui.profile;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.List;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements MemberProfileView so the presenter can drive it. It is also the click listener for
 * the phone number and for the message and voice call header buttons.
 */
public abstract class MemberProfileFragment extends MXListFragment implements View.OnClickListener,
        SimpleBarConfigurationFactory, MemberProfileView {

    private static final Logger logger = LoggerFactory.getLogger(MemberProfileFragment.class);

    public static final String TAG = "member_profile_fragment";

    /**
     * Each view field stays null until onViewCreated looks it up, which is why the setters below
     * check for null before touching it.
     */
    private MXAvatarImageView avatarView;
    private TextView nameView;
    private TextView statusView;
    private TextView emailView;
    private TextView phoneView;
    /**
     * Both buttons are assigned only by addHeaderButtons, which runs only for other users. On the
     * user's own profile they remain null.
     */
    private Button messageButton;
    private Button voiceCallButton;
    private ImageView contactTypeIcon;
    /**
     * Inflated in onCreateView but attached to the list only by addHeaderButtons.
     */
    private View headerView;

    /**
     * Created in onCreate and set to null in onDestroy. Subclasses use it as well, so every call
     * site checks it for null.
     */
    protected MemberProfilePresenter mPresenter;
    protected SharedBinderListAdapter mSharedListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EntityVO user = null;
        if (super.getArguments() != null) {
            // The member arrives as a Parceler-wrapped object under the "vo" key, and
            // Parcels.unwrap restores it.
            user = Parcels.unwrap(super.getArguments().getParcelable("vo"));
        }
        // The presenter is built in onCreate rather than with the view, so it outlives view
        // recreation until onDestroy cleans it up.
        mPresenter = new MemberProfilePresenterImpl();
        mPresenter.initialize(user);
        // The subclass hook is read once here, so its answer is fixed for the adapter's lifetime.
        mSharedListAdapter = new SharedBinderListAdapter(isRemoveFromContactsVisible());
    }

    /**
     * The base answer is false; ContactProfileFragment overrides it.
     */
    protected boolean isRemoveFromContactsVisible() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent because it is not part of this layout. addHeaderButtons later
        // adds it as a list header, and only for other users.
        headerView = inflater.inflate(R.layout.member_profile_header, null);
        mRootView = inflater.inflate(R.layout.fragment_member_profile, container, false);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All views are looked up before the presenter is attached at the end of this method.
        // onViewCreate calls showMemberProfile and initListView right away, and those need these
        // fields.
        avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        statusView = (TextView) view.findViewById(R.id.tv_status);

        emailView = (TextView) view.findViewById(R.id.tv_email);

        // Only make the email clickable if some app can handle mailto links
        Intent emailIntent = new Intent(Intent.ACTION_VIEW);
        emailIntent.setData(Uri.parse("mailto:" + "xxxxxxxxxx@xxxxxxx.xxx"));
        if (UIDevice.isIntentAvailable(getActivity(), emailIntent)) {
            emailView.setLinksClickable(true);
            emailView.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
            emailView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // Without an app for mailto links, the address stays plain, non-clickable text.
            emailView.setLinksClickable(false);
        }

        contactTypeIcon = (ImageView) view.findViewById(R.id.iv_indicator);

        phoneView = (TextView) view.findViewById(R.id.tv_phone);
        // Tapping the number goes through onClick to callPhone, which may first request the
        // CALL_PHONE permission.
        phoneView.setOnClickListener(this);

        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Detaching here makes the presenter drop results from requests still running after the
        // view is gone. The presenter itself lives on until onDestroy.
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // cleanup releases the interactor. Setting the field to null makes the null checks
        // elsewhere skip any later presenter call.
        if (mPresenter != null) {
            mPresenter.cleanup();
            mPresenter = null;
        }
        super.onDestroy();
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        // Default bar with the profile title, a back button and no right button.
        // EmbedContactProfileFragment replaces it with a bar that has no buttons.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Profile);
                actionbar.showDefaultBackButton(R.string.Back);
                actionbar.hideRightButton();
            }
        };
    }

    @Override
    public void onClick(View v) {
        // The three action bar button ids all close the screen. The message and voice call buttons
        // exist only in the header added for other users.
        int id = v.getId();
        if (R.id.btn_left_image == id) {
            onClose();
        } else if (R.id.btn_right_text == id) {
            onClose();
        } else if (R.id.btn_left_text == id) {
            onClose();
        } else if (R.id.btn_message == id) {
            if (mPresenter != null) {
                // The presenter builds the invitee and calls startConversation back on this
                // fragment, and startMeet works the same way.
                mPresenter.startChat();
            }
        } else if (R.id.btn_voice_call == id) {
            if (mPresenter != null) {
                mPresenter.startMeet();
            }
        } else if (R.id.tv_phone == id) {
            callPhone();
        }

    }

    @Override
    public void showMemberProfile(UserObject member) {
        updateAvatar(member);
        setName(UserNameUtil.getDisplayName(member));

        // Builds the bracketed status line. An unverified email always gives the Not_Verified
        // text. For a verified member of type 3, division "Sales" and department "East" give
        // "(Sales/East)", only "East" gives "(East)", and neither gives the Business text. A
        // verified member of any other type gets an empty string, which setStatus hides.
        StringBuffer status = new StringBuffer();
        if (!member.isEmailVerified()) {
            status.append(String.format("(%s)", ApplicationDelegate.getString(R.string.Not_Verified)));
        } else {
            if (member.getType() == 3) {
                if (!TextUtils.isEmpty(member.getDivision()) && !TextUtils.isEmpty(member.getDepartment())) {
                    status.append(String.format("(%s/%s)", member.getDivision(), member.getDepartment()));
                } else if (TextUtils.isEmpty(member.getDivision()) && TextUtils.isEmpty(member.getDepartment())) {
                    status.append(String.format("(%s)", ApplicationDelegate.getString(R.string.Business)));
                } else {
                    status.append(String.format("(%s)",
                            TextUtils.isEmpty(member.getDivision()) ? member.getDepartment() : member.getDivision()));
                }
            }
        }
        setStatus(status.toString());
        showEmail(member.getEmail());
        setPhone(member.getPhoneNum());
        // The presence indicator needs the member to be online and the online indicator feature to
        // be enabled.
        setPresence(member.isOnline() && MXUIFeatureConfig.hasOnLineIndicator());
        setContactTypeIcon(member.getType());
    }

    /**
     * Removal ends by running onClose, so each subclass decides what happens afterwards.
     */
    @Override
    public void onRemoveSuccess() {
        onClose();
    }

    /**
     * Only a verified lookup shows the voice call button; otherwise it is hidden.
     */
    @Override
    public void onLookupEmailSuccess(boolean verified) {
        setVoiceCallVisible(verified);
    }

    /**
     * A failed lookup still shows the button rather than hiding it.
     */
    @Override
    public void onLookupEmailFailed(int error) {
        setVoiceCallVisible(true);
    }

    @Override
    public void showSharedBinders(List<UserBinder> binders) {
        // A null or empty result returns early and leaves the adapter's current contents as they
        // were.
        if (binders == null || binders.isEmpty()) {
            return;
        }

        if (mSharedListAdapter != null) {
            mSharedListAdapter.setSharedBinders(binders);
            mSharedListAdapter.notifyDataSetChanged();
            final ListView listView = super.getListView();
            if (listView != null) {
                // Expansion is posted to the list's queue so it runs after the current pass, once
                // the adapter change has been taken in. The first group is then opened.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listView != null) {
                            ((ExpandableListView) listView).expandGroup(0);
                        }
                    }
                });
            }

        }

    }

    @Override
    public void initListView(UserObject user) {
        // The own profile gets no message or voice call buttons. For other users the header is
        // added here, before the adapter is set, which is the order ListView requires on older
        // platform levels.
        if (!user.isMyself()) {
            addHeaderButtons();
        }

        ((ExpandableListView) super.getListView()).setAdapter(mSharedListAdapter);
        if (getListView() instanceof ExpandableListView)
            ((ExpandableListView) getListView())
                    .setChildDivider(getResources().getDrawable(17301522));

        ((ExpandableListView) super.getListView()).setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                        long id) {
                // The adaptive UI is torn down on every child click, before the code checks what
                // was clicked.
                UIDevice.destroyAdaptiveUI(getActivity(), MemberProfileFragment.this);
                if (mSharedListAdapter != null) {
                    Object child = mSharedListAdapter.getChild(groupPosition, childPosition);
                    // A binder opens only when an open-chat listener is registered. The bundle
                    // carries the target view flag and a Parceler-wrapped UserBinderVO copy of the
                    // clicked binder.
                    if (child instanceof UserBinder && MXUICustomizer.getOpenChatEventListener() != null) {
                        Bundle b = new Bundle();
                        b.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 1);
                        UserBinderVO binderVO = new UserBinderVO();
                        binderVO.copyFrom((UserBinder) child);
                        b.putParcelable("UserBinderVO", Parcels.wrap(binderVO));
                        MXUICustomizer.getOpenChatEventListener().intentToOpenBinder(((UserBinder) child).getBinderId(), b);
                        UIDevice.destroyAdaptiveUI(getActivity());
                    }
                }

                // Returning true consumes the click, so the list does no default handling for
                // child rows.
                return true;
            }

        });

        // While the list moves, the adapter is told it is scrolling. On idle it is told to stop
        // and notifyDataSetChanged redraws the rows. The per-frame scroll callback does nothing.
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            private int currentScrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.currentScrollState = scrollState;
                if (this.currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    mSharedListAdapter.setScrolling(false);
                    mSharedListAdapter.notifyDataSetChanged();
                } else {
                    mSharedListAdapter.setScrolling(true);

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Only the CALL_PHONE request code is handled. A grant retries callPhone, while a denial or an
     * empty result does nothing.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // request code used for the CALL_PHONE permission
            case AppDefs.REQUEST_CODE_READ_CALL_PHONE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone();
                }
                break;
        }
    }

    /**
     * Called only from initListView for other users. The header view supplies both buttons, and
     * both report their clicks to onClick.
     */
    private void addHeaderButtons() {
        messageButton = (Button) headerView.findViewById(R.id.btn_message);
        messageButton.setOnClickListener(this);

        voiceCallButton = (Button) headerView.findViewById(R.id.btn_voice_call);
        voiceCallButton.setOnClickListener(this);

        getListView().addHeaderView(headerView);
    }

    private void callPhone() {
        // The early return below means this check is treated as "permission missing": in that case
        // it requests the permission (logging first when a rationale applies) and never dials.
        if (AndroidUtils.isPermissionDenied(getContext(), Manifest.permission.CALL_PHONE)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.CALL_PHONE)) {
                logger.info("Request <CALL_PHONE> permission");
                super.requestPermissions(
                        new String[]{Manifest.permission.CALL_PHONE},
                        AppDefs.REQUEST_CODE_READ_CALL_PHONE_PERMISSION);
            } else {
                super.requestPermissions(
                        new String[]{Manifest.permission.CALL_PHONE},
                        AppDefs.REQUEST_CODE_READ_CALL_PHONE_PERMISSION);
            }

            return;
        }

        // Dialing needs a non-empty phone number on screen and a device with telephony. Otherwise
        // the tap is ignored.
        if (!TextUtils.isEmpty(phoneView.getText()) && AndroidUtils.hasTelephony(getActivity())) {
            final TextView tvPhoneNumber = new TextView(getActivity());
            tvPhoneNumber.setText(phoneView.getText());
            tvPhoneNumber.setGravity(Gravity.CENTER);
            // The confirmation dialog uses a custom title holding the number, 100 pixels tall, and
            // has Cancel and Call buttons.
            tvPhoneNumber.setHeight(100);
            new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                    .setCustomTitle(tvPhoneNumber)
                    .setNegativeButton(R.string.Cancel, null)
                    .setPositiveButton(R.string.Call, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ACTION_CALL places the call directly rather than opening the dialer,
                            // which is why the CALL_PHONE check above must pass first.
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + phoneView.getText()));
                            startActivity(intent);
                        }
                    }).create().show();
        }

    }

    /**
     * The default close tears down the adaptive UI. EmbedContactProfileFragment overrides it to do
     * nothing.
     */
    protected void onClose() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    /**
     * Without a member, both picture and initials are cleared. An empty picture value is passed as
     * null while the initials are still supplied.
     */
    private void updateAvatar(UserObject member) {
        if (avatarView == null) {
            return;
        }
        if (member == null) {
            avatarView.setAvatarPicture2x(null, null);
        } else {
            String avatar = member.getPicture4x();
            if (TextUtils.isEmpty(avatar)) {
                avatarView.setAvatarPicture2x(null, UserNameUtil.getInitials(member));
            } else {
                avatarView.setAvatarPicture2x(avatar, UserNameUtil.getInitials(member));
            }
        }
    }

    private void setName(String name) {
        if (nameView != null) {
            nameView.setText(name);
        }
    }

    /**
     * An empty status hides the view so no blank line remains under the name.
     */
    private void setStatus(String status) {
        if (statusView != null) {
            statusView.setText(status);
            if (TextUtils.isEmpty(status)) {
                statusView.setVisibility(View.GONE);
            } else {
                statusView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Protected, so subclasses can override it. An empty email hides the view.
     */
    protected void showEmail(String email) {
        if (emailView == null) {
            return;
        }
        if (TextUtils.isEmpty(email)) {
            emailView.setVisibility(View.GONE);
        } else {
            emailView.setVisibility(View.VISIBLE);
            emailView.setText(email);
        }
    }

    /**
     * An empty number hides the view, which also removes the tap target that leads to callPhone.
     */
    private void setPhone(String phone_num) {
        if (phoneView == null) {
            return;
        }
        if (TextUtils.isEmpty(phone_num)) {
            phoneView.setVisibility(View.GONE);
        } else {
            phoneView.setVisibility(View.VISIBLE);
            phoneView.setText(phone_num);
        }
    }

    private void setPresence(boolean isOnline) {
        if (avatarView != null) {
            avatarView.showPresence(isOnline);
        }
    }

    /**
     * Types 1, 2 and 3 each select their own section icon. Any other value hides the icon.
     */
    private void setContactTypeIcon(int type) {
        if (contactTypeIcon == null) {
            return;
        }

        switch (type) {
            case 3:
                contactTypeIcon.setImageResource(R.drawable.section_belrazo_contacts);
                break;
            case 1:
                contactTypeIcon.setImageResource(R.drawable.section_local_contacts);
                break;
            case 2:
                contactTypeIcon.setImageResource(R.drawable.section_google_contacts);
                break;
            default:
                contactTypeIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the Voice Call button.
     *
     * @param bShow true or false.
     */
    private void setVoiceCallVisible(boolean bShow) {
        // Does nothing until addHeaderButtons has run, so on the user's own profile the email
        // lookup result has no visible effect.
        if (voiceCallButton != null) {
            voiceCallButton.setVisibility(bShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Both navigation calls use only the invitee the presenter built; the member object is not
     * read here.
     */
    @Override
    public void startConversation(InviteesVO invitee, UserObject user) {
        Navigator.navigateToNewPrivateChat(getActivity(), invitee);
    }

    @Override
    public void startMeet(InviteesVO invitee, UserObject user) {
        Navigator.navigateToNewVoiceCall(getActivity(), invitee);
    }

}
