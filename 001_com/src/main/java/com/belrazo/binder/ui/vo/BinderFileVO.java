package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFile;

import org.parceler.Parcel;

/**
 * BinderFileVO is a view object of BinderFile.
 */
@Parcel(Parcel.Serialization.BEAN)
public class BinderFileVO extends EntityVO {
    /**
     * Key under which this view object is stored in and read from a bundle or intent extras.
     */
    public static final String KEY = "BinderFileVO";

    /**
     * Copy the attribute values from BinderFile instance container.
     *
     * @param binderFile binderFile to be copied from.
     */
    public void copyFrom(BinderFile binderFile) {
        // Only the object id and item id are copied, so these two values must be enough to find
        // the file again.
        this.setObjectId(binderFile.getObjectId());
        this.setItemId(binderFile.getId());
    }

    /**
     * Get the copy of binder file related to this view object.
     *
     * @return a copy of binderFile
     */
    public BinderFile toBinderFolder() {
        // The method is named toBinderFolder, but it builds a BinderFile that holds just the two
        // ids.
        BinderFile binderFile = new BinderFile();
        binderFile.setObjectId(getObjectId());
        binderFile.setId(getItemId());
        return binderFile;
    }
}
