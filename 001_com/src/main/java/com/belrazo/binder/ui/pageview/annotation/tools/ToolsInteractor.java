/*
 * Declares the tool ids and the initialize, load, save and cleanup contract for the annotation
 * tool list, which is kept in the preferences file named by PREF_NAME.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

import android.content.Context;

import com.belrazo.binder.model.interactor.Interactor;

import java.util.List;

/**
 * Functions to load/save the annotation tools.
                                       */
public interface ToolsInteractor extends Interactor {
    //ids
    String PREF_NAME = "annotation_tools";
    /**
     * Ids are stored in preferences as text, so renumbering them changes the meaning of saved
     * choices. -1 marks a saved empty list and matches no tool.
     */
    int TOOL_ID_INVALID       = -1;
    int TOOL_ID_PEN           = 0;
    int TOOL_ID_TEXT          = 1;
    int TOOL_ID_RECT          = 2;
    int TOOL_ID_ARROW         = 3;
    int TOOL_ID_SIGNATURE     = 4;
    int TOOL_ID_ERASER        = 5;
    int TOOL_ID_HIGHLIGHT     = 6;
    int TOOL_ID_SPEECH_BUBBLES= 7;
    int TOOL_ID_IMAGE         = 8;
    int TOOL_ID_OVAL         = 9;
    int TOOL_ID_LINE         = 10;
    int TOOL_ID_SELECT_TOOL  = 11;

    void initialize(Context data);
    //load all enabled tools
    List<ToolEntry> load();
    //save the active tools
    void save(List<ToolEntry> entries);
    void cleanup();
}
