package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderPage;

import org.parceler.Parcel;

/**
 * BinderPageVO is a view object of BinderPage.
 */
@Parcel(Parcel.Serialization.BEAN)
public class BinderPageVO extends EntityVO {
    /**
     * Key under which this view object is stored in and read from a bundle or intent extras.
     */
    public static final String KEY = "BinderPageVO";

    /**
     * Copy the attribute values from binderPage instance container.
     *
     * @param binderPage binderPage to be copied from.
     */
    public void copyFrom(BinderPage binderPage) {
        // Only the object id and item id are copied, so these two values must be enough to find
        // the page again.
        this.setObjectId(binderPage.getObjectId());
        this.setItemId(binderPage.getId());
    }
    /**
     * Get the copy of binder page related to this view object.
     *
     * @return a copy of binderPage
     */
    public BinderPage toBinderPage() {
        // The returned page is a new instance that holds just the two ids, not the original
        // entity.
        BinderPage binderPage = new BinderPage();
        binderPage.setObjectId(getObjectId());
        binderPage.setId(getItemId());
        return binderPage;
    }
}
