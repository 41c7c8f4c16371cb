/*
 * Feeds a list of binders into rows that each show a cover thumbnail, a display title and an open
 * button. newView inflates a row once and stores a holder in the row's tag. bindView later takes
 * that holder back and points it at the binder at the row's position, so recycled rows reuse the
 * views they already looked up.
 */
package com.belrazo.binder.ui.timeline.create;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.widget.BinderCoverContainer;

import java.io.File;

public class SimilarBindersAdapter extends EnhancedArrayAdapter<UserBinder> {

    public SimilarBindersAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        UserBinder binder = super.getItem(position);
        // Relies on newView having set the tag; a row view from anywhere else would fail this
        // cast.
        SimilarBinderHolder holder = (SimilarBinderHolder) view.getTag();
        holder.bind(binder);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int layout) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_similar_binder, parent, false);
        SimilarBinderHolder holder = new SimilarBinderHolder(view);
        view.setTag(holder);
        return view;
    }


    private class SimilarBinderHolder implements View.OnClickListener {

        private BinderCoverContainer coverView;
        private TextView nameView;
        private Button openButton;
        /**
         * Replaced on every bind, so a click on a recycled row opens the binder it shows now, not
         * the one it was first bound to.
         */
        private UserBinder binder;

        public SimilarBinderHolder(View view) {
            coverView = (BinderCoverContainer) view.findViewById(R.id.iv_binder_cover);
            nameView = (TextView) view.findViewById(R.id.tv_binder_name);
            openButton = (Button) view.findViewById(R.id.btn_open);
            // The holder stays the button's listener for the row's whole life, so bind only has to
            // swap the binder field.
            openButton.setOnClickListener(this);
        }

        public void bind(UserBinder binder) {
            this.binder = binder;
            // Builds a file URI from the binder's thumbnail path, so that path must not be null,
            // since new File rejects null.
            coverView.showThumbnail(Uri.fromFile(new File(binder.getThumbnailPath())));
            nameView.setText(BinderUtil.getDisplayTitle(this.binder));
        }

        @Override
        public void onClick(View v) {
            Navigator.navigateToBinder(v.getContext(), binder);
        }
    }
}
