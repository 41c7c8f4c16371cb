/*
 * Builds the list of annotation tools and keeps which of them are active in private
 * SharedPreferences. load starts every default tool as inactive. It then switches on those whose
 * ids appear in the semicolon-separated "ids" string, or in a built-in default set when nothing is
 * stored. save writes the active ids back in the same format. initialize must supply the context
 * before load or save, and cleanup drops it.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToolsInteractorImpl implements ToolsInteractor {
    private static final Logger logger = LoggerFactory.getLogger(ToolsInteractorImpl.class);

    /**
     * Static, so all instances share it; each constructor puts the same twelve keys again, which
     * leaves the map unchanged.
     */
    private static SparseBooleanArray defaultActive = new SparseBooleanArray();
    private Context context = null;
    private List<ToolEntry> tools = new ArrayList<>();


    public ToolsInteractorImpl() {
        defaultActive.put(TOOL_ID_PEN, true);
        defaultActive.put(TOOL_ID_TEXT, true);
        defaultActive.put(TOOL_ID_RECT, true);
        defaultActive.put(TOOL_ID_ARROW, true);
        defaultActive.put(TOOL_ID_SIGNATURE, true);
        defaultActive.put(TOOL_ID_ERASER, true);
        defaultActive.put(TOOL_ID_HIGHLIGHT, true);
        defaultActive.put(TOOL_ID_SPEECH_BUBBLES, true);
        defaultActive.put(TOOL_ID_IMAGE, true);
		defaultActive.put(TOOL_ID_OVAL, true);
		defaultActive.put(TOOL_ID_LINE, true);
		defaultActive.put(TOOL_ID_SELECT_TOOL,true);
    }

    @Override
    public void initialize(Context context) {
        this.context = context;
    }

    @Override
    public List<ToolEntry> load() {
        List<ToolEntry> tools = new ArrayList<>();
        // The loop reads by key i but adds keyAt(i). With keys 0 to 11 all present these agree,
        // giving entries in id order.
        for (int i = 0; i < defaultActive.size(); i++) {
            if (defaultActive.get(i)) {
                tools.add(new ToolEntry(defaultActive.keyAt(i), false));
            }
        }
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            String ids = pref.getString("ids", "");
            if (TextUtils.isEmpty(ids)) {
                // First-run default is "3;2;0;1;4;5;", so Arrow, Rectangle, Pen, Text, Signature
                // and Eraser start active.
                StringBuffer buf = new StringBuffer();
                buf.append(TOOL_ID_ARROW);
                buf.append(";");
                buf.append(TOOL_ID_RECT);
                buf.append(";");
                buf.append(TOOL_ID_PEN);
                buf.append(";");
                buf.append(TOOL_ID_TEXT);
                buf.append(";");
                buf.append(TOOL_ID_SIGNATURE);
                buf.append(";");
                buf.append(TOOL_ID_ERASER);
                buf.append(";");

                ids = buf.toString();
            }
            // split drops the trailing empty piece, so "3;2;0;" yields three ids. A stored -1
            // matches no entry and leaves every tool inactive.
            String[] arrIds = ids.split(";");
            if (arrIds.length > 0) {
                for (String id : arrIds) {

                    for (ToolEntry entry : tools) {
                        if (entry.getId() == Integer.valueOf(id)) {
                            entry.setActive(true);
                            break;
                        }
                    }
                }
            }
        }

        return tools;
    }

    @Override
    public void save(List<ToolEntry> entries) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (pref != null && entries != null) {
            SharedPreferences.Editor editor = pref.edit();
            StringBuffer ids = new StringBuffer();
            for (ToolEntry entry : entries) {
                if (entry.isActive()) {
                    ids.append(entry.getId());
                    ids.append(";");
                }
            }
            logger.debug("save(), ids = " + ids);

            // A list with no entries is stored as the invalid id rather than an empty string,
            // because load treats an empty string as first run and would restore the defaults.
            if (entries.isEmpty()) {
                ids.append(ToolsInteractor.TOOL_ID_INVALID);
            }

            editor.putString("ids", ids.toString());
            // commit writes synchronously, so the choice is on disk before the screen closes.
            editor.commit();
        }
    }

    @Override
    public void cleanup() {
        context = null;
    }
}
