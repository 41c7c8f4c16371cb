/*
 * Declares keyword searches over the signed-in user's binders, teams, contacts and org members,
 * each answering with a list through a Callback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.*;

import java.util.List;

public interface GlobalSearchInteractor extends Interactor {

    /** The user's binders whose name, messages, pages or to-dos hold the keyword, from offset, at most count. */
    void searchBinders(String keyword, int offset, int count, Callback<List<UserBinder>> callback);

    /**
     * The user's teams whose names hold the keyword.
     */
    void searchTeams(String keyword, Callback<List<UserTeam>> callback);

    /** The user's contacts whose names or email hold the keyword. */
    void searchContacts(String keyword, Callback<List<UserContact>> callback);

    /** The members of the user's org whose names or email hold the keyword. */
    void searchBusinessContacts(String keyword, Callback<List<BizGroupMember>> callback);
}
