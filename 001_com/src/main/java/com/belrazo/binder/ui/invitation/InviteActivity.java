/*
 * Hosts the invitation screen: an InviteMembersFragment for picking contacts and an
 * InvitedMembersView showing the chosen ones, both backed by an InvitationPresenterImpl that holds
 * the selection. onCreate reads invite_type and any preloaded members from the intent's
 * primary_fragment_args bundle, then initializes the presenter and attaches itself as its view.
 * The next button dispatches on invite_type to a presenter action. Most actions post an event and
 * close at once, binder creation navigates onward, and team creation waits for the server before
 * adding members.
 */
package com.belrazo.binder.ui.invitation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.timeline.create.CreateBinderFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class InviteActivity extends MXStackActivity implements InvitationView, InviteMembersFragment.OnInviteListener, InvitedMembersView.OnMemberViewListener {

    private InviteMembersFragment inviteFragment;

    private InvitedMembersView invitedMembersView;

    private InvitationPresenter presenter;

    /**
     * Read from the bundle with default 2 and switched on in onNextButtonClick. Since 2 matches no
     * case there, the next button then does nothing.
     */
    private int inviteType;

    /**
     * Set only when inviteType is 15 and handed unchecked to addExistingInviteMember.
     */
    private List extraInvitedMembers = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BinderObjectVO binderObjectVO = null;
        Intent intent = super.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("primary_fragment_args");
            if (bundle != null) {
                inviteType = bundle.getInt("invite_type", 2);
                Parcelable parcelable = bundle.getParcelable("invite_add_existing_members_by_binder_object_vo");
                Object obj = Parcels.unwrap(parcelable);
                binderObjectVO = (BinderObjectVO) obj;
                // Only type 15 reads preloaded invitees.
                if (inviteType == 15) {
                    Parcelable extraInviteeObj = bundle.getParcelable("extra_invited_members");
                    Object extraInviteeMembers = Parcels.unwrap(extraInviteeObj);
                    extraInvitedMembers = (List) extraInviteeMembers;
                }
            }
        }
        mViewStub.setLayoutResource(R.layout.invited_members_view);
        // The inflated layout's root must be an InvitedMembersView for this cast to hold.
        invitedMembersView = (InvitedMembersView) mViewStub.inflate();
        invitedMembersView.setOnMemberViewListener(this);

        presenter = new InvitationPresenterImpl();
        // Order matters: initialize, then attach this view, then add members, so
        // addExistingInviteMember can report each contact to this view.
        presenter.initialize(null);
        presenter.onViewCreate(this);
        if (binderObjectVO != null) {
            // Binder members are not shown in the member view; the presenter merges them in only
            // when it builds a binder payload.
            presenter.addExistingMember(binderObjectVO.toBinderObject());
        }
        if (extraInvitedMembers != null) {
            presenter.addExistingInviteMember(extraInvitedMembers);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (inviteType == 15) {
            // Needed because addExistingInviteMember does not refresh the next button; this runs
            // on every resume.
            if (extraInvitedMembers != null && extraInvitedMembers.size() > 0) {
                showNextButton(true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void addPrimaryFragmentToStack(Bundle savedInstanceState) {
        // On a fresh start it builds the picker fragment from the intent args plus org membership
        // and org name. After recreation it looks the fragment up by the same tag instead.
        if (savedInstanceState == null) {
            Bundle bundle = null;
            Intent intent = super.getIntent();
            if (intent != null) {
                bundle = intent.getBundleExtra("primary_fragment_args");
            }
            MyProfileInteractor myProfileInteractor = MyProfileInteractorImpl.getInstance();
            boolean isOrgMember = myProfileInteractor.isOrgMember();
            bundle.putBoolean("is_org_member", isOrgMember);
            String orgName = myProfileInteractor.getOrgName();
            bundle.putString("org_name", orgName);
            inviteFragment = (InviteMembersFragment) Fragment.instantiate(this, InviteMembersFragment.class.getName(), bundle);
            super.push(inviteFragment, "invite_fragment");
        } else {
            inviteFragment = (InviteMembersFragment) super.findFragmentByTag("invite_fragment");
        }
    }

    @Override
    protected void onDestroy() {
        // The view is detached before cleanup, and presenter callbacks check for a view, so none
        // reach this activity once it is destroyed.
        if (presenter != null) {
            presenter.onViewDestroy();
            presenter.cleanup();
        }
        super.onDestroy();
    }

    @Override
    public void onInviteeAdded(ContactInfo contactInfo) {
        if (invitedMembersView != null) {
            invitedMembersView.addMemberView(contactInfo);
        }
    }

    @Override
    public void onInviteeRemoved(ContactInfo contactInfo) {
        if (invitedMembersView != null) {
            invitedMembersView.removeMemberView(contactInfo);
        }
    }

    @Override
    public void onNextButtonClick(Bundle extraInformatione) {
        // 4 and 10 share the binder invite. Only 13 uses the fragment's extra bundle, where a
        // missing bundle gives a null team name.
        switch (inviteType) {
            case 1: {
                presenter.createNewBinder();
                break;
            }
            case 4:
            case 10: {
                inviteToBinderAndClose();
                break;
            }
            case 8: {
                startAdhocMeetAndClose();
                break;
            }
            case 5: {
                inviteToLiveMeetAndClose();
                break;
            }
            case 7: {
                scheduleMeetAndClose();
                break;
            }
            case 9: {
                Intent intent = super.getIntent();
                Bundle bundle = intent.getBundleExtra("primary_fragment_args");
                // Type 9 forwards the whole original args bundle to the mail-link event.
                mailLinkAndClose(bundle);
                break;
            }

            case 13: {
                if (presenter != null) {
                    String teamName = null;
                    if (extraInformatione != null) {
                        teamName = extraInformatione.getString("team_name");
                    }
                    presenter.createTeam(teamName);
                }
                break;
            }
            case 14: {
                inviteToTeamAndClose();
                break;
            }
            case 15: {
                inviteToOrgAndClose();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void showNextButton(boolean show) {
        if (inviteFragment != null) {
            inviteFragment.checkRightButton(show);
        }
    }

    @Override
    public void onTeamCreateSuccess(UserTeam userTeam) {
        // Second step of team creation: invitees are added to the new team, and success closes the
        // screen via onAddTeamMemberSuccess.
        if (presenter != null) {
            presenter.inviteMembers(userTeam);
        }
    }

    @Override
    public void onTeamCreateFailed(int errorCode) {
        // errorCode is ignored; one generic message is shown.
        UIDevice.showToastMessage(this, this.getString(R.string.Created_team_failed));
    }

    @Override
    public void onAddTeamMemberSuccess() {
        UIDevice.destroyAdaptiveUI(this);
    }

    @Override
    public void onAddTeamMemberFailed(int errorCode) {
    }

    @Override
    public void onMemberViewClick(ContactInfo contactInfo) {
        if (presenter != null) {
            // The presenter calls back onInviteeRemoved to drop the tapped chip.
            presenter.removeInvitee(contactInfo);
        }
    }

    @Override
    public void navToCreateNewBinder(ArrayList<Object> invitees, InviteesVO inviteesVO) {
        Bundle createBinderBundle = new Bundle();
        // The object list is wrapped with Parceler. The VO is cast directly, so InviteesVO must
        // itself be Parcelable.
        Parcelable p = Parcels.wrap(invitees);
        createBinderBundle.putParcelable("invitees", p);
        Parcelable parcelable = (Parcelable) inviteesVO;
        createBinderBundle.putParcelable("invitee_vo", parcelable);
        UIDevice.showAdaptiveUI(this, Navigator.getActivity(Navigator.STACK_ACTIVITY), CreateBinderFragment.class, createBinderBundle);
    }

    /**
     * Each AndClose helper posts through the presenter and then closes at once, without waiting
     * for any subscriber.
     */
    private void scheduleMeetAndClose() {
        if (presenter != null) {
            presenter.onScheduleMeet();
        }
        onCancel();
    }

    private void mailLinkAndClose(Bundle bundle) {
        if (presenter != null) {
            presenter.onMailLink(bundle);
        }
        onCancel();
    }


    /**
     * Closes the screen; all AndClose helpers end here.
     */
    public void onCancel() {
        UIDevice.destroyAdaptiveUI(this);
    }

    private void inviteToBinderAndClose() {
        if (presenter != null) {
            presenter.inviteToBinder();
        }
        onCancel();
    }

    private void startAdhocMeetAndClose() {
        if (presenter != null) {
            presenter.startAdhocMeet();
        }
        onCancel();
    }

    private void inviteToLiveMeetAndClose() {
        if (presenter != null) {
            presenter.inviteToLiveMeet();
        }
        onCancel();
    }

    private void inviteToOrgAndClose() {
        if (presenter != null) {
            presenter.inviteToOrg();
        }
        onCancel();
    }

    private void inviteToTeamAndClose() {
        if (presenter != null) {
            presenter.inviteToTeam();
        }
        onCancel();
    }
}
