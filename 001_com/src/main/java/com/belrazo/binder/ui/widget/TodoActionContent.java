/*
 * Shows either an action line or a comment for a to-do, with a hidden fixed-height spacer above
 * them that callers can turn on. Each setter hides the other text view, so only one of the two is
 * ever visible after a call. All child views are created in code, not inflated.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * What was done to a to-do, in a chat row: an action line (such as "Completed") and, for
 * comments, the comment text. Setting one hides the other.
 */
public class TodoActionContent extends LinearLayout {
    /**
     * 8 dp gap, hidden until showSpacer(true) is called.
     */
    private View spacer;
    private TextView actionView;
    private TextView commentView;

    public TodoActionContent(Context context) {
        super(context);
        init(context);
    }

    public TodoActionContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        spacer = new View(context);
        spacer.setVisibility(GONE);
        addView(spacer, new LayoutParams(LayoutParams.MATCH_PARENT,
                Math.round(8 * getResources().getDisplayMetrics().density)));
        actionView = new TextView(context);
        actionView.setTextColor(0xFF666666);
        addView(actionView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        commentView = new TextView(context);
        commentView.setTextColor(0xFF222222);
        // Hidden until a comment is set.
        commentView.setVisibility(GONE);
        addView(commentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAction(int resId) {
        // Resolves the string resource and uses the same visibility rules as the text form.
        setAction(getContext().getString(resId));
    }

    public void setAction(String action) {
        commentView.setVisibility(GONE);
        // A null or empty action hides the line entirely, so nothing in the row is shown.
        actionView.setVisibility(TextUtils.isEmpty(action) ? GONE : VISIBLE);
        actionView.setText(action);
    }

    public void setComment(String comment) {
        actionView.setVisibility(GONE);
        // The comment is shown even when it is empty.
        commentView.setVisibility(VISIBLE);
        commentView.setText(comment);
    }

    public void showSpacer(boolean show) {
        // GONE rather than INVISIBLE, so a hidden spacer takes no height.
        spacer.setVisibility(show ? VISIBLE : GONE);
    }
}
