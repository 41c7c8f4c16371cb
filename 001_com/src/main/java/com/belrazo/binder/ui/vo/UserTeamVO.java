/*
 * Stores a UserTeam's item id and object id for parcelling. toUserTeam builds a fresh entity from
 * them, and copyFrom reads them from a non-null team.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserTeam;

import org.parceler.Parcel;

@Parcel(value = Parcel.Serialization.BEAN)
public class UserTeamVO extends EntityVO {
    public static final String KEY = "UserTeamVO";

    public UserTeam toUserTeam() {
        UserTeam userTeam = new UserTeam();
        userTeam.setId(getItemId());
        userTeam.setObjectId(getObjectId());
        return userTeam;
    }

    public void copyFrom(UserTeam userTeam) {
        setObjectId(userTeam.getObjectId());
        setItemId(userTeam.getId());
    }
}
