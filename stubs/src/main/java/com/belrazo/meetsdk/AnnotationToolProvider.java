// Stand-in for the meet SDK's annotation tool settings of a presented page.
package com.belrazo.meetsdk;

public interface AnnotationToolProvider {
    enum AnnotationToolType {
        None, LaserPointer
    }

    interface OnToolsEventListener {
        void onToolTypeChanged(AnnotationToolProvider provider, AnnotationToolType tool);

        void onToolUndoChanged(AnnotationToolProvider provider, boolean isEnableUndo);

        void onToolRedoChanged(AnnotationToolProvider provider, boolean isEnableRedo);
    }

    void setToolType(AnnotationToolType type);

    void setPenSize(int size);

    void setPenColor(int color);

    boolean canUndo();

    boolean canRedo();

    void setOnToolsEventListener(OnToolsEventListener listener);
}
