package com.belrazo.binder.ui.contacts;

import android.support.v4.app.LoaderManager;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.ContactInfo;

/**
 * Presenter that reads device contacts through a loader and posts invitee changes on the event
 * bus.
 */
public interface LocalContactsPresenter extends MvpPresenter<LocalContactsView, LoaderManager> {
    /**
     * Add contact into user's list.
     *
     * @param email     The email address of an non-exist user.
     * @param firstName The first name.
     * @param lastName  The last name.
     */
    void addContact(String email, String firstName, String lastName);

    /**
     * Posts an event with id 102 carrying the contact.
     */
    void notifyInviteeAdded(ContactInfo user);

    /**
     * Posts an event with id 103 carrying the contact.
     */
    void notifyInviteeRemoved(ContactInfo user);

    /**
     * Read the mobile phone contacts and fill the related data into the viewObject
     * {@link com.belrazo.binder.ui.vo.LocalContact}
     */
    void readContacts();
}
