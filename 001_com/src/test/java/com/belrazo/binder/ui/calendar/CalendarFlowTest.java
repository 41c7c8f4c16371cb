/*
 * Drives the meet screens end to end under Robolectric: scheduling from the calendar and schedule
 * screens, deleting and starting from meet info, moving a recurring series, and writing to the
 * device calendar. Each test signs up a fresh user first and signs out after. Screens are hosted
 * in MXStackActivity by fragment class name and arguments. After every click the main looper is
 * idled, so posted work finishes before views or stored meets are read. Most results are checked
 * by reading meets back through UserBindersInteractorImpl rather than from the screen.
 */
package com.belrazo.binder.ui.calendar;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.TestSupport;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.interactor.UserMeetsInteractorImpl;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.vo.UserBinderVO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import static com.belrazo.binder.TestSupport.await;
import static com.belrazo.binder.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Meets in the calendar: the calendar tab, scheduling, a meet's info and the device calendar entry. */
@RunWith(RobolectricTestRunner.class)
public class CalendarFlowTest {

    /** The device's calendar provider, as far as the app reaches it: one calendar, and the events written. */
    public static class DeviceCalendar extends ContentProvider {
        /**
         * Holds every ContentValues inserted under an /events path, in order; it is static, so it
         * outlives a single test and is cleared before use.
         */
        static final List<ContentValues> events = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            // Any /calendars query yields one calendar with _id 7, so the app finds a calendar to
            // write into; other paths get an empty cursor with the same column.
            if (uri.getPath().startsWith("/calendars")) cursor.addRow(new Object[]{7L});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (uri.getPath().startsWith("/events")) events.add(values);
            // The returned Uri ends with the new list size, so the first event comes back as
            // .../events/1; inserts on other paths are not stored but still get the current size
            // appended.
            return Uri.withAppendedPath(uri, String.valueOf(events.size()));
        }

        /**
         * Deletes and updates change nothing and report zero rows affected.
         */
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        @Override public String getType(Uri uri) { return null; }
    }

    @Before
    public void signUp() {
        TestSupport.signUp(TestSupport.email("meet"), "Ann");
    }

    @After
    public void signOut() {
        TestSupport.signOut();
    }

    /**
     * Schedules a meet starting one hour (3,600,000 ms) from now and lasting one hour, with no
     * repeat rule, and returns the binder that the callback delivers.
     */
    private static UserBinder scheduleInAnHour(String topic) {
        long start = System.currentTimeMillis() + 3600_000L;
        return await((Interactor.Callback<UserBinder> cb) -> new UserMeetsInteractorImpl()
                .scheduleMeet(topic, start, start + 3600_000L, null, "", false, null, cb));
    }

    /**
     * Opens MXStackActivity on the given fragment class, passing the class name and argument
     * bundle as intent extras.
     */
    private static MXStackActivity host(Class<?> fragment, Bundle args) {
        Intent intent = new Intent();
        intent.putExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_CLAZZ, fragment.getName());
        intent.putExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_ARGS, args);
        return start(intent);
    }

    private static MXStackActivity start(Intent intent) {
        // setup runs create, start and resume, and visible attaches the window so views get a
        // layout and can be clicked; idling then runs whatever the fragment posted.
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Subscribes to all of the user's binders and keeps only meets, so other binders never count
     * toward the sizes asserted; the list is empty when nothing is scheduled.
     */
    private static List<UserBinder> meets() {
        Collection<UserBinder> all = await((Interactor.Callback<Collection<UserBinder>> cb) ->
                new UserBindersInteractorImpl().subscribe(true, cb));
        List<UserBinder> out = new ArrayList<>();
        for (UserBinder b : all) if (b.isMeet()) out.add(b);
        return out;
    }

    @Test
    public void calendarTabListsTodaysMeets() {
        scheduleInAnHour("Budget review");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Switches straight to tab 4; the text joined from the whole decor view must then hold the
        // topic of the meet scheduled an hour ahead.
        main.setCurrentTab(4, null);
        ShadowLooper.idleMainLooper();
        String shown = texts(main.getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("Budget review"));
    }

    @Test
    public void scheduleFromTheCalendarCreatesTheMeet() {
        MXStackActivity calendar = host(CalendarFragment.class, CalendarFragment.newInstance().getArguments());
        calendar.findViewById(R.id.btn_schedule).performClick();
        // Robolectric records the started activity instead of opening it, so the test takes the
        // intent, adds the topic to its fragment arguments and starts it itself.
        Intent next = shadowOf(calendar).getNextStartedActivity();
        next.getBundleExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_ARGS).putString("input_topic", "Kick-off");
        MXStackActivity schedule = start(next);
        // The right-hand title button saves the meet, and exactly one meet named "Kick-off" must
        // result.
        schedule.findViewById(R.id.btn_right_text).performClick();
        ShadowLooper.idleMainLooper();

        List<UserBinder> meets = meets();
        assertEquals(1, meets.size());
        assertEquals("Kick-off", meets.get(0).getName());
    }

    @Test
    public void meetInfoDeletesTheMeet() {
        UserBinder meet = scheduleInAnHour("Retro");
        UserBinderVO vo = new UserBinderVO();
        // The meet info screen reads its meet from a parcelled UserBinderVO under
        // UserBinderVO.KEY, which is filled from the scheduled entity.
        vo.copyFrom(meet);
        Bundle args = new Bundle();
        args.putParcelable(UserBinderVO.KEY, Parcels.wrap(vo));
        MXStackActivity info = host(MeetInfoFragment.class, args);
        assertTrue(texts(info.getWindow().getDecorView()).toString().contains("Retro"));

        View cell = withText(info.getWindow().getDecorView(), info.getString(R.string.Delete_Meet));
        // The click handler sits on the table cell rather than on its label, so the search climbs
        // from the found text view up to its AbsUITableCellView ancestor.
        while (!(cell instanceof com.belrazo.binder.ui.widget.uitableview.view.AbsUITableCellView)) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        ShadowLooper.idleMainLooper();
        // Deleting first asks for confirmation in a dialog fragment tagged "delete_confirm_dlg".
        // Pressing its positive button removes the meet and finishes the screen.
        android.support.v4.app.DialogFragment confirm = (android.support.v4.app.DialogFragment)
                info.getSupportFragmentManager().findFragmentByTag("delete_confirm_dlg");
        ((android.app.AlertDialog) confirm.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(meets().isEmpty());
        assertTrue(info.isFinishing());
    }

    @Test
    public void scheduleAWeeklyMeetThroughTheRepeatScreen() {
        Bundle args = new Bundle();
        args.putString("input_topic", "Standup");
        MXStackActivity schedule = host(ScheduleMeetFragment.class, args);
        tap(withText(schedule.getWindow().getDecorView(), schedule.getString(R.string.Repeat)));
        // The Repeat row starts a screen for a result; as in the calendar test, the test starts
        // that screen itself from the recorded request.
        Intent request = shadowOf(schedule).getNextStartedActivityForResult().intent;
        MXStackActivity repeat = start(request);
        tap(withText(repeat.getWindow().getDecorView(), repeat.getString(R.string.Never)));
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView()
                .performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        repeat.findViewById(R.id.btn_right_text).performClick();
        // Hands the repeat screen's result code and data back to the schedule screen as if the
        // repeat screen had finished, before the meet is saved.
        shadowOf(schedule).receiveResult(request, shadowOf(repeat).getResultCode(), shadowOf(repeat).getResultIntent());
        schedule.findViewById(R.id.btn_right_text).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(meets().get(0).getRRule(), meets().get(0).getRRule().contains("FREQ=WEEKLY"));

        // The repeat screen picks today's weekday, so the calendar tab lists the meet a week from today (the strip
        // starts 30 days back), also when the meet starts tomorrow.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.setCurrentTab(4, null);
        ShadowLooper.idleMainLooper();
        View strip = main.findViewById(R.id.calendar_list);
        ((ViewGroup) ((ViewGroup) strip).getChildAt(0)).getChildAt(37).performClick();
        ShadowLooper.idleMainLooper();
        // The list beside the strip shows the meets of the tapped day, and it must include
        // "Standup".
        String shown = texts(((View) strip.getParent()).findViewById(android.R.id.list)).toString();
        assertTrue(shown, shown.contains("Standup"));
    }

    @Test
    public void meetInfoStartsTheScheduledMeet() {
        Bundle input = new Bundle();
        input.putString("input_topic", "Sync");
        // Saves a meet from the schedule screen with only a topic filled in, then opens meet info
        // on the stored result.
        host(ScheduleMeetFragment.class, input).findViewById(R.id.btn_right_text).performClick();
        ShadowLooper.idleMainLooper();
        UserBinder meet = meets().get(0);
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(meet);
        Bundle args = new Bundle();
        args.putParcelable(UserBinderVO.KEY, Parcels.wrap(vo));
        MXStackActivity info = host(MeetInfoFragment.class, args);
        android.widget.Button start = (android.widget.Button) info.findViewById(R.id.btn_start_meet);
        assertEquals(info.getString(R.string.Start), start.getText().toString());
        start.performClick();
        ShadowLooper.idleMainLooper();
        // Clicking Start must make LiveMeetManager's current meet id equal the meet's session key.
        assertEquals(meet.getSessionKey(), com.belrazo.binder.ui.meet.LiveMeetManager.getInst().getMeetId());
    }

    @Test
    public void movingARecurringMeetsStartEndsTheOldSeriesAndSchedulesTheNewOne() {
        long start = System.currentTimeMillis() + 3600_000L;
        // Creates a weekly series starting an hour from now directly through the interactor,
        // bypassing any screen.
        UserBinder series = await((Interactor.Callback<UserBinder> cb) -> new UserMeetsInteractorImpl()
                .scheduleMeet("Weekly", start, start + 3600_000L, null, "", false, "FREQ=WEEKLY", cb));
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(series);
        MeetInfoPresenterImpl presenter = new MeetInfoPresenterImpl();
        // Drives MeetInfoPresenterImpl without a screen, in the order initialize, attach a view,
        // update, then clean up.
        presenter.initialize(vo);
        // The screen's view: each call does nothing.
        presenter.onViewCreate((MeetInfoView) java.lang.reflect.Proxy.newProxyInstance(MeetInfoView.class.getClassLoader(),
                new Class<?>[]{MeetInfoView.class}, (proxy, method, args) -> null));
        com.belrazo.binder.ui.vo.MeetInfo info = new com.belrazo.binder.ui.vo.MeetInfo();
        info.setTopic("Weekly");
        // The new start and end lie one day (86,400,000 ms) after the series' first occurrence and
        // keep the weekly rule.
        info.setStartDate(new java.util.Date(start + 86_400_000L));
        info.setEndDate(new java.util.Date(start + 86_400_000L + 3600_000L));
        info.setRRule("FREQ=WEEKLY");

        presenter.updateMeetInfo(info, new ArrayList<>(), false);
        presenter.cleanup();

        // Afterwards there are two meets, the old series and the newly scheduled one, and the rule
        // read from the original entity now carries an UNTIL= end.
        assertEquals(2, meets().size());
        assertTrue(series.getRRule(), series.getRRule().contains("UNTIL="));
    }

    /** Taps the row or button that shows a view, as a finger on its text does. */
    private static void tap(View view) {
        // Climbs from the given view, itself included, to the first clickable view, so tapping a
        // label inside a row triggers the row's action.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Searches depth-first in child order and returns the first TextView whose text equals the
     * string exactly, or null when none does.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void schedulingWritesTheMeetIntoTheDeviceCalendar() {
        // Grants WRITE_CALENDAR and registers DeviceCalendar under the "com.android.calendar"
        // authority, so the app's calendar queries and inserts reach it.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_CALENDAR);
        Robolectric.setupContentProvider(DeviceCalendar.class, "com.android.calendar");
        // Cleared because the static list keeps events between tests.
        DeviceCalendar.events.clear();
        Bundle args = new Bundle();
        args.putString("input_topic", "Planning");
        MXStackActivity schedule = host(ScheduleMeetFragment.class, args);
        schedule.findViewById(R.id.btn_right_text).performClick();
        ShadowLooper.idleMainLooper();

        UserBinder meet = meets().get(0);
        assertEquals(1, DeviceCalendar.events.size());
        ContentValues event = DeviceCalendar.events.get(0);
        assertEquals("Planning", event.getAsString("title"));
        // The event's dtstart must equal the meet's scheduled start, and its location must end
        // with a boardid parameter holding the meet's binder id.
        assertEquals(meet.getScheduledStartTime(), (long) event.getAsLong("dtstart"));
        assertTrue(event.getAsString("eventLocation"), event.getAsString("eventLocation").endsWith("boardid=" + meet.getBinderId()));
    }
}
