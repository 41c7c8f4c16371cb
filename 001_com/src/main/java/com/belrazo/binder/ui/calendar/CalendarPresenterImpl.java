/*
 * Turns the user's binders into a map from day to meets and feeds it to the calendar view.
 * onViewCreate subscribes to the binder list and rebuilds the map on each completion; the create,
 * update and delete callbacks patch the map in place, then rebuild the day strip and refresh the
 * list. Row actions go to LiveMeetManager or the interactor and report back to the view only while
 * one is attached. initialize must run before onViewCreate, since without the interactor no
 * subscription is made.
 */
package com.belrazo.binder.ui.calendar;

import android.os.Handler;
import android.os.Looper;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.vo.CalendarListItem;

import net.fortuna.ical4j.model.Recur;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the user's meets grouped by day ("yyyy-MM-dd", the key the calendar screen reads) and
 * carries out the row actions. While the timer runs the shown day is refreshed every minute, so a
 * meet's state (upcoming, started, ended) follows the clock.
 */
public class CalendarPresenterImpl extends MvpPresenterBase<CalendarFragmentView, Void>
        implements CalendarPresenter, CalendarProvider, UserBindersInteractor.OnUserBinderCallback {
    private static final Logger logger = LoggerFactory.getLogger(CalendarPresenterImpl.class);
    /**
     * One minute in milliseconds, the delay between refreshes of the meet list.
     */
    private static final long REFRESH_INTERVAL = 60 * 1000;
    /** The calendar strip shows this many days before and after today. */
    private static final int DAYS_BEFORE = 30;
    private static final int DAYS_AFTER = 90;

    /**
     * Formats in the default time zone, so a meet is filed under its local calendar day.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Each list holds a binder at most once. Lists emptied by removal stay in the map, which
     * buildDays treats as a day with no meet.
     */
    private final Map<String, List<UserBinder>> meetsByDay = new HashMap<>();
    /**
     * Runs refresher on the main thread; because refresher reposts itself, it keeps running until
     * stopTimer removes it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UserBindersInteractor bindersInteractor;
    /**
     * Guards startTimer so repeated calls don't queue a second chain of refreshes.
     */
    private boolean timerStarted;

    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            if (mView != null) {
                mView.refreshMeetList(meetsByDay);
            }
            // Reposted even while no view is attached; only stopTimer, which cleanup also calls,
            // ends the chain.
            handler.postDelayed(this, REFRESH_INTERVAL);
        }
    };

    @Override
    public void initialize(Void initParam) {
        bindersInteractor = new UserBindersInteractorImpl();
        bindersInteractor.setOnUserBinderCallback(this);
    }

    @Override
    public void onViewCreate(CalendarFragmentView view) {
        super.onViewCreate(view);
        // Without initialize there is no interactor, so the view is attached but receives no data.
        if (bindersInteractor == null) {
            return;
        }
        bindersInteractor.subscribe(true, new Interactor.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> binders) {
                // Each completion carries the whole list, so the map is rebuilt from scratch
                // rather than merged.
                meetsByDay.clear();
                if (binders != null) {
                    addMeets(binders);
                }
                if (mView != null) {
                    Date date = mView.getCurrentDate();
                    mView.setListItems(buildDays(), date);
                    mView.setMeetListData(meetsByDay, date);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("subscribe(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void cleanup() {
        // Stopped first so the refresh chain ends together with the presenter.
        stopTimer();
        if (bindersInteractor != null) {
            bindersInteractor.cleanup();
            bindersInteractor = null;
        }
        super.cleanup();
    }

    private void addMeets(Collection<UserBinder> binders) {
        for (UserBinder binder : binders) {
            if (!binder.isMeet()) {
                continue;
            }
            List<Date> dates = new ArrayList<>();
            // Every meet is filed under the day of its start time, whether or not it recurs.
            dates.add(new Date(BinderUtil.getMeetStartTime(binder)));
            if (binder.isRecurringMeet()) {
                // A repeating meet is filed under each day of the strip on which a session falls.
                ZonedDateTime today = LocalDate.now().atStartOfDay(ZoneId.systemDefault());
                // Occurrences are expanded from the scheduled start and limited to the strip's
                // window. The end is today plus 91 days, so sessions on the last strip day (today
                // plus 90) are included. E.g. a weekly rule that starts on a Monday files the meet
                // under every Monday in that span.
                for (ZonedDateTime time : new Recur<ZonedDateTime>(binder.getRRule()).getDates(
                        Instant.ofEpochMilli(binder.getScheduledStartTime()).atZone(ZoneId.systemDefault()),
                        today.minusDays(DAYS_BEFORE), today.plusDays(DAYS_AFTER + 1))) {
                    dates.add(Date.from(time.toInstant()));
                }
            }
            for (Date date : dates) {
                String day = dayFormat.format(date);
                List<UserBinder> meets = meetsByDay.get(day);
                if (meets == null) {
                    meets = new ArrayList<>();
                    meetsByDay.put(day, meets);
                }
                // The start date and an occurrence can fall on the same day; this check keeps the
                // meet listed only once there.
                if (!meets.contains(binder)) {
                    meets.add(binder);
                }
            }
        }
    }

    private void removeMeets(Collection<UserBinder> binders) {
        for (List<UserBinder> meets : meetsByDay.values()) {
            // Matching uses equals, as the contains check in addMeets does; the emptied lists stay
            // in the map.
            meets.removeAll(binders);
        }
    }

    /** The days of the calendar strip, each marked when it holds a meet. */
    private ArrayList<CalendarListItem> buildDays() {
        // Yields 121 items, from today minus 30 through today plus 90, each set to local midnight
        // so its format matches the map keys.
        ArrayList<CalendarListItem> days = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, -DAYS_BEFORE);
        for (int i = 0; i <= DAYS_BEFORE + DAYS_AFTER; i++) {
            Date date = day.getTime();
            List<UserBinder> meets = meetsByDay.get(dayFormat.format(date));
            // A day is marked only if its list is non-empty, which covers lists emptied by
            // removeMeets.
            days.add(new CalendarListItem(date, meets != null && !meets.isEmpty()));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    private void onMeetsChanged() {
        if (mView != null) {
            mView.setListItems(buildDays(), mView.getCurrentDate());
            mView.refreshMeetList(meetsByDay);
        }
    }

    @Override
    public void onUserBindersCreated(List<UserBinder> binders) {
        addMeets(binders);
        onMeetsChanged();
        if (mView != null) {
            mView.notifyItemsAdded(binders);
        }
    }

    @Override
    public void onUserBindersUpdated(List<UserBinder> binders) {
        // A changed meet may have moved to another day, so it is filed again.
        removeMeets(binders);
        addMeets(binders);
        onMeetsChanged();
        if (mView != null) {
            mView.notifyItemsUpdated(binders);
        }
    }

    @Override
    public void onUserBindersDeleted(List<UserBinder> binders) {
        removeMeets(binders);
        onMeetsChanged();
        if (mView != null) {
            mView.notifyItemsDeleted(binders);
        }
    }

    /**
     * Shared by ad hoc and scheduled starts: success opens the meet, and failure shows the error
     * code.
     */
    private LiveMeetManager.OnMeetStartCallback startCallback() {
        return new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String meetId) {
                if (mView != null) {
                    mView.navigateToMeet(meetId);
                }
            }

            @Override
            public void onMeetStartFailed(int code, String errorMsg) {
                logger.error("start meet failed, code={}, message={}", code, errorMsg);
                if (mView != null) {
                    mView.showScheduleError(code);
                }
            }
        };
    }

    @Override
    public void startAdhocMeet() {
        // A start request is dropped without feedback while another meet is running.
        if (LiveMeetManager.isMeetInProgress()) {
            return;
        }
        LiveMeetManager.getInst().startMeet(BinderUtil.generateDefaultTopic(), null, startCallback());
    }

    @Override
    public void startScheduledMeet(UserBinder meet) {
        if (LiveMeetManager.isMeetInProgress()) {
            return;
        }
        LiveMeetManager.getInst().startScheduledMeet(meet, startCallback());
    }

    @Override
    public void joinMeet(UserBinder meet) {
        if (LiveMeetManager.isMeetInProgress()) {
            return;
        }
        // Joining uses the meet's session key; on failure the view gets the message text rather
        // than a code.
        LiveMeetManager.getInst().joinMeet(meet.getSessionKey(), new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String meetId) {
                if (mView != null) {
                    mView.navigateToMeet(meetId);
                }
            }

            @Override
            public void onMeetJoinFailed(int code, String errorMsg) {
                logger.error("joinMeet failed, code={}, message={}", code, errorMsg);
                showError(errorMsg);
            }
        });
    }

    @Override
    public void acceptMeet(UserBinder meet) {
        if (bindersInteractor != null) {
            bindersInteractor.acceptBinder(meet, getCallbackWithHideProgressOnly(Void.class, logger, false));
        }
    }

    @Override
    public void declineMeet(UserBinder meet, final InviteesVO inviteesVO) {
        if (bindersInteractor == null) {
            return;
        }
        bindersInteractor.declineBinder(meet, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                if (mView != null) {
                    mView.onDeclineMeetSuccess(inviteesVO);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("declineMeet(), errorCode={}, message={}", errorCode, message);
                showError(message);
            }
        });
    }

    @Override
    public void onDateSelect(Date day, Date dateOnCalendarView) {
        if (mView != null) {
            // The whole map goes to the view together with the picked day.
            mView.setMeetListData(meetsByDay, day);
        }
    }

    @Override
    public void startTimer() {
        if (!timerStarted) {
            timerStarted = true;
            // The first refresh comes one interval after the start, not at once.
            handler.postDelayed(refresher, REFRESH_INTERVAL);
        }
    }

    @Override
    public void stopTimer() {
        timerStarted = false;
        handler.removeCallbacks(refresher);
    }

    @Override
    public String getUserName(BinderObject binder) {
        // A null binder or a binder without an owner gives an empty string.
        BinderMember owner = binder == null ? null : binder.getOwner();
        return owner == null ? "" : owner.getName();
    }
}
