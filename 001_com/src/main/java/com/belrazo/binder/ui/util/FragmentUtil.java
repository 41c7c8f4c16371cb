/*
 * Wraps FragmentManager transactions for replacing, adding, finding and removing fragments, some
 * in a fixed content container. The add and replace methods set the arguments bundle before
 * committing. Most then call executePendingTransactions so the change is applied on return;
 * addFragmentByTag and both remove methods only schedule it. Some use commit, which throws once
 * the state is saved, and others use commitAllowingStateLoss.
 */
package com.belrazo.binder.ui.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.belrazo.binder.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentUtil {
    public static final String NO_BACK_STACK = "noBackStack";
    public static final String ARGS_KEY_BACK_STACK_ENABLED = "backStackEnabled";

    private static Logger logger = LoggerFactory.getLogger(FragmentUtil.class);

    private FragmentUtil(){};

    /**
     * Replaces whatever is in the content container and records the change under backstackname, so
     * Back restores the previous fragment. args replaces any earlier arguments, even when null.
     */
    public static void navigateTo(FragmentManager fm, Fragment fragment, String backstackname, String tag, Bundle args) {
        if (fm == null) {
            logger.error("navigateTo(), fm = null");
            return;
        }

        FragmentTransaction ft = fm.beginTransaction();
        fragment.setArguments(args);
        ft.replace(R.id.layout_content_container, fragment, tag);
        ft.addToBackStack(backstackname);
        ft.commit();
        fm.executePendingTransactions();
    }

    public static void replaceFragmentById(FragmentManager fm, Fragment fragment, Bundle args, String tag, int contantId) {
        if (fm == null) {
            logger.error("replaceFragmentById(), fm = null");
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        // Arguments are set only when both fragment and args are present, so a null args keeps the
        // fragment's existing arguments.
        if(fragment != null && args != null){
            fragment.setArguments(args);
        }

        ft.replace(contantId, fragment, tag);
        // This replace is not on the back stack, so Back does not undo it.
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    public static Fragment findFragmentByTag(FragmentManager fm, String tag) {
        if (fm == null || TextUtils.isEmpty(tag)) {
            return null;
        } else {
            return fm.findFragmentByTag(tag);
        }
    }

    /**
     * Unlike findFragmentByTag, a null fm is not checked and throws; removeFragmentById shares
     * this.
     */
    public static Fragment findFragmentById(FragmentManager fm, int id) {
        return fm.findFragmentById(id);
    }

    public static void addFragment(FragmentManager fm, Fragment fragment, Bundle args, String tag) {
        addFragmentById(fm, fragment, args, tag, R.id.layout_content_container);
    }

    public static void addFragment(FragmentManager fm, Fragment fragment, Bundle args) {
        addFragment(fm, fragment, args, null);
    }

    /**
     * Adds the fragment without a container view, so it can only be found by tag.
     */
    public static void addFragmentByTag(FragmentManager fm, Fragment fragment, String tag){
        if (fm == null) {
            logger.error("addFragmentByTag(), fm = null");
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(fragment, tag);
        // The commit is only scheduled, so findFragmentByTag called right after may not see the
        // fragment yet.
        ft.commit();
    }

    public static void addFragmentById(FragmentManager fm, Fragment fragment, Bundle args, String tag, int id)  {

        if (fm == null) {
            logger.error("addFragmentById(), fm = null");
            return;
        }

        FragmentTransaction ft = fm.beginTransaction();
        fragment.setArguments(args);
        // A null tag uses the untagged overload; such a fragment can be found only by container
        // ID.
        if (tag == null) {
            ft.add(id, fragment);
        } else {
            ft.add(id, fragment, tag);
        }

        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    public static void addFragmentById(FragmentManager fm, Fragment fragment, Bundle args, int id) {
        addFragmentById(fm, fragment, args, null, id);
    }

    public static void addFragmentById(FragmentManager fm, Fragment fragment, int id) {
        addFragmentById(fm, fragment, null, id);
    }

    public static void removeFragmentById(FragmentManager fm, int id) {

        Fragment f = findFragmentById(fm, id);
        if (f != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(f);
            // Removal is scheduled, not executed, so the fragment stays findable until the manager
            // runs the transaction.
            ft.commitAllowingStateLoss();
        }
    }

    public static void removeFragmentByTag(FragmentManager fm, String tag) {
        // A null fm or an empty tag yields null here, so nothing is removed.
        Fragment f = findFragmentByTag(fm, tag);
        if (f != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(f);
            ft.commit();
        }
    }

}
