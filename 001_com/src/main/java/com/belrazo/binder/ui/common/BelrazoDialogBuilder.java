/*
 * Builds a themed dialog from a layout resource and fills it in place: each setter looks up a view
 * in the dialog's content by id, sets its text or listener, and shows or hides it. The
 * constructors create the Dialog, set its content view and fix its window width, so all setters
 * act on a dialog that already exists. create() only hands back that same dialog, so setters
 * called after create() still change it. Button clicks go through the inner listener, which
 * reports the click and then dismisses the dialog.
 */
package com.belrazo.binder.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.AndroidUtils;

public final class BelrazoDialogBuilder {

    /**
     * Created once in the three-argument constructor, which the other constructors chain to, and
     * never replaced; every method below reads or changes this instance.
     */
    private Dialog dialog;

    /**
     * Wraps a caller's listener so that every button click, even with a null listener, hides the
     * soft keyboard and dismisses the dialog; a listener cannot keep the dialog open.
     */
    public class ClickListenerImpl implements View.OnClickListener {

        private DialogInterface.OnClickListener listener;

        /**
         * One of the DialogInterface.BUTTON_* constants, passed back to the listener as the
         * "which" argument.
         */
        private int buttonId;

        public ClickListenerImpl(DialogInterface.OnClickListener listener, int id) {
            this.listener = listener;
            buttonId = id;
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // Runs before dismiss(), so the listener sees the dialog still showing.
                listener.onClick(dialog, buttonId);
            }
            AndroidUtils.hideSoftKeyboard(view.getContext(), view);
            dialog.dismiss();
        }
    }

    public BelrazoDialogBuilder(Context context) {
        // The default alert layout includes a list container, which this constructor hides because
        // it is not used in plain message dialogs.
        this(context, R.layout.alert_dialog, R.style.MXDialog);
        // hide the dialog list view
        dialog.findViewById(R.id.layout_listview_parent_container).setVisibility(View.GONE);
    }

    public BelrazoDialogBuilder(Context context, int dlgResId) {
        this(context, dlgResId, R.style.MXDialog);
    }

    public BelrazoDialogBuilder(Context context, int layoutResId, int theme) {
        dialog = new Dialog(context, theme);
        dialog.setContentView(layoutResId);
        setDialogWidth(context);
    }

    /**
     * Copies the window's layout attributes, replaces only the width with the alter_dialog_width
     * dimension in pixels, and writes them back; height and the other attributes stay as they
     * were.
     */
    public void setDialogWidth(Context context) {
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        int width = context.getResources().getDimensionPixelSize(R.dimen.alter_dialog_width);
        lp.width = width;
        dialog.getWindow().setAttributes(lp);
    }

    private void setButton(int textResId, DialogInterface.OnClickListener listener, int buttonResId, int id) {
        // The view for buttonResId must be a Button in the content layout or the cast below fails;
        // it is made visible, so a button hidden before is shown again.
        View view = dialog.findViewById(buttonResId);
        ((Button) view).setText(textResId);
        view.setOnClickListener(new ClickListenerImpl(listener, id));
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Changes only the enabled state; the button keeps its visibility, text and listener.
     */
    public void enableButton(int buttonResId, boolean enabled) {
        View view = dialog.findViewById(buttonResId);
        view.setEnabled(enabled);
    }

    public Dialog create() {
        return dialog;
    }

    public BelrazoDialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public BelrazoDialogBuilder setCanceledOnTouchOutside(boolean canceldOnTouchOutside) {
        dialog.setCanceledOnTouchOutside(canceldOnTouchOutside);
        return this;
    }

    public BelrazoDialogBuilder setMessage(int msgResId) {
        View view = dialog.findViewById(R.id.message);
        // A resource id of 0 hides the message view instead of setting text, so passing 0 clears
        // any message shown.
        if (msgResId != 0) {
            ((TextView) view).setText(msgResId);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        return this;
    }

    public BelrazoDialogBuilder setMessage(CharSequence message) {
        View view = dialog.findViewById(R.id.message);
        // Null and empty text both hide the message view.
        if (!TextUtils.isEmpty(message)) {
            ((TextView) view).setText(message);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        return this;
    }

    public BelrazoDialogBuilder setNegativeButton(int textResId, DialogInterface.OnClickListener listener) {
        setButton(textResId, listener, R.id.btn_negative, DialogInterface.BUTTON_NEGATIVE);
        return this;
    }

    public BelrazoDialogBuilder hideNegativeButton() {
        View view = dialog.findViewById(R.id.btn_negative);
        view.setVisibility(View.GONE);
        return this;
    }

    public BelrazoDialogBuilder setNeutralButton(int textResId, DialogInterface.OnClickListener listener) {
        setButton(textResId, listener, R.id.btn_neutral, DialogInterface.BUTTON_NEUTRAL);
        return this;
    }

    public BelrazoDialogBuilder setPositiveButton(int textResId, DialogInterface.OnClickListener listener) {
        setButton(textResId, listener, R.id.btn_positive, DialogInterface.BUTTON_POSITIVE);
        return this;
    }

    /**
     * Sets up the positive button in the same way as setPositiveButton; its enabled state is not
     * changed here.
     */
    public BelrazoDialogBuilder setPositiveButtonEnabled(int textResId, DialogInterface.OnClickListener listener) {
        setButton(textResId, listener, R.id.btn_positive, DialogInterface.BUTTON_POSITIVE);
        return this;
    }

    public BelrazoDialogBuilder setTitle(int titleResId) {
        View v = dialog.findViewById(R.id.alertTitle);
        View vHeader = dialog.findViewById(R.id.layout_bar_header);

        // A title of 0 hides the whole header bar and leaves the title view as it was.
        if (titleResId == 0) {
            vHeader.setVisibility(View.GONE);
            return this;
        }

        vHeader.setVisibility(View.VISIBLE);
        ((TextView) v).setText(titleResId);
        v.setVisibility(View.VISIBLE);
        return this;
    }

    public BelrazoDialogBuilder setTitle(CharSequence title) {
        View v = dialog.findViewById(R.id.alertTitle);
        View vHeader = dialog.findViewById(R.id.layout_bar_header);

        // Null or empty text hides the header bar, as resource id 0 does in the other overload.
        if (title == null || title.length() == 0) {
            vHeader.setVisibility(View.GONE);
            return this;
        }

        vHeader.setVisibility(View.VISIBLE);
        ((TextView) v).setText(title);
        v.setVisibility(View.VISIBLE);
        return this;
    }

    public BelrazoDialogBuilder setCustomView(View view) {
        ViewGroup group = (ViewGroup) dialog.findViewById(R.id.customViewHolder);
        // Each call adds one more child to the holder without removing earlier ones, and Android
        // rejects a view that already has a parent.
        group.addView(view);
        group.setVisibility(View.VISIBLE);
        return this;
    }

}
