/*
 * Lists the user's teams and either opens a team's profile or, when a non-zero "invite_type"
 * argument is passed, toggles teams as invitees. A TeamsPresenterImpl created in onCreate is
 * attached in onViewCreated and detached in onDestroyView. The TeamsView callbacks update the
 * TeamListAdapter in batches, sorting and then notifying once. The search field drives the
 * adapter's filter, a header row opens CreateTeamFragment, and each checked or unchecked invitee
 * is reported back to the presenter.
 */
package com.belrazo.binder.ui.teams;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.StackFragment;
import com.belrazo.binder.ui.invitation.InviteMembersFragment;
import com.belrazo.binder.ui.teams.profile.TeamProfileFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ClearableEditText;

import java.util.List;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The fragment of team list
 */
public class TeamsFragment extends MXListFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SimpleBarConfigurationFactory,
        TeamListAdapter.OnAvatarsClickListener, TeamsView {
    private static Logger logger = LoggerFactory.getLogger(TeamsFragment.class);
    private TeamsPresenter presenter;
    private TeamListAdapter adapter;
    /**
     * Read once from the arguments. 0 means plain list mode and any other value means invite mode;
     * a few specific values also drop teams whose type is 0.
     */
    private int inviteType;
    /**
     * Told about deletions after the adapter has been updated, even when nothing was removed.
     */
    private OnTeamsListener teamsListener;
    /**
     * When set, receives the profile arguments instead of this fragment opening the profile
     * itself.
     */
    private OnTeamItemListener teamItemListener;

    public interface OnTeamsListener {
        void onTeamsDeleted(List<UserTeam> items);
    }

    public void setOnTeamsListener(OnTeamsListener listener) {
        this.teamsListener = listener;
    }

    public interface OnTeamItemListener {
        void showTeamProfile(Bundle args);
    }

    public void setOnTeamItemListener(OnTeamItemListener teamItemListener) {
        this.teamItemListener = teamItemListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the presenter starts, so isInviteMode is already valid in every later
        // callback.
        inviteType = getInviteType();
        presenter = new TeamsPresenterImpl();
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_team_list, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Add the header view of the ListView
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View header = inflater.inflate(R.layout.row_add_team, null);
        header.setOnClickListener(this);
        // Added before setAdapter, which older Android versions require for header views; the
        // header takes list row 0.
        getListView().addHeaderView(header);

        adapter = new TeamListAdapter(getActivity());
        adapter.setOnAvatarsClickListener(this);
        // Invite mode shows checkboxes; list mode shows the accessory icon.
        adapter.setItemSelectable(isInviteMode());
        getListView().setAdapter(adapter);

        getListView().setOnItemClickListener(this);

        ClearableEditText searchView = (ClearableEditText) view.findViewById(R.id.search_query);
        searchView.setOnEventListener(new ClearableEditText.OnEventListener() {
            @Override
            public void onTextChanged(String newText) {
                // Every text change stores the new filter text and re-filters the adapter.
                if (adapter != null) {
                    adapter.setFilterString(newText);
                    adapter.filter();
                }
            }

            @Override
            public void onTextCleared() {

            }
        });

        if (presenter != null) {
            // Attached last because the view callbacks use the adapter created above.
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Detached before super tears down the views, so the presenter does not reach into a dying
        // list.
        if (presenter != null) {
            presenter.onViewDestroy();
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Releases the rows that newView registered, then drops the adapter so the guarded
        // callbacks bail out.
        if (adapter != null) {
            ImageRecycler.recycleAdapterView(adapter);
            adapter = null;
        }
        super.onDestroy();
    }

    @Override
    public void setListItems(List<UserTeam> userTeams) {
        if (userTeams == null) {
            return;
        }

        // Notifications are switched off so each add does not redraw; a single
        // notifyDataSetChanged follows the sort. Duplicates are dropped by adapter.add.
        adapter.setNotifyOnChange(false);
        for (UserTeam team : (isInviteMode() ? userTeams : userTeams)) {
            // For these invite types, teams whose getType() is 0 are skipped; every other case
            // adds all teams.
            if (inviteType == 3 || inviteType == 5 ||
                    inviteType == 7 ||
                    inviteType == 8) {
                if (team.getType() != 0) {
                    adapter.add(ContactInfo.wrap(team));
                }
            } else {
                adapter.add(ContactInfo.wrap(team));
            }
        }
        // Sorting before the notify keeps section headers grouped on the first draw.
        adapter.sort();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void notifyItemsAdded(List<UserTeam> items) {
        if (items == null || items.isEmpty() || adapter == null) {
            return;
        }

        adapter.setNotifyOnChange(false);
        for (UserTeam team : items) {
            adapter.add(ContactInfo.wrap(team));
        }

        adapter.sort();

        // Re-applies an active filter so new teams that don't match stay hidden.
        if (!TextUtils.isEmpty(adapter.getFilterString())) {
            adapter.filter();
        }
        adapter.notifyDataSetChanged();

        // Scrolls to the first added team. The +1 accounts for the header row when it stays inside
        // the adapter's count: a team at adapter index 4 of 10 scrolls to list row 5.
        UserTeam firstTeam = items.get(0);
        int position = adapter.getPosition(firstTeam);
        if (position != -1) {
            if ((position + 1) < adapter.getCount()) {
                getListView().smoothScrollToPosition(position + 1);
            } else {
                getListView().smoothScrollToPosition(position);
            }
        }
    }

    @Override
    public void notifyItemsUpdated(List<UserTeam> items) {
        if (items == null || items.isEmpty() || adapter == null) {
            return;
        }

        // Teams change in place, so a redraw is enough.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void notifyItemsDeleted(List<UserTeam> items) {
        // Removals are batched like additions. The listener below is called even for null or empty
        // input, or after the adapter is gone.
        if (items != null && !items.isEmpty() && adapter != null) {
            adapter.setNotifyOnChange(false);
            for (UserTeam team : items) {
                adapter.remove(team);
            }
            adapter.notifyDataSetChanged();
        }
        if (teamsListener != null) {
            teamsListener.onTeamsDeleted(items);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // A click on the header row (id add_team) opens team creation.
        if (viewId == R.id.add_team) {
            CreateTeamFragment.show(getActivity());
        } else if (viewId == R.id.btn_left_text) {
            onBack();
        } else if (viewId == R.id.btn_right_text) {
            // In invite mode Next hands this fragment's arguments to the host activity, but only
            // when it implements OnInviteListener; otherwise the click only hides the keyboard.
            AndroidUtils.hideSoftKeyboard(ApplicationDelegate.getContext(), v);

            if (getActivity() instanceof InviteMembersFragment.OnInviteListener) {
                ((InviteMembersFragment.OnInviteListener) getActivity()).onNextButtonClick(getArguments());
            }
        }
    }

    /**
     * Pops through an enclosing StackFragment when nested, otherwise through the activity.
     * TeamsPhoneFragment overrides this.
     */
    protected void onBack() {
        Fragment parent = this.getParentFragment();
        if (parent instanceof StackFragment) {
            ((StackFragment) parent).pop();
        } else {
            UIDevice.popFragment(this.getActivity());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        AndroidUtils.hideSoftKeyboard(getActivity(), view);

        if (adapter == null) {
            return;
        }

        // Positions here count the header row, so the item comes from the list's own adapter;
        // this.adapter would be off by one. The header itself is not a ContactInfo and is ignored.
        Object data = adapterView.getAdapter().getItem(position);
        if (!(data instanceof ContactInfo)) {
            return;
        }

        ContactInfo item = (ContactInfo) data;

        if (isInviteMode()) {
            onInviteeSelected(item);
        } else {
            openTeamProfile((UserTeam) item.getUserObject());
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(final boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Teams);
                actionbar.showDefaultBackButton(R.string.Back);

                // In invite mode the right button is left untouched, so Next stays available.
                if (!isInviteMode()) {
                    actionbar.hideRightButton();
                }
            }
        };
    }

    @Override
    public void onAvatarsClick(int position) {
        if (adapter == null) {
            return;
        }

        // This position indexes the team adapter directly, with no header offset.
        Object data = adapter.getItem(position);
        if (!(data instanceof ContactInfo)) {
            return;
        }

        ContactInfo item = (ContactInfo) data;
        if (isInviteMode()) {
            onInviteeSelected(item);
        } else {
            openTeamProfile((UserTeam) item.getUserObject());
        }
    }

    private int getInviteType() {
        // Without arguments the fragment runs in list mode.
        if (getArguments() == null) {
            return 0;
        }

        return getArguments().getInt("invite_type", 0);
    }

    /**
     * open the UserTeam profile page
     */
    private void openTeamProfile(UserTeam team) {
        EntityVO value = new EntityVO();
        value.setObjectId(team.getObjectId());
        value.setItemId(team.getId());

        Bundle args = new Bundle();
        args.putParcelable("vo", Parcels.wrap(value));
        args.putBoolean("is_team_owner", team.isOwner());
        args.putString("team_name", team.getName());
        // Forwarded from this fragment's arguments; false when there are none.
        args.putBoolean("start_direct_message",
                getArguments() != null && getArguments().getBoolean("start_direct_message"));
        // A registered listener takes precedence over opening the profile in the stack activity.
        if (teamItemListener != null) {
            teamItemListener.showTeamProfile(args);
        } else {
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    TeamProfileFragment.class.getName(), args, "team_profile_fragment", false);
        }
    }

    private void onInviteeSelected(ContactInfo<?> item) {
        // Toggles first, so the state read next is the new one.
        toggleChecked(item);

        if (presenter != null) {
            boolean hasChecked = item.isChecked();
            if (hasChecked) {
                presenter.notifyInviteeAdded(item);
            } else {
                presenter.notifyInviteeRemoved(item);
            }
        }
    }

    /**
     * check and  uncheck selected item
     *
     * @param contact
     *         the contact to toggle
     */
    private void toggleChecked(ContactInfo<?> contact) {
        if (adapter == null || contact == null) {
            return;
        }

        boolean checked = contact.isChecked();

        contact.setChecked(!checked);
        adapter.notifyDataSetChanged();
    }

    private boolean isInviteMode() {
        return inviteType != 0;
    }

    @Override
    public void onInviteeStateChanged(ContactInfo contact) {
        // Only invite mode shows checkboxes, so only then does a state change need a redraw.
        if (inviteType != 0) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
