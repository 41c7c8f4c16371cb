/*
 * Holds the chosen member as a UserObject, plus a member-profile interactor built in initialize,
 * which must run before startChat. onViewCreate attaches the view and fills it at once;
 * onViewDestroy detaches it so later calls skip the view, and cleanup releases the interactor.
 * startChat builds invitees from the member's email, or from the user id when the email is empty,
 * and passes them to the view.
 */
package com.belrazo.binder.ui.contacts;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MemberProfileInteractor;
import com.belrazo.binder.model.interactor.MemberProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.vo.EntityVO;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StartChatPresenterImpl implements StartChatPresenter {
    private static final Logger logger = LoggerFactory.getLogger(StartChatPresenterImpl.class);
    private StartChatView view;
    private MemberProfileInteractor interactor;
    private UserObject user;

    @Override
    public void initialize(EntityVO data) {
        // data must be non-null, since its ids are read directly.
        this.user = new UserObject(data.getObjectId(), data.getItemId());
        this.interactor = new MemberProfileInteractorImpl();
        this.interactor.init(SdkFactory.getBinderSdk(), user);

    }

    @Override
    public void onViewCreate(StartChatView view) {
        this.view = view;
        if (this.view != null) {
            this.view.initViews(user);
        }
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
            // Fails fast when called before initialize or after cleanup.
            throw new IllegalStateException("mInteractor must not be null");
        }
        if (view != null) {
            view.showProgress();
        }
        // start to invite
        InviteesVO invitees = new InviteesVO();
        List<String> emails = new ArrayList<>();
        String email = user.getEmail();
        if (!TextUtils.isEmpty(email)) {
            emails.add(email);
        }
        // The email list is always set, even when empty; in that case the user id list becomes the
        // only recipient.
        invitees.setEmails(emails);
        // fall back to the user id when the user has no email
        if (emails.isEmpty()) {
            List<String> userIds = new ArrayList<>();
            userIds.add(user.getUserId());
            invitees.setUserIds(userIds);
        }
        if (view != null) {
            view.startConversation(invitees, user);
        }
    }
}
