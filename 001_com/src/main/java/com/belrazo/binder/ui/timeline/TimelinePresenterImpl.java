/*
 * Presents the timeline screen. initialize creates the binders interactor. onViewCreate registers
 * for connection changes, pushes the current state and subscribes to the binder list. After that,
 * the interactor's created, updated and deleted callbacks pass each change to the view and may
 * ring for a started meet, while row actions go to the interactor or open screens through the
 * view. The view can be absent at any time, so every path that uses it checks first, and cleanup
 * drops the interactor so the actions that need it do nothing. The same object also supplies each
 * row's title, time and text.
 */
package com.belrazo.binder.ui.timeline;

import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.interactor.UserCategoriesInteractor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.isdk.MxBinderSdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the timeline in step with the user's binders, meets and chats, reports the connection
 * state, and carries out the row actions. It is also the rows' text provider.
 */
public class TimelinePresenterImpl extends MvpPresenterBase<TimelineView, Void>
        implements TimelinePresenter, TimelineProvider, UserBindersInteractor.OnUserBinderCallback,
        MxBinderSdk.OnConnectionStateListener {
    private static final Logger logger = LoggerFactory.getLogger(TimelinePresenterImpl.class);

    /**
     * Set in initialize and nulled in cleanup; every use checks for null, so actions that come
     * before initialize or after cleanup do nothing.
     */
    private UserBindersInteractor bindersInteractor;

    @Override
    public void initialize(Void initParam) {
        bindersInteractor = new UserBindersInteractorImpl();
        // onViewCreate subscribes only when this field is set, so the callback is always in place
        // before any list change can arrive.
        bindersInteractor.setOnUserBinderCallback(this);
    }

    @Override
    public void onViewCreate(TimelineView view) {
        super.onViewCreate(view);
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        sdk.addConnectionStateListener(this);
        // Pushes the current state at once, so the status shows without waiting for the next
        // change.
        onConnectionStateChanged(sdk.getConnectionState());
        // Without initialize, or after cleanup, the view gets the connection status but no list.
        if (bindersInteractor == null) {
            return;
        }
        bindersInteractor.subscribe(true, new Interactor.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> binders) {
                if (mView != null) {
                    // A null result becomes an empty list and any collection is copied into a new
                    // ArrayList, so the view always gets a non-null List of its own.
                    mView.setListItems(binders == null ? new ArrayList<UserBinder>() : new ArrayList<>(binders));
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // An error is only logged; the view keeps whatever list it already had.
                logger.error("subscribe(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void onViewDestroy() {
        // Undoes the registration from onViewCreate, so the SDK no longer calls this presenter
        // once its view is gone.
        SdkFactory.getBinderSdk().removeConnectionStateListener(this);
        super.onViewDestroy();
    }

    @Override
    public void cleanup() {
        if (bindersInteractor != null) {
            bindersInteractor.cleanup();
            // After this, initialize is needed again before any interactor action or subscription
            // can happen.
            bindersInteractor = null;
        }
        super.cleanup();
    }

    @Override
    public void onConnectionStateChanged(MxBinderSdk.ConnectionState state) {
        if (mView != null) {
            // Only two of the view's codes are ever sent: CONNECTED maps to 3 and every other
            // state maps to 1.
            mView.updateConnectionStatus(state == MxBinderSdk.ConnectionState.CONNECTED ? 3 : 1);
        }
    }

    @Override
    public void onUserBindersCreated(List<UserBinder> binders) {
        if (mView != null) {
            mView.notifyItemsAdded(binders);
        }
        // The view gets the new rows first, and then the same list is checked for a meet to ring.
        ringIfInvitedToStartedMeet(binders);
    }

    @Override
    public void onUserBindersUpdated(List<UserBinder> binders) {
        if (mView != null) {
            mView.notifyItemsUpdated(binders);
        }
        // Updates are checked too, so a meet that has just changed to started can ring.
        ringIfInvitedToStartedMeet(binders);
    }

    @Override
    public void onUserBindersDeleted(List<UserBinder> binders) {
        if (mView != null) {
            // Deleted binders only leave the list; they never ring.
            mView.notifyItemsDeleted(binders);
        }
    }

    /** A started meet the user is invited to (status 10) rings, unless a meet is already on. */
    private void ringIfInvitedToStartedMeet(List<UserBinder> binders) {
        if (mView == null || binders == null || LiveMeetManager.isMeetInProgress()) {
            return;
        }
        for (UserBinder binder : binders) {
            // Example: a batch holding two started meets, both with status 10, rings only for the
            // first, because the loop returns after startRing.
            if (binder.isMeet() && binder.isMeetStarted() && binder.getStatus() == 10) {
                mView.startRing(binder);
                return;
            }
        }
    }

    @Override
    public void onItemClick(UserBinder userBinder) {
        if (mView == null || userBinder == null) {
            return;
        }
        // Meet rows open the meet's info screen; every other row opens the binder.
        if (userBinder.isMeet()) {
            mView.openMeetInfo(userBinder);
        } else {
            mView.openBinder(userBinder);
        }
    }

    @Override
    public void markAsFavorite(UserBinder binder, boolean state) {
        if (bindersInteractor != null) {
            // Unlike acceptBinder, no progress is shown before this call.
            bindersInteractor.markAsFavorite(binder, state, getCallbackWithHideProgressOnly(Void.class, logger, false));
        }
    }

    @Override
    public void markAsRead(UserBinder binder) {
        // This goes to the binder itself, not the interactor, so it does not depend on
        // bindersInteractor and runs even after cleanup.
        binder.markAsRead(null);
    }

    @Override
    public void mute(UserBinder userBinder, boolean state) {
        if (bindersInteractor != null) {
            // Follows markAsFavorite: no progress first, and the callback comes from the same
            // base-class helper with the same arguments.
            bindersInteractor.mute(userBinder, state, getCallbackWithHideProgressOnly(Void.class, logger, false));
        }
    }

    @Override
    public void onMenuSettings(UserBinder userBinder) {
        if (mView != null) {
            mView.showBinderSettings(userBinder);
        }
    }

    @Override
    public void onAddButtonClick() {
        if (mView != null) {
            mView.showAddType();
        }
    }

    @Override
    public void acceptBinder(UserBinder binder) {
        if (bindersInteractor == null) {
            return;
        }
        // Progress is shown before the request starts, so it covers the whole request.
        showProgress();
        bindersInteractor.acceptBinder(binder, getCallbackWithHideProgressOnly(Void.class, logger));
    }

    @Override
    public void declineBinder(UserBinder binder) {
        if (bindersInteractor == null) {
            return;
        }
        // The inviter (the binder's owner) is who may be left a message once it is declined.
        final InviteesVO invitees = new InviteesVO();
        // The owner's email is preferred, and the user id is used only when the email is empty.
        // With no owner, invitees stays empty and is still handed to the view on success.
        BinderMember owner = binder.getInnerBinder().getOwner();
        if (owner != null) {
            List<String> ids = new ArrayList<>();
            if (!TextUtils.isEmpty(owner.getEmail())) {
                ids.add(owner.getEmail());
                invitees.setEmails(ids);
            } else {
                ids.add(owner.getUserId());
                invitees.setUserIds(ids);
            }
        }
        // Progress is shown only after invitees is built, just before the request.
        showProgress();
        bindersInteractor.declineBinder(binder, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                // Progress is hidden on both paths before anything else happens, so it never stays
                // up after the reply.
                hideProgress();
                if (mView != null) {
                    mView.onDeclineBinderSuccess(invitees);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("declineBinder(), errorCode={}, message={}", errorCode, message);
                hideProgress();
                // The error path both logs the failure and shows the server message to the user.
                showError(message);
            }
        });
    }

    @Override
    public void onFilterButtonClick() {
        // A new categories interactor is built on each click, so the categories are fetched again
        // every time.
        UserCategoriesInteractor interactor = new UserCategoriesInteractorImpl();
        interactor.init(null);
        interactor.retrieveCategories(new Interactor.Callback<List<UserCategory>>() {
            @Override
            public void onCompleted(List<UserCategory> categories) {
                if (mView != null) {
                    // A null result becomes an empty list; otherwise the received list is passed
                    // on as is.
                    mView.showFilters(categories == null ? new ArrayList<UserCategory>() : categories);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("retrieveCategories(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public String getTitle(UserBinder binder) {
        return BinderUtil.getDisplayTitle(binder);
    }

    @Override
    public long getTimestamp(UserBinder binder) {
        // Meets show their start time; all other binders show their last activity.
        if (binder.isMeet()) {
            return BinderUtil.getMeetStartTime(binder);
        }
        long last = binder.getLastFeedTimestamp();
        // A last feed time of 0 counts as none and falls back to the update time. Example: last
        // feed 0 with updated time 5000 gives 5000, while last feed 7000 gives 7000 whatever the
        // updated time.
        return last != 0 ? last : binder.getUpdatedTime();
    }

    @Override
    public String getDefaultMeetTopic(UserBinder binder) {
        BinderMember owner = binder.getInnerBinder().getOwner();
        // A binder without an owner passes an empty name into the format string rather than null.
        String name = owner == null ? "" : owner.getFirstName();
        return ApplicationDelegate.getString(R.string._Meet, name);
    }

    @Override
    public String getLastContent(UserBinder binder) {
        // The description reads the last feed without a check, so a binder with none has no line.
        if (binder.getInnerBinder() == null || binder.getInnerBinder().getLastFeed() == null) {
            return "";
        }
        return BinderFeedUtil.getLastFeedDescription(binder);
    }
}
