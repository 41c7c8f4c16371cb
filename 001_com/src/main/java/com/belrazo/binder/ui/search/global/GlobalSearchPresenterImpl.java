/*
 * Drives a global search screen by loading mention and favorite counts in parallel background
 * tasks and keeping them current through feed create and delete callbacks. It also runs contact
 * and team searches, plus business-contact searches for organization members, and sums their
 * result sizes into one contact result count. A two-count latch shared by the two loaders lets a
 * third background task hide the progress indicator once both loaders report or three seconds
 * pass. initialize must run before search, because search uses the search interactor without a
 * null check, and search also requires an attached view.
 */
package com.belrazo.binder.ui.search.global;

import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.FavoritesInteractor;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.model.interactor.GlobalSearchInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MentionsInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserFavoritesInteractorImpl;
import com.belrazo.binder.model.interactor.UserMentionsInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The presenter is itself the mention and favorite feed listener passed to both interactors in
 * initialize.
 */
public class GlobalSearchPresenterImpl implements FavoritesInteractor.OnFavoriteFeedCallback, MentionsInteractor.OnMentionFeedCallback, GlobalSearchPresenter {
    private static final Logger LOGGER = LoggerFactory.getLogger(GlobalSearchPresenterImpl.class);

    /**
     * Null before onViewCreate and after onViewDestroy, so every callback checks it before use.
     */
    private GlobalSearchView view;

    private MentionsInteractor mentionsInteractor; // User Mentions Interactor
    /**
     * Replaced by the full list size when the subscription completes, then adjusted by feed
     * callbacks; for example, 5 loaded, 2 created and 1 deleted shows 6.
     */
    private int mentionsCount = 0;

    private FavoritesInteractor favoritesInteractor; // User Favorites Interactor
    private int favoritesCount = 0;

    private GlobalSearchInteractor globalSearchInteractor;

    private String keyword;

    /**
     * Recreated with a count of 2 on each onViewCreate, one count per loader; each loader counts
     * down once, on completion or on error.
     */
    private CountDownLatch latch;

    @Override
    public void initialize(Void data) {
        mentionsInteractor = new UserMentionsInteractorImpl();
        favoritesInteractor = new UserFavoritesInteractorImpl();

        // When no profile interactor exists, both feed interactors are still created but are not
        // given a current user or this listener.
        MyProfileInteractor myProfileInteractor = MyProfileInteractorImpl.getInstance();
        if (myProfileInteractor != null) {
            mentionsInteractor.init(myProfileInteractor.getCurrentUser(), this);
            favoritesInteractor.init(myProfileInteractor.getCurrentUser(), this);
        }

        globalSearchInteractor = new GlobalSearchInteractorImpl();
    }

    @Override
    public void cleanup() {
        // Nulling the interactors makes any loader task that runs later skip its subscription,
        // since both loaders check for null; the search interactor is kept.
        if (mentionsInteractor != null) {
            mentionsInteractor.cleanup();
            mentionsInteractor = null;
        }

        if (favoritesInteractor != null) {
            favoritesInteractor.cleanup();
            favoritesInteractor = null;
        }
    }

    @Override
    public void onViewCreate(GlobalSearchView view) {
        this.view = view;

        if (this.view != null) {
            this.view.showProgress();
        }

        // Created before the loaders start so that their callbacks count down this call's latch.
        latch = new CountDownLatch(2);

        // Reset so counts from an earlier view are not carried into the new subscription totals.
        mentionsCount = 0;
        favoritesCount = 0;

        loadMentionsCount();
        loadFavoritesCount();

        // The waiting task captures this local copy, so it waits on this call's latch even if a
        // later onViewCreate replaces the field.
        final CountDownLatch pending = latch;
        AsyncTaskCompat.executeParallel(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Waits in the background for up to 3000 ms; on timeout the progress is hidden
                    // anyway and the counts are shown later by onPostExecute or the feed callbacks.
                    pending.await(3000, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // AsyncTask delivers onPostExecute on the main thread, so the view can be touched
                // here; progress is hidden whether the wait finished or timed out.
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void onMentionFeedsDeleted(List<BinderFeed> feeds) {
        // A null list leaves the count unchanged but still refreshes the view with the current
        // value.
        if (feeds != null) {
            mentionsCount -= feeds.size();
        }

        if (this.view != null) {
            this.view.showMentionsCount(mentionsCount);
        }
    }

    @Override
    public void onMentionFeedsUpdated(List<BinderFeed> feeds) {

    }

    @Override
    public void onMentionFeedsCreated(List<BinderFeed> feeds) {
        if (feeds != null) {
            mentionsCount += feeds.size();
        }

        if (this.view != null) {
            this.view.showMentionsCount(mentionsCount);
        }
    }

    /**
     * Mirrors onMentionFeedsCreated for favorites, shown as the starred items count.
     */
    @Override
    public void onFavoriteFeedsCreated(List<BinderFeed> feeds) {
        if (feeds != null) {
            favoritesCount += feeds.size();
        }

        if (this.view != null) {
            this.view.showStarredItemsCount(favoritesCount);
        }
    }

    @Override
    public void onFavoriteFeedsUpdated(List<BinderFeed> feeds) {

    }

    @Override
    public void onFavoriteFeedsDeleted(List<BinderFeed> feeds) {
        if (feeds != null) {
            favoritesCount -= feeds.size();
        }

        if (this.view != null) {
            this.view.showStarredItemsCount(favoritesCount);
        }
    }

    @Override
    public void onViewDestroy() {
        // Later callbacks see the null view and skip UI updates.
        view = null;
    }

    @Override
    public void search(final String keyword) {
        // The business-contact branch below calls the view without a check, so an attached view is
        // required up front.
        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }

        this.keyword = keyword;

        int count = 2;
        // Shared by all search callbacks; each adds its list size and shows the running sum. For
        // example, contacts 4, then teams 2, then business contacts 3 show 4, 6 and 9, in whatever
        // order the callbacks complete.
        final AtomicInteger total = new AtomicInteger(0);

        MyProfileInteractor myProfileInteractor = MyProfileInteractorImpl.getInstance();
        boolean isInOrg = (myProfileInteractor != null) && myProfileInteractor.isOrgMember();
        if (isInOrg) {
            count++;
        }

        // Search Contacts
        globalSearchInteractor.searchContacts(keyword, new Interactor.Callback<List<UserContact>>() {
            @Override
            public void onCompleted(List<UserContact> response) {
                if (response != null) {
                    total.getAndAdd(response.size());
                }
                if (view != null) {
                    view.showContactsResultCount(total.get());
                }
            }

            // An error adds nothing to the total and leaves the shown count unchanged.
            @Override
            public void onError(int errorCode, String message) {

            }
        });

        // Search Teams
        globalSearchInteractor.searchTeams(keyword, new Interactor.Callback<List<UserTeam>>() {
            @Override
            public void onCompleted(List<UserTeam> response) {
                if (response != null) {
                    total.getAndAdd(response.size());
                }
                if (view != null) {
                    view.showContactsResultCount(total.get());
                }
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });

        // Search BizContacts
        if (isInOrg) {
            // Progress is shown only for organization members and is hidden when the
            // business-contact search completes or fails.
            view.showProgress();

            globalSearchInteractor.searchBusinessContacts(keyword, new Interactor.Callback<List<BizGroupMember>>() {
                @Override
                public void onCompleted(List<BizGroupMember> response) {
                    if (response != null) {
                        total.getAndAdd(response.size());
                    }
                    if (view != null) {
                        view.hideProgress();
                        view.showContactsResultCount(total.get());
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }

        // Posted right after the searches are started, without waiting for their results, with the
        // keyword carried as the event tag.
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_GLOBAL_SEARCH);
        event.setTag(keyword);
        BusProvider.getInstance().post(event);
    }

    /**
     * Subscribes from a background thread; onCompleted overwrites the count with the list size and
     * counts down the latch. onPostExecute then shows mentionsCount as it stands when the
     * background step returns.
     */
    private void loadMentionsCount() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (mentionsInteractor != null) {
                    mentionsInteractor.subscribe(new Interactor.Callback<List<BinderFeed>>() {
                        @Override
                        public void onCompleted(List<BinderFeed> response) {
                            if (response != null) {
                                mentionsCount = response.size();
                            } else {
                                mentionsCount = 0;
                            }

                            latch.countDown();
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            LOGGER.info("onError(), errorCode={}, message={}", errorCode, message);
                            // Counting down on error too keeps the waiting task from being held
                            // until its three-second timeout.
                            latch.countDown();
                        }
                    });
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (view != null) {
                    view.showMentionsCount(mentionsCount);
                }
            }
        };

        AsyncTaskCompat.executeParallel(task);
    }

    /**
     * Same steps as loadMentionsCount, applied to favorites and shown as the starred items count.
     */
    private void loadFavoritesCount() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (favoritesInteractor != null) {
                    favoritesInteractor.subscribe(new Interactor.Callback<List<BinderFeed>>() {
                        @Override
                        public void onCompleted(List<BinderFeed> response) {
                            if (response != null) {
                                favoritesCount = response.size();
                            } else {
                                favoritesCount = 0;
                            }

                            latch.countDown();
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            LOGGER.info("onError(), errorCode={}, message={}", errorCode, message);
                            latch.countDown();
                        }
                    });
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (view != null) {
                    view.showStarredItemsCount(favoritesCount);
                }
            }
        };

        AsyncTaskCompat.executeParallel(task);
    }

}
