/*
 * Displays MXPlace rows, each with a title, an optional address line and a check mark on the row
 * at selectPosition. newView inflates a row and stores a ViewHolder as its tag, and bindView
 * fetches that holder and fills it with the place at the given position.
 */
package com.belrazo.binder.ui.location;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;

public class PlaceListAdapter extends EnhancedArrayAdapter<MXPlace> {
    /**
     * Index of the row that shows the check mark. The fragment sets it and resets it to 0 whenever
     * the list is replaced, cleared or added to.
     */
    public int selectPosition = 0;

    public PlaceListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        ViewHolder vh = (ViewHolder) view.getTag();
        MXPlace place = super.getItem(position);
        vh.bind(context, place, position);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int layoutId) {
        View view = LayoutInflater.from(context).inflate(R.layout.map_place_list_item, null);
        ViewHolder viewHolder = new ViewHolder(view);
        // The holder is stored as the tag so bindView can reuse the child views found here instead
        // of looking them up again.
        view.setTag(viewHolder);
        return view;
    }

    public class ViewHolder {
        public TextView titleTv;
        public TextView addressTv;
        public ImageView selectIv;
        public Space space;

        public ViewHolder(View itemView) {
            titleTv = (TextView) itemView.findViewById(R.id.map_title);
            addressTv = (TextView) itemView.findViewById(R.id.map_address);
            selectIv = (ImageView) itemView.findViewById(R.id.map_select_iv);
            space = (Space) itemView.findViewById(R.id.map_space);
        }

        public void bind(Context context, MXPlace place, int position) {
            String title = place.getTitle();
            String address = place.getAddress();

            // Each branch sets every visibility it touches, because a recycled row keeps whatever
            // state its last place left. With neither a title nor an address, the row shows only
            // the bracketed Location string.
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(address)) {
                titleTv.setText("[" + context.getString(R.string.Location) + "]");
                space.setVisibility(View.GONE);
                addressTv.setVisibility(View.GONE);
            } else if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(address)) {
                titleTv.setText(address);
                space.setVisibility(View.GONE);
                addressTv.setVisibility(View.GONE);
            } else {
                // Otherwise both lines show, even when the address is empty.
                titleTv.setText(title);
                addressTv.setText(address);
                space.setVisibility(View.VISIBLE);
                addressTv.setVisibility(View.VISIBLE);
            }

            if (position == selectPosition) {
                selectIv.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE, so the check mark keeps its space and the rows stay
                // aligned.
                selectIv.setVisibility(View.INVISIBLE);
            }
        }

    }
}
