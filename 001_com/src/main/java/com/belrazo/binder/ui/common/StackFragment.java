/*
 * Hosts a stack of child fragments in the layout_stack container and keeps the action bar in step
 * with whichever child is on top. Every push adds a child and a back-stack entry; the back-stack
 * listener, registered in onCreate and removed in onDestroy, then reconfigures the bar, and
 * onResume does the same. A fragment on top that is a click listener receives action-bar clicks,
 * and one that is a SimpleBarConfigurationFactory supplies the bar setup, told whether it is at
 * root level. Activity results are passed on to the top child only.
 */
package com.belrazo.binder.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * Fragment containing View in Stack mode
 * 
 */
public class StackFragment extends DialogFragment implements FragmentManager.OnBackStackChangedListener {
    public static final String EXTRA_TAGS = "com.belrazo.binder.TAGS";
    protected View mRootView;
    protected ActionBarView mActionBar;

    /**
     * Searches only this fragment's children, so tags are the ones given to push.
     */
    public Fragment findFragmentByTag(String tag) {
        FragmentManager fm = getChildFragmentManager();
        return fm == null ? null : fm.findFragmentByTag(tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From here on, every push and pop leads to attachConfiguration through
        // onBackStackChanged.
        getChildFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_stack, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViewById returns null when the layout has no action_bar view; setTitle and
        // configureForFragment check for that before using it.
        mActionBar = (ActionBarView) view.findViewById(R.id.action_bar);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the fragment now in layout_stack receives the result; fragments lower in the stack
        // do not.
        notifyTopFragmentInStack(requestCode, resultCode, data);
    }

    public ActionBarView getActionBar() {
        // Returns null once this fragment is detached, even though mActionBar still holds the
        // view.
        if (super.isDetached()) {
            return null;
        }
        return mActionBar;
    }

    protected void notifyTopFragmentInStack(int requestCode, int resultCode, Intent data) {
        FragmentManager fm = getChildFragmentManager();
        Fragment top = fm.findFragmentById(R.id.layout_stack);
        if(top!=null) {
            top.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies the top child's bar configuration on every resume, as well as on each back-stack
        // change.
        attachConfiguration();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the drawables of the stack's view tree once the view is gone.
        AndroidUtils.unbindDrawables(mRootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getChildFragmentManager().removeOnBackStackChangedListener(this);
    }

    /**
     * Add a view to stack and show the specified view.
     * 
     * @param f
     *            Class used to identify the view
     */
    public void push(Class<? extends Fragment> f) {
        push(f, null);
    }

    public void push(Class<? extends Fragment> f, Bundle args) {
        // Fragment.instantiate creates the fragment by class name through its public no-argument
        // constructor and sets args as its arguments.
        push(Fragment.instantiate(getActivity(), f.getName(), args));
    }

    public void push(Fragment f) {
        push(f, null);
    }

    public void push(Fragment f, String tag) {
        // Always allows state loss, so a push after the state is saved does not throw, but the
        // change may not survive a restore.
        addFragment(f, tag, true);
    }

    private void addFragment(Fragment f, String tag, boolean allowStateLoss) {
        // A null fragment is ignored and no back-stack entry is made.
        if (f == null) {
            return;
        }

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // add, not replace, keeps the fragment underneath in the container, so pop() shows it
        // again.
        ft.add(R.id.layout_stack, f, tag);
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        // The tag, which may be null, also names the back-stack entry.
        ft.addToBackStack(tag);

        if (allowStateLoss) {
            ft.commitAllowingStateLoss();
        } else {
            ft.commit();
        }
    }

    /**
     * Pop view from the stack and show the view underneath.
     */
    public void pop() {
        // Pops the newest entry asynchronously; it does nothing when the stack is empty.
        getChildFragmentManager().popBackStack();
    }

    @Override
    public void onBackStackChanged() {
        attachConfiguration();
    }

    public void setTitle(CharSequence title) {
        if (mActionBar != null) {
            mActionBar.setTitle(title);
        }
    }

    public void setTitle(int resId) {
        if (mActionBar != null) {
            mActionBar.setTitle(resId);
        }
    }

    private void configureForFragment(Fragment f) {
        // f is null when the stack is empty; both instanceof tests then fail and the bar keeps its
        // current setup.
        if (super.isDetached()) {
            return;
        }

        if (mActionBar != null && f instanceof View.OnClickListener) {
            mActionBar.setOnClickListener((View.OnClickListener) f);
        }

        if (f instanceof SimpleBarConfigurationFactory) {
            SimpleBarConfigurationFactory factory = (SimpleBarConfigurationFactory) f;
            SimpleBarConfiguration configuration = factory.getBarConfiguration(isRootLevel());

            if (configuration != null && mActionBar != null) {
                mActionBar.setActionBarConfiguration(configuration);
            }
        }
    }

    private boolean isRootLevel() {
        FragmentManager fm = getChildFragmentManager();
        final int entryCount = fm.getBackStackEntryCount();
        // One entry or none counts as root: after the first push there is 1 entry, so the child is
        // root; after a second push there are 2, so it is not.
        return entryCount <= 1;
    }

    protected void attachConfiguration() {
        final Fragment f = getChildFragmentManager().findFragmentById(R.id.layout_stack);
        configureForFragment(f);
    }

    public void showRootView(int level) {
        int count = getChildFragmentManager().getBackStackEntryCount();
        // Pops at most as many entries as exist; with 3 entries and level 5 it pops 3, and level 0
        // pops nothing. The count is read once before the pops, which are queued.
        int removed = Math.min(count, level);
        for (int i = 0; i < removed; i++) {
            pop();
        }
    }

    public boolean isOnTop(Class<?> clazz) {
        Fragment f = getChildFragmentManager().findFragmentById(R.id.layout_stack);
        // isInstance also matches subclasses; the result is false when the stack is empty.
        return (f != null && clazz.isInstance(f));
    }

    protected void replace(Fragment f, String tag, int layoutId) {
        if (f == null) {
            return;
        }

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // replace adds no back-stack entry, so pop() cannot undo it, and it can target any
        // container id, not only layout_stack.
        ft.replace(layoutId, f, tag);
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);

        ft.commitAllowingStateLoss();
    }
}
