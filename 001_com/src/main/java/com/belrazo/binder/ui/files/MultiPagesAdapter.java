/*
 * Shows binder pages in a grid, inflating one of four cell layouts chosen from each page's type
 * and sizing every cell itself. Every PageViewHolder it creates shares the same MultiSelector and
 * preview listener. Selection is kept in that selector as adapter positions, and getSelectedPages
 * maps those positions back onto the current page list. reload refills the page list in place and
 * rebinds every cell.
 */
package com.belrazo.binder.ui.files;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * A adapter class for binder page list.
 */
public class MultiPagesAdapter extends RecyclerView.Adapter<PageViewHolder> {
    /**
     * These view-type codes are returned by getItemViewType and switched on both in
     * onCreateViewHolder and in PageViewHolder.bind, so all three places must stay in step.
     */
    public static final int ITEM_VIEW_TYPE_MEDIA = 1;
    public static final int ITEM_VIEW_TYPE_IMAGE = 2;
    public static final int ITEM_VIEW_TYPE_WEB = 3;
    public static final int ITEM_VIEW_TYPE_WHITEBOARD = 4;

    /**
     * Holds the list passed to the constructor, not a copy, so reload clears and refills the
     * caller's own list.
     */
    private List<BinderPage> pages;
    /**
     * A single selector for the whole adapter: every holder reads and changes the same selection
     * state.
     */
    private MultiSelector selector = new MultiSelector();

    /**
     * Listener for user tapping the page
     */
    public interface OnPreviewClickListener {
        void onPreviewClick(BinderPage page);

        void onPreviewSelected(BinderPage page, boolean selected);
    }

    private final OnPreviewClickListener previewListener;

    /**
     * Constructor
     * @param pages file list
     * @param listener callback
     */
    public MultiPagesAdapter(List<BinderPage> pages, OnPreviewClickListener listener) {
        this.pages = pages;
        this.previewListener = listener;
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // getItemViewType only returns one of these four constants, so one case always matches and
        // view is set.
        switch (viewType) {
            case ITEM_VIEW_TYPE_IMAGE:
                view = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.page_grid_item_image, parent, false);
                break;
            case ITEM_VIEW_TYPE_MEDIA:
                view = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.page_grid_item_media, parent, false);
                break;
            case ITEM_VIEW_TYPE_WEB:
                view = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.page_grid_item_web, parent, false);
                break;
            case ITEM_VIEW_TYPE_WHITEBOARD:
                view = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.page_grid_item_whiteboard, parent, false);
                break;
        }
        applyItemLayoutParams(parent.getContext(), view);
        PageViewHolder holder = new PageViewHolder(view, selector, previewListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(PageViewHolder holder, int position) {
        BinderPage page = pages.get(position);
        holder.bind(page);
    }

    @Override
    public int getItemViewType(int position) {
        BinderPage page = pages.get(position);
        // A null entry gets the image layout, because resolveViewType would dereference the page.
        if(page == null)
            return ITEM_VIEW_TYPE_IMAGE;

        return resolveViewType(page);
    }

    /**
     * Reset the multi-select state
     * @param no_select false: clear selections true: activate selections
     */
    public void setSelectable(boolean no_select) {
        if (selector == null) {
            return;
        }

        // Returning early when the mode is unchanged avoids a needless full rebind.
        if (selector.isSelectable() == no_select) {
            return;
        }

        // Selections are cleared when leaving selection mode, so old checkmarks do not come back
        // the next time the mode is entered.
        if (no_select == false) {
            selector.clearSelections();
        }

        selector.setSelectable(no_select);
        // A full rebind is needed because PageViewHolder.bind sets each checkbox's visibility from
        // the selector's mode.
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    /**
     * Select all the pages
     */
    public void selectAll() {
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            if (selector != null) {
                // Selects by position from 0 to count-1. The id comes from getItemId, which this
                // adapter does not override, so RecyclerView's default NO_ID is passed.
                selector.setSelected(i, getItemId(i), true);
            }
        }
    }

    public void reload(List<BinderPage> objects) {
        // A null list leaves the current pages and the display as they are.
        if(objects == null) {
            return;
        }

        // Locking on the list object only makes the clear and refill atomic with respect to other
        // code that also synchronizes on that same list.
        synchronized(pages) {
            pages.clear();
            pages.addAll(objects);
            super.notifyDataSetChanged();
        }
    }


    /**
     * Any type code not listed below keeps the image layout set as the default.
     */
    private int resolveViewType(BinderPage page) {
        int viewType = ITEM_VIEW_TYPE_IMAGE;
        int type = page.getType();
        switch (type) {
            case 20:
            case 60: {
                // Web page preview
                viewType = ITEM_VIEW_TYPE_WEB;
                break;
            }
            case 10:
            case 50: {
                viewType = ITEM_VIEW_TYPE_IMAGE;
                break;
            }
            case 0: {
                viewType = ITEM_VIEW_TYPE_WHITEBOARD;
                break;
            }
            case 30:
            case 40:
            case 70: {
                viewType = ITEM_VIEW_TYPE_MEDIA;
                break;
            }
        }
        return viewType;
    }

    /**
     * Check if there is any pages selected
     */
    public boolean hasSelectedPages() {
        boolean rc = false;
        if (selector != null) {
            List<Integer> selected = selector.getSelectedPositions();
            // A null result from the selector counts as nothing selected.
            rc = selected != null && !selected.isEmpty();
        }
        return rc;
    }

    /**
     * Get the list of selected pages
     */
    public List<BinderPage> getSelectedPages() {
        List<BinderPage> selectedPages = new ArrayList<BinderPage>();
        if (selector != null) {
            List<Integer> selected = selector.getSelectedPositions();
            if (selected != null) {
                for (int pos : selected) {
                    // Each selected position is used as an index into the current pages list, so
                    // selections must stay within its size.
                    BinderPage page = pages.get(pos);
                    if (page != null) {
                        selectedPages.add(page);
                    }
                }
            }
        }
        return selectedPages;
    }

    /**
     * Sizes each grid cell. On phones there are two columns, each taking half of the screen width
     * minus 40px, with the height keeping the 196:233 ratio. For example, a 1080px screen gives
     * (1080-40)/2 = 520 wide and 233/196*520 = 618 high. On tablets the width is 196 and the
     * height is 233, both times the density; a density of 2.0 gives 392 by 466.
     */
    private void applyItemLayoutParams(Context context, View itemView) {
        int itemWidth;
        int itemHeight;
        if (AndroidUtils.isTablet(context)) {
            itemWidth = (int) (UIDevice.getDensity(context) * 196);
            itemHeight = (int) (UIDevice.getDensity(context) * 233);
        } else {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displayMetrics);

            int screenWidth = displayMetrics.widthPixels;
            // Integer division drops the odd pixel: a 1081px screen gives (1081-40)/2 = 520.
            itemWidth =  (screenWidth - 40) / 2;
            itemHeight = (int) (233.0f / 196.0f * itemWidth);
        }
        // These pixel sizes replace whatever size the inflated layout declared, before the view is
        // handed to the holder.
        GridLayoutManager.LayoutParams params = new GridLayoutManager.LayoutParams(itemWidth, itemHeight);
        itemView.setLayoutParams(params);
    }

}
