/*
 * Shows a folder tree as a multi-choice list, leaving subclasses to load folders, judge files and
 * do the upload. Each opened folder gets its own adapter pushed onto mEntries, and topAdapter
 * mirrors the top of that stack and is what the list shows, so going back rebinds the parent's
 * adapter without reloading it. Subclasses push a level with navigateTo and fill it with
 * fillIntoTopEntry, which does nothing until navigateTo has set topAdapter. The right bar button
 * switches between Cancel and Import as rows are checked, and both bar buttons carry an enum tag
 * that onClick dispatches on.
 */
package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.adapter.FileBrowserAdapter;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * The file browser fragment
 */
public abstract class FileBrowserFragment<T> extends MXListFragment implements View.OnClickListener,
        SimpleBarConfigurationFactory
{

    /**
     * Right button tag values; onClick reads the tag back to choose between closing the browser
     * and uploading the checked items.
     */
    private enum RightButtonAction
    {
        CANCEL, UPLOAD
    }

    /**
     * Left button tag values; SIGN_OUT is offered only by checkLeftButtonWithSignOut, at root
     * level and when logged in.
     */
    public enum LeftButtonState
    {
        BACK, SIGN_OUT
    }

    /**
     * Adapter at the top of mEntries and the one bound to the list; null before the first
     * navigateTo and after onDestroy.
     */
    protected FileBrowserAdapter<T> topAdapter;

    /**
     * One adapter per folder level, root at the bottom; its size is the depth that isOnTop and
     * checkLeftButtonWithSignOut test. onDestroy sets it to null, so callers check for null first.
     */
    protected Stack<FileBrowserAdapter<T>> mEntries = new Stack<FileBrowserAdapter<T>>();
    /**
     * Entry last opened from the list; navigateTo attaches it to the adapter it creates.
     */
    protected T topEntry;

    protected ActionBarView mActionBarView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRootView = inflater.inflate(R.layout.fragment_file_browser, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The cast assumes the host activity is an MXStackActivity.
        mActionBarView = ((MXStackActivity)getActivity()).getActionBarView();

        // Multiple choice lets several files be checked at once; getCheckedItems reads these
        // positions.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        listRootFolder();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Both buttons are rebuilt from the current depth and checked rows each time the fragment
        // returns.
        checkLeftButton();
        updateRightButton();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Once cleared and nulled, navigateTo and onBack return early and isEmpty reports true.
        if (mEntries != null) {
            mEntries.clear();
            mEntries = null;
        }

        topAdapter = null;
    }

    private void updateLeftButton()
    {
        if (mActionBarView != null) {
            // With no level pushed there is nothing to go back to.
            if (isEmpty()) {
                mActionBarView.hideLeftButton();
            } else {
                mActionBarView.showDefaultBackButton(LeftButtonState.BACK, R.string.Back);
            }
        }
    }

    protected abstract void reload();

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView)
    {

        // Defers to the same refresh steps as onResume, so the bar looks the same however it is
        // attached.
        return new SimpleBarConfiguration() {

            @Override
            public void configure(ActionBarView actionbar)
            {
                checkLeftButton();
                updateRightButton();
            }
        };
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            // A tag that is neither value, or null, is ignored.
            LeftButtonState leftState = (LeftButtonState) v.getTag();
            if (leftState == LeftButtonState.SIGN_OUT) {
                onSignOut();
            } else if (leftState == LeftButtonState.BACK) {
                onBack();
            }
        } else if (id == R.id.btn_right_text) {
            RightButtonAction rightState = (RightButtonAction) v.getTag();
            if (rightState == RightButtonAction.CANCEL) {
                // Cancel closes the browser with RESULT_CANCELED and no data.
                UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_CANCELED,
                        null);
            } else if (rightState == RightButtonAction.UPLOAD) {
                // Only checked rows of the list's current adapter are passed, so checks are taken
                // from the folder on screen.
                onUpload(getCheckedItems());
            }
        }
    }

    @Override
    public ListView getListView()
    {
        return super.getListView();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);

        // With no level pushed yet, a tap reloads the root instead of treating the row as an
        // entry.
        if (isEmpty()) {
            listRootFolder();
        } else {
            if (topAdapter != null) {
                // Read from the list's own adapter, which navigateTo and onBack keep equal to
                // topAdapter.
                T entry = (T) l.getAdapter().getItem(position);
                // A tap checks the row; an unsupported or oversized file is unchecked again with a
                // toast, so it never reaches onUpload. Example: tapping an unsupported file runs
                // the branch at 163 and clears its check.
                if (isFile(entry)) {
                    if (isSupportedFileType(entry)) {
                        if (!isExceededSizeLimit(entry)) {
                            updateRightButton();
                        } else {
                            l.setItemChecked(position, false);
                            UIDevice.showToastMessage(getActivity(),
                                    getString(R.string.You_have_exceeded_the_limit_on_file_size));
                        }
                    } else {
                        l.setItemChecked(position, false);
                        UIDevice.showToastMessage(
                                getActivity(),
                                getString(R.string.This_file_format_is_not_currently_supported));
                    }
                } else {
                    // topEntry is set before listFolder so a navigateTo reached during the listing
                    // attaches this folder to the new adapter.
                    topEntry = entry;
                    listFolder(entry);
                }
            }
        }

        updateLeftButton();
        checkLeftButton();
    }

    protected abstract void onUpload(List<T> selectedItems);

    protected abstract boolean isSupportedFileType(T entry);

    protected abstract boolean isExceededSizeLimit(T entry);

    protected abstract void listFolder(T entry);

    protected abstract boolean isFile(T entry);

    protected abstract void listRootFolder();

    protected abstract FileBrowserAdapter<T> createAdapter(String entry);

    protected abstract void onSignOut();

    protected void fillIntoTopEntry(List<T> entries)
    {
        // The right button is refreshed because checked positions are now counted against the new
        // contents.
        if (topAdapter != null) {
            topAdapter.clear();
            topAdapter.addAll(entries);
            updateRightButton();
        }
    }

    protected void navigateTo(String entryName)
    {
        // Empty names and a destroyed fragment are ignored.
        if (TextUtils.isEmpty(entryName) || mEntries == null) {
            return;
        }

        if (mActionBarView != null) {
            mActionBarView.setTitle(entryName);
            mActionBarView.showRightButtonAsNormal(R.string.Cancel, RightButtonAction.CANCEL);
        }

        // The adapter receives its folder entry before it is pushed and bound, so the stack never
        // holds an adapter without one.
        topAdapter = createAdapter(entryName);
        topAdapter.setFolderEntry(topEntry);
        mEntries.push(topAdapter);
        getListView().setAdapter(topAdapter);
    }

    /**
     * show last folder
     */
    public void onBack()
    {
        if (mEntries == null) {
            return;
        }

        if (mActionBarView != null) {
            mActionBarView.showRightButtonAsNormal(R.string.Cancel, RightButtonAction.CANCEL);
        }

        // No level to leave, so the whole fragment is popped.
        if (mEntries.isEmpty()) {
            UIDevice.popFragment(getActivity());
        } else {
            // Example: stack [root, A, B] pops B and rebinds A with its stored name as title;
            // stack [root] pops root, leaves the stack empty and pops the fragment.
            mEntries.pop();
            if (!mEntries.isEmpty()) {
                updateLeftButton();
                checkLeftButton();
                topAdapter = mEntries.peek();

                super.getListView().setAdapter(topAdapter);
                if (mActionBarView != null) {
                    mActionBarView.setTitle(topAdapter.getEntryName());
                }
            } else {
                // finish current fragment
                UIDevice.popFragment(getActivity());
            }
        }
    }

    private SparseBooleanArray getCheckedPositions()
    {

        // Falls back to an empty array, so this method itself never returns null.
        if (getListView() == null) {
            return new SparseBooleanArray();
        }

        return getListView().getCheckedItemPositions();
    }

    protected List<T> getCheckedItems()
    {
        List<T> selectedItems = new ArrayList<T>();

        SparseBooleanArray positionsArray = getCheckedPositions();
        // getCheckedItemPositions can return null, hence the check.
        if (positionsArray == null || positionsArray.size() == 0 || topAdapter == null) {
            return selectedItems;
        }

        for (int i = 0; i < positionsArray.size(); i++) {
            // SparseBooleanArray also keeps unchecked rows as false entries, so only true values
            // count. Positions beyond the current adapter's count are skipped, e.g. row 7 when the
            // adapter now holds 5 items.
            if (positionsArray.valueAt(i)) {
                int position = positionsArray.keyAt(i);
                if (position < getListView().getAdapter().getCount()) {
                    selectedItems.add((T) getListView().getAdapter().getItem(position));
                }
            }
        }

        return selectedItems;
    }

    /**
     * Returns the i-th checked item in ascending position order, or null when i is out of range;
     * with rows 2 and 5 checked, i = 1 gives row 5's item.
     */
    protected T getSelectedItem(int i)
    {
        List<T> selectedItems = getCheckedItems();
        if (selectedItems == null) {
            return null;
        }

        if (i >= selectedItems.size() || i < 0) {
            return null;
        }

        return selectedItems.get(i);
    }

    private void updateRightButton()
    {
        List<T> items = getCheckedItems();
        if (mActionBarView == null) {
            return;
        }

        // Any checked row shows Import with UPLOAD; none shows Cancel with CANCEL.
        if (items != null && !items.isEmpty()) {
            mActionBarView.showRightButtonAsNormal(R.string.Import, RightButtonAction.UPLOAD);
        } else {
            mActionBarView.showRightButtonAsNormal(R.string.Cancel, RightButtonAction.CANCEL);
        }
    }

    /**
     * Empty by default; runs after each list tap, after going back and on resume, so subclasses
     * can set the left button there.
     */
    protected void checkLeftButton()
    {
    }

    protected boolean isEmpty()
    {
        if (mEntries == null) {
            return true;
        }

        return mEntries.isEmpty();
    }

    public boolean isOnTop()
    {
        // True when at least one folder level sits above the root; MXFileBrowserActivity uses it
        // to choose between going up a folder and popping the fragment.
        return mEntries != null && mEntries.size() > 1;
    }

    protected void checkLeftButtonWithSignOut(boolean isLogin)
    {

        // Two or more levels mean a parent exists, so Back wins over sign-out; at root level the
        // button is sign-out when logged in and hidden otherwise.
        if (mEntries != null && mEntries.size() >= 2) {
            mActionBarView.showDefaultBackButton(LeftButtonState.BACK, R.string.Back);
            return;
        }

        if (isLogin) {
            mActionBarView.showLeftButtonAsNormal(getSignOutRes(), LeftButtonState.SIGN_OUT);
        } else {
            mActionBarView.hideLeftButton();
        }
    }

    /**
     * Label for the sign-out button; subclasses can override it.
     */
    protected int getSignOutRes()
    {
        return R.string.Sign_Out;
    }

}
