/*
 * Backs a meet detail and edit screen. It loads the meet's binder to show attendees and the auto
 * recording flag, and saves edits by updating the meet or inviting contacts. When the start of a
 * recurring meet moves, it schedules a new meet and cuts the old series' rule short. initialize
 * must run before onViewCreate, because it creates both interactors and sets the id and object id
 * on meetBinder. After that, meetBinder, memberCount and pendingRequests hold the state that the
 * callbacks share. The bus subscription opened in initialize lets it copy the meet recording to
 * another binder, and cleanup closes that subscription.
 */
package com.belrazo.binder.ui.calendar;

import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.UserMeetsInteractor;
import com.belrazo.binder.model.interactor.UserMeetsInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.IcalFactory;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeetInfoPresenterImpl implements MeetInfoPresenter {
    private static final Logger logger = LoggerFactory.getLogger(MeetInfoPresenterImpl.class);

    /**
     * Set in onViewCreate and cleared in onViewDestroy, so every callback checks it for null,
     * since a reply can arrive after the screen is gone.
     */
    private MeetInfoView view;
    private BinderInteractor binderInteractor;
    private UserMeetsInteractor meetsInteractor;
    /**
     * Never replaced, only given an id and object id in initialize; the same instance is passed to
     * binderInteractor.load and to every meets interactor call, and its scheduled times, name,
     * agenda and rule are what edits are compared against.
     */
    private UserBinder meetBinder = new UserBinder();
    /**
     * Size of the last non-null member list from loadAttendees; inviteMembers adds it to the new
     * invitee count for the session user cap, so it stays 0 until the first load completes.
     */
    private int memberCount = 0;
    /**
     * Counts update and schedule requests started from one save. The screen closes only when a
     * successful reply brings this to zero or below. Replies that fail also decrement it.
     */
    private int pendingRequests = 0;

    @Override
    public void initialize(UserBinderVO data) {
        // Registers before the null check, so the unregister in cleanup pairs with it even when
        // data is null.
        BusProvider.getInstance().register(this);
        if (data == null) {
            logger.warn("initialize(), no data");
            return;
        }

        // Reached only with data, so with null data both interactors stay null and the methods
        // guarded on them do nothing.
        meetsInteractor = createMeetsInteractor();
        meetBinder.setId(data.getItemId());
        meetBinder.setObjectId(data.getObjectId());

        binderInteractor = new BinderInteractorImpl();
    }

    @Override
    public void cleanup() {
        // Each interactor is released once and nulled, so later calls and late callbacks see null
        // and skip their work.
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        if (meetsInteractor != null) {
            meetsInteractor.cleanup();
            meetsInteractor = null;
        }

        BusProvider.getInstance().unregister(this);
    }

    /**
     * Package-private and non-final, so a subclass in the same package can return another
     * interactor.
     */
    UserMeetsInteractor createMeetsInteractor() {
        return new UserMeetsInteractorImpl();
    }

    @Override
    public void onViewCreate(MeetInfoView view) {
        this.view = view;
        this.view.updateUI(meetBinder, null, null);
        if (this.view != null) {
            // Progress stays up until the load success or failure callback hides it; if
            // binderInteractor is null nothing hides it here.
            this.view.showProgress();
        }

        if (binderInteractor != null) {
            // A load success shows the recording flag and fetches attendees; any member create,
            // update or delete refetches the whole list, which also refreshes memberCount.
            binderInteractor.init(new BinderInteractor.OnBinderCallback() {

                @Override
                public void onBinderLoadSuccess(boolean upToDate) {
                    if (view != null) {
                        view.hideProgress();
                        view.updateAutoRecordingState(binderInteractor.isMeetAutoRecordingEnabled());
                    }
                    loadAttendees();
                }

                @Override
                public void onBinderLoadFailed(int errorCode, String errorMessage) {
                    logger.error("onBinderLoadFailed errorCode{} message{}", errorCode, errorMessage);
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onBinderUpdated() {

                }

                @Override
                public void onBinderThumbnailUpdated() {

                }

                @Override
                public void onBinderMembersCreated(List<BinderMember> members) {
                    loadAttendees();
                }

                @Override
                public void onBinderMembersUpdated(List<BinderMember> members) {
                    loadAttendees();
                }

                @Override
                public void onBinderMembersDeleted(List<BinderMember> members) {
                    loadAttendees();
                }

                @Override
                public void onBinderUpToDate() {

                }

                @Override
                public void onBinderMemberTyping(BinderMember member, long timestamp) {

                }
            });
            // Called after init so the callbacks are registered before load results can arrive.
            binderInteractor.load(meetBinder);
        }
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    /**
     * Both helpers report false when there is no binder, so clickCancelMeet then shows the delete
     * dialog.
     */
    private boolean isMeetStarted() {
        if (meetBinder != null) {
            return meetBinder.isMeetStarted();
        }
        return false;
    }

    private boolean isMeetEnded() {
        if (meetBinder != null) {
            return meetBinder.isMeetEnded();
        }
        return false;
    }

    @Override
    public void updateMeetInfo(final MeetInfo meetInfo, final List<ContactInfo<?>> invitees, final
    boolean isStartMeet) {
        // Start, end and rule are checked in that order and only the first differing one picks the
        // times. If none differ, startTime and endTime stay 0 and are still sent with topic,
        // agenda, flag and rule.
        if (meetBinder == null || meetsInteractor == null) {
            return;
        }

        // The check gets end minus start in milliseconds; when it reports true the save stops
        // before progress is shown and nothing is sent.
        if (UserCapUtil.checkSessionDurationLimitation(
                meetInfo.getEndDate().getTime() - meetInfo.getStartDate().getTime())) {
            return;
        }
        if (view != null) {
            view.showProgress();
        }

        Date oldStartDate = new Date(meetBinder.getScheduledStartTime());
        Date oldEndDate = new Date(meetBinder.getScheduledEndTime());
        long startTime = 0;
        long endTime = 0;

        if (!DateUtils.isSameInstant(meetInfo.getStartDate(), oldStartDate)) {//change start date
            // For a recurring meet, a moved start splits the series: the edited series is
            // scheduled as a new meet, and the old series keeps its times but gets a rule that
            // ends before the edited occurrence.
            if (meetBinder.isRecurringMeet()) {
                // The parent id is null, so the new meet is not linked to a parent binder. A false
                // result means nothing was sent, so progress is hidden and the update is skipped
                // too.
                if (!scheduleMeetInfo(meetInfo, invitees, null)) {
                    if (view != null) {
                        view.hideProgress();
                    }
                    return;
                }
                // Without a factory the rule in meetInfo is left as edited and is sent to the old
                // series unchanged.
                IcalFactory factory = ApplicationDelegate.getInstance().getIcalFactory();
                if (factory != null) {
                    RepeatEntity repeatEntity = factory.getProvider().fromRRule(meetBinder.getRRule());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(oldStartDate.getTime());
                    // Moves to the day before the old start, then to its last millisecond. For
                    // example, an old start on day D at 09:00 gives an end of 23:59:59.999 on day
                    // D-1, so the old series stops short of day D.
                    calendar.add(Calendar.DATE, -1);
                    calendar.set(Calendar.HOUR_OF_DAY, 23);
                    calendar.set(Calendar.MINUTE, 59);
                    calendar.set(Calendar.SECOND, 59);
                    calendar.set(Calendar.MILLISECOND, 999);
                    repeatEntity.setEndDate(calendar.getTime());
                    repeatEntity.setEndType(RepeatEntity.END_TYPE_ON_DATE);
                    meetInfo.setRRule(factory.getProvider().toRRule(repeatEntity));
                }
                // The old series keeps the original series times, its saved name and agenda and
                // the loaded recording flag. The values were already passed to scheduleMeet, so
                // this changes only what goes into the update below.
                startTime = meetBinder.getOriginalRecurringMeet().getScheduledStartTime();
                endTime = meetBinder.getOriginalRecurringMeet().getScheduledEndTime();//reset to old endtime
                meetInfo.setTopic(meetBinder.getName());
                meetInfo.setAgenda(meetBinder.getAgenda());
                if (meetInfo != null && binderInteractor != null) {
                    meetInfo.setAutoRecordingEnabled(binderInteractor.isMeetAutoRecordingEnabled());
                }
            } else {
                startTime = meetInfo.getStartDate().getTime();
                endTime = meetInfo.getEndDate().getTime();
            }
        } else if (!DateUtils.isSameInstant(meetInfo.getEndDate(), oldEndDate)) {//change end date
            // Only the length changes for a series. For example, with an original series of 10:00
            // to 11:00 and this occurrence's end moved from 11:00 to 11:30, the difference is 30
            // minutes and the series end becomes 11:30.
            if (meetBinder.isRecurringMeet()) {
                startTime = meetBinder.getOriginalRecurringMeet().getScheduledStartTime();//use old startTime
                endTime = meetBinder.getOriginalRecurringMeet().getScheduledEndTime() +
                        (meetInfo.getEndDate().getTime() - oldEndDate.getTime());
            } else {
                startTime = meetInfo.getStartDate().getTime();
                endTime = meetInfo.getEndDate().getTime();
            }
        } else if (!TextUtils.equals(meetInfo.getRRule(), meetBinder.getRRule())) {
            // A rule change alone keeps the original series times and sends the new rule with
            // them.
            if (meetBinder.isRecurringMeet()) {
                startTime = meetBinder.getOriginalRecurringMeet().getScheduledStartTime();//reset to old time
                endTime = meetBinder.getOriginalRecurringMeet().getScheduledEndTime();//reset to old time
            } else {
                startTime = meetInfo.getStartDate().getTime();
                endTime = meetInfo.getEndDate().getTime();
            }
        }

        // Raised before the request. After a recurring start change the schedule call has already
        // raised it, so it is 2 and only the second successful reply brings it to 0 and closes the
        // screen.
        pendingRequests++;
        meetsInteractor.updateMeet(meetBinder, meetInfo.getTopic(), startTime,
                endTime, meetInfo.getAgenda(), meetInfo.isAutoRecordingEnabled(), meetInfo.getRRule(), new
                        Interactor.Callback<UserBinder>() {

                            @Override
                            public void onCompleted(UserBinder meet) {
                                // When starting, startScheduledMeet follows the update and its
                                // callbacks hide progress instead of this branch.
                                if (isStartMeet) {
                                    startScheduledMeet();
                                } else {
                                    if (view != null) {
                                        view.hideProgress();
                                        if (--pendingRequests <= 0)
                                            view.onClose();
                                    }
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                logger.error("updateMeetInfo errorCode{} message{}", errorCode,
                                        errorMessage);
                                pendingRequests--;
                                if (view != null) {
                                    view.hideProgress();
                                }
                            }
                        });

        // Runs right after sending, before any reply, so the view shows the edited values while
        // the request is pending.
        if (view != null)
            view.updateEvent(meetInfo, true);
    }

    /**
     * Schedules a new meet and invites the given contacts to it. False when it returned before
     * sending the request.
     */
    private boolean scheduleMeetInfo(final MeetInfo meetInfo, final List<ContactInfo<?>> invitees,
                                  String parentBinderId) {
        if (meetsInteractor == null || meetInfo == null) {
            return false;
        }

        // Each of the three checks returns false before progress is shown or the counter is
        // raised, which is how the caller knows nothing was sent; invitees is read here for its
        // size.
        if (UserCapUtil.checkSessionUsersLimitation(true, invitees.size())) {
            return false;
        }

        if (UserCapUtil.checkSessionDurationLimitation(
                meetInfo.getEndDate().getTime() - meetInfo.getStartDate().getTime())) {
            return false;
        }

        if (view != null) {
            view.showProgress();
        }
        pendingRequests++;
        meetsInteractor.scheduleMeet(meetInfo.getTopic(), meetInfo.getStartDate().getTime(),
                meetInfo.getEndDate().getTime(), parentBinderId, meetInfo.getAgenda(), meetInfo
                        .isAutoRecordingEnabled(), meetInfo.getRRule(), new Interactor
                .Callback<UserBinder>() {

            @Override
            public void onCompleted(UserBinder meet) {
                logger.info("schedule onCompleted()");

                // Sorts contacts into three lists. A UserTeam, or a BinderMember flagged as a
                // team, goes to team ids. Any other contact goes by a non-empty email, else by a
                // non-empty user id, else it is dropped. For example, a contact with both an email
                // and a user id lands only in emails.
                if (invitees != null) {
                    List<String> emails = new ArrayList<>();
                    List<String> userIds = new ArrayList<>();
                    List<String> teamIds = new ArrayList<>();
                    for (ContactInfo<?> contact : invitees) {
                        if (contact == null) {
                            continue;
                        }

                        if (contact.getUserObject() instanceof UserTeam) {
                            teamIds.add(((UserTeam) contact.getUserObject()).getTeamId());
                            continue;
                        } else if (contact.getUserObject() instanceof BinderMember) {
                            if (((BinderMember) contact.getUserObject()).isTeam()) {
                                teamIds.add(((BinderMember) contact.getUserObject()).getTeam()
                                        .getTeamId());
                                continue;
                            }
                        }

                        String email = contact.getEmail();
                        String userId = contact.getUserId();
                        if (!TextUtils.isEmpty(email)) {
                            emails.add(email);
                        } else if (!TextUtils.isEmpty(userId)) {
                            userIds.add(userId);
                        }

                    }

                    InviteesVO inviteesVO = new InviteesVO();
                    inviteesVO.setEmails(emails);
                    inviteesVO.setUserIds(userIds);
                    inviteesVO.setTeamIds(teamIds);
                    // Invites go to the meet returned by the reply, not to meetBinder, and no
                    // callback is passed, so the invite's own outcome is not reported.
                    meetsInteractor.inviteToMeet(meet, null, inviteesVO, null);
                }

                // Uses the application context, so the toast appears even after the view has been
                // detached.
                UIDevice.showToastMessage(ApplicationDelegate.getContext(),
                        ApplicationDelegate.getString(R.string
                                .Schedule_Meet_successfully));

                if (view != null) {
                    // The meet is added to the calendar only when the form asked for it and the
                    // reply carried a meet.
                    if (meetInfo.isAddToCalendarEnabled() && meet != null) {
                        view.addToCalendar(meet);
                    }
                    view.hideProgress();
                    if (--pendingRequests <= 0)
                        view.onClose();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                logger.info("schedule onError(), errorCode={}, message={}", errorCode, errorMessage);
                pendingRequests--;
                if (view != null) {
                    view.hideProgress();
                }
                // The server message is shown as a toast unless the limitation check recognizes
                // the error code.
                if (!UserCapUtil.checkMeetLimitationErrorCode(errorCode)) {
                    UIDevice.showToastMessage(ApplicationDelegate.getContext(), errorMessage);
                }
            }

        });
        return true;
    }

    /**
     * True if any field the edit form can change differs from the saved meet. Without
     * binderInteractor, the auto recording flag is not compared.
     */
    @Override
    public boolean isMeetInfoChanged(MeetInfo meetInfo) {
        boolean isChanged = false;

        Date oldStartDate = new Date(meetBinder.getScheduledStartTime());
        Date oldEndDate = new Date(meetBinder.getScheduledEndTime());
        String oldAgenda = meetBinder.getAgenda();
        // When binderInteractor is null, meetInfo's own flag is used, so that comparison is always
        // equal.
        boolean oldAutoRecordingFlag = binderInteractor != null
                ? binderInteractor.isMeetAutoRecordingEnabled() : meetInfo.isAutoRecordingEnabled();
        // TextUtils.equals treats two nulls as equal, so a null agenda or rule on both sides
        // counts as unchanged, and the dates are compared by their millisecond values.
        if (!TextUtils.equals(meetInfo.getTopic(), meetBinder.getName())
                || !DateUtils.isSameInstant(meetInfo.getStartDate(), oldStartDate)
                || !DateUtils.isSameInstant(meetInfo.getEndDate(), oldEndDate)
                || !TextUtils.equals(oldAgenda, meetInfo.getAgenda())
                || oldAutoRecordingFlag != meetInfo.isAutoRecordingEnabled()
                || !TextUtils.equals(meetInfo.getRRule(), meetBinder.getRRule())) {
            isChanged = true;
        }

        return isChanged;
    }

    @Override
    public void deleteMeet() {
        if (meetsInteractor != null && meetBinder != null) {
            // Only success closes the screen; an error leaves it open and shows nothing.
            meetsInteractor.deleteMeet(meetBinder, new Interactor.Callback<UserBinder>() {

                @Override
                public void onCompleted(UserBinder response) {
                    if (view != null) {
                        view.onClose();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        }
    }

    @Override
    public void clickCancelMeet() {
        if (view != null) {
            // A started meet that has not ended only gets a notice. A meet not yet started, or
            // already ended, gets the delete confirmation.
            if (isMeetStarted() && !isMeetEnded()) {
                view.showMeetInProgressToast();
            } else {
                view.showDeleteMeetAlertDialog();
            }
        }
    }

    @Override
    public void playRecord() {
        if (view != null) {
            view.playRecord();
        }
    }

    @Override
    public void shareRecordUrl() {
        if (binderInteractor != null) {
            // Asks for a public view URL of the meet recording resource and passes only the view
            // URL to the view.
            binderInteractor.fetchPublicViewUrl(binderInteractor.getMeetRecordResource(),
                    new OnRequestPublicViewUrlCallback() {
                        @Override
                        public void onRequestPublicViewUrlSuccess(String url, String
                                thumbnailUrl, String downloadUrl) {
                            if (view != null) {
                                view.onPublicViewUrlSuccess(url);
                            }
                        }

                        @Override
                        public void onRequestPublicViewUrlFailed(int errorCode, String
                                errorMessage) {
                            if (view != null) {
                                view.onPublicViewUrlFailed();
                            }
                        }
                    });
        }
    }

    @Override
    public void inviteMembers(List<ContactInfo<?>> invitees) {
        if (invitees == null || meetBinder == null) {
            return;
        }

        // The cap counts new invitees plus memberCount. If it is exceeded, the view is told to
        // remove those invitees from its attendee items and no request is sent.
        if (UserCapUtil.checkSessionUsersLimitation(true, invitees.size() + memberCount)) {
            if (view != null) {
                view.notifyAttendeeItemsDeleted(invitees);
            }
            return;
        }

        List<String> emails = new ArrayList<>();
        List<String> userIds = new ArrayList<>();
        List<String> teamIds = new ArrayList<>();
        // Uses the same team, email and user id sorting as the schedule reply.
        for (ContactInfo<?> contact : invitees) {
            if (contact == null) {
                continue;
            }

            if (contact.getUserObject() instanceof UserTeam) {
                teamIds.add(((UserTeam) contact.getUserObject()).getTeamId());
                continue;
            } else if (contact.getUserObject() instanceof BinderMember) {
                if (((BinderMember) contact.getUserObject()).isTeam()) {
                    teamIds.add(((BinderMember) contact.getUserObject()).getTeam().getTeamId());
                    continue;
                }
            }

            String email = contact.getEmail();
            String userId = contact.getUserId();
            if (!TextUtils.isEmpty(email)) {
                emails.add(email);
            } else if (!TextUtils.isEmpty(userId)) {
                userIds.add(userId);
            }
        }

        InviteesVO inviteesVO = new InviteesVO();
        inviteesVO.setEmails(emails);
        inviteesVO.setUserIds(userIds);
        inviteesVO.setTeamIds(teamIds);
        // No callback is passed, so success or failure is not reported from here.
        meetsInteractor.inviteToMeet(meetBinder, null, inviteesVO, null);
    }

    @Override
    public void removeMember(final BinderMember member) {
        if (view != null) {
            view.showProgress();
        }
        if (binderInteractor != null) {
            binderInteractor.removeMember(member, new Interactor.Callback<Void>() {

                @Override
                public void onCompleted(Void response) {
                    logger.debug("removeMember success");
                    if (view != null) {
                        view.hideProgress();
                        List<ContactInfo<?>> invitees = new ArrayList<>();
                        // The removed member is wrapped as a ContactInfo so the view can drop it
                        // through the same call inviteMembers uses.
                        invitees.add(new ContactInfo<BinderMember>(member));
                        view.notifyAttendeeItemsDeleted(invitees);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    logger.error("removeMember errorCode{} message{}", errorCode, errorMessage);
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    /**
     * Receives bus events between initialize and cleanup. Only ACTION_COPY_RECORD_TO is handled,
     * and its source must be the UserBinder that receives the copy.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        int id = event.getId();
        switch (id) {
            case ActionEvent.ACTION_COPY_RECORD_TO: {
                UserBinder targetUserBinder = (UserBinder) event.getSource();
                if (view != null) {
                    view.showProgressWithMsg();
                }

                if (binderInteractor != null) {
                    // Copies the meet recording resource into the target binder and reports the
                    // outcome to the view.
                    binderInteractor.copyResource(binderInteractor.getMeetRecordResource(),
                            targetUserBinder, new Interactor.Callback<Void>() {
                                @Override
                                public void onCompleted(Void response) {
                                    if (view != null) {
                                        view.hideProgress();
                                        view.onCopyBoardResourceSuccess();
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    if (view != null) {
                                        view.hideProgress();
                                        view.onCopyBoardResourceFailed(errorCode, errorMessage);
                                    }
                                }
                            });
                }
                break;
            }
        }
    }

    private void loadAttendees() {
        if (binderInteractor != null) {
            binderInteractor.retrieveMembers(new Interactor.Callback<List<BinderMember>>() {

                @Override
                public void onCompleted(List<BinderMember> members) {

                    // A null list leaves memberCount at its old value, but the view is still
                    // handed the null list; errors are ignored.
                    if (members != null) {
                        memberCount = members.size();
                    }
                    if (view != null) {
                        view.showAttendeeList(members);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                }
            });
        }
    }

    @Override
    public void updateAndStartScheduledMeet(MeetInfo meetInfo, List<ContactInfo<?>> invitees) {
        // Passing true makes a successful update start the meet instead of closing the screen.
        updateMeetInfo(meetInfo, invitees, true);
    }

    @Override
    public void startScheduledMeet() {
        // Nothing starts while any live meet is in progress.
        if (LiveMeetManager.isMeetInProgress()) {
            logger.warn("startScheduledMeet(), meet already started!");
            return;
        }

        if (meetBinder != null && meetBinder.isMeet()) {
            // The binder interactor is released before starting, so after this shareRecordUrl,
            // removeMember, loadAttendees and the copy action do nothing.
            if (binderInteractor != null) {
                binderInteractor.cleanup();
                binderInteractor = null;
            }

            LiveMeetManager.getInst().startScheduledMeet(meetBinder, new LiveMeetManager
                    .OnMeetStartCallback() {

                @Override
                public void onMeetStarted(String meetId) {
                    if (view != null) {
                        // Navigates before hiding progress; a start failure only hides progress.
                        view.navigateToMeet(meetId);
                        view.hideProgress();
                    }
                }

                @Override
                public void onMeetStartFailed(int errCode, String errMsg) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        } else {
            logger.warn("startScheduledMeet(), the parameter is invalid!");
        }
    }

}
