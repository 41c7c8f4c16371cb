/*
 * Stateless presenter that logs each action and forwards it to the view: onPrev calls back(), and
 * onNext calls showPreview(). initialize ignores its Void input.
 */
package com.belrazo.binder.ui.timeline.create;

import com.belrazo.binder.ui.base.MvpPresenterBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateBinderPresenterImpl extends MvpPresenterBase<CreateBinderView,Void> implements CreateBinderPresenter {
    private static final Logger logger = LoggerFactory.getLogger(CreateBinderPresenterImpl.class);

    @Override
    public void onPrev() {
        logger.info("onPrev");
        mView.back();
    }

    @Override
    public void onNext() {
        logger.info("onNext");
        mView.showPreview();
    }

    @Override
    public void initialize(Void data) {

    }

    @Override
    public void onViewCreate(CreateBinderView view) {
        super.onViewCreate(view);
    }
}
