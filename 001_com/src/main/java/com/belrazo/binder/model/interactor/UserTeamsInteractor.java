/*
 * Contract for listing and creating the signed-in user's teams and for hearing about team changes
 * afterwards. A caller sets the OnUserTeamCallback, calls subscribe for the first list, and calls
 * cleanup to stop the change reports.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserTeam;

import java.util.Collection;

/**
 * The teams the signed-in user belongs to.
 */
public interface UserTeamsInteractor extends Interactor {

    interface OnUserTeamCallback {
        void onTeamsCreated(Collection<UserTeam> teams);

        void onTeamsUpdated(Collection<UserTeam> teams);

        void onTeamsDeleted(Collection<UserTeam> teams);
    }

    void setOnUserTeamCallback(OnUserTeamCallback callback);

    /** The user's teams; afterwards this interactor's own changes reach the OnUserTeamCallback. */
    void subscribe(Callback<Collection<UserTeam>> callback);

    /** Creates a team owned by the user. */
    void createTeam(String name, Callback<UserTeam> callback);

    /**
     * Ends what subscribe started and drops the OnUserTeamCallback.
     */
    void cleanup();
}
