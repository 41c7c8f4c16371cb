/*
 * Plain bean with an object id and an item id, marked for Parceler bean serialization, so
 * EntityVO$$Parcelable copies it through these getters and setters.
 */
package com.belrazo.binder.ui.vo;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class EntityVO {
    private String objectId;

    private String itemId;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
