/*
 * Static helpers the UI uses for device kind and API checks, screen rotation, permissions, audio
 * routing, the soft keyboard, views and drawables, file copies, and date and clip-time formatting.
 * Their only shared state is savedOrientations: lockScreenRotation fills it on lock and empties it
 * on unlock, so a lock and its unlock should name the same activity. The file helpers write into
 * the app's own files or cache folders, and closeQuietly closes their streams on every path.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Device, view and formatting helpers shared by the UI.
 */
public class AndroidUtils {
    /**
     * The orientation an activity asked for before lockScreenRotation(true), restored on unlock.
     */
    private static final Map<Activity, Integer> savedOrientations = new WeakHashMap<>();

    // ---- device kind and orientation ----

    public static boolean isTablet(Context context) {
        // The mask keeps only the screen size bits, so both the large and the extra large size
        // classes count as tablets, and small and normal screens do not.
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isPhone(Context context) {
        return !isTablet(context);
    }

    /**
     * Tablets show the list and the detail side by side.
     */
    public static boolean isTwoPaneMode(Context context) {
        // This rests only on screen size, so a phone held in landscape still shows one pane.
        return isTablet(context);
    }

    public static boolean isLandscape(Context context) {
        // Any orientation other than landscape, undefined included, gives false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isAndroidM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isUIThread() {
        // A thread without a looper gets null from myLooper, so it also counts as off the UI
        // thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Returns {width, height} of the screen in pixels.
     */
    public static int[] getWidthAndHeight(Context context) {
        // These are the metrics of the window manager's default display, in pixels.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * true keeps the screen in its current orientation; false gives back the orientation the
     * activity had asked for before.
     */
    public static void lockScreenRotation(boolean lock, Activity activity) {
        // With no activity there is nothing to lock or restore.
        if (activity == null) {
            return;
        }
        if (lock) {
            // Only the first lock saves the orientation, so locking twice does not overwrite the
            // real request with LOCKED. Example: an activity that asked for portrait, locked twice
            // and then unlocked, returns to portrait.
            if (!savedOrientations.containsKey(activity)) {
                savedOrientations.put(activity, activity.getRequestedOrientation());
            }
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else {
            // An unlock with no saved entry, or one made after the map let go of the activity,
            // gives UNSPECIFIED.
            Integer saved = savedOrientations.remove(activity);
            activity.setRequestedOrientation(saved != null ? saved : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    // ---- permissions and features ----

    /**
     * Returns true when the permission is NOT granted, so the caller has to ask for it.
     */
    public static boolean isPermissionDenied(Context context, String permission) {
        // Any result other than granted counts as denied.
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isSystemAlertPermissionGranted(Context context) {
        // Below Android M there is no runtime check for drawing over other apps, so the permission
        // counts as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    public static boolean hasTelephony(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    // ---- audio ----

    public static boolean isRingerOn(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Only the normal ringer mode counts; vibrate and silent both give false.
        return am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    public static boolean isVibrateOn(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Normal and vibrate modes both give true here, so a normal ringer counts as ringer on and
        // as vibrate on.
        return am.getRingerMode() != AudioManager.RINGER_MODE_SILENT;
    }

    public static boolean isSpeakerphoneOn(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am.isSpeakerphoneOn();
    }

    public static void turnOnSpeaker(Context context, boolean on) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.setSpeakerphoneOn(on);
    }

    /**
     * True when sound goes to the earpiece: no speaker, wired headset or Bluetooth headset.
     */
    public static boolean isAudioRouteToEarpiece(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return !am.isSpeakerphoneOn() && !am.isWiredHeadsetOn() && !am.isBluetoothScoOn();
    }

    // ---- keyboard ----

    public static void hideSoftKeyboard(Context context, View view) {
        // A null context or view makes this a no-op.
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // The view takes the focus first, because the input method shows input for the focused
        // view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Shows the keyboard for whatever view of the activity has the focus.
     */
    public static void showSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // This toggles rather than shows, so the result depends on whether the keyboard is already
        // up, and it works on the current focus rather than on a given view.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    // ---- views and drawables ----

    /**
     * Drops the drawables and listeners of a view tree that is being thrown away, so the images
     * can be freed.
     */
    public static void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            // Clearing the callback detaches the background from the view; the background itself
            // stays set.
            view.getBackground().setCallback(null);
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The walk goes depth first through every child, so one call covers the whole
                // tree.
                unbindDrawables(group.getChildAt(i));
            }
        }
    }

    public static Drawable selectorBackgroundDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{android.R.attr.state_selected}, pressed);
        // A StateListDrawable uses the first state that matches, so the empty state goes last as
        // the fallback; pressed and selected share the pressed drawable.
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    public static ColorStateList selectorText(Context context, int normalColor, int pressedColor) {
        // The state sets and colors pair up by index in the same order as in
        // selectorBackgroundDrawable, with the empty set last as the fallback for normalColor.
        return new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {android.R.attr.state_selected}, {}},
                new int[]{pressedColor, pressedColor, normalColor});
    }

    /**
     * An adapter of the strings whose resource ids are the values of ids; the item id of each row
     * is its key in ids, so a click can be told apart by the caller's own ids rather than by
     * position.
     */
    public static ArrayAdapter<String> createArrayAdapter(Context context, final SparseIntArray ids) {
        List<String> items = new ArrayList<>();
        // SparseIntArray keeps its keys in ascending order, so rows come sorted by key, not by
        // insertion order. Example: ids holding 5 to string a and 2 to string b gives row 0 as b
        // with item id 2.
        for (int i = 0; i < ids.size(); i++) {
            items.add(context.getString(ids.valueAt(i)));
        }
        // The rows use the platform's dialog item layout and fill its text1 view.
        return new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, android.R.id.text1, items) {
            @Override
            public long getItemId(int position) {
                return ids.keyAt(position);
            }

            @Override
            public boolean hasStableIds() {
                // The ids come from the keys, so they stay tied to the same rows.
                return true;
            }
        };
    }

    public static Bitmap base64Decode(String base64) {
        // A null or empty input gives null without decoding.
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            // Bytes that are not an image make the bitmap decoder return null, which the caller
            // gets as is.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            // Input that is not valid Base64 also gives null.
            return null;
        }
    }

    // ---- files ----

    /**
     * Writes the drawable resource as a PNG named fileName into the folder under the app's files
     * and returns the file's path, or null when it could not be written.
     */
    public static String copyDrawableTo(Context context, int resId, String fileName, String folder) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        // A resource that does not decode to a bitmap gives null before any folder or file is
        // made.
        if (bitmap == null) {
            return null;
        }
        File dir = new File(context.getFilesDir(), folder);
        // The folder, with any missing parents, is made only when it does not exist yet.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, fileName);
        OutputStream out = null;
        try {
            // An existing file of the same name is replaced.
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality of 100 has no effect on the result.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            // The stream is closed on every path, including after the return inside try.
            closeQuietly(out);
        }
    }

    /**
     * The local path of the image picked for an annotation. A file Uri gives its path; any other
     * Uri is copied into the app's cache first. Null when there is no image.
     */
    public static String getPathForAnnotationImage(Context context, Intent data) {
        if (data == null || data.getData() == null) {
            return null;
        }
        Uri uri = data.getData();
        // A file Uri needs no copy; its path is returned directly.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // A resolver that opens no stream gives null before any temp file is made.
            if (in == null) {
                return null;
            }
            // Each call makes a new uniquely named temp file in the cache, so two picks never
            // overwrite each other.
            File file = File.createTempFile("annotation_image", ".img", context.getCacheDir());
            out = new FileOutputStream(file);
            // The copy runs in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Errors on close are dropped, because the caller's result is already settled by then.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---- dates and times ----

    /**
     * The DateUtils flag for the device's 12/24-hour setting.
     */
    public static int getSystemHourFormat(Context context) {
        // The flag follows the user's 12 or 24 hour setting, so every formatter here that adds it
        // shows the hour the way the device does.
        return DateFormat.is24HourFormat(context) ? DateUtils.FORMAT_24HOUR : DateUtils.FORMAT_12HOUR;
    }

    /**
     * The short name of a day of the week, 1 being Sunday as in {@link Calendar#SUNDAY}.
     */
    public static String getWeekName(int dayOfWeek) {
        // The array is indexed by the Calendar day constants, so only 1 to 7 give a day name, and
        // an index outside the array throws.
        return new DateFormatSymbols(Locale.getDefault()).getShortWeekdays()[dayOfWeek];
    }

    /**
     * "5 minutes ago", "Yesterday", ...
     */
    public static String formatRelativeTimeStampString(Context context, long when) {
        // The resolution is one minute, so the text never shows seconds.
        return DateUtils.getRelativeTimeSpanString(when, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }

    /**
     * The time for today, the date for another day this year, the date with year otherwise;
     * fullFormat always gives date and time.
     */
    public static String formatTimeStampString(Context context, long when, boolean fullFormat) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(when);
        Calendar now = Calendar.getInstance();
        int flags = DateUtils.FORMAT_NO_NOON_MIDNIGHT | DateUtils.FORMAT_ABBREV_ALL
                | getSystemHourFormat(context);
        // The year is compared first, because the day of the year alone would match the same day
        // in another year. Example: a day in the past year with the same day number as today still
        // shows the date with its year.
        if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            flags |= DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
        } else if (then.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
            flags |= DateUtils.FORMAT_SHOW_DATE;
        } else {
            // Only a time on this very day shows the time alone.
            flags |= DateUtils.FORMAT_SHOW_TIME;
        }
        if (fullFormat) {
            // This is added on top of the choice above, so the year stays when the time is in
            // another year.
            flags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME;
        }
        return DateUtils.formatDateTime(context, when, flags);
    }

    /**
     * The date of a due date, with the year only when it is not this year.
     */
    public static String formatDueDate(Context context, long dueDate) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(dueDate);
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_WEEKDAY
                | DateUtils.FORMAT_ABBREV_WEEKDAY;
        // The weekday and month are always abbreviated; the year is added only for a date outside
        // this year.
        if (then.get(Calendar.YEAR) != Calendar.getInstance().get(Calendar.YEAR)) {
            flags |= DateUtils.FORMAT_SHOW_YEAR;
        }
        return DateUtils.formatDateTime(context, dueDate, flags);
    }

    public static String formatFileModifiedTime(Context context, long time) {
        // The date and year are always shown with the time, in the device's hour format.
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_TIME | getSystemHourFormat(context));
    }

    /**
     * "m:ss", or "h:mm:ss" from one hour up.
     */
    public static String formatClipTime(long hours, long minutes, long seconds) {
        if (hours > 0) {
            // Locale.US keeps the digits ASCII whatever the device locale is. Example: 1 hour, 2
            // minutes, 5 seconds gives "1:02:05".
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        // Without hours the minutes are not padded, so 1 minute and 5 seconds gives "1:05".
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * A clip length in milliseconds as {@link #formatClipTime(long, long, long)} writes it.
     */
    public static String formatClipTime(long millis) {
        long totalSeconds = millis / 1000;
        // Whole seconds are split into hours, minutes and seconds. Example: 3725000 ms is 3725 s,
        // which gives 1 hour, 2 minutes and 5 seconds, written as "1:02:05".
        return formatClipTime(totalSeconds / 3600, (totalSeconds / 60) % 60, totalSeconds % 60);
    }
}
