/*
 * Builds an invitation screen by placing either an org-members list or a general contacts list in
 * R.id.content and driving the host action bar from an integer "invite_type" argument. onCreate
 * reads the invite type and registers with the event bus, and onDestroy unregisters it.
 * onViewCreated takes the action bar from an MXStackActivity parent and hands it to an
 * OrgMembersFragment child. Left and right bar clicks arrive in onClick, and checkRightButton lets
 * the child lists show or hide the right button as the selection changes.
 */
package com.belrazo.binder.ui.invitation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.contacts.ContactsFragment;
import com.belrazo.binder.ui.contacts.OrgMembersFragment;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

public class InviteMembersFragment extends MXFragment implements View.OnClickListener, SimpleBarConfigurationFactory {
    /**
     * Child shown in R.id.content. It is either restored by the child fragment manager or newly
     * created in onViewCreated.
     */
    private Fragment contentFragment;
    /**
     * Read once in onCreate, defaulting to 2. It chooses both the initial bar layout and the label
     * that checkRightButton uses.
     */
    private int inviteType;
    /**
     * Stays null when the parent activity is not an MXStackActivity. checkRightButton uses it
     * without a null check.
     */
    private ActionBarView actionBarView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any view exists so that later bar configuration and checkRightButton see the
        // final value.
        inviteType = getInviteType();

        // Paired with the unregister in onDestroy, so the registration lasts for the whole
        // fragment lifetime rather than only while the view exists.
        BusProvider.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_invite_members, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentActivity parent = getActivity();
        if (parent instanceof MXStackActivity) {
            actionBarView = ((MXStackActivity) parent).getActionBarView();
        }

        // Looking up the existing child first means that after recreation the restored child is
        // reused instead of stacking a second one in the same container.
        contentFragment = FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.content);
        if (contentFragment == null) {
            if (isOrgMembersOnly()) {
                contentFragment = new OrgMembersFragment();
            } else {
                contentFragment = new ContactsFragment();
            }
            // The child receives this fragment's own arguments, including invite_type and
            // org_member_only.
            FragmentUtil.addFragmentById(getChildFragmentManager(), contentFragment, getArguments(), R.id.content);
        }

        // Runs for both new and restored children, because the action bar reference is not saved
        // across recreation.
        if (contentFragment instanceof OrgMembersFragment) {
            ((OrgMembersFragment) contentFragment).setActionBar(actionBarView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Maps inviteType to a title and buttons. For example, type 3 gets no left button and an
     * orange bold Start button, and types 12 and 14 get a back button. Types 6, 11 and any
     * unlisted value leave the bar untouched.
     */
    private void configureActionBar(ActionBarView actionbar) {
        if (actionbar == null) {
            return;
        }

        switch (inviteType) {
            case 1:
            case 2:
                actionbar.showLeftButtonAsNormal(R.string.Cancel);
                actionbar.setTitle(R.string.Invite);

                actionbar.showRightButtonAsBold(R.string.Next);
                break;
            case 3:
                actionbar.setTitle(R.string.Invite_to_Meet);
                actionBarView.setRightButtonTextColor(ApplicationDelegate.getColor(R.color.mxOrange));
                actionBarView.showRightButtonAsBold(R.string.Start);
                break;
            case 4:
                actionbar.showLeftButtonAsNormal(R.string.Cancel);
                actionbar.setTitle(R.string.Invite_to_Binder);
                break;
            case 5:
                actionbar.showLeftButtonAsNormal(R.string.Cancel);
                actionbar.setTitle(R.string.Invite_to_Meet);
                break;
            case 7:
                actionbar.showLeftButtonAsNormal(R.string.Cancel);
                actionbar.setTitle(R.string.Invite_to_Meet);
                break;
            case 8:
                actionbar.showLeftButtonAsNormal(R.string.Cancel);
                actionbar.setTitle(R.string.Invite_to_Meet);
                break;
            case 9:
                actionbar.showLeftButtonAsNormal(R.string.Cancel);
                actionbar.setTitle(R.string.Email_Link);
                break;
            case 10:
                actionbar.showLeftButtonAsNormal(R.string.Cancel);
                actionbar.setTitle(R.string.Invite_to_Chat);
                break;
            case 12:
            case 14:
                actionbar.showDefaultBackButton(R.string.Back);
                actionbar.setTitle(R.string.Invite);
                break;
            case 13:
                actionbar.showDefaultBackButton(R.string.Back);
                actionbar.setTitle(R.string.Invite);
                actionbar.showRightButtonAsBold(R.string.Create);
                break;
            case 15:
                actionbar.showLeftButtonAsNormal(R.string.Cancel);
                actionbar.setTitle(R.string.Invite);
                break;
            default:
                break;
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        // A new configuration object is built on each call. isRootView is ignored, and configure
        // simply delegates to configureActionBar.
        return new SimpleBarConfiguration() {

            @Override
            public void configure(ActionBarView actionbar) {
                configureActionBar(actionbar);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // In org-only mode the left button is passed to the child's onBack. Otherwise UIDevice
        // tears down the adaptive UI for the activity.
        if (id == R.id.btn_left_text) {
            if (isOrgMembersOnly()) {
                if (contentFragment instanceof OrgMembersFragment) {
                    ((OrgMembersFragment) contentFragment).onBack();
                }
            } else {
                UIDevice.destroyAdaptiveUI(getActivity());
            }
        } else if (id == R.id.btn_right_text) {
            // The keyboard is hidden before the next step starts, so it does not stay over the
            // following screen.
            AndroidUtils.hideSoftKeyboard(ApplicationDelegate.getContext(), v);
            if (getActivity() instanceof OnInviteListener) {
                ((OnInviteListener) getActivity()).onNextButtonClick(getArguments());
            }
        }

    }

    /**
     * Returns 2 both when there are no arguments and when the key is absent.
     */
    private int getInviteType() {
        if (getArguments() == null) {
            return 2;
        }

        return getArguments().getInt("invite_type", 2);
    }

    /**
     * When showNext is true the right button shows a bold label chosen by type, and when it is
     * false the button is hidden. Type 2 shows Create, 9 shows Send, 12 shows Next, and 4/10/11/14
     * and 5/7/8/15 show Invite. For example, type 12 starts with no right button and gains Next
     * once showNext is true. Types 1, 3, 6, 13 and others are not changed.
     */
    public void checkRightButton(boolean showNext) {
        switch (inviteType) {
            case 2: {
                if (showNext) {
                    actionBarView.showRightButtonAsBold(R.string.Create);
                } else {
                    actionBarView.hideRightButton();
                }
                break;
            }

            case 4:
            case 10:
            case 11:
            case 14: {
                if (showNext) {
                    actionBarView.showRightButtonAsBold(R.string.Invite);
                } else {
                    actionBarView.hideRightButton();
                }
                break;
            }

            case 5:
            case 7:
            case 8:
            case 15: {
                if (showNext) {
                    actionBarView.showRightButtonAsBold(R.string.Invite);
                } else {
                    actionBarView.hideRightButton();
                }
                break;
            }

            case 9: {
                if (showNext) {
                    actionBarView.showRightButtonAsBold(R.string.Send);
                } else {
                    actionBarView.hideRightButton();
                }
                break;
            }

            case 12: {
                if (showNext) {
                    actionBarView.showRightButtonAsBold(R.string.Next);
                } else {
                    actionBarView.hideRightButton();
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Returns false when there are no arguments, and getBoolean also yields false when the key is
     * missing.
     */
    private boolean isOrgMembersOnly() {
        Bundle bundle = super.getArguments();
        if (bundle == null) {
            return false;
        }

        return bundle.getBoolean("org_member_only");
    }

    /**
     * Implemented by the host activity to receive the right-button press together with this
     * fragment's arguments.
     */
    public interface OnInviteListener {
        public void onNextButtonClick(Bundle bundle);
    }
}
