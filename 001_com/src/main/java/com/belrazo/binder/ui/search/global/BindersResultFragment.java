package com.belrazo.binder.ui.search.global;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.search.AbsSearchResultsFragment;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.SearchResult;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BindersResultFragment extends AbsSearchResultsFragment implements BindersResultView, SearchResultsAdapter.OnItemViewsClickListener {

    private final static Logger logger = LoggerFactory.getLogger(BindersResultFragment.class);

    /**
     * Created in onCreate and cleaned up in onDestroy; each call site still checks it for null.
     */
    private BindersResultPresenter presenter;
    /**
     * Created in onViewCreated; it owns the flattened row list and the binders section list that
     * every result handler here edits in place.
     */
    private SearchResultsAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new BindersResultPresenterImpl();
        String keyword = null;
        // The keyword comes from the host activity only when that activity implements
        // OnSearchListener; otherwise it stays null, and the presenter's onViewCreate then skips
        // the initial search.
        if (getActivity() instanceof OnSearchListener) {
            keyword = ((OnSearchListener) getActivity()).getKeyword();
        }
        presenter.initialize(keyword);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);

        // The adapter must be set before presenter.onViewCreate below, because that call can run
        // search, which calls onSearchRequestSuccess straight away and reads the adapter.
        adapter = new SearchResultsAdapter(getActivity());
        adapter.setOnItemViewsClickListener(this);
        getListView().setAdapter(adapter);

        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        SearchResult item = adapter.getItem(position);
        switch (item.itemType) {
            case ItemBinder:
                openBinder((UserBinder) item.itemObject);
                break;
            case ItemBinderFeed:
                BinderFeed binderFeed = (BinderFeed) item.itemObject;
                // When the limitation check returns true the click is dropped and no feed opens.
                if (UserCapUtil.checkCObjectFeedLimitation(binderFeed)) {
                    return;
                }
                openFeed(binderFeed);
                break;
            case ItemBinderPage:
                openPage((UserBinder) item.parent.itemObject, (BinderPage) item.itemObject);
                break;
            case ItemBinderTodo:
                openTodo((UserBinder) item.parent.itemObject, (BinderTodo) item.itemObject);
                break;
            case ItemBinderUser:
                BinderMember user = (BinderMember) item.itemObject;
                if (presenter != null) {
                    // The presenter builds the invitee list from the email, or from the id when
                    // the email is empty, and calls startConversation back on this fragment.
                    presenter.startConversation(user.getEmail(), user.getId());
                }
                break;
            default:
                break;
        }
    }

    ////////////////////////////////////////////
    // BindersResultView
    ////////////////////////////////////////////

    @Override
    public void onSearchRequestSuccess(List<UserBinder> binders, String keyword, boolean isSyncToServer) {
        // The server pass merges into the existing section instead of replacing it, so rows from
        // the local pass keep their children and expansion state.
        if (isSyncToServer) {

            List<SearchResult> bindersSection = adapter.getBindersSection();
            // New rows take ids counting up from getNextId, one per new binder; e.g. with next id
            // 10 and two binders not yet listed, they get ids 10 and 11.
            int id = adapter.getNextId();
            int parentId = adapter.getBinderRootId();
            int nextLevel = adapter.getBindersRoot().getLevel() + 1;
            for (UserBinder binder : binders) {
                // A binder already listed is matched with UserBinder.equals and its row is reused
                // instead of being added twice.
                SearchResult item = findSearchResult(binder);
                if (item == null) {
                    item = new SearchResult(id, BinderUtil.getDisplayTitle(binder), true, false, parentId, nextLevel, false);
                    item.itemObject = binder;
                    item.itemType = SearchResult.E_SearchItemType.ItemBinder;
                    item.sectionType = SearchResult.E_SearchSectionType.SectionBinder;

                    bindersSection.add(item);
                    id++;
                }
                // Every binder the server returned, new or already listed, becomes ReadyToLoad, so
                // expanding it will fetch matches inside it; binders found only locally keep their
                // status.
                item.itemStatus = SearchResult.E_SearchItemStatus.ItemReadyToLoad;
            }

            adapter.getBindersRoot().itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
            // The root's child count is set to the whole section size after the merge.
            adapter.getBindersRoot().setChildCount(bindersSection.size());

            adapter.expandRoot();
            adapter.notifyDataSetChanged();
        } else {
            // The local pass starts over: all rows are cleared, the section is rebuilt from the
            // local matches, and the root items are reset.
            adapter.clearAll();
            populateBindersSection(binders);

            adapter.resetRootItems();
        }

        // The host is told the root's child count as the result count of this fragment.
        if (getActivity() instanceof OnSearchListener) {
            ((OnSearchListener) getActivity()).updateResultCount(this, adapter.getBindersRoot().getChildCount());
        }
    }

    @Override
    public void onSearchRequestFailed(int errorCode, String message, String keyword) {

    }

    @Override
    public void onBinderSearchRequestSuccess(List<BinderFeed> feeds, List<BinderPage> pages, List<BinderTodo> todos, UserBinder binder, String keyword) {
        logger.debug("onBoardSearchRequestSuccess(), feeds={}, pages={}, todos={}, keyword={}", feeds.size(), pages.size(), todos.size(), keyword);
        // The binder row is looked up by equality; if it is gone, e.g. because a new search
        // rebuilt the list while this request was pending, the results are dropped.
        SearchResult result = findSearchResult(binder);
        if (result == null) {
            return;
        }

        result.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
        int nextLevel = result.getLevel() + 1;
        int parentId = result.getId();
        ArrayList<SearchResult> childItems = new ArrayList<SearchResult>();
        int id = adapter.getNextId();
        // Add feed
        for (BinderFeed f : feeds) {
            // A feed row is titled with the actor's first name, a colon and the comment text.
            String title = f.getActor().getFirstName() + ": " + f.getBinderComment().getText();
            SearchResult resultItem = new SearchResult(id, title, true, false, parentId, nextLevel, false);
            resultItem.itemObject = f;
            resultItem.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
            resultItem.itemType = SearchResult.E_SearchItemType.ItemBinderFeed;
            resultItem.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
            resultItem.setExpanded(true);
            resultItem.searchString = keyword;
            resultItem.parent = result;
            childItems.add(resultItem);
            id++;
        }
        // Add page
        for (BinderPage p : pages) {
            SearchResult resultItem = new SearchResult(id, p.getName(), true, false, parentId, nextLevel, false);
            resultItem.parent = result;
            resultItem.itemObject = p;
            resultItem.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
            resultItem.itemType = SearchResult.E_SearchItemType.ItemBinderPage;
            resultItem.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
            resultItem.searchString = keyword;
            // The title built here replaces the one passed to the constructor; e.g. with a label
            // of "Page %1$d" and a page named "3", pageIndex is "Page 3" and the title is "Page 3:
            // 3"; with an empty name the original document name is used instead, and with neither
            // only pageIndex is shown.
            String pageString = getString(R.string.Page);
            pageString = pageString.replace(" %1$d", "");
            String pageIndex = String.format("%1$s %2$s", pageString, p.getName());
            if (!TextUtils.isEmpty(p.getName())) {
                resultItem.setTitle(String.format("%1$s: %2$s", pageIndex, p.getName()));
            } else {
                if (!TextUtils.isEmpty(p.getOriginalDocumentName())) {
                    resultItem.setTitle(String.format("%1$s: %2$s", pageIndex, p.getOriginalDocumentName()));
                } else {
                    resultItem.setTitle(pageIndex);
                }
            }
            childItems.add(resultItem);
            id++;
        }
        // Add task
        for (BinderTodo t : todos) {
            SearchResult resultItem = new SearchResult(id, t.getName(), true, false, parentId, nextLevel, false);
            resultItem.parent = result;
            resultItem.itemObject = t;
            resultItem.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
            resultItem.itemType = SearchResult.E_SearchItemType.ItemBinderTodo;
            resultItem.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
            resultItem.searchString = keyword;
            childItems.add(resultItem);
            id++;
        }

        // Add users
        for (BinderMember u : binder.getInnerBinder().getMembers()) {
            if (isMatched(u.getName(), keyword)) {
                SearchResult resultItem = new SearchResult(id, u.getName(), true, false, parentId, nextLevel, false);
                resultItem.parent = result;
                resultItem.itemObject = u;
                resultItem.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
                resultItem.itemType = SearchResult.E_SearchItemType.ItemBinderUser;
                resultItem.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
                childItems.add(resultItem);
                id++;
            } else if (!TextUtils.isEmpty(u.getEmail())) {
                if (isMatched(u.getEmail(), keyword)) {
                    SearchResult resultItem = new SearchResult(id, u.getName(), true, false, parentId, nextLevel, false);
                    resultItem.parent = result;
                    resultItem.itemObject = u;
                    resultItem.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
                    resultItem.itemType = SearchResult.E_SearchItemType.ItemBinderUser;
                    resultItem.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
                    childItems.add(resultItem);
                    id++;
                }
            }
        }

        // The binder's child count covers only the rows added in this call; they are appended to
        // the end of the section and the adapter then decides what to expand.
        result.setChildCount(childItems.size());
        List<SearchResult> bindersSection = adapter.getBindersSection();
        bindersSection.addAll(childItems);

        adapter.checkToExpandBindersSection();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBinderSearchRequestFailed(int code, String message, UserBinder binder, String keyword) {
        logger.warn("onBinderSearchRequestFailed(), code={}, message={}, keyword={}", code, message, keyword);
    }

    ////////////////////////////////////////////
    // private methods
    ////////////////////////////////////////////

    private void populateBindersSection(List<UserBinder> binders) {
        // Rebuilds the section from scratch with ids counting up from getNextId; item status is
        // not set here, so these rows are not marked ReadyToLoad.
        List<SearchResult> binderSection = adapter.getBindersSection();
        binderSection.clear();
        int id = adapter.getNextId();
        int parentId = adapter.getBinderRootId();
        int nextLevel = adapter.getBindersRoot().getLevel() + 1;
        for (UserBinder binder : binders) {
            SearchResult item = new SearchResult(id, BinderUtil.getDisplayTitle(binder), true, false, parentId, nextLevel, false);
            item.itemObject = binder;
            item.itemType = SearchResult.E_SearchItemType.ItemBinder;
            item.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
            binderSection.add(item);
            id++;
        }
        if (adapter.getBindersRoot() != null) {
            adapter.getBindersRoot().setChildCount(binderSection.size());
        }
    }

    /**
     * Scans the section in order and returns the first UserBinder row equal to binder, or null;
     * binder must not be null because equals is called on it.
     */
    protected SearchResult findSearchResult(UserBinder binder) {
        List<SearchResult> results = adapter.getBindersSection();
        for (SearchResult r : results) {
            if (r.itemObject instanceof UserBinder) {
                if (binder.equals(r.itemObject)) {
                    return r;
                }
            }
        }

        return null;
    }

    private void openBinder(UserBinder binder) {
        Navigator.navigateToBinder(getActivity(), binder);
    }

    private void openFeed(BinderFeed feed) {
        // Feed rows open with no binder object, only the feed's binder id.
        Navigator.navigateToSearchResult(getActivity(), null, feed.getBinderId(), 0, feed, null);
    }

    /**
     * This is the only open path that also closes the host activity; it returns without navigating
     * when the parent row holds no binder.
     */
    private void openPage(UserBinder binder, BinderPage page) {
        if (binder == null) {
            logger.warn("openBinderToPage(), binder is null");
            return;
        }
        // The page view gets a BinderObject that carries only the binder's id.
        BinderObject binderObject = new BinderObject();
        binderObject.setObjectId(binder.getBinderId());
        Navigator.navigateToPageView(getActivity(), binderObject, page);
        hideKeyboardAndFinish();
    }

    /**
     * Needs the fragment to be attached, since the activity is used for both steps.
     */
    private void hideKeyboardAndFinish() {
        FragmentActivity parent = getActivity();
        UIDevice.hideSoftKeyboard(parent);
        parent.finish();
    }

    private void openTodo(UserBinder binder, BinderTodo todo) {
        // The binder must not be null, because its id is read here.
        Navigator.navigateToSearchResult(getActivity(), binder, binder.getBinderId(), 2, null, todo);
    }

    @Override
    public void startConversation(InviteesVO inviteesVO) {
        Navigator.navigateToNewPrivateChat(getActivity(), inviteesVO);
    }

    /////////////////////////////////////////////////////
    //  SearchResultsAdapter.OnItemViewsClickListener
    /////////////////////////////////////////////////////
    @Override
    public void onExpandViewClicked(View view, int position) {
        // A binder's children are loaded lazily the first time it is expanded.
        SearchResult item = adapter.getItem(position);
        if (!item.isHasChild()) {
            // The row is marked Loading before the request goes out, so another click while the
            // request is pending takes the Loading branch and is ignored; after the request the
            // row still goes on to expand.
            if (item.isReadyToLoad()) {
                item.itemStatus = SearchResult.E_SearchItemStatus.ItemLoading;
                if (presenter != null) {
                    presenter.searchInBinder((UserBinder) item.itemObject);
                }
            } else if (item.isLoading()) {
                return;
            }
        }

        // Collapsing removes the rows that directly follow this one and sit deeper in the tree,
        // which is its whole subtree in the flattened list.
        if (item.isExpanded()) {
            item.setExpanded(false);
            SearchResult element = adapter.getItem(position);
            List<SearchResult> temp = new ArrayList<SearchResult>();
            // E.g. a binder at level 1 at position 4, rows 5 to 7 at level 2 and row 8 at level 1:
            // rows 5 to 7 are removed and the scan stops at 8.
            for (int i = position + 1; i < adapter.getCount(); i++) {
                if (element.getLevel() < adapter.getItem(i).getLevel()) {
                    temp.add(adapter.getItem(i));
                } else {
                    break;
                }
            }
            adapter.removeAll(temp);
            adapter.notifyDataSetChanged();
        } else {
            SearchResult curItem = adapter.getItem(position);
            curItem.setExpanded(true);
            // The adapter decides which child rows to put back under the expanded row.
            adapter.checkToExpandBinderSectionItem(curItem);
            adapter.notifyDataSetChanged();
        }
    }
}
