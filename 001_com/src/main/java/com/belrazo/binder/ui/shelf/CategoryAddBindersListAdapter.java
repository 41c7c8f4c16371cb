/*
 * Shows binders as rows with a title, a cover image and a check box, and keeps track of the rows
 * the user has ticked. newView inflates a row, stores its widgets in a ViewHolder tag and makes
 * the adapter the row's click listener. bindView fills the holder, and onClick flips the tick and
 * updates selectedBinders. sort orders the rows by newest activity through timestampComparator,
 * and getSelectedBinders hands the selection to the caller.
 */
package com.belrazo.binder.ui.shelf;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Binder list adapter with selectable rows
 *
 */
public class CategoryAddBindersListAdapter extends EnhancedArrayAdapter<UserBinder> implements View.OnClickListener {
    /**
     * Orders binders by most recent activity, newest first. A meet uses its start time once it has
     * started and its creation time before that. Any other binder uses its last feed time, or the
     * inner binder's updated time when that value is zero or negative. Example: times 100 and 200
     * return 1, so the binder at 100 sorts after the one at 200.
     */
    private Comparator<UserBinder> timestampComparator = new Comparator() {
        public int compareByActivityTime(final UserBinder binder1, final UserBinder binder2) {
            long t1 = 0;
            long t2 = 0;

            // meets sort by start (or created) time, other binders by last feed (or updated) time; newest first
            if(binder1.isMeet()) {
                if(binder1.isMeetStarted()) {
                    t1 = binder1.getMeetStartTime();
                } else {
                    t1 = binder1.getCreatedTime();
                }
            } else {
                t1 = binder1.getLastFeedTimestamp();
                if (t1 <= 0) {
                    t1 = binder1.getInnerBinder().getUpdatedTime();
                }
            }

            if(binder2.isMeet()) {
                if(binder2.isMeetStarted()) {
                    t2 = binder2.getMeetStartTime();
                } else {
                    t2 = binder2.getCreatedTime();
                }
            } else {
                t2 = binder2.getLastFeedTimestamp();
                if (t2 <= 0) {
                    t2 = binder2.getInnerBinder().getUpdatedTime();
                }
            }

            if (t1 < t2) {
                return 1;
            } else if (t1 > t2) {
                return -1;
            } else {
                return 0;
            }
        }

        @Override
        public int compare(final Object o1, final Object o2) {
            return compareByActivityTime((UserBinder) o1, (UserBinder) o2);
        }
    };

    /**
     * The ticked binders are held apart from the row list, so replacing the rows through clear and
     * addAll keeps the selection; bind restores each check box from this list.
     */
    private List<UserBinder> selectedBinders = new ArrayList<>();

    public CategoryAddBindersListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(final View view, Context context, int position) {
        UserBinder binder = getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.bind(context, binder, position);
    }

    @Override
    protected View newView(Context context, final int position, final ViewGroup parent, final int resource) {
        ViewHolder holder = new ViewHolder();
        View view = null;
        view = LayoutInflater.from(context).inflate(R.layout.row_category_select_binder, null);
        holder.mIvBinderThumbnail = (RoundedImageView) view.findViewById(R.id.iv_binder_thumbnail);
        holder.mTvBinderName = (TextView) view.findViewById(R.id.tv_binder_name);
        holder.mCheckBox = (CheckBox)view.findViewById(R.id.tv_binder_checkbox);
        ImageRecycler.addAdapterView(this, view);
        // The whole row is clickable, so a tap anywhere on it toggles the check box through
        // onClick below.
        view.setOnClickListener(this);
        if(view != null) {
            view.setTag(holder);
        }

        return view;
    }

    public class ViewHolder {
        public RoundedImageView mIvBinderThumbnail;
        public TextView mTvBinderName;
        public CheckBox mCheckBox;

        public void bind(Context context, UserBinder binder, int position) {
            if(binder == null) {
                return ;
            }
            mTvBinderName.setTag(binder);
            mTvBinderName.setText(BinderUtil.getDisplayTitle(binder));

            // set cover
            String thumbnailPath = binder.getThumbnailPath();
            // A binder with no thumbnail path falls back to the branding's default cover.
            if (TextUtils.isEmpty(thumbnailPath)) {
                thumbnailPath = Branding.getInstance().getDefaultBrandingCoverPath();
            }

            MXImageLoader.loadBigBinderCover(mIvBinderThumbnail, thumbnailPath, false);

            // The binder is also stored on the check box tag, and onClick reads it back from there
            // to learn which binder the row shows.
            mCheckBox.setTag(binder);
            // Recycled rows would otherwise keep the previous binder's tick, so the state is set
            // from selectedBinders on each bind.
            mCheckBox.setChecked(selectedBinders.contains(binder));
        }
    }

    public void sort() {
        super.sort(timestampComparator);
    }

    @Override
    public void onClick(View v) {

        ViewHolder holder = (ViewHolder)v.getTag();
        UserBinder binder = (UserBinder) holder.mCheckBox.getTag();
        // The toggle follows the current check box state. The contains check keeps a binder from
        // being listed twice, and remove drops it on untick.
        if(!holder.mCheckBox.isChecked()) {
            holder.mCheckBox.setChecked(true);
            if(!selectedBinders.contains(binder)) {
                selectedBinders.add(binder);
            }
        } else {
            holder.mCheckBox.setChecked(false);
            selectedBinders.remove(binder);
        }
    }

    public List<UserBinder> getSelectedBinders() {
        // Returns the live list, so later toggles change what the caller holds.
        return selectedBinders;
    }
}
