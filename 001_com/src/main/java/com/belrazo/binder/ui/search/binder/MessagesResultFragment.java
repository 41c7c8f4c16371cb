/*
 * Fills the messages result list from a binder search. When needUpdateUi is false, it clears the
 * adapter and, for a non-empty keyword, marks the binder root as loading. When it is true, it adds
 * one row per feed under the binder's row and marks everything loaded.
 */
package com.belrazo.binder.ui.search.binder;

import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.vo.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class MessagesResultFragment extends SearchResultFragment {

    @Override
    public void onBinderSearchRequestSuccess(List<BinderFeed> binderFeeds, List<BinderPage> binderPages, List<BinderTodo> binderTodos, BinderObject binder, String keyword, boolean needUpdateUi) {
        if (needUpdateUi) {
            SearchResult binderResult = searchBinderItemWithBoard(binder);
            // If the binder's row is not found or there are no feeds, the method returns and
            // leaves both the adapter and the progress bar as they are.
            if (binderResult == null) {
                return;
            }

            if (binderFeeds == null) {
                return;
            }

            binderResult.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
            // Children sit one level below their parent; for example, a parent at level 1 with id
            // 7 gives children at level 2 with parentId 7.
            int level = binderResult.getLevel() + 1;
            int parentId = binderResult.getId();

            List<SearchResult> results = new ArrayList<>();
            // Row ids start at the adapter's next id and rise by one per feed, so three feeds
            // starting at 20 get ids 20, 21 and 22.
            int id = mAdapter.getNextId();
            for (BinderFeed binderFeed : binderFeeds) {
                int childLevel = level;
                int childItemId = id;
                int childParentId = parentId;
                boolean childIsFile = true;
                boolean childIsDisabled = false;

                String firstname = null;
                if (binderFeed.getActor() != null) {
                    firstname = binderFeed.getActor().getFirstName();
                }
                if (firstname == null) {
                    firstname = "";
                }

                String text = null;
                if (binderFeed.getBinderComment() != null) {
                    text = binderFeed.getBinderComment().getText();
                }
                if (text == null) {
                    text = "";
                }

                // A missing actor or comment becomes an empty part; for example, a first name with
                // no comment gives "Name: ".
                String title = String.format("%s: %s", firstname, text);

                SearchResult childItem = new SearchResult(
                        childItemId,
                        title,
                        childIsFile,
                        childIsDisabled,
                        childParentId,
                        childLevel,
                        false);
                childItem.itemObject = binderFeed;
                childItem.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
                childItem.itemType = SearchResult.E_SearchItemType.ItemBinderFeed;
                childItem.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
                childItem.setExpanded(true);
                childItem.searchString = keyword;
                childItem.parent = binderResult;
                results.add(childItem);
                ++id;
            }
            // The parent's child count matches the number of rows just built.
            binderResult.setChildCount(results.size());

            List<SearchResult> searchResults = mAdapter.getBindersSection();
            searchResults.addAll(results);

            // The binder root is marked loaded before the expand check and the redraw.
            mAdapter.getBinderSearchRoot().itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;

            mAdapter.checkToExpandBindersSection();
            mAdapter.notifyDataSetChanged();
            mPbLoading.setVisibility(View.GONE);
        } else {
            mAdapter.clearAll();
            // An empty keyword stops after clearing: the list is redrawn empty and the progress
            // bar is hidden.
            if (TextUtils.isEmpty(keyword)) {
                mAdapter.notifyDataSetChanged();
                mPbLoading.setVisibility(View.GONE);
                return;
            }

            // Prepares the root for the next result, attaching the binder, marking it loading and
            // showing the progress bar.
            mAdapter.resetRootItems();
            mAdapter.getBinderSearchRoot().itemObject = binder;
            mAdapter.getBinderSearchRoot().itemStatus = SearchResult.E_SearchItemStatus.ItemLoading;
            mPbLoading.setVisibility(View.VISIBLE);
        }
    }
}
