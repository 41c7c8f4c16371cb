// Stand-in for it.sephiroth.android.library.widget.AbsHListView (HorizontalVariableListView, not
// served by any registry): the base of the horizontal list, with its LayoutParams and the choice
// modes of android.widget.AbsListView.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Supplies only layout params for the horizontal list: default params are wrap-content wide and
 * match-parent tall, and other params get copied into this type.
 */
public abstract class AbsHListView extends AdapterView<ListAdapter> {

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public AbsHListView(Context context) {
        super(context);
    }

    public AbsHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsHListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }
}
