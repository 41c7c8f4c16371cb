package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderObject;

import org.parceler.Parcel;

/**
 * BinderObjectVO is a view object of BinderObject.
 */
@Parcel(Parcel.Serialization.BEAN)
public class BinderObjectVO extends EntityVO {
    /**
     * Key under which this view object is stored in and read from a bundle or intent extras.
     */
    public static final String KEY = "BinderObjectVO";

    /**
     * This field is parcelled along with the inherited ids but is not passed back by
     * toBinderObject.
     */
    private String innerObjectId;

    public String getInnerObjectId() {
        return innerObjectId;
    }

    public void setInnerObjectId(String innerObjectId) {
        this.innerObjectId = innerObjectId;
    }

    /**
     * Copy the attribute values from BinderObject instance container.
     *
     * @param binderObject binderObject to be copied from.
     */
    public void copyFrom(BinderObject binderObject) {
        this.setObjectId(binderObject.getObjectId());
        this.setItemId(binderObject.getId());
        // The inner object id is filled from the same getObjectId value as the object id, so right
        // after copyFrom the two are equal.
        this.setInnerObjectId(binderObject.getObjectId());
    }

    /**
     * Get the copy of binder object related to this view object.
     *
     * @return a copy of binderObject
     */
    public BinderObject toBinderObject() {
        // Only the object id and item id go into the new BinderObject, and the inner object id is
        // dropped.
        BinderObject binderObject = new BinderObject();
        binderObject.setObjectId(getObjectId());
        binderObject.setId(getItemId());
        return binderObject;
    }
}
