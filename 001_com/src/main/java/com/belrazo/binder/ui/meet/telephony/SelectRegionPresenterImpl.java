/*
 * Feeds the region picker: when a view attaches, it hands over the meeting's call-in number list
 * in one call, and it drops the view reference on detach; initialize and cleanup do nothing.
 */
package com.belrazo.binder.ui.meet.telephony;

import com.belrazo.binder.ui.meet.LiveMeetManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectRegionPresenterImpl implements SelectRegionPresenter {
    private static final Logger LOG = LoggerFactory.getLogger(SelectRegionPresenterImpl.class);

    private SelectRegionView view;

    @Override
    public void initialize(Void extra) {

    }

    @Override
    public void cleanup() {

    }

    @Override
    public void onViewCreate(SelectRegionView view) {
        this.view = view;
        this.view.setListItems(LiveMeetManager.getInst().getTelephonyCallinNumbers());
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }
}
