// Stand-in for the meet SDK's file presenting provider: sharing files, a whiteboard, notes, links and
// places adds pages to the session's file presenting; nothing is rendered.
package com.belrazo.meetsdk.fileshare;

import android.graphics.RectF;
import android.graphics.Typeface;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.meetsdk.AnnotationToolProvider;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.MxSession.ComponentType;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxLogger;
import com.belrazo.meetsdk.internal.MxSessionCoreImpl;

import java.io.File;
import java.util.List;
import java.util.Map;

public class MxFilePresentingProvider implements FilePresentingProvider {

    public interface OnInternalFilePresentingEventListener {
        void onPickImage(FilePresentingProvider provider);

        void onEditSignature(FilePresentingProvider provider);

        void onShowSelectContextMenu(FilePresentingProvider provider, RectF rect, ShapeDrawStyle shapeType,
                boolean isMultipleSelect);

        void onHideSelectContextMenu(FilePresentingProvider provider);

        void onCreateAudioBubble(FilePresentingProvider provider, Object tag);

        void onEditAudioBubble(FilePresentingProvider provider, Object tag);

        void onShowBubblePlayIndicator(FilePresentingProvider provider, boolean show, RectF rect);

        void onShowBubbleText(FilePresentingProvider provider, String text, float x, float y, Integer fontColor,
                float fontSize, Integer strokeColor, float strokeWidth, Typeface typeface);

        void onShowTextStyleSelectView(FilePresentingProvider provider);

        void onHideTextStyleSelectView(FilePresentingProvider provider);

        void onSharingPageSwitched();
    }

    private final MxSessionCoreImpl session;
    private final OnFilePresentingEventListener listener;
    private final MxAnnotationToolProvider toolProvider = new MxAnnotationToolProvider(this);
    private OnInternalFilePresentingEventListener internalListener;

    public MxFilePresentingProvider(MxSessionCoreImpl session, OnFilePresentingEventListener listener) {
        this.session = session;
        this.listener = listener;
        toolProvider.showPage(session.getSharingPage());
    }

    public void setOnIFilePresentingEventListener(OnInternalFilePresentingEventListener l) {
        internalListener = l;
    }

    List<Object> pageAnnotations(Object page) {
        return session.pageAnnotations(page);
    }

    void annotationsChanged() {
        session.notifyAnnotationsChanged();
    }

    /** Another member changed the page's annotations (called by the session). */
    public void onAnnotationsChanged() {
        toolProvider.redraw();
    }

    OnInternalFilePresentingEventListener getInternalListener() {
        return internalListener;
    }

    @Override
    public AnnotationToolProvider getToolProvider() {
        return toolProvider;
    }

    @Override
    public void deleteCurrentPage(ApiCallback<Boolean> callback) {
        SessionError error = session.deleteCurrentPage();
        if (callback != null) {
            if (error == null) {
                callback.onCompleted(Boolean.TRUE);
            } else {
                callback.onFailed(error);
            }
        }
    }

    /** Shows again the pages already shared in this meet. */
    public void shareExistedFile(ApiCallback<Void> callback) {
        answer(callback, session.addSharedPage(null));
    }

    public void shareWhiteBoard(long width, long height, String name, ApiCallback<Void> callback) {
        answer(callback, session.addSharedPage(name));
    }

    public void addFile(String path, ApiCallback<Void> callback) {
        answer(callback, session.addSharedPage(path == null ? null : new File(path).getName()));
    }

    public void shareVideoFile(String path, String name, long width, long height, String backgroundPath,
            String thumbnailPath, long length, ApiCallback<Void> callback) {
        answer(callback, session.addSharedPage(name));
    }

    /** The files are the app's entities: one page per file. */
    public void shareBinderFiles(String binderId, List<?> files, ApiCallback<Void> callback) {
        SessionError error = null;
        if (files != null) {
            for (Object file : files) {
                error = session.addSharedPage(String.valueOf(file));
                if (error != null) {
                    break;
                }
            }
        }
        answer(callback, error);
    }

    public void shareWebNote(String path, String name, ApiCallback<Void> callback) {
        answer(callback, session.addSharedPage(name));
    }

    public void shareUrlFile(String url, String name, ApiCallback<Void> callback) {
        answer(callback, session.addSharedPage(name));
    }

    public void shareGeoLocation(String path, String name, long width, long height, String thumbnailPath,
            Map<String, String> tags, ApiCallback<Void> callback) {
        answer(callback, session.addSharedPage(name));
    }

    /** Desktop files are added from another client; here it shows the pages already shared. */
    public void shareDesktopFiles() {
        SessionError error = session.addSharedPage(null);
        if (error != null) {
            MxLogger.w("MxFilePresentingProvider", "shareDesktopFiles: " + error);
        }
    }

    public void quitShare(ApiCallback<Void> callback) {
        answer(callback, session.quitShare(ComponentType.FilePresenting));
    }

    public void endShare(ApiCallback<Void> callback) {
        answer(callback, session.endShare(ComponentType.FilePresenting));
    }

    /** File presenting ended for everyone (called by the session). */
    public void onStopped() {
        if (listener != null) {
            listener.onFilePresentingStopped(this);
        }
    }

    /** Another page is shown (called by the session). */
    public void onSharingPageSwitched() {
        toolProvider.showPage(session.getSharingPage());
        if (internalListener != null) {
            internalListener.onSharingPageSwitched();
        }
    }

    private static void answer(ApiCallback<Void> callback, SessionError error) {
        if (callback == null) {
            return;
        }
        if (error == null) {
            callback.onCompleted(null);
        } else {
            callback.onFailed(error);
        }
    }
}
