/*
 * Declares the org directory lookups, each answering through a Callback instead of a return value;
 * a null unit means the top of the org for unit listings and the whole org for member listings.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.BizGroupUnit;

import java.util.Collection;
import java.util.List;

/**
 * The directory of the signed-in user's org: its units (divisions, departments) and members.
 */
public interface BizGroupInteractor extends Interactor {

    /**
     * The units at the top of the org, with no keyword filter.
     */
    void retrieveRootGroupUnits(Callback<Collection<BizGroupUnit>> callback);

    /** Up to count members of the unit (null: the whole org) after the first start ones. */
    void retrieveGroupMembers(BizGroupUnit unit, int start, int count, Callback<List<BizGroupMember>> callback);

    /** Like retrieveGroupMembers, with only the members whose names or email hold the keywords. */
    void searchGroupMembers(BizGroupUnit unit, String keywords, int start, int count,
                            Callback<List<BizGroupMember>> callback);

    /** The units under the unit (null: the top) whose names hold the keywords. */
    void searchGroupUnits(BizGroupUnit unit, String keywords, Callback<List<BizGroupUnit>> callback);
}
