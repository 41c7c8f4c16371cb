/*
 * Relays every LocationPresenter call unchanged to the attached LocationView, so whatever holds
 * the presenter never touches the fragment directly. The view is stored by onViewCreate, and each
 * relay checks it for null first, so a call made while no view is attached is dropped without
 * effect.
 */
package com.belrazo.binder.ui.location;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenterBase;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocationPresenterImpl extends MvpPresenterBase<LocationView, UserBinder> implements LocationPresenter {

    private static final Logger logger = LoggerFactory.getLogger(LocationPresenterImpl.class);

    public LocationPresenterImpl() {
    }

    @Override
    public void initialize(UserBinder userBinder) {
    }

    @Override
    public void cleanup() {
        super.cleanup();
    }

    @Override
    public void onViewCreate(LocationView view) {
        // mView is assigned after the base class has handled the view, and from this point on the
        // relays below reach the fragment.
        super.onViewCreate(view);
        mView = view;
    }

    @Override
    public void showList(boolean show) {
        if (mView != null) {
            mView.showList(show);
        }
    }

    @Override
    public void setPlace(MXPlace place, boolean isUpdateUI, boolean isCurrent) {
        if (mView != null) {
            mView.setPlace(place, isUpdateUI, isCurrent);
        }
    }

    @Override
    public void setListItems(ArrayList<MXPlace> places) {
        if (mView != null) {
            mView.setListItems(places);
        }
    }

    @Override
    public void showProgress() {
        if (mView != null) {
            mView.showProgress();
        }
    }

    @Override
    public void hideProgress() {
        if (mView != null) {
            mView.hideProgress();
        }
    }

    @Override
    public void setFilePath(String originalPath, String thumbnailPath) {
        if (mView != null) {
            mView.setFilePath(originalPath, thumbnailPath);
        }
    }

    @Override
    public void closeForResult() {
        if (mView != null) {
            mView.closeForResult();
        }
    }

    @Override
    public void setAutoCompleteAdapter(AbsPlaceAutocompleteAdapter adapter) {
        if (mView != null) {
            mView.setAutoCompleteAdapter(adapter);
        }
    }

    @Override
    public void setSearchResultListItems(ArrayList<MXPlace> places) {
        if (mView != null) {
            mView.setSearchResultListItems(places);
        }
    }

    @Override
    public void setAddressText() {
        if (mView != null) {
            mView.setAddressText();
        }
    }

    @Override
    public void clearListItems() {
        if (mView != null) {
            mView.clearListItems();
        }
    }
}
