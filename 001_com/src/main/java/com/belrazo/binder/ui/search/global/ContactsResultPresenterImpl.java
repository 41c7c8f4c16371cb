/*
 * Runs up to three searches for each keyword and forwards each result list to the attached view:
 * personal contacts, teams and, for organization members only, business contacts. A generation
 * counter tags every search, so replies for an older keyword are dropped once a newer search has
 * started. A search starts when a view is attached with a non-empty keyword or when an
 * ACTION_GLOBAL_SEARCH event arrives on the Otto bus. initialize registers for those events and
 * cleanup releases them. initialize must run before search because it creates the interactor.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.model.interactor.GlobalSearchInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactsResultPresenterImpl implements ContactsResultPresenter {

    private static final Logger logger = LoggerFactory.getLogger(ContactsResultPresenterImpl.class);

    /**
     * Null while no view is attached; every callback checks it before use.
     */
    private ContactsResultView view;
    private String keyword;
    private GlobalSearchInteractor searchInteractor;
    /**
     * Incremented once per search; a callback acts only while its captured value still matches.
     */
    private int searchGeneration;

    @Override
    public void search(final String keyword) {
        if (view != null) {
            // Old rows are cleared before the new requests go out, so results for two keywords
            // don't mix.
            view.clearLastResults();
        }
        this.keyword = keyword;
        // Example: a search for "al" gets generation 1, then "alex" gets 2; a late reply for "al"
        // sees 1 != 2 and is ignored.
        final int generation = ++searchGeneration;

        searchInteractor.searchContacts(this.keyword, new Interactor.Callback<List<UserContact>>() {
            // Passes the keyword parameter captured for this call, not the field, which a later
            // search may change.
            public void onContactsResponse(List<UserContact> response) {
                if (view != null && generation == searchGeneration) {
                    view.onSearchRequestSuccess(response, keyword);
                }
            }

            @Override
            public void onError(int errorCode, String message) {

            }

            @Override
            public void onCompleted(List<UserContact> response) {
                onContactsResponse(response);
            }
        });

        searchInteractor.searchTeams(this.keyword, new Interactor.Callback<List<UserTeam>>() {
            public void onTeamsResponse(List<UserTeam> response) {
                if (view != null && generation == searchGeneration) {
                    view.onTeamSearchRequestSuccess(response, keyword);
                }
            }

            @Override
            public void onError(int errorCode, String message) {

            }

            @Override
            public void onCompleted(List<UserTeam> response) {
                onTeamsResponse(response);
            }
        });

        // in org user search
        MyProfileInteractor profileInteractor = MyProfileInteractorImpl.getInstance();
        // A missing profile interactor counts as not being in an organization, so the business
        // search and its progress indicator are skipped.
        boolean isInOrg = profileInteractor != null && profileInteractor.isOrgMember();
        if (isInOrg) {
            if (view != null) {
                // Progress is shown only for the business search, and it is hidden on that
                // search's reply or error while the search is still current.
                view.showProgress();
            }
            searchInteractor.searchBusinessContacts(this.keyword, new Interactor.Callback<List<BizGroupMember>>() {
                public void onBusinessContactsResponse(List<BizGroupMember> response) {
                    if (view != null && generation == searchGeneration) {
                        view.hideProgress();
                        view.onOrgSearchRequestSuccess(response);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view != null && generation == searchGeneration) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onCompleted(List<BizGroupMember> response) {
                    onBusinessContactsResponse(response);
                }
            });
        }
    }

    @Override
    public void initialize(String data) {
        // Stores the starting keyword; the search itself waits for onViewCreate.
        this.keyword = data;
        searchInteractor = new GlobalSearchInteractorImpl();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void cleanup() {
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(ContactsResultView view) {
        this.view = view;
        // A null or empty keyword leaves the list empty until a bus event brings a keyword.
        if (!StringUtils.isEmpty(keyword)) {
            search(keyword);
        }
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        int action = event.getId();
        switch (action) {
            case ActionEvent.ACTION_GLOBAL_SEARCH:
                // The event tag is cast to the keyword string.
                String keyword = (String)event.getTag();
                search(keyword);
                break;
        }
    }

    @Override
    public void onViewDestroy() {
        // Drops the view reference; pending callbacks then see null and do nothing.
        view = null;
    }

    @Override
    public void startConversation(String email, String userId) {
        InviteesVO inviteesVO = new InviteesVO();

        List<String> emails = new ArrayList<>();
        // The email is preferred. The user id is sent only when the email is null or empty, and
        // the emails list is set even when it is empty.
        if (!StringUtils.isEmpty(email)) {
            emails.add(email);
        }
        inviteesVO.setEmails(emails);
        if (emails.isEmpty()) {
            List<String> userIds = new ArrayList<>();
            userIds.add(userId);
            inviteesVO.setUserIds(userIds);
        }

        if (view != null) {
            view.startConversation(inviteesVO);
        }
    }
}
