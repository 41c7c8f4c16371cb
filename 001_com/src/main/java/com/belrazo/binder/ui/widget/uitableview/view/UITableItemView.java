/*
 * Shared base of header and row views. The constructor inflates the subclass's layout into this
 * vertical LinearLayout and then calls initChildViews, so subclass field initializers and subclass
 * constructor bodies have not run yet at that point. setBackgroundColor builds the background from
 * the stored IndexPath. setIndexPath only stores the new place, so a reused view's corners follow
 * it only after setBackgroundColor or setDefaultBackgroundColor is called again.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.widget.uitableview.adapter.UITableViewInternalAccessoryListener;
import com.belrazo.binder.ui.widget.uitableview.drawable.UITableCellDrawable;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

/**
 * Base of every table row view. It inflates getLayoutId() into itself, lets the subclass bind its
 * children in initChildViews(), and paints a two-state background whose corners are rounded at
 * the top of the first row and the bottom of the last row of a group.
 */
public abstract class UITableItemView extends LinearLayout {
    private static final int DEFAULT_LINE_COLOR = 0xFFFFFFFF;
    private static final int DEFAULT_LINE_PRESSED_COLOR = 0xFFE3E3E3;
    private static final int STROKE_COLOR = 0xFFD9D9D9;
    private static final float CORNER_RADIUS_DP = 6f;

    protected IndexPath indexPath;
    protected UITableViewInternalAccessoryListener internalAccessoryListener;
    protected int colorLineDefault = DEFAULT_LINE_COLOR;
    protected int colorLinePressed = DEFAULT_LINE_PRESSED_COLOR;

    public UITableItemView(Context context, IndexPath indexPath) {
        super(context);
        this.indexPath = indexPath;
        setOrientation(VERTICAL);
        // Passing true attaches the inflated children to this view, so findViewById in
        // initChildViews can reach them.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        initChildViews();
    }

    protected abstract int getLayoutId();

    protected abstract void initChildViews();

    public IndexPath getIndexPath() {
        return indexPath;
    }

    public void setIndexPath(IndexPath indexPath) {
        this.indexPath = indexPath;
    }

    public void setInternalAccessoryListener(UITableViewInternalAccessoryListener internalAccessoryListener) {
        this.internalAccessoryListener = internalAccessoryListener;
    }

    public void setDefaultBackgroundColor() {
        setBackgroundColor(DEFAULT_LINE_COLOR, DEFAULT_LINE_PRESSED_COLOR);
    }

    /**
     * Stores the two colors and paints them, rounding the corners the row's place calls for.
     */
    public void setBackgroundColor(int colorDefault, int colorPressed) {
        this.colorLineDefault = colorDefault;
        this.colorLinePressed = colorPressed;
        // Converts 6 dp to pixels; for example, a display density of 3 gives 18 px.
        float radius = CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
        float top = 0f;
        float bottom = 0f;
        // Headers and views without a path get square corners. The row of a one-row group is both
        // first and last, so both of its ends are rounded.
        if (indexPath != null && !indexPath.isHeader()) {
            top = indexPath.isFirstRow() ? radius : 0f;
            bottom = indexPath.isLastRow() ? radius : 0f;
        }
        // Each state gets a pair that repeats one color, and every row gets the same stroke color.
        setBackground(new UITableCellDrawable(top, bottom, new int[]{colorDefault, colorDefault},
                new int[]{colorPressed, colorPressed}, STROKE_COLOR));
    }
}
