/*
 * Shows meeting participants as a grid, with the column width scaled from a fixed cell size to
 * screen density and a separate size for tablets and phones. Tapping the special invite tile
 * starts an invitation. Other taps and long-press context menus go through the shared
 * participant-fragment logic, which gets the grid's adapter from createListAdapter.
 */
package com.belrazo.binder.ui.meet.participant;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;

public class ParticipantGridFragment extends AbsParticipantFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflate.inflate(R.layout.fragment_meet_control, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dismissAdaptiveUI();
    }

    @Override
    protected AbsParticipantAdapter createListAdapter() {
        return new ParticipantsGridAdapter(getContext());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object clickedItem = parent.getItemAtPosition(position);
        // The invite tile is found by identity against the adapter's shared INVITE_BUTTON object,
        // so it never reaches the base handler meant for roster rows.
        if (clickedItem == ParticipantsGridAdapter.INVITE_BUTTON) {
            inviteButtonPressed();
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }

    /**
     * Sets up the grid rather than hiding anything: it fixes the column width, installs the
     * long-press menu and registers this fragment for item clicks.
     */
    private void dismissAdaptiveUI() {
        float density = UIDevice.getDensity(ApplicationDelegate.getContext());
        int width;
        if (AndroidUtils.isTablet(ApplicationDelegate.getContext())) {
            // Only the first element of the size pair is used, as a width in density-independent
            // units; for example 90 at a density of 1.5 gives 135 pixels, and the int cast drops
            // any fraction.
            width = (int) (AppDefs.MEET_GRID_VIEW_CELL_SIZE_TABLET[0] * density);

        } else {
            width = (int) (AppDefs.MEET_GRID_VIEW_CELL_SIZE_PHONE[0] * density);
        }

        // The cast throws ClassCastException if mListView is not a GridView.
        GridView gridView = (GridView) mListView;
        gridView.setColumnWidth(width);
        gridView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View view,
                                            ContextMenu.ContextMenuInfo contextMenuInfo) {
                if (gridView == null) {
                    return;
                }

                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
                int position = info.position;
                // The item is cast to SessionRoster; a null item or the invite tile gets no menu,
                // so menu entries only act on real participants.
                SessionRoster selectedRoster = (SessionRoster) gridView.getItemAtPosition(position);
                if (selectedRoster == null || selectedRoster == ParticipantsGridAdapter.INVITE_BUTTON) {
                    return;
                }

                // The list fragment passes the same mask, so change both together to keep the two
                // layouts alike.
                int mask = 13;
                createContextMenu(contextMenu, selectedRoster, mask);
            }
        });
        gridView.setOnItemClickListener(this);
    }
}
