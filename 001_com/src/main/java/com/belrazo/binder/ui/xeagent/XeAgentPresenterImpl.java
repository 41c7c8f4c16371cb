/*
 * Drives the desktop agent screen. initialize registers on the event bus and hands the current
 * user to a new XeAgentInteractor, with this object as its callback. onViewCreate fetches the
 * agent list once and passes it to setListItems. Later interactor callbacks forward creates,
 * updates and deletes to the matching view notify methods. cleanup undoes the bus registration and
 * drops the interactor, after which the null checks turn further requests into no-ops.
 */
package com.belrazo.binder.ui.xeagent;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.XeAgentInteractor;
import com.belrazo.binder.model.interactor.XeAgentInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.BusProvider;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XeAgentPresenterImpl extends MvpPresenterBase<XeAgentView, UserObject>
                implements XeAgentInteractor.OnXeAgentCallback, XeAgentPresenter {
    private final static Logger logger = LoggerFactory.getLogger(XeAgentPresenterImpl.class);
    private XeAgentInteractor interactor;

    /**
     * The model argument is not used; the user comes from the profile interactor instead.
     */
    @Override
    public void initialize(UserObject model) {
        BusProvider.getInstance().register(this);

        MyProfileInteractor profileInteractor = MyProfileInteractorImpl.getInstance();
        UserObject userObj = profileInteractor.getCurrentUser();
        interactor = new XeAgentInteractorImpl();
        interactor.init(userObj, this);
    }

    @Override
    public void cleanup() {
        super.cleanup();

        BusProvider.getInstance().unregister(this);

        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void onViewCreate(XeAgentView view) {
        super.onViewCreate(view);
        // Progress is hidden in both callbacks, so the indicator ends whether the fetch succeeds
        // or fails.
        showProgress();

        if (interactor != null) {
            interactor.retrieveAgents(new Interactor.Callback<List<XeAgent>>() {
                @Override
                public void onCompleted(List<XeAgent> agents) {
                    hideProgress();
                    if (mView != null) {
                        mView.setListItems(agents);
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    hideProgress();
                    if (mView != null) {
                        // On error the view gets null, which it treats like an empty list by
                        // showing the empty page.
                        mView.setListItems(null);
                    }
                    logger.error("Error when retrieveAgents: errorCode = {}, message = {}", errCode, errMsg);
                }
            });
        }
    }

    @Override
    public void requestDownloadLink() {
        if (interactor != null) {
            String url = interactor.getAgentDownloadLink();
            if (mView != null) {
                mView.onShareDownloadLink(url);
            }
        }
    }

    /**
     * Each push callback checks mView, which may be null, before forwarding.
     */
    @Override
    public void onAgentsCreated(List<XeAgent> agents) {
        if (mView != null) {
            mView.notifyItemsAdded(agents);
        }
    }

    @Override
    public void onAgentsUpdated(List<XeAgent> agents) {
        if (mView != null) {
            mView.notifyItemsUpdated(agents);
        }
    }

    @Override
    public void onAgentsDeleted(List<XeAgent> agents) {
        if (mView != null) {
            mView.notifyItemsDeleted(agents);
        }
    }
}
