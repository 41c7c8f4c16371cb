/*
 * Hosts global search: a list of shortcut tags (mentions, starred items, my to-do) above two
 * result tabs, Binders and Contacts, each shown by its own fragment. Fragments read the search box
 * text through getKeyword. Each fragment reports its result count through updateResultCount, which
 * relabels the matching tab. A GlobalSearchPresenter receives search actions and supplies the
 * mention and starred-item counts for the tag titles. Tags and tabs are built in onCreate before
 * the presenter attaches, so its count callbacks find the tags already made.
 */
package com.belrazo.binder.ui.search.global;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.search.AbsSearchActivity;
import com.belrazo.binder.ui.search.AbsSearchResultsFragment;
import com.belrazo.binder.ui.search.SearchTagsAdapter;
import com.belrazo.binder.ui.todo.MyTodoActivity;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.SearchTag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlobalSearchActivity extends AbsSearchActivity<UserObject> implements AbsSearchResultsFragment.OnSearchListener, GlobalSearchView {

    private final static Logger logger = LoggerFactory.getLogger(GlobalSearchActivity.class);

    public static final String TAG_CONTACTS = "Contacts";
    public static final String TAG_BINDERS = "Binders";

    /**
     * The tag click listener switches on the clicked item id against these values.
     */
    public static final int ITEM_ID_MENTIONS = 0;
    public static final int ITEM_ID_STARRED_ITEMS = 1;
    public static final int ITEM_ID_PINNED_ITEMS = 2;
    public static final int ITEM_ID_MY_TODO = 3;

    private TextView contactsTabLabel;
    private TextView bindersTabLabel;

    private SearchTagsAdapter tagsAdapter;

    private SearchTag starredItemsTag;
    private SearchTag mentionsTag;

    private GlobalSearchPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The search is scoped to the signed-in user, taken from the profile interactor.
        super.setEntity(MyProfileInteractorImpl.getInstance().getCurrentUser());
        setupTags();
        setupTabs();
        presenter = new GlobalSearchPresenterImpl();
        // The presenter takes no initial data; onViewCreate then attaches this activity as its
        // view.
        presenter.initialize(null);
        presenter.onViewCreate(this);
    }

    @Override
    protected void onDestroy() {
        // The view is detached before cleanup, so nothing reaches the activity while it is torn
        // down.
        if (presenter != null) {
            presenter.onViewDestroy();
            presenter.cleanup();
        }
        super.onDestroy();
    }

    @Override
    public String getKeyword() {
        // Returns null when there is no search box, which leaves a fragment without a starting
        // keyword.
        if (mSearchBox != null) {
            return mSearchBox.getText().toString();
        }
        return null;
    }

    @Override
    public void updateResultCount(Object source, int count) {

        // The source is matched by class, so a count from any other caller is ignored.
        if (BindersResultFragment.class.isInstance(source)) {
            showBindersCount(count);
        } else if (ContactsResultFragment.class.isInstance(source)) {
            showContactsResultCount(count);
        }
    }

    @Override
    protected void onActionSearch(String keyword) {
        if (presenter != null) {
            // Called with the entered keyword; the presenter set in onCreate decides what to run.
            presenter.search(keyword);
        }
    }

    @Override
    public void showMentionsCount(int count) {
        // A zero or negative count shows the bare title; a count of 4 shows the Mentions string
        // followed by (4).
        if (count > 0) {
            mentionsTag.setTitle(String.format("%s(%d)", getString(R.string.Mentions), count));
        } else {
            mentionsTag.setTitle(ApplicationDelegate.getString(R.string.Mentions));
        }
        // Titles are changed in place, so the adapter must be told to redraw.
        tagsAdapter.notifyDataSetChanged();
    }

    @Override
    public void showStarredItemsCount(int count) {
        if (count > 0) {
            // The count goes in as a format argument of the Favorited_Itemsx string; otherwise the
            // plain title is used.
            starredItemsTag.setTitle(ApplicationDelegate.getString(R.string.Favorited_Itemsx, count));
        } else {
            starredItemsTag.setTitle(ApplicationDelegate.getString(R.string.Favorited_Items));
        }
        tagsAdapter.notifyDataSetChanged();
    }

    @Override
    public void showContactsResultCount(int count) {
        if (contactsTabLabel != null) {
            // Example: a count of 5 shows the Contacts string followed by " (5)".
            contactsTabLabel.setText(String.format("%s (%d)", ApplicationDelegate.getString(R.string.Contacts), count));
        }
    }

    public static Intent getStartIntent(Context context) {
        return new Intent(context, GlobalSearchActivity.class);
    }

    /**
     * Builds the three tag rows in display order and wires their clicks by item id.
     */
    private void setupTags() {
        // tags section
        tagsAdapter = new SearchTagsAdapter(this);

        mentionsTag = new SearchTag(ITEM_ID_MENTIONS, R.drawable.mentioned_me);
        mentionsTag.setTitle(ApplicationDelegate.getString(R.string.Mentions));
        tagsAdapter.add(mentionsTag);

        starredItemsTag = new SearchTag(ITEM_ID_STARRED_ITEMS, R.drawable.favorites_items);
        starredItemsTag.setTitle(ApplicationDelegate.getString(R.string.Favorited_Items));
        tagsAdapter.add(starredItemsTag);

        SearchTag myTodoTag = new SearchTag(ITEM_ID_MY_TODO, R.drawable.search_todo_item);
        myTodoTag.setTitle(ApplicationDelegate.getString(R.string.My_To_Do));
        tagsAdapter.add(myTodoTag);

        mLvTags.setAdapter(tagsAdapter);

        mLvTags.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks on an id with no case here are ignored.
                switch ((int) id) {
                    case ITEM_ID_MENTIONS:
                        // Mentions
                        clickOnMentions();
                        break;

                    case ITEM_ID_STARRED_ITEMS:
                        // Starred Items
                        clickOnStarredItems();
                        break;

                    case ITEM_ID_MY_TODO:
                        // My To Dos
                        openMyTodo();
                        break;
                }
            }
        });
    }

    private void setupTabs() {
        // Tabs swap fragments into realtabcontent through the support fragment manager; createTab
        // returns each tab's label, so counts can be written into it later.
        mTabs.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        bindersTabLabel = createTab(TAG_BINDERS, R.string.Binders, BindersResultFragment.class);
        contactsTabLabel = createTab(TAG_CONTACTS, R.string.Contacts, ContactsResultFragment.class);
    }

    private void showBindersCount(int count) {
        if (bindersTabLabel != null) {
            bindersTabLabel.setText(String.format("%s (%d)", ApplicationDelegate.getString(R.string.Binders), count));
        }
    }

    private void openMyTodo() {
        // Opens the to-do screen with no fragment name or arguments.
        UIDevice.showAdaptiveUI(this, MyTodoActivity.class, null, null, true);
    }
}
