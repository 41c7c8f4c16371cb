/*
 * Binder chooser used for forwarding. It hides every cell accessory and, on selection, rejects
 * binders the user cannot write to. For writable binders, it tears down the adaptive UI before
 * handing the binder and this fragment's arguments to the presenter.
 */
package com.belrazo.binder.ui.chooser.binder;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.log.Logger;
import com.belrazo.log.LoggerFactory;

public class ForwardBinderFragment extends SelectBinderFragment {
    public static final String TAG = "forward_binder_fragment";
    private static final Logger logger = LoggerFactory.getLogger(ForwardBinderFragment.class);

    @Override
    protected boolean isCellAccessoryVisible(UserBinder binder) {
        return false;
    }

    @Override
    protected void onBoardSelected(UserBinder binder) {
        // Read-only binders are ignored with only a warning, so neither the UI teardown nor the
        // presenter call happens.
        if (!super.canWrite(binder)) {
            logger.warn("onBoardSelected(), you're viewer!");
            return;
        }

        UIDevice.destroyAdaptiveUI(getActivity());

        // With no presenter attached, the selection is dropped after the adaptive UI has already
        // been destroyed.
        if (mPresenter != null) {
            mPresenter.onBoardSelected(binder, getArguments());
        }
    }
}
