/*
 * Shows a searchable business directory as a list. Tapping an organisation unit drills into its
 * sub-level; tapping a person toggles them as an invitee, opens a direct chat or shows their
 * profile, depending on the fragment arguments. The fragment is the passive view for
 * BizDirectoryPresenter. It forwards searches, paging, drill-downs, back presses and invitee
 * changes to the presenter, and the presenter answers through updateUI, onInviteeStateChanged and
 * popFragment. The presenter is created in onCreate, attached in onViewCreated once the adapter is
 * in place, detached in onDestroyView and cleaned up in onDestroy.
 */
package com.belrazo.binder.ui.contacts;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.StackFragment;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.invitation.InviteMembersFragment;
import com.belrazo.binder.ui.profile.ContactProfileFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BizPageInfo;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.binder.ui.widget.RefreshLayout;

import java.util.List;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BizDirectoryFragment extends MXListFragment implements View.OnClickListener, MXActivity.IBackPressedListener,
        SimpleBarConfigurationFactory, BizDirectoryView {
    private static final Logger logger = LoggerFactory.getLogger(BizDirectoryFragment.class);

    protected ActionBarView mActionbar;

    protected BizDirectoryPresenter mPresenter;

    private ClearableEditText searchEditText;

    private RefreshLayout refreshLayout;

    /**
     * Set from the "invite_type" argument in onAttach. Any non-zero value puts the fragment in
     * invite mode.
     */
    private int inviteType;

    private ContactsListAdapter contactsAdapter;

    /**
     * When set, profile requests go to this listener instead of opening ContactProfileFragment
     * through UIDevice.
     */
    private OnBizDirectoryListener listener;

    public interface OnBizDirectoryListener {
        void showBizContactProfile(Bundle args);
    }

    public void setOnBizDirectoryListener(OnBizDirectoryListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * create BizDirectory mvp
         */
        mPresenter = new BizDirectoryPresenterImpl();
        mPresenter.initialize(null);

        contactsAdapter = new ContactsListAdapter(getActivity());
        contactsAdapter.showPendingStatus(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_biz_directory, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after super.onViewCreated because it needs getListView() to return the fragment's
        // list.
        initRefreshLayout(view);

        // init search view
        searchEditText = (ClearableEditText) view.findViewById(R.id.search_query);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing alone never searches. Only emptying the box reaches the presenter, which
                // is told to drop the current search.
                if (s.length() == 0 && mPresenter != null) {
                    mPresenter.clearSearchText();
                }
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search and consumes the event; other
                // actions return false so default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (refreshLayout != null) {
                        // Paging stays off during a new search until updateUI turns it back on
                        // from the result's isLoadMoreEnable.
                        refreshLayout.setLoadMoreEnable(false);
                    }

                    String keywords = searchEditText.getText().toString();
                    if (mPresenter != null) {
                        mPresenter.searchUnitsAndUserByKeywords(keywords);
                    }

                    return true;
                }
                return false;
            }
        });

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (contactsAdapter == null)
                    return;

                // While the list moves, the adapter is flagged as scrolling. Once the list is idle
                // the flag is cleared and a redraw is posted to run after the current scroll
                // callback.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    contactsAdapter.setScrolling(false);
                    getListView().post(new Runnable() {
                        public void run() {
                            contactsAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    contactsAdapter.setScrolling(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // The adapter is attached before the presenter gets the view, so the first updateUI call
        // fills a list that is already shown.
        getListView().setAdapter(contactsAdapter);

        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null)
            mPresenter.cleanup();
    }

    @Override
    public void onDestroyView() {
        // The presenter lets go of this view before the base class tears down the view hierarchy.
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    private void initRefreshLayout(View view) {
        refreshLayout = (RefreshLayout) view.findViewById(R.id.swipe_container);
        refreshLayout.setChildView(getListView());
        refreshLayout.setColorSchemeResources(
                R.color.light_blue,
                R.color.holo_green_light,
                R.color.holo_orange_light,
                R.color.holo_purple);

        refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {

            @Override
            public void onLoad() {
                if (mPresenter != null) {
                    // Passes the current search text so the next page continues the same query, or
                    // the plain listing when the box is empty.
                    String keywords = searchEditText.getText().toString();

                    mPresenter.loadMore(keywords);
                }
            }
        });

        // The pull-down gesture is switched off and only bottom paging is used. Paging also starts
        // off until updateUI reports that more data exists.
        refreshLayout.setEnabled(false);
        refreshLayout.setLoadMoreEnable(false);
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        // The left button acts like a back press. The right button hides the keyboard and hands
        // the fragment arguments to the activity, but only if that activity implements
        // OnInviteListener.
        if (viewId == R.id.btn_left_text) {
            onBack();

        } else if (viewId == R.id.btn_right_text) {
            AndroidUtils.hideSoftKeyboard(ApplicationDelegate.getContext(), v);
            if (getActivity() instanceof InviteMembersFragment.OnInviteListener) {
                ((InviteMembersFragment.OnInviteListener) getActivity()).onNextButtonClick(getArguments());
            }

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Read on attach, so invite mode is known before the bar is configured or any item is
        // clicked.
        inviteType = getInviteType();

        // Registered on every attach and unregistered in onDetach, so each registration is paired
        // with one removal.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Clicks are ignored while the progress overlay is showing.
        if (MXProgressHUD.isShowing()) {
            logger.warn("data is loading, can not click item.");
            return;
        }

        // The item comes from the adapter, and anything that is not a ContactInfo is ignored.
        Object data = l.getAdapter().getItem(position);
        if (data instanceof ContactInfo) {
            ContactInfo<?> item = (ContactInfo) data;
            // type 5: an organization unit that holds a sub level
            if (item.getType() == 5) {
                loadSubLevelData(item);

            } else {
                // Invite mode wins over "start_direct_message", which in turn wins over showing
                // the profile.
                if (isInviteMode()) {
                    handleContactCheck(item);

                } else if (isStartDirectMessage()) {
                    startDirectChat(item);

                } else {
                    showContactProfile(item);

                }
            }

        }
    }

    /**
     * Keeps the action bar so later updateTitle calls can change its title. The right button stays
     * visible only in invite mode.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(final boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                mActionbar = actionbar;
                actionbar.showDefaultBackButton(R.string.Back);
                updateTitle(null, isRootView);

                if (!isInviteMode()) {
                    actionbar.hideRightButton();
                }
            }
        };
    }

    /**
     * Invite mode always shows the Invite title. Otherwise a null or empty title falls back to the
     * Business Directory string. Nothing happens before the bar has been configured.
     */
    protected void updateTitle(String title, boolean isRoot) {
        if (mActionbar == null) {
            return;
        }
        if (isInviteMode()) {
            mActionbar.setTitle(R.string.Invite);
        } else {
            if (TextUtils.isEmpty(title)) {
                mActionbar.setTitle(R.string.Business_Directory);
            } else {
                mActionbar.setTitle(title);
            }
        }
    }

    private boolean isInviteMode() {
        return inviteType != 0;
    }

    /**
     * The press is always reported as handled, even without a presenter. What back does is left to
     * the presenter.
     */
    @Override
    public boolean onBack() {
        if (mPresenter != null) {
            mPresenter.onBackBtnPressed();
        }

        return true;
    }

    /**
     * Inside a StackFragment only that stack is popped; otherwise the fragment is popped from the
     * activity through UIDevice.
     */
    @Override
    public void popFragment() {
        Fragment parent = getParentFragment();
        if (parent instanceof StackFragment) {
            StackFragment stackFragment = (StackFragment) parent;
            stackFragment.pop();

        } else {
            UIDevice.popFragment(getActivity());
        }
    }

    /**
     * Builds the same "vo" bundle as startDirectChat, holding the user's object id and item id
     * wrapped with Parceler. It also hides the remove-from-contacts option, and does nothing if
     * the contact cannot be turned into a user.
     */
    private void showContactProfile(ContactInfo<?> contactInfo) {
        final UserObject user = contactInfo.toUserObject();
        if (user == null) {
            return;
        }

        Bundle args = new Bundle();
        EntityVO value = new EntityVO();
        value.setObjectId(user.getObjectId());
        value.setItemId(user.getId());

        args.putParcelable("vo", Parcels.<EntityVO>wrap(value));
        args.putBoolean("show_remove_from_contacts", false);

        if (listener != null) {
            listener.showBizContactProfile(args);

        } else {
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    ContactProfileFragment.class.getName(), args, "member_profile_fragment");
        }
    }

    /**
     * Returns 0, meaning not invite mode, when there are no arguments or the key is missing.
     */
    private int getInviteType() {
        if (getArguments() == null) {
            return 0;
        }

        return getArguments().getInt("invite_type", 0);
    }

    /**
     * The flag is flipped first and the presenter is then told the new state: an unchecked contact
     * becomes checked, and notifyInviteeAdded is called.
     */
    private void handleContactCheck(ContactInfo<?> item) {
        toggleContactChecked(item);

        if (mPresenter != null) {
            if (item.isChecked()) {
                mPresenter.notifyInviteeAdded(item);

            } else {
                mPresenter.notifyInviteeRemoved(item);

            }
        }
    }

    private void toggleContactChecked(ContactInfo<?> child) {
        // With no adapter or a null contact, the flag is left unchanged.
        if (contactsAdapter == null || child == null) {
            return;
        }

        boolean checked = child.isChecked();
        child.setChecked(!checked);
        contactsAdapter.notifyDataSetChanged();
    }

    private void loadSubLevelData(ContactInfo<?> item) {
        // Paging is switched off while the sub-level loads; the next updateUI restores it.
        refreshLayout.setLoadMoreEnable(false);

        if (mPresenter != null) {
            mPresenter.getSubLevelData(item);
        }
    }

    /**
     * Replaces the whole list with the page's data, sorting it only when the page asks for that.
     * Rows become selectable only in invite mode. The call then resets the loading indicator and
     * copies the title and search text from the page. A null page changes nothing.
     */
    @Override
    public void updateUI(BizPageInfo info, boolean isRoot) {
        if (info == null) {
            return;
        }

        if (contactsAdapter != null) {
            contactsAdapter.clear();

            List<ContactInfo<?>> originalData = info.getListData();
            contactsAdapter.addAll(originalData);

            if (info.isSort()) {
                contactsAdapter.sort();
                contactsAdapter.setIsSort(true);
            } else {
                contactsAdapter.setIsSort(false);
            }

            contactsAdapter.setItemSelectable(isInviteMode());
            contactsAdapter.notifyDataSetChanged();
        }

        if (refreshLayout != null) {
            refreshLayout.setLoadMoreEnable(info.isLoadMoreEnable());
            refreshLayout.setLoading(false);
        }

        updateTitle(info.getTitle(), isRoot);
        // Setting an empty keyword fires the text watcher above, which then calls clearSearchText
        // on the presenter.
        setSearchKeywords(info.getKeywords());


    }

    private void setSearchKeywords(String keywords) {
        if (searchEditText != null) {
            searchEditText.setText(keywords);
        }
    }

    /**
     * Defaults to false when there are no arguments or the flag is absent.
     */
    private boolean isStartDirectMessage() {
        if (getArguments() == null) {
            return false;

        } else {
            return getArguments().getBoolean("start_direct_message", false);
        }
    }

    /**
     * Pushes StartChatFragment with a "vo" bundle that holds the user's object id and item id, and
     * does nothing if the contact has no user.
     */
    private void startDirectChat(ContactInfo contactInfo) {
        final UserObject user = contactInfo.toUserObject();
        if (user == null) {
            return;
        }

        Bundle args = new Bundle();
        EntityVO value = new EntityVO();
        value.setObjectId(user.getObjectId());
        value.setItemId(user.getId());

        args.putParcelable("vo", Parcels.<EntityVO>wrap(value));

        UIDevice.pushFragment(getActivity(), StartChatFragment.class, args, false, "start_chat_fragment");
    }

    /**
     * Outside invite mode this is ignored. Otherwise the list is redrawn so the check marks match
     * the presenter's invitee state.
     */
    @Override
    public void onInviteeStateChanged(ContactInfo contactInfo) {
        if (inviteType == 0) {
            return;
        }

        if (contactsAdapter != null) {
            contactsAdapter.notifyDataSetChanged();
        }
    }

}
