package com.belrazo.binder.ui.todo.list;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpListFragment;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TodoListFragment extends MvpListFragment<TodoListPresenter> implements
        DrawerLayout.DrawerListener, TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, PopupMenu.OnMenuItemClickListener, TodoListAdapter.TaskActionListener, TodoListView {
    private static Logger logger = LoggerFactory.getLogger(TodoListFragment.class);

    /**
     * Argument key read by isLazyLoadingEnabled; when the key or the whole arguments bundle is
     * missing, lazy loading counts as enabled.
     */
    public static final String ARG_LAZY_LOADING = "lazy_loading_enabled";
    private EditText searchEditText = null;
    private UserBinder userBinder;

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    /**
     * Unlocks the drawer while it is open; onDrawerClosed locks it closed again, so the user
     * cannot swipe it open and only code can open it.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        DrawerLayout drawer = (DrawerLayout) drawerView.getParent();
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        DrawerLayout drawer = (DrawerLayout) drawerView.getParent();
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Closing the detail drawer removes the row highlight and lets the presenter announce the
        // close.
        clearSelection();
        mPresenter.onTodoDetailClosed();
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    /**
     * A sort type's index must equal the order value of its sort popup item for onMenuItemClick to
     * work, and its position in that menu for onClick to check the right item.
     */
    public enum SortType {
        PRIORITY(0), DUE_DATE(1), ALPHABETICALLY(2), ASSIGNEE(3), CUSTOMIZE(4);

        private int index;

        SortType(int value) {
            this.index = value;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Linear lookup over the values; an index with no match, e.g. 7, falls back to CUSTOMIZE.
         */
        public static SortType getTypeByIndex(int index) {
            for (SortType t : values()) {
                if (t.index == index) {
                    return t;
                }
            }
            return CUSTOMIZE;
        }
    }

    /**
     * CUSTOMIZE means the adapter's manual order; dropping a dragged row always resets the field
     * to it.
     */
    private SortType sortType = SortType.CUSTOMIZE;
    private BinderTodo selectedTodo;

    private TodoListAdapter adapter;

    /**
     * The adapter calls these methods through the TaskActionListener passed to its constructor in
     * onCreate, and each one forwards straight to the presenter.
     */
    @Override
    public void onTaskChecked(BinderTodo task, boolean checked) {
        mPresenter.completeTodo(task, checked);
    }

    @Override
    public void onTaskMarked(BinderTodo task, boolean checked) {
        mPresenter.flagTodo(task, checked);
    }

    /**
     * Jumps the list to the given adapter position.
     */
    @Override
    public void onScroll(int position) {
        getListView().setSelection(position);
    }

    @Override
    public void onTaskReorder(BinderTodo moveTodo, BinderTodo nextTodo) {
        mPresenter.reorderTodo(moveTodo, nextTodo);
    }

    /**
     * Created with the fragment, so it is bound to the looper of the thread that constructs the
     * fragment; notifyDataSetChanged posts to it.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter has to exist before onViewCreated or onActivityCreated attach it, so it is
        // built here and not in onCreateView.
        adapter = new TodoListAdapter(getActivity(), true, 0, this);
        adapter.setSupportReorder(true);

        userBinder = null;
        if (getArguments() != null) {
            if (getArguments().getParcelable("UserBinderVO") != null) {
                UserBinderVO vo = Parcels.<UserBinderVO>unwrap(getArguments().getParcelable("UserBinderVO"));
                userBinder = vo.toUserBinder();
            }
        }
        if (userBinder == null) {
            mPresenter = new MyTodoListPresenterImpl();
        } else {
            mPresenter = new TodoListPresenterImpl();
            adapter.setReadOnly(!userBinder.canWrite());
        }

        // initialize may receive null here; the binder presenter needs a non-null binder by the
        // time its onViewCreate runs.
        mPresenter.initialize(userBinder);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Lazy loading stays on unless the arguments explicitly set ARG_LAZY_LOADING to false.
     */
    private boolean isLazyLoadingEnabled() {
        if (null == this.getArguments()) {
            return true;
        } else {
            return this.getArguments().getBoolean(ARG_LAZY_LOADING, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_board_task_list, container, false);
        return mRootView;
    }

    /**
     * DragSortListView calls this when a dragged row is released; equal from and to positions mean
     * nothing moved, and nothing is done.
     */
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            int destPosition;
            if (from != to) {
                if (null != adapter) {
                    if (to > from)
                        destPosition = to + 1;
                    else
                        destPosition = to;
                    // When another sort is active, the adapter is first rebuilt from the tasks it
                    // currently shows, in that order, and switched to custom order, so the move
                    // applies to the order on screen.
                    if (sortType != SortType.CUSTOMIZE) {
                        sortType = SortType.CUSTOMIZE;
                        refreshTodoOrder();
                        adapter.dragItem(from, to);
                    } else {
                        adapter.dragItem(from, to);
                    }
                }
            }
        }
    };

    /**
     * Drags start from each row's main_relative_layout view, with the selected-cell color as the
     * float view background.
     */
    public DragSortController buildController(DragSortListView dslv) {
        DragSortSectionController controller = new DragSortSectionController(dslv);
        controller.setDragHandleId(R.id.main_relative_layout);
        controller.setSortEnabled(true);
        controller.setBackgroundColor(getResources().getColor(R.color.list_cell_selected));
        controller.setDragInitMode(2);
        return controller;
    }

    /**
     * Drag controller that refuses to drag the adapter's divider row and clamps a dragged row so
     * it cannot cross that divider.
     */
    public class DragSortSectionController extends DragSortController {

        private int draggedPosition;

        public DragSortSectionController(DragSortListView dslv) {
            super(dslv);
            this.listView = dslv;
        }

        DragSortListView listView;

        // The divider row itself can never be dragged.
        @Override
        public int startDragPosition(MotionEvent ev) {
            int res = super.dragHandleHitPosition(ev);
            if (res == adapter.getDividerPos()) {
                return -1;
            }
            // Touches at or past the list's right edge start no drag, e.g. x = 1080 on a list 1080
            // pixels wide.
            int width = listView.getWidth();
            int handlerLeft = (int) ev.getX();

            if (handlerLeft < width) {
                return res;
            }

            return -1;
        }

        @Override
        public View onCreateFloatView(int position) {
            // The position is recorded even for rows that cannot be dragged, so onDragFloatView
            // knows which side of the divider the drag began on; those rows get null instead of a
            // float view.
            draggedPosition = position;
            if (!adapter.isCanDrag(position)) {
                return null;
            }
            return super.onCreateFloatView(position);
        }

        private int floatViewHeight = -1;

        @Override
        public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
            // getChildAt takes an index among the visible children, so the divider's adapter
            // position is shifted by the first visible position: with first = 3 and the divider at
            // 5, the divider is child 2.
            int first = listView.getFirstVisiblePosition();
            int lvDivHeight = listView.getDividerHeight();

            if (floatViewHeight == -1) {
                floatViewHeight = floatView.getHeight();
            }

            // Keep the dragged item on its own side of the divider row.
            View div = listView.getChildAt(adapter.getDividerPos() - first);
            // When the divider is scrolled off screen no child is found, and the float point is
            // left unclamped.
            if (div != null) {
                // Example: a divider row whose bottom is 400 with a list divider height of 2 keeps
                // the float view's top at 402 or below.
                if (draggedPosition > adapter.getDividerPos()) {
                    // don't allow dragging above the divider
                    int limit = div.getBottom() + lvDivHeight;
                    if (floatPoint.y < limit) {
                        floatPoint.y = limit;
                    }
                } else {
                    // don't allow dragging below the divider
                    int limit = div.getTop() - lvDivHeight - floatView.getHeight();
                    // The float view's height is subtracted so its bottom edge stays above the
                    // divider: top 400, divider height 2 and float height 100 cap y at 298.
                    if (floatPoint.y > limit) {
                        floatPoint.y = limit;
                    }
                }
            }
        }

        @Override
        public void onDestroyFloatView(View floatView) {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set the empty view.
        if (userBinder == null || (userBinder != null && userBinder.canWrite())) {
            // Read-only binders get no empty view; the layout's empty_view is shown and attached
            // only for the user's own list or a writable binder.
            RelativeLayout empty_view = (RelativeLayout) view.findViewById(R.id.empty_view);
            empty_view.setVisibility(View.VISIBLE);
            super.getListView().setEmptyView(empty_view);
        }

        // Item taps, drops, the float view and touch handling all go to the one DragSortListView;
        // the same controller serves as both float view manager and touch listener.
        super.getListView().setOnItemClickListener(this);
        ((DragSortListView) super.getListView()).setDropListener(dropListener);

        DragSortController mController = buildController(((DragSortListView) super.getListView()));
        ((DragSortListView) super.getListView()).setFloatViewManager(mController);
        ((DragSortListView) super.getListView()).setOnTouchListener(mController);
        ((DragSortListView) super.getListView()).setDragEnabled(true);
        super.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll that starts, whether a touch scroll or a fling, hides the soft
                // keyboard opened for the search box.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                    UIDevice.hideSoftKeyboard(getActivity(), searchEditText);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        searchEditText = (EditText) view.findViewById(R.id.et_search);
        // Each text change filters the adapter through onTextChanged.
        searchEditText.addTextChangedListener(this);

        // The adapter is attached here only if the fragment is already visible; otherwise
        // setUserVisibleHint or onActivityCreated attaches it.
        if (super.getUserVisibleHint()) {
            showListAdapter();
        }

        // The presenter gets the view last, so any data it delivers finds the adapter and
        // listeners already in place.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getListView().requestFocus();
    }

    /**
     * The menu item's order value selects the sort; returning false leaves the click unconsumed.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        sortType = SortType.getTypeByIndex(menuItem.getOrder());
        applySort(sortType);
        return false;
    }

    private void applySort(SortType type) {
        sortType = type;
        if (null != adapter)
            adapter.sortTask(type);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // With lazy loading off, visibility changes never attach or detach the adapter.
        if (isLazyLoadingEnabled()) {
            if (isVisibleToUser) {
                showListAdapter();
            } else {
                hideListAdapter();
            }
        }
    }

    private void showListAdapter() {
        logger.debug("onVisible(), begin");
        // Attaches only when no adapter is set, so repeated visible calls do not reset the list.
        if (null == getListAdapter()) {
            super.setListAdapter(adapter);
        }
        logger.debug("onVisible(), end");
    }

    private void hideListAdapter() {
        logger.debug("onInvisible(), begin");
        // Only the list loses the adapter; the adapter and its tasks stay in the field for the
        // next showListAdapter.
        super.setListAdapter(null);
        logger.debug("onInvisible(), end");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With lazy loading off, the adapter is attached here once the activity exists.
        if (!isLazyLoadingEnabled()) {
            setListAdapter(adapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedTodo = (BinderTodo) getListAdapter().getItem(position);
        adapter.setSelectedItem(position);
        mPresenter.onTodoClicked(selectedTodo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only menu items in group 7 are handled; in that group, order 1 copies the task's name to
        // the clipboard and shows a toast.
        if (item.getGroupId() == 7) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // A position past the end of the adapter consumes the event without acting.
            if (info.position >= getListAdapter().getCount()) {
                return true;
            }

            BinderTodo todoItem = (BinderTodo) getListAdapter().getItem(info.position);

            switch (item.getOrder()) {
                case 1:
                    if (todoItem != null) {
                        ClipboardUtil.copyToClipboard(getActivity(), todoItem.getName());
                        UIDevice.showToastMessageCenter(getActivity(), getString(R.string.Copied_Successfully));
                    }
                    break;
                default:
                    break;
            }
        }
        // Handled or not, the item is still passed to the base class and its result is returned.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_sort:
                PopupMenu popup = new PopupMenu(getActivity(), view);
                popup.setOnMenuItemClickListener(this);
                MenuInflater inflater = popup.getMenuInflater();
                Menu menus = popup.getMenu();
                inflater.inflate(R.menu.menu_todo_sort, menus);
                // CUSTOMIZE gets no checked item; any other type checks the menu item at the
                // position equal to its index.
                if (sortType != SortType.CUSTOMIZE)
                    menus.getItem(sortType.getIndex()).setChecked(true);
                popup.show();
                break;
        }

    }

    /**
     * The shown tasks are copied into a new list before clear, so the rebuild does not depend on
     * the adapter's list surviving the clear.
     */
    private void refreshTodoOrder() {
        List<BinderTodo> orderedTodo = new ArrayList<>();
        orderedTodo.addAll(adapter.getAllShowingTasks());
        adapter.clear();
        adapter.addAll(orderedTodo);
    }

    /**
     * Posts the refresh to the fragment's handler and checks the adapter again when the runnable
     * runs.
     */
    public void notifyDataSetChanged(final boolean enableDragSort) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != adapter)
                    adapter.notifyDataSetChanged();
            }
        });
    }

    /* TextWatcher implement */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Filters on every keystroke with the full current text, e.g. typing "ab" filters first by
        // "a", then by "ab".
        if (null != adapter) {
            adapter.filter(s.toString());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Position -1 means no row is selected.
     */
    public void clearSelection() {
        adapter.setSelectedItem(-1);
    }

    @Override
    public void showTodoList(List<BinderTodo> todoList) {
        // Replaces all content; a null list leaves the adapter empty, but it is still sorted and
        // redrawn.
        adapter.clear();
        if (todoList != null) {
            adapter.addAll(todoList);
        }
        adapter.sort();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTodoListCreated(List<BinderTodo> createdTodoList) {
        if (createdTodoList != null && !createdTodoList.isEmpty()) {
            adapter.addAll(createdTodoList);
            adapter.sort();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTodoListUpdated(List<BinderTodo> updatedTodoList) {
        if (updatedTodoList != null && !updatedTodoList.isEmpty()) {
            for (BinderTodo todo : updatedTodoList) {
                adapter.remove(todo);
            }
            adapter.addAll(updatedTodoList);
            adapter.sort();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTodoListDeleted(List<BinderTodo> deletedTodoList) {
        if (deletedTodoList != null && !deletedTodoList.isEmpty()) {
            for (BinderTodo todo : deletedTodoList) {
                adapter.remove(todo);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
