/*
 * Builds an AlertDialog from values kept in the fragment's arguments, so the title, message,
 * button texts and background flag survive recreation. Listeners and the view delegate are plain
 * fields copied in by Builder.create, and they are lost when the system recreates the fragment. In
 * that case onCreate marks the fragment as restored, and fallback offers the hosting activity in
 * their place. Button handlers look up their listener at click time, not when the dialog is built.
 */
package com.belrazo.binder.ui.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

/**
 * A dialog fragment built from a {@link Builder}. Button clicks go to the builder's
 * {@link OnClickListener}; its body view comes from a {@link ViewDelegate}, asked when the dialog
 * is created, so the delegate can choose the view by the dialog's tag. The builder's extras are the
 * fragment's arguments.
 */
public class AlertDialogFragment extends DialogFragment {
    /**
     * These keys hold the fragment's own values. Create puts them after the extras, so an extra
     * stored under one of these keys is overwritten.
     */
    private static final String ARG_TITLE = "alert_dialog_title";
    private static final String ARG_TITLE_ID = "alert_dialog_title_id";
    private static final String ARG_MESSAGE = "alert_dialog_message";
    private static final String ARG_MESSAGE_ID = "alert_dialog_message_id";
    private static final String ARG_POSITIVE_ID = "alert_dialog_positive_id";
    private static final String ARG_NEGATIVE_ID = "alert_dialog_negative_id";
    private static final String ARG_NEUTRAL_ID = "alert_dialog_neutral_id";
    private static final String ARG_INVERSE_BACKGROUND = "alert_dialog_inverse_background";

    /**
     * Receives the button clicks of an AlertDialogFragment.
     */
    public interface OnClickListener {
        void onClickPositive(AlertDialogFragment dialog);

        void onClickNegative(AlertDialogFragment dialog);

        void onClickNeutral(AlertDialogFragment dialog);
    }

    /**
     * Supplies the body view of an AlertDialogFragment; null means no body view.
     */
    public interface ViewDelegate {
        View getView(AlertDialogFragment dialog);
    }

    private OnClickListener positiveListener;
    private OnClickListener negativeListener;
    private OnClickListener neutralListener;
    private ViewDelegate viewDelegate;
    /**
     * True when the fragment was rebuilt from saved state; only then may fallback return the
     * activity.
     */
    private boolean restored;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restored = savedInstanceState != null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A fragment made without the Builder may have no arguments, and an empty bundle makes
        // every lookup below return null or 0.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        CharSequence title = args.getCharSequence(ARG_TITLE);
        int titleId = args.getInt(ARG_TITLE_ID);
        // A text title wins over a resource id. With neither set the dialog gets no title, since 0
        // is never a valid resource id.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        } else if (titleId != 0) {
            builder.setTitle(titleId);
        }

        CharSequence message = args.getCharSequence(ARG_MESSAGE);
        int messageId = args.getInt(ARG_MESSAGE_ID);
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        } else if (messageId != 0) {
            builder.setMessage(messageId);
        }

        // The delegate is asked on every dialog creation; a null view leaves only the title,
        // message and buttons.
        ViewDelegate delegate = viewDelegate != null ? viewDelegate : fallback(ViewDelegate.class);
        if (delegate != null) {
            View view = delegate.getView(this);
            if (view != null) {
                builder.setView(view);
            }
        }

        // An id of 0, the Bundle default when the key is missing, means the button is not added.
        int positiveId = args.getInt(ARG_POSITIVE_ID);
        if (positiveId != 0) {
            builder.setPositiveButton(positiveId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Resolved at click time. A restored fragment has lost positiveListener, so a
                    // hosting activity that implements OnClickListener gets the click instead;
                    // otherwise nothing is called.
                    OnClickListener l = positiveListener != null ? positiveListener : fallback(OnClickListener.class);
                    if (l != null) {
                        l.onClickPositive(AlertDialogFragment.this);
                    }
                }
            });
        }
        int negativeId = args.getInt(ARG_NEGATIVE_ID);
        if (negativeId != 0) {
            builder.setNegativeButton(negativeId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    OnClickListener l = negativeListener != null ? negativeListener : fallback(OnClickListener.class);
                    if (l != null) {
                        l.onClickNegative(AlertDialogFragment.this);
                    }
                }
            });
        }
        int neutralId = args.getInt(ARG_NEUTRAL_ID);
        if (neutralId != 0) {
            builder.setNeutralButton(neutralId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    OnClickListener l = neutralListener != null ? neutralListener : fallback(OnClickListener.class);
                    if (l != null) {
                        l.onClickNeutral(AlertDialogFragment.this);
                    }
                }
            });
        }
        // containsKey tells an explicit false apart from an unset value, so the builder's default
        // is left alone unless the caller chose one.
        if (args.containsKey(ARG_INVERSE_BACKGROUND)) {
            builder.setInverseBackgroundForced(args.getBoolean(ARG_INVERSE_BACKGROUND));
        }
        return builder.create();
    }

    /**
     * After the fragment is recreated the builder's listeners are gone; the hosting activity takes
     * their place when it implements the interface. A dialog built without a listener keeps none.
     */
    private <L> L fallback(Class<L> type) {
        // Example: a dialog is shown from an activity that implements OnClickListener, and the
        // screen is rotated. The new fragment has null listeners and restored is true, so clicks
        // reach the activity. On a first show, a null listener stays null even if the activity
        // implements the interface.
        if (restored && type.isInstance(getActivity())) {
            return type.cast(getActivity());
        }
        return null;
    }

    /**
     * Collects the dialog's content and buttons; {@link #create()} makes the fragment.
     */
    public static class Builder {
        private final Context context;
        /**
         * Everything in args ends up in the fragment's arguments and so survives recreation,
         * unlike the listener and delegate fields below.
         */
        private final Bundle args = new Bundle();
        private Bundle extras;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        private OnClickListener neutralListener;
        private ViewDelegate viewDelegate;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleId) {
            args.putInt(ARG_TITLE_ID, titleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            args.putCharSequence(ARG_TITLE, title);
            return this;
        }

        public Builder setMessage(int messageId) {
            args.putInt(ARG_MESSAGE_ID, messageId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            args.putCharSequence(ARG_MESSAGE, message);
            return this;
        }

        public Builder setPositiveButton(int textId) {
            // With no listener, clicks reach only the fallback after a restore.
            return setPositiveButton(textId, null);
        }

        public Builder setPositiveButton(int textId, OnClickListener listener) {
            args.putInt(ARG_POSITIVE_ID, textId);
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId) {
            return setNegativeButton(textId, null);
        }

        public Builder setNegativeButton(int textId, OnClickListener listener) {
            args.putInt(ARG_NEGATIVE_ID, textId);
            negativeListener = listener;
            return this;
        }

        public Builder setNeutralButton(int textId, OnClickListener listener) {
            args.putInt(ARG_NEUTRAL_ID, textId);
            neutralListener = listener;
            return this;
        }

        public Builder setView(ViewDelegate delegate) {
            viewDelegate = delegate;
            return this;
        }

        /**
         * The extras become the fragment's arguments, read back through getArguments().
         */
        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Builder setInverseBackgroundForced(boolean useInverseBackground) {
            args.putBoolean(ARG_INVERSE_BACKGROUND, useInverseBackground);
            return this;
        }

        /**
         * Extras go in first and args second, so on a key clash the builder's value wins. The
         * listeners and delegate are set on the instance directly and are not saved.
         */
        public AlertDialogFragment create() {
            AlertDialogFragment fragment = new AlertDialogFragment();
            Bundle bundle = new Bundle();
            if (extras != null) {
                bundle.putAll(extras);
            }
            bundle.putAll(args);
            fragment.setArguments(bundle);
            fragment.positiveListener = positiveListener;
            fragment.negativeListener = negativeListener;
            fragment.neutralListener = neutralListener;
            fragment.viewDelegate = viewDelegate;
            return fragment;
        }

        public AlertDialogFragment show(FragmentManager manager, String tag) {
            AlertDialogFragment fragment = create();
            // Returns the fragment so the caller can keep it; the listeners are already attached
            // before the fragment manager shows it.
            fragment.show(manager, tag);
            return fragment;
        }
    }
}
