/*
 * Single-line text field that shows a clear icon at its right end while it has focus and holds
 * non-blank text; a touch down on that icon empties the field. The field registers itself as its
 * own touch and focus listener. Listeners set from outside are kept in separate fields and called
 * after its own handling. Changes made while focused, and clears, are reported through
 * OnEventListener.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.belrazo.binder.R;

public class ClearableEditText extends EditText implements View.OnFocusChangeListener, View.OnTouchListener {

    public interface OnEventListener {
        public void onTextChanged(String text);
        public void onTextCleared();
    }

    private OnEventListener eventListener;
    private Drawable clearIcon;
    private OnTouchListener touchListener;
    private OnFocusChangeListener focusListener;

    public void setOnEventListener(OnEventListener onEventListener) {
        this.eventListener = onEventListener;
    }

    public ClearableEditText(Context context) {
        super(context);
        initialize();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        super.setSingleLine(true);

        // Index 2 is the right compound drawable; one set in the layout becomes the icon,
        // otherwise the default resource is used.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.icon_clear);
        }
        // Bounds are required because setClearIconVisible uses setCompoundDrawables, which draws
        // each drawable at its own bounds.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());

        setClearIconVisible(false);

        // The super versions are called because the overrides below only store the listener, which
        // keeps this view as the registered one.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);

        addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Changes while unfocused, such as setText from code, neither toggle the icon nor
                // notify the listener.
                if (isFocused()) {
                    setClearIconVisible(!isBlank(s.toString()));
                    if (eventListener != null) {
                        eventListener.onTextChanged(s.toString());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        this.touchListener = listener;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        this.focusListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The right drawable is non-null only while the icon is visible, so touches in that area
        // are not treated as clears while it is hidden.
        if (getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The hit area is everything right of the icon's left edge; for a 500 px field
                // with 16 px right padding and a 48 px icon, any x above 436 counts.
                boolean tappedX = event.getX() > (getWidth() - getPaddingRight() - clearIcon
                        .getIntrinsicWidth());
                if (tappedX) {
                    // setText("") first fires onTextChanged, which hides the icon and reports an
                    // empty string when focused, and then onTextCleared runs. The touch is
                    // consumed, so the outside touch listener never sees it.
                    setText("");
                    if (eventListener != null) {
                        eventListener.onTextCleared();
                    }
                    return true;
                }
            }
        }

        if (touchListener != null) {
            return touchListener.onTouch(v, event);
        } else {
            return false;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(!isBlank(getText().toString()));
        } else {
            setClearIconVisible(false);
        }

        if (focusListener != null) {
            focusListener.onFocusChange(v, hasFocus);
        }
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable x = (visible ? clearIcon : null);
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                x,
                getCompoundDrawables()[3]);
    }

    private static boolean isBlank(String string) {
        // Text made only of whitespace counts as blank, so no icon is shown for it.
        return string == null || string.trim().length() == 0;
    }
}
