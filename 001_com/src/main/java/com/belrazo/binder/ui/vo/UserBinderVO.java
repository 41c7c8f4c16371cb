/*
 * Carries a UserBinder's object id and item id as a parcelable view object. copyFrom reads both
 * ids from an entity, and toUserBinder builds a new entity from them.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserBinder;

import org.parceler.Parcel;

@Parcel(value = Parcel.Serialization.BEAN)
public class UserBinderVO extends EntityVO {
    public static final String KEY = "UserBinderVO";

    public void copyFrom(UserBinder userBinder) {
        setObjectId(userBinder.getObjectId());
        setItemId(userBinder.getId());
    }

    public UserBinder toUserBinder() {
        UserBinder userBinder = new UserBinder();
        userBinder.setObjectId(getObjectId());
        userBinder.setId(getItemId());
        return userBinder;
    }
}
