/*
 * Shows each RepeatFragment.Item as a row with its title and a marker image that is visible only
 * while the item is selected. newView inflates the row and stores a ViewHolder in the view's tag.
 * bindView reads that holder back to fill a new or recycled row without looking up the child views
 * again.
 */
package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;

public class WeeklyAdapter extends FilterableArrayAdapter<RepeatFragment.Item> {

    public WeeklyAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        RepeatFragment.Item item = getItem(position);
        // The cast relies on newView having set this tag on every row it built.
        ViewHolder holder = (ViewHolder) view.getTag();

        holder.title.setText(item.title);
        holder.selectIv.setVisibility(item.isSelect ? View.VISIBLE : View.GONE);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        ViewHolder holder = new ViewHolder();

        View view = View.inflate(parent.getContext(), R.layout.layout_weekly, null);
        holder.title = (TextView) view.findViewById(R.id.title);
        holder.selectIv = (ImageView) view.findViewById(R.id.select_iv);

        view.setTag(holder);

        return view;
    }

    public static class ViewHolder {
        public TextView title;
        public ImageView selectIv;
    }
}
