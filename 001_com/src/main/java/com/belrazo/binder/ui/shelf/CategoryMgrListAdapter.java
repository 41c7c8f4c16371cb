/*
 * Shows each UserCategory as a list row that holds only its name. newView inflates the row layout
 * and stores a ViewHolder in the row's tag. bindView reads that holder back and fills it for the
 * item at the position, so every view given to bindView must have been built by newView.
 */
package com.belrazo.binder.ui.shelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.ImageRecycler;

public class CategoryMgrListAdapter extends EnhancedArrayAdapter<UserCategory> {

    public CategoryMgrListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        UserCategory category = getItem(position);

        // A view that did not come from newView has no ViewHolder tag, and the cast or the bind
        // call fails.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.bind(context, category, position);
    }

    @Override
    protected View newView(final Context context, int position, ViewGroup parent, int viewType) {
        ViewHolder viewHolder = new ViewHolder();
        View v = null;
        v = LayoutInflater.from(context).inflate(R.layout.row_category_mgr, null);
        viewHolder.mTvBinderName = (TextView) v.findViewById(R.id.tv_binder_name);

        if (v != null) {
            v.setTag(viewHolder);
        }

        ImageRecycler.addAdapterView(this, v);
        return v;
    }

    public class ViewHolder {
        public TextView mTvBinderName;

        public ViewHolder() {
        }

        public void bind(Context context, UserCategory category, int position) {
            // A null item leaves the row showing its previous name, which matters when rows are
            // reused.
            if (category == null) {
                return;
            }

            mTvBinderName.setText(category.getName());
        }
    }
}
