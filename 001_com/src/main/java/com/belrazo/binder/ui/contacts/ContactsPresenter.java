/*
 * Presenter contract for the contacts screen: add a contact by email and announce invitee
 * additions or removals.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.ContactInfo;

public interface ContactsPresenter extends MvpPresenter<ContactsView, Void>{
    void addContact(String email);
    void notifyInviteeAdded(ContactInfo invitee);
    void notifyInviteeRemoved(ContactInfo invitee);
}
