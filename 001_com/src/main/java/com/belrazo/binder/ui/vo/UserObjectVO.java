/*
 * Keeps a UserObject's object id and item id in parcelable form. toUserObject and copyFrom copy
 * just those two ids in each direction, and copyFrom needs a non-null entity.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserObject;

import org.parceler.Parcel;

@Parcel(value = Parcel.Serialization.BEAN)
public class UserObjectVO extends EntityVO {
    public static final String KEY = "UserObjectVO";

    public UserObject toUserObject() {
        UserObject userObject = new UserObject();
        userObject.setId(getItemId());
        userObject.setObjectId(getObjectId());
        return userObject;
    }

    public void copyFrom(UserObject userObject) {
        setObjectId(userObject.getObjectId());
        setItemId(userObject.getId());
    }
}
