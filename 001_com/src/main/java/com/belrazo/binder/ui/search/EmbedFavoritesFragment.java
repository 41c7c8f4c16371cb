/*
 * Favorites screen pushed onto the search activity's stack. It inflates an action bar from a stub
 * with a back button and a Favorited Items title, and the back button pops the back stack to
 * remove it.
 */
package com.belrazo.binder.ui.search;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.belrazo.binder.R;

public class EmbedFavoritesFragment extends FavoritesFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Add actionbar
        ViewStub stubActionbar = (ViewStub)view.findViewById(R.id.stub_actionbar);
        // Inflated before super.onViewCreated so the action bar exists when the parent sets up the
        // view.
        View actionbar = stubActionbar.inflate();

        View btnBack = actionbar.findViewById(R.id.btn_left_text);
        btnBack.setOnClickListener(this);

        TextView tvTitle = (TextView)actionbar.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.Favorited_Items);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks on any other view are ignored here.
        if(id == R.id.btn_left_text) {
            goBack();
        }
    }

    private void goBack() {
        getFragmentManager().popBackStack();
    }
}
