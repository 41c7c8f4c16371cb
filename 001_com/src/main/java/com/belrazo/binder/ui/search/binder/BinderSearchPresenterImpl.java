/*
 * Drives the binder search screen. initialize binds a binder and creates mention and favorite
 * interactors that report back to this object through their change callbacks. onViewCreate shows
 * progress, resets both counts and starts two background loads that share a two-count latch, while
 * a third task waits on that latch and then hides progress. Both counts are shared fields: the
 * initial loads set them, the create and delete callbacks adjust them, and each change is pushed
 * to the view. search forwards the keyword, maps the sizes of the result lists to the three tab
 * counts, and posts the keyword on the event bus.
 */
package com.belrazo.binder.ui.search.binder;

import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.AbsFavoritesInteractor;
import com.belrazo.binder.model.interactor.AbsMentionsInteractor;
import com.belrazo.binder.model.interactor.BinderFavoritesInteractorImpl;
import com.belrazo.binder.model.interactor.BinderMentionsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderSearchInteractor;
import com.belrazo.binder.model.interactor.BinderSearchInteractorImpl;
import com.belrazo.binder.model.interactor.FavoritesInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MentionsInteractor;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BinderSearchPresenterImpl implements
        FavoritesInteractor.OnFavoriteFeedCallback,
        MentionsInteractor.OnMentionFeedCallback,
        BinderSearchPresenter {

    private final static Logger logger = LoggerFactory.getLogger(BinderSearchPresenterImpl.class);

    private BinderSearchView view;
    private BinderObject binder;
    private AbsMentionsInteractor mentionsInteractor;
    private AbsFavoritesInteractor favoritesInteractor;
    /**
     * Created at construction and again in initialize, so it is never null.
     */
    private BinderSearchInteractor searchInteractor = new BinderSearchInteractorImpl();
    /**
     * Set by the initial load, then raised or lowered by the size of each created or deleted list.
     */
    private int mentionsCount;
    private int favoritesCount;
    private String keyword;
    /**
     * Replaced on each onViewCreate with a count of 2. Each loader counts it down exactly once, on
     * success, on error, or when it has no interactor.
     */
    private CountDownLatch latch;

    @Override
    public void initialize(BinderObject binder) {
        this.binder = binder;

        // Both interactors receive this object as their callback, so their create and delete
        // notifications arrive in the on*Feeds* methods below.
        mentionsInteractor = new BinderMentionsInteractorImpl();
        mentionsInteractor.init(binder, this);

        favoritesInteractor = new BinderFavoritesInteractorImpl();
        favoritesInteractor.init(binder, this);

        searchInteractor = new BinderSearchInteractorImpl();
    }

    @Override
    public void cleanup() {
        // Nulling the references makes a later load skip subscribing and count down at once; a
        // second cleanup call does nothing.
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
    public void onViewCreate(BinderSearchView view) {
        this.view = view;
        this.view.showProgress();
        // The latch must exist before the loaders start, because their callbacks count it down;
        // the counts are reset so that a reused presenter starts from zero.
        latch = new CountDownLatch(2);
        mentionsCount = 0;
        favoritesCount = 0;
        loadMentionsCount();
        loadFavoritesCount();
        // Wait up to 3 seconds for both counts to arrive before hiding the progress
        final CountDownLatch pending = latch;
        AsyncTaskCompat.executeParallel(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // Waits in the background for at most 3000 ms; a timeout or interrupt only
                    // ends the wait, and progress is hidden either way.
                    pending.await(3000L, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The view may have been destroyed during the wait of up to 3 s.
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void onViewDestroy() {
        // Every later UI call in this class checks for null, so callbacks that come after this
        // point are dropped.
        this.view = null;
    }

    @Override
    public void search(String keyword) {
        this.keyword = keyword;

        if (view != null) {
            view.showProgress();
        }

        // searchInteractor is created with the presenter, so search also works in global mode.
        searchInteractor.search(keyword, binder, new BinderSearchInteractor.OnSearchCallback() {
            @Override
            public void onSearchRequestSuccess(List<BinderFeed> feeds, List<BinderPage> pages, List<BinderTodo> todos, String keyword) {
                if (view != null) {
                    view.hideProgress();

                    if (feeds != null) {
                        view.showMessagesResultCount(feeds.size());
                    } else {
                        view.showMessagesResultCount(0);
                    }

                    if (pages != null) {
                        view.showPagesResultCount(pages.size());
                    } else {
                        view.showPagesResultCount(0);
                    }

                    if (todos != null) {
                        view.showTodoResultCount(todos.size());
                    } else {
                        view.showTodoResultCount(0);
                    }
                }
            }

            @Override
            public void onSearchRequestFailed(int errorCode, String errorMessage) {
                // On failure progress is hidden, and the tab counts keep their previous values.
                if (view != null) {
                    view.hideProgress();
                }
            }
        });

        // The event is posted after the search call returns, whatever the search's outcome.
        ActionEvent actionEvent = new ActionEvent(this, ActionEvent.ACTION_BINDER_SEARCH);
        actionEvent.setTag(keyword);
        BusProvider.getInstance().post(actionEvent);
    }

    @Override
    public void onMentionFeedsDeleted(List<BinderFeed> feeds) {
        if (feeds != null) {
            mentionsCount -= feeds.size();
        }

        if (view != null) {
            view.showMentionsCount(mentionsCount);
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

        if (view != null) {
            view.showMentionsCount(mentionsCount);
        }
    }

    @Override
    public void onFavoriteFeedsCreated(List<BinderFeed> feeds) {
        if (feeds != null) {
            favoritesCount += feeds.size();
        }

        if (view != null) {
            view.showStarredItemsCount(favoritesCount);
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

        if (view != null) {
            view.showStarredItemsCount(favoritesCount);
        }
    }

    private void loadMentionsCount() {
        // Subscribes from a background thread. onCompleted stores the size and counts down the
        // latch but does not touch the view. onPostExecute shows whatever mentionsCount holds once
        // doInBackground returns.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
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
                            // An error keeps the count from the reset to zero but still releases
                            // the latch.
                            logger.info("onError(), errorCode={}, message={}", errorCode, message);
                            latch.countDown();
                        }
                    });
                } else {
                    // There is no interactor in global mode or after cleanup, so the latch is
                    // released at once and the waiting task is not held for the full 3 s.
                    latch.countDown();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (view != null) {
                    view.showMentionsCount(mentionsCount);
                }
            }
        };

        AsyncTaskCompat.executeParallel(task);
    }

    private void loadFavoritesCount() {
        // Same pattern as loadMentionsCount, applied to the favorites interactor and the
        // starred-items count.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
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
                            logger.info("onError(), errorCode={}, message={}", errorCode, message);
                            latch.countDown();
                        }
                    });
                } else {
                    // There is no interactor in global mode or after cleanup, so the latch is
                    // released immediately.
                    latch.countDown();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (view != null) {
                    view.showStarredItemsCount(favoritesCount);
                }
            }
        };

        AsyncTaskCompat.executeParallel(task);
    }
}
