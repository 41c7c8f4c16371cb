/*
 * Base search screen with a keyword box, a cancel button, a tab host for result tabs and a
 * switcher between two panes; the search itself is left to subclasses through onActionSearch. The
 * keyboard search action with non-empty text shows the second pane and calls onActionSearch, and
 * emptying the box shows the first pane again. Subclasses add tabs with createTab and can push the
 * mentions or favorites screens onto the stack container with clickOnMentions and
 * clickOnStarredItems. Both pass arguments that createBundleWithEntity builds from the entity set
 * through setEntity.
 */
package com.belrazo.binder.ui.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.widget.ClearableEditText;

import org.parceler.Parcels;

public abstract class AbsSearchActivity<T extends EntityBase> extends MXActivity
        implements FragmentManager.OnBackStackChangedListener, ClearableEditText.OnEventListener {
    protected FragmentTabHost mTabs;
    protected ListView mLvTags;
    protected ClearableEditText mSearchBox;
    private ViewSwitcher searchResultSwitcher;
    private Button cancelButton;

    /**
     * Subject of the search, set by subclasses; createBundleWithEntity passes it on only when it
     * is a UserObject or BinderObject.
     */
    private T entity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        // mRootView is inherited from MXActivity and set to the layout's root view here.
        mRootView = super.findViewById(R.id.MX_RootView);

        mLvTags = (ListView) findViewById(R.id.main_search_result_listview);

        mTabs = (FragmentTabHost) findViewById(R.id.main_search_result_tabhost);
        // Cancel
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIDevice.hideSoftKeyboard(AbsSearchActivity.this);
                finish();
            }
        });

        mSearchBox = (ClearableEditText) findViewById(R.id.msb_keyword);
        mSearchBox.setOnEventListener(this);
        mSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String text = mSearchBox.getText().toString();
                    // Empty text returns false, so the action is not consumed and no search runs.
                    if (TextUtils.isEmpty(text)) {
                        return false;
                    }
                    // Child 1 is the pane shown once a search starts; onTextChanged switches back
                    // to child 0.
                    searchResultSwitcher.setDisplayedChild(1);
                    onActionSearch(text);
                    return true;
                }
                return false;
            }
        });

        // Looked up after the editor listener is set; the listener reads it only when an action
        // arrives, after onCreate has returned.
        searchResultSwitcher = (ViewSwitcher) findViewById(R.id.search_result_container);

        // Register the OnBackStackChangedListener
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void onBackStackChanged() {
    }

    @Override
    public void onTextChanged(String text) {
        // Only an empty box resets the switcher; non-empty edits keep the current pane until the
        // next search action.
        if(TextUtils.isEmpty(text))
            searchResultSwitcher.setDisplayedChild(0);
    }

    @Override
    public void onTextCleared() {
    }

    /**
     * Called with the non-empty keyword after the results pane is shown.
     */
    protected abstract void onActionSearch(String text);

    protected void setEntity(T t) { this.entity = t; }

    /**
     * tabId becomes the top compound drawable resource, and 0 means no icon, as createTab passes.
     * Text is opaque white over the segment selector background.
     */
    protected TextView createTabIndicator(int tabId, int texId) {
        TextView indicator = (TextView)getLayoutInflater().inflate(R.layout.segment_indicator, null);
        indicator.setTextColor(0xFFFFFFFF);
        indicator.setText(texId);
        indicator.setCompoundDrawablesWithIntrinsicBounds(0, tabId, 0, 0);
        indicator.setBackgroundResource(R.drawable.selector_segment_search);
        return indicator;
    }

    protected void clickOnMentions() {
        Bundle args = createBundleWithEntity();
        // The embed subclass is created by class name with the entity arguments; the cast holds
        // because EmbedMentionsFragment extends MentionsFragment.
        MentionsFragment target = (MentionsFragment) Fragment.instantiate(this,
                EmbedMentionsFragment.class.getName(), args);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Added on top of the container rather than replacing it, and put on the back stack so
        // popping removes it. commitAllowingStateLoss lets the commit run even after state is
        // saved, but then the change is lost on restore.
        ft.add(R.id.stack_container, target, null);
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    protected void clickOnStarredItems() {
        Bundle args = createBundleWithEntity();
        // Same steps as clickOnMentions, with the favorites fragment.
        FavoritesFragment target = (FavoritesFragment) Fragment.instantiate(this,
                EmbedFavoritesFragment.class.getName(), args);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.stack_container, target, null);
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    @Nullable
    protected Bundle createBundleWithEntity() {
        Bundle args = null;
        // Only the id and object id are copied into a value object, which Parceler wraps under the
        // key entity; other entity types add nothing.
        if (entity instanceof UserObject) {
            args = new Bundle();
            UserObjectVO value = new UserObjectVO();
            value.setItemId(entity.getId());
            value.setObjectId(entity.getObjectId());
            args.putParcelable("entity", Parcels.wrap(value));
        } else if (entity instanceof BinderObject) {
            args = new Bundle();
            BinderObjectVO value = new BinderObjectVO();
            value.setItemId(entity.getId());
            value.setObjectId(entity.getObjectId());
            args.putParcelable("entity", Parcels.wrap(value));
        }

        // Falls back to an empty bundle so the global flag can always be added.
        if (args == null) {
            args = new Bundle();
        }
        // Stored as 1 or 0; with the default isGlobal this is 1.
        args.putInt("global_search_from", isGlobal() ? 1 : 0);
        return args;
    }

    /**
     * Default is true; the method is public and not final, so subclasses may override it.
     */
    public boolean isGlobal() {
        return true;
    }

    protected TextView createTab(String tabTag, int resId, Class clzss) {
        Bundle args = new Bundle();
        // The tab tag also reaches the tab's fragment under search_result_tab.
        args.putString("search_result_tab", tabTag);
        return createTab(tabTag, resId, clzss, args);
    }

    protected TextView createTab(String tabTag, int resId, Class clazz, Bundle args) {
        TextView tab = createTabIndicator(0, resId);
        // The tab host creates clazz with args when the tab is shown.
        mTabs.addTab(mTabs.newTabSpec(tabTag).setIndicator(tab), clazz, args);
        return tab;
    }
}
