/*
 * Drives a binder settings screen and answers the settings table's questions about one binder.
 * initialize copies the item and object ids into a UserBinder, creates the interactor and joins
 * the event bus; onViewCreate must come after it and starts the asynchronous load. A successful
 * load fetches members and refreshes the view's rows, and member create, update and delete events
 * redraw the list from the interactor's binder. updateBinderOptions starts up to three requests
 * and closes the screen when a shared counter falls back to zero. cleanup drops the view and the
 * interactor and leaves the bus.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.interactor.UserCategoriesInteractor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.InviteToChatCallback;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.UserProfileCallback;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as both the MVP presenter and the BinderSettingsProvider the table adapter reads, so both
 * roles share the same binder and interactor state.
 */
public class BinderSettingsPresenterImpl extends MvpPresenterBase<BinderSettingsView, UserBinderVO>
        implements BinderSettingsPresenter, BinderSettingsProvider {

    private static final Logger logger = LoggerFactory.getLogger(BinderSettingsPresenterImpl.class);
    private BinderInteractor interactor;
    /**
     * Created in the constructor and never replaced, so it is non-null; initialize fills in only
     * its id and object id before interactor.load receives it.
     */
    private UserBinder binder;
    /**
     * Set by a category bus event and read by updateBinderOptions; it is not cleared after the
     * category is assigned.
     */
    private boolean categorySelected = false;
    private UserCategory category = null;
    /**
     * Number of updateBinderOptions requests still running; each callback lowers it, the one that
     * reaches zero hides progress and closes the screen, and done resets it.
     */
    private int pendingCount = 0;

    public BinderSettingsPresenterImpl() {
        binder = new UserBinder();
    }

    /**
     * Package-private factory that initialize calls, so a subclass in this package can supply
     * another interactor.
     */
    BinderInteractor createInteractor() {
        return new BinderInteractorImpl();
    }

    @Override
    public void initialize(UserBinderVO data) {
        // With no data, no interactor is created and nothing registers on the bus, so a later
        // onViewCreate throws IllegalStateException.
        if (data == null) {
            logger.warn("initialize(), no data");
            return;
        }

        binder.setId(data.getItemId());
        binder.setObjectId((data.getObjectId()));

        interactor = createInteractor();
        interactor.init(
                new BinderInteractor.OnBinderCallback() {
                    @Override
                    public void onBinderLoadSuccess(boolean upToDate) {
                        // The load can finish after cleanup has cleared the view; the check then
                        // skips both the member fetch and the row refresh.
                        if (mView != null) {
                            loadMembers();
                            mView.updateChildItems(binder);
                        }
                    }

                    @Override
                    public void onBinderLoadFailed(int errorCode, String message) {}

                    @Override
                    public void onBinderUpdated() {}

                    @Override
                    public void onBinderUpToDate() {}

                    @Override
                    public void onBinderThumbnailUpdated() {}

                    @Override
                    public void onBinderMembersCreated(List<BinderMember> binderMemberList) {
                        // Ignores the list passed in and redraws the whole list from the
                        // interactor's binder.
                        refreshMembers();
                    }

                    @Override
                    public void onBinderMembersUpdated(List<BinderMember> binderMemberList) {
                        refreshMembers();
                    }

                    @Override
                    public void onBinderMembersDeleted(List<BinderMember> binderMemberList) {
                        refreshMembers();
                    }

                    @Override
                    public void onBinderMemberTyping(BinderMember member, long bindTime) {}
                });

        // From here until cleanup unregisters, onSubscribeEvent receives bus events, including
        // category choices made on another screen.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onViewCreate(BinderSettingsView view) {
        // The view is stored before the checks, and the interactor check comes first, so calling
        // this before initialize fails even when a view is given.
        mView = view;

        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        if (mView == null) {
            throw new IllegalStateException("mView must not be null");
        }

        interactor.load(binder);
    }

    @Override
    public void cleanup() {
        // The view is cleared first, so interactor callbacks that arrive late find mView null and
        // skip their view work.
        mView = null;
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public boolean isBinderOwner() {
        return binder.isOwner();
    }

    @Override
    public boolean isTeamBinder() {
        return false;
    }

    @Override
    public UserBinder getBinder() {
        return binder;
    }

    @Override
    public boolean canWrite() {
        // Delegates to the interactor, so initialize must have run first.
        return interactor.canWrite();
    }

    @Override
    public boolean hasBinderDescription() {
        return true;
    }

    @Override
    public String getTitle() {
        return BinderUtil.getDisplayTitle(binder);
    }

    @Override
    public String getDescription() {
        // Reads the description from the interactor's binder when it is there, so it reflects
        // loaded data; otherwise the user's binder answers.
        BinderObject binderObject = interactor != null ? interactor.getBinder() : null;
        if (binderObject == null) {
            binderObject = binder.getInnerBinder();
        }
        return binderObject != null ? binderObject.getDescription() : null;
    }

    @Override
    public boolean isNotificationOff() {
        return binder.isNotificationOff();
    }

    @Override
    public boolean isConversation() {
        return binder.isConversation();
    }

    @Override
    public boolean isIndividualConversation() {
        // A conversation with 2 members counts as one-to-one; with 3 members, or a
        // non-conversation binder with 2, the result is false.
        if (binder.isConversation() && binder.getMemberCount() == 2) {
            return true;
        }
        return false;
    }

    @Override
    public boolean hasLeave() {
        if (interactor == null) {
            return false;
        }

        // This local variable shadows the binder field. The settings table asks before the view's
        // load has run; the user's binder answers then.
        BinderObject binder = interactor.getBinder();
        if (binder == null) {
            binder = this.binder.getInnerBinder();
        }
        if (binder == null) {
            return false;
        }

        // Leave is offered only when the current user's own membership exists and is not a team
        // membership.
        boolean bShowLeave = true;
        BinderMember myself = binder.getMyself();
        if (myself == null || myself.isTeam()) {
            bShowLeave = false;
        }
        return bShowLeave;
    }

    @Override
    public void onBinderEmail() {
        // Both checks throw, so this works only between onViewCreate and cleanup.
        if (mView == null) {
            throw new IllegalStateException("mView must not be null");
        }

        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        mView.showBinderEmail(interactor.getBinderEmail());
    }

    @Override
    public void updateDescription(String newDescription) {
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        interactor.updateDescription(newDescription);
    }

    @Override
    public void updateBinderOptions(final String newName, String newCoverPath) {
        logger.info("updateBinderName called with: newName = {}", newName);
        // With no interactor, it returns without closing the screen or showing progress.
        if (interactor == null) {
            return;
        }
        // Cleared first so a count left over from an earlier call cannot keep the screen open.
        pendingCount = 0;
        // A rename starts only for a non-empty name that differs from the current one; the same
        // name or an empty one adds nothing to the count.
        if (!TextUtils.isEmpty(newName) && !newName.equals(binder.getName())) {
            pendingCount++;
            // Example: a new name and a cover path with no category give a count of 2; the first
            // callback lowers it to 1, the second to 0, which hides progress and calls done.
            // Errors lower the count too, so a failed request still lets the screen close.
            interactor.renameBinder(
                    newName,
                    new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            pendingCount--;
                            if (pendingCount == 0) {
                                hideProgress();
                                done();
                            }
                            // 136: binder renamed
                            ActionEvent evt = new ActionEvent(binder, ActionEvent.ACTION_ON_RENAME_BINDER_SUCCESS);
                            evt.setTag(newName);
                            BusProvider.getInstance().post(evt);
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            pendingCount--;
                            if (pendingCount == 0) {
                                hideProgress();
                                done();
                            }
                        }
                    });
        }

        if (!TextUtils.isEmpty(newCoverPath)) {
            pendingCount++;
            interactor.updateThumbnail(
                    newCoverPath,
                    new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            pendingCount--;
                            if (pendingCount == 0) {
                                hideProgress();
                                done();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            pendingCount--;
                            if (pendingCount == 0) {
                                hideProgress();
                                done();
                            }
                        }
                    });
        }

        // Needs a category event first; each call builds its own categories interactor,
        // initialized with null, for this single assignment.
        if (categorySelected && category != null) {
            pendingCount++;
            UserCategoriesInteractor userCategoriesInteractor =
                    new UserCategoriesInteractorImpl();
            userCategoriesInteractor.init(null);
            userCategoriesInteractor.assignToCategory(
                    binder,
                    category,
                    new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            pendingCount--;
                            if (pendingCount == 0) {
                                hideProgress();
                                done();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            pendingCount--;
                            if (pendingCount == 0) {
                                hideProgress();
                                done();
                            }
                        }
                    });
        }

        // When no request started, done closes the screen at once without showing progress.
        if (pendingCount > 0) {
            showProgress();
        } else {
            done();
        }
    }

    @Override
    public void onDeleteBinder() {
        if (mView == null) {
            throw new IllegalStateException("mView must not be null");
        }
        // Only asks for confirmation; deleteBinder does the actual deletion.
        mView.showDeleteBinderConfirmation(binder);
    }

    @Override
    public void deleteBinder() {
        if (mView == null) {
            throw new IllegalStateException("mView must not be null");
        }

        // Progress stays up until a callback arrives; the callbacks check mView because cleanup
        // may have run in the meantime.
        mView.showProgress();
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        interactor.deleteBinder(
                new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        if (mView != null) {
                            mView.hideProgress();
                            mView.close();
                        }

                        // 132: binder deleted
                        ActionEvent evt = new ActionEvent(binder, ActionEvent.ACTION_DELETE_BINDER_SUCCESS);
                        BusProvider.getInstance().post(evt);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // On failure the progress goes away but the screen stays open.
                        logger.error(
                                "Error when delete binder with error code: "
                                        + errorCode
                                        + ", message: "
                                        + errorMessage);
                        if (mView != null) {
                            mView.hideProgress();
                        }
                    }
                });
    }

    @Override
    public void onBackStackChanged() {}

    @Override
    public void done() {
        // Zeroing the counter here also covers the path where done runs without any request.
        pendingCount = 0;
        if (mView != null) {
            mView.close();
        }
    }

    @Override
    public void setSendNotificationOff(boolean isOff) {
        // Progress wraps the mute request; neither outcome closes the screen, and the mute uses
        // its own fresh binders interactor.
        showProgress();

        UserBindersInteractor userBindersInteractor = new UserBindersInteractorImpl();
        userBindersInteractor.mute(
                binder,
                isOff,
                new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        hideProgress();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        logger.error("Error when setSendNotificationOff: errorCode = {}, message = {}", errorCode, errorMessage);
                        hideProgress();
                    }
                });
    }

    @Override
    public boolean isEmailVerified() {
        return true;
    }

    @Override
    public void reinvite(BinderMember member) {
        // Null members and a missing interactor (before initialize or after cleanup) are ignored
        // silently; the invite is sent with no callback, so no result comes back here.
        if (member == null) return;

        if (interactor != null) {
            InviteesVO inviteesVO = new InviteesVO();
            // Puts the member's single email into the invitees list the interactor expects.
            inviteesVO.setEmails(Arrays.asList(new String[] {member.getEmail()}));
            interactor.inviteMembers(inviteesVO, 200, null, false, null);
        }
    }

    @Override
    public void makeAsEditor(BinderMember member) {
        if (member == null) return;

        if (interactor != null) {
            // 200: editor role
            interactor.changeMemberRole(member, 200, null);
        }
    }

    @Override
    public void makeAsViewer(BinderMember member) {
        if (member == null) return;

        if (interactor != null) {
            // 100: viewer role
            interactor.changeMemberRole(member, 100, null);
        }
    }

    @Override
    public void removeMember(BinderMember member) {
        if (member == null) return;

        if (interactor != null) {
            // Passes no callback, so this method reports no result.
            interactor.removeMember(member, null);
        }
    }

    /**
     * Runs only after a successful load; a failed fetch is logged and the list stays as it was.
     */
    private void loadMembers() {
        if (interactor != null) {
            interactor.retrieveMembers(
                    new Interactor.Callback<List<BinderMember>>() {
                        @Override
                        public void onCompleted(List<BinderMember> response) {
                            if (mView != null) {
                                mView.showMemberList(response, interactor.canWrite());
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            logger.error("retrieveMembers(), errorCode={}, message={}", errorCode, errorMessage);
                        }
                    });
        }
    }

    private void refreshMembers() {
        if (mView != null) {
            // Reads members from the interactor's binder and assumes the interactor is still set
            // while a view is attached.
            List<BinderMember> members = interactor.getBinder().getMembers();

            mView.showMemberList(members, interactor.canWrite());
        }
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent act) {
        // Only the category event is handled; other event ids pass through unchanged.
        switch (act.getId()) {
            // 130: a category was chosen for the binder
            case ActionEvent.ACTION_CATEGORY_SELECTED:
                // The event source is cast to a category; a null source still sets the flag, but
                // updateBinderOptions then skips the assignment because it also checks for null.
                category = (UserCategory) act.getSource();
                categorySelected = true;
                if (mView != null && category != null) {
                    mView.updateCategory(category);
                }
                break;
        }
    }

    @Override
    public void duplicateBinder(String newBinderName) {
        if (interactor != null) {
            interactor.duplicateBinder(
                    newBinderName,
                    new Interactor.Callback<UserBinder>() {
                        @Override
                        public void onCompleted(UserBinder response) {
                            logger.debug("duplicateBinder onCompleted");
                            if (mView != null) {
                                mView.onDuplicateBinderSuccess();
                                mView.close();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            logger.error("onError(), errorCode={}, message={}", errorCode, errorMessage);
                        }
                    });
        }
    }

    @Override
    public boolean handleInviteMembers() {
        InviteToChatCallback callback = MXUICustomizer.getInviteToChatCallback();
        if (callback != null && binder != null) {
            callback.onInviteToChat(binder.getBinderId(), null);
            return true;
        }
        return false;
    }

    @Override
    public boolean handleClickOnProfile(BinderMember member) {
        UserProfileCallback callback = MXUICustomizer.getUserProfileCallback();
        if (callback != null && member != null) {
            callback.openUserProfile(member.getUniqueId(), null);
            return true;
        }
        return false;
    }

    @Override
    public boolean hasSDKUserProfileCallback() {
        UserProfileCallback callback = MXUICustomizer.getUserProfileCallback();
        return callback != null;
    }
}
