/*
 * Builds the list of shelves shown by a ShelfView and keeps it in step with binder and category
 * changes. initialize must run first: it registers on the event bus and creates both interactors,
 * which the loaders and callbacks use. onViewCreate then retrieves categories and binders on a
 * background task and hands the shelves to the view after that work returns. Categories become
 * shelves and binders are placed into them, and create, update and delete callbacks from either
 * interactor edit the same shared list, synchronizing on it, before pushing it to the view again.
 * A category-selected bus event assigns the binder given to setTargetBinder to that category.
 */
package com.belrazo.binder.ui.shelf;

import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.interactor.UserCategoriesInteractor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UserCategoryUtil;
import com.belrazo.binder.ui.vo.ShelfInfo;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShelfPresenterImpl implements UserBindersInteractor.OnUserBinderCallback, UserCategoriesInteractor.OnUserCategoryCallback, ShelfPresenter {
    private static final Logger LOG = LoggerFactory.getLogger(ShelfPresenterImpl.class);

    /**
     * Set by onViewCreate and cleared by onViewDestroy; every push to the view checks it for null
     * because interactor callbacks can arrive while no view is attached.
     */
    private ShelfView view;
    private UserBindersInteractor binderInteractor;
    private UserCategoriesInteractor categoryInteractor;

    /**
     * Ordered shelves handed to the view, also used as the lock for edits; null until category
     * retrieval succeeds, so callers check it before touching it.
     */
    private List<ShelfInfo> shelves;

    /**
     * Binder waiting for a category choice; cleared once the assign call completes or fails, and
     * in cleanup.
     */
    private UserBinder targetBinder = null;

    /**
     * Private and never assigned after construction, so loadCategories skips org and team
     * categories.
     */
    private boolean showTeamAndOrgCategories = false;

    /**
     * Must run before onViewCreate, because loadCategories and loadBinders use the interactors
     * created here. The presenter becomes the change listener of both interactors, and registering
     * on the bus lets onSubscribeEvent receive category selections.
     */
    @Override
    public void initialize(Void data) {
        LOG.debug("initialize()");

        BusProvider.getInstance().register(this);

        binderInteractor = new UserBindersInteractorImpl();
        binderInteractor.setOnUserBinderCallback(this);

        categoryInteractor = new UserCategoriesInteractorImpl();
        categoryInteractor.init(this);
    }

    /**
     * Stores the view and runs the load off the main thread; onPostExecute, back on the main
     * thread, sends shelves to the view only if the view is still attached and retrieval produced
     * a list.
     */
    @Override
    public void onViewCreate(ShelfView view) {
        this.view = view;
        AsyncTask<Void, Void, Void> loadTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Categories must come first: loadCategories creates the shelves list, and
                // addBindersToShelves places nothing while it is null.
                loadCategories();
                loadBinders();

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (ShelfPresenterImpl.this.view != null && shelves != null) {
                    ShelfPresenterImpl.this.view.setItems(shelves);
                }
            }

        };
        // executeParallel uses the thread-pool executor instead of the serial default, so this
        // load does not queue behind other AsyncTasks.
        AsyncTaskCompat.executeParallel(loadTask);
    }

    @Override
    public void onViewDestroy() {
        // Only detaches the view; shelves and interactors stay until cleanup.
        this.view = null;
    }

    /**
     * Releases both interactors and the pending target binder and leaves the bus; initialize has
     * to run again before another load.
     */
    @Override
    public void cleanup() {
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        if (categoryInteractor != null) {
            categoryInteractor.cleanup();
            categoryInteractor = null;
        }

        targetBinder = null;

        BusProvider.getInstance().unregister(this);
    }

    /**
     * Ignored until shelves exist; otherwise places the new binders and pushes the list again.
     */
    @Override
    public void onUserBindersCreated(List<UserBinder> binders) {
        if (shelves != null && binders != null) {
            addBindersToShelves(binders); // add newly created binders to proper shelves.
            if (view != null) {
                view.setItems(shelves);
            }
        }
    }

    /**
     * Treats an update as remove then add, so a binder whose favorite flag, category or membership
     * changed moves to the shelves it now matches.
     */
    @Override
    public void onUserBindersUpdated(List<UserBinder> binders) {
        if (shelves != null && binders != null) {
            for (UserBinder binder : binders) {
                removeBinderFromShelves(binder);
            }

            addBindersToShelves(binders);
            if (view != null) {
                view.setItems(shelves);
            }
            return;
        }
    }

    /**
     * Removes each deleted binder from every shelf holding it; shelves left empty are not dropped
     * here.
     */
    @Override
    public void onUserBindersDeleted(List<UserBinder> binders) {
        if (shelves != null && binders != null) {
            for (UserBinder binder : binders) {
                removeBinderFromShelves(binder);
            }

            if (view != null) {
                view.setItems(shelves);
            }
            return;
        }
    }

    /**
     * Places one binder, with the shelves lock held by the caller: a favorite goes into the type 4
     * shelf, a two-member conversation into the type 5 shelf, and any binder not put into a type 5
     * shelf into the first type 3 or type 0 shelf whose category matches.
     */
    private void addBinderToShelves(UserBinder binder) {
        if (shelves == null) {
            return;
        }

        // The favorite shelf is dropped while it is empty, so the first favorite brings it back
        // where the loader puts it, after recent people, ahead of the category shelves.
        if (binder.isFavorite() && !shelves.contains(ShelfInfo.mockFavoriteCategory)) {
            shelves.add(shelves.contains(ShelfInfo.mockRecentPeople) ? 1 : 0, ShelfInfo.mockFavoriteCategory);
        }

        // Tracks both special shelves so the loop stops once a binder that qualifies for both is
        // in each. Example: a favorite two-member conversation meets the type 5 shelf first, is
        // added and continues; at the type 4 shelf it is added again and the loop breaks.
        boolean favoriteAdded = false;
        boolean recentAdded = false;
        for (ShelfInfo shelve : shelves) {
            // Breaks only when recent people already took the binder; otherwise a favorite binder
            // keeps going and can also land in its category shelf.
            if (binder.isFavorite() && shelve.getType() == 4) {
                shelve.getShelfList().add(binder);
                favoriteAdded = true;
                if (recentAdded) {
                    break;
                }
            }

            // Two-member conversations go to the type 5 shelf, and recentAdded then keeps them out
            // of category shelves.
            if (binder.isConversation() && binder.getMemberCount() == 2 && shelve.getType() == 5) {
                shelve.getShelfList().add(binder);
                recentAdded = true;
                if (!binder.isFavorite() || favoriteAdded) {
                    break;
                }
                continue;
            }

            if (shelve.getType() == 1) {
            }
            if (shelve.getType() == 2) {

            }
            // Only the first matching category shelf takes the binder, then the loop ends.
            if (!recentAdded && (shelve.getType() == 3 || shelve.getType() == 0)) {
                if (UserCategoryUtil.isSameCategory(binder.getCategory(), shelve.getShelfObject())) {
                    shelve.getShelfList().add(binder);
                    break;
                }
            }
        }
    }

    /**
     * Drops the first matching entry from every shelf, so a binder held in both a special shelf
     * and a category shelf leaves both; matching goes through BinderUtil.isSameUserBinder.
     */
    private void removeBinderFromShelves(UserBinder binder) {
        synchronized (shelves) {
            if (shelves == null) {
                return;
            }

            for (ShelfInfo shelve : shelves) {
                List<UserBinder> binders = shelve.getShelfList();
                if (binders == null) {
                    continue;
                }

                Iterator<UserBinder> itr = binders.iterator();
                while (itr.hasNext()) {
                    UserBinder i = itr.next();
                    if (BinderUtil.isSameUserBinder(binder, i)) {
                        // Removing through the iterator keeps the loop valid while the shelf list
                        // shrinks.
                        itr.remove();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Appends one shelf per new category at the end, without placing binders in it; org and team
     * categories are not filtered here as they are in loadCategories.
     */
    @Override
    public void onUserCategoriesCreated(List<UserCategory> categories) {
        if (shelves == null) {
            return;
        }

        synchronized (shelves) {
            for (UserCategory category : categories) {
                ShelfInfo info = ShelfInfo.warp(category);
                shelves.add(info);
            }

            if (view != null) {
                view.setItems(shelves);
            }
        }
    }

    /**
     * Edits no shelf; only pushes the current list to the view again.
     */
    @Override
    public void onUserCategoriesUpdated(List<UserCategory> categories) {
        if (shelves == null) {
            return;
        }

        if (view != null) {
            view.setItems(shelves);
        }
    }

    /**
     * Removes the shelf of each deleted category and moves its binders into the first type 0
     * shelf; if no type 0 shelf remains, the gathered binders are not placed anywhere.
     */
    @Override
    public void onUserCategoriesDeleted(List<UserCategory> categories) {
        if (shelves == null) {
            return;
        }

        synchronized (shelves) {
            List<UserBinder> binders = new ArrayList<UserBinder>();
            // remove deleted category
            for (UserCategory category : categories) {
                Iterator<ShelfInfo> itr = shelves.iterator();
                while (itr.hasNext()) {
                    ShelfInfo si = itr.next();
                    if (UserCategoryUtil.isSameCategory(category, si.getShelfObject())) {
                        // The binders of every deleted category are gathered to be moved.
                        if (si.getShelfList() != null) {
                            binders.addAll(si.getShelfList());
                        }
                        itr.remove();
                        // Only one shelf per deleted category is removed.
                        break;
                    }
                }
            }
            // move binders from the deleted category to the first shelf of type 0
            if (binders != null && !binders.isEmpty()) {
                Iterator<ShelfInfo> itr = shelves.iterator();
                while (itr.hasNext()) {
                    ShelfInfo si = itr.next();
                    if (si.getType() == 0) {
                        si.getShelfList().addAll(binders);
                        break;
                    }
                }
            }

            if (view != null) {
                view.setItems(shelves);
            }
        }
    }

    /**
     * Bus events other than a category selection are ignored. A selection does nothing unless a
     * target binder was set; otherwise it shows progress and asks the interactor to assign that
     * binder to the chosen category.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {

        int id = event.getId();

        switch (id) {
            case ActionEvent.ACTION_CATEGORY_SELECTED: {
                UserCategory category = (UserCategory) event.getSource();

                if (category != null && categoryInteractor != null) {
                    if (targetBinder != null) {
                        if (view != null) {
                            view.showProgress();
                        }

                        categoryInteractor.assignToCategory(targetBinder, category, new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void aVoid) {
                                if (view != null) {
                                    view.hideProgress();
                                }

                                // Cleared on both outcomes so a later selection does not assign
                                // the same binder again.
                                targetBinder = null;
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                LOG.error("assignToCategory() errorCode {} message {}", errorCode, message);

                                if (view != null) {
                                    view.hideProgress();
                                }

                                targetBinder = null;
                            }
                        });
                    }
                }

                break;
            }
        }
    }

    /**
     * Remembers which binder the next category selection applies to.
     */
    @Override
    public void setTargetBinder(UserBinder binder) {
        targetBinder = binder;
    }

    /**
     * Builds a new shelves list in the retrieval callback: the recent-people shelf first, the
     * favorite shelf second, then one shelf per category in the returned order. On error, shelves
     * keep their old value, which is null on the first load, so no binders get placed.
     */
    private void loadCategories() {
        categoryInteractor.retrieveCategories(new Interactor.Callback<List<UserCategory>>() {

            @Override
            public void onCompleted(List<UserCategory> categories) {
                shelves = new ArrayList<ShelfInfo>();
                synchronized (shelves) {
                    // recent people
                    ShelfInfo info = ShelfInfo.warpRecentPeople();
                    shelves.add(info);

                    // favorite
                    info = ShelfInfo.warpFavorite();
                    shelves.add(info);

                    for (UserCategory category : categories) {
                        // Don't show company and team category unless enabled
                        if ((category.isOrg() || category.isTeam()) && !showTeamAndOrgCategories) {
                            continue;
                        }
                        info = ShelfInfo.warp(category);
                        shelves.add(info);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                LOG.error("retrieveCategories(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * Does nothing after cleanup; the delivered collection is copied into a list because
     * addBindersToShelves takes a List.
     */
    private void loadBinders() {
        if (binderInteractor != null) {
            binderInteractor.subscribe(true, new Interactor.Callback<Collection<UserBinder>>() {
                @Override
                public void onCompleted(Collection<UserBinder> binders) {
                    addBindersToShelves(new ArrayList<UserBinder>(binders));
                }

                @Override
                public void onError(int errorCode, String message) {
                    LOG.error("retrieveBinders(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Places each binder, then reloads every type 1 and type 2 shelf from the category interactor
     * and drops the favorite or recent-people shelf if it is empty. Both flags are true when their
     * shelf is empty. Example: with no favorites, the type 4 shelf stays empty, hasFavorite
     * becomes true and mockFavoriteCategory is removed; a later favorite adds it back in
     * addBinderToShelves.
     */
    private void addBindersToShelves(List<UserBinder> binders) {
        // shelves is still null here when category retrieval failed, so nothing is placed.
        if (shelves == null) {
            return;
        }
        synchronized (shelves) {
            for (UserBinder binder : binders) {
                addBinderToShelves(binder);
            }

            boolean hasFavorite = false;
            boolean hasRecentPeople = false;
            for (ShelfInfo info : shelves) {
                if (info.getType() == 1 || info.getType() == 2) {
                    loadShelfBinders(info);
                } else if (info.getType() == 4) {
                    if (info.getShelfList().isEmpty()) {
                        hasFavorite = true;
                    }
                } else if (info.getType() == 5) {
                    if (info.getShelfList().isEmpty()) {
                        hasRecentPeople = true;
                    }
                }
            }

            if (hasFavorite) {
                shelves.remove(ShelfInfo.mockFavoriteCategory);
            }

            if (hasRecentPeople) {
                shelves.remove(ShelfInfo.mockRecentPeople);
            }
        }
    }

    /**
     * Replaces the shelf's binders with those returned for its category object; on error the shelf
     * keeps its contents. The callback holds this ShelfInfo, so it fills that shelf even if the
     * list changed meanwhile.
     */
    private void loadShelfBinders(final ShelfInfo info) {
        categoryInteractor.retrieveBinders(info.getShelfObject(), new Interactor.Callback<List<UserBinder>>() {
            @Override
            public void onCompleted(List<UserBinder> binders) {
                info.getShelfList().clear();
                info.getShelfList().addAll(binders);
            }

            @Override
            public void onError(int errorCode, String message) {
                LOG.error("retrieveBinders(), errorCode={}, message={}", errorCode, message);
            }
        });
    }
}
