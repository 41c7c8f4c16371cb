package com.belrazo.binder.ui.billing;

import android.support.annotation.NonNull;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

/**
 * this is the abstract interface that controls the <code>CreateOrgFragment</code> UI.
 */
public interface CreateOrgPresenter extends MvpPresenter<CreateOrgView, Void> {

    /**
     * orgName must be non-empty; invitees may be null, in which case only the organization is
     * created.
     */
    void createOrg(@NonNull String orgName, List<ContactInfo<?>> invitees);
}
