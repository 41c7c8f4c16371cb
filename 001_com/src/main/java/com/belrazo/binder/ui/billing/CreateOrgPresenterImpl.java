/*
 * Creates an organization and then invites the chosen members, as two chained asynchronous
 * interactor calls: invitations start only from the creation's success callback, and the view is
 * closed only when the invitations succeed. From initialize to cleanup the presenter is registered
 * on the event bus, where member-picking events are forwarded to the view as its list. The view
 * reference exists only between onViewCreate and onViewDestroy, and every callback checks it, so
 * results arriving after the screen is gone change nothing. Failures are only logged and stop the
 * progress display.
 */
package com.belrazo.binder.ui.billing;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the implementation class of <code>CreateOrgPresenter</code>
 */
public class CreateOrgPresenterImpl implements CreateOrgPresenter {

    private static final Logger logger = LoggerFactory.getLogger(CreateOrgPresenterImpl.class);

    /**
     * Null outside onViewCreate to onViewDestroy; every use is guarded.
     */
    private CreateOrgView view;


    @Override
    public void initialize(Void data) {
        // Must be paired with cleanup, otherwise the bus keeps this presenter registered.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void cleanup() {
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(CreateOrgView view) {
        this.view = view;
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        final int id = event.getId();
        // members picked for the new organization
        if(id == ActionEvent.ACTION_INVITEE_MEMBERS_TO_ORG) {
            // The event source must be a list of ContactInfo, because it is cast unchecked and
            // handed to the view as it is, nulls included.
            List<ContactInfo<?>> data =(List<ContactInfo<?>>)event.getSource();
            if(view != null)
                view.setListItems(data);
        }
    }

    @Override
    public void createOrg(String orgName, final List<ContactInfo<?>> invitees) {
        // Returns before any progress is shown, so an empty name leaves the screen unchanged.
        if(StringUtils.isEmpty(orgName)) {
            logger.warn("createOrg(), <orgName> cannot be empty!");
            return;
        }
        if(view != null) view.showProgress();
        MyProfileInteractorImpl.getInstance().createOrg(orgName, "belrazo-business-free", new Interactor.Callback<Void>(){

            public void onSuccess(Void aVoid) {
                logger.debug("createOrg(), success");
                if(view != null) view.hideProgress();
                // Invitations start only after creation succeeds. On a creation error nothing is
                // invited and the screen stays open.
                inviteMembers(invitees);
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("createOrg(), errorCode={}, message={}", errorCode, message);
                if (view != null) view.hideProgress();
            }

            @Override
            public void onCompleted(Void aVoid) {
                // Completion is handled exactly like success.
                onSuccess(aVoid);
            }
        });
    }

    /**
     * A null list still sends a request, built from an InviteesVO with no lists set.
     */
    private void inviteMembers(List<ContactInfo<?>> invitees) {
        if(view != null) view.showProgress();
        InviteesVO inviteesVO = toInviteesVO(invitees);
        MyProfileInteractorImpl.getInstance().inviteOrgMembers(inviteesVO, new Interactor.Callback<Void>(){

            public void onSuccess(Void aVoid) {
                logger.debug("inviteOrgMembers(), success");
                if(view != null) {
                    view.hideProgress();
                    // The only place the screen is closed.
                    view.onClose();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("inviteOrgMembers(), errorCode={}, message={}", errorCode, message);
                if (view != null) view.hideProgress();
            }

            @Override
            public void onCompleted(Void aVoid) {
                onSuccess(aVoid);
            }
        });
    }

    /**
     * Each contact lands in exactly one bucket, chosen in order. A non-empty email wins; otherwise
     * a UserObject gives its user id and a UserTeam gives its team id; contacts with none of these
     * are skipped. For example, a contact with an email plus a user without one yields one email,
     * one user id and no team ids. A null list returns the VO without setting the three lists,
     * while an empty list sets three empty lists.
     */
    private InviteesVO toInviteesVO(List<ContactInfo<?>> inviteeList) {
        InviteesVO invitees = new InviteesVO();
        if(inviteeList == null)
            return invitees;

        List<String> emails = new ArrayList<>();
        List<String> userIds = new ArrayList<>();
        List<String> teamIds = new ArrayList<>();

        invitees.setEmails(emails);
        invitees.setUserIds(userIds);
        invitees.setTeamIds(teamIds);

        for(ContactInfo contactInfo : inviteeList) {
            if(!StringUtils.isEmpty(contactInfo.getEmail())) {
                emails.add(contactInfo.getEmail());
            } else {
                Object object = contactInfo.getUserObject();
                if(object instanceof UserObject) {
                    userIds.add(((UserObject) object).getUserId());

                }
                if(object instanceof UserTeam) {
                    teamIds.add(((UserTeam) object).getTeamId());
                }
            }
        }

        return invitees;
    }
}
