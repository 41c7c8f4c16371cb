// Stand-in for com.coderhour.tooltip.TooltipPopupWindow (not served by any registry): a
// PopupWindow shown as a tooltip next to an anchor view or a screen rectangle, on a coloured
// rounded background.
package com.coderhour.tooltip;

import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public class TooltipPopupWindow extends PopupWindow {
    /** Window positions, relative to the anchor: below, left of, right of, above. */
    private static final int POSITION_BOTTOM = 1;
    private static final int POSITION_LEFT = 2;
    private static final int POSITION_RIGHT = 3;
    private static final int POSITION_TOP = 4;

    private final FrameLayout mFrame;
    private final GradientDrawable mBackground = new GradientDrawable();
    private int mPosition = POSITION_TOP;
    private View mAnchorView;
    private RectF mRectF;

    public TooltipPopupWindow(View contentView, int width, int height) {
        super(new FrameLayout(contentView.getContext()), width, height);
        mFrame = (FrameLayout) getContentView();
        float density = contentView.getResources().getDisplayMetrics().density;
        int padding = Math.round(6 * density);
        mFrame.setPadding(padding, padding, padding, padding);
        mBackground.setCornerRadius(4 * density);
        mBackground.setColor(0xFF000000);
        mFrame.setBackground(mBackground);
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        mFrame.addView(contentView, new FrameLayout.LayoutParams(width, height));
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public TooltipPopupWindow setWindowPosition(int position) {
        mPosition = position;
        return this;
    }

    public TooltipPopupWindow setAnchorView(View anchorView) {
        mAnchorView = anchorView;
        return this;
    }

    /** The rectangle (in screen coordinates) the tooltip points at, used when there is no anchor. */
    public TooltipPopupWindow setRectF(RectF rectF) {
        mRectF = rectF;
        return this;
    }

    /** Lets a touch outside the tooltip dismiss it. */
    public TooltipPopupWindow setOutsideTouchableChain(boolean touchable) {
        setOutsideTouchable(touchable);
        setFocusable(touchable);
        return this;
    }

    public TooltipPopupWindow setBackgroundColor(int color) {
        mBackground.setColor(color);
        return this;
    }

    public TooltipPopupWindow setBackgroundColorResource(int colorRes) {
        return setBackgroundColor(mFrame.getResources().getColor(colorRes, mFrame.getContext().getTheme()));
    }

    /** Shows the tooltip on parent's window, beside the anchor view or rectangle. */
    public void show(View parent) {
        Rect target = new Rect();
        if (mAnchorView != null) {
            int[] location = new int[2];
            mAnchorView.getLocationOnScreen(location);
            target.set(location[0], location[1], location[0] + mAnchorView.getWidth(),
                    location[1] + mAnchorView.getHeight());
        } else if (mRectF != null) {
            mRectF.round(target);
        } else {
            parent.getGlobalVisibleRect(target);
            target.set(target.centerX(), target.centerY(), target.centerX(), target.centerY());
        }
        mFrame.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int w = mFrame.getMeasuredWidth();
        int h = mFrame.getMeasuredHeight();
        Rect screen = new Rect();
        parent.getWindowVisibleDisplayFrame(screen);
        if (screen.isEmpty()) {
            screen.set(0, 0, parent.getResources().getDisplayMetrics().widthPixels,
                    parent.getResources().getDisplayMetrics().heightPixels);
        }

        int position = mPosition;
        // Falls back to the opposite side when the chosen one has no room.
        if (position == POSITION_TOP && target.top - h < screen.top) {
            position = POSITION_BOTTOM;
        } else if (position == POSITION_BOTTOM && target.bottom + h > screen.bottom) {
            position = POSITION_TOP;
        } else if (position == POSITION_LEFT && target.left - w < screen.left) {
            position = POSITION_RIGHT;
        } else if (position == POSITION_RIGHT && target.right + w > screen.right) {
            position = POSITION_LEFT;
        }
        int x;
        int y;
        switch (position) {
            case POSITION_BOTTOM:
                x = target.centerX() - w / 2;
                y = target.bottom;
                break;
            case POSITION_LEFT:
                x = target.left - w;
                y = target.centerY() - h / 2;
                break;
            case POSITION_RIGHT:
                x = target.right;
                y = target.centerY() - h / 2;
                break;
            default:
                x = target.centerX() - w / 2;
                y = target.top - h;
                break;
        }
        x = Math.max(screen.left, Math.min(x, screen.right - w));
        y = Math.max(screen.top, Math.min(y, screen.bottom - h));
        showAtLocation(parent, Gravity.TOP | Gravity.LEFT, x, y);
    }
}
