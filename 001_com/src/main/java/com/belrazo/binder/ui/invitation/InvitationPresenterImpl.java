/*
 * Keeps the list of contacts picked for an invitation and turns it into what each invite flow
 * needs. initialize() must run before anything else: it builds the team interactor, wraps the
 * current user and registers on the event bus. Bus events then add and remove invitees through
 * onSubscribeEvent, and cleanup() unregisters. The attached InvitationView is set by onViewCreate
 * and cleared by onViewDestroy; it is told of each change and whether to show the next button.
 * Binder members are held apart in existingMembers and merged in by collectInvitees only when a
 * binder payload is built, while the other flows post the invitees list on a bus for a subscriber
 * to act on.
 */
package com.belrazo.binder.ui.invitation;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.TeamProfileInteractor;
import com.belrazo.binder.model.interactor.TeamProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserTeamsInteractor;
import com.belrazo.binder.model.interactor.UserTeamsInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.GoogleContact;
import com.belrazo.binder.ui.vo.LocalContact;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InvitationPresenterImpl implements InvitationPresenter {

    private static final Logger logger = LoggerFactory.getLogger(InvitationPresenterImpl.class);

    private InvitationView view;
    private UserTeamsInteractor userTeamsInteractor;
    private MyProfileInteractor myProfileInteractor;
    /**
     * Returns the shared profile interactor singleton; initialize() reads the current user through
     * it.
     */
    MyProfileInteractor getMyProfileInteractor() {
        return MyProfileInteractorImpl.getInstance();
    }

    /**
     * Contacts chosen so far, in insertion order. onSubscribeEvent filters duplicates here, but
     * addExistingInviteMember and collectInvitees add without that id or email check.
     */
    private List<ContactInfo<?>> invitees = new ArrayList<>();
    /**
     * Current binder members, without the current user. They stay out of invitees until
     * collectInvitees merges them.
     */
    private List<ContactInfo<?>> existingMembers = new ArrayList<>();
    /**
     * Set only in initialize(), so buildInviteeObjects and buildInviteesVO depend on initialize()
     * having run.
     */
    private ContactInfo currentUser;

    @Override
    public void initialize(Void arg) {
        userTeamsInteractor = new UserTeamsInteractorImpl();
        myProfileInteractor = getMyProfileInteractor();
        currentUser = ContactInfo.wrap(myProfileInteractor.getCurrentUser());
        // Registered last, so bus events are handled only once the interactors and the current
        // user are in place.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void cleanup() {
        // Unregisters first so no bus event is handled while the interactors are being dropped.
        BusProvider.getInstance().unregister(this);
        if (userTeamsInteractor != null) {
            userTeamsInteractor.cleanup();
            userTeamsInteractor = null;
        }
        myProfileInteractor = null;
    }

    @Override
    public void onViewCreate(InvitationView view) {
        this.view = view;
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        int id = event.getId();

        switch (id) {
            case ActionEvent.ACTION_ADD_INVITEE: {
                ContactInfo contactInfo = (ContactInfo) event.getSource();
                Object userObject = contactInfo.getUserObject();
                // A match needs both contacts to wrap the same kind of object: EntityBase compares
                // by id, LocalContact and GoogleContact by email. A LocalContact and a
                // GoogleContact with the same email count as different people.
                boolean found = false;
                for (int i = 0; i < invitees.size(); i++) {
                    ContactInfo<?> invitee = invitees.get(i);
                    Object userObject2 = invitee.getUserObject();
                    if (userObject instanceof EntityBase && userObject2 instanceof EntityBase) {
                        EntityBase entityBase1 = (EntityBase) userObject;
                        EntityBase entityBase2 = (EntityBase) userObject2;
                        if (entityBase1.getId().equals(entityBase2.getId())) {
                            found = true;
                            break;
                        }
                    } else if (userObject instanceof LocalContact && userObject2 instanceof LocalContact) {
                        LocalContact localContact1 = (LocalContact) userObject;
                        LocalContact localContact2 = (LocalContact) userObject2;
                        if (localContact1.getEmail().equals(localContact2.getEmail())) {
                            found = true;
                            break;
                        }
                    } else if (userObject instanceof GoogleContact && userObject2 instanceof GoogleContact) {
                        GoogleContact googleContact1 = (GoogleContact) userObject;
                        GoogleContact googleContact2 = (GoogleContact) userObject2;
                        if (googleContact1.getEmail().equals(googleContact2.getEmail())) {
                            found = true;
                            break;
                        }
                    }
                }
                // A repeated contact changes nothing and the view is not notified.
                if (!found) {
                    if (contactInfo != null) {
                        invitees.add(contactInfo);
                    }

                    if (view != null) {
                        view.onInviteeAdded(contactInfo);
                        // The next button shows as soon as one invitee exists.
                        view.showNextButton(!invitees.isEmpty());
                    }
                }
                break;
            }
            case ActionEvent.ACTION_REMOVE_INVITEE: {
                ContactInfo contactInfo = (ContactInfo) event.getSource();
                // removeInvitee updates the list, unchecks the contact and posts a state-change
                // event before the view is told here with the contact as received.
                removeInvitee(contactInfo);
                if (view != null) {
                    view.onInviteeRemoved(contactInfo);
                    view.showNextButton(!invitees.isEmpty());
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void removeInvitee(ContactInfo contactInfo) {
        if (contactInfo != null) {
            // First removes by ContactInfo.equals. Only if that finds nothing does it fall back to
            // the same id or email matching the add path uses.
            boolean removed = invitees.remove(contactInfo);
            if (!removed) {
                Object userObject = contactInfo.getUserObject();
                for (int i = 0; i < invitees.size(); i++) {
                    ContactInfo<?> invitee = invitees.get(i);
                    Object userObject2 = invitee.getUserObject();
                    if (userObject instanceof EntityBase && userObject2 instanceof EntityBase) {
                        EntityBase entityBase1 = (EntityBase) userObject;
                        EntityBase entityBase2 = (EntityBase) userObject2;
                        if (entityBase1.getId().equals(entityBase2.getId())) {
                            if (view != null) {
                                // In the fallback, the view gets the stored invitee, which can be
                                // a different ContactInfo instance from the one passed in.
                                view.onInviteeRemoved(invitees.get(i));
                            }
                            invitees.remove(i);
                        }
                    } else if (userObject instanceof LocalContact && userObject2 instanceof LocalContact) {
                        LocalContact localContact1 = (LocalContact) userObject;
                        LocalContact localContact2 = (LocalContact) userObject2;
                        if (localContact1.getEmail().equals(localContact2.getEmail())) {
                            if (view != null) {
                                view.onInviteeRemoved(invitees.get(i));
                            }
                            invitees.remove(i);
                        }
                    } else if (userObject instanceof GoogleContact && userObject2 instanceof GoogleContact) {
                        GoogleContact googleContact1 = (GoogleContact) userObject;
                        GoogleContact googleContact2 = (GoogleContact) userObject2;
                        if (googleContact1.getEmail().equals(googleContact2.getEmail())) {
                            if (view != null) {
                                view.onInviteeRemoved(invitees.get(i));
                            }
                            invitees.remove(i);
                        }
                    }
                }
            }
            // Posted for every non-null contact, even when nothing matched. The contact is
            // unchecked before posting, so subscribers see it unchecked.
            ActionEvent evt = new ActionEvent(contactInfo, ActionEvent.ACTION_INVITEE_STATE_CHANGED);
            contactInfo.setChecked(false);
            BusProvider.getInstance().post(evt);
        }

        // Also runs for a null contact, so the button state is refreshed either way.
        if (view != null) {
            view.showNextButton(!invitees.isEmpty());
        }
    }

    @Override
    public void createTeam(String teamName) {
        // Once cleanup() has cleared the interactor this does nothing and shows no progress.
        if (userTeamsInteractor != null) {
            if (view != null) {
                view.showProgress();
            }
            // onCompleted hands off to onTeamCreated. That hides progress, gives the team to the
            // view, and then posts ACTION_CREATE_NEW_TEAM_SUCCESS even when no view is attached.
            userTeamsInteractor.createTeam(teamName, new Interactor.Callback<UserTeam>() {
                public void onTeamCreated(final UserTeam response) {
                    if (view != null) {
                        view.hideProgress();
                        view.onTeamCreateSuccess(response);
                    }

                    ActionEvent evt = new ActionEvent(ActionEvent.ACTION_CREATE_NEW_TEAM_SUCCESS);
                    BusProvider.getInstance().post(evt);
                }

                @Override
                public void onError(int errorCode, String errorString) {
                    if (view != null) {
                        view.hideProgress();
                        view.onTeamCreateFailed(errorCode);
                    }
                }

                @Override
                public void onCompleted(UserTeam response) {
                    onTeamCreated(response);
                }
            });
        }
    }

    @Override
    public void inviteMembers(UserTeam userTeam) {
        // Uses the invitees list as it stands, without collectInvitees. Each contact gives its
        // email if it has one, otherwise a user id when it wraps a UserObject. Others are left
        // out: for example [a@x, UserObject u1, an email-less non-UserObject] yields emails [a@x]
        // and userIds [u1].
        if (!invitees.isEmpty()) {
            TeamProfileInteractor interactor = new TeamProfileInteractorImpl();
            interactor.init(userTeam, null);
            InviteesVO value = new InviteesVO();
            List<String> emails = new ArrayList<>();
            List<String> userIds = new ArrayList<>();
            value.setEmails(emails);
            value.setUserIds(userIds);
            Iterator<ContactInfo<?>> iterator = invitees.iterator();
            while (iterator.hasNext()) {
                ContactInfo contactInfo = iterator.next();
                if (!StringUtils.isEmpty(contactInfo.getEmail())) {
                    emails.add(contactInfo.getEmail());
                } else {
                    Object userObject = contactInfo.getUserObject();
                    if (userObject instanceof UserObject) {
                        UserObject userObject_ = (UserObject) userObject;
                        userIds.add(userObject_.getUserId());
                    }
                }
            }
            if (view != null) {
                view.showProgress();
            }
            interactor.addMembers(value, new Interactor.Callback<Void>() {
                public void onMembersAdded(Void response) {
                    if (view != null) {
                        view.hideProgress();
                        view.onAddTeamMemberSuccess();
                    }
                }

                @Override
                public void onError(int errorCode, String errorString) {
                    if (view != null) {
                        view.hideProgress();
                        view.onAddTeamMemberFailed(errorCode);
                    }
                }

                @Override
                public void onCompleted(Void response) {
                    onMembersAdded(response);
                }
            });
        } else {
            logger.warn("inviteMembers(), no invitees");
            if (view != null) {
                view.onAddTeamMemberSuccess();
            }
        }

    }

    /**
     * The current user goes first, followed by each collected invitee except a BizGroupMember
     * flagged as myself. Through collectInvitees, binder members are merged into the invitees
     * field as a side effect.
     */
    private ArrayList<Object> buildInviteeObjects() {
        ArrayList<Object> invitees = new ArrayList<>();
        List<ContactInfo<?>> list = collectInvitees();
        invitees.add(currentUser.toObject());
        for (ContactInfo info : list) {
            if (info.getUserObject() instanceof BizGroupMember){
                BizGroupMember mem = (BizGroupMember) info.getUserObject();
                if (mem.isMyself())
                    continue;
            }
            invitees.add(info.toObject());
        }
        return invitees;
    }

    /**
     * Uses the same email-first split as inviteMembers, over the collected list. A contact without
     * an email gives a user id if it wraps a UserObject and a team id if it wraps a UserTeam.
     * uniqueIds is attached but left empty.
     */
    private InviteesVO buildInviteesVO(boolean forInvite) {
        InviteesVO inviteesVO = new InviteesVO();
        List<String> emails = new ArrayList<>();
        List<String> userIds = new ArrayList<>();
        List<String> teamIds = new ArrayList<>();
        List<String> uniqueIds = new ArrayList<>();
        inviteesVO.setEmails(emails);
        inviteesVO.setUserIds(userIds);
        inviteesVO.setTeamIds(teamIds);
        inviteesVO.setUniqueIds(uniqueIds);

        List<ContactInfo<?>> list = collectInvitees();

        // the current user is included only when not inviting into an existing binder
        if (!forInvite) {
            // The current user goes in by email when one is set, otherwise by user id.
            if(!TextUtils.isEmpty(currentUser.getEmail())) {
                emails.add(currentUser.getEmail());
            } else {
                userIds.add(currentUser.getUserId());
            }
        }

        Iterator<ContactInfo<?>> iterator = list.iterator();
        while (iterator.hasNext()) {
            ContactInfo contactInfo = iterator.next();
            if (!StringUtils.isEmpty(contactInfo.getEmail())) {
                emails.add(contactInfo.getEmail());
            } else {
                Object userObject = contactInfo.getUserObject();
                if (userObject instanceof UserObject) {
                    UserObject userObject_ = (UserObject) userObject;
                    userIds.add(userObject_.getUserId());
                }
                if (userObject instanceof UserTeam) {
                    UserTeam orgTeam = (UserTeam) userObject;
                    teamIds.add(orgTeam.getTeamId());
                }
            }
        }
        return inviteesVO;
    }

    /**
     * Needs an attached view. Both builders call collectInvitees; the second call finds the binder
     * members already present, so none is added twice.
     */
    @Override
    public void createNewBinder() {
        //add current user
        view.navToCreateNewBinder(buildInviteeObjects(), buildInviteesVO(false));
    }

    @Override
    public void onScheduleMeet() {
        // Posts the invitees field itself, which holds binder members only if a binder payload was
        // built earlier.
        ActionEvent evt = new ActionEvent(invitees, ActionEvent.ACTION_INVITEE_MEMBER_TO_SCHEDULE_MEET);
        BusProvider.getInstance().post(evt);
    }

    @Override
    public void onMailLink(Bundle bundle) {
        ActionEvent evt = new ActionEvent(invitees, ActionEvent.ACTION_INVITEE_MEMBER_TO_SHARE_PUBLIC_LINK);
        // The caller's bundle travels on the event as its arguments.
        evt.setArguments(bundle);
        BusProvider.getInstance().post(evt);
    }

    /**
     * Ignores null and does not check for duplicates.
     */
    public void addExistingMember(ContactInfo<?> contact) {
        if (contact == null)
            return;
        if (existingMembers != null) {
            existingMembers.add(contact);
        }
    }

    /**
     * Skips null members and the current user. binder.getMembers() must not be null.
     */
    @Override
    public void addExistingMember(BinderObject binder) {
        List<BinderMember> members = binder.getMembers();
        for (BinderMember member : members) {
            if (member != null && !member.isMyself()) {
                addExistingMember(new ContactInfo(member));
            }
        }
    }

    @Override
    public void inviteToBinder() {
        ActionEvent evt = new ActionEvent(buildInviteesVO(true), ActionEvent.ACTION_INVITEE_MEMBER_TO_BINDER);
        BusProvider.getInstance().post(evt);
    }

    @Override
    public void startAdhocMeet() {
        ActionEvent evt = new ActionEvent(invitees, ActionEvent.ACTION_INVITEE_MEMBER_TO_CREATE_ADHOC_MEET);
        BusProvider.getInstance().post(evt);
    }

    @Override
    public void inviteToLiveMeet() {
        ActionEvent evt = new ActionEvent(invitees, ActionEvent.ACTION_INVITEE_MEMBER_TO_LIVE_MEET);
        // Sent on the meet bus rather than the main bus.
        MxMeetBusProvider.post(evt);
    }

    @Override
    public void inviteToOrg() {
        ActionEvent evt = new ActionEvent(invitees, ActionEvent.ACTION_INVITEE_MEMBERS_TO_ORG);
        BusProvider.getInstance().post(evt);
    }

    @Override
    public void inviteToTeam() {
        ActionEvent evt = new ActionEvent(invitees, ActionEvent.ACTION_INVITEE_MEMBERS_TO_TEAM);
        BusProvider.getInstance().post(evt);
    }

    /**
     * Appends each existing member that indexOf (equals) does not find in invitees. Returns the
     * invitees field itself, so the merge persists for all later calls.
     */
    private List<ContactInfo<?>> collectInvitees() {
        if (existingMembers != null) {
            for (ContactInfo contact : existingMembers) {
                if (invitees.indexOf(contact) == -1) {
                    invitees.add(contact);
                }
            }
        }

        return invitees;
    }

    /**
     * An EntityVO becomes a new UserObject carrying its object id and item id. LocalContact and
     * GoogleContact are wrapped directly, and other types are ignored. Unlike onSubscribeEvent,
     * there is no duplicate check, and the next button is not refreshed here.
     */
    @Override
    public void addExistingInviteMember(List<Object> scheduleMeetInviteMemberList) {
        for (Object obj : scheduleMeetInviteMemberList) {
            if (obj instanceof EntityVO) {
                UserObject userObject = new UserObject();
                userObject.setObjectId(((EntityVO) obj).getObjectId());
                userObject.setId(((EntityVO) obj).getItemId());
                ContactInfo contactInfo = ContactInfo.wrap(userObject);
                invitees.add(contactInfo);

                if (view != null) {
                    view.onInviteeAdded(contactInfo);
                }
            } else if (obj instanceof LocalContact) {
                ContactInfo contactInfo = ContactInfo.wrap((LocalContact) obj);
                invitees.add(contactInfo);

                if (view != null) {
                    view.onInviteeAdded(contactInfo);
                }
            } else if (obj instanceof GoogleContact) {
                ContactInfo contactInfo = ContactInfo.wrap((GoogleContact) obj);
                invitees.add(contactInfo);

                if (view != null) {
                    view.onInviteeAdded(contactInfo);
                }
            }
        }
    }
}
