/*
 * Shows a team's members in a searchable list and passes the user's team actions (rename, delete,
 * leave, make owner, remove member, invite) to a presenter, which reports back through the
 * TeamProfileView callbacks that refresh the list, the title and the dialogs. The arguments bundle
 * supplies the owner flag, a team name, a read-only flag and a "vo" parcel. The presenter is
 * created and initialized in onCreate, attached in onViewCreated once the adapter exists, and then
 * gets the resume, view-destroy and cleanup calls in that order. Popup and context menu items use
 * string resource IDs as their item IDs, and results from confirm dialogs are routed by dialog tag
 * in onClickPositive. Read-only mode removes the add-member header and the action-bar menu button,
 * and ignores item taps and long presses.
 */
package com.belrazo.binder.ui.teams.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.contacts.StartChatFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TeamProfileFragment extends MXListFragment implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener, SimpleBarConfigurationFactory,
        TeamProfileView {

    private static Logger logger = LoggerFactory.getLogger(TeamProfileFragment.class);
    public static final String TAG = "team_profile_fragment";
    public static final String ARGS_IS_TEAM_OWNER = "is_team_owner";
    public static final String ARGS_TEAM_NAME = "team_name";
    /**
     * Argument keys; ARGS_READ_ONLY is also the key under which the read-only flag is saved across
     * recreation.
     */
    public static final String ARGS_READ_ONLY = "read_only";

    /**
     * Created in onViewCreated, so it is null before the view exists; the add, update, delete and
     * filter paths check for that.
     */
    private TeamProfileAdapter adapter;
    /**
     * Read once from arguments; it picks the popup menu entries and decides whether long-pressing
     * a member offers any context menu.
     */
    private boolean isTeamOwner;
    /**
     * Starts as the argument value and is replaced after a successful rename. When non-empty it
     * wins over the team's own name in the title, and it fills the rename dialog.
     */
    private String teamName;

    private TeamProfilePresenter presenter;

    /**
     * Assigned only when the bar configuration's configure runs; until then updateActionBar does
     * nothing.
     */
    protected ActionBarView mActionBar;
    protected boolean mIsReadOnly;

    /**
     * Optional; when null, member profiles are opened through UIDevice instead of being handed to
     * the host.
     */
    private OnTeamProfileListener listener;

    public void setOnTeamProfileListener(OnTeamProfileListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isTeamOwner = readIsTeamOwnerArg();
        teamName = readTeamNameArg();

        presenter = new TeamProfilePresenterImpl();
        // Unlike the read helpers, this line requires an arguments bundle that holds a "vo"
        // parcel.
        EntityVO data = (EntityVO) Parcels.unwrap(getArguments().getParcelable("vo"));
        presenter.initialize(data);

        // A fresh start takes the flag from the arguments; a recreated fragment takes the value
        // written in onSaveInstanceState, defaulting to false.
        if (savedInstanceState == null) {
            mIsReadOnly = readReadOnlyArg();
        } else {
            mIsReadOnly = savedInstanceState.getBoolean(ARGS_READ_ONLY, false);
        }
    }

    private boolean readReadOnlyArg() {
        Bundle arg = getArguments();
        if (arg != null) {
            return arg.getBoolean(ARGS_READ_ONLY, false);
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written before the superclass call so the flag travels with the rest of the saved state.
        outState.putBoolean(ARGS_READ_ONLY, mIsReadOnly);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // The presenter's final cleanup runs here, after onViewDestroy has already been sent from
        // onDestroyView.
        if (presenter != null) {
            presenter.cleanup();
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_team_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EditText etSearch = (EditText) view.findViewById(R.id.search_query);
        etSearch.addTextChangedListener(this);

        // The header goes in before setAdapter. It shifts every row's position by one, which is
        // why member lookups below go through the list view or the parent adapter rather than this
        // adapter.
        if (!mIsReadOnly) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View addTeamMemberView = inflater.inflate(R.layout.row_add_team_member, null);
            // onClick recognises this row only by the id add_team_member, so the root of
            // row_add_team_member must carry that id.
            addTeamMemberView.setOnClickListener(this);

            getListView().addHeaderView(addTeamMemberView);
        }

        adapter = new TeamProfileAdapter(getActivity());
        getListView().setAdapter(adapter);
        getListView().setOnItemClickListener(this);
        getListView().setOnCreateContextMenuListener(contextMenuListener);
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Attached only after the adapter is set, so list callbacks coming from onViewCreate find
        // an adapter to fill.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onResume() {
        if (presenter != null) {
            presenter.onViewResume();
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void setListItems(List<TeamMember> items) {
        // Replaces the whole list with a sorted copy of items. A null list leaves the current rows
        // untouched.
        if (items != null) {
            adapter.clear();
            adapter.setNotifyOnChange(false);
            adapter.addAll(items);
            adapter.sort();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateActionBar(UserTeam team) {
        if (mActionBar != null) {
            // For example, an argument name "Design" shows "Design" even if the team object says
            // otherwise; a null or empty argument falls back to team.getName().
            String title = teamName;
            if (StringUtils.isEmpty(title)) {
                title = team.getName();
            }
            mActionBar.setTitle(title);
            mActionBar.showDefaultBackButton(R.string.Back);

            // The right image button, which opens the popup menu through onClick, is shown only
            // for team type 10 when the screen is editable.
            if (team.getType() == 10 && !mIsReadOnly) {
                mActionBar.showRightButtonAsImage(R.drawable.file_action);
            } else {
                mActionBar.hideRightButton();
            }
        }
    }


    @Override
    public void onChangeTeamNameSuccess(UserTeam team) {
        // Keeping teamName current makes both the title and the next rename dialog show the new
        // name.
        teamName = team.getName();
        updateActionBar(team);
    }

    @Override
    public void onChangeTeamNameFailed(int errorCode) {
    }

    @Override
    public void showTeamNotEmptyError() {

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.Team_has_other_members);
        builder.setPositiveButton(R.string.OK);
        // This dialog has no positive listener, so it only informs.
        super.showDialog(builder.create(), "team_not_empty_dialog");

    }

    @Override
    public void showDeleteTeamConfirm(UserTeam team) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(getString(R.string.Delete_this_team) + ":" + team.getName() + "?");
        // Passing this routes the positive press to onClickPositive with the tag
        // "delete_team_confirm_dialog", which sends deleteTeamConfirmed.
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel);
        super.showDialog(builder.create(), "delete_team_confirm_dialog");
    }


    @Override
    public void onDeleteTeamSuccess() {
        closeFragment();
    }

    @Override
    public void onDeleteTeamFailed(int errorCode) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.Failure);
        builder.setPositiveButton(R.string.OK);
        // A null tag matches no branch of onClickPositive.
        super.showDialog(builder.create(), null);
    }

    @Override
    public void onLeaveTeamSuccess() {
        closeFragment();
    }

    @Override
    public void onLeaveTeamFailed(int code) {

    }

    @Override
    public void notifyItemsAdded(List<TeamMember> items) {
        // Appends to the existing rows rather than replacing them. When a search string is active
        // the filter is reapplied so new matching members appear; otherwise a plain refresh is
        // enough.
        if (items != null && adapter != null) {
            adapter.setNotifyOnChange(false);
            adapter.addAll(items);
            adapter.sort();
            adapter.notifyDataSetChanged();
            if (!TextUtils.isEmpty(adapter.getFilterString())) {
                adapter.filter();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void notifyItemsUpdated(List<TeamMember> items) {
        // Only the null check reads items: the adapter re-sorts the entries it already holds and
        // reapplies any active search filter.
        if (items != null && adapter != null) {
            adapter.setNotifyOnChange(false);
            adapter.sort();
            adapter.notifyDataSetChanged();
            if (!TextUtils.isEmpty(adapter.getFilterString())) {
                adapter.filter();
            } else {
                adapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void notifyItemsDeleted(List<TeamMember> items) {
        if (items != null && adapter != null) {
            adapter.setNotifyOnChange(false);

            // Each listed member is removed on its own before a single re-sort and refresh.
            for (TeamMember item : items) {
                adapter.remove(item);
            }

            adapter.sort();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        // The returned configuration only captures the action bar so presenter callbacks can later
        // set its title and buttons.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                mActionBar = actionbar;
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In read-only mode taps do nothing, not even hiding the keyboard.
        if (mIsReadOnly) {
            return;
        }

        AndroidUtils.hideSoftKeyboard(getActivity(), view);
        if (adapter == null) {
            return;
        }
        // parent.getAdapter() also covers the header row, whose item is not a TeamMember, so
        // tapping the header falls through here and is handled by its own click listener.
        Object data = parent.getAdapter().getItem(position);
        if (data instanceof TeamMember) {
            TeamMember member = (TeamMember) data;
            // Tapping your own row does nothing.
            if(member == null || member.isMyself()) {
                return;
            }
            // The "start_direct_message" argument switches a tap from opening the member's profile
            // to starting a chat with them.
            if (isStartDirectMessage()) {
                startDirectChat((TeamMember) data);
            } else {
                openMemberProfile((TeamMember) data);
            }
        }
    }

    private void openMemberProfile(TeamMember member) {
        if (member != null) {
            // The member is described by its object id and item id, wrapped with Parceler under
            // "vo", the same key this fragment reads its own input from.
            Bundle args = new Bundle();
            EntityVO value = new EntityVO();
            value.setObjectId(member.getObjectId());
            value.setItemId(member.getId());
            args.putParcelable("vo", Parcels.wrap(value));
            // A host listener takes priority; only without one does the fragment open the profile
            // screen itself.
            if (listener != null) {
                listener.showTeamMemberProfile(args);
            } else {
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                        TeamMemberProfileFragment.class.getName(), args, "member_profile_fragment");
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (adapter != null) {
            // Each keystroke re-filters with the field's whole current text, so clearing the field
            // clears the filter string.
            adapter.setFilterString(s.toString());
            adapter.filter();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    @Override
    public void onClick(View v) {
        // One listener serves the action-bar buttons and the add-member header; they are told
        // apart by view id.
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            closeFragment();
        } else if (id == R.id.btn_right_text || id == R.id.btn_right_image) {
            showPopupMenu(v);
        } else if (id == R.id.add_team_member) {
            inviteMembers();
        }
    }

    private void inviteMembers() {
        Bundle args = new Bundle();
        // Opens the invite activity with invite_type 14.
        args.putInt("invite_type", 14);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.INVITE_ACTIVITY), null, args, true);
    }

    private void showPopupMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        populateMenu(popupMenu.getMenu());
        // On tablets, reflection reaches PopupMenu's private "mPopup" helper and calls its
        // setGravity with 5. Any lookup or invocation failure is printed and the menu is still
        // shown with its default placement.
        if (AndroidUtils.isTablet(getActivity())) {
            try {
                Field fMenuHelper = PopupMenu.class.getDeclaredField("mPopup");
                fMenuHelper.setAccessible(true);
                Object menuHelper = fMenuHelper.get(popupMenu);
                Class[] argTypes = new Class[]{int.class};
                menuHelper.getClass().getDeclaredMethod("setGravity", argTypes).invoke(menuHelper, 5);
            } catch (NoSuchElementException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Item IDs here are the string resource IDs given in populateMenu, so the checks
                // compare against R.string values.
                int id = menuItem.getItemId();
                if (id == R.string.Change_Team_Name) {
                    showChangeNameDialog();

                } else if (R.string.Delete_this_team == id) {
                    requestDeleteTeam();

                } else if (R.string.Leave_this_team == id) {
                    showLeaveTeamDialog();
                }
                return false;
            }
        });
        popupMenu.show();
    }


    /**
     * Long-press menu for member rows, offered only to team owners on editable screens.
     */
    View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            if (mIsReadOnly) {
                return;
            }
            if (isTeamOwner) {
                TeamMember member = (TeamMember) getListView().getItemAtPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
                // header rows carry no member
                if (member == null) {
                    return;
                }
                // Group 9 marks these items so onContextItemSelected acts only on them. "Set as
                // team owner" is offered for every member row, while "Delete" is left out for
                // yourself and for the current owner.
                menu.add(9, R.string.Set_As_Team_Owner, Menu.NONE, getString(R.string.Set_As_Team_Owner));
                if (!member.isMyself() && !member.isOwner()) {
                    menu.add(9, R.string.Delete, Menu.NONE, getString(R.string.Delete));
                }
            }
        }
    };


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int groupId = item.getGroupId();
        // Items from any other group are left to the superclass.
        if (groupId == 9) {
            int itemId = item.getItemId();
            if (itemId == R.string.Set_As_Team_Owner) {
                setOwnerFromMenu(item);
            } else if (itemId == R.string.Delete) {
                removeMemberFromMenu(item);
            }
        }

        // The superclass is called even after one of this fragment's items has been handled.
        return super.onContextItemSelected(item);
    }


    @Override
    public View getView(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("change_name_dialog".equals(tag)) {
            LayoutInflater inflater = ApplicationDelegate.getLayoutInflater();
            EditText etName = (EditText) inflater.inflate(R.layout.dialog_custom_view_edittext, null);

            if (!TextUtils.isEmpty(teamName)) {
                etName.setText(teamName);
                etName.selectAll();
            }

            return etName;
        }
        return super.getView(dialog);
    }


    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();

        if ("change_name_dialog".equals(tag)) {
            // Empty input is dropped without a message, so the presenter only ever receives a
            // non-empty name.
            EditText etName = (EditText) dialog.getDialog().findViewById(R.id.edit_text);
            String newName = etName.getText().toString();
            if (!TextUtils.isEmpty(newName) && presenter != null) {
                presenter.changeTeamName(newName);
            }


        } else if ("delete_team_confirm_dialog".equals(tag)) {
            if (presenter != null) {
                // Deletion takes two steps: the popup menu only calls presenter.deleteTeam, and
                // the confirmation from the delete dialog arrives here.
                presenter.deleteTeamConfirmed();
            }

        } else if ("leave_team_confirm_dialog".equals(tag)) {
            if (presenter != null) {
                presenter.leaveTeam();
            }
        }
    }


    private void removeMemberFromMenu(MenuItem item) {
        // The position from the menu info counts the header row, so the member is read through the
        // list view, not the adapter.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        TeamMember member = (TeamMember) getListView().getItemAtPosition(menuInfo.position);
        removeMember(member);

    }

    private void removeMember(TeamMember member) {
        if (presenter != null) {
            presenter.removeMember(member);
        }
    }

    private void setOwnerFromMenu(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Same header-aware lookup as removeMemberFromMenu, used to hand this member to the
        // presenter as the new owner.
        TeamMember member = (TeamMember) getListView().getItemAtPosition(menuInfo.position);
        setAsOwner(member);
    }

    private void setAsOwner(TeamMember member) {
        if (presenter != null) {
            presenter.setAsTeamOwner(member);
        }
    }


    private boolean readIsTeamOwnerArg() {
        Bundle arg = getArguments();
        if (arg != null) {
            return arg.getBoolean(ARGS_IS_TEAM_OWNER, false);
        }
        return false;
    }

    private String readTeamNameArg() {
        Bundle arg = getArguments();
        if (arg != null) {
            return arg.getString(ARGS_TEAM_NAME);
        }
        return null;
    }

    private void showChangeNameDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        // setView(this) makes the dialog ask this fragment's getView for its body, keyed by the
        // "change_name_dialog" tag.
        builder.setInverseBackgroundForced(false);
        builder.setView(this);
        builder.setTitle(R.string.Change_Team_Name);
        builder.setPositiveButton(R.string.Rename, this);
        builder.setNegativeButton(R.string.Cancel);
        super.showDialog(builder.create(), "change_name_dialog");
    }

    private void requestDeleteTeam() {
        if (presenter != null) {
            presenter.deleteTeam();
        }
    }


    private void populateMenu(Menu menu) {
        // Owners get rename and delete; everyone else gets only leave.
        if (isTeamOwner) {
            menu.add(Menu.NONE, R.string.Change_Team_Name, Menu.NONE, R.string.Change_Team_Name);
            menu.add(Menu.NONE, R.string.Delete_this_team, Menu.NONE, R.string.Delete_this_team);
        } else {
            menu.add(Menu.NONE, R.string.Leave_this_team, Menu.NONE, R.string.Leave_this_team);
        }
    }

    private void showLeaveTeamDialog() {
        // With a null or empty teamName, choosing Leave shows nothing and the presenter is never
        // asked.
        if (!TextUtils.isEmpty(teamName)) {
            String message = getString(R.string.Leave_this_team) + ":" + teamName + "?";
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.setMessage(message);
            builder.setPositiveButton(R.string.Leave, this);
            builder.setNegativeButton(R.string.Cancel);
            super.showDialog(builder.create(), "leave_team_confirm_dialog");
        }
    }

    private void closeFragment() {
        // Used for the back button and after a successful delete or leave.
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    private boolean isStartDirectMessage() {
        if (getArguments() == null) {
            return false;
        }

        // Missing arguments or a missing key both mean a tap opens the profile.
        return getArguments().getBoolean("start_direct_message", false);
    }

    private void startDirectChat(TeamMember teamMember) {
        if (teamMember != null) {

            Bundle args = new Bundle();
            EntityVO value = new EntityVO();
            value.setObjectId(teamMember.getObjectId());
            value.setItemId(teamMember.getId());
            args.putParcelable("vo", Parcels.wrap(value));
            // Pushes the chat screen with the member's "vo" parcel, the same shape
            // openMemberProfile builds.
            UIDevice.pushFragment(getActivity(), StartChatFragment.class, args, false, "start_chat_fragment");
        }
    }

    /**
     * Lets a host take over showing a member's profile; it receives the bundle with the member's
     * "vo" parcel.
     */
    public interface OnTeamProfileListener {
        void showTeamMemberProfile(Bundle data);
    }
}
