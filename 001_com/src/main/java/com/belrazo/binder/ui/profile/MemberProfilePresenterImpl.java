/*
 * Drives the member profile screen. initialize turns the passed EntityVO's object and item ids
 * into a UserObject and creates a MemberProfileInteractorImpl bound to the SDK. onViewCreate then
 * pushes the profile and list setup to the view and starts two requests: an email-status lookup
 * and a shared-binders load. Callbacks reach the view only while it is attached, because
 * onViewDestroy clears it. initialize must run first. After cleanup, startChat, removeContact and
 * the two requests throw IllegalStateException because the interactor is gone.
 */
package com.belrazo.binder.ui.profile;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MemberProfileInteractor;
import com.belrazo.binder.model.interactor.MemberProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.vo.EntityVO;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemberProfilePresenterImpl implements MemberProfilePresenter {

    private static final Logger logger = LoggerFactory
            .getLogger(MemberProfilePresenterImpl.class);

    /**
     * Created in initialize and released, then set to null, by cleanup.
     */
    private MemberProfileInteractor interactor;
    /**
     * Set only between onViewCreate and onViewDestroy, so the code checks it for null before every
     * callback and progress call.
     */
    private MemberProfileView view;
    private UserObject user;

    @Override
    public void initialize(EntityVO user) {

        // Only the object and item ids are taken from the entity.
        this.user = new UserObject(user.getObjectId(), user.getItemId());
        interactor = new MemberProfileInteractorImpl();
        interactor.init(SdkFactory.getBinderSdk(), this.user);
    }

    @Override
    public void onViewCreate(MemberProfileView view) {
        this.view = view;

        // The view shows the profile and builds its list before any request starts. That way, even
        // a callback that fires at once finds the list adapter in place.
        this.view.showMemberProfile(user);
        this.view.initListView(user);
        checkAccountType();

        loadSharedBinders();
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void startChat() {
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        if (view != null) {
            view.showProgress();
        }

        // A member with an email gets an invitee holding that one address and no user ids. Without
        // an email, the invitee holds an empty email list plus a single user id.
        InviteesVO invitee = new InviteesVO();
        List<String> emails = new ArrayList<String>();
        if (!TextUtils.isEmpty(user.getEmail())) {
            emails.add(user.getEmail());
        }
        invitee.setEmails(emails);
        // Fall back to the user id when there is no email
        if (emails.isEmpty()) {
            List<String> userIds = new ArrayList<String>();
            userIds.add(user.getUserId());
            invitee.setUserIds(userIds);
        }

        if (view != null) {
            view.startConversation(invitee, user);
        }

    }

    @Override
    public void startMeet() {
        if (view != null) {
            view.showProgress();
        }

        // Builds the same invitee as startChat. This method has no interactor check because it
        // never uses the interactor.
        InviteesVO invitee = new InviteesVO();
        List<String> emails = new ArrayList<String>();
        if (!TextUtils.isEmpty(user.getEmail())) {
            emails.add(user.getEmail());
        }
        invitee.setEmails(emails);
        // Fall back to the user id when there is no email
        if (emails.isEmpty()) {
            List<String> userIds = new ArrayList<String>();
            userIds.add(user.getUserId());
            invitee.setUserIds(userIds);
        }

        if (view != null) {
            view.startMeet(invitee, user);
        }
    }

    @Override
    public void removeContact() {
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        if (view != null) {
            view.showProgress();
        }
        // Only success closes the screen, through onRemoveSuccess. On error the progress is hidden
        // and the screen stays open.
        interactor.removeContact(new Interactor.Callback<UserObject>() {
            @Override
            public void onCompleted(UserObject contact) {
                logger.info("onCompleted()");
                if (view != null) {
                    view.hideProgress();
                    view.onRemoveSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.info("onError(), errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    private void checkAccountType() {
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        logger.info("checkAccountType()");
        interactor
                .lookupEmailStatus(new Interactor.Callback<Integer>() {
                    @Override
                    public void onCompleted(Integer complete) {
                        if (view != null) {
                            // Only a status of exactly 300 counts as verified. Any other value
                            // hides the voice call button.
                            view.onLookupEmailSuccess(complete == 300);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        logger.warn("onError(), errorCode={}, message={}", errorCode, message);
                        if (view != null) {
                            // The error code is passed to the view, which shows the voice call
                            // button anyway.
                            view.onLookupEmailFailed(errorCode);
                        }
                    }
                });
    }

    private void loadSharedBinders() {
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        interactor.retrieveSharedBinders(new Interactor.Callback<List<UserBinder>>() {

            @Override
            public void onCompleted(List<UserBinder> response) {
                logger.info("onCompleted()");
                if (view != null) {
                    view.showSharedBinders(response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // A failed load is only logged, so the shared binder list stays as it was.
                logger.warn("onError(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

}
