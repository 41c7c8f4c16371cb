/*
 * Presenter for the signature editor, backed by the profile interactor singleton. initialize
 * fetches the interactor and shows the stored signature or null; it must run before saveSignature
 * or deleteSignature, which use the interactor field it sets.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.log.Logger;
import com.belrazo.log.LoggerFactory;

public class SignatureEditPresenterImpl extends MvpPresenterBase<SignatureEditView, Void> implements SignatureEditPresenter {
    Logger logger = LoggerFactory.getLogger(SignatureEditPresenterImpl.class);

    MyProfileInteractor profileInteractor;

    /**
     * Package-private so the interactor can be replaced outside this class.
     */
    MyProfileInteractor getProfileInteractor() {
        return MyProfileInteractorImpl.getInstance();
    }

    @Override
    public void initialize(Void data) {
        profileInteractor = getProfileInteractor();
        // Passes null to the view when the profile has no signature.
        mView.showSignature(profileInteractor.hasSignature() ? profileInteractor.getSignature() : null);
    }

    @Override
    public void deleteSignature() {
        profileInteractor.deleteSignature(getCallbackWithHideProgressOnly(Void.class, logger));
    }

    /**
     * Updates the stored signature when one exists and creates it otherwise; both calls use the
     * base class's callback for Void results with this logger.
     */
    @Override
    public void saveSignature(String base64) {
        if (profileInteractor.hasSignature()) {
            profileInteractor.updateSignature(base64, getCallbackWithHideProgressOnly(Void.class, logger));
        } else {
            profileInteractor.createSignature(base64, getCallbackWithHideProgressOnly(Void.class, logger));
        }
    }
}
