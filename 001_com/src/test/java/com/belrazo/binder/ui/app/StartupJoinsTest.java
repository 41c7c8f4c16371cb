/*
 * Drives whole screens under Robolectric to check how the app is wired to the platform and its
 * libraries. The flows covered are the camera and location hand-offs that add a page to a chat,
 * push notifications with the keep-alive alarm, home's unread badge and filter, and the device
 * contacts tab. The rest cover meet scheduling with a repeat rule, avatar cropping, and the RRule
 * conversion of RepeatEntity. Helpers create binders through TestSupport.await, open a chat by
 * following the intent Navigator starts, and launch MXStackActivity screens from an intent, idling
 * the main looper each time so posted work has run before assertions. The signOut hook runs before
 * and after every test, clearing the SDK notification listener and the signed-in user.
 */
package com.belrazo.binder.ui.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.TransitionDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.TestSupport;
import com.belrazo.binder.model.BinderContent;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.calendar.MeetInfoFragment;
import com.belrazo.binder.ui.calendar.RepeatEntity;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.login.LoginActivity;
import com.belrazo.binder.ui.notification.MXRemoteNotificationService;
import com.belrazo.binder.ui.timeline.filter.FilterListAdapter;
import com.belrazo.binder.ui.util.PageSourceHelper;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.uitableview.view.AbsUITableCellView;
import com.belrazo.isdk.protocol.JsonRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPausedLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the app joins at its start: push, the keep-alive alarm, Glide's page loader and the host's plug-ins. */
@RunWith(RobolectricTestRunner.class)
public class StartupJoinsTest {

    /** The device's media store, as far as the camera hand-off needs it: a file named by the app is scanned. */
    public static class DeviceMedia extends ContentProvider {
        /**
         * Returns true so the provider counts as loaded once Robolectric registers it.
         */
        @Override public boolean onCreate() { return true; }

        /**
         * Ignores the method and arguments and always answers with the same content Uri under
         * EXTRA_STREAM, so every call the app makes here gets one known file back.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
            return out;
        }

        /**
         * These return null or zero, so a query or write through this authority yields nothing.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        @Override public String getType(Uri uri) { return null; }
    }

    /**
     * Robolectric's application, used to grant permissions and to reach system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void signOut() {
        SdkFactory.getBinderSdk().setOnNotificationListener(null);
        TestSupport.signOut();
    }

    private static UserBinder newBinder(String name) {
        // await hands back the value the callback received, so the caller gets the created binder
        // directly; a fresh interactor is made for each call.
        return TestSupport.await((Interactor.Callback<UserBinder> cb) -> new UserBindersInteractorImpl().createBinder(name, cb));
    }

    /**
     * setup drives the activity through creation and resume, and visible attaches its window so
     * that findViewById and clicks work on real views.
     */
    private static <T extends Activity> T show(ActivityController<T> screen) {
        return screen.setup().visible().get();
    }

    /**
     * Follows the app's own navigation: Navigator starts an activity from the given one, and that
     * exact intent builds BinderActivity, so its extras are the ones the app sends.
     */
    private static BinderFragment open(UserBinder binder, Activity from) {
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(binder);
        Navigator.navigateToChat(from, vo);
        BinderActivity activity = show(Robolectric.buildActivity(BinderActivity.class, shadowOf(from).getNextStartedActivity()));
        // Idled so that work posted during start-up, such as fragment commits, has run before the
        // fragment is looked up.
        ShadowLooper.idleMainLooper();
        // Null if BinderActivity has not added a fragment under BinderFragment.TAG.
        return (BinderFragment) activity.getSupportFragmentManager().findFragmentByTag(BinderFragment.TAG);
    }

    private static Activity start(Intent intent) {
        // MXStackActivity hosts whatever fragment the intent names, so this launches any stacked
        // screen, including ones rebuilt from an intent the app started for a result.
        Activity activity = show(Robolectric.buildActivity(MXStackActivity.class, intent));
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Marks a file entry as coming from the chat; both hand-off tests pass these extras to
     * onFileEntryClick.
     */
    private static Bundle fromChat() {
        Bundle extras = new Bundle();
        extras.putString("REQUEST_FROM", "CHAT");
        return extras;
    }

    /**
     * NATIVE graphics mode gives real bitmaps, so the JPEG written below can be decoded and the
     * thumbnail can become a real drawable.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraPhotoReachesTheChatAndItsThumbnailLoads() throws Exception {
        // nanoTime in the address gives every run a new account.
        TestSupport.signUp("cam" + System.nanoTime() + "@example.com", "Ann");
        UserBinder binder = newBinder("Photos");
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        // Registers DeviceMedia under the media authority so the app's media calls during the
        // camera hand-off are answered by it.
        Robolectric.setupContentProvider(DeviceMedia.class, "media");
        // A bare activity serves only as the place the chat intent is started from.
        BinderFragment chat = open(binder, Robolectric.buildActivity(Activity.class).setup().get());

        // The photo's page is made in a background task: it runs in turn here, not racing the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The chosen entry must start an activity for a result, which the test then treats as the
        // camera request.
        chat.onFileEntryClick(14, null, fromChat());
        ShadowActivity.IntentForResult camera = shadowOf(chat.getActivity()).getNextStartedActivityForResult();
        // The app fixed this path when it built the capture intent; a 40×30 JPEG is written there
        // so the result handler finds an image file.
        File photo = new File(PageSourceHelper.getCurrentPhotoPath());
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The result intent is empty, so the handler has to use the path it already holds rather
        // than data in the intent.
        shadowOf(chat.getActivity()).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();
        ImageView thumb = (ImageView) chat.getActivity().findViewById(R.id.iv_pic_src);
        // Glide loads the thumbnail on the app's IO pool, which hands it to the main looper: the looper
        // waits for that hand-off and runs it.
        for (int i = 0; i < 10 && !(thumb.getDrawable() instanceof TransitionDrawable); i++) {
            ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(10_000);
            // After each poll, idling runs whatever the poll let through. The loop ends once the
            // drawable is a TransitionDrawable, or after ten rounds of waiting up to 10,000 ms
            // each.
            ShadowLooper.idleMainLooper();
        }
        // Deleted before the asserts so the file is removed even when one of them fails.
        photo.delete();

        // Exactly one page in the binder's content shows the photo was added once.
        assertEquals(1, BinderContent.list(binder.getBinderId(), "page", null, null).size());
        // The drawable's string is the failure message, so a failure shows what was there instead.
        assertTrue(String.valueOf(thumb.getDrawable()), thumb.getDrawable() instanceof TransitionDrawable);
    }

    /**
     * A member posts while signed in, then the owner logs in through the real login screen, so
     * home and the push service see the post as someone else's and unread.
     */
    @Test
    public void aMembersPostIsUnreadOnHomeAndItsNotificationStaysUntilTheChatOpens() throws Exception {
        String bo = "bo" + System.nanoTime() + "@example.com";
        TestSupport.signUp(bo, "Bo");
        String ann = "ann" + System.nanoTime() + "@example.com";
        TestSupport.signUp(ann, "Ann");
        // A second binder with no new posts lets the filter check show that only Trip is kept.
        newBinder("Notes");
        UserBinder binder = newBinder("Trip");
        // Adds the member by email through a raw request rather than through an interactor.
        JsonRequest add = com.belrazo.binder.model.Requests.request("BINDER_ADD_MEMBER", binder.getBinderId(), null);
        add.addDataItem("email", bo);
        com.belrazo.binder.model.Requests.send(add);
        // The system starts the push service that the app asked for, and the alarm is set.
        Robolectric.buildService(MXRemoteNotificationService.class, shadowOf(app).getNextStartedService()).create();
        // The check only needs some alarm to be scheduled, not a particular one.
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        TestSupport.signIn(bo);
        // The BinderObject carries only the binder id, which is all the feeds interactor is given
        // here.
        BinderObject obj = new BinderObject();
        obj.setObjectId(binder.getBinderId());
        BinderFeedsInteractorImpl feeds = new BinderFeedsInteractorImpl();
        feeds.init(obj, null);
        TestSupport.await((Interactor.Callback<Void> cb) -> feeds.sendTextMessage("See you at noon", null, cb));
        // Signed out after posting so the post is waiting, unread, when the owner logs in.
        TestSupport.signOut();
        LoginActivity login = show(Robolectric.buildActivity(LoginActivity.class));
        ((EditText) login.findViewById(R.id.login_email)).setText(ann);
        ((EditText) login.findViewById(R.id.login_password)).setText("secret12");
        // The login starts home, and that started intent is what builds MainActivity.
        login.findViewById(R.id.btn_login).performClick();
        MainActivity home = show(Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The push service shows the message on its own thread: that thread's looper is idled.
        ShadowLooper.idleMainLooper();
        // The push thread is found by its name, and a thread that has ended is skipped because its
        // looper can no longer run work.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("push") && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }

        // Home shows Trip with one unread message, and the notification of it stays.
        ListView list = (ListView) home.findViewById(android.R.id.list);
        // rows sorts its output, so list order does not matter; Trip carries its unread badge
        // count and Notes has none.
        assertEquals(Arrays.asList("Notes", "Trip 1"), rows(list));
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Trip", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
        // The text joins the sender's full profile name and the message.
        assertEquals("Bo Lee: See you at noon", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The Unread filter lists Trip alone.
        home.findViewById(R.id.binder_filter).performClick();
        ListView filters = (ListView) home.findViewById(R.id.filter_list);
        int unread = 0;
        // Finds the first filter row whose view type is UNREAD_BINDER, so the test does not depend
        // on that row's position.
        while (filters.getAdapter().getItemViewType(unread) != FilterListAdapter.UNREAD_BINDER) {
            unread++;
        }
        // The index is passed as both position and id.
        filters.performItemClick(null, unread, unread);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Trip 1"), rows(list));

        // Opening Trip's chat reads it: the notification goes, and home's Unread filter is empty.
        list.performItemClick(null, 0, 0);
        // Clicking the only row started the chat; building that intent opens the chat, which is
        // what marks Trip as read.
        show(Robolectric.buildActivity(BinderActivity.class, shadowOf(home).getNextStartedActivity()));
        ShadowLooper.idleMainLooper();
        // Reading the chat must also cancel its notification.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // The Unread filter is still on, so the home list empties once Trip has been read.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void contactsOfferTheDevicesContacts() {
        TestSupport.signUp("con" + System.nanoTime() + "@example.com", "Ann");
        MainActivity main = show(Robolectric.buildActivity(MainActivity.class));
        main.setCurrentTab(6, null);
        ShadowLooper.idleMainLooper();
        // After the tab switch the window must show the Mobile_Contacts string somewhere in its
        // view tree.
        assertTrue(TestSupport.texts(main.getWindow().getDecorView()).contains(main.getString(R.string.Mobile_Contacts)));
    }

    @Test
    public void sendInTheLocationScreenPutsThePlaceIntoTheBinder() throws Exception {
        TestSupport.signUp("loc" + System.nanoTime() + "@example.com", "Ann");
        UserBinder binder = newBinder("Trip");
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.8584);
        here.setLongitude(2.2945);
        // GPS is enabled and given a last known fix, so the location screen has a place without
        // waiting for updates.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        BinderFragment chat = open(binder, Robolectric.buildActivity(Activity.class).setup().get());

        // The place's page is made in a background task: it runs in turn here, not racing the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // This entry must start an activity for a result; that request intent is replayed through
        // start, so the real location screen runs.
        chat.onFileEntryClick(7, null, fromChat());
        ShadowActivity.IntentForResult request = shadowOf(chat.getActivity()).getNextStartedActivityForResult();
        Activity location = start(request.intent);
        // The coordinates set above must show formatted to five decimal places.
        assertTrue(TestSupport.texts(location.getWindow().getDecorView()).contains("48.85840, 2.29450"));
        // The right title-bar button sends; its result code and intent are then handed back to the
        // chat the way the system would deliver them.
        location.findViewById(R.id.btn_right_text).performClick();
        shadowOf(chat.getActivity()).receiveResult(request.intent, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
        ShadowLooper.idleMainLooper();

        assertEquals(1, BinderContent.list(binder.getBinderId(), "page", null, null).size());
        // The same formatted place must appear in the chat's view after the page is added.
        assertTrue(TestSupport.texts(chat.getView()).contains("48.85840, 2.29450"));
    }

    @Test
    public void aWeeklyMeetKeepsItsRepeatRule() {
        TestSupport.signUp("meet" + System.nanoTime() + "@example.com", "Ann");
        MainActivity main = show(Robolectric.buildActivity(MainActivity.class));
        main.setCurrentTab(4, null);
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.btn_schedule).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The topic is put into the fragment arguments before the screen starts, so the form has
        // it without any typing.
        next.getBundleExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_ARGS).putString("input_topic", "Standup");
        Activity schedule = start(next);
        // Finds the Repeat label, then climbs its parents until reaching the table cell that takes
        // the click.
        View cell = withText(schedule.getWindow().getDecorView(), schedule.getString(R.string.Repeat));
        while (!(cell instanceof AbsUITableCellView)) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        ShadowActivity.IntentForResult request = shadowOf(schedule).getNextStartedActivityForResult();
        Activity repeat = start(request.intent);
        // Opens a dialog of frequencies; the rule check below shows that the item chosen at
        // position 2 must give a weekly rule.
        repeat.findViewById(R.id.title_container).performClick();
        android.widget.ListView frequencies = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        frequencies.performItemClick(null, 2, 2);
        repeat.findViewById(R.id.btn_right_text).performClick();
        // The repeat screen's result goes back to the schedule screen before it saves, so the meet
        // is created with the rule.
        shadowOf(schedule).receiveResult(request.intent, shadowOf(repeat).getResultCode(), shadowOf(repeat).getResultIntent());
        schedule.findViewById(R.id.btn_right_text).performClick();
        ShadowLooper.idleMainLooper();

        UserBinder meet = null;
        // Keeps the last meet binder in the list; the account is new, so only the meet just
        // scheduled qualifies.
        for (UserBinder b : TestSupport.await((Interactor.Callback<java.util.Collection<UserBinder>> cb) ->
                new UserBindersInteractorImpl().retrieveBinders(true, cb))) {
            meet = b.isMeet() ? b : meet;
        }
        // The rule text itself is the failure message.
        assertTrue(meet.getRRule(), meet.getRRule().startsWith("FREQ=WEEKLY"));
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(meet);
        Bundle args = new Bundle();
        // The VO is wrapped with Parcels under UserBinderVO.KEY, matching how the info screen's
        // arguments are built here.
        args.putParcelable(UserBinderVO.KEY, Parcels.wrap(vo));
        Intent info = new Intent();
        info.putExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_CLAZZ, MeetInfoFragment.class.getName());
        info.putExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_ARGS, args);
        List<String> shown = TestSupport.texts(start(info).getWindow().getDecorView());
        // In the screen's text order, the text right after the Repeat label must be the Weekly
        // string.
        assertEquals(schedule.getString(R.string.Weekly), shown.get(shown.indexOf(schedule.getString(R.string.Repeat)) + 1));
    }

    @Test
    public void aPickedAvatarOpensTheCropScreen() throws Exception {
        TestSupport.signUp("crop" + System.nanoTime() + "@example.com", "Ann");
        Intent intent = new Intent();
        intent.putExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_CLAZZ, com.belrazo.binder.ui.settings.SettingsFragment.class.getName());
        Activity settings = start(intent);
        File picked = new File(app.getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", picked);

        ((android.support.v4.app.FragmentActivity) settings).getSupportFragmentManager().getFragments().get(0)
                .onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(settings).getNextStartedActivity();

        assertEquals(com.soundcloud.android.crop.CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The system starts only an activity that the manifest declares.
        assertNotNull(app.getPackageManager().resolveActivity(crop, 0));
        Robolectric.buildActivity(com.soundcloud.android.crop.CropImageActivity.class, crop).setup();
    }

    @Test
    public void aMonthlyRuleWithAnEndDateRoundTripsAndNeverHasNoRule() {
        // The provider converts both ways; the test builds an entity, turns it into rule text and
        // reads that text back.
        IcalFactory.RRuleProvider rules = ApplicationDelegate.getInstance().getIcalFactory().getProvider();
        RepeatEntity monthly = new RepeatEntity(RepeatEntity.FREQUENCY_TYPE_MONTHLY, RepeatEntity.END_TYPE_ON_DATE);
        // Days of the month are given as strings, in a list the entity can change.
        monthly.setSelectDays(new java.util.ArrayList<>(java.util.Arrays.asList("1", "15")));
        monthly.setInterval(2);
        monthly.setEndDate(new java.util.Date(1798761599000L));

        String rule = rules.toRRule(monthly);
        RepeatEntity back = rules.fromRRule(rule);

        // The end instant must appear in the rule as a UTC UNTIL stamp, and reading it back must
        // give the identical Date.
        assertTrue(rule, rule.contains("UNTIL=20261231T235959Z"));
        assertEquals(RepeatEntity.FREQUENCY_TYPE_MONTHLY, back.getFreqType());
        assertEquals(2, back.getInterval());
        assertEquals(java.util.Arrays.asList("1", "15"), back.getSelectDays());
        assertEquals(RepeatEntity.END_TYPE_ON_DATE, back.getEndType());
        assertEquals(monthly.getEndDate(), back.getEndDate());
        // A never-repeating entity yields no rule at all, and an empty rule reads back as never.
        assertEquals(null, rules.toRRule(new RepeatEntity(RepeatEntity.FREQUENCY_TYPE_NEVER, RepeatEntity.END_TYPE_NEVER)));
        assertEquals(RepeatEntity.FREQUENCY_TYPE_NEVER, rules.fromRRule("").getFreqType());
    }

    @Test
    public void aRuleEndingOnAPlainDateEndsOnThatDay() {
        IcalFactory.RRuleProvider rules = ApplicationDelegate.getInstance().getIcalFactory().getProvider();
        // UNTIL is given as a bare date, with no time and no zone.
        RepeatEntity weekly = rules.fromRRule("FREQ=WEEKLY;UNTIL=20261231");

        assertEquals(RepeatEntity.END_TYPE_ON_DATE, weekly.getEndType());
        // The check uses the default time zone, so the parsed end must fall on the given day in
        // local time.
        java.util.Calendar end = java.util.Calendar.getInstance();
        end.setTime(weekly.getEndDate());
        assertEquals(2026, end.get(java.util.Calendar.YEAR));
        assertEquals(java.util.Calendar.DECEMBER, end.get(java.util.Calendar.MONTH));
        assertEquals(31, end.get(java.util.Calendar.DAY_OF_MONTH));
    }

    /** Each home row's binder name, with its unread badge when it shows one. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built fresh from the adapter with no view to reuse, so it reflects
            // the adapter's current data rather than what is laid out on screen.
            View row = list.getAdapter().getView(i, null, list);
            TextView badge = (TextView) row.findViewById(R.id.tv_badge);
            // The badge text is added after a space only when the badge is visible, giving for
            // example "Trip 1" for one unread post and plain "Notes" otherwise.
            out.add(((TextView) row.findViewById(R.id.text2)).getText() + (badge.getVisibility() == View.VISIBLE ? " " + badge.getText() : ""));
        }
        // Sorted so that comparisons ignore row order.
        Collections.sort(out);
        return out;
    }

    private static View withText(View view, String text) {
        // Depth-first search for the first TextView whose whole text equals the given string; the
        // view itself is tested before its children.
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        // The loop runs only for ViewGroups; any other view that does not match falls through and
        // returns null.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = withText(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
