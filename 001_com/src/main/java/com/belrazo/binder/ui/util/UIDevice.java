/*
 * Static Android UI helpers: they read screen metrics and density, convert between dp and px, open
 * and close the app's stack-based screens, manage the soft keyboard, show toasts, and pass URLs,
 * media and shared text to other apps. Every showAdaptiveUI overload ends in the seven-argument
 * version. That version builds one Intent for the target MXStackActivity subclass. It stores the
 * fragment class name, tag and argument Bundle under the keys "primary_fragment_clazz",
 * "primary_fragment_tag" and "primary_fragment_args". The push, pop, root-view, top-view and close
 * helpers act only when the given Activity is an MXStackActivity, and otherwise do nothing. The
 * only mutable state is the process-wide exitOnBackPressed flag.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.model.util.CoreDeviceUtil;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.StackFragment;

import java.net.URL;

/**
 * Holds only static members, so callers use it without creating an instance.
 */
public class UIDevice {

    public static final String EXTRA_ADAPTIVE_CLOSE_ACTIVITY = "@close_parent_activity";

    public static final String PREF_TIMELINE_COACHMARK_SHOWN = "pref_timeline_coachmark_shown";
    public static final String PREF_CONVERSATION_COACHMARK_SHOWN = "pref_conversatiion_coachmark_shown";
    public static final String PREF_LIVEMEET_COACHMARK_SHOWN = "pref_livemeet_coachmark_shown";

    /**
     * Process-wide flag that starts as true and is reached only through isExitOnBackPressed and
     * setExitOnBackPressed; a change made anywhere is seen by every later caller in the process.
     */
    private static boolean exitOnBackPressed = true;

    /**
     * Reports keyguard restricted input mode, which is true while the lock screen is showing,
     * rather than reading display power; a null context throws here.
     */
    public static final boolean isScreenOff(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km.inKeyguardRestrictedInputMode();
    }

    /**
     * Returns true only when some installed activity resolves the intent, so callers can check
     * before startActivity and avoid ActivityNotFoundException; a null intent or context gives
     * false.
     */
    public static boolean isIntentAvailable(Context context, Intent testIntent) {
        if (testIntent == null || context == null)
            return false;

        return (testIntent.resolveActivity(context.getPackageManager()) != null);
    }

    /* Screen property related */
    public static int getScreenDensity(Context context) {
        // A null context yields 0, so isLdpi, isMdpi and isXhdpi return false for null instead of
        // throwing.
        if (context == null) {
            return 0;
        }
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static float getDensity(Context context) {
        // A null context falls back to 1.0, the baseline scale where one dp equals one pixel.
        if (context == null) {
            return 1.0f;
        }
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * The size comes from the current DisplayMetrics; unlike getDensity, this method has no null
     * guard, so a null context throws.
     */
    public static Size getScreenSize(Context context) {
        Size screenSize = new Size();
        screenSize.width = context.getResources().getDisplayMetrics().widthPixels;
        screenSize.height = context.getResources().getDisplayMetrics().heightPixels;

        return screenSize;
    }

    /**
     * For an Activity, the DisplayMetrics size is replaced by the window's visible display frame,
     * which leaves out the areas covered by system bars or a shown soft keyboard; a frame of zero
     * height keeps the DisplayMetrics values, and non-Activity contexts get getScreenSize
     * unchanged.
     */
    public static Size getScreenClientSize(Context context) {
        Size size = getScreenSize(context);
        if (context instanceof Activity) {
            Rect rect = new Rect();
            ((Activity) context).getWindow().getDecorView()
                    .getWindowVisibleDisplayFrame(rect);
            if (rect.height() != 0) {
                size.height = rect.height();
                size.width = rect.width();
            }
        }

        return size;
    }

    /**
     * Divides the pixel width by densityDpi/160, which is the number of pixels per dp. For
     * example, 1080 px at 480 dpi gives a ratio of 3.0 and a result of 360 dp. The cast truncates
     * instead of rounding, and a null context throws on the first line.
     */
    public static int getScreenWidthInDp(Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        float density = getScreenDensity(context);
        float ratio = density / 160.0f;

        return (int) (width / ratio);
    }

    public static boolean isTvDpi(Context context) {
        if (context == null)
            return false;

        // 213 is the platform's TV density value; only an exact match counts.
        return (getScreenDensity(context) == 213);
    }

    public static boolean isHdpi(Context context) {
        if (context == null)
            return false;

        int nDensity = getScreenDensity(context);
        // This is a range test, not an equality test: any density from 201 to 240 inclusive
        // counts, so a TV density of 213 returns true here as well as from isTvDpi.
        if (nDensity > 200 && nDensity <= 240) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * These are exact matches with the platform's low, medium and extra-high density values;
     * densities in between return false.
     */
    public static boolean isLdpi(Context context) {
        return (getScreenDensity(context) == 120);
    }

    public static boolean isMdpi(Context context) {
        return (getScreenDensity(context) == 160);
    }

    public static boolean isXhdpi(Context context) {
        return (getScreenDensity(context) == 320);
    }

    /**
     * Returns 0 for landscape, 1 for portrait, -1 otherwise.
     */
    public static int getCurrentOrientation(Context context) {
        // Any other platform value, such as undefined, falls through to the final return.
        int t = context.getResources().getConfiguration().orientation;
        if (t == Configuration.ORIENTATION_LANDSCAPE)
            return 0;

        if (t == Configuration.ORIENTATION_PORTRAIT)
            return 1;

        return -1;
    }

    /**
     * Convert dp to px.
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the truncating cast rounds positive results to the nearest pixel. For
        // example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, which is 28 px. For -10 dp,
        // -27.5 + 0.5 = -27.0 gives -27.
        final float scale = context.getResources().getDisplayMetrics().density;
        float f = dpValue * scale;
        f += 0.5F;
        return (int) f;
    }

    /**
     * Convert px to dp.
     */
    public static int px2dip(Context context, float pxValue) {
        // Uses the same add-half-then-truncate scheme in reverse. For example, 100 px at density
        // 3.0 gives 33.33 + 0.5 = 33.83, which casts to 33 dp.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Each overload fills in defaults (no fragment name, no args, no tag, withBack false, no extra
     * flags) and passes them down the chain until the seven-argument method builds and starts the
     * Intent.
     */
    public static void showAdaptiveUI(Context context,
                                      Class<? extends MXStackActivity> targetActivity) {
        showAdaptiveUI(context, targetActivity, null);
    }

    public static void showAdaptiveUI(Context context,
                                      Class<? extends MXStackActivity> targetActivity, Bundle args) {
        showAdaptiveUI(context, targetActivity, (String) null, args);
    }

    public static void showAdaptiveUI(Context context,
                                      Class<? extends MXStackActivity> targetActivity,
                                      Class<? extends Fragment> fragmentClazz, Bundle args) {
        // Only the class name is stored, because the extra is a string; a null fragmentClazz
        // throws here.
        showAdaptiveUI(context, targetActivity, fragmentClazz.getName(), args);
    }

    public static void showAdaptiveUI(Context context,
                                      Class<? extends MXStackActivity> targetActivity,
                                      String fragmentClazzName, Bundle args) {
        showAdaptiveUI(context, targetActivity, fragmentClazzName, args, false);
    }

    public static void showAdaptiveUI(Context context,
                                      Class<? extends MXStackActivity> targetActivity,
                                      String fragmentClazzName, Bundle args, boolean withBack) {
        showAdaptiveUI(context, targetActivity, fragmentClazzName, args, null, withBack, 0);
    }

    public static void showAdaptiveUI(Context context,
                                      Class<? extends MXStackActivity> targetActivity,
                                      String fragmentClazzName, Bundle args, String fragmentTag) {
        showAdaptiveUI(context, targetActivity, fragmentClazzName, args, fragmentTag, false, 0);
    }

    public static void showAdaptiveUI(Context context,
                                      Class<? extends MXStackActivity> targetActivity,
                                      String fragmentClazzName, Bundle args, String fragmentTag, boolean withBack) {
        showAdaptiveUI(context, targetActivity, fragmentClazzName, args, fragmentTag, withBack, 0);
    }

    public static void showAdaptiveUI(Context context,
                                      Class<? extends MXStackActivity> targetActivity,
                                      String fragmentClazzName, Bundle args, String fragmentTag, boolean withBack, int flag) {
        // Each extra is added only when it has a value, so an omitted value shows up on the Intent
        // as a missing key rather than as an empty or null entry.
        Intent i = new Intent(context, targetActivity);
        if (!TextUtils.isEmpty(fragmentClazzName)) {
            i.putExtra("primary_fragment_clazz", fragmentClazzName);
        }
        if (!TextUtils.isEmpty(fragmentTag)) {
            i.putExtra("primary_fragment_tag", fragmentTag);
        }

        if (args != null) {
            i.putExtra("primary_fragment_args", args);
        }

        // A non-Activity context (Application, Service) has no task of its own to launch into, so
        // NEW_TASK is required there; an Activity context is left alone so the new screen joins the caller's task.
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Caller flags are ORed onto any NEW_TASK flag set above and never replace it; 0 means no
        // extra flags.
        if (flag != 0) {
            i.addFlags(flag);
        }

        context.startActivity(i);
    }

    public static void showAdaptiveUIForResult(Context context, Fragment fragment, int requestCode,
                                               Class<? extends MXStackActivity> targetActivity,
                                               String fragmentClazzName, Bundle args) {

        showAdaptiveUIForResult(context, fragment, requestCode, targetActivity, fragmentClazzName, args, null);

    }

    public static void showAdaptiveUIForResult(Activity activity, int requestCode,
                                               Class<? extends MXStackActivity> targetActivity,
                                               String fragmentClazzName, Bundle args) {

        showAdaptiveUIForResult(activity, requestCode, targetActivity, fragmentClazzName, args, null);

    }

    /**
     * Puts the same extras as showAdaptiveUI but starts the activity through the fragment, so the
     * result reaches that fragment with requestCode; the context only supplies the component's
     * package. No NEW_TASK flag is added, and a null fragment throws.
     */
    public static void showAdaptiveUIForResult(Context context, Fragment fragment, int requestCode,
                                               Class<? extends MXStackActivity> targetActivity,
                                               String fragmentClazzName, Bundle args, String tag) {

        Intent i = new Intent(context, targetActivity);
        if (!TextUtils.isEmpty(fragmentClazzName)) {
            i.putExtra("primary_fragment_clazz", fragmentClazzName);
        }

        if (args != null) {
            i.putExtra("primary_fragment_args", args);
        }

        if (!TextUtils.isEmpty(tag)) {
            i.putExtra("primary_fragment_tag", tag);
        }

        fragment.startActivityForResult(i, requestCode);

    }

    public static void showAdaptiveUIForResult(Activity activity, int requestCode,
                                               Class<? extends MXStackActivity> targetActivity,
                                               String fragmentClazzName, Bundle args, String tag) {

        // Unlike the fragment variant, a null activity is ignored silently; the result returns to
        // this activity's onActivityResult.
        if (activity == null) {
            return;
        }

        Intent i = new Intent(activity, targetActivity);
        if (!TextUtils.isEmpty(fragmentClazzName)) {
            i.putExtra("primary_fragment_clazz", fragmentClazzName);
        }

        if (args != null) {
            i.putExtra("primary_fragment_args", args);
        }

        if (!TextUtils.isEmpty(tag)) {
            i.putExtra("primary_fragment_tag", tag);
        }

        activity.startActivityForResult(i, requestCode);
    }

    /**
     * On tablets, looks for a StackFragment as the fragment's parent or grandparent and dismisses
     * it. On phones, finishes the hosting activity if it is an MXStackActivity. A null fragment, a
     * missing parent, or any other host type does nothing.
     */
    public static void destroyAdaptiveUI(Context context, Fragment fragment) {
        if (fragment == null) {
            return;
        }

        if (AndroidUtils.isTablet(context)) {
            Fragment parent = fragment.getParentFragment();
            if (parent == null) {
                return;
            }
            // Only one extra level is checked, so a StackFragment three or more levels up is not
            // found and nothing is dismissed.
            if (!(parent instanceof StackFragment)) {
                parent = parent.getParentFragment();
            }

            if (parent instanceof StackFragment) {
                ((StackFragment) parent).dismissAllowingStateLoss();
            }
        } else {
            Activity parent = fragment.getActivity();
            if (parent instanceof MXStackActivity) {
                ((MXStackActivity) parent).finish();
            }
        }

    }

    /**
     * Returns true for the IME Done action or for a hardware Enter key-down. The Enter check
     * ignores actionId, so Enter counts even when the editor reports a different action. Testing
     * ACTION_DOWN keeps a single key press from matching twice through its up event.
     */
    public static boolean isActionDone(int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            return true;
        }

        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }

        return false;
    }

    /**
     * Same logic as isActionDone but with the Send IME action; an Enter key-down counts for both,
     * so editors wired to either method treat Enter the same way.
     */
    public static boolean isActionSend(int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            return true;
        }

        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }

        return false;
    }

    /**
     * @return true if connecting to internet, otherwise, false.
     */
    public static boolean isConnectingToInternet(Context context) {
        // Scans every network the system reports and returns true at the first one in CONNECTED
        // state; a null manager or null array gives false. Unlike getNetworkInfo, it does not look
        // only at the default network.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }

                }

            }

        }

        return false;
    }

    /**
     * Uses the presence of the telephony feature as the test for SMS ability; a null context or
     * package manager gives false.
     */
    public static boolean supportSMS(Context context) {
        if ( context == null ) {
            return false;
        }

        PackageManager pm = context.getPackageManager();
        if ( pm == null ) {
            return false;
        }

        return pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * get local version string .
     */
    public static String getLocalVersion(Context ctx) {
        // Reads versionName from this app's own PackageInfo and returns an empty string if the
        // package lookup fails. versionName can be null when the manifest sets none.
        String verName = "";
        int verCode = 0;
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), 0);
            verName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
        System.out.println("verCode" + verCode + "===verName" + verName);
        return verName;
    }

    /**
     * Lowercases Build.MANUFACTURER and Build.MODEL and looks for a fixed substring in each; a
     * match in either returns true.
     */
    @SuppressWarnings("unused")
    public static boolean isKindle() {
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;

        if (manufacturer.toLowerCase().indexOf("amazon") != -1)
            return true;
        if (model.toLowerCase().indexOf("kfapwi") != -1)
            return true;

        return false;
    }

    /**
     * Show soft keyboard
     */
    public static void showSoftKeyboard(Context context, EditText edittext) {
        // SHOW_IMPLICIT is a request the input method may ignore, for instance when the view does
        // not hold focus; a null context or view does nothing.
        if (context == null || edittext == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hide soft keyboard
     */
    public static void hideSoftKeyboard(Context context, EditText edittext) {
        if (context == null || edittext == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so any view attached to the window works; flag 0 hides the
        // keyboard however it was shown.
        imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        // Acts only when some view has focus, because the token comes from that view;
        // HIDE_NOT_ALWAYS leaves up a keyboard that was shown with SHOW_FORCED.
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void showSoftKeyboardDelayed(final EditText edittext, long l) {
        if (edittext == null) {
            return;
        }

        // Instead of calling the input method manager, fakes a tap by sending a DOWN and then an
        // UP touch at the view's top-left corner after l milliseconds, so the EditText's own touch
        // handling takes focus and raises the keyboard. new Handler() binds to the calling
        // thread's Looper, so the caller must be on a Looper thread such as the main thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                edittext.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                edittext.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));

            }
        }, l);
    }

    public static void pushFragment(Activity activity, Class<? extends Fragment> targetFragmentClass, Bundle args, boolean withAnimation) {
        pushFragment(activity, targetFragmentClass, args, withAnimation, null);
    }

    public static void pushFragment(Activity activity, Fragment targetFragment, Bundle args, boolean withAnimation) {
        pushFragment(activity, targetFragment, args, withAnimation, null);

    }

    public static void pushFragment(Activity activity, Class<? extends Fragment> targetFragmentClass, Bundle args, boolean withAnimation, String tag) {
        // Instantiates the fragment with no arguments and leaves args to the common overload's
        // setArguments, so both paths attach args the same way.
        Fragment f = Fragment.instantiate(activity, targetFragmentClass.getName(), null);

        pushFragment(activity, f, args, withAnimation, tag);

    }

    public static void pushFragment(Activity activity, Fragment targetFragment, Bundle args, boolean withAnimation, String tag) {

        if (activity == null || targetFragment == null) {
            return;
        }

        // setArguments runs before the stack-activity check, so args are attached even when the
        // activity is not an MXStackActivity and nothing is pushed.
        targetFragment.setArguments(args);

        if (isStackActivity(activity)) {
            ((MXStackActivity) activity).push(targetFragment, tag);
        }

    }

    public static void popFragment(Activity activity) {

        if (isStackActivity(activity)) {
            ((MXStackActivity) activity).pop();
        }

    }

    /**
     * Finishes only MXStackActivity screens. On tablets, overridePendingTransition(0, 0) is called
     * right after finish to suppress the closing animation; it has to follow finish to apply to
     * this exit.
     */
    public static void destroyAdaptiveUI(Activity activity) {
        if (isStackActivity(activity)) {
            activity.finish();
            if (AndroidUtils.isTablet(activity)) {
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    public static void destroyAdaptiveUI(Activity activity, int resultCode, Intent data) {
        if (isStackActivity(activity)) {
            // setResult must come before finish for the caller to receive resultCode and data;
            // tablets get the same animation suppression as above.
            activity.setResult(resultCode, data);
            activity.finish();
            if (AndroidUtils.isTablet(activity)) {
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Works like the three-argument destroyAdaptiveUI but keeps the default closing animation on
     * every device.
     */
    public static void destroyAdaptiveUIForResult(Activity activity, int resultCode, Intent data) {
        if (isStackActivity(activity)) {
            activity.setResult(resultCode, data);
            activity.finish();
        }
    }

    private static boolean isStackActivity(Activity activity) {
        // instanceof is false for null, so every helper that uses this check also treats a null
        // activity as a no-op.
        return activity instanceof MXStackActivity;
    }

    public static <T> T getSystemService(Context context, String service) {
        // The cast to T is unchecked; a mismatched type fails with ClassCastException at the
        // caller's assignment, not inside this method.
        return (T) context.getSystemService(service);
    }


    public static void openURL(Context context, URL url) {
        if (context == null || url == null) {
            return;
        }
        // ImagePathUtil.toUri converts the URL, and a null result stops here. NEW_TASK lets
        // non-Activity contexts start the viewer, and a missing viewer app is caught and printed
        // instead of crashing.
        Uri file = ImagePathUtil.toUri(url);
        if (file == null) {
            return;
        }

        Intent i = new Intent(Intent.ACTION_VIEW, file);

        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    public static void playVideo(Context context, String furl, String filename) {
        playVideoFile(context, furl, filename);
    }

    /**
     * Delegates playback to CoreDeviceUtil and shows the localized Failed toast when it reports
     * false.
     */
    private static void playVideoFile(final Context context, String furl, String filename) {
        boolean ret = CoreDeviceUtil.playVideo(context, furl, filename);
        if (!ret) {
            showToastMessage(context, context.getString(R.string.Failed));
        }
    }

    public static void playVideo(Context context, String path) {
        // Paths ending in .mov, in any letter case, first show a warning alert and start playing
        // only when its listener's onCancelled runs; all other paths play at once. A null path
        // throws.
        if (path.toLowerCase().endsWith(".mov")) {
            MXAlertDialog.showAlert(context, context
                            .getString(R.string.Mov_file_play_warning),
                    new MXAlertDialog.OnAlertDialogListener() {
                        @Override
                        public void onCancelled() {
                            UIDevice.playVideoFromPath(context, path);
                        }
                    });
        } else {
            UIDevice.playVideoFromPath(context, path);
        }
    }

    private static void playVideoFromPath(Context context, String path) {
        boolean ret = CoreDeviceUtil.playVideo(context, path);
        if (!ret) {
            showToastMessage(context,
                    context.getString(R.string.Failed));
        }
    }

    /**
     * Shows the same failure toast as the video helpers.
     */
    public static void playAudio(Context context, String path) {
        boolean ret = CoreDeviceUtil.playAudio(context, path);
        if (!ret) {
            showToastMessage(context, context.getString(R.string.Failed));
        }

    }

    public static void shareText(Context context, String subject, String text) {
        if (context == null) {
            return;
        }

        // Wraps the ACTION_SEND text intent in a chooser titled with the Share string.
        // CLEAR_WHEN_TASK_RESET marks the chosen app's activity to be cleared when the task is
        // reset. NEW_TASK on the chooser lets non-Activity contexts start it, and null subject or
        // text are put as null extras.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);

        Intent i = Intent.createChooser(intent, context.getString(R.string.Share));

        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public static boolean isExitOnBackPressed() {
        return exitOnBackPressed;
    }

    public static void setExitOnBackPressed(boolean enabed) {
        UIDevice.exitOnBackPressed = enabed;
    }

    public static void showRootView(Activity act) {
        // Delegates to the stack activity; other or null activities are ignored.
        if (isStackActivity(act)) {
            ((MXStackActivity) act).showRootView();
        }
    }

    public static boolean isTopView(Activity act, Class<? extends Fragment> viewClazz) {
        // Returns false for non-stack or null activities, whatever is showing.
        if (isStackActivity(act)) {
            return ((MXStackActivity) act).isTopView(viewClazz);
        }

        return false;
    }

    public static void showToastMessageCenter(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // Centers the toast with zero offsets; the other toast helpers keep the default position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showToastMessageCenter(Context context, int textResId) {
        Toast toast = Toast.makeText(context, textResId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * String alias for showShortToast, used by the media helpers in this class for their failure
     * messages.
     */
    public static void showToastMessage(Context context, String message) {
        showShortToast(context, message);
    }

    public static void showShortToast(Context context, int strResId) {
        Toast.makeText(context, strResId, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(Context context, int strResId, boolean showInBackground) {
        // When showInBackground is false, the toast appears only while Foreground reports the app
        // in the foreground; when it is true, || short-circuits and the Foreground lookup is
        // skipped.
        if (showInBackground || Foreground.get(context).isForeground()) {
            Toast.makeText(context, strResId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showShortToast(Context context, CharSequence text, boolean showInBackground) {
        if (showInBackground || Foreground.get(context).isForeground()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showLongToast(Context context, int strResId) {
        Toast.makeText(context, strResId, Toast.LENGTH_LONG).show();
    }

    public static void showLongToast(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showLongToast(Context context, int strResId, boolean showInBackground) {
        // Long-duration counterpart of the foreground-gated short toast, with the same
        // short-circuit.
        if (showInBackground || Foreground.get(context).isForeground()) {
            Toast.makeText(context, strResId, Toast.LENGTH_LONG).show();
        }
    }

    public static void showLongToast(Context context, CharSequence text, boolean showInBackground) {
        if (showInBackground || Foreground.get(context).isForeground()) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the default active network's info, or null when there is none or the manager is
     * unavailable, so callers must check for null.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if(cm!=null) {
            return cm.getActiveNetworkInfo();
        }

        return null;

    }

    /**
     * Phones always get the minimum width from the resource, truncated to int. On other devices,
     * the first value from AndroidUtils.getWidthAndHeight is divided by three when that value is
     * more than three times the minimum. For example, with a 300 px minimum, 1200 gives 400 and
     * 800 gives 300.
     */
    public static int getSlidingOrLeftPaneWidth(Context context) {
        int width = (int) context.getResources().getDimension(
                R.dimen.left_sliding_or_pane_min_width);

        if (AndroidUtils.isPhone(context)) {
            return width;
        }

        int[] sizeScreen = AndroidUtils.getWidthAndHeight(context);
        if (sizeScreen[0] > width * 3) {
            return sizeScreen[0] / 3;
        } else {
            return width;
        }
    }

    public static boolean isDownloadManagerEnabled(Context context) {
        boolean ret = false;
        PackageManager pm = context.getPackageManager();
        // If the platform download provider package is not installed, getApplicationEnabledSetting
        // throws IllegalArgumentException, and it is not caught here.
        int flag = pm.getApplicationEnabledSetting("com.android.providers.downloads");
        if (flag == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                flag == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED ||
                flag == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
            return false;
        } else {
            // Any enabled or default state still requires external storage mounted for writing;
            // MEDIA_MOUNTED_READ_ONLY gives false.
            ret = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        }

        return ret;
    }
}
