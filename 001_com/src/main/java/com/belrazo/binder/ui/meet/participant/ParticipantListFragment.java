/*
 * Shows meeting participants as a vertical list with a footer holding mute-all and reclaim-host
 * buttons. Footer visibility comes from two inputs: the base class's canMuteAll check and the
 * showReclaimHost flag passed into updateFooterView. A host check starts when the view is created
 * and runs again whenever an updated roster marked as host arrives. Long-press menus and row taps
 * go through the shared participant-fragment logic.
 */
package com.belrazo.binder.ui.meet.participant;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.SessionRoster;

public class ParticipantListFragment extends AbsParticipantFragment {

    private Button muteAllButton;
    private Button reclaimHostButton;
    private View footerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_participant_list, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        muteAllButton = (Button) view.findViewById(R.id.btn_mute_all);
        // Both footer buttons report their clicks to this fragment.
        muteAllButton.setOnClickListener(this);
        reclaimHostButton = (Button) view.findViewById(R.id.btn_reclaim_host);
        reclaimHostButton.setOnClickListener(this);
        footerView = view.findViewById(R.id.footer);

        // Started after footerView is assigned, because updateFooterView ignores calls while
        // footerView is null.
        isSameUserWithHost();

        dismissAdaptiveUI();
    }

    @Override
    protected AbsParticipantAdapter createListAdapter() {
        return new ParticipantsListAdapter(getContext());
    }

    @Override
    public void onUserRosterUpdated(SessionRoster roster) {
        super.onUserRosterUpdated(roster);

        // Only rosters flagged as host trigger a new check, and the updated roster is passed so
        // the comparison uses the current host rather than one cached earlier.
        if (roster != null && roster.isHost()) {
            isSameUserWithHost(roster);
        }
    }

    @Override
    public void updateFooterView(boolean showReclaimHost) {
        if (footerView == null) {
            return;
        }

        // Worked case: with mute-all allowed and reclaim not shown, the footer is visible, the
        // mute button is visible and the reclaim button is INVISIBLE, so it keeps its space and
        // the mute button does not shift; with neither allowed, the whole footer is GONE.
        boolean showMuteAll = canMuteAll();
        if (!showMuteAll && !showReclaimHost) {
            footerView.setVisibility(View.GONE);
        } else {
            footerView.setVisibility(View.VISIBLE);
            muteAllButton.setVisibility(showMuteAll ? View.VISIBLE : View.INVISIBLE);
            reclaimHostButton.setVisibility(showReclaimHost ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void dismissAdaptiveUI() {
        // Same setup as the grid fragment except that no column width is set; the cast throws
        // ClassCastException if mListView is not a ListView.
        ListView lstView = (ListView) mListView;
        lstView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View view,
                                            ContextMenu.ContextMenuInfo contextMenuInfo) {
                if (lstView == null) {
                    return;
                }

                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
                int position = info.position;
                SessionRoster selectedRoster = (SessionRoster) lstView.getItemAtPosition(position);
                // Rows that are null or are the grid adapter's INVITE_BUTTON object get no menu;
                // every other row is cast to SessionRoster and offered the menu with the same mask
                // as the grid fragment.
                if (selectedRoster == null || selectedRoster == ParticipantsGridAdapter.INVITE_BUTTON) {
                    return;
                }

                int mask = 13;
                createContextMenu(contextMenu, selectedRoster, mask);
            }
        });
        lstView.setOnItemClickListener(this);
    }
}
