package com.belrazo.binder.ui.billing;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

/**
 * to create an organization
 */

public interface CreateOrgView extends MvpView {

    /**
     * set a list to UI
     *
     * @param queue
     */
    public void setListItems(List<ContactInfo<?>> queue);

    /**
     * the creation of the organization was successful
     */
    public void onClose();

}
