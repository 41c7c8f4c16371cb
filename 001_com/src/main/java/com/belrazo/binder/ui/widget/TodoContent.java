/*
 * Shows a single to-do text line, with an optional 8 dp spacer above it. The text size switches
 * between 14 sp and 17 sp, and a strike-through flag marks completion. All child views are created
 * in code, and the small size is applied at construction.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The to-do text of a chat row: the to-do's name, struck through once completed, in a big or a
 * small size, with an optional spacer above it.
 */
public class TodoContent extends LinearLayout {
    /**
     * Text sizes in scaled pixels for the big and small modes.
     */
    private static final float BIG_TEXT_SP = 17f;
    private static final float SMALL_TEXT_SP = 14f;
    private View spacer;
    private TextView contentView;

    public TodoContent(Context context) {
        super(context);
        init(context);
    }

    public TodoContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        spacer = new View(context);
        spacer.setVisibility(GONE);
        addView(spacer, new LayoutParams(LayoutParams.MATCH_PARENT,
                Math.round(8 * getResources().getDisplayMetrics().density)));
        contentView = new TextView(context);
        contentView.setTextColor(0xFF222222);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Every instance starts at the small size until setBigShow is called.
        setSmallShow();
    }

    public void setTodoContent(String text) {
        contentView.setText(text);
    }

    public void setCompleted(boolean completed) {
        // Only the strike-through bit is changed; the text view's other paint flags are kept.
        int flags = contentView.getPaintFlags();
        contentView.setPaintFlags(completed ? flags | Paint.STRIKE_THRU_TEXT_FLAG
                : flags & ~Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public void setBigShow() {
        // Scaled pixels, so the size follows the user's font-size setting.
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, BIG_TEXT_SP);
    }

    public void setSmallShow() {
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SMALL_TEXT_SP);
    }

    public void showSpacer(boolean show) {
        // GONE rather than INVISIBLE, so a hidden spacer takes no height.
        spacer.setVisibility(show ? VISIBLE : GONE);
    }
}
