// Stand-in for com.action.sheet.ActionSheet (an iOS-style action sheet, not served by any
// registry): a headless support Fragment that lays a dimmed overlay with a bottom panel of
// action buttons and a cancel button over the activity's window.
package com.action.sheet;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.londatiga.android.ActionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder.show packs the cancel title, the outside-tap flag and the items' action ids and title
 * resource ids into the fragment's arguments, sets the listener directly on the new instance and
 * adds it under its tag. The fragment shows no view of its own: onCreateView and refreshUi rebuild
 * the overlay on the window's decor view from those arguments, and onDestroyView removes it. An
 * action button reports its id and then dismisses with isCancel false. The cancel button, present
 * only when a title was set, and an outside tap, when allowed, dismiss with true. mDismissed makes
 * dismiss act only once.
 */
public class ActionSheet extends Fragment {
    private static final String ARG_CANCEL_TITLE = "cancel_title";
    private static final String ARG_CANCELABLE_OUTSIDE = "cancelable_outside";
    private static final String ARG_ITEM_IDS = "item_ids";
    private static final String ARG_ITEM_TITLES = "item_titles";

    private ActionSheetListener mListener;
    private FrameLayout mOverlay;
    private boolean mDismissed;

    public interface ActionSheetListener {
        void onOtherButtonClick(ActionSheet actionSheet, int actionId);

        void onDismiss(ActionSheet actionSheet, boolean isCancel);
    }

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    public static class Builder {
        private final Context mContext;
        private final FragmentManager mFragmentManager;
        private String mCancelButtonTitle;
        private boolean mCancelableOnTouchOutside;
        private ActionSheetListener mListener;
        private List<ActionItem> mActionItems = new ArrayList<ActionItem>();
        private String mTag = "actionSheet";

        public Builder(Context context, FragmentManager fragmentManager) {
            mContext = context;
            mFragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            mCancelButtonTitle = title;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            mListener = listener;
            return this;
        }

        public Builder setActionItems(List<ActionItem> items) {
            mActionItems = items != null ? items : new ArrayList<ActionItem>();
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public ActionSheet show() {
            int[] ids = new int[mActionItems.size()];
            int[] titles = new int[mActionItems.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = mActionItems.get(i).getActionId();
                titles[i] = mActionItems.get(i).getTitle();
            }
            Bundle args = new Bundle();
            args.putString(ARG_CANCEL_TITLE, mCancelButtonTitle);
            args.putBoolean(ARG_CANCELABLE_OUTSIDE, mCancelableOnTouchOutside);
            args.putIntArray(ARG_ITEM_IDS, ids);
            args.putIntArray(ARG_ITEM_TITLES, titles);
            ActionSheet sheet = (ActionSheet) Fragment.instantiate(mContext, ActionSheet.class.getName(), args);
            sheet.mListener = mListener;
            mFragmentManager.beginTransaction().add(sheet, mTag).commitAllowingStateLoss();
            return sheet;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        attachOverlay();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /** Builds the sheet again on the current window, e.g. after the activity was recreated. */
    public void refreshUi() {
        attachOverlay();
    }

    public void dismiss() {
        dismiss(true);
    }

    private void dismiss(boolean isCancel) {
        if (mDismissed) {
            return;
        }
        mDismissed = true;
        detachOverlay();
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            fm.beginTransaction().remove(this).commitAllowingStateLoss();
        }
        if (mListener != null) {
            mListener.onDismiss(this, isCancel);
        }
    }

    @Override
    public void onDestroyView() {
        detachOverlay();
        super.onDestroyView();
    }

    private void detachOverlay() {
        if (mOverlay != null && mOverlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) mOverlay.getParent()).removeView(mOverlay);
        }
        mOverlay = null;
    }

    private void attachOverlay() {
        detachOverlay();
        if (getActivity() == null || mDismissed) {
            return;
        }
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        Context context = getActivity();
        final boolean cancelableOutside = args.getBoolean(ARG_CANCELABLE_OUTSIDE);

        mOverlay = new FrameLayout(context);
        mOverlay.setBackgroundColor(0x88000000);
        mOverlay.setClickable(true);
        mOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelableOutside) {
                    dismiss(true);
                }
            }
        });

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setClickable(true);
        int[] ids = args.getIntArray(ARG_ITEM_IDS);
        int[] titles = args.getIntArray(ARG_ITEM_TITLES);
        for (int i = 0; ids != null && titles != null && i < ids.length; i++) {
            final int actionId = ids[i];
            Button button = new Button(context);
            button.setText(titles[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onOtherButtonClick(ActionSheet.this, actionId);
                    }
                    dismiss(false);
                }
            });
            panel.addView(button, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        String cancelTitle = args.getString(ARG_CANCEL_TITLE);
        if (cancelTitle != null) {
            Button cancel = new Button(context);
            cancel.setText(cancelTitle);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss(true);
                }
            });
            panel.addView(cancel, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mOverlay.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        ((ViewGroup) getActivity().getWindow().getDecorView()).addView(mOverlay,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
