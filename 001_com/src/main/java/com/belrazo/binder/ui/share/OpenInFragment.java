package com.belrazo.binder.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simple fragment to allow user to choose where to put the opened file to.
 *
 */
public class OpenInFragment extends SelectBinderFragment {

    private static Logger logger = LoggerFactory.getLogger(OpenInFragment.class);

    /**
     * Callback method when user selects one of the {@code UserBinder}.
     *
     * @param l        The ListView where the click happened
     * @param v        The view that was clicked within the ListView
     * @param position The position of the view in the list
     * @param id       The row id of the item that was clicked
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        AndroidUtils.hideSoftKeyboard(getActivity(), v);
        // A null item at the clicked position cancels the chooser instead of returning a binder.
        UserBinder userBinder = (UserBinder) getListAdapter().getItem(position);
        if (userBinder == null) {
            UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_CANCELED, null);
            return;
        }

        returnBinderResult(userBinder);
    }

    @Override
    public void onNewBinderCreateSuccess(UserBinder binder) {
        logger.trace("onNewBoardCreated()");
        returnBinderResult(binder);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_right_text == id) {
            // The pending open-in URIs are cleared before the parent handles this button, so they
            // are not kept after this choice.
            ApplicationDelegate.getInstance().setOpenInUris(null);
        }
        super.onClick(v);
    }

    private void returnBinderResult(UserBinder result) {
        // Binders the user cannot write to are ignored; the chooser stays open.
        if (!super.canWrite(result)) {
            logger.warn("onBinderClick(), you're viewer!");
            return;
        }

        Intent intent = new Intent();
        // The caller's arguments are reused, so the result intent carries them back along with the
        // chosen binder.
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(result);
        bundle.putParcelable("extra_open_in_binder", Parcels.wrap(vo));
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_OK, intent);
    }

    @Override
    protected boolean hasCurrentBinder() {
        return false;
    }
}
