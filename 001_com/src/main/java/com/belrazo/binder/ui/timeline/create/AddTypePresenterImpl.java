/*
 * Stateless presenter that logs each user action and forwards it one-to-one to the matching
 * AddTypeView call: add to showNewBinder, contacts to showContacts, cancel to cancel.
 */
package com.belrazo.binder.ui.timeline.create;

import com.belrazo.binder.ui.base.MvpPresenterBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddTypePresenterImpl  extends MvpPresenterBase<AddTypeView,Void> implements AddTypePresenter {
    private static final Logger logger = LoggerFactory.getLogger(AddTypePresenterImpl.class);

    /**
     * There is nothing to set up, and the Void input is ignored.
     */
    @Override
    public void initialize(Void data) {

    }

    @Override
    public void onViewCreate(AddTypeView view) {
        super.onViewCreate(view);
    }

    @Override
    public void onAddNewBinder() {
        logger.info("onAddNewBinder");
        mView.showNewBinder();
    }

    @Override
    public void onOpenContacts() {
        logger.info("onOpenContacts");
        mView.showContacts();
    }

    @Override
    public void onCancel() {
        logger.info("onCancel");
        mView.cancel();
    }
}
