/*
 * Shows a searchable list of binders for the user to pick one as a destination. onCreate builds
 * the adapter and a presenter, which loads binders and hands them back through updateBinders.
 * Tapping a writable binder copies this fragment's arguments, adds the chosen binder, and pushes a
 * folder, page or file chooser, depending on argument flags. The create-binder dialog sends a name
 * to the presenter; on success the new binder is selected as if tapped, and the list reloads.
 * Search text filters the adapter, and scroll state switches the adapter's scrolling mode on and
 * off.
 */
package com.belrazo.binder.ui.chooser.binder;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.chooser.file.SelectFilesFragment;
import com.belrazo.binder.ui.chooser.file.SelectPageFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.ClearableEditText;

import java.util.Collection;
import java.util.Iterator;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectBinderFragment extends MvpListFragment<SelectBinderPresenter>
        implements View.OnClickListener, View.OnFocusChangeListener, SimpleBarConfigurationFactory, SelectBinderView {
    public static final String TAG = "select_binder_fragment";
    public static final String ARG_ONLY_SHOW_FOLDERS = "only_show_folders";
    public static final String ARG_SHOW_PAGES = "show_pages";
    public static final String ARG_SHOW_FILES = "show_files";
    public static final String ARG_SHOW_CREATE_BINDER = "show_create_binder";
    public static final String ARG_SHOW_CURRENT_BINDER = "show_current_binder";
    private static Logger logger = LoggerFactory.getLogger(SelectBinderFragment.class);
    /**
     * Created in onCreate and set to null in onDestroy, so the search and scroll listeners check
     * for null before using it.
     */
    protected BindersAdapter mTopicListAdapter;
    protected LinearLayout customContainer;
    /**
     * Created and initialized in onCreate, so it already exists when onViewCreated passes this
     * fragment to it as the view.
     */
    protected SelectBinderPresenter mPresenter;
    private ClearableEditText searchEditText;
    private String sourceBoardId = null; // the binder we want to exclude from list.
    private UserBinder sourceBinder = null; // current source binder

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the adapter is built, because the adapter is given this id through
        // setCurrentBinderId below.
        sourceBoardId = getSourceBoardId();
        sourceBinder = loadSourceBinder();
        mTopicListAdapter = new BindersAdapter(getActivity()) {
            @Override
            protected void bindView(View convertView, Context context, int position) {
                UserBinder binder = super.getItem(position);
                // getItem can return null; the row is then left with whatever it showed before.
                if (null == binder)
                    return;

                final ViewHolder holder = (ViewHolder) convertView.getTag();

                String title = BinderUtil.getDisplayTitle(binder);

                // TextUtils.isEmpty is true for null too, so a null title becomes "" before it is
                // set on the row.
                if (TextUtils.isEmpty(title)) {
                    title = "";
                }

                holder.text.setText(title);
                // Binders with access type 200 or more get black text; any other binder gets the
                // mxCommon5 color.
                holder.text.setTextColor(ApplicationDelegate.getColor(
                        canWrite(binder) ? android.R.color.black : R.color.mxCommon5));

                holder.cover.showCover(binder);
                // Uses the same test that onBoardSelected uses to allow a selection, so rows
                // without the accessory do nothing when tapped.
                holder.accessory.setVisibility(isCellAccessoryVisible(binder) ? View.VISIBLE : View.GONE);
            }

            @Override
            protected View newView(Context context, int position, ViewGroup parent, int resource) {

                View convertView = LayoutInflater.from(context).inflate(R.layout.item_select_binder, null);

                ViewHolder holder = new ViewHolder();
                holder.cover = (BinderCoverContainer) convertView.findViewById(R.id.layout_cover);
                holder.text = (TextView) convertView.findViewById(R.id.title);
                holder.accessory = (ImageView) convertView.findViewById(R.id.accessory);
                convertView.setTag(holder);
                // Registers the row with ImageRecycler; onDestroy releases every registered row
                // with recycleAdapterView.
                ImageRecycler.addAdapterView(this, convertView);
                return convertView;
            }
        };
        mTopicListAdapter.setCurrentBinderId(sourceBoardId);
        super.setListAdapter(mTopicListAdapter);

        mPresenter = new SelectBinderPresenterImpl();
        mPresenter.initialize(null);
    }

    /**
     * Gates both the row accessory and onBoardSelected; the default is canWrite, and subclasses
     * may override it.
     */
    protected boolean isCellAccessoryVisible(UserBinder binder) {
        return canWrite(binder);
    }

    protected boolean canWrite(UserBinder binder) {
        // For example, access type 200 counts as writable and 199 does not; a null binder is never
        // writable.
        return binder != null && binder.getAccessType() >= 200;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycled before the field is cleared, because recycleAdapterView needs the adapter
        // reference.
        ImageRecycler.recycleAdapterView(mTopicListAdapter);
        mTopicListAdapter = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_binder, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchEditText = (ClearableEditText) view.findViewById(R.id.et_search);
        searchEditText.setOnEventListener(new ClearableEditText.OnEventListener() {
            @Override
            public void onTextCleared() {
            }

            @Override
            public void onTextChanged(String newText) {
                if (mTopicListAdapter != null) {
                    mTopicListAdapter.setFilterString(newText);
                    mTopicListAdapter.filter();
                    // Emptying the search box also hides the soft keyboard.
                    if (TextUtils.isEmpty(newText)) {
                        UIDevice.hideSoftKeyboard(getActivity(), searchEditText);
                    }
                }
            }
        });
        searchEditText.setOnFocusChangeListener(this);

        customContainer = (LinearLayout) view.findViewById(R.id.custom);

        super.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

            private int lastScrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                lastScrollState = scrollState;
                if (mTopicListAdapter == null) return;
                // Idle clears the scrolling flag and calls notifyDataSetChanged so visible rows
                // bind again; touch scrolling and flinging set the flag.
                if (lastScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    mTopicListAdapter.setScrolling(false);
                    mTopicListAdapter.notifyDataSetChanged();
                } else {
                    mTopicListAdapter.setScrolling(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // The presenter shows progress and starts the first load here; onActivityCreated then
        // calls reloadData, which loads again.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reloadData();
    }

    protected boolean isFilterCurrentBinder() {
        return true;
    }

    protected void reloadData() {
        if (mPresenter != null) mPresenter.loadBinders();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // A position greater than the count returns early; any other position goes on to getItem,
        // and a null item is ignored.
        if (position > getListAdapter().getCount()) {
            return;
        }
        AndroidUtils.hideSoftKeyboard(getActivity(), getView());
        UserBinder binder = (UserBinder) getListAdapter().getItem(position);
        if (binder == null) {
            return;
        }
        onBoardSelected(binder);
    }

    protected void onBoardSelected(UserBinder binder) {
        // Binders with access type below 200 are logged and ignored, so nothing is pushed.
        if (!isCellAccessoryVisible(binder)) {
            logger.warn("onBoardSelected(), you're viewer!");
            return;
        }
        Bundle args = new Bundle();
        // Copies the incoming arguments, so flags such as show_files reach the next chooser
        // unchanged.
        Bundle originalArgs = super.getArguments();
        if (originalArgs != null) {
            args.putAll(originalArgs);
        }
        // Any UserBinderVO that came in, such as the source binder, is replaced by the binder just
        // chosen.
        args.remove("UserBinderVO");
        UserBinderVO userBinderVO = new UserBinderVO();
        userBinderVO.copyFrom(binder);
        args.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
        // Checked in order: folders, then pages, then files. With no arguments, only
        // shouldShowFiles is true, so the files chooser opens. With arguments that set none of the
        // flags, nothing is pushed. Only the page and file choosers get binder_id.
        if (shouldShowFolders()) {
            SelectFolderFragment f = new SelectFolderFragment();
            UIDevice.pushFragment(getActivity(), f, args, true, SelectFolderFragment.TAG);
        } else if (shouldShowPages()) {
            args.putString("binder_id", binder.getBinderId());
            SelectPageFragment f = new SelectPageFragment();
            UIDevice.pushFragment(getActivity(), f, args, true);
        } else if (shouldShowFiles()) {
            args.putString("binder_id", binder.getBinderId());
            SelectFilesFragment f = new SelectFilesFragment();
            UIDevice.pushFragment(getActivity(), f, args, true);
        }
        return;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right_text:
                // Any other clicked view is ignored.
                closeAdaptiveUI();
                break;
            default:
                break;
        }
    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        // Only the create_binder_dlg dialog gets a custom view; for any other tag this returns
        // null.
        if ("create_binder_dlg".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText etBinderName = (EditText) view.findViewById(R.id.editText);
            // Prefills the name from the _s_Copy string, using the source binder's name, and
            // selects all of it so typing replaces it.
            if (sourceBinder != null) {
                String text = getString(R.string._s_Copy, sourceBinder.getName());
                etBinderName.setText(text);
                etBinderName.setSelection(0, text.length());
            }
            return view;
        }
        return null;
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("create_binder_dlg".equals(tag)) {
            EditText etBinderName = (EditText) dialog.getDialog().findViewById(R.id.editText);
            String binderName = etBinderName.getText().toString();
            // An empty name is not sent to the presenter, but the keyboard is hidden either way.
            if (!TextUtils.isEmpty(binderName) && mPresenter != null) {
                mPresenter.createBinder(binderName);
            }
            UIDevice.hideSoftKeyboard(getActivity(), etBinderName);
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Select);
                actionbar.hideLeftButton();
                // Title Select, no left button, and Cancel on the right.
                actionbar.showRightButtonAsNormal(R.string.Cancel);
            }
        };
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            AndroidUtils.hideSoftKeyboard(getActivity(), view);
        }
    }

    /**
     * Null when there are no arguments or no sourceBoardId key.
     */
    private String getSourceBoardId() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getString("sourceBoardId");
    }

    protected boolean hasCurrentBinder() {
        // Feature flag off gives false. No arguments gives true. Otherwise ARG_SHOW_CURRENT_BINDER
        // is read, defaulting to true.
        if (!Flaggr.getInstance().isEnabled(R.bool.enable_current_on_binder_select)) return false;
        if (super.getArguments() == null) {
            return true;
        }
        return super.getArguments().getBoolean(ARG_SHOW_CURRENT_BINDER, true);
    }

    private boolean shouldShowFiles() {
        // The default differs: with no arguments this is true, but with arguments and no key it is
        // false.
        if (super.getArguments() == null) {
            return true;
        }
        return super.getArguments().getBoolean(ARG_SHOW_FILES, false);
    }

    private boolean shouldShowPages() {
        if (super.getArguments() == null) {
            return false;
        }
        return super.getArguments().getBoolean(ARG_SHOW_PAGES, false);
    }

    @Override
    public void updateBinders(Collection<UserBinder> binders) {
        // The list is rebuilt from scratch on each call.
        mTopicListAdapter.clear();
        // When the current binder is hidden, the first binder whose id equals sourceBoardId is
        // removed from the given collection itself, and the search stops there. Nothing is removed
        // if sourceBoardId is empty or null.
        if (!hasCurrentBinder() && binders != null) {
            Iterator<UserBinder> it = binders.iterator();
            while (it.hasNext()) {
                UserBinder binder = it.next();
                if (!TextUtils.isEmpty(sourceBoardId) && TextUtils.equals(binder.getBinderId(), sourceBoardId)) {
                    it.remove();
                    break;
                }
            }
        }
        if (binders != null) {
            mTopicListAdapter.addAll(binders);
        }
        // Sorted after adding, so the order does not depend on the collection's order.
        mTopicListAdapter.sort();
        mTopicListAdapter.notifyDataSetChanged();
    }

    private void closeAdaptiveUI() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    private boolean shouldShowFolders() {
        if (super.getArguments() == null) {
            return false;
        }
        // Bundle.getBoolean returns false when the key is absent.
        return super.getArguments().getBoolean(ARG_ONLY_SHOW_FOLDERS);
    }

    private UserBinder loadSourceBinder() {
        if (getArguments() == null) {
            return null;
        }
        // Unwraps the UserBinderVO argument, the same key that onBoardSelected writes for the next
        // screen.
        UserBinderVO vo = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        if (vo != null) {
            return vo.toUserBinder();
        }
        return null;
    }

    @Override
    public void onNewBinderCreateSuccess(UserBinder binder) {
        // The new binder goes through the same access check as a tapped one, then the list reloads
        // so it shows up.
        onBoardSelected(binder);
        reloadData();
    }

    @Override
    public void onNewBinderCreateFailed(int errorCode, String message) {

    }
}
