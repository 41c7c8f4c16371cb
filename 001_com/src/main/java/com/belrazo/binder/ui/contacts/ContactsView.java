/*
 * Contract the contacts presenter drives: replace or patch the contact list with added, updated or
 * deleted items, report add-contact results, reflect invitee changes, and show organization
 * membership and name.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

public interface ContactsView extends MvpView {
    void setListItems(List<UserContact> items);
    void notifyItemsAdded(List<UserContact> items);
    void notifyItemsUpdated(List<UserContact> items);
    void notifyItemsDeleted(List<UserContact> items);

    void onAddContactSuccess(UserContact contact);
    void onAddContactFailed(int errorCode);

    void onInviteeStateChanged(ContactInfo invitee);
    void updateExistingList(boolean add, ContactInfo<?> invitee);

    void onUserOrgUpdated(boolean isOrgMember, String companyName);
}
