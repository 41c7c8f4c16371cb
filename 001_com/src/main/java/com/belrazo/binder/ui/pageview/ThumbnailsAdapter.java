/*
 * Feeds a horizontal thumbnail strip of pages and files, inflating fixed-size rows and filling
 * them by position. A page shows its thumbnail when it has a path, a white placeholder when its
 * type is 0, and a spinner otherwise; a file always shows the placeholder. As bindView reaches
 * items, an id shared with the next item is recorded in groupIds, and its place in that list picks
 * the row's color indicator from AppDefs.GROUP_PAGE_COLORS. reload replaces the contents and
 * clears the recorded groups.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXImageLoader;

import it.sephiroth.android.library.widget.AbsHListView;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThumbnailsAdapter extends EnhancedArrayAdapter<EntityBase> {
	private static Logger logger = LoggerFactory.getLogger(ThumbnailsAdapter.class);

	public class ViewHolder {
		public ImageView mIvThumbnail;
		public ProgressBar mLoading;
        public View mColorIndicator;
	}

	/**
	 * One static white drawable is shared by every placeholder row across all adapter instances.
	 */
	private static final Drawable placeholderDrawable = new ColorDrawable(Color.WHITE);
    /**
     * Ids seen on two consecutive items, kept in the order bindView first met them. A group's
     * color therefore follows binding order, not list order.
     */
    private List<String> groupIds = new ArrayList<String>();

	public ThumbnailsAdapter(Context context) {
		super(context);
	}

    /**
     * A null list is logged and leaves the current contents and groups untouched.
     */
    public void reload(List<EntityBase> allPages) {
        if (allPages == null) {
            logger.error("reload(), no pages");
            return;
        }
        // Change notification is turned off so that clear and addAll do not each trigger a
        // refresh; the single notifyDataSetChanged below covers both.
        super.setNotifyOnChange(false);
        if (!super.isEmpty()) {
            super.clear();
            groupIds.clear();
        }
        super.addAll(allPages);
        super.notifyDataSetChanged();
    }
	
	@Override
	protected void bindView(View view, Context context, int position) {
		EntityBase item = getItem(position);
		ViewHolder holder = (ViewHolder) view.getTag();
		if (item instanceof BinderPage) {
			String path = ((BinderPage)item).getThumbnailPath();
			if (!TextUtils.isEmpty(path)) {
				MXImageLoader.loadPageThumbnail(holder.mIvThumbnail, path);
				holder.mLoading.setVisibility(View.GONE);
			} else {
				int pageType = ((BinderPage) item).getType();
				if (pageType == 0) {
					holder.mIvThumbnail.setImageDrawable(placeholderDrawable);
					holder.mLoading.setVisibility(View.GONE);
				} else {
					// A page with a non-zero type and no thumbnail path keeps the spinner visible
					// in place of an image.
					holder.mLoading.setVisibility(View.VISIBLE);
				}
			}
		} else if (item instanceof BinderFile) {
			holder.mIvThumbnail.setImageDrawable(placeholderDrawable);
			holder.mLoading.setVisibility(View.GONE);
		}

        String grpId = item.getId();
        if (!TextUtils.isEmpty(grpId)) {
            EntityBase nexItem = null;
            // The last position has no next item, so it can never start a group, though it is
            // still colored if an earlier item recorded its id.
            if ((position + 1) < getCount()) {
                nexItem = getItem(position + 1);
            }

            String nextGroupId = null;
            if (nexItem != null) {
                nextGroupId = nexItem.getId();
            }

            // Example: with ids A, A, B, binding position 0 sees A next and records A at index 0.
            // Position 1 finds A already recorded and takes color 0. B is never recorded, so its
            // indicator stays hidden.
            if (TextUtils.equals(nextGroupId, grpId)) {
                if (!groupIds.contains(grpId)) {
                    groupIds.add(grpId);
                }
            }
        }

        if (!groupIds.isEmpty()) {
            boolean bGrouped = false;
            if (!TextUtils.isEmpty(grpId)) {
                int index = groupIds.indexOf(grpId);
                if (index != -1) {
                    bGrouped = true;
                    // The modulo cycles the palette, so a group whose index equals the palette
                    // length wraps back to the first color.
                    int colorIdx = index % AppDefs.GROUP_PAGE_COLORS.length;
                    holder.mColorIndicator.setVisibility(View.VISIBLE);
                    holder.mColorIndicator.setBackgroundColor(AppDefs.GROUP_PAGE_COLORS[colorIdx]);
                }
            }

            // The indicator is hidden explicitly because rows are recycled; otherwise a row reused
            // from a grouped item would keep that item's color.
            if (!bGrouped) {
                holder.mColorIndicator.setVisibility(View.GONE);
            }
        } else {
            holder.mColorIndicator.setVisibility(View.GONE);
        }
	}

	@Override
	protected View newView(Context context, int positon, ViewGroup parent,
						   int layoutResId) {
		// The row is inflated without a parent, so the layout params are set explicitly further
		// down.
		View view = LayoutInflater.from(context).inflate(R.layout.row_page_thumbnail, null);
		
		ViewHolder holder = new ViewHolder();
		holder.mIvThumbnail = (ImageView) view.findViewById(R.id.iv_thumbnail);
		holder.mLoading = (ProgressBar) view.findViewById(R.id.loading);
        holder.mColorIndicator = view.findViewById(R.id.color_indicator);
		ImageRecycler.addAdapterView(this, view);
		
		// The holder is stored as the tag so bindView can reach the child views without looking
		// them up again.
		view.setTag(holder);
		int width = ApplicationDelegate.getDimen(R.dimen.page_view_thumb_width);
		int height = ApplicationDelegate.getDimen(R.dimen.page_view_thumb_height_2);
		// AbsHListView.LayoutParams gives every row the same fixed width and height, both taken
		// from dimension resources.
		view.setLayoutParams(new AbsHListView.LayoutParams(width, height));
		return view;
	}
}
