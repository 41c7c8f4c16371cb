/*
 * Drives the home screen from two interactors. initialize creates them; onViewCreate registers for
 * profile changes and subscribes to the user's binders; onViewDestroy unregisters and calls
 * cleanup, which releases the binders interactor. Each user action shows progress, calls an
 * interactor or the meet manager, then hides progress and passes the result to the view if one is
 * still attached. The unread badge comes from a per-binder map that the subscription and the
 * binder callbacks fill and notifyBadge sums.
 */
package com.belrazo.binder.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.vo.UserCategoryVO;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Presenter of the home screen: tabs, logout, opening and creating binders and chats, ad-hoc
 * meets, the current user's avatar and the unread badge (the sum of the binders' unread feeds).
 */
public class HomePresenterImpl extends MvpPresenterBase<HomeView, Void> implements HomePresenter,
        MyProfileInteractor.OnMyProfileCallback, UserBindersInteractor.OnUserBinderCallback {
    private static final Logger logger = LoggerFactory.getLogger(HomePresenterImpl.class);

    /**
     * Set in initialize. It stays null until then, which is why most uses check it first.
     */
    private MyProfileInteractor profileInteractor;
    /**
     * Set in initialize and nulled by cleanup, so actions that need it return early once the
     * presenter has been cleaned up.
     */
    private UserBindersInteractor bindersInteractor;
    /** Unread feed count per binder id. */
    private final Map<String, Integer> unreadCounts = new HashMap<>();

    @Override
    public void initialize(Void initParam) {
        // The profile interactor is a shared singleton, while the binders interactor is created
        // per presenter and released by this presenter's cleanup.
        profileInteractor = MyProfileInteractorImpl.getInstance();
        bindersInteractor = new UserBindersInteractorImpl();
        // After this registration, created, updated and deleted binder events arrive in the
        // OnUserBinderCallback methods below.
        bindersInteractor.setOnUserBinderCallback(this);
    }

    @Override
    public void onViewCreate(HomeView view) {
        super.onViewCreate(view);
        // initialize must run before the view is created. Otherwise both interactors are null, and
        // no avatar, profile update or badge ever reaches the view.
        if (profileInteractor != null) {
            profileInteractor.addMyProfileCallback(this);
            view.showAvatar(profileInteractor.getCurrentUser());
        }
        if (bindersInteractor != null) {
            bindersInteractor.subscribe(true, new Interactor.Callback<Collection<UserBinder>>() {
                @Override
                public void onCompleted(Collection<UserBinder> binders) {
                    // The subscription delivers the whole binder set, so the map is emptied first.
                    // That drops binders that are no longer present from the badge total.
                    unreadCounts.clear();
                    updateUnread(binders);
                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("subscribe binders: errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void onViewDestroy() {
        if (profileInteractor != null) {
            // The listener is removed because the singleton outlives this presenter and would
            // otherwise keep calling back into it.
            profileInteractor.removeMyProfileCallback(this);
        }
        cleanup();
    }

    @Override
    public void cleanup() {
        // After super.cleanup, the binders interactor is released and nulled, and the map is
        // emptied so the next subscription starts from zero.
        super.cleanup();
        if (bindersInteractor != null) {
            bindersInteractor.cleanup();
            bindersInteractor = null;
        }
        unreadCounts.clear();
    }

    @Override
    public void logout() {
        if (mView != null) {
            // Logout takes two steps: this only asks the view to confirm, and logoutConfirmed does
            // the actual work.
            mView.showLogoutConfirm();
        }
    }

    @Override
    public void logoutConfirmed() {
        showProgress();
        // profileInteractor is used without a null check, so initialize must have run before this
        // point.
        profileInteractor.logout(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                hideProgress();
                if (mView != null) {
                    mView.showLoginView();
                }
                // The shared profile interactor is released only after a successful logout, once
                // the view has switched to the login screen.
                MyProfileInteractorImpl.getInstance().release();
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("logout: errorCode={}, message={}", errorCode, message);
                hideProgress();
            }
        });
    }

    @Override
    public void openTab(int tab) {
        if (mView != null) {
            // Tab switches made from here never pass extras.
            mView.setCurrentTab(tab, null);
        }
    }

    @Override
    public void loadUserBinder(String binderId, final Bundle extras) {
        // A null or empty id returns at once, with no progress and no error shown.
        if (TextUtils.isEmpty(binderId)) {
            return;
        }
        BinderUtil.getUserBinderFromBinderId(binderId, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder userBinder) {
                // mView is checked because the view may have been detached by the time the lookup
                // finishes; a null binder is ignored.
                if (mView != null && userBinder != null) {
                    mView.intentToOpenBinder(userBinder, extras);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("loadUserBinder: errorCode={}, message={}", errorCode, message);
                showError(message);
            }
        });
    }

    @Override
    public void startPrivateChat(Intent creationData) {
        Bundle extras = creationData.getExtras();
        // Returns with nothing shown if the result Intent has no extras, the presenter has been
        // cleaned up, or the invitees are missing.
        if (extras == null || bindersInteractor == null) {
            return;
        }
        InviteesVO invitees = extras.getParcelable(InviteesVO.KEY);
        if (invitees == null) {
            return;
        }
        // A missing category sequence defaults to 0.
        long categorySequence = extras.getLong(MainActivity.EXTRA_CATEGORY_SEQUENCE, 0L);
        showProgress();
        bindersInteractor.createPrivateChat(invitees, categorySequence,
                new Interactor.Callback<UserBinder>() {
                    @Override
                    public void onCompleted(UserBinder userBinder) {
                        hideProgress();
                        if (mView != null && userBinder != null) {
                            mView.startConversation(userBinder);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        logger.error("startPrivateChat: errorCode={}, message={}", errorCode, message);
                        hideProgress();
                        showError(message);
                    }
                });
    }

    @Override
    public void createBinder(Bundle params) {
        if (bindersInteractor == null) {
            return;
        }
        // Every field has a default, so a null params bundle still creates a binder: empty topic,
        // no cover, not org-only, no invitees and no category.
        String topic = null;
        String cover = null;
        boolean orgOnly = false;
        InviteesVO invitees = null;
        UserCategoryVO category = null;
        if (params != null) {
            topic = params.getString(MainActivity.EXTRA_TOPIC_FOR_CREATE_BINDER);
            cover = params.getString(MainActivity.EXTRA_COVER_PATH_FOR_CREATE_BINDER);
            orgOnly = params.getBoolean(MainActivity.EXTRA_ORG_MEMBER_ONLY);
            invitees = params.getParcelable(MainActivity.EXTRA_INVITEE_VO);
            // The category arrives as a Parceler-wrapped UserCategoryVO and is turned into the
            // model type only when present.
            category = Parcels.unwrap(params.getParcelable(UserCategoryVO.KEY));
        }
        if (topic == null) {
            topic = "";
        }
        showProgress();
        bindersInteractor.createBinder(topic, cover, orgOnly, invitees,
                category == null ? null : category.toUserCategory(), new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder userBinder) {
                hideProgress();
                if (mView != null && userBinder != null) {
                    mView.openBinder(userBinder);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("createBinder: errorCode={}, message={}", errorCode, message);
                hideProgress();
                showError(message);
            }
        });
    }

    @Override
    public void startAdhocMeet(List<String> userIds) {
        showProgress();
        // This action depends on neither interactor, so unlike the binder actions it still runs
        // after cleanup.
        LiveMeetManager.getInst().startMeet(null, userIds, new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String meetId) {
                hideProgress();
                if (mView != null) {
                    mView.navigateToMeet(meetId);
                }
            }

            @Override
            public void onMeetStartFailed(int code, String errorMsg) {
                logger.error("startAdhocMeet: code={}, message={}", code, errorMsg);
                hideProgress();
                showError(errorMsg);
            }
        });
    }

    // MyProfileInteractor.OnMyProfileCallback

    @Override
    public void onProfileUpdated() {
        if (mView != null && profileInteractor != null) {
            // The current user is read again on every profile change, so the avatar follows edits
            // made elsewhere.
            mView.showAvatar(profileInteractor.getCurrentUser());
        }
    }

    @Override
    public void onEmailVerified() {
    }

    @Override
    public void onUserOrgUpdated() {
    }

    // UserBindersInteractor.OnUserBinderCallback

    @Override
    public void onUserBindersCreated(List<UserBinder> binders) {
        // New binders add their counts to the map, and the badge is recomputed.
        updateUnread(binders);
    }

    @Override
    public void onUserBindersUpdated(List<UserBinder> binders) {
        updateUnread(binders);
    }

    @Override
    public void onUserBindersDeleted(List<UserBinder> binders) {
        // Deleted binders leave the total. The badge is re-sent every time, even when the list is
        // null.
        if (binders != null) {
            for (UserBinder binder : binders) {
                if (binder != null) {
                    unreadCounts.remove(binder.getBinderId());
                }
            }
        }
        notifyBadge();
    }

    private void updateUnread(Collection<UserBinder> binders) {
        if (binders != null) {
            for (UserBinder binder : binders) {
                if (binder != null) {
                    // put overwrites, so a binder reported twice counts once, with its latest
                    // value.
                    unreadCounts.put(binder.getBinderId(), binder.getUnreadFeedCount());
                }
            }
        }
        notifyBadge();
    }

    private void notifyBadge() {
        int badge = 0;
        for (Integer count : unreadCounts.values()) {
            // Null and non-positive counts are skipped: counts of 3, 0 and -1 give a badge of 3.
            if (count != null && count > 0) {
                badge += count;
            }
        }
        // The total is computed even when no view is attached; only the notification is skipped.
        if (mView != null) {
            mView.onBadgeChanged(badge);
        }
    }
}
