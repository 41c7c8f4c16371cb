/*
 * Drives the binders search screen by holding the keyword and the attached view and turning
 * interactor callbacks into view calls. initialize creates the interactors and registers on the
 * event bus. onViewCreate then attaches the view and, when a keyword is set, runs search, which
 * first reports local binders whose display title contains the keyword and then asks the server
 * for up to 200 matches. searchInBinder loads one binder and only then searches inside it with the
 * stored keyword. Every callback checks the view for null, because onViewDestroy detaches it.
 */
package com.belrazo.binder.ui.search.global;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderSearchInteractor;
import com.belrazo.binder.model.interactor.BinderSearchInteractorImpl;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.model.interactor.GlobalSearchInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.BinderUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BindersResultPresenterImpl implements BindersResultPresenter {
    private final static Logger logger = LoggerFactory.getLogger(BindersResultPresenterImpl.class);

    /**
     * Null when no view is attached; every callback checks it before use.
     */
    private BindersResultView view;

    private GlobalSearchInteractor globalSearchInteractor;
    private BinderSearchInteractor binderSearchInteractor;
    private UserBindersInteractor userBindersInteractor;
    private BinderInteractor binderInteractor;

    /**
     * Reset to zero on each search and passed to the server as the offset.
     */
    private int searchOffset;

    /**
     * The last searched keyword; searchInBinder uses it, so in-binder matches follow the most
     * recent search.
     */
    private String keyword;

    @Override
    public void search(final String keyword) {
        this.keyword = keyword;
        this.searchOffset = 0;

        // The list holds only the binders the callback added before retrieveBinders returned.
        List<UserBinder> result = getLocalMatchedBinders(keyword);

        // With no view attached, search only stores the keyword; no results are delivered and the
        // server is not queried.
        if (view != null) {
            // The local matches go out first with isSyncToServer false, so the fragment rebuilds
            // its list; the server response later merges in with true.
            view.onSearchRequestSuccess(result, keyword, false);

            view.showProgress();
            // Asks for up to 200 binders starting at searchOffset.
            globalSearchInteractor.searchBinders(keyword, searchOffset, 200, new Interactor.Callback<List<UserBinder>>() {
                @Override
                public void onCompleted(List<UserBinder> response) {
                    if (view != null) {
                        view.hideProgress();
                        view.onSearchRequestSuccess(response, keyword, true);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view != null) {
                        view.hideProgress();
                        view.onSearchRequestFailed(errorCode, message, keyword);
                    }
                }

            });
        }
    }

    @Override
    public void searchInBinder(final UserBinder binder) {
        if (view != null) {
            view.showProgress();
        }

        // The same binderInteractor serves every expansion; it is cleaned up and then initialised
        // with this binder's callback before the load at the end of this method.
        binderInteractor.cleanup();
        binderInteractor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean bBinderUpToDate) {
                // The in-binder search starts only once the binder has loaded.
                binderSearchInteractor.search(keyword, binder, new BinderSearchInteractor.OnSearchCallback() {
                    @Override
                    public void onSearchRequestSuccess(List<BinderFeed> feeds, List<BinderPage> pages, List<BinderTodo> todos, String keyword) {
                        if (view != null) {
                            view.hideProgress();
                            view.onBinderSearchRequestSuccess(feeds, pages, todos, binder, keyword);
                        }
                    }

                    @Override
                    public void onSearchRequestFailed(int errorCode, String errorMessage) {
                        if (view != null) {
                            view.hideProgress();
                            view.onBinderSearchRequestFailed(errorCode, errorMessage, binder, keyword);
                        }
                    }
                });
            }

            @Override
            public void onBinderUpToDate() {
            }

            // A load failure reaches the view through the same failure callback as a failed
            // in-binder search.
            @Override
            public void onBinderLoadFailed(int code, String msg) {
                if (view != null) {
                    view.hideProgress();
                    view.onBinderSearchRequestFailed(code, msg, binder, keyword);
                }
            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> members) {
            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> members) {
            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> members) {
            }

            @Override
            public void onBinderThumbnailUpdated() {
            }

            @Override
            public void onBinderUpdated() {
            }

            public void onBinderMemberTyping(BinderMember member, long timestamp) {

            }
        });
        binderInteractor.load(binder);
    }

    @Override
    public void initialize(String data) {
        // The keyword is only stored here; the search runs once a view attaches in onViewCreate.
        keyword = data;

        globalSearchInteractor = new GlobalSearchInteractorImpl();
        userBindersInteractor = new UserBindersInteractorImpl();
        binderSearchInteractor = new BinderSearchInteractorImpl();

        binderInteractor = new BinderInteractorImpl();
        // Registering lets ACTION_GLOBAL_SEARCH events rerun the search; cleanup unregisters to
        // match.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void cleanup() {
        keyword = null;
        BusProvider.getInstance().unregister(this);

        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        if (globalSearchInteractor != null) {
            globalSearchInteractor = null;
        }
        if (binderSearchInteractor != null) {
            binderSearchInteractor = null;
        }
        if (userBindersInteractor != null) {
            // Only binderInteractor and userBindersInteractor are cleaned up before being dropped;
            // the two search interactors are simply set to null.
            userBindersInteractor.cleanup();
            userBindersInteractor = null;
        }
    }

    @Override
    public void onViewCreate(BindersResultView view) {
        this.view = view;

        // An empty or null keyword starts no search.
        if (!StringUtils.isEmpty(this.keyword)) {
            search(this.keyword);
        }
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        int id = event.getId();
        switch (id) {
            // refresh request from the global search screen
            case ActionEvent.ACTION_GLOBAL_SEARCH:
                // The event's tag carries the new keyword as a String, and the search reruns with
                // it.
                String keyword = (String) event.getTag();
                search(keyword);
                break;

            default:
                break;
        }
    }

    private List<UserBinder> getLocalMatchedBinders(final String keyword) {
        final List<UserBinder> result = new ArrayList<>();
        if (userBindersInteractor != null) {
            userBindersInteractor.retrieveBinders(true, new Interactor.Callback<Collection<UserBinder>>() {
                @Override
                public void onCompleted(Collection<UserBinder> binders) {
                    // A binder matches when its display title contains the keyword, ignoring case;
                    // on error nothing is added and the list stays empty.
                    for (UserBinder binder : binders) {
                        String title = BinderUtil.getDisplayTitle(binder);
                        if (containsKeyword(title, keyword)) {
                            result.add(binder);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            });
        }

        logger.debug("getLocalMatchedBinders(), total number={}", result.size());

        return result;
    }

    /**
     * Case-insensitive substring test, e.g. "Project Plan" with "plan" is true; an empty title or
     * keyword gives false, so an empty keyword has no local matches.
     */
    private boolean containsKeyword(String actual, String keyword) {
        if (TextUtils.isEmpty(actual) || TextUtils.isEmpty(keyword)) {
            return false;
        }
        String lowerCaseSrcString = actual.toLowerCase();
        return lowerCaseSrcString.indexOf(keyword.toLowerCase()) != -1;
    }


    @Override
    public void startConversation(String email, String userId) {
        InviteesVO invitees = new InviteesVO();
        List<String> emails = new ArrayList<>();
        // E.g. with an empty email and id "u1", emails stays empty and userIds becomes ["u1"];
        // with an email, userIds is not set.
        if (!TextUtils.isEmpty(email)) {
            emails.add(email);
        }
        invitees.setEmails(emails);

        // fall back to the user id when there is no email
        if (emails.isEmpty()) {
            List<String> userIds = new ArrayList<>();
            userIds.add(userId);
            invitees.setUserIds(userIds);
        }

        if (view != null) {
            view.startConversation(invitees);
        }
    }
}
