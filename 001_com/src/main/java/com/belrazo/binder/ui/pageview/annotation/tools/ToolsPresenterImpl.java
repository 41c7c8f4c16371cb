/*
 * Connects a ToolsView to a ToolsInteractorImpl. initialize creates the interactor with the
 * context, onViewCreate loads the entries and hands them straight to the view, and save forwards
 * the chosen list.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

import android.content.Context;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToolsPresenterImpl implements ToolsPresenter {
    private static Logger logger = LoggerFactory.getLogger(ToolsPresenterImpl.class);
    private ToolsView view;

    private ToolsInteractor interactor;

    @Override
    public void initialize(Context data) {
        interactor = new ToolsInteractorImpl();
        interactor.initialize(data);
    }

    @Override
    public void cleanup() {

    }

    @Override
    public void onViewCreate(ToolsView view) {
        this.view = view;

        // initialize must have run first, because the interactor is created there and is not
        // null-checked here.
        List<ToolEntry> entries = interactor.load();
        this.view.setListItems(entries);
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void save(List<ToolEntry> entries) {
        if (interactor != null) {
            interactor.save(entries);
        }
    }
}
