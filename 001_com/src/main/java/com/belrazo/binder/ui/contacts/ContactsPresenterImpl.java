/*
 * Connects the contacts view to the contact and profile interactors and to the app event bus.
 * initialize must run first: it creates the contacts interactor, registers for profile callbacks
 * and registers on the bus, and cleanup undoes all three. onViewCreate stores the view, pushes the
 * current organization state, then loads contacts on a background task and passes them to
 * setListItems. Interactor callbacks and bus events reach the view only while one is attached, so
 * after onViewDestroy they are dropped.
 */
package com.belrazo.binder.ui.contacts;

import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserContactsInteractor;
import com.belrazo.binder.model.interactor.UserContactsInteractorImpl;
import com.belrazo.binder.model.vo.UserContactVO;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactsPresenterImpl implements MyProfileInteractor.OnMyProfileCallback,
        UserContactsInteractor.OnUserContactCallback, ContactsPresenter {

    private final static Logger logger = LoggerFactory.getLogger(ContactsPresenterImpl.class);

    private UserContactsInteractor contactsInteractor;
    private MyProfileInteractor profileInteractor;
    private ContactsView view;

    @Override
    public void initialize(Void data) {
        contactsInteractor = new UserContactsInteractorImpl();
        contactsInteractor.init(SdkFactory.getBinderSdk(), this);

        profileInteractor = MyProfileInteractorImpl.getInstance();
        profileInteractor.addMyProfileCallback(this);

        BusProvider.getInstance().register(this);
    }

    @Override
    public void onViewCreate(ContactsView view) {
        this.view = view;
        // Organization state is pushed as soon as the view attaches, before the contact list is
        // loaded.
        onUserOrgUpdated();
        AsyncTask<Void, Void, List<UserContact>> task = new AsyncTask<Void, Void, List<UserContact>>(){
            // Both onSuccess and onCompleted replace this with a copy of the response;
            // doInBackground returns whatever it holds when subscribe returns, null if nothing was
            // delivered yet.
            private List<UserContact> contacts;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected List<UserContact> doInBackground(Void... params) {
                if (contactsInteractor != null) {
                    contactsInteractor.subscribe(new Interactor.Callback<Collection<UserContact>>() {
                        public void onSuccess(Collection<UserContact> response) {
                            contacts =  new ArrayList<UserContact>(response);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                        }

                        @Override
                        public void onCompleted(Collection<UserContact> response) {
                            onSuccess(response);
                        }
                    });
                }
                return contacts;
            }

            @Override
            protected void onPostExecute(List<UserContact> userContacts) {
                // The view is null after onViewDestroy, so a list arriving after that is
                // discarded.
                if (view != null) {
                    view.setListItems(userContacts);
                }
            }
        };

        // executeParallel runs the task on AsyncTask's thread-pool executor instead of the serial
        // default.
        AsyncTaskCompat.executeParallel(task);
    }

    @Override
    public void onViewDestroy() {
        // Only the view reference is dropped; the interactors and the bus registration stay until
        // cleanup.
        view = null;
    }

    @Override
    public void cleanup() {
        if (contactsInteractor != null) {
            contactsInteractor.cleanup();
            contactsInteractor = null;
        }

        if (profileInteractor != null) {
            profileInteractor.removeMyProfileCallback(this);
            profileInteractor = null;
        }

        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void addContact(String email) {
        if (contactsInteractor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        if (view != null) {
            view.showProgress();
        }

        UserContactVO value = new UserContactVO();
        value.setEmail(email);

        contactsInteractor.addContact(value, new Interactor.Callback<UserContact>() {
            public void onSuccess(UserContact response) {
                if (view != null) {
                    view.hideProgress();
                    view.onAddContactSuccess(response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.hideProgress();
                    view.onAddContactFailed(errorCode);
                }
            }

            @Override
            public void onCompleted(UserContact userContact) {
                onSuccess(userContact);
            }
        });
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        int id = event.getId();
        switch (id) {
            case ActionEvent.ACTION_ADD_INVITEE: {
                ContactInfo invitee = (ContactInfo) event.getSource();
                if (view != null) {
                    view.updateExistingList(true, invitee);
                }

                break;
            }
            case ActionEvent.ACTION_REMOVE_INVITEE: {
                ContactInfo invitee = (ContactInfo) event.getSource();
                if (view != null) {
                    view.updateExistingList(false, invitee);
                }
                break;
            }
            case ActionEvent.ACTION_INVITEE_STATE_CHANGED: {
                ContactInfo c = (ContactInfo) event.getSource();
                if (view != null) {
                    view.onInviteeStateChanged(c);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void notifyInviteeAdded(ContactInfo invitee) {
        ActionEvent evt = new ActionEvent(invitee, ActionEvent.ACTION_ADD_INVITEE);
        BusProvider.getInstance().post(evt);
    }

    @Override
    public void notifyInviteeRemoved(ContactInfo invitee) {
        ActionEvent evt = new ActionEvent(invitee, ActionEvent.ACTION_REMOVE_INVITEE);
        BusProvider.getInstance().post(evt);
    }

    @Override
    public void onContactsCreated(List<UserContact> contacts) {
        if (view != null) {
            view.notifyItemsAdded(contacts);
        }
    }

    @Override
    public void onContactsUpdated(List<UserContact> contacts) {
        if (view != null) {
            view.notifyItemsUpdated(contacts);
        }
    }

    @Override
    public void onContactsDeleted(List<UserContact> contacts) {
        if (view != null) {
            view.notifyItemsDeleted(contacts);
        }
    }

    @Override
    public void onProfileUpdated() {

    }

    @Override
    public void onEmailVerified() {

    }

    @Override
    public void onUserOrgUpdated() {
        if (view != null) {
            view.onUserOrgUpdated(profileInteractor.isOrgMember(), profileInteractor.getOrgName());
        }
    }

}
