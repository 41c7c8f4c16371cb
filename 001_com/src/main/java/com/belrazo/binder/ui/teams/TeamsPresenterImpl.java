/*
 * Presents the user's teams. Once a view attaches, it loads the full list through a
 * UserTeamsInteractorImpl, then passes added, updated and deleted teams on to that view.
 * initialize must run before onViewCreate, which throws otherwise. initialize also registers the
 * presenter on the shared event bus until cleanup. Invitee changes go out as ActionEvents on that
 * bus, and invitee state changes come back from it to the view.
 */
package com.belrazo.binder.ui.teams;

import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserTeamsInteractor;
import com.belrazo.binder.model.interactor.UserTeamsInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TeamsPresenterImpl implements UserTeamsInteractor.OnUserTeamCallback, TeamsPresenter {
    private static final Logger logger = LoggerFactory.getLogger(TeamsPresenterImpl.class);

    /**
     * Attached view, null before onViewCreate and after onViewDestroy; results can still arrive
     * after the view is cleared, so each use checks it first.
     */
    private TeamsView view;

    private UserTeamsInteractor interactor;
    
    @Override
    public void initialize(Void o) {
        BusProvider.getInstance().register(this);
        
        // Created here rather than at construction, which is why onViewCreate rejects a presenter
        // that was never initialized.
        interactor = new UserTeamsInteractorImpl();
        interactor.setOnUserTeamCallback(this);
    }

    @Override
    public void cleanup() {
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(TeamsView view) {
        this.view = view;
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        if (this.view != null) {
            this.view.showProgress();
        }
        // On success the progress indicator is hidden and the view gets its own copy of the
        // collection; on error only the indicator is hidden and the code and message are dropped.
        interactor.subscribe(new Interactor.Callback<Collection<UserTeam>>() {
            @Override
            public void onCompleted(Collection<UserTeam> response) {
                if (TeamsPresenterImpl.this.view != null) {
                    TeamsPresenterImpl.this.view.hideProgress();
                    TeamsPresenterImpl.this.view.setListItems(new ArrayList<UserTeam>(response));
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (TeamsPresenterImpl.this.view != null) {
                    TeamsPresenterImpl.this.view.hideProgress();
                }
            }
        });
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    /**
     * Each change reaches the view as a fresh list copy and is dropped when no view is attached.
     */
    public void onTeamsCreated(Collection<UserTeam> teams) {
        logger.info("onTeamsCreated()");
        if (view != null) {
            view.notifyItemsAdded(new ArrayList<>(teams));
        }
    }

    public void onTeamsDeleted(Collection<UserTeam> teams) {
        logger.info("onTeamsDeleted()");
        if (view != null) {
            view.notifyItemsDeleted(new ArrayList<>(teams));
        }
    }

    public void onTeamsUpdated(Collection<UserTeam> teams) {
        logger.info("onTeamsUpdated()");
        if (view != null) {
            view.notifyItemsUpdated(new ArrayList<>(teams));
        }
    }

    @Override
    public void notifyInviteeAdded(ContactInfo item) {
        ActionEvent evt = new ActionEvent(item, ActionEvent.ACTION_ADD_INVITEE);
        BusProvider.getInstance().post(evt);
    }

    @Override
    public void notifyInviteeRemoved(ContactInfo item) {
        ActionEvent evt = new ActionEvent(item, ActionEvent.ACTION_REMOVE_INVITEE);
        BusProvider.getInstance().post(evt);
    }

    @Subscribe
    public void onSubscribeEvent(final ActionEvent event) {
        int id = event.getId();
        switch (id) {
        case ActionEvent.ACTION_INVITEE_STATE_CHANGED: {
            ContactInfo contact = (ContactInfo) event.getSource();
            if (view != null) {
                view.onInviteeStateChanged(contact);
            }
        }
            break;

        default:
            break;
        }
    }
}
