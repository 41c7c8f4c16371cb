/*
 * On back, when more than one fragment is stacked and the top one is a file browser with a folder
 * level above its root, goes up one folder; otherwise pops the fragment, or with a single entry
 * finishes the activity, even if a browser is inside a subfolder, with no exit transition on
 * tablets.
 */
package com.belrazo.binder.ui.common;

import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.util.AndroidUtils;

/**
 * The Activity which provide a stack of fragment.
 */
public class MXFileBrowserActivity extends MXStackActivity
{

    @Override
    public void onBackPressed()
    {
        int entryCount = getSupportFragmentManager().getBackStackEntryCount();
        if (entryCount > 1) {
            Fragment fragment = getTopFragment();
            if (fragment instanceof FileBrowserFragment
                    && ((FileBrowserFragment<?>) fragment).isOnTop()) {
                ((FileBrowserFragment<?>) fragment).onBack();
            } else {
                pop();
            }
        } else {
            finish();

            if (AndroidUtils.isTablet(this)) {
                super.overridePendingTransition(0, 0);
            }

        }
    }

}
