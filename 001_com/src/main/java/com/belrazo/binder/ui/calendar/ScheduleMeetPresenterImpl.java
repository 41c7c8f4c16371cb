/*
 * Presenter for the schedule-meet screen. initialize registers on the event bus, creates the
 * interactors and stores the requested day. onViewCreate then sends the view a default MeetInfo.
 * schedule checks user-cap limits, creates the meet, and after it succeeds invites the chosen
 * contacts, shows a toast and closes the view. Invitee picks arriving over the bus are forwarded
 * to the view. cleanup undoes initialize.
 */
package com.belrazo.binder.ui.calendar;

import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserMeetsInteractor;
import com.belrazo.binder.model.interactor.UserMeetsInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The presenter implementation for Schedule/Edit Meet.
 *
 */
public class ScheduleMeetPresenterImpl implements ScheduleMeetPresenter {
    private static final Logger logger = LoggerFactory.getLogger(ScheduleMeetPresenterImpl.class);

    private UserBinder scheduledBinder;

    private UserMeetsInteractor userMeetsInteractor;
    private MyProfileInteractor myProfileInteractor;
    private ScheduleMeetView view;

    /**
     * Stays 0 when initialize receives 0; otherwise it holds a time in milliseconds whose date
     * becomes the default meet date.
     */
    private long startTime = 0L;


    @Override
    public void initialize(Long data) {
        BusProvider.getInstance().register(this);
        userMeetsInteractor = createInteractor();
        myProfileInteractor = MyProfileInteractorImpl.getInstance();

        if (data == 0L) {
            logger.warn("initialize(), no data");
            return;
        }
        startTime = data;

    }


    /**
     * Creates the interactor used to schedule meets.
     */
    UserMeetsInteractor createInteractor() {
        return new UserMeetsInteractorImpl();
    }


    /**
     * The view may be null in onViewCreate; updateUI is only called when it is not.
     */
    @Override
    public void onViewCreate(ScheduleMeetView view) {
        this.view = view;
        MeetInfo info = new MeetInfo();
        setDefaultTimes(startTime, info);
        info.setAutoRecordingEnabled(false);
        if (this.view != null) {
            this.view.updateUI(scheduledBinder, info, myProfileInteractor.getCurrentUser().getFirstName());
        }
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    /**
     * Takes the date from time and the clock from now, rounded up to the next half hour, then sets
     * the end to one hour later. For example, 10:12 becomes 10:30–11:30, and 10:45 becomes
     * 11:00–12:00. 10:00 also moves forward to 10:30, and 23:45 rolls over to 00:00 of the next
     * day.
     */
    private void setDefaultTimes(Long time, MeetInfo info) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        Calendar now = Calendar.getInstance();
        int startHour = now.get(Calendar.HOUR_OF_DAY);
        int startMin = now.get(Calendar.MINUTE);

        cal.set(Calendar.HOUR_OF_DAY, startHour);
        cal.set(Calendar.MINUTE, startMin);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        if (startMin < 30) {
            cal.add(Calendar.MINUTE, 30 - startMin);
        } else {
            cal.add(Calendar.MINUTE, 60 - startMin);
        }
        if (null != info) {
            info.setStartDate(cal.getTime());
        }
        cal.add(Calendar.HOUR_OF_DAY, 1);
        if (null != info) {
            info.setEndDate(cal.getTime());
        }
    }

    @Override
    public void setScheduledBinder(UserBinder binder) {
        this.scheduledBinder = binder;
    }

    /**
     * Must be paired with initialize; without it the presenter stays registered on the shared bus.
     */
    @Override
    public void cleanup() {
        if (userMeetsInteractor != null) {
            userMeetsInteractor.cleanup();
            userMeetsInteractor = null;
        }
        if (myProfileInteractor != null) {
            myProfileInteractor = null;
        }
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Does nothing when the interactor or meetInfo is null. Both limit checks stop scheduling when
     * they return true, and they run before the progress indicator is shown.
     */
    @Override
    public void schedule(final MeetInfo meetInfo, final List<ContactInfo<?>> inviteeInfoList,
                         String binderId) {
        if (null != userMeetsInteractor && null != meetInfo) {
            if (UserCapUtil.checkSessionUsersLimitation(true, inviteeInfoList.size())) {
                return;
            }
            // The duration checked is end minus start in milliseconds, so a one-hour meet passes
            // 3,600,000.
            if (UserCapUtil.checkSessionDurationLimitation(meetInfo.getEndDate().getTime() -
            meetInfo.getStartDate().getTime())) {
                return;
            }
            if (null != view) {
                view.showProgress();
            }
            userMeetsInteractor.scheduleMeet(meetInfo.getTopic(), meetInfo.getStartDate().getTime(),
                    meetInfo.getEndDate().getTime(), binderId, meetInfo.getAgenda(),
                    meetInfo.isAutoRecordingEnabled(), meetInfo.getRRule(), new Interactor.Callback<UserBinder>() {
                @Override
                public void onCompleted(UserBinder meet) {
                    logger.info("schedule onCompleted()");
                    //Invite users to this meet.
                    if (inviteeInfoList != null) {
                        List<String> emails = new ArrayList<>();
                        List<String> contactIds = new ArrayList<>();
                        List<String> teamIds = new ArrayList<>();
                        // Sorts each invitee into one of three groups. A UserTeam, or a
                        // BinderMember that is a team, contributes its team id. Anyone else is
                        // added by email when one is present, otherwise by user id. Entries with
                        // neither are dropped.
                        for (ContactInfo<?> contactInfo : inviteeInfoList) {
                            if (contactInfo == null) {
                                continue;
                            }
                            if (contactInfo.getUserObject() instanceof UserTeam) {
                                teamIds.add(((UserTeam) contactInfo.getUserObject()).getTeamId());
                            } else if (contactInfo.getUserObject() instanceof BinderMember
                                    && ((BinderMember)contactInfo.getUserObject()).isTeam()) {
                                teamIds.add(((BinderMember) contactInfo.getUserObject()).getTeam().getTeamId());
                            } else {
                                String w_email = contactInfo.getEmail();
                                String contactId = contactInfo.getUserId();
                                if (!TextUtils.isEmpty(w_email)) {
                                    emails.add(w_email);
                                } else if (!TextUtils.isEmpty(contactId)) {
                                    contactIds.add(contactId);
                                }
                            }
                        }
                        InviteesVO inviteesVO = new InviteesVO();
                        inviteesVO.setEmails(emails);
                        inviteesVO.setUserIds(contactIds);
                        inviteesVO.setTeamIds(teamIds);
                        // The invitations target the meet returned by the server, so they are sent
                        // only after scheduling succeeds.
                        userMeetsInteractor.inviteToMeet(meet, null, inviteesVO, null);
                    }

                    // The success toast is shown even if the view has already been destroyed.
                    UIDevice.showToastMessage(ApplicationDelegate.getContext(),
                            ApplicationDelegate.getString(R.string.Schedule_Meet_successfully));
                    if (null != view) {
                        // The calendar entry is added only when the user enabled that option and
                        // the server returned a meet object.
                        if (meetInfo.isAddToCalendarEnabled() && null != meet) {
                            view.addToCalendar(meet);
                        }
                        view.hideProgress();
                        view.onClose();
                    }

                }

                // Progress is always hidden on error. The server message is shown as a toast
                // unless the code is a meet-limitation error.
                @Override
                public void onError(int errorCode, String message) {
                    logger.info("schedule onError(), errorCode={}, message={}", errorCode, message);
                    if (null != view) {
                        view.hideProgress();
                    }
                    if (!UserCapUtil.checkMeetLimitationErrorCode(errorCode)) {
                        UIDevice.showToastMessage(ApplicationDelegate.getContext(), message);
                    }
                }

            });
        }
    }


    /**
     * Called by the Otto bus. Only the invitee-selection action is handled, and its source is
     * expected to be a list of ContactInfo.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        int id = event.getId();
        switch (id) {
            // invitees selected for the new meet
            case ActionEvent.ACTION_INVITEE_MEMBER_TO_SCHEDULE_MEET:

                List<ContactInfo<?>> inviteeList = (List<ContactInfo<?>>) event.getSource();
                if (null != view) {
                    view.notifyAttendeeItemsAdded(inviteeList);
                }
                break;
        }
    }

}
