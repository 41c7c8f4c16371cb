/*
 * Base ListFragment that serves as an MvpView: progress uses the shared HUD and errors use a long
 * Toast. Dialogs requested while paused are queued by tag until the next onResume, which shows
 * them on the fragment's own FragmentManager and empties the queue.
 */
package com.belrazo.binder.ui.base;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.Toast;

import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.util.AndroidUtils;

import java.util.Set;
import java.util.WeakHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***
 * Customized base ListFragment class
 */
public abstract class MXListFragment extends ListFragment implements MvpView, AlertDialogFragment.OnClickListener, AlertDialogFragment.ViewDelegate {
    private static final Logger logger = LoggerFactory.getLogger(MXListFragment.class);

    /**
     * Subclasses assign it; onDestroyView passes it to unbindDrawables.
     */
    protected View mRootView;
    private boolean paused;

    /**
     * A later dialog queued under the same tag replaces an earlier one.
     */
    private WeakHashMap<String, DialogFragment> pendingDialogs = new WeakHashMap<>();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AndroidUtils.unbindDrawables(mRootView);
    }



    @Override
    public void onPause() {
        super.onPause();

        // Set after super.onPause, so from this point on showDialog queues instead of showing.
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        paused = false;
        Set<String> tags = pendingDialogs.keySet();
        for (String tag : tags) {
            DialogFragment dlg = pendingDialogs.get(tag);
            dlg.show(super.getFragmentManager(), tag);
        }
        pendingDialogs.clear();
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {

    }

    @Override
    public void onClickNegative(AlertDialogFragment dialog) {

    }

    @Override
    public void onClickNeutral(AlertDialogFragment dialog) {

    }

    /**
     * Returns null: no custom view is supplied to alert dialogs.
     */
    @Override
    public View getView(AlertDialogFragment dialog) {
        return null;
    }

    @Override
    public void showProgress() {
        MXProgressHUD.show(getActivity());
    }

    @Override
    public void hideProgress() {
        MXProgressHUD.dismiss();
    }

    @Override
    public void showError(String errorMsg) {
        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
    }

    public void showDialog(DialogFragment dialog, String tag) {
        logger.info("showDialog(), tag={}, mPaused={}", tag, paused);
        // The tag serves both as the queue key and as the fragment tag given to show().
        if (paused) {
            pendingDialogs.put(tag, dialog);
        } else {
            dialog.show(super.getFragmentManager(), tag);
        }
    }
}
