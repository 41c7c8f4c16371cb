/*
 * Holds a UserCategory's item id and object id for passing along in parcels. copyFrom ignores a
 * null category and leaves the fields unchanged, and toUserCategory creates a new entity carrying
 * only those two ids.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserCategory;

import org.parceler.Parcel;

@Parcel(value = Parcel.Serialization.BEAN)
public class UserCategoryVO extends EntityVO {
    public static final String KEY = "UserCategoryVO";

    public void copyFrom(UserCategory userCategory) {
        if (userCategory == null) return;
        setObjectId(userCategory.getObjectId());
        setItemId(userCategory.getId());
    }

    public UserCategory toUserCategory() {
        UserCategory userCategory = new UserCategory();
        userCategory.setObjectId(getObjectId());
        userCategory.setId(getItemId());
        return userCategory;
    }
}
