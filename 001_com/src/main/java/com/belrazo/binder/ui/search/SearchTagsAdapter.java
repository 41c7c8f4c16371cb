/*
 * Array adapter that shows search tags as rows with an icon and a title. newView inflates the row
 * layout and stores a ViewHolder in the view's tag, and bindView reads that holder back to fill
 * the row for a position.
 */
package com.belrazo.binder.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.vo.SearchTag;

public class SearchTagsAdapter extends EnhancedArrayAdapter<SearchTag> {

    /**
     * Caches the row's child views so bindView does not have to look them up again on each bind.
     */
    private class ViewHolder {
        ImageView icon;
        TextView title;
        TextView subtitle;
    }

    public SearchTagsAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        SearchTag item = super.getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();

        holder.icon.setImageResource(item.getIconResId());
        holder.title.setText(item.getTitle());
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewID) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_search_tag, null);
        ViewHolder holder = new ViewHolder();
        holder.icon = (ImageView) view.findViewById(R.id.avatar);
        holder.title = (TextView) view.findViewById(R.id.tv_title);
        holder.subtitle = (TextView) view.findViewById(R.id.tv_subtitle);
        view.setTag(holder);

        return view;
    }

    @Override
    public long getItemId(int position) {
        // The tag's own id is returned, so an item keeps its id whatever position it is at.
        SearchTag item = super.getItem(position);
        return item.getId();
    }
}
