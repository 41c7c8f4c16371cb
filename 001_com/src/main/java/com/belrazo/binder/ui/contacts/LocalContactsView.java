/*
 * Callbacks the contacts presenter makes on its screen: deliver the loaded contacts, report
 * whether adding a contact worked, and show a changed invitee's checked state.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.LocalContact;

import java.util.List;

public interface LocalContactsView extends MvpView {
    void setListItems(List<ContactInfo<LocalContact>> contacts);

    void onAddContactSuccess(UserContact contact);

    void onAddContactFailed(int errorCode);

    void onInviteeStateChanged(ContactInfo contactInfo);
}
