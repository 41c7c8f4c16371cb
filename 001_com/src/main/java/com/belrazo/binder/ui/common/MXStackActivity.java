/*
 * Hosts a back stack of fragments in one layout, choosing a full-screen or dialog-style layout
 * from the device and an intent flag. The first fragment is named by class name, arguments and tag
 * in intent extras and is pushed only on a fresh start, since on recreation the fragment manager
 * restores it. Back first goes to a top fragment that implements IBackPressedListener, then pops
 * the back stack, finishing the activity when one entry remains. Back-stack changes reapply the
 * bar configuration and notify a top fragment that implements IBackStackChangedListener.
 */
package com.belrazo.binder.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.ViewStub;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * The Activity which provide a stack of fragment.
 */
public class MXStackActivity extends MXActivity
{
    /**
     * Intent extra keys read by isFullScreen and addPrimaryFragmentToStack.
     */
    public static final String EXTRA_PRIMARY_FRAGMENT_CLAZZ = "primary_fragment_clazz";
    public static final String EXTRA_PRIMARY_FRAGMENT_ARGS = "primary_fragment_args";
    public static final String EXTRA_PRIMARY_FRAGMENT_TAG = "primary_fragment_tag";
    public static final String EXTRA_FORCE_FULLSCREEN = "force_fullscreen";

    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate so the views created after it use it.
        if (isFullScreen() && AndroidUtils.isTablet(this)) {
            super.setTheme(R.style.MXTheme);
        }
        super.onCreate(savedInstanceState);
        // Taps outside a dialog-styled window do not close the activity.
        super.setFinishOnTouchOutside(false);
        // The full-screen flag, phones and landscape get the plain stack layout; a tablet
        // otherwise gets the dialog layout.
        if (isFullScreen() || AndroidUtils.isPhone(this)
                || AndroidUtils.isLandscape(this)) {
            mRootView = super.getLayoutInflater().inflate(R.layout.activity_stack, null);
        } else if (AndroidUtils.isTablet(this)) {
            mRootView = super.getLayoutInflater().inflate(R.layout.activity_stack_dialog, null);
        }
        super.setContentView(mRootView);

        mActionBar = (ActionBarView) super.findViewById(R.id.action_bar);
        mViewStub = (ViewStub) super.findViewById(R.id.view_stub);

        addPrimaryFragmentToStack(savedInstanceState);
    }

    protected Fragment getTopFragment()
    {
        // The top fragment is whichever currently occupies R.id.layout_stack.
        return super.findFragmentById(R.id.layout_stack);
    }

    /**
     * in case users tap system activity back key, remove the fragments in back
     * stack
     */
    public void showRootView()
    {
        int entryCount = getSupportFragmentManager().getBackStackEntryCount();
        if (entryCount > 1) {
            // Calls pop once for each entry above the first; with 4 entries that is 3 calls.
            for (int i = 1; i < entryCount; i++) {
                pop();
            }
            
        }
    }

    protected boolean isFullScreen()
    {
        Intent i = super.getIntent();
        // A missing intent or extra means not full screen.
        return (i != null && i.getBooleanExtra(EXTRA_FORCE_FULLSCREEN, false));
    }

    protected void addPrimaryFragmentToStack(Bundle savedInstanceState)
    {
        // Saved state means a recreation, so the primary fragment is not pushed a second time.
        if (savedInstanceState == null) {
            Intent i = super.getIntent();
            if (i != null) {
                String clazz = i.getStringExtra(EXTRA_PRIMARY_FRAGMENT_CLAZZ);
                Bundle args = i.getBundleExtra(EXTRA_PRIMARY_FRAGMENT_ARGS);
                String tag = i.getStringExtra(EXTRA_PRIMARY_FRAGMENT_TAG);
                // Without a class name the activity starts with no fragment.
                if (!TextUtils.isEmpty(clazz)) {
                    super.push(Fragment.instantiate(this, clazz, args), tag);
                }
            }
        }
    }

    public ActionBarView getActionBarView()
    {
        return mActionBar;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The bar configuration is reapplied on every resume.
        super.attachConfiguration();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The soft keyboard is hidden whenever the activity pauses.
        if (mRootView != null) {
            AndroidUtils.hideSoftKeyboard(this, mRootView);
        }
    }

    @Override
    protected void onSystemBackStackChanged()
    {
        super.attachConfiguration();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_stack);
        if (fragment instanceof IBackStackChangedListener) {
            IBackStackChangedListener l = (IBackStackChangedListener) fragment;
            l.onBackStackChanged();
        }
    }

    @Override
    public void onBackPressed()
    {
        boolean handled = false;
        Fragment fragment = getTopFragment();
        if (fragment instanceof IBackPressedListener) {
            IBackPressedListener l = (IBackPressedListener) fragment;
            // A true result means the fragment consumed the press and nothing else happens.
            handled = l.onBack();
        }

        if (!handled) {
            FragmentManager fm = super.getSupportFragmentManager();
            if (fm != null) {
                // Pops while more than one entry remains; with the last entry the activity
                // finishes instead of leaving an empty container, with no exit transition on
                // tablets.
                if (fm.getBackStackEntryCount() > 1) {
                    fm.popBackStackImmediate();
                } else {
                    super.finish();
                    if (AndroidUtils.isTablet(this)) {
                        super.overridePendingTransition(0, 0);
                    }
                }
            }
        }
    }

    public boolean isBackOnLeft()
    {
        // False when there is no action bar.
        return (mActionBar != null && mActionBar.isBackOnLeft());
    }
}
