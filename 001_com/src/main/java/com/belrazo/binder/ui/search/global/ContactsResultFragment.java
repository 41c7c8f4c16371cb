/*
 * Shows the contacts tab of a global search. A presenter runs the searches, and this fragment
 * turns each batch of contacts, teams or organization members into rows in the contacts section of
 * a search adapter. The keyword comes from the hosting activity when it implements
 * OnSearchListener. The presenter is created in onCreate but only gets this view in onViewCreated,
 * after the adapter exists, so results can reach the list only from then on. Each batch appends
 * nodes, refreshes the section root's child count, reports that total to the activity and re-sorts
 * the section; tapping a row starts a private chat or opens a team profile.
 */
package com.belrazo.binder.ui.search.global;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.search.AbsSearchResultsFragment;
import com.belrazo.binder.ui.teams.profile.TeamProfileFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.SearchResult;

import java.util.List;

import org.parceler.Parcels;

public class ContactsResultFragment extends AbsSearchResultsFragment implements ContactsResultView {

    /**
     * Created in onCreate and kept until onDestroy, so it outlives the view; it is detached from
     * the view in onDestroyView.
     */
    private ContactsResultPresenter presenter;
    /**
     * Built anew in each onViewCreated, so rows from an earlier view are not kept.
     */
    private SearchResultsAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ContactsResultPresenterImpl();
        // Stays null when the activity does not implement OnSearchListener; the presenter then
        // skips the first search because its keyword is empty.
        String keyword = null;
        if (getActivity() instanceof OnSearchListener) {
            keyword = ((OnSearchListener) getActivity()).getKeyword();
        }
        presenter.initialize(keyword);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        adapter = new SearchResultsAdapter(getActivity());
        getListView().setAdapter(adapter);
        // Attaching the view makes the presenter run the first search if it already has a keyword,
        // so the adapter must be set before this call.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching the view first means late search callbacks find no view and are dropped
        // instead of reaching a destroyed list.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // Unregisters the presenter from the event bus; initialize registered it, so the two
            // calls pair up across onCreate and onDestroy.
            presenter.cleanup();
        }
        super.onDestroy();
    }

    @Override
    public void onSearchRequestSuccess(List<UserContact> contacts, String keyword) {
        addContactResults(contacts);
    }

    @Override
    public void onTeamSearchRequestSuccess(List<UserTeam> teams, String keyword) {
        addTeamResults(teams);
    }

    @Override
    public void onOrgSearchRequestSuccess(List<BizGroupMember> contacts) {
        // Organization members are added to the same contacts section as personal contacts and
        // teams, so the tab count covers all three sources.
        List<SearchResult> contactSection = adapter.getContactsSection();

        for (BizGroupMember contact : contacts) {
            // Each node gets a fresh id from the adapter and hangs under the contacts root.
            int id = adapter.getNextId();
            int parentId = adapter.getContactRootId();
            int nextLevel = adapter.getBindersRoot().getLevel() + 1; // section root level + 1
            SearchResult node = new SearchResult(id, contact.getName(), true, false, parentId, nextLevel, false);
            node.itemObject = contact;
            node.itemType = SearchResult.E_SearchItemType.ItemContact;
            node.sectionType = SearchResult.E_SearchSectionType.SectionContact;
            contactSection.add(node);
            id++;
        }

        // The child count is taken from the whole section, not from this batch: with 3 rows
        // already shown and 2 members arriving, it becomes 5.
        if (adapter.getContactsRoot() != null) {
            adapter.getContactsRoot().setChildCount(contactSection.size());
        }

        // The activity uses this count to relabel the Contacts tab.
        if (getActivity() instanceof OnSearchListener) {
            ((OnSearchListener) getActivity()).updateResultCount(this, adapter.getContactsRoot().getChildCount());
        }

        // Sorting after each batch keeps rows from all three searches in one order, whichever
        // request answered first.
        adapter.sortContactSection();
    }

    @Override
    public void clearLastResults() {
        // A new search can call this before onViewCreated has built the adapter, hence the check.
        if (adapter != null) {
            adapter.clearAll();
        }
    }

    /**
     * Personal contacts become contact rows that carry the UserContact itself, which
     * onListItemClick uses to pick the action.
     */
    private void addContactResults(List<UserContact> contacts) {
        List<SearchResult> contactSection = adapter.getContactsSection();

        for (UserContact contact : contacts) {
            int id = adapter.getNextId();
            int parentId = adapter.getContactRootId();
            int nextLevel = adapter.getBindersRoot().getLevel() + 1; // section root level + 1
            SearchResult node = new SearchResult(id, contact.getName(), true, false, parentId, nextLevel, false);
            node.itemObject = contact;
            node.itemType = SearchResult.E_SearchItemType.ItemContact;
            node.sectionType = SearchResult.E_SearchSectionType.SectionContact;
            contactSection.add(node);
            id++;
        }

        if (adapter.getContactsRoot() != null) {
            adapter.getContactsRoot().setChildCount(contactSection.size());
        }

        if (getActivity() instanceof OnSearchListener) {
            ((OnSearchListener) getActivity()).updateResultCount(this, adapter.getContactsRoot().getChildCount());
        }

        adapter.sortContactSection();
    }

    /**
     * Teams are stored as ItemContact rows too; only the UserTeam held in itemObject tells them
     * apart when tapped.
     */
    private void addTeamResults(List<UserTeam> teams) {
        List<SearchResult> contactSection = adapter.getContactsSection();

        for (UserTeam team : teams) {
            int id = adapter.getNextId();
            int parentId = adapter.getContactRootId();
            int nextLevel = adapter.getBindersRoot().getLevel() + 1; // section root level + 1
            SearchResult node = new SearchResult(id, team.getName(), true, false, parentId, nextLevel, false);
            node.itemObject = team;
            node.itemType = SearchResult.E_SearchItemType.ItemContact;
            node.sectionType = SearchResult.E_SearchSectionType.SectionContact;
            contactSection.add(node);
            id++;
        }

        if (adapter.getContactsRoot() != null) {
            adapter.getContactsRoot().setChildCount(contactSection.size());
        }

        if (getActivity() instanceof OnSearchListener) {
            ((OnSearchListener) getActivity()).updateResultCount(this, adapter.getContactsRoot().getChildCount());
        }

        adapter.sortContactSection();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        SearchResult result = adapter.getItem(position);
        // Only ItemContact rows act on a tap; any other item type does nothing.
        switch (result.itemType) {
            case ItemContact:
                // Contacts and organization members both start a chat through the presenter, which
                // uses the email and falls back to the user id.
                if (result.itemObject instanceof UserContact) {
                    UserContact contact = (UserContact) result.itemObject;
                    if (presenter != null) {
                        presenter.startConversation(contact.getEmail(), contact.getId());
                    }
                } else if (result.itemObject instanceof UserTeam ) {
                    UserTeam team = (UserTeam)result.itemObject;
                    openTeamProfile(team);
                } else if (result.itemObject instanceof BizGroupMember) {
                    BizGroupMember contact = (BizGroupMember) result.itemObject;
                    if (presenter != null) {
                        presenter.startConversation(contact.getEmail(), contact.getId());
                    }
                }
                break;
        }
    }

    @Override
    public void startConversation(InviteesVO vo) {
        // The presenter calls this back once it has built the invitee list.
        Navigator.navigateToNewPrivateChat(getActivity(), vo);
    }

    /**
     * Wraps the team's object id and item id with Parceler under the vo key, adds the owner flag
     * and the name, and passes them to UIDevice.showAdaptiveUI to show TeamProfileFragment with
     * the tag team_profile_fragment.
     */
    private void openTeamProfile(UserTeam team) {

        EntityVO value = new EntityVO();
        value.setObjectId(team.getObjectId());
        value.setItemId(team.getId());
        Bundle args = new Bundle();
        Parcelable parcelable = Parcels.wrap(value);
        args.putParcelable("vo", parcelable);

        args.putBoolean("is_team_owner",team.isOwner());
        args.putString("team_name",team.getName());

        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), TeamProfileFragment.class.getName(), args, "team_profile_fragment",false);
    }
}
