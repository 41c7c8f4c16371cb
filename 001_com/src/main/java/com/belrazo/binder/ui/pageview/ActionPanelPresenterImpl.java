/*
 * Presenter that feeds the action panel its active annotation tools. initialize builds the
 * ToolsInteractor and subscribes to the annotation_tools preferences. onViewCreate loads the tools
 * and pushes them to the view, and later edits to the ids key rebuild the list and push it again.
 * initialize must run before onViewCreate, and the preference listener is removed in onViewDestroy
 * rather than in cleanup.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrazo.binder.ui.pageview.annotation.tools.ToolEntry;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolsInteractor;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolsInteractorImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionPanelPresenterImpl implements SharedPreferences.OnSharedPreferenceChangeListener, ActionPanelPresenter {
    private static final Logger logger = LoggerFactory.getLogger(ActionPanelPresenterImpl.class);
    private Context context;
    private ActionPanelView view;
    private ToolsInteractor toolsInteractor;

    @Override
    public void initialize(Context data) {
        context = data;
        toolsInteractor = new ToolsInteractorImpl();
        toolsInteractor.initialize(data);
        SharedPreferences sp = context.getSharedPreferences("annotation_tools", Context.MODE_PRIVATE);
        if(sp != null) {
            sp.registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void cleanup() {
        if(toolsInteractor != null) {
            toolsInteractor.cleanup();
            toolsInteractor = null;
        }
    }

    @Override
    public void onViewCreate(ActionPanelView view) {
        this.view = view;
        // toolsInteractor is set only in initialize and nulled by cleanup, so this needs
        // initialize first and no cleanup in between.
        List<ToolEntry> tools = toolsInteractor.load();
        this.view.setActiveTools(tools);
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
        SharedPreferences sp = context.getSharedPreferences("annotation_tools", Context.MODE_PRIVATE);
        if(sp != null) {
            sp.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        logger.debug("onSharedPreferenceChanged(), key={}", key);
        if("ids".equals(key)) {
            List<ToolEntry> tools = new ArrayList<>();
            String strIds = sharedPreferences.getString(key, "");
            if (StringUtils.isNotEmpty(strIds)) {
                String[] arrIds = strIds.split(";");
                if (arrIds != null && arrIds.length > 0) {
                    for (String id : arrIds) {
                        // Integer.valueOf throws NumberFormatException for a segment that is not a
                        // number.
                        ToolEntry tool = new ToolEntry(Integer.valueOf(id), true);
                        tools.add(tool);
                    }
                }
            }
            // Changes that arrive after onViewDestroy are dropped because view is null.
            if(view != null) {
                view.setActiveTools(tools);
            }
        }
    }
}
