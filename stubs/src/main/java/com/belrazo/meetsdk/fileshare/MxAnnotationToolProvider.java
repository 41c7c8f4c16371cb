// Stand-in for the meet SDK's annotation tools of a presented page: the chosen tool, pen and the
// elements added; nothing is drawn.
package com.belrazo.meetsdk.fileshare;

import com.belrazo.meetsdk.AnnotationToolProvider;

import java.util.ArrayList;
import java.util.List;

public class MxAnnotationToolProvider implements AnnotationToolProvider {

    public enum MxAnnotationType {
        None, Handwriting, Highlight, Line, RoundRect, Arrow, Eraser, LaserPointer, Ellipse, Select, Text, Image,
        Signature, AudioBubble, VoiceTag
    }

    private final MxFilePresentingProvider filePresenting;
    private final List<Object> elements = new ArrayList<>();
    private final List<Object> removed = new ArrayList<>();
    private OnToolsEventListener listener;
    private AnnotationToolType toolType = AnnotationToolType.None;
    private MxAnnotationType annotationType = MxAnnotationType.None;
    private int penSize;
    private int penColor;
    private int selected = -1;

    MxAnnotationToolProvider(MxFilePresentingProvider filePresenting) {
        this.filePresenting = filePresenting;
    }

    @Override
    public void setToolType(AnnotationToolType type) {
        AnnotationToolType t = type == null ? AnnotationToolType.None : type;
        if (t == AnnotationToolType.None) {
            annotationType = MxAnnotationType.None;
        }
        if (t != toolType) {
            toolType = t;
            if (listener != null) {
                listener.onToolTypeChanged(this, t);
            }
        }
    }

    public void setAnnotationType(MxAnnotationType type) {
        annotationType = type == null ? MxAnnotationType.None : type;
        setToolType(annotationType == MxAnnotationType.LaserPointer ? AnnotationToolType.LaserPointer
                : AnnotationToolType.None);
        MxFilePresentingProvider.OnInternalFilePresentingEventListener l = filePresenting.getInternalListener();
        if (l != null) {
            if (annotationType == MxAnnotationType.Image) {
                l.onPickImage(filePresenting);
            } else if (annotationType == MxAnnotationType.Signature) {
                l.onEditSignature(filePresenting);
            }
        }
    }

    @Override
    public void setPenSize(int size) {
        penSize = size;
    }

    @Override
    public void setPenColor(int color) {
        penColor = color;
    }

    @Override
    public boolean canUndo() {
        return !elements.isEmpty();
    }

    @Override
    public boolean canRedo() {
        return !removed.isEmpty();
    }

    @Override
    public void setOnToolsEventListener(OnToolsEventListener l) {
        listener = l;
    }

    public void addImage(String path) {
        add(path);
    }

    public void saveSignature() {
        add(MxAnnotationType.Signature);
    }

    public void saveAudioBubble(Object data) {
        add(data);
    }

    /** No page view is drawn, so there is no place on screen. */
    public void getLocationOnScreen(int[] location) {
        if (location != null) {
            for (int i = 0; i < location.length; i++) {
                location[i] = 0;
            }
        }
    }

    public void bringSelectedElementToFront() {
        if (selected >= 0 && selected < elements.size()) {
            elements.add(elements.remove(selected));
            selected = elements.size() - 1;
        }
    }

    public void editSelectedElement() {
        MxFilePresentingProvider.OnInternalFilePresentingEventListener l = filePresenting.getInternalListener();
        if (selected >= 0 && selected < elements.size() && l != null
                && elements.get(selected) == MxAnnotationType.Signature) {
            l.onEditSignature(filePresenting);
        }
    }

    public void deleteSelectedElement() {
        if (selected >= 0 && selected < elements.size()) {
            removed.add(elements.remove(selected));
            selected = -1;
            undoRedoChanged();
        }
    }

    public void doneSelectedElement() {
        selected = -1;
        MxFilePresentingProvider.OnInternalFilePresentingEventListener l = filePresenting.getInternalListener();
        if (l != null) {
            l.onHideSelectContextMenu(filePresenting);
        }
    }

    private void add(Object element) {
        if (element == null) {
            return;
        }
        elements.add(element);
        removed.clear();
        selected = elements.size() - 1;
        undoRedoChanged();
    }

    private void undoRedoChanged() {
        if (listener != null) {
            listener.onToolUndoChanged(this, canUndo());
            listener.onToolRedoChanged(this, canRedo());
        }
    }
}
