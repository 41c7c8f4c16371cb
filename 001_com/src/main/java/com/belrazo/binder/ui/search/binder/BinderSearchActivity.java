/*
 * Runs the binder search screen, either scoped to one binder or global. onCreate reads an optional
 * "entity" extra; when it holds a BinderObjectVO, the rebuilt BinderObject goes to both the
 * presenter and the base class, and global mode is switched off. The screen then builds the
 * mentions and starred-items tags and the three result tabs, and only after that attaches itself
 * to the presenter. From then on the presenter pushes counts back through the BinderSearchView
 * methods, while keywords typed by the user flow from onActionSearch into presenter.search.
 * getStartIntent writes the same "entity" extra that onCreate reads.
 */
package com.belrazo.binder.ui.search.binder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.search.AbsSearchActivity;
import com.belrazo.binder.ui.search.AbsSearchResultsFragment;
import com.belrazo.binder.ui.search.SearchTagsAdapter;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.SearchTag;

import org.parceler.Parcels;

public class BinderSearchActivity extends AbsSearchActivity<BinderObject> implements AbsSearchResultsFragment.OnSearchListener, BinderSearchView {

    /**
     * Tags of the three result tabs built in setupTabs.
     */
    public static final String TAG_MESSAGES = "Messages";
    public static final String TAG_PAGES = "Pages";
    public static final String TAG_TODO = "Todo";

    /**
     * Tag item ids; setupTags gives the first two to the tags it builds, and the click listener
     * switches on them.
     */
    public static final int ITEM_ID_MENTIONS = 0;
    public static final int ITEM_ID_STARRED_ITEMS = 1;
    public static final int ITEM_ID_PINNED_ITEMS = 2;

    /**
     * Starts true and is cleared only when the launch intent carries a BinderObjectVO; isGlobal
     * returns it.
     */
    private boolean global = true;

    private BinderSearchPresenter presenter;

    private SearchTagsAdapter tagsAdapter;
    private SearchTag mentionsTag;
    private SearchTag starredItemsTag;

    /**
     * Tab header views returned by createTab; the show*ResultCount methods write into them and
     * skip the write while they are still null.
     */
    private TextView messagesCountView;
    private TextView pagesCountView;
    private TextView todoCountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before the intent is read, because initialize is called on it
        // there.
        presenter = new BinderSearchPresenterImpl();

        Intent intent = super.getIntent();
        if (intent != null) {
            // Reads the extra that getStartIntent wrote. A missing extra or an object of another
            // type leaves the screen global, and initialize is never called, so the presenter has
            // no mention or favorite interactors.
            Object obj = Parcels.unwrap(intent.getParcelableExtra("entity"));
            if (obj instanceof BinderObjectVO) {
                BinderObject binderObject = ((BinderObjectVO) obj).toBinderObject();
                presenter.initialize(binderObject);
                super.setEntity(binderObject);
                global = false;
            }
        }

        // Tags and tabs must be built before onViewCreate, because the presenter's count callbacks
        // write to mentionsTag, starredItemsTag and tagsAdapter with no null check.
        setupTags();
        setupTabs();

        presenter.onViewCreate(this);
    }

    @Override
    protected void onDestroy() {
        // onViewDestroy drops the view first, so a callback that arrives while the interactors are
        // being cleaned up skips the UI.
        if (presenter != null) {
            presenter.onViewDestroy();
            presenter.cleanup();
        }
        super.onDestroy();
    }

    @Override
    protected void onActionSearch(String keyword) {
        if (presenter != null) {
            presenter.search(keyword);
        }
    }

    @Override
    public void updateResultCount(Object view, int resultCount) {
    }

    /**
     * Copies only the item id and the object id into the value object; onCreate rebuilds the
     * BinderObject from these through toBinderObject. The target activity class is looked up from
     * Navigator by index.
     */
    public static Intent getStartIntent(Context context, BinderObject entity) {
        int index = 1;
        Intent intent = new Intent(context, Navigator.getActivity(index));
        BinderObjectVO binderObjectVO = new BinderObjectVO();
        binderObjectVO.setItemId(entity.getId());
        binderObjectVO.setObjectId(entity.getObjectId());
        intent.putExtra("entity", Parcels.wrap(binderObjectVO));
        return intent;
    }

    @Override
    public boolean isGlobal() {
        return global;
    }

    @Override
    public String getKeyword() {
        // Returns null when there is no search box; otherwise it returns the current text, which
        // may be empty.
        if (mSearchBox != null) {
            return mSearchBox.getText().toString();
        }

        return null;
    }

    @Override
    public void showMentionsCount(int count) {
        // For example, a count of 3 gives the Mentions label followed by "(3)" with no space. Zero
        // or a negative count shows the plain label. notifyDataSetChanged redraws the tag list
        // with the new title.
        if (count > 0) {
            String mentionsWithCount = String.format("%s(%d)", getString(R.string.Mentions), count);
            mentionsTag.setTitle(mentionsWithCount);
        } else {
            String mentions = ApplicationDelegate.getString(R.string.Mentions);
            mentionsTag.setTitle(mentions);
        }
        tagsAdapter.notifyDataSetChanged();
    }

    @Override
    public void showStarredItemsCount(int count) {
        // The format resource takes the count as its argument; a count of zero or less falls back
        // to the plain label.
        if (count > 0) {
            String starredItemsWithCount = ApplicationDelegate.getString(R.string.Favorited_Itemsx, count);
            starredItemsTag.setTitle(starredItemsWithCount);
        } else {
            starredItemsTag.setTitle(ApplicationDelegate.getString(R.string.Favorited_Items));
        }
        tagsAdapter.notifyDataSetChanged();
    }

    @Override
    public void showMessagesResultCount(int count) {
        // For example, 12 gives the Messages label followed by " (12)". Zero is printed as well,
        // not hidden.
        if (messagesCountView != null) {
            String messagesWithCount = String.format("%s (%d)", ApplicationDelegate.getString(R.string.Messages), count);
            messagesCountView.setText(messagesWithCount);
        }
    }

    @Override
    public void showPagesResultCount(int count) {
        if (pagesCountView != null) {
            String pagesWithCount = String.format("%s (%d)", ApplicationDelegate.getString(R.string.Pages), count);
            pagesCountView.setText(pagesWithCount);
        }
    }

    @Override
    public void showTodoResultCount(int count) {
        if (todoCountView != null) {
            String todoWithCount = String.format("%s (%d)", ApplicationDelegate.getString(R.string.To_Do_), count);
            todoCountView.setText(todoWithCount);
        }
    }

    private void setupTags() {
        // The adapter holds two tags, added in order: mentions first, then starred items.
        tagsAdapter = new SearchTagsAdapter(this);

        mentionsTag = new SearchTag(ITEM_ID_MENTIONS, R.drawable.mentioned_me);
        mentionsTag.setTitle(ApplicationDelegate.getString(R.string.Mentions));
        tagsAdapter.add(mentionsTag);

        starredItemsTag = new SearchTag(ITEM_ID_STARRED_ITEMS, R.drawable.favorites_items);
        starredItemsTag.setTitle(ApplicationDelegate.getString(R.string.Favorited_Items));
        tagsAdapter.add(starredItemsTag);

        mLvTags.setAdapter(tagsAdapter);
        mLvTags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The long item id is cast to int and compared with the tag ids; any other id is
                // ignored.
                switch ((int) id) {
                    case ITEM_ID_MENTIONS:
                        clickOnMentions();
                        break;

                    case ITEM_ID_STARRED_ITEMS:
                        clickOnStarredItems();
                        break;

                    default:
                        break;
                }
            }
        });
    }

    private void setupTabs() {
        // setup has to run before any createTab call. Each returned TextView is kept so that
        // result counts can be written into its header later.
        mTabs.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        messagesCountView = createTab(TAG_MESSAGES, R.string.Messages, MessagesResultFragment.class, createBundleWithEntity());
        pagesCountView = createTab(TAG_PAGES, R.string.Pages, PagesResultFragment.class, createBundleWithEntity());
        todoCountView = createTab(TAG_TODO, R.string.To_Do_, TodoResultFragment.class, createBundleWithEntity());
    }
}
