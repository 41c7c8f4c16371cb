/*
 * Loads device email contacts through a CursorLoader and hands them to a LocalContactsView,
 * marking each one whose address matches the user's existing contacts from the interactor.
 * initialize must run first: it registers on the event bus and creates the interactor.
 * onViewCreate attaches the view, and readContacts starts both the existing-contacts fetch and
 * loader 0. onLoadFinished turns each cursor row into a wrapped LocalContact while holding the
 * lock. Invitee changes go out as bus events, invitee-state events from the bus are passed on to
 * the view, and addContact reports its result through the view.
 */
package com.belrazo.binder.ui.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserContactsInteractor;
import com.belrazo.binder.model.interactor.UserContactsInteractorImpl;
import com.belrazo.binder.model.vo.UserContactVO;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.LocalContact;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalContactsPresenterImpl implements LoaderManager.LoaderCallbacks<Cursor>,
        UserContactsInteractor.OnUserContactCallback, LocalContactsPresenter {
    private static Logger logger = LoggerFactory.getLogger(LocalContactsPresenterImpl.class);

    /**
     * onCreateLoader and onLoadFinished read this context; onViewDestroy sets it to null.
     */
    private Context context;
    private LocalContactsView view;
    private LoaderManager loaderManager;
    private UserContactsInteractor interactor;

    /**
     * Cleared and rebuilt from the cursor on every load, then handed to the view.
     */
    private List<ContactInfo<LocalContact>> contacts = new ArrayList<>();

    private List<ContactInfo<LocalContact>> pendingContacts = new ArrayList<>();

    /**
     * Null until retrieveContacts completes with a non-null response. If a load finishes before
     * that, no row is marked as existing.
     */
    private List<UserContact> existingContacts;

    /**
     * Guards the clearing and refilling of the contact lists in onLoadFinished.
     */
    private Object lock = new Object();

    /**
     * Columns read from the email data rows: the display name and the email address.
     */
    private static final String[] projection = new String[]{
            Email.DISPLAY_NAME,
            Email.DATA};

    public LocalContactsPresenterImpl(Context context) {
        this.context = context;
    }

    @Override
    public void initialize(LoaderManager data) {
        BusProvider.getInstance().register(this);

        loaderManager = data;
        interactor = new UserContactsInteractorImpl();
        interactor.init(SdkFactory.getBinderSdk(), this);
    }

    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }

        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(LocalContactsView view) {
        this.view = view;
    }

    @Override
    public void onViewDestroy() {
        view = null;
        // The context is dropped with the view, so a loader callback after this point is ignored
        // in onLoadFinished.
        context = null;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries email data rows whose address is not empty. A person with several emails gives
        // one row for each email, so the same name can appear more than once.
        return new CursorLoader(context,
                Email.CONTENT_URI,
                projection,
                Email.DATA + " NOT LIKE ''", null, null
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        final ContentResolver cr = context != null ? context.getContentResolver() : null;
        if (cr == null) {
            return;
        }

        try {
            synchronized (lock) {
                if (contacts != null) {
                    contacts.clear();
                }

                if (pendingContacts != null) {
                    pendingContacts.clear();
                }

                // Rewinds first, because a loader can deliver the same cursor again with its
                // position already moved. Columns 0 and 1 follow the projection order: the name,
                // then the email.
                data.moveToPosition(-1);
                while (data.moveToNext()) {
                    String name = data.getString(0);
                    String email = data.getString(1);

                    LocalContact lc = new LocalContact();
                    lc.setInvited(isExistingContact(email));
                    lc.setName(name);
                    lc.setEmail(email);

                    ContactInfo<LocalContact> otherContact = ContactInfo.wrap(lc);
                    contacts.add(otherContact);
                }
                if (view != null) {
                    view.setListItems(contacts);
                }
            }
        } catch (Throwable e) {
            // Read failures are only logged; the finally block still hides the progress that
            // readContacts showed.
            logger.error("resolveCursor()", e);
        } finally {
            if (view != null) {
                view.hideProgress();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Loader 0 is the only loader this presenter starts, in readContacts.
        if (loaderManager != null) {
            loaderManager.destroyLoader(0);
        }
    }

    @Override
    public void notifyInviteeAdded(ContactInfo user) {
        // Posted on the shared bus; this presenter does not handle these two actions itself,
        // because onSubscribeEvent acts only on the state-changed action.
        ActionEvent evt = new ActionEvent(user, ActionEvent.ACTION_ADD_INVITEE);
        BusProvider.getInstance().post(evt);

    }

    @Override
    public void notifyInviteeRemoved(ContactInfo user) {
        ActionEvent evt = new ActionEvent(user, ActionEvent.ACTION_REMOVE_INVITEE);
        BusProvider.getInstance().post(evt);
    }

    @Override
    public void readContacts() {
        // Requires an attached view and a prior initialize call, since neither the view nor the
        // interactor is null-checked here.
        view.showProgress();

        interactor.retrieveContacts(new Interactor.Callback<Collection<UserContact>>() {
            @Override
            public void onCompleted(Collection<UserContact> response) {
                if (response != null) {
                    existingContacts = new ArrayList<UserContact>(response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("retrieveContacts(), errorCode={}, message={}", errorCode, message);
            }
        });

        // Start the loading of the contacts
        if (loaderManager != null) {
            // initLoader reuses an existing loader 0 and delivers its last cursor again instead of
            // starting a second loader.
            loaderManager.initLoader(0, null, this);
        }
    }

    /**
     * Add new contact with the specified email address into user's list.
     *
     * @param email     the email of the new contact.
     * @param firstName the first name of the new contact
     * @param lastName  the last name of the new contact
     */
    @Override
    public void addContact(String email, String firstName, String lastName) {
        if (interactor == null) {
            // Thrown when called before initialize or after cleanup.
            throw new IllegalStateException("mInteractor must not be null");
        }

        if (view != null) {
            view.showProgress();
        }

        UserContactVO value = new UserContactVO();
        value.setEmail(email);
        value.setFirstName(firstName);
        value.setLastName(lastName);

        interactor.addContact(value, new Interactor.Callback<UserContact>() {
            @Override
            public void onCompleted(UserContact response) {
                // Both callbacks skip the view when it has been detached, so the progress stays
                // untouched after onViewDestroy.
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
        });
    }

    @Override
    public void onContactsCreated(List<UserContact> contacts) {

    }

    @Override
    public void onContactsUpdated(List<UserContact> contacts) {

    }

    @Override
    public void onContactsDeleted(List<UserContact> contacts) {

    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        // Only the invitee-state-changed action is handled; every other event is ignored.
        switch (event.getId()) {
            case ActionEvent.ACTION_INVITEE_STATE_CHANGED: {
                ContactInfo contactInfo = (ContactInfo) event.getSource();
                if (view != null) {
                    view.onInviteeStateChanged(contactInfo);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Needs an exact, case-sensitive match. It returns false while existingContacts is null or the
     * email is empty, and skips null entries and entries without an email.
     */
    private boolean isExistingContact(String contactEmail) {
        if (existingContacts == null || TextUtils.isEmpty(contactEmail)) {
            return false;
        }
        for (UserContact contact : existingContacts) {
            if (contact == null) {
                continue;
            }

            if (!TextUtils.isEmpty(contact.getEmail())) {
                if (TextUtils.equals(contact.getEmail(), contactEmail)) {
                    return true;
                }
            }
        }
        return false;
    }
}
