/*
 * Loads mentions for a binder or a user and hands them to the view grouped by calendar day.
 * initialize picks the interactor from the entity type. onViewCreate then starts a background task
 * that subscribes to the interactor, wraps the feeds, buckets them by day and sorts both the days
 * and the feeds within each day newest first. The result reaches the view on the main thread. The
 * view reference is shared between the task and onViewDestroy, which nulls it so that a late
 * result is dropped. cleanup releases the interactor.
 */
package com.belrazo.binder.ui.search;

import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderMentionsInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MentionsInteractor;
import com.belrazo.binder.model.interactor.UserMentionsInteractorImpl;
import com.belrazo.binder.ui.vo.DecoratedFeed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MentionsPresenterImpl implements MentionsInteractor.OnMentionFeedCallback, MentionsPresenter {
    private static final Logger LOG = LoggerFactory.getLogger(MentionsPresenterImpl.class);

    private MentionsInteractor interactor;
    private MentionsView view;

    @Override
    public void initialize(EntityBase entity) {
        // BinderObject entities get the binder interactor; anything else, including null, gets the
        // user interactor.
        if (entity instanceof BinderObject)
            interactor = new BinderMentionsInteractorImpl();
        else
            interactor = new UserMentionsInteractorImpl();
        // The presenter passes itself as the mention-feed callback.
        interactor.init(entity, this);
    }

    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void onViewCreate(MentionsView view) {
        this.view = view;

        // A new task, with fresh grouping state, is created each time a view attaches, so results
        // from earlier runs do not build up.
        AsyncTask<Void, Void, List<DecoratedFeed>> task = new AsyncTask<Void, Void, List<DecoratedFeed>>() {

            // Reverses natural order so later days come first. For example, a day at 2000 ms sorts
            // before a day at 1000 ms.
            private final Comparator<Date> dateComparator = new Comparator<Date>() {
                public int compareDescending(Date lhs, Date rhs) {
                    return rhs.compareTo(lhs);
                }

                @Override
                public int compare(Date lhs, Date rhs) {
                    return compareDescending(lhs, rhs);
                }
            };

            private final Comparator<DecoratedFeed> feedComparator = new Comparator<DecoratedFeed>() {
                @Override
                public int compare(DecoratedFeed lhs, DecoratedFeed rhs) {
                    return compareFeeds(lhs, rhs);
                }

                private int compareFeeds(DecoratedFeed lhs, DecoratedFeed rhs) {
                    BinderFeed lFeeds = lhs.getOriginalFeed();
                    BinderFeed rFeeds = rhs.getOriginalFeed();
                    long lDate = lFeeds.getTimestamp();
                    long rDate = rFeeds.getTimestamp();
                    // Newest first: timestamps 200 and 100 give -1, so the feed at 200 is placed
                    // first.
                    return (lDate > rDate ? -1 : (lDate < rDate ? 1 : 0));
                }
            };

            private List<BinderFeed> feeds;
            // Filled in doInBackground and read in onPostExecute; the view receives these
            // structures, not the returned list.
            private Map<Date, List<DecoratedFeed>> feedsByDate = new HashMap<Date, List<DecoratedFeed>>();
            private List<Date> dates = new ArrayList<Date>();

            @Override
            protected List<DecoratedFeed> doInBackground(Void... params) {
                LOG.info("doInBackground() begin");
                if (interactor != null) {
                    // The callback only stores the list in feeds. An error is logged and leaves
                    // feeds unset.
                    interactor.subscribe(new Interactor.Callback<List<BinderFeed>>() {

                        public void setResponse(List<BinderFeed> r) {
                            feeds = r;
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            LOG.error("errorCode={}, message={}", errorCode, message);
                        }

                        @Override
                        public void onCompleted(List<BinderFeed> r) {
                            setResponse(r);
                        }
                    });
                }
                LOG.info("doInBackground() end");
                List<DecoratedFeed> feedList = DecoratedFeed.wrap(feeds);

                // Caching is switched on only while grouping and sorting, which read every feed's
                // timestamp, and is switched back off afterwards.
                for (DecoratedFeed feed : feedList) {
                    feed.getOriginalFeed().setCacheEnabled(true);
                }

                prepareData(feedList);

                Collections.sort(dates, dateComparator);

                Collection<List<DecoratedFeed>> values = feedsByDate.values();
                for (List<DecoratedFeed> v : values) {
                    Collections.sort(v, feedComparator);
                }

                for (DecoratedFeed feed : feedList) {
                    feed.getOriginalFeed().setCacheEnabled(false);
                }

                return feedList;
            }

            @Override
            protected void onPostExecute(List<DecoratedFeed> feedList) {
                // The argument is ignored; deliverResults reads feedsByDate and dates instead.
                deliverResults(feedList);
            }

            @Override
            protected void onPreExecute() {
                if (MentionsPresenterImpl.this.view != null) {
                    MentionsPresenterImpl.this.view.showProgress();
                }
            }

            protected void deliverResults(List<DecoratedFeed> feedList) {
                // If onViewDestroy has already run, view is null and the results are discarded.
                if (MentionsPresenterImpl.this.view != null) {
                    MentionsPresenterImpl.this.view.setListItems(feedsByDate, dates);
                    MentionsPresenterImpl.this.view.hideProgress();
                }
            }

            private void prepareData(List<DecoratedFeed> feedList) {
                if (feedList == null) {
                    LOG.warn("prepareData(), no feeds!!");
                    return;
                }

                for (DecoratedFeed feed : feedList) {
                    long ts = feed.getOriginalFeed().getTimestamp();
                    // Truncating to the start of the day makes all mentions from the same day
                    // share one key. For example, mentions at 09:00 and 21:30 on one day both map
                    // to that day's midnight.
                    Date d = DateUtils.truncate(new Date(ts), Calendar.DATE);
                    // Date equality compares milliseconds, so each truncated day is added once;
                    // dates keeps the group order that is later sorted.
                    if (!dates.contains(d))
                        dates.add(d);
                    List<DecoratedFeed> children = feedsByDate.get(d);
                    if (children == null) {
                        children = new ArrayList<DecoratedFeed>();
                        feedsByDate.put(d, children);
                    }
                    children.add(feed);
                }
            }

        };
        // executeParallel uses the parallel thread pool, so this load does not wait behind other
        // AsyncTasks.
        AsyncTaskCompat.executeParallel(task, new Void[0]);
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void onMentionFeedsCreated(List<BinderFeed> feeds) {

    }

    @Override
    public void onMentionFeedsUpdated(List<BinderFeed> feeds) {

    }

    @Override
    public void onMentionFeedsDeleted(List<BinderFeed> feeds) {

    }
}
