/*
 * Loads and manages favorited feeds for FavoritesFragment, in one of two modes chosen by the
 * entity passed to initialize. initialize has to come before onViewCreate, because loading and
 * unfavoriting go through the interactor it creates, and the title format and tap handling depend
 * on the mode it sets. cleanup drops the interactor, after which loading returns no feeds and
 * unfavoriting does nothing; onViewDestroy drops the view, after which results and taps are
 * ignored. The presenter also serves as the adapter's row provider, building each row's title
 * according to the mode.
 */
package com.belrazo.binder.ui.search;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;
import android.text.format.DateUtils;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderFavoritesInteractorImpl;
import com.belrazo.binder.model.interactor.FavoritesInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserFavoritesInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FavoritesPresenterImpl implements FavoritesPresenter, PinFavoriteAdapter.OnPinFavoriteProvider {
    private static final Logger logger = LoggerFactory.getLogger(FavoritesPresenterImpl.class);

    private FavoritesView view;
    private FavoritesInteractor interactor;
    /**
     * True for any entity that is not a BinderObject, null included.
     */
    private boolean userMode;

    @Override
    public void initialize(EntityBase entity) {

        if (entity instanceof BinderObject) {
            userMode = false;
            interactor = new BinderFavoritesInteractorImpl();
        }
        else {
            userMode = true;
            interactor = new UserFavoritesInteractorImpl();
        }

        // The second argument is passed as null.
        interactor.init(entity, null);
    }

    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void onViewCreate(FavoritesView view) {

        this.view = view;

        AsyncTask<Void, Void, List<BinderFeed>> task = new AsyncTask<Void, Void, List<BinderFeed>>() {
            // Written by the subscription callback and read after subscribe returns.
            private List<BinderFeed> feeds;

            @Override
            protected List<BinderFeed> doInBackground(Void... params) {
                logger.info("doInBackground() begin");

                // The returned list is whatever onCompleted stored by the time subscribe returned.
                // onError stores nothing, so the result stays null, and it is also null when there
                // is no interactor.
                if (interactor != null) {
                    interactor.subscribe(new Interactor.Callback<List<BinderFeed>>() {
                        public void storeResponse(List<BinderFeed> response) {
                            feeds = response;
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                        }

                        @Override
                        public void onCompleted(List<BinderFeed> response) {
                            storeResponse(response);
                        }
                    });
                }

                logger.info("doInBackground() end");
                return feeds;
            }

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before loading; the view is null-checked because
                // onViewDestroy may already have cleared it.
                if (FavoritesPresenterImpl.this.view != null) {
                    FavoritesPresenterImpl.this.view.showProgress();
                }
            }

            @Override
            protected void onPostExecute(List<BinderFeed> result) {
                showFeeds(result);
            }

            // result may be null; both calls are skipped once onViewDestroy has dropped the view.
            protected void showFeeds(List<BinderFeed> result) {
                if (FavoritesPresenterImpl.this.view != null) {
                    FavoritesPresenterImpl.this.view.setListItems(result);
                    FavoritesPresenterImpl.this.view.hideProgress();
                }
            }

        };

        // executeParallel runs the task on the parallel pool rather than the serial default.
        AsyncTaskCompat.executeParallel(task, new Void[0]);
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public String getTitle(Context context, DecoratedFeed feed) {
        BinderFeed originalFeed = feed.getOriginalFeed();
        // In user mode the title reads "<actor first name>  •  <display title>".
        if (userMode) {
            StringBuilder builder = new StringBuilder();
            builder.append(BinderFeedUtil.getActorFirstNameFromFeed(originalFeed));
            builder.append("  \u2022  ");
            builder.append(BinderUtil.getDisplayTitle(originalFeed));
            return builder.toString();
        }

        // In binder mode the second part is the favorite timestamp. It is formatted by DateUtils
        // using the system hour format with 0x115 OR-ed into the flags.
        int hourFormat = AndroidUtils.getSystemHourFormat(context);
        hourFormat |= 0x115;
        StringBuilder builder = new StringBuilder();

        builder.append(BinderFeedUtil.getActorFirstNameFromFeed(originalFeed));
        builder.append("  \u2022  ");
        builder.append(DateUtils.formatDateTime(context, originalFeed.getFavoriteTimestamp(), hourFormat));
        return builder.toString();
    }

    @Override
    public boolean hasThumbnail(DecoratedFeed feed) {
        return false;
    }

    @Override
    public void unfavoriteFeed(BinderFeed feed) {
        if (interactor != null) {
            // EMPTY_CALLBACK ignores both success and error, so nothing reaches the view.
            interactor.unfavoriteFeed(feed, EMPTY_CALLBACK);
        }
    }

    /**
     * A field initializer, so it exists from construction onward, before any unfavoriteFeed call.
     */
    private Interactor.Callback<Void> EMPTY_CALLBACK = new Interactor.Callback<Void>() {

        @Override
        public void onError(int errorCode, String errorMessage) {
        }

        @Override
        public void onCompleted(Void response) {
        }

    };

    @Override
    public void jumpToFeed(BinderFeed feed) {
        // A tap after onViewDestroy is logged and ignored.
        if (view == null) {
            logger.warn("jumpToFeed(), <mView> cannot be null!");
            return;
        }

        if (userMode) {
            view.openBinder(feed);
        }
        else {
            // In binder mode the screen closes first, and then an event carrying the feed is
            // posted on the shared bus with ACTION_SCROLL_TO_FEED.
            view.close();
            ActionEvent e = new ActionEvent(feed, ActionEvent.ACTION_SCROLL_TO_FEED);
            BusProvider.getInstance().post(e);
        }
    }
}
