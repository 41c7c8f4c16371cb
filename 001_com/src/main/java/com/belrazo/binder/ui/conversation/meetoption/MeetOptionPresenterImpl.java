/*
 * Drives a screen for starting a live meet from a binder's members. initialize registers on the
 * event bus and creates the interactor, and it must run before onViewCreate, because onViewCreate
 * and loadMembers use the interactor without a null check. onViewCreate shows the binder title and
 * loads the binder. A successful load fetches the members and toggles the editor view. Member
 * changes are passed on to the view. startMeet starts a meet through LiveMeetManager, sorts the
 * chosen contacts into invitee groups, sends the invites and then navigates to the meet.
 */
package com.belrazo.binder.ui.conversation.meetoption;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeetOptionPresenterImpl extends MvpPresenterBase<MeetOptionView, UserBinder> implements BinderInteractor.OnBinderCallback, MeetOptionPresenter {
    private static final Logger logger = LoggerFactory.getLogger(MeetOptionPresenterImpl.class);
    /**
     * The binder from initialize: its title becomes the shown topic, and its id is passed when
     * starting a meet with selectAll.
     */
    private UserBinder binder;
    /**
     * Created in initialize and set to null by cleanup, so onViewCreate after cleanup would fail.
     */
    private BinderInteractor interactor;

    /**
     * initialize obtains the interactor only through this method.
     */
    BinderInteractor createInteractor() {
        return new BinderInteractorImpl();
    }

    @Override
    public void initialize(UserBinder data) {
        // Registering lets onSubscribeEvent receive bus events, and cleanup unregisters to stop
        // them.
        BusProvider.getInstance().register(this);
        this.binder = data;
        this.interactor = this.createInteractor();
        // Passing this makes load results and member changes arrive in the onBinder callback
        // methods.
        this.interactor.init(this);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        BusProvider.getInstance().unregister(this);
        // The guard keeps a cleanup before initialize, or a second cleanup, from dereferencing
        // null.
        if (null != this.interactor) {
            this.interactor.cleanup();
            this.interactor = null;
        }
    }

    @Override
    public void onViewCreate(MeetOptionView view) {
        super.onViewCreate(view);
        if (null != this.mView) {
            this.mView.updateMeetTopic(BinderUtil.getDisplayTitle(this.binder));
        }

        // The result comes back through onBinderLoadSuccess, which then retrieves the members.
        this.interactor.load(this.binder);
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        int evtId = event.getId();
        switch(evtId) {
            case ActionEvent.ACTION_INVITEE_MEMBER_TO_CREATE_ADHOC_MEET:
                // Only this event id does anything; its source is taken as the list of chosen
                // contacts and handed back to the view.
                List<ContactInfo<?>> oldAttendees = (List) event.getSource();
                if (null != this.mView && oldAttendees != null) {
                    this.mView.onInviteDone(oldAttendees);
                }
            default:
        }
    }

    public void onBinderLoadSuccess(boolean isUpToDate) {
        // The editor stays hidden unless the loaded binder reports an access type of 200 or more;
        // for example, 150 gives false and 200 gives true. A missing interactor or binder also
        // leaves it false.
        boolean editing = false;
        if (null != this.interactor) {
            BinderObject binder = this.interactor.getBinder();
            if (null != binder) {
                editing = binder.getAccessType() >= 200;
            }
        }

        this.loadMembers();
        if (null != this.mView) {
            this.mView.showEditorView(editing);
        }

    }

    public void onBinderLoadFailed(int errorCode, String errorMsg) {
    }

    public void onBinderUpToDate() {
    }

    public void onBinderMembersCreated(List<BinderMember> membersAdded) {
        if (null != this.mView) {
            this.mView.notifyItemsAdded(membersAdded);
        }

    }

    public void onBinderMembersUpdated(List<BinderMember> membersUpdated) {
        if (null != this.mView) {
            this.mView.notifyItemsUpdated(membersUpdated);
        }

        // Only the first updated member is checked; if it is the current user, editor visibility
        // is recomputed from that member's new access type using the same threshold of 200.
        if (null != membersUpdated && membersUpdated.size() > 0 && null != membersUpdated.get(0)) {
            BinderMember member = membersUpdated.get(0);
            if (member.isMyself() && null != this.mView) {
                this.mView.showEditorView(member.getAccessType() >= 200);
            }
        }

    }

    public void onBinderMembersDeleted(List<BinderMember> membersDeleted) {
        if (null != this.mView) {
            this.mView.notifyItemsDeleted(membersDeleted);
        }

    }

    public void onBinderThumbnailUpdated() {
    }

    public void onBinderUpdated() {
    }

    public void onBinderMemberTyping(BinderMember fromUser, long timestamp) {
    }

    @Override
    public void startMeet(String topic, List<ContactInfo<?>> participants, boolean selectAll) {
        // Only one meet may run at a time; in that case this logs and returns without showing
        // progress or telling the view.
        if (LiveMeetManager.isMeetInProgress()) {
            logger.warn("There is another in-progress meet!");
        } else {
            this.showProgress();
            String binderId = null;
            // With selectAll the binder id goes to startMeet; otherwise null is passed, and only
            // the explicit participants are invited after the start.
            if (selectAll) {
                binderId = this.binder.getBinderId();
            }

            // No user ids are given at start; invitations are sent separately once the meet id is
            // known.
            LiveMeetManager.getInst().startMeet(topic, (List<String>) null, binderId, new LiveMeetManager.OnMeetStartCallback() {
                @Override
                public void onMeetStarted(String meetId) {
                    // A null or empty participant list skips inviting and only hides the progress.
                    if (participants != null && participants.size() > 0) {
                        InviteesVO invitees = new InviteesVO();
                        List emails = new ArrayList();
                        List userIds = new ArrayList();
                        List teamIds = new ArrayList();
                        List uniqueIds = new ArrayList();
                        Iterator iterator = participants.iterator();
                        while (iterator.hasNext()) {
                            ContactInfo ci = (ContactInfo) iterator.next();
                            if (ci != null) {
                                Object userObject = ci.getUserObject();
                                // Teams go to teamIds, whether given directly or as a team member
                                // of the binder; a team member whose team is null is dropped.
                                if (userObject instanceof UserTeam) {
                                    teamIds.add(((UserTeam) userObject).getTeamId());
                                } else if (userObject instanceof BinderMember && ((BinderMember) userObject).isTeam()) {
                                    UserTeam team = ((BinderMember) userObject).getTeam();
                                    if (team != null) {
                                        teamIds.add(team.getTeamId());
                                    }
                                } else {
                                    String email = ci.getEmail();
                                    String userId = ci.getUserId();
                                    String uniqueId = ci.getUniqueId();
                                    // An individual is invited by the first non-empty of email,
                                    // user id and unique id. For example, a contact with both an
                                    // email and a user id is invited by email only, and a contact
                                    // with none of the three is skipped.
                                    if (!TextUtils.isEmpty(email)) {
                                        emails.add(email);
                                    } else if (!TextUtils.isEmpty(userId)) {
                                        userIds.add(userId);
                                    } else if (!TextUtils.isEmpty(uniqueId)) {
                                        uniqueIds.add(uniqueId);
                                    }
                                }
                            }
                        }

                        invitees.setEmails(emails);
                        invitees.setUserIds(userIds);
                        invitees.setTeamIds(teamIds);
                        invitees.setUniqueIds(uniqueIds);
                        // Progress is hidden when the invite completes or fails; on failure the
                        // error code is also handed to UserCapUtil.
                        LiveMeetManager.getInst().invite(invitees, null, new ApiCallback<Void>() {
                            public void onInviteSucceeded(Void result) {
                                hideProgress();
                            }

                            @Override
                            public void onFailed(SessionError error) {
                                hideProgress();
                                logger.error("onError called with: errorCode = {}, message = {}", error.getErrorCode(), error.getErrorMessage());
                                UserCapUtil.checkMeetLimitationErrorCode(error.getErrorCode());
                            }

                            @Override
                            public void onCompleted(Void result) {
                                // Completion is routed to onInviteSucceeded, which only hides the
                                // progress.
                                onInviteSucceeded(result);
                            }
                        });
                    } else {
                        hideProgress();
                    }

                    // Navigation happens right after the invite is sent, without waiting for its
                    // result, and also when there were no participants.
                    MeetOptionPresenterImpl.this.navigateToMeet(meetId);
                }

                @Override
                public void onMeetStartFailed(int errCode, String errMsg) {
                    logger.error("onMeetStartFailed called with: errCode = {}, errMsg = {}", errCode, errMsg);
                    // A failed start only logs and hides the progress; no navigation follows.
                    hideProgress();
                }
            });
        }

    }

    /**
     * sessionKey is the meet id passed to onMeetStarted.
     */
    private void navigateToMeet(String sessionKey) {
        if (this.mView != null) {
            this.mView.navigateToMeet(sessionKey);
        }

    }

    /**
     * Progress shown here is hidden by onCompleted or onError; errors are not reported to the
     * view.
     */
    private void loadMembers() {
        this.showProgress();
        this.interactor.retrieveMembers(new Interactor.Callback<List<BinderMember>>() {
            public void onMembersRetrieved(List<BinderMember> members) {
                if (null != mView) {
                    mView.setListItems(members);
                }

                hideProgress();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                hideProgress();
            }

            @Override
            public void onCompleted(List<BinderMember> members) {
                onMembersRetrieved(members);
            }
        });
    }
}
