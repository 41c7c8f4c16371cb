/*
 * Adapter for a grid of RepeatFragment.Item cells. newView inflates a square cell and keeps its
 * title TextView in a ViewHolder tag. bindView colours the cell by the item's isSelect flag: brand
 * colour with white text when selected, white with black text otherwise.
 */
package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;

public class MonthlyAdapter extends FilterableArrayAdapter<RepeatFragment.Item> {

    /**
     * Holds the title view so bindView does not look it up again.
     */
    public static class ViewHolder {
        public TextView title;
    }

    private int itemWidth = 0;
    private int itemHeight = 0;

    /**
     * The one width value sets both sides, so each cell is square; a width of 48 gives a 48 by 48
     * title.
     */
    public MonthlyAdapter(Context context, int width) {
        super(context);
        itemWidth = width;
        itemHeight = itemWidth;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        RepeatFragment.Item item = getItem(position);

        // Relies on the tag set in newView.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.title.setText(item.title);
        if (item.isSelect) {
            holder.title.setBackgroundColor(OrgBranding.getInstance().getBrandingColor());
            holder.title.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            // Both branches set the background and the text colour, so a reused view never keeps
            // colours from its last item.
            holder.title.setBackgroundResource(R.color.white);
            holder.title.setTextColor(context.getResources().getColor(R.color.color_black));
        }

    }

    @Override
    // 新建一个view
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        ViewHolder holder = new ViewHolder();
        View view = View.inflate(parent.getContext(), R.layout.layout_monthly, null);
        holder.title = (TextView) view.findViewById(R.id.title);
        view.setTag(holder);

        // The cell size comes from the constructor width, not from the layout file.
        holder.title.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));

        return view;
    }

}
