/*
 * Countdown timer that shows a centered, dimmed dialog as soon as it is constructed. On each tick
 * it writes the remaining whole seconds into the dialog's message, and it dismisses the dialog
 * when the countdown ends. The caller still has to call start, since the constructor only shows
 * the dialog. The nested dialog class builds its window from a fixed layout and style.
 */
package com.belrazo.binder.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.belrazo.binder.R;

public class CountDownWatcher extends CountDownTimer {
    private ProgressHudDialog dialog;

    private static class ProgressHudDialog extends Dialog
            implements DialogInterface.OnShowListener, DialogInterface.OnDismissListener {

        public ProgressHudDialog(Context context, int theme) {
            super(context, theme);
            initDialog(context);
        }

        private void initDialog(Context context) {
            if (context instanceof Activity) {
                // The owner activity is set only when the context is an Activity.
                super.setOwnerActivity((Activity) context);
            }

            super.setOnDismissListener(this);
            super.setOnShowListener(this);
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);
        }

        @Override
        public void onShow(DialogInterface dialog) {
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
        }

        public void setMessage(CharSequence message) {
            // The TextView is looked up in the content view, so this does nothing until
            // setContentView has run; create calls it after that.
            TextView txt = (TextView) findViewById(R.id.message);
            if (txt != null) {
                txt.setText(message);
            }
        }

        public static ProgressHudDialog create(Context context, CharSequence message,
                                               boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
            ProgressHudDialog dialog = new ProgressHudDialog(context, R.style.ProgressHUD);
            dialog.setTitle("");
            dialog.setContentView(R.layout.progress_hud_countdown);
            dialog.setMessage(message);
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(cancelListener);
            // Gravity is written into the window's attributes object; the same attributes are
            // fetched again, given the dim amount and applied together by setAttributes.
            dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.dimAmount = 0.2f;
            dialog.getWindow().setAttributes(lp);
            return dialog;
        }
    }

    public CountDownWatcher(Context context, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        // Not cancelable and with no cancel listener, so back presses and outside taps do not
        // close it; onFinish dismisses it.
        dialog = ProgressHudDialog.create(context, null, false, false, null);
        dialog.show();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 4999 ms remaining shows 4.
        long sec = millisUntilFinished / 1000;
        if (dialog != null && dialog.isShowing()) {
            dialog.setMessage(String.valueOf(sec));
        }
    }

    @Override
    public void onFinish() {
        if (dialog != null && dialog.isShowing()) {
            try {
                // dismiss can throw IllegalArgumentException when the dialog's window is no longer
                // attached, for example after its activity has gone away; that case is ignored.
                dialog.dismiss();
            } catch (IllegalArgumentException ignore) {
            }
        }
    }
}
