/*
 * Presenter that connects the team profile screen to a team profile interactor. initialize builds
 * a team holding only the entity's object id and item id, registers on the event bus and creates
 * and subscribes the interactor; it must run before onViewCreate, which loads the member list.
 * Each user action (rename, delete, leave, invite, remove, change owner) shows progress, runs an
 * asynchronous interactor call and hides progress in both outcomes. Member changes pushed by the
 * interactor are forwarded to the view. Since onViewDestroy clears the view while calls may still
 * be pending, every callback checks it for null.
 */
package com.belrazo.binder.ui.teams.profile;

import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TeamProfileInteractor;
import com.belrazo.binder.model.interactor.TeamProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.EntityVO;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TeamProfilePresenterImpl implements TeamProfileInteractor.OnTeamProfileCallback, TeamProfilePresenter {
    private static final Logger LOG = LoggerFactory.getLogger(TeamProfilePresenterImpl.class);

    private TeamProfileView view;
    private TeamProfileInteractor interactor;
    /**
     * Created empty. initialize fills only its ids, and the same instance goes to the interactor,
     * the action bar and the delete checks.
     */
    private UserTeam team = new UserTeam();

    @Override
    public void initialize(EntityVO data) {
        // Registration lets the bus deliver invite events to onSubscribeEvent. cleanup must
        // unregister, or the bus keeps calling this presenter.
        BusProvider.getInstance().register(this);

        team.setObjectId(data.getObjectId());
        team.setId(data.getItemId());

        // A fresh interactor each time. init must precede subscribe so the interactor knows the
        // team and where to send member callbacks.
        interactor = new TeamProfileInteractorImpl();
        interactor.init(team, this);
        interactor.subscribe();
    }

    @Override
    public void cleanup() {
        // cleanup must follow initialize, because interactor is used here without a null check.
        interactor.unsubscribe();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(TeamProfileView view) {
        this.view = view;
        if (this.view != null) {
            this.view.showProgress();
        }

        if (interactor != null) {
            // If initialize has not run, interactor is null, so no members load and the progress
            // shown above stays visible.
            interactor.retrieveTeamMembers(new Interactor.Callback<List<TeamMember>>() {
                @Override
                public void onCompleted(List<TeamMember> response) {
                    // The view field is read when the callback fires, not when the request is
                    // made. A view destroyed in between is therefore skipped.
                    if (response != null && TeamProfilePresenterImpl.this.view != null) {
                        TeamProfilePresenterImpl.this.view.setListItems(response);
                        TeamProfilePresenterImpl.this.view.hideProgress();
                    }
                }

                // Failures only hide progress and show no error message.
                @Override
                public void onError(int errorCode, String message) {
                    if (TeamProfilePresenterImpl.this.view != null) {
                        TeamProfilePresenterImpl.this.view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void onViewResume() {
        if (view != null) {
            // The action bar is refreshed on each resume from whatever fields the team currently
            // holds.
            view.updateActionBar(team);
        }
    }

    @Override
    public void changeTeamName(String newName) {
        if (interactor != null) {
            if (view != null) {
                view.showProgress();
            }
            // Progress is shown before the call and hidden in both outcomes. Only the view reports
            // success or failure, with the updated team or the error code.
            interactor.updateTeamName(newName, new Interactor.Callback<UserTeam>() {
                @Override
                public void onCompleted(UserTeam response) {
                    LOG.info("onCompleted()");
                    if (view != null) {
                        view.hideProgress();
                        view.onChangeTeamNameSuccess(response);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    LOG.error("onError(), errorCode={}, message={}", errorCode, message);
                    if (view != null) {
                        view.hideProgress();
                        view.onChangeTeamNameFailed(errorCode);
                    }
                }
            });
        }
    }

    @Override
    public void deleteTeam() {
        // More than one member blocks deletion. A count of 3 shows the not-empty error, while a
        // count of 1 or 0 goes on to the confirmation.
        if (team.getMemberCount() > 1) {
            // delete action is only available for empty team
            if (view != null) {
                view.showTeamNotEmptyError();
            }
            return;
        }

        if (view != null) {
            // Nothing is deleted here. The actual call happens only when the view later invokes
            // deleteTeamConfirmed.
            view.showDeleteTeamConfirm(team);
        }
    }

    @Override
    public void deleteTeamConfirmed() {
        if (interactor != null) {
            if (view != null) {
                view.showProgress();
            }
            interactor.deleteTeam(new Interactor.Callback<UserTeam>() {
                @Override
                public void onCompleted(UserTeam response) {
                    LOG.info("onCompleted()");
                    if (view != null) {
                        view.hideProgress();
                        view.onDeleteTeamSuccess();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    LOG.error("onError(), errorCode={}, message={}", errorCode, message);
                    if (view != null) {
                        view.hideProgress();
                        view.onDeleteTeamFailed(errorCode);
                    }
                }
            });
        }
    }

    @Override
    public void leaveTeam() {
        if (interactor != null) {
            if (view != null) {
                view.showProgress();
            }
            interactor.leaveTeam(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    LOG.info("onCompleted()");
                    if (view != null) {
                        view.hideProgress();
                        view.onLeaveTeamSuccess();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    LOG.error("onError(), errorCode={}, message={}", errorCode, message);
                    if (view != null) {
                        view.hideProgress();
                        view.onLeaveTeamFailed(errorCode);
                    }
                }
            });
        }
    }

    @Override
    public void onViewDestroy() {
        // Only the view reference is dropped, so pending interactor callbacks still run but find
        // no view to update.
        view = null;
    }

    /**
     * Called by the interactor through OnTeamProfileCallback. Incremental changes go straight to
     * the view's list without reloading it.
     */
    public void onTeamMembersAdded(List<TeamMember> members) {
        LOG.debug("onTeamMembersAdded");
        if (view != null) {
            view.notifyItemsAdded(members);
        }
    }

    public void onTeamMembersUpdated(List<TeamMember> members) {
        LOG.debug("onTeamMembersUpdated");
        if (view != null) {
            view.notifyItemsUpdated(members);
        }
    }

    public void onTeamMembersRemoved(List<TeamMember> members) {
        LOG.debug("onTeamMembersRemoved");
        if (view != null) {
            view.notifyItemsDeleted(members);
        }
    }

    /**
     * Owner changes and team updates are only logged. The view and the team field are left
     * unchanged.
     */
    public void onTeamOwnerChanged(TeamMember owner) {
        LOG.debug("onTeamOwnerChanged");
    }

    public void onTeamUpdated() {
        LOG.debug("onTeamUpdated");
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        int id = event.getId();
        // Only the invite action is handled, and any other event id is ignored. Its source is cast
        // to a list of contacts.
        if (id == ActionEvent.ACTION_INVITEE_MEMBERS_TO_TEAM) {
            // handle add members to team
            List<ContactInfo<?>> list = (List<ContactInfo<?>>) event.getSource();
            inviteMembers(list);
        }
    }

    // add members to team
    public void inviteMembers(List<ContactInfo<?>> invitees) {
        // A null or empty list logs a warning and makes no interactor call.
        if (invitees == null || invitees.isEmpty()) {
            LOG.warn("inviteMembers(), no invitees");
            return;
        }

        InviteesVO value = new InviteesVO();
        List<String> emails = new ArrayList<String>();
        List<String> userIds = new ArrayList<String>();
        value.setEmails(emails);
        value.setUserIds(userIds);

        // Each contact yields at most one entry: its email if non-empty, otherwise its user id if
        // its user object is a UserObject. For example, contacts {email a@x}, {UserObject u1},
        // {neither} give emails [a@x] and userIds [u1], and the third is dropped.
        for (ContactInfo contact : invitees) {
            if (!StringUtils.isEmpty(contact.getEmail())) {
                emails.add(contact.getEmail());
            } else {
                Object user = contact.getUserObject();
                if (user instanceof UserObject) {
                    userIds.add(((UserObject) user).getUserId());
                }
            }
        }

        if (view != null) {
            view.showProgress();
        }
        // Both outcomes only hide progress, with no success or error message.
        this.interactor.addMembers(value, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                if (view != null) {
                    view.hideProgress();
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

    @Override
    public void removeMember(TeamMember member) {
        if (interactor != null) {
            if (view != null) {
                view.showProgress();
            }
            // Unlike rename or delete, neither outcome notifies the view of the result. Only
            // progress is hidden.
            interactor.removeMember(member, new Interactor.Callback<TeamMember>() {
                @Override
                public void onCompleted(TeamMember response) {
                    if (view != null) {
                        view.hideProgress();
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
    }

    @Override
    public void setAsTeamOwner(TeamMember member) {
        if (interactor != null) {
            if (view != null) {
                view.showProgress();
            }
            // As with removeMember, the view is not told the outcome. Only the progress indicator
            // is cleared.
            interactor.setAsTeamOwner(member, new Interactor.Callback<TeamMember>() {
                @Override
                public void onCompleted(TeamMember response) {
                    if (view != null) {
                        view.hideProgress();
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

    }
}
