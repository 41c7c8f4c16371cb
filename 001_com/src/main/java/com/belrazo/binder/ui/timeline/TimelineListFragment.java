/*
 * Shows the user's binders and meets as a filterable list and acts as the view for
 * TimelinePresenterImpl. The fragment creates the presenter and gives it to TimelineListAdapter as
 * the data source. The presenter then pushes lists back through setListItems and the notifyItems
 * methods, and calls the TimelineView methods here to open binders, settings and meet screens. A
 * header above the list shows the active filter (all, favorites, unread or a category). Tapping
 * the header asks the presenter for categories; they come back through showFilters into a
 * drop-down list, and the chosen row sets the adapter's filter type. A data-set observer on the
 * adapter re-runs updateFilterView on every change, so the header text, logo and arrow track
 * whether the list is empty.
 */
package com.belrazo.binder.ui.timeline;

import android.animation.Animator;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.calendar.MeetInfoFragment;
import com.belrazo.binder.ui.calendar.MeetJoinFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.contacts.DirectMessageFragment;
import com.belrazo.binder.ui.conversation.settings.AbsBinderSettingsFragment;
import com.belrazo.binder.ui.conversation.settings.BinderSettingsFragment;
import com.belrazo.binder.ui.conversation.settings.ConversationSettingsFragment;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.binder.ui.meet.ring.RingManager;
import com.belrazo.binder.ui.notification.MXNotificationHelper;
import com.belrazo.binder.ui.timeline.create.AddTypeFragment;
import com.belrazo.binder.ui.timeline.filter.FilterListAdapter;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.L;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;

import icepick.Icepick;
import icepick.State;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

/**
 * One object handles clicks on the header buttons and the add-menu rows, long clicks, list row
 * clicks, and meet actions raised by the adapter's cards, so every listener callback below
 * dispatches on the view id or the argument it receives.
 */
public class TimelineListFragment extends MvpFragment<TimelinePresenter>
        implements View.OnClickListener
        , View.OnLongClickListener
        , AdapterView.OnItemClickListener
        , TimelineListAdapter.TimeLineMeetListener
        , TimelineView
        , Observer {
    private static Logger logger = LoggerFactory.getLogger(TimelineListFragment.class);

    /**
     * Saved in onSaveInstanceState and restored in onCreate through Icepick, so on a tablet the
     * highlighted binder survives recreation; onViewCreated hands it back to the adapter.
     */
    @State
    public String mSelectedBinderId;
    private Handler handler = new Handler();
    private ImageView logoView;
    private View headerView;
    private ListView listView;
    private TimelineListAdapter adapter;
    private DataSetObserver adapterObserver;

    private TextView filterText;
    private ViewFlipper networkFlipper;
    private Button createConversationButton;
    private Button globalSearchButton;


    private ListView filterList;
    private FilterListAdapter filterAdapter;
    private ViewGroup filterLayout;
    private ImageView dropdownView;
    /**
     * Starts as FilterListAdapter.mock_all_binder, so the filter list has a checked row before the
     * user picks one; onFilterItemSelected replaces it with whatever row is tapped.
     */
    private UserCategory selectedCategory = FilterListAdapter.mock_all_binder;

    /**
     * Built on the first showAddMenu call and reused after that, so its row listeners are attached
     * only once.
     */
    private PopupWindow addMenuPopup;

    private View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("onCreate");
        super.onCreate(savedInstanceState);

        // Restoring comes before any view work, so mSelectedBinderId is already set when
        // onViewCreated reads it.
        Icepick.restoreInstanceState(this, savedInstanceState);
        // The presenter and the adapters are made here rather than in onCreateView, so they last
        // for the fragment instance while views rebuilt in onViewCreated attach to the same
        // adapter.
        mPresenter = new TimelinePresenterImpl();
        mPresenter.initialize(null);

        // The presenter is passed twice, once cast to TimelineProvider as the data source and once
        // as the presenter; the cast throws ClassCastException if TimelinePresenterImpl stops
        // implementing TimelineProvider.
        adapter = new TimelineListAdapter(getActivity(), (TimelineProvider) mPresenter, mPresenter);

        // receive meet actions from the cards in the listview
        adapter.setTimeLineMeetListener(this);

        // Both callbacks refresh the header, so any clear, add, remove or filter pass that
        // notifies the adapter also updates the title, logo and arrow.
        adapterObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                updateFilterView();
            }

            @Override
            public void onInvalidated() {
                updateFilterView();
            }
        };
        adapter.registerDataSetObserver(adapterObserver);

        filterAdapter = new FilterListAdapter(getActivity());
        logger.debug("onCreate done");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The observer is removed before recycling so no header refresh runs during teardown;
        // nulling adapter makes the notify methods, onItemClick and the context menu return early
        // afterwards.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(adapterObserver);
            ImageRecycler.recycleAdapterView(adapter);
            adapter = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_timeline_list, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        headerView = view.findViewById(R.id.header_view);
        // With organisation nav customising on, the layout's background drawable is dropped and
        // the header is painted with the brand colour instead.
        if(OrgBranding.getInstance().isNavCustomizeEnabled())
        {
            headerView.setBackgroundDrawable(null);
            headerView.setBackgroundColor(OrgBranding.getInstance().getNavBgColor());
        }

        logoView = (ImageView) view.findViewById(R.id.iv_logo);

        networkFlipper = (ViewFlipper) view.findViewById(R.id.flipper_network);
        // Starts on child 2, the child updateConnectionStatus shows for status 1, until the
        // presenter reports a status.
        networkFlipper.setDisplayedChild(2);
        ImageView ivNetworkIndicator = (ImageView)view.findViewById(R.id.iv_network_indicator);
        // The indicator may be missing from the inflated layout; where present, a long press on it
        // sends logs, as a long press on the create button does.
        if(ivNetworkIndicator != null) {
            ivNetworkIndicator.setOnLongClickListener(this);
        }

        createConversationButton = (Button) view.findViewById(R.id.create_conversation_button);
        createConversationButton.setOnLongClickListener(this);
        createConversationButton.setOnClickListener(this);

        globalSearchButton = (Button) view.findViewById(R.id.global_search_button);
        // In two-pane mode the search button is hidden.
        globalSearchButton.setVisibility(AndroidUtils.isTwoPaneMode(getContext()) ? View.GONE : View.VISIBLE);
        globalSearchButton.setOnClickListener(this);

        filterText = (TextView) view.findViewById(R.id.binder_filter);
        CalligraphyUtils.applyFontToTextView(getActivity(), filterText, "fonts/ProximaNova-Bold.otf");
        filterText.setOnClickListener(this);

        // The adapter outlives the view, so its filter type restores the header text after
        // recreation. Type 3 shows selectedCategory's name, or Default_Category when that category
        // is the default one; with a null category the layout's own text stays.
        if (adapter != null) {
            switch (adapter.getFilterType()) {
                case 0:
                    filterText.setText(R.string.All);
                    break;
                case 1:
                    filterText.setText(R.string.Favorites);
                    break;
                case 2:
                    filterText.setText(R.string.Unread);
                    break;
                case 3:
                    if (selectedCategory != null) {
                        if (selectedCategory.isDefault()) {
                            filterText.setText(R.string.Default_Category);
                        } else {
                            filterText.setText(selectedCategory.getName());
                        }
                    }
                    break;
            }
        }

        dropdownView = (ImageView) view.findViewById(R.id.iv_binder_dropdown);
        dropdownView.setOnClickListener(this);
        // The listener is attached to the arrow's ViewPropertyAnimator, so it fires for every
        // rotation and scale started in updateDropdownArrow or by the filter layout click. When
        // one ends while the fragment is visible, the header text uses text_size_14 if the filter
        // list is open and h1 if it is closed.
        dropdownView.animate().setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (filterLayout != null && isVisible()) {
                    boolean bExpanded = filterLayout.getVisibility() == View.VISIBLE;
                    if (filterText != null) {
                        filterText.setTextSize(TypedValue.COMPLEX_UNIT_PX, bExpanded ? ApplicationDelegate.getDimen(R.dimen.text_size_14) : ApplicationDelegate.getDimen(R.dimen.h1));
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        filterList = (ListView) view.findViewById(R.id.filter_list);
        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onFilterItemSelected(parent, view, position, id);
            }
        });
        filterLayout = (ViewGroup) view.findViewById(R.id.filter_layout);
        // A click that reaches the filter layout itself closes it and detaches its adapter. The
        // arrow is rotated back by -180 relative to its current angle rather than set to a fixed
        // angle, and the header is not refreshed here.
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterLayout.setVisibility(View.GONE);
                filterList.setAdapter(null);
                if (dropdownView != null) {
                    dropdownView.animate().rotationBy(-180).start();
                }
            }
        });

        listView = (ListView) view.findViewById(android.R.id.list);
        emptyView = view.findViewById(R.id.empty);
        listView.setOnCreateContextMenuListener(this);
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {
            public void onMovedToScrapHeap(View view) {
            }
        });
        listView.setSelector(R.drawable.time_line_list_selector);
        listView.setOnItemClickListener(this);
        // Tells the adapter when the list is moving. On reaching idle, notifyDataSetChanged binds
        // the visible rows again with scrolling off.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastScrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                lastScrollState = scrollState;
                if (lastScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    adapter.setScrolling(false);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.setScrolling(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listView.setAdapter(adapter);
        if (AndroidUtils.isTablet(getActivity())) {
        }

        // The presenter is attached only after the list has its adapter, so any data it pushes in
        // onViewCreate finds listView and the header views in place.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }

        // Sets the header for the current adapter contents before the presenter delivers any data.
        updateFilterView();

        // On a tablet, re-highlights the binder restored by Icepick.
        if (AndroidUtils.isTablet(getActivity()) && mSelectedBinderId != null) {
            adapter.setSelectedBinderId(mSelectedBinderId);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Once the view or adapter is gone, the default menu is built instead.
        if (listView == null || adapter == null) {
            super.onCreateContextMenu(menu, v, menuInfo);
            return;
        }
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;
        UserBinder binder = adapter.getItem(position);
        // Null rows, meets and binders whose status is 10 get no custom items.
        if (binder == null || binder.isMeet() || binder.getStatus() == 10) {
            super.onCreateContextMenu(menu, v, menuInfo);
            return;
        }

        menu.setHeaderTitle(BinderUtil.getDisplayTitle(binder));
        // Every item is in group 16, so onContextItemSelected only handles these. Item ids 3 to 6
        // match the cases in handleContextItem. Mark As Read is offered only when unread feeds
        // exist, and the favorite and notification labels offer the opposite of the binder's
        // current state.
        if(binder.getUnreadFeedCount() > 0)
            menu.add(16, 3, 0, R.string.Mark_As_Read);
        boolean isFavorite = binder.isFavorite();
        menu.add(16, 5, 0, isFavorite?R.string.Unfavorite:R.string.Favorite);
        boolean isNotificationOff = binder.isNotificationOff();
        menu.add(16, 6, 0,isNotificationOff?R.string.notification_on:R.string.notification_off);
        menu.add(16, 4, 0, R.string.Settings);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int groupId = item.getGroupId();
        // Items from this fragment's menu are handled, but the super result is still returned.
        if (groupId == 16) {
            handleContextItem(item);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        logger.debug("onResume");
    }

    /**
     * Filter totals are counted over the full incoming list before any filtering. Auto-notify is
     * turned off so clear and addAll don't each refresh the list, and filter() then rebuilds what
     * is shown. The empty view is attached only here, so the placeholder cannot appear before the
     * first list arrives.
     */
    public void setListItems(List<UserBinder> items) {
        if (filterAdapter != null) {
            filterAdapter.updateTotalNumbers(items);
        }
        if (adapter != null) {
            adapter.setNotifyOnChange(false);
            adapter.clear();
            adapter.addAll(items);
            adapter.filter();
        }
        listView.setEmptyView(emptyView);
    }

    /**
     * A null or empty list changes nothing; filter totals are not recounted here, unlike in
     * setListItems.
     */
    public void notifyItemsAdded(List<UserBinder> items) {
        if (adapter == null) {
            return;
        }
        if (items != null && !items.isEmpty()) {
            adapter.setNotifyOnChange(false);
            adapter.addAll(items);
            adapter.filter();
        }
    }

    /**
     * Each updated binder is removed and the new copies are appended, so replacement depends on
     * remove matching the old entry. filter() runs even when the list is null or empty.
     */
    public void notifyItemsUpdated(List<UserBinder> items) {
        if (adapter == null) {
            return;
        }
        if (items != null && !items.isEmpty()) {
            adapter.setNotifyOnChange(false);
            for (UserBinder item : items) {
                adapter.remove(item);
            }
            adapter.addAll(items);
        }
        adapter.filter();
    }

    /**
     * Unlike the add and update paths, this does not run filter(); the list is refreshed directly,
     * and only when something was removed.
     */
    public void notifyItemsDeleted(List<UserBinder> items) {
        if (adapter == null) {
            return;
        }
        if (items != null && !items.isEmpty()) {
            adapter.setNotifyOnChange(false);
            for (UserBinder item : items) {
                adapter.remove(item);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Passes the binder under the tapped row to the presenter, which decides what to open.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter == null) {
            return;
        }
        UserBinder userBinder = adapter.getItem(position);
        if (mPresenter != null) {
            mPresenter.onItemClick(userBinder);
        }
    }

    /**
     * The header text and the arrow share one toggle. If the filter list is open it is closed
     * locally and the arrow refreshed; otherwise the presenter is asked for categories and replies
     * through showFilters. The popup rows dismiss the popup before navigating, which restores the
     * window alpha through its dismiss listener.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.create_conversation_button) {
            showAddMenu(v);

        } else if (id == R.id.binder_filter ||
                id == R.id.iv_binder_dropdown) {
            if (filterLayout != null && filterLayout.getVisibility() == View.VISIBLE) {
                filterLayout.setVisibility(View.GONE);
                updateFilterView();
            } else {
                mPresenter.onFilterButtonClick();
            }
        } else if (id == R.id.global_search_button) {
            Navigator.navigateToGlobalSearch(getActivity());
        } else if (id == R.id.item_add_group_conversation) {
            addMenuPopup.dismiss();
            openGroupInvite();
        } else if (id == R.id.item_add_direct_message) {
            addMenuPopup.dismiss();
            openDirectMessage();
        } else if (id == R.id.item_meet_now) {
            addMenuPopup.dismiss();
            openMeetNow();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    /**
     * Only the create button and the network indicator consume the long press; any other view
     * returns false so normal handling continues.
     */
    @Override
    public boolean onLongClick(View v) {
        boolean consumed = false;
        int id = v.getId();
        if (id == R.id.create_conversation_button
                || id == R.id.iv_network_indicator) {
            sendLogs();
            consumed = true;
        }
        return consumed;
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
    }

    /**
     * Acts only when a host open-chat listener is registered and the binder is non-null. The
     * target view is -1 when a tablet reopens the binder that is already selected, and 0
     * otherwise. The binder is copied into a UserBinderVO and wrapped with Parceler so it can
     * travel in the Bundle.
     */
    @Override
    public void openBinder(UserBinder userBinder) {
        if (MXUICustomizer.getOpenChatEventListener() != null && userBinder != null) {
            Bundle args = new Bundle();
            if (AndroidUtils.isTablet(getActivity()) &&
                    TextUtils.equals(userBinder.getBinderId(), mSelectedBinderId))
                args.putInt("@BELRAZO_BINDER_TARGET_VIEW@", -1);
            else {
                args.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
            }

            UserBinderVO vo = new UserBinderVO();
            vo.copyFrom(userBinder);
            args.putParcelable("UserBinderVO", Parcels.wrap(vo));
            MXUICustomizer.getOpenChatEventListener().intentToOpenBinder(userBinder.getBinderId(), args);
        }
    }

    /**
     * The meet is copied into a UserBinderVO and stored under that class's simple name.
     */
    @Override
    public void openMeetInfo(UserBinder meet) {
        UserBinderVO meetVO = new UserBinderVO();
        meetVO.copyFrom(meet);
        Bundle args = new Bundle();
        args.putParcelable(UserBinderVO.class.getSimpleName(), Parcels.wrap(meetVO));
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), MeetInfoFragment.class.getName(), args, "meet_info_fragment");
    }

    /**
     * Conversations open ConversationSettingsFragment and other binders open
     * BinderSettingsFragment, both with the same timeline start arguments.
     */
    @Override
    public void showBinderSettings(UserBinder userBinder) {
        Bundle args = AbsBinderSettingsFragment.getStartArgumentsForTimeline(userBinder);
        if (userBinder.isConversation()) {
            UIDevice.showAdaptiveUI(getActivity(),
                    Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    ConversationSettingsFragment.class.getName(),
                    args,
                    "conversation_settings");
        } else {
            UIDevice.showAdaptiveUI(getActivity(),
                    Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    BinderSettingsFragment.class.getName(),
                    args,
                    "binder_settings");
        }
    }

    @Override
    public void showAddType() {
        UIDevice.showAdaptiveUI(getActivity(),
                Navigator.getActivity(Navigator.STACK_ACTIVITY),
                AddTypeFragment.class.getName(),
                null,
                AddTypeFragment.TAG);
    }

    /**
     * Status 3 shows child 0, 2 shows child 1 and 1 shows child 2; any other value leaves the
     * current child showing.
     */
    @Override
    public void updateConnectionStatus(int connectionStatus) {
        switch (connectionStatus) {

            case 3:
                networkFlipper.setDisplayedChild(0);
                break;
            case 2:
                networkFlipper.setDisplayedChild(1);
                break;
            case 1:
                networkFlipper.setDisplayedChild(2);
                break;
            default:
                break;
        }
    }

    /**
     * Each case reads the row position from the item's menu info and fetches the binder from the
     * adapter again. Favorite and mute pass the inverse of the binder's current flag, so each
     * works as a toggle.
     */
    private void handleContextItem(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case 0: // Delete
            case 1: // Leave
                AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                if (adapter != null) {
                    UserBinder binder = adapter.getItem(menuInfo.position);
                    showLeaveConfirmDialog(binder);
                }
                break;
            case 3: // Mark As Read
                menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                if (adapter != null) {
                    UserBinder binder = adapter.getItem(menuInfo.position);
                    if (mPresenter != null) {
                        // The binder's system notification is cleared along with marking it read
                        // through the presenter.
                        mPresenter.markAsRead(binder);
                        MXNotificationHelper.clearNotificationByBinderId(binder.getBinderId());
                    }
                }
                break;
            case 4: // Settings
                menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                if (adapter != null) {
                    UserBinder binder = adapter.getItem(menuInfo.position);
                    if (mPresenter != null) {
                        mPresenter.onMenuSettings(binder);
                    }
                }
                break;
            case 5: // Favorite
                menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                if (adapter != null) {
                    UserBinder binder = adapter.getItem(menuInfo.position);
                    if (mPresenter != null) {
                        mPresenter.markAsFavorite(binder, !binder.isFavorite());
                    }
                }
                break;
            case 6: // mute or unmute
                menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                if (adapter != null) {
                    UserBinder binder = adapter.getItem(menuInfo.position);
                    if (mPresenter != null) {
                        mPresenter.mute(binder, !binder.isNotificationOff());
                    }
                }
                break;

        }
    }

    /**
     * Owners are warned that the chat ends and its history is deleted for all members, with a
     * Delete button; everyone else is asked to leave, with a Leave button. The positive button
     * calls back into this fragment's onClickPositive.
     */
    private void showLeaveConfirmDialog(UserBinder binder) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String message = null;
        int positiveBtnResId;
        if (binder.isOwner()) {
            message = ApplicationDelegate.getString(R.string.This_chat_will_be_ended_and_the_history_will_be_permanently_deleted_for_all_members_Do_you_want_to_continue);
            positiveBtnResId = R.string.Delete;
        } else {
            message = ApplicationDelegate.getString(R.string.Do_you_want_to_leave_chat);
            positiveBtnResId = R.string.Leave;
        }
        builder.setMessage(message);
        builder.setPositiveButton(positiveBtnResId, this);
        AlertDialogFragment dlg = builder.create();
        dlg.show(getFragmentManager(), "delete_confirm_dlg");
    }

    @Override
    public void showFilters(List<UserCategory> categories) {
        // Without an adapter there is nothing to count or filter, so the request is dropped with
        // an error log.
        if (adapter == null) {
            logger.error("binderFilterPressed(), adapter is null");
            return;
        }
        if (filterLayout != null) {
            // Opening recounts totals over the unfiltered values when the adapter has them, else
            // over the visible items, so category badges count every binder. addAll replaces
            // the categories listed before, so each opening lists them once.
            if (filterLayout.getVisibility() == View.GONE) {
                if (filterAdapter != null) {
                    if (adapter.getOriginalValues() != null) {
                        filterAdapter.updateTotalNumbers(adapter.getOriginalValues());
                    } else {
                        filterAdapter.updateTotalNumbers(adapter.getItems());
                    }

                    filterAdapter.setCheckedCategory(selectedCategory);
                    filterAdapter.addAll(categories);
                }
                filterList.setAdapter(filterAdapter);
                filterLayout.setVisibility(View.VISIBLE);
            } else {
                // If the list is already open, this call closes it instead.
                filterLayout.setVisibility(View.GONE);
            }
        }
        // Runs on both branches, so the arrow turns to match the new open or closed state.
        updateFilterView();
    }

    /**
     * The branch depends on the row's view type, not its position. Types 0 to 2 set filter types 0
     * to 2 with fixed titles. Types 3, 4 and 6 are categories titled by name, and type 5 is the
     * category titled Default_Category; all four set filter type 3. For example, a row of view
     * type 2 sets the title to Unread and the filter type to 2. selectedCategory is stored for
     * every row, and the list is closed first so the final updateFilterView turns the arrow back
     * to its collapsed state.
     */
    private void onFilterItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (filterLayout != null) {
            filterLayout.setVisibility(View.GONE);
        }

        UserCategory category = (UserCategory) parent.getItemAtPosition(position);
        selectedCategory = category;

        int itemViewType = parent.getAdapter().getItemViewType(position);
        switch (itemViewType) {
            //All
            case 0:
                filterText.setText(R.string.All);
                adapter.setFilterType(0);
                break;
            //Favorites
            case 1:
                filterText.setText(R.string.Favorites);
                adapter.setFilterType(1);
                break;
            //Unread
            case 2:
                filterText.setText(R.string.Unread);
                adapter.setFilterType(2);
                break;
            //Custom category
            case 3:
            case 4:
            case 6:
                selectCategory(category);
                filterText.setText(category.getName());
                adapter.setFilterType(3);
                break;
            case 5:
                selectCategory(category);
                filterText.setText(R.string.Default_Category);
                adapter.setFilterType(3);
                break;
        }

        updateFilterView();
    }

    /**
     * Keeps the fragment's selected category and the adapter's in step, so the header text in
     * onViewCreated matches what the adapter filters by.
     */
    private void selectCategory(UserCategory category) {
        selectedCategory = category;
        adapter.setSelectedCategory(category);
    }

    /**
     * The arrow and header clicks are offered only when the adapter has rows. With filter type 0,
     * a non-empty list shows All with no logo, while an empty list shows blank text with the grey
     * logo, a header that cannot be clicked and a hidden arrow. Other filter types keep their text
     * in either case.
     */
    private void updateFilterView() {
        int type = adapter.getFilterType();
        boolean bShowLogo = false;
        boolean bShowDropdown = false;
        if (adapter != null && !adapter.isEmpty()) {
            bShowDropdown = true;
            if (type == 0) {
                filterText.setText(R.string.All);
            }
        } else {
            if (type == 0) {
                filterText.setText("");
                bShowLogo = true;
            }
        }

        filterText.setClickable(bShowDropdown);
        if (bShowLogo) {
            filterText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_belrazo_logo_gray, 0, 0, 0);
        } else {
            filterText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        dropdownView.setVisibility(bShowDropdown ? View.VISIBLE : View.GONE);
        if (bShowDropdown) {
            updateDropdownArrow();
        }
    }

    /**
     * Expanded means rotation 180 and scale 1.0; collapsed means rotation 0 and scale 0.8. The
     * three animations share one ViewPropertyAnimator, so each end fires the text-size listener
     * set in onViewCreated.
     */
    private void updateDropdownArrow() {
        boolean bExpanded = false;
        if (filterLayout != null) {
            bExpanded = filterLayout.getVisibility() == View.VISIBLE;
        }
        if (dropdownView != null) {
            dropdownView.setVisibility(View.VISIBLE);
            dropdownView.animate().rotation(bExpanded ? 180 : 0).start();
            dropdownView.animate().scaleX(bExpanded ? 1.0f : 0.8f).start();
            dropdownView.animate().scaleY(bExpanded ? 1.0f : 0.8f).start();
        }
    }

    /**
     * The subject carries the current time in month-day-year form with milliseconds, and the body
     * lists the app name, product version, build number, device model and OS release, one per
     * line.
     */
    private void sendLogs() {
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss.SSS");
        L.sendLogs(getActivity(), "Brightdesk Production Logs At: " + formatter.format(System.currentTimeMillis()),
                String.format("Product Name: [%s]\n", ApplicationDelegate.getString(R.string.belrazo_app_name))
                        + String.format("Product Version: [%s]\n", "3.4.1")
                        + String.format("Product Build Number: [%s]\n", 160803)
                        + String.format("Device: [%s]\n", android.os.Build.MODEL)
                        + String.format("OS Version: [%s]\n", android.os.Build.VERSION.RELEASE));
    }

    /**
     * Returns null when the fragment has no adapter or the adapter has no first binder.
     */
    public UserBinder getFirstBinderOrChat() {
        if (adapter != null && adapter.getFirstBinder() != null) {
            return adapter.getFirstBinder();
        }
        return null;
    }

    /**
     * Works only on tablets. An id the adapter doesn't know returns before anything changes. The
     * selection is posted so it runs after the list lays out: a row already on screen is checked,
     * and any other row is scrolled to with setSelection. The id is stored both here and in the
     * adapter so the highlight survives a refresh and recreation.
     */
    public void setSelectedBinder(String boardId) {
        if (AndroidUtils.isTablet(getActivity()) && adapter != null) {
            final UserBinder board = adapter.getUserBoardByBoardId(boardId);
            final int pos = adapter.getPosition(board);
            if (board == null) {
                return;
            }

            listView.post(new Runnable() {
                @Override
                public void run() {
                    if (listView != null) {
                        if (pos >= listView.getFirstVisiblePosition() && pos <= listView.getLastVisiblePosition()) {
                            listView.setItemChecked(pos, true);
                        } else {
                            listView.setSelection(pos);
                        }
                    }
                }
            });

            mSelectedBinderId = boardId;
            adapter.setSelectedBinderId(boardId);
            adapter.notifyDataSetChanged();

        }

    }

    @Override
    public void onDeclineBinderSuccess(InviteesVO invitees) {
        // After a successful decline, offers the invitees' host a leave-a-message dialog.
        String message = getActivity().getString(R.string.do_you_want_to_leave_a_message_for_the_host);
        MainActivity.showLeaveMessageDialog(getActivity(), message, invitees);
    }

    /**
     * Ring Call
     */
    @Override
    public void startRing(UserBinder meet) {
        // The meet is set on the RingManager singleton before showRing, so the ring screen opens
        // for that meet.
        RingManager.getInstance().setMeetBoard(meet);
        RingManager.getInstance().showRing(getContext());
    }

    /**
     * Start scheduled meet
     */
    @Override
    public void onStartMeet(UserBinder meet) {
        // The progress HUD is shown right after the start request. Both callbacks dismiss it; only
        // success moves on to the meet screen, with empty arguments.
        LiveMeetManager.getInst().startScheduledMeet(meet, new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String meetId) {
                // show live meet panel
                Bundle args = new Bundle();
                Navigator.navigateToMeet(getContext(), args);
                MXProgressHUD.dismiss();
            }

            @Override
            public void onMeetStartFailed(int errCode, String errMsg) {
                MXProgressHUD.dismiss();
            }
        });
        MXProgressHUD.show(getContext());
    }

    @Override
    public void onJoinMeet(UserBinder meet) {
        // Opens the join screen with meet type 2 and the meet's session key filled in, with
        // editing of the id turned off; openMeetNow uses type 1 with no id.
        Bundle args = new Bundle();
        args.putInt(MeetJoinFragment.ARG_MEET_TYPE, 2);
        args.putBoolean(MeetJoinFragment.ARG_MEET_ID_EDIT_ENALBE, false);
        args.putString(MeetJoinFragment.ARG_JOIN_MEET_ID, meet.getSessionKey());
        UIDevice.showAdaptiveUI(getActivity(),
                Navigator.getActivity(Navigator.STACK_ACTIVITY),
                MeetJoinFragment.class.getName(),
                args,
                MeetJoinFragment.TAG);
    }

    @Override
    public void onReturnMeet(UserBinder meet) {
        // Brings the floating meet view back to full screen.
        MeetFloatingViewMgr.getInstance().switchToFullScreen();
    }

    /**
     * The popup is focusable, so touches outside it dismiss it, and it gets a transparent
     * background. The activity window is dimmed to half alpha while it shows, and the dismiss
     * listener restores full alpha however the popup closes.
     */
    private void showAddMenu(View anchor) {
        if (addMenuPopup == null) {
            View popWindowView = getActivity().getLayoutInflater().inflate(R.layout.layout_time_line_add_menu, null);
            addMenuPopup = new PopupWindow(popWindowView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            addMenuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popWindowView.findViewById(R.id.item_add_group_conversation).setOnClickListener(this);
            popWindowView.findViewById(R.id.item_add_direct_message).setOnClickListener(this);
            popWindowView.findViewById(R.id.item_meet_now).setOnClickListener(this);

            addMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setWindowAlpha(1f);
                }
            });
        }

        setWindowAlpha(0.5f);
        addMenuPopup.showAsDropDown(anchor);
    }

    /**
     * Changes the alpha of the whole activity window, not just this fragment.
     */
    private void setWindowAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    private void openGroupInvite() {
        Bundle args = new Bundle();
        // Opens the invite activity with invite_type 1; other entries in this menu open fragments
        // in the stack activity instead.
        args.putInt("invite_type", 1);
        UIDevice.showAdaptiveUI(getActivity(),
                Navigator.getActivity(Navigator.INVITE_ACTIVITY),
                args);
    }

    private void openMeetNow() {
        Bundle args = new Bundle();
        args.putInt(MeetJoinFragment.ARG_MEET_TYPE, 1);
        UIDevice.showAdaptiveUI(getActivity(),
                Navigator.getActivity(Navigator.STACK_ACTIVITY),
                MeetJoinFragment.class.getName(),
                args,
                MeetJoinFragment.TAG);
    }

    private void openDirectMessage() {
        Bundle args = new Bundle();
        // The start_direct_message flag is passed to DirectMessageFragment.
        args.putBoolean("start_direct_message", true);
        UIDevice.showAdaptiveUI(getActivity(),
                Navigator.getActivity(Navigator.STACK_ACTIVITY),
                DirectMessageFragment.class.getName(),
                args);
    }
}
