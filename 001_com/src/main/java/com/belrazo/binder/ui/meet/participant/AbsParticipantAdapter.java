/*
 * A base list adapter for meeting participant entries that adds lookups by SSRC and by participant
 * id, and a fixed sort order. The order puts the local user first, then the host, then the
 * presenter, then the rest by name. bindView and newView do nothing, so subclasses supply the row
 * views.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;

import java.util.Comparator;

public abstract class AbsParticipantAdapter extends EnhancedArrayAdapter<SessionRoster> {

    public AbsParticipantAdapter(Context context) {
        super(context);
    }


    /**
     * Sorts in place with rosterComparator; callers decide when to notify the list.
     */
    public void sort() {
        sort(rosterComparator);
    }

    /**
     * Scans linearly and returns the first entry whose SSRC matches, or null when none does. Null
     * items are skipped.
     */
    public SessionRoster getRosterBySSRC(long ssrc) {
        int count = super.getCount();
        for (int i = 0; i < count; i++) {
            SessionRoster roster = super.getItem(i);
            if (roster != null) {
                long rosterSsrc = roster.getSsrc();
                if (ssrc == rosterSsrc) {
                    return roster;
                }
            }
        }
        return null;
    }

    /**
     * participantId must not be null, because equals is called on it. Returns the first match, or
     * null.
     */
    public SessionRoster getRosterByParticipantId(String participantId) {
        int count = super.getCount();
        for (int i = 0; i < count; i++) {
            SessionRoster roster = super.getItem(i);
            if (roster != null) {
                String id = roster.getParticipantId();
                if (participantId.equals(id)) {
                    return roster;
                }
            }
        }
        return null;
    }


    /**
     * True when getPosition finds the roster, with -1 meaning it is absent.
     */
    public boolean exist(SessionRoster roster) {
        return super.getPosition(roster) != -1;
    }

    @Override
    protected void bindView(View convertView, Context context, int position) {
        // do nothing here
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        // do nothing here
        return null;
    }

    /**
     * Compares each rank in turn and decides at the first rank where exactly one side qualifies.
     * For example, a non-host self entry still sorts before the host, because the self check comes
     * first. When neither side is set apart, names are compared with case-sensitive
     * String.compareTo. If either name is null the result is 0, leaving the pair tied.
     */
    static  int compareRosters(SessionRoster first, SessionRoster second) {

        // assign myself the top order
        if (first.isMyself() && !second.isMyself()) {
            return -1;
        }
        if (!first.isMyself() && second.isMyself()) {
            return 1;
        }

        // assign host the second order
        if (first.isHost() && !second.isHost()) {
            return -1;
        }
        if (!first.isHost() && second.isHost()) {
            return 1;
        }

        // assign presenter the third order
        if (first.isPresenter() && !second.isPresenter()) {
            return -1;
        }
        if (!first.isPresenter() && second.isPresenter()) {
            return 1;
        }

        String first_name = first.getName();
        String second_name = second.getName();
        if (first_name != null && second_name != null) {
            return first_name.compareTo(second_name);
        }
        return 0;
    }

    private static Comparator<SessionRoster> rosterComparator = new Comparator<SessionRoster>() {
        @Override
        public int compare(SessionRoster first, SessionRoster second) {
            return compareRosters(first, second);
        }
    };
}
