/*
 * Shows a progress dialog with a spinner and optional message through static methods. The current
 * dialog and the context that showed it live in static fields: each show dismisses the showing
 * dialog before building a new one, update changes its message, and destory dismisses only for the
 * same context that last showed it. The nested ProgressHUD dialog inflates R.layout.progress_hud
 * and starts the spinner's frame animation when its window gains focus.
 */
package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MXProgressHUD
{
    private static Logger logger = LoggerFactory.getLogger(MXProgressHUD.class);

    protected static class ProgressHUD extends Dialog implements DialogInterface.OnCancelListener,
            DialogInterface.OnDismissListener, DialogInterface.OnShowListener
    {
        /**
         * When false, the spinner is hidden on focus change, and the message spacing follows its
         * visibility.
         */
        private boolean animationEnabled;

        public ProgressHUD(Context context)
        {
            super(context);
            init();
        }

        public ProgressHUD(Context context, int theme)
        {
            super(context, theme);
            init();
        }

        private void init()
        {
            // The dialog listens to its own dismiss, show and cancel events; createWithSize later
            // replaces the cancel listener with the caller's.
            super.setOnDismissListener(this);
            super.setOnShowListener(this);
            super.setOnCancelListener(this);
            setAnimationEnabled(true);
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus)
        {
            super.onWindowFocusChanged(hasFocus);
            ImageView imageView = (ImageView) findViewById(R.id.spinnerImageView);
            // Runs on each focus change, so the spinner's visibility follows the current animation
            // flag.
            if (!isAnimationEnabled()) {
                imageView.setVisibility(View.GONE);
                return;
            }

            imageView.setVisibility(View.VISIBLE);

            // start the animation
            AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground();
            spinner.start();

        }

        public void onShow(DialogInterface dialog)
        {

        }

        public boolean isAnimationEnabled()
        {
            return animationEnabled;
        }

        public void setAnimationEnabled(boolean isAnimationEnabled)
        {
            animationEnabled = isAnimationEnabled;
        }

        /**
         * Sets the message text to be displayed for dialog.
         * 
         * @param message
         */
        public void setMessage(CharSequence message)
        {
            TextView txt = (TextView) findViewById(R.id.message);
            // Returns quietly when the layout has not been set yet.
            if (txt == null) {
                return;
            }

            // color holds the spinner's visibility, so the gap between spinner and text shows only
            // when both the spinner and a message are visible; with the spinner GONE the gap is
            // GONE too.
            int color = findViewById(R.id.spinnerImageView).getVisibility();
            if (!TextUtils.isEmpty(message)) {
                findViewById(R.id.spacing).setVisibility(color);
                txt.setVisibility(View.VISIBLE);
                txt.setText(message);
            } else {
                // A null or empty message hides both the text and the gap.
                findViewById(R.id.spacing).setVisibility(View.GONE);
                txt.setVisibility(View.GONE);
            }
        }

        private static ProgressHUD create(Context context, CharSequence message,
                boolean indeterminate, boolean cancelable,
                DialogInterface.OnCancelListener cancelListener, boolean animated, float textSize)
        {

            // Width and height of 0 tell createWithSize to keep the window's default size.
            return createWithSize(context, message, indeterminate, cancelable, cancelListener,
                    animated, textSize, 0, 0);
        }

        private static ProgressHUD createWithSize(Context context, CharSequence message,
                boolean indeterminate, boolean cancelable,
                DialogInterface.OnCancelListener cancelListener, boolean animated, float textSize,
                int width, int height)
        {

            ProgressHUD dialog = new ProgressHUD(context, R.style.ProgressHUD);
            dialog.setAnimationEnabled(animated);
            dialog.setTitle("");
            dialog.setContentView(R.layout.progress_hud);

            TextView txt = (TextView) dialog.findViewById(R.id.message);
            // A positive textSize is applied in sp; zero or less keeps the layout's size.
            if (textSize > 0) {
                txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
            dialog.setMessage(message);
            dialog.setCancelable(cancelable);
            // Replaces the listener init registered with the caller's, which may be null.
            dialog.setOnCancelListener(cancelListener);
            dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // Only positive width and height override the window's layout parameters.
            if (width > 0) {
                lp.width = width;
            }
            if (height > 0) {
                lp.height = height;
            }
            dialog.getWindow().setAttributes(lp);

            return dialog;
        }

        private static ProgressHUD createAnimated(Context context, CharSequence message,
                boolean indeterminate, boolean cancelable,
                DialogInterface.OnCancelListener cancelListener)
        {
            // The spinner is always enabled on this path, with the layout's default text size.
            ProgressHUD dialog = create(context, message, indeterminate, cancelable, cancelListener,
                    true, 0);

            return dialog;
        }

        public void onDismiss(DialogInterface dialog)
        {

        }

        public void onCancel(DialogInterface dialog)
        {

        }
    }

    /**
     * The dialog currently held and the context it was shown with, shared by all static methods.
     */
    protected static ProgressHUD progressDlg;
    protected static Context context;

    public MXProgressHUD()
    {
    }

    public static void show(Context context, CharSequence message)
    {
        // Defaults to cancelable with no cancel listener.
        show(context, message, true, null);

    }

    public static void update(CharSequence message)
    {
        // Does nothing when no dialog has been shown.
        if (progressDlg == null) {
            return;
        }

        progressDlg.setMessage(message);
    }

    public static void show(Context context, CharSequence message, boolean cancelable)
    {
        show(context, message, cancelable, null);

    }

    public static void show(Context context, CharSequence message, boolean cancelable,
            OnCancelListener cancelListener)
    {
        if (context == null) {
            return;
        }
        // Any showing dialog is dismissed first, so the new one takes its place.
        dismiss();

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Nothing is shown for a finishing activity, and the remembered context is cleared.
            if (activity.isFinishing()) {
                MXProgressHUD.context = null;
                logger.warn("{} destroyed", activity);
                return;
            }
        }

        if (context != MXProgressHUD.context) {
            MXProgressHUD.context = context;
        }

        progressDlg = ProgressHUD.createAnimated(context, message, false, cancelable, cancelListener);
        progressDlg.setMessage(message);
        progressDlg.show();
    }

    public static void show(Context context)
    {
        show(context, (CharSequence) null);
    }

    public static void show(Context context, boolean cancelable)
    {
        show(context, null, cancelable, null);
    }

    public static void show(Context context, boolean cancelable, OnCancelListener listener)
    {
        show(context, null, cancelable, listener);
    }

    public static boolean dismiss()
    {
        try {
            // Returns true only when a showing dialog was dismissed; a dialog that is not showing
            // stays referenced. A failure while dismissing is logged and reported as false,
            // keeping the reference.
            if (progressDlg == null || !progressDlg.isShowing()) {
                return false;
            }

            progressDlg.dismiss();
            progressDlg = null;
            return true;
        } catch (Throwable e) {
            logger.error("dismiss() {}", e);
            return false;
        }
    }

    public static void destory(Context context)
    {
        // Only the context that last showed the dialog can tear it down, so another screen's
        // teardown leaves it open.
        if (MXProgressHUD.context == context) {
            dismiss();
            MXProgressHUD.context = null;
        }
    }

    public static boolean isShowing()
    {
        return (progressDlg != null && progressDlg.isShowing());
    }
}
