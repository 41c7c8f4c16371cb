/*
 * Drives the contact directory screen: initialize registers on the event bus and creates the
 * interactor, onViewCreate attaches the view and loads the root level, and cleanup drops the
 * interactor and unregisters, after which every load or search returns early. Navigation, paging
 * and keyword searches each fetch asynchronously through the interactor and append wrapped results
 * to the page on top of the stack before asking the view to redraw it. Invitee additions and
 * removals go out as bus events, and invitee state changes coming back on the bus are forwarded to
 * the view.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.BizGroupUnit;
import com.belrazo.binder.model.interactor.BizGroupInteractor;
import com.belrazo.binder.model.interactor.BizGroupInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.BizPageInfo;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Presenter for a navigable directory of group units and their members. Each level shown is one
 * BizPageInfo on pageInfoStack: the bottom entry is the root, each drill-down pushes one, and a
 * search pushes one on top of the level it searches. Every callback writes into
 * pageInfoStack.peek(); member and search results are dropped if their level or keywords are no
 * longer on top when they arrive.
 */
public class BizDirectoryPresenterImpl implements BizDirectoryPresenter {
    private final static Logger logger = LoggerFactory.getLogger(BizDirectoryPresenterImpl.class);

    /**
     * Page size sent with every member fetch or search; a reply of this many rows or more is taken
     * as a sign that another page may follow.
     */
    public static final int PAGE_SIZE = 200;

    private BizDirectoryView view;
    private BizGroupInteractor interactor;
    private Stack<BizPageInfo> pageInfoStack = new Stack<>();
    private boolean excludePendingMember;
    /**
     * Bumped only when a search page is reused for new keywords, so replies to the earlier
     * keywords, which captured the old value, fail the check in their callbacks and are dropped.
     */
    private int searchGeneration;

    @Override
    public void initialize(Void data) {
        // Registration lets onSubscribeEvent receive bus events; initialize must run before
        // onViewCreate, since every load returns early while interactor is null.
        BusProvider.getInstance().register(this);
        interactor = new BizGroupInteractorImpl();
    }

    @Override
    public void setExcludePendingMember(boolean exclude) {
        this.excludePendingMember = exclude;
    }

    @Override
    public void onViewCreate(BizDirectoryView view) {
        this.view = view;
        loadRootLevel();
    }

    @Override
    public void onViewDestroy() {
        // Callbacks still pending keep updating page data after this but skip every view call.
        view = null;
    }

    @Override
    public void cleanup() {
        // With interactor null every later load or search returns at once, leaving the stack as it
        // is.
        if (interactor != null) {
            interactor = null;
        }
        BusProvider.getInstance().unregister(this);
    }

    private void loadRootLevel() {
        if (interactor == null)
            return;
        if (view != null)
            view.showProgress();
        // Starting over from a one-entry stack makes this level the root, which updateUI is told
        // through its second argument being true.
        pageInfoStack.clear();
        pageInfoStack.push(new BizPageInfo());
        // Root units and root members are requested one after the other without waiting; each
        // reply appends to the page on top when it arrives.
        interactor.retrieveRootGroupUnits(new Interactor.Callback<Collection<BizGroupUnit>>() {
            @Override
            public void onCompleted(Collection<BizGroupUnit> result) {
                List<BizGroupUnit> units = new ArrayList<>(result);
                showGroupUnits(units);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                logger.error("retrieveRootGroupUnits failed: {} {}", errorCode, errorMsg);
                if (view != null)
                    view.hideProgress();
            }
        });
        loadGroupMembers(null, pageInfoStack.peek().getStart());
    }

    @Override
    public void loadMore(String keywords) {
        List<ContactInfo<?>> listData = pageInfoStack.peek().getListData();
        // The sequence of the last member shown becomes the start of the next page. Unit entries
        // may follow the members, so the last entry that wraps a BizGroupMember is used.
        long sequence = 0;
        for (int i = listData.size() - 1; i >= 0; i--) {
            if (listData.get(i).getUserObject() instanceof BizGroupMember) {
                sequence = ((BizGroupMember) listData.get(i).getUserObject()).getSequence();
                break;
            }
        }
        // For example, members with sequences 12 and 40 followed by two units give start 40; with
        // no member shown, start stays 0. The long is narrowed to int for the page's start.
        pageInfoStack.peek().setStart((int) sequence);
        // A search page continues with the keywords passed in, not those stored on the page.
        if (pageInfoStack.peek().isSearch()) {
            searchGroupMembers(pageInfoStack.peek().getGroupUnit(), pageInfoStack.peek().getStart(), keywords);
        } else {
            loadGroupMembers(pageInfoStack.peek().getGroupUnit(), pageInfoStack.peek().getStart());
        }
    }

    @Override
    public void getSubLevelData(ContactInfo<?> item) {
        // Sub-units come straight from the tapped unit with no fetch, so they appear at once;
        // members are then fetched for the new page.
        pageInfoStack.push(new BizPageInfo());
        // The item must wrap a BizGroupUnit, otherwise this cast throws ClassCastException.
        BizGroupUnit cGroupUnit = (BizGroupUnit) item.getUserObject();
        pageInfoStack.peek().setGroupUnit(cGroupUnit);
        List<BizGroupUnit> units = cGroupUnit.getSubUnits();
        showGroupUnits(units);
        loadGroupMembers(cGroupUnit, pageInfoStack.peek().getStart());
        pageInfoStack.peek().setTitle(cGroupUnit.getName());
    }

    private void loadGroupMembers(BizGroupUnit unit, int start) {
        if (interactor == null)
            return;
        if (view != null)
            view.showProgress();
        // The page is captured now so a reply landing after a push or pop, when another page is on
        // top, is discarded instead of mixed into it.
        final BizPageInfo page = pageInfoStack.peek();
        interactor.retrieveGroupMembers(unit, start, PAGE_SIZE, new Interactor.Callback<List<BizGroupMember>>() {
            @Override
            public void onCompleted(List<BizGroupMember> result) {
                if (page != pageInfoStack.peek())
                    return;
                showGroupMembers(result);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                logger.error("retrieveGroupMembers failed: {} {}", errorCode, errorMsg);
                if (view != null)
                    view.hideProgress();
            }
        });
    }

    private void searchGroupMembers(BizGroupUnit unit, int start, String keywords) {
        if (interactor == null)
            return;
        if (view != null)
            view.showProgress();
        final BizPageInfo page = pageInfoStack.peek();
        // Both are captured: the page check catches navigation, the generation check catches new
        // keywords typed on the same search page.
        final int generation = searchGeneration;
        interactor.searchGroupMembers(unit, keywords, start, PAGE_SIZE, new Interactor.Callback<List<BizGroupMember>>() {
            @Override
            public void onCompleted(List<BizGroupMember> result) {
                if (page != pageInfoStack.peek() || generation != searchGeneration)
                    return;
                showGroupMembers(result);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                logger.error("searchGroupMembers failed: {} {}", errorCode, errorMsg);
                if (view != null)
                    view.hideProgress();
            }
        });
    }

    private void searchGroupUnits(BizGroupUnit unit, String keywords) {
        if (interactor == null)
            return;
        if (view != null)
            view.showProgress();
        final BizPageInfo page = pageInfoStack.peek();
        final int generation = searchGeneration;
        interactor.searchGroupUnits(unit, keywords, new Interactor.Callback<List<BizGroupUnit>>() {
            @Override
            public void onCompleted(List<BizGroupUnit> result) {
                if (page != pageInfoStack.peek() || generation != searchGeneration)
                    return;
                showGroupUnits(result);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                logger.error("searchGroupUnits failed: {} {}", errorCode, errorMsg);
                if (view != null)
                    view.hideProgress();
            }
        });
    }

    private void showGroupUnits(List<BizGroupUnit> units) {
        // A null or empty list changes nothing, not even the progress indicator shown before the
        // request; null entries inside the list are skipped.
        if (units != null && !units.isEmpty()) {
            List<ContactInfo<?>> wrapper = new ArrayList<>();
            for (BizGroupUnit unit : units) {
                if (unit == null) {
                    continue;
                }
                ContactInfo<BizGroupUnit> info = ContactInfo.wrap(unit);
                wrapper.add(info);
            }
            pageInfoStack.peek().addAll(wrapper);
            if (view != null) {
                view.hideProgress();
                view.updateUI(pageInfoStack.peek(), pageInfoStack.size() == 1);
            }
        }
    }

    private void showGroupMembers(List<BizGroupMember> members) {
        // A null reply leaves the page and progress as they are, while an empty list still turns
        // load-more off and redraws.
        if (members == null)
            return;
        boolean isLoadMoreEnable;
        if (members != null && !members.isEmpty()) {
            List<ContactInfo<?>> wrapper = new ArrayList<>();
            for (BizGroupMember member : members) {
                if (member == null) {
                    continue;
                }
                ContactInfo<BizGroupMember> info = ContactInfo.wrap(member);
                wrapper.add(info);
            }
            pageInfoStack.peek().addAll(wrapper);
            // Example: a full reply of 200 rows enables load-more, since a further page may exist;
            // 150 rows disables it.
            if (members.size() >= PAGE_SIZE)
                isLoadMoreEnable = true;
            else
                isLoadMoreEnable = false;
            // Sorting is allowed only when the whole level fit in its first page, for example
            // start 0 and 150 rows; once load-more has moved start past 0, or the first page came
            // back full, isSort is false.
            if (pageInfoStack.peek().getStart() == 0 && members.size() < PAGE_SIZE)
                pageInfoStack.peek().setIsSort(true);
            else
                pageInfoStack.peek().setIsSort(false);
        } else {
            isLoadMoreEnable = false;
        }
        pageInfoStack.peek().setIsLoadMoreEnable(isLoadMoreEnable);
        if (view != null) {
            view.hideProgress();
            view.updateUI(pageInfoStack.peek(), pageInfoStack.size() == 1);
        }
    }

    @Override
    public void searchUnitsAndUserByKeywords(String keywords) {
        if (interactor == null)
            return;
        boolean isPush = false;
        // A search from a browsing level pushes a new search page scoped to that level's unit,
        // null at the root; a search typed while a search page is already on top reuses that page.
        if (!pageInfoStack.peek().isSearch()) {
            isPush = true;
        } else {
            isPush = false;
        }
        BizGroupUnit cGroupUnit = pageInfoStack.peek().getGroupUnit();
        if (isPush) {

            pageInfoStack.push(new BizPageInfo());
            pageInfoStack.peek().setIsLoadMoreEnable(false);
            pageInfoStack.peek().setIsSearch(true);
            pageInfoStack.peek().setGroupUnit(cGroupUnit);
        } else {
            //remove old list data
            pageInfoStack.peek().clearListData();
            // Resetting start and bumping searchGeneration makes the new keywords begin at the
            // first page and discards replies still pending for the old ones.
            pageInfoStack.peek().setStart(0);
            searchGeneration++;
        }
        pageInfoStack.peek().setKeywords(keywords);
        cGroupUnit = pageInfoStack.peek().getGroupUnit();
        searchGroupUnits(cGroupUnit, keywords);
        searchGroupMembers(cGroupUnit, pageInfoStack.peek().getStart(), keywords);
        if (isPush) {
            // Title is the scoped unit's name, or empty when searching from the root.
            pageInfoStack.peek().setTitle(cGroupUnit != null ? cGroupUnit.getName() : "");
        }
    }

    @Override
    public void clearSearchText() {
        // Only a search page is popped, returning to the level it searched; isBack is false so
        // just that one page goes.
        if (pageInfoStack != null && pageInfoStack.peek().isSearch()) {
            popPageInfo(false);
        }
    }

    @Override
    public void onBackBtnPressed() {
        if (pageInfoStack != null) {
            // With only the root left, or a search over the root, back leaves the screen through
            // the view instead of popping.
            if (!pageInfoStack.isEmpty() && pageInfoStack.size() == 1) {
                if (view != null)
                    view.popFragment();
            } else if (!pageInfoStack.isEmpty() && pageInfoStack.size() == 2
                    && pageInfoStack.peek().isSearch()) {
                if (view != null)
                    view.popFragment();
            } else {
                popPageInfo(true);
            }
        } else {
            logger.error("onBack(), mPageInfoStack is null");
        }
    }

    private void popPageInfo(boolean isBack) {
        if (pageInfoStack != null && !pageInfoStack.isEmpty()) {
            // Back from a search page pops twice, leaving both the search and the level it was
            // opened on; for example root, unit A, search in A returns to root.
            if (pageInfoStack.peek().isSearch() && isBack) {
                pageInfoStack.pop();
            }
            pageInfoStack.pop();
            if (view != null)
                view.updateUI(pageInfoStack.peek(), pageInfoStack.size() == 1);
        }
    }

    @Override
    public void notifyInviteeAdded(ContactInfo item) {
        // Posted on the shared bus for other subscribers; this presenter's own handler ignores
        // this action id.
        ActionEvent evt = new ActionEvent(item, ActionEvent.ACTION_ADD_INVITEE);
        BusProvider.getInstance().post(evt);
    }

    @Override
    public void notifyInviteeRemoved(ContactInfo item) {
        ActionEvent evt = new ActionEvent(item, ActionEvent.ACTION_REMOVE_INVITEE);
        BusProvider.getInstance().post(evt);
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        int id = event.getId();
        // Only ACTION_INVITEE_STATE_CHANGED is handled; its source is cast to ContactInfo and
        // handed to the view when one is attached.
        switch (id) {
            case ActionEvent.ACTION_INVITEE_STATE_CHANGED:
                ContactInfo contact = (ContactInfo) event.getSource();
                if (view != null)
                    view.onInviteeStateChanged(contact);
                break;
        }
    }
}
