package com.belrazo.binder.ui.meet.telephony;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.meetsdk.MxSession;

/**
 * Lists call-in numbers by location and marks with a check icon the entry that matches the
 * location and number given at construction.
 */
public class DialInListAdapter extends EnhancedArrayAdapter<MxSession.PhoneNumberInfo> {
    private String location;
    private String number;

    @Override
    protected void bindView(View view, Context context, int position) {
        MxSession.PhoneNumberInfo telephoneNumber = getItem(position);
        // Reuses the holder that newView stored in the tag, so a recycled row needs no repeated
        // findViewById.
        ViewHolder holder = (ViewHolder)view.getTag();

        holder.bind(telephoneNumber);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dial_in_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.locationView = (TextView) view.findViewById(R.id.tv_location);
        holder.selectIcon = (ImageView) view.findViewById(R.id.iv_select);

        view.setTag(holder);
        return view;
    }

    public DialInListAdapter(Context context, String location, String number) {
        super(context);
        this.location = location;
        this.number = number;
    }

    private class ViewHolder {
        public TextView locationView;
        public ImageView selectIcon;

        public void bind(MxSession.PhoneNumberInfo telephoneNumber) {
            locationView.setText(telephoneNumber.location);
            // The check icon shows only when both location and number equal the selected pair.
            // TextUtils.equals treats two nulls as equal, so an adapter built with a null location
            // and a null number marks any entry whose two fields are both null.
            selectIcon.setVisibility((TextUtils.equals(telephoneNumber.location, location)
                    && TextUtils.equals(telephoneNumber.number, number)) ? View.VISIBLE : View.GONE);
        }
    }
}
