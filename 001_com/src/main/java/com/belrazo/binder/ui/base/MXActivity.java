/*
 * Base activity that hosts a stack of fragments in the layout_stack container and serves as the
 * MvpView for presenters. push adds fragments in add-and-back-stack transactions, pop removes
 * them, and every back-stack change reaches the onSystemBackStackChanged hook. attachConfiguration
 * lets the top fragment configure the action bar and bottom bar. A paused flag, set in onPause and
 * cleared in onResume, decides whether showDialog shows a dialog at once or queues it until the
 * next onResume. The base context is wrapped so that inflated text and string resources pass
 * through organization branding.
 */
package com.belrazo.binder.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewStub;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.radaee.pdf.Global;

import java.util.Set;
import java.util.WeakHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * <p>
 * customized base activity class
 */
public abstract class MXActivity extends AppCompatActivity implements MvpView, AlertDialogFragment.OnClickListener {
    public static final int RUNNING = 1000;
    public static final int PAUSED = 1001;
    public static final int DESTROYED = 1002;
    private static final Logger logger = LoggerFactory.getLogger(MXActivity.class);
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TITLE_RES_ID = "titleResId";
    public static final String EXTRA_FINISH_ACTIVITY = "finishActivity";
    public static final String EXTRA_HIDE_NEGIATIVE = "negativeHidden";
    public static final String EXTRA_RAW_DATA = "data";
    /**
     * Framework dialog IDs are offsets from 0x64 (100): alert is 100, alert with action 101, input
     * 102.
     */
    public static final int FRAMEWORK_DLG_BASE = 0x64;
    public static final int ALERT_DLG_ID = FRAMEWORK_DLG_BASE;
    public static final int ALERT_ACTION_DLG_ID = FRAMEWORK_DLG_BASE + 1;
    public static final int INPUT_DLG_ID = FRAMEWORK_DLG_BASE + 2;
    /**
     * This class never assigns it; a subclass sets it so that onDestroy unbinds that view's
     * drawables.
     */
    protected View mRootView;

    /**
     * Both stay null unless a subclass assigns them. configureActionBar skips a null action bar,
     * but configureBottomBar hands mViewStub to the configuration whether or not it is set.
     */
    protected ActionBarView mActionBar;
    protected ViewStub mViewStub;



    /**
     * True between onPause and onResume. While it is true, showDialog queues the dialog, because
     * showing a dialog fragment after the activity has saved its state throws.
     */
    private boolean paused;
    /**
     * Dialogs queued while paused, keyed by tag. A second dialog queued under the same tag
     * replaces the first, so only the latest one is shown.
     */
    private WeakHashMap<String, DialogFragment> pendingDialogs = new WeakHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Flaggr.getInstance().isEnabled(R.bool.enable_native_pdf)) {
            Global.Init(this);
        }

        // Add back stack listener
        super.getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);

        // Phones are locked to portrait unless a subclass overrides isAutoRotate to return true.
        // Other devices keep the default orientation.
        if (AndroidUtils.isPhone(this) && !isAutoRotate()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    protected boolean isAutoRotate() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        paused = false;
        // Shows each dialog queued while paused with its saved tag, then empties the queue so none
        // is shown again on a later resume.
        Set<String> tags = pendingDialogs.keySet();
        for (String tag : tags) {
            DialogFragment dlg = pendingDialogs.get(tag);
            dlg.show(getSupportFragmentManager(), tag);
        }
        pendingDialogs.clear();

        ApplicationDelegate.setTopActivity(this);
   }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void showProgress() {
        MXProgressHUD.show(MXActivity.this);
    }

    @Override
    public void hideProgress() {
        MXProgressHUD.dismiss();
    }

    @Override
    public void showError(String errorMsg) {
        Toast.makeText(MXActivity.this, errorMsg, Toast.LENGTH_LONG).show();

    }

    /**
     * Reads whichever fragment is in layout_stack right now. Because commit() runs asynchronously,
     * calling this right after push may still see the previous fragment.
     */
    protected void attachConfiguration() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_stack);

        configureActionBar(fragment);
        configureBottomBar(fragment);
    }

    private void configureActionBar(Fragment fragment) {
        if (mActionBar != null && fragment instanceof View.OnClickListener) {
            mActionBar.setOnClickListener((View.OnClickListener) fragment);
        }

        // The configuration depends on isRootView. A null configuration leaves the current bar as
        // it is.
        if (fragment instanceof SimpleBarConfigurationFactory) {
            SimpleBarConfigurationFactory factory = (SimpleBarConfigurationFactory) fragment;
            SimpleBarConfiguration configuration = factory.getBarConfiguration(isRootView());
            if (configuration != null && mActionBar != null) {
                mActionBar.setActionBarConfiguration(configuration);
            }
        }
    }

    private void configureBottomBar(Fragment fragment) {
        // Same pattern for the bottom bar. A null configuration leaves the stub untouched.
        if (fragment instanceof SimpleBottomBarConfigurationFactory) {
            SimpleBottomBarConfigurationFactory factory = (SimpleBottomBarConfigurationFactory) fragment;
            SimpleBottomBarConfiguration configuration = factory.getBottomBarConfiguration(isRootView());
            if (configuration != null) {
                configuration.configure(mViewStub);
            }
        }
    }

    /**
     * True when the back stack holds zero or one entries. For example, the first push adds one
     * entry, so that fragment still counts as root; after a second push the count is 2 and this
     * returns false.
     */
    public boolean isRootView() {
        FragmentManager fm = getSupportFragmentManager();
        int entryCount = fm.getBackStackEntryCount();

        return entryCount <= 1;
    }

    /**
     * push a new Fragment on the top of the current Fragment
     *
     * @param f
     */
    public void push(Class<? extends Fragment> f) {
        // Every push overload ends in addFragment. The class-based ones create the fragment with
        // Fragment.instantiate, which needs a public no-argument constructor and sets args as the
        // fragment's arguments.
        push(f, (Bundle) null);
    }

    /**
     * push a new Fragment with args on the top of the current Fragment
     *
     * @param f
     * @param args
     */
    public void push(Class<? extends Fragment> f, Bundle args) {
        push(Fragment.instantiate(this, f.getName(), args));
    }

    public void push(Fragment f) {
        push(f, (String) null);
    }

    /**
     * The tag is used both as the fragment's tag for findFragmentByTag and as the name of the
     * back-stack entry.
     */
    public void push(Fragment f, String tag) {
        addFragment(f, tag, R.id.layout_stack);
    }

    /**
     * push a new Fragment in a specified container view on top of current Fragment
     *
     * @param f
     * @param containerId
     */
    public void push(Class<? extends Fragment> f, int containerId) {
        push(f, null, containerId);
    }

    /**
     * push a new Fragment in a specified container view on top of current Fragment
     *
     * @param f
     * @param containerId
     */
    public void push(Class<? extends Fragment> f, Bundle args, int containerId) {
        push(Fragment.instantiate(this, f.getName(), args), containerId);
    }

    /**
     * push a new Fragment in a specified container view on top of current Fragment
     *
     * @param f
     * @param containerId
     */
    public void push(Fragment f, int containerId) {
        // Pushes into the given container instead of layout_stack. isTopView and
        // attachConfiguration still look only at layout_stack.
        addFragment(f, null, containerId);
    }

    /**
     * push a new Fragment in a specified container view on top of current Fragment
     *
     * @param fragment
     * @param tag
     * @param containerId
     */
    private void addFragment(Fragment fragment, String tag, int containerId) {
        if (fragment == null) {
            return;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // add, not replace, leaves the fragments underneath in the container. addToBackStack makes
        // pop() undo exactly this transaction.
        ft.add(containerId, fragment, tag);
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.addToBackStack(tag);
        ft.commit();
    }

    /**
     * True only when layout_stack holds a fragment that is an instance of the given class or one
     * of its subclasses.
     */
    public boolean isTopView(Class<? extends Fragment> viewClazz) {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.layout_stack);
        return f != null && viewClazz.isInstance(f);
    }

    public void pop() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Hook called on every back-stack change, whether it comes from push, pop or the system back
     * key. It is empty by default.
     */
    protected void onSystemBackStackChanged() {
    }

    // Fragment callback
    private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {

        @Override
        public void onBackStackChanged() {
            MXActivity.this.onSystemBackStackChanged();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AndroidUtils.unbindDrawables(mRootView);

        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);

        // Clears the shared top activity only if it still points here, so a newer activity that
        // already resumed keeps its registration.
        Activity top = ApplicationDelegate.getTopActivity();
        if (top == this)
            ApplicationDelegate.setTopActivity(null);

        MXProgressHUD.destory(this);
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

    public void showDialog(DialogFragment dialog, String tag) {
        logger.info("showDialog(), tag={}, mPaused={}", tag, paused);
        // While paused, the dialog is queued under its tag and shown in onResume. Otherwise it is
        // shown at once with the activity's FragmentManager.
        if (paused) {
            pendingDialogs.put(tag, dialog);
        } else {
            dialog.show(super.getSupportFragmentManager(), tag);
        }
    }

    public interface IMenuPressedListener {
        public boolean onMenu();
    }

    public interface IBackPressedListener {
        public boolean onBack();
    }

    public interface IBackStackChangedListener {
        public void onBackStackChanged();
    }

    protected Fragment findFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    protected Fragment findFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // MXContextWrapper is the outermost wrapper, so it receives inflater and resource requests
        // first and passes the rest on to the Calligraphy wrapper.
        super.attachBaseContext(MXContextWrapper.wrap(CalligraphyContextWrapper.wrap(newBase), this));
    }
}
