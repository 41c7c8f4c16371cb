// Stand-in for the meet SDK's annotation tools of a presented page: the chosen tool, pen and the
// elements added to each page. Strokes drawn with a pen or shape tool are kept as the touched path
// and drawn plainly on a page view; edits go into the app's undo history, so undo and redo act on them.
// A page's elements are the session's, so every member's page view shows them.
package com.belrazo.meetsdk.fileshare;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.meetsdk.AnnotationToolProvider;
import com.belrazo.meetsdk.internal.MxLogger;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MxAnnotationToolProvider implements AnnotationToolProvider {

    public enum MxAnnotationType {
        None, Handwriting, Highlight, Line, RoundRect, Arrow, Eraser, LaserPointer, Ellipse, Select, Text, Image,
        Signature, AudioBubble, VoiceTag
    }

    private final MxFilePresentingProvider filePresenting;
    private final Map<Object, List<Object>> pageRemoved = new HashMap<>();
    private List<Object> elements = new ArrayList<>();
    private List<Object> removed = new ArrayList<>();
    private OnToolsEventListener listener;
    private AnnotationToolType toolType = AnnotationToolType.None;
    private MxAnnotationType annotationType = MxAnnotationType.None;
    private int penSize = 4;
    private int penColor = Color.BLACK;
    private int selected = -1;
    private PageView pageView;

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
        setToolType(type == MxAnnotationType.LaserPointer ? AnnotationToolType.LaserPointer
                : AnnotationToolType.None);
        annotationType = type == null ? MxAnnotationType.None : type;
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

    /** Shows the page's annotations in the container and takes the touches of the chosen tool there. */
    public void attachTo(ViewGroup container) {
        if (pageView == null) {
            pageView = new PageView(container.getContext());
        }
        if (pageView.getParent() != container) {
            if (pageView.getParent() != null) {
                ((ViewGroup) pageView.getParent()).removeView(pageView);
            }
            container.addView(pageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** The page view's place; before it is shown there is no place on screen. */
    public void getLocationOnScreen(int[] location) {
        if (pageView != null) {
            pageView.getLocationOnScreen(location);
        } else if (location != null) {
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

    /** Another page is shown: its own annotations are shown and undone. */
    void showPage(Object page) {
        if (!pageRemoved.containsKey(page)) {
            pageRemoved.put(page, new ArrayList<>());
        }
        elements = filePresenting.pageAnnotations(page);
        removed = pageRemoved.get(page);
        selected = -1;
        undoRedoChanged();
    }

    private void add(Object element) {
        if (element == null) {
            return;
        }
        elements.add(element);
        removed.clear();
        selected = elements.size() - 1;
        record(element);
        undoRedoChanged();
    }

    /**
     * Keeps the edit in the app's undo history (UndoRedoManager, which the undo and redo buttons
     * use); the stand-in cannot name that type.
     */
    private void record(final Object element) {
        final List<Object> done = elements;
        final List<Object> undone = removed;
        try {
            Class<?> manager = Class.forName("com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager");
            Class<?> action = Class.forName(manager.getName() + "$Action");
            Object edit = Proxy.newProxyInstance(action.getClassLoader(), new Class<?>[]{action}, (proxy, m, args) -> {
                if (m.getName().equals("undo")) {
                    move(element, done, undone);
                } else if (m.getName().equals("redo")) {
                    move(element, undone, done);
                } else if (m.getName().equals("equals")) {
                    return proxy == args[0];
                } else if (m.getName().equals("hashCode")) {
                    return System.identityHashCode(proxy);
                } else if (m.getName().equals("toString")) {
                    return "annotation edit";
                }
                return null;
            });
            manager.getMethod("record", action).invoke(manager.getMethod("getInstance").invoke(null), edit);
        } catch (ReflectiveOperationException e) {
            MxLogger.w("MxAnnotationToolProvider", "no undo history: " + e);
        }
    }

    private void move(Object element, List<Object> from, List<Object> to) {
        if (from.remove(element)) {
            to.add(element);
            selected = -1;
            undoRedoChanged();
        }
    }

    private boolean isDrawingTool() {
        return annotationType == MxAnnotationType.Handwriting || annotationType == MxAnnotationType.Highlight
                || annotationType == MxAnnotationType.Line || annotationType == MxAnnotationType.RoundRect
                || annotationType == MxAnnotationType.Arrow || annotationType == MxAnnotationType.Ellipse;
    }

    void redraw() {
        if (pageView != null) {
            pageView.invalidate();
        }
    }

    private void undoRedoChanged() {
        redraw();
        filePresenting.annotationsChanged();
        if (listener != null) {
            listener.onToolUndoChanged(this, canUndo());
            listener.onToolRedoChanged(this, canRedo());
        }
    }

    /** A stroke: the touched path with the pen it was drawn with. */
    private static final class Stroke {
        final Path path = new Path();
        final int color;
        final int size;

        Stroke(int color, int size) {
            this.color = color;
            this.size = size;
        }
    }

    /** The presented page's annotations, drawn plainly; with a drawing tool chosen it takes strokes. */
    private final class PageView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Stroke stroke;

        PageView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!isDrawingTool()) {
                stroke = null;
                return false;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                stroke = new Stroke(penColor, penSize);
                stroke.path.moveTo(event.getX(), event.getY());
            } else if (stroke != null) {
                stroke.path.lineTo(event.getX(), event.getY());
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    Stroke done = stroke;
                    stroke = null;
                    add(done);
                }
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (Object element : elements) {
                if (element instanceof Stroke) {
                    draw(canvas, (Stroke) element);
                }
            }
            if (stroke != null) {
                draw(canvas, stroke);
            }
        }

        private void draw(Canvas canvas, Stroke s) {
            paint.setColor(s.color);
            paint.setStrokeWidth(s.size);
            canvas.drawPath(s.path, paint);
        }
    }
}
