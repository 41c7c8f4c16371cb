/*
 * Base list fragment for search results. It inflates a result list layout with a loading spinner
 * and offers a case-insensitive substring match for subclasses to filter with.
 */
package com.belrazo.binder.ui.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXListFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbsSearchResultsFragment extends MXListFragment {
    private static Logger logger = LoggerFactory
            .getLogger(AbsSearchResultsFragment.class);
    protected ProgressBar mPbLoading;

    /**
     * Callback for a host that supplies the current keyword and takes a result count.
     */
    public interface OnSearchListener {
        String getKeyword(); void updateResultCount(Object result, int count);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_searchresult_list, container, false);
        mPbLoading = (ProgressBar) mRootView.findViewById(R.id.pb_loading);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
    }

    /**
     * Case-insensitive substring test that returns false if either string is null or empty. For
     * example, Project Plan with keyword plan lowercases to project plan, which contains plan, so
     * the result is true.
     */
    protected boolean isMatched(String srcString, String keyword) {
        if(TextUtils.isEmpty(srcString) || TextUtils.isEmpty(keyword))
            return false;

        String lowerCaseSrcString = srcString.toLowerCase();
        return lowerCaseSrcString.indexOf(keyword.toLowerCase()) != -1;
    }
}
