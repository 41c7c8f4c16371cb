package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFolder;

import org.parceler.Parcel;

/**
 * BinderFolderVO is a view object of BinderFolder.
 */
@Parcel(Parcel.Serialization.BEAN)
public class BinderFolderVO extends EntityVO {
    /**
     * Key under which this view object is stored in and read from a bundle or intent extras.
     */
    public static final String KEY = "BinderFolderVO";

    /**
     * Copy the attribute values from BinderFolder instance container.
     *
     * @param binderFolder binderFolder to be copied from.
     */
    public void copyFrom(BinderFolder binderFolder) {
        // Only the object id and item id are copied, so these two values must be enough to find
        // the folder again.
        this.setObjectId(binderFolder.getObjectId());
        this.setItemId(binderFolder.getId());
    }

    /**
     * Get the copy of binder folder related to this view object.
     *
     * @return a copy of binderFolder
     */
    public BinderFolder toBinderFolder() {
        // The returned folder is a new instance that holds just the two ids, not the original
        // entity.
        BinderFolder binderFolder = new BinderFolder();
        binderFolder.setObjectId(getObjectId());
        binderFolder.setId(getItemId());
        return binderFolder;
    }
}
