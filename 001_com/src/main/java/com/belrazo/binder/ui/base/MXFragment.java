/*
 * Base fragment that serves as an MvpView and builds its view through setContentView. onCreateView
 * stores the inflater and container, runs the onCreateView(Bundle) hook in which subclasses call
 * setContentView, and returns that view. Dialogs requested while paused are queued and shown in
 * onResume. A retained-instance fragment keeps its first child FragmentManager and puts it back on
 * every later attach.
 */
package com.belrazo.binder.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.util.AndroidUtils;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * customized base fragment class
 */
public abstract class MXFragment extends Fragment implements MvpView, AlertDialogFragment.OnClickListener, AlertDialogFragment.ViewDelegate {
    private static final Logger logger = LoggerFactory.getLogger(MXFragment.class);

    protected LayoutInflater mInflater;
    protected View mRootView;
    private View contentView;
    private ViewGroup container;
    private boolean paused;
    /**
     * A later dialog queued under the same tag replaces the earlier one.
     */
    private HashMap<String, DialogFragment> pendingDialogs = new HashMap<>();
    private FragmentManager retainedFragmentManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only retained fragments take part. On the first attach the current child manager is
        // stored. On later attaches it is written back into Fragment's private
        // mChildFragmentManager field by reflection. If that field is missing or cannot be set,
        // the stack trace is printed and the new child manager stays.
        if (getRetainInstance()) {
            if (retainedFragmentManager != null) {
                try {
                    Field childFMField = Fragment.class.getDeclaredField("mChildFragmentManager");
                    childFMField.setAccessible(true);
                    childFMField.set(this, retainedFragmentManager);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else {
                retainedFragmentManager = getChildFragmentManager();
            }
        }
    }

    /**
     * Captures the child manager if onAttach has not done so, and returns the same instance from
     * then on.
     */
    protected FragmentManager getRetainedChildFragmentManager() {
        if (retainedFragmentManager == null) {
            retainedFragmentManager = getChildFragmentManager();
        }
        return retainedFragmentManager;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        this.container = container;
        // If the hook sets no view, Fragment's default onCreateView result is returned instead.
        onCreateView(savedInstanceState);
        if (contentView == null)
            return super.onCreateView(inflater, container, savedInstanceState);

        return contentView;
    }

    protected void onCreateView(Bundle savedInstanceState) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AndroidUtils.unbindDrawables(mRootView);

        // Once these are cleared, setContentView(int) works again only inside the next
        // onCreateView hook.
        mInflater = null;
        this.container = null;
        contentView = null;
    }

    protected View getContentView() {
        return contentView;
    }

    protected void setContentView(int layoutResId) {
        // Inflated with attachToRoot false. The fragment framework attaches the view, and the
        // container only supplies layout parameters.
        View root = mInflater.inflate(layoutResId, container, false);
        setContentView(root);
    }

    protected void setContentView(View view) {
        contentView = view;
    }

    /**
     * Searches only the content view. It returns null before setContentView and after
     * onDestroyView.
     */
    public View findViewById(int id) {
        if (contentView != null) {
            return contentView.findViewById(id);
        }
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        paused = false;
        // Queued dialogs are shown on the fragment's own FragmentManager, not on its child
        // manager.
        Set<String> tags = pendingDialogs.keySet();
        for (String tag : tags) {
            DialogFragment dlg = pendingDialogs.get(tag);
            dlg.show(super.getFragmentManager(), tag);
        }
        pendingDialogs.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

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

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
    }

    @Override
    public void onClickNegative(AlertDialogFragment dialog) {

    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        return null;
    }

    @Override
    public void onClickNeutral(AlertDialogFragment dialog) {

    }

    public void showDialog(DialogFragment dialog, String tag) {
        logger.info("showDialog(), tag={}, mPaused={}", tag, paused);
        if (paused) {
            pendingDialogs.put(tag, dialog);
        } else {
            dialog.show(super.getFragmentManager(), tag);
        }
    }
}
