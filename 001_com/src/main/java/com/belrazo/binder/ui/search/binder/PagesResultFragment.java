/*
 * Fills the pages result list from a binder search in the same two phases as the messages tab. The
 * false phase resets the list and shows loading; the true phase adds one row per page under the
 * binder's row. Row titles combine a page label with the page name or document name.
 */
package com.belrazo.binder.ui.search.binder;

import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.vo.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PagesResultFragment extends SearchResultFragment {

    @Override
    public void onBinderSearchRequestSuccess(List<BinderFeed> binderFeeds, List<BinderPage> binderPages, List<BinderTodo> binderTodos, BinderObject binder, String keyword, boolean needUpdateUi) {
        if (needUpdateUi) {
            SearchResult binderResult = searchBinderItemWithBoard(binder);
            // If the binder's row is not found or the page list is null, the method returns and
            // changes nothing.
            if (binderResult == null) {
                return;
            }

            if (binderPages == null) {
                return;
            }

            binderResult.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
            // Children sit one level deeper than the binder row and get consecutive ids starting
            // from getNextId.
            int level = binderResult.getLevel() + 1;
            int parentId = binderResult.getId();

            List<SearchResult> results = new ArrayList<>();
            int id = mAdapter.getNextId();
            for (BinderPage binderPage : binderPages) {
                int childLevel = level;
                int childItemId = id;
                int childParentId = parentId;
                boolean childIsFile = true;
                boolean childIsDisabled = false;

                // The title passed here is replaced by the setTitle branches below.
                SearchResult childItem = new SearchResult(
                        childItemId,
                        binderPage.getName(),
                        childIsFile,
                        childIsDisabled,
                        childParentId,
                        childLevel,
                        false);
                childItem.parent = binderResult;
                childItem.itemObject = binderPage;
                childItem.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
                childItem.itemType = SearchResult.E_SearchItemType.ItemBinderPage;
                childItem.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
                childItem.searchString = keyword;
                String pageLabel = getString(R.string.Page);
                // Removes a " %1$d" placeholder if the label contains one, so only the bare word
                // is kept.
                pageLabel = pageLabel.replace(" %1$d", "");
                // For example, a label "Page" with a util name "3" gives "Page 3". A non-empty
                // page name then gives "Page 3: Intro"; failing that, the original document name
                // is used; failing both, the result is just "Page 3".
                String pageName = String.format("%1$s %2$s", pageLabel, BinderPageUtil.getPageName(binderPage));
                if (!TextUtils.isEmpty(binderPage.getName())) {
                    childItem.setTitle(String.format("%1$s: %2$s", pageName, binderPage.getName()));
                } else if (!TextUtils.isEmpty(binderPage.getOriginalDocumentName())) {
                    childItem.setTitle(String.format("%1$s: %2$s", pageName, binderPage.getOriginalDocumentName()));
                } else {
                    childItem.setTitle(pageName);
                }
                results.add(childItem);
                ++id;
            }
            // The parent's child count matches the number of page rows added.
            binderResult.setChildCount(results.size());

            List<SearchResult> searchResults = mAdapter.getBindersSection();
            searchResults.addAll(results);

            mAdapter.getBinderSearchRoot().itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;

            mAdapter.checkToExpandBindersSection();
            mAdapter.notifyDataSetChanged();
            mPbLoading.setVisibility(View.GONE);
        } else {
            mAdapter.clearAll();
            // An empty keyword ends with a cleared, redrawn list and no progress bar.
            if (TextUtils.isEmpty(keyword)) {
                mAdapter.notifyDataSetChanged();
                mPbLoading.setVisibility(View.GONE);
                return;
            }

            // Marks the binder root as loading for the next result and shows the progress bar.
            mAdapter.resetRootItems();
            mAdapter.getBinderSearchRoot().itemObject = binder;
            mAdapter.getBinderSearchRoot().itemStatus = SearchResult.E_SearchItemStatus.ItemLoading;
            mPbLoading.setVisibility(View.VISIBLE);
        }
    }
}
