/*
 * Renders one page entity into an ImageView on a background thread and stacks an AnnotationLayer
 * above it for editing. setPage resets the per-page flags and calls refresh, the single drawing
 * path: it chooses the file name, a blank view, the original background, or the rendered page with
 * or without annotations, and falls back to the thumbnail. While a tool is chosen, the page's
 * saved elements live in the layer instead of the picture. saveAnnotations hands the layer's
 * result to PageProfileInteractor as element creations and deletions. Taps go through a
 * GestureDetector to bubbles first, then media playback, then the listener.
 */
package com.belrazo.binder.ui.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.AnnotationLayer;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.binder.ui.util.BinderPageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows a page as a picture: its background with its annotations drawn on (BinderPageUtil), or
 * its thumbnail until its background has been downloaded; a file without pages shows its name.
 * A tap on a bubble or tag shows its text and plays its voice; a tap on a video, clip or audio page
 * asks the listener to play it; any other tap is passed on.
 * While an annotation tool is chosen, the AnnotationLayer over the picture takes the touches.
 */
public class PageContainerView extends FrameLayout implements PageContainer, PageElementsDataProvider {
    private static final Logger logger = LoggerFactory.getLogger(PageContainerView.class);
    private final ImageView imageView;
    private final TextView nameView;
    private final AnnotationLayer annotationLayer;
    private final GestureDetector gestureDetector;
    /**
     * Holds the last element list a retrieval delivered; atomic because the interactor's callback
     * may run on another thread.
     */
    private final AtomicReference<List<BinderPageElement>> elements = new AtomicReference<>();
    private EntityBase page;
    private IPageControl pageControl;
    private BinderPager.OnPageContainerListener listener;
    private boolean annotationsShown = true;
    /** The saved elements are shown by the annotation layer, to be erased there, not in the picture. */
    private boolean elementsInLayer;
    /**
     * Set by showOriginal and cleared by setPage, so the original stays shown for this page until
     * another page is set.
     */
    private boolean original;
    /**
     * Limits background downloads to one per setPage; setPage resets it.
     */
    private boolean downloadRequested;

    public PageContainerView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        nameView = new TextView(context);
        nameView.setTextColor(Color.BLACK);
        addView(nameView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        annotationLayer = new AnnotationLayer(context, imageView);
        // The layer is added last, so it draws above the picture and receives touches before this
        // view does.
        addView(annotationLayer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what makes the rest of the gesture reach the
                // detector, so single taps can be confirmed.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed tap fires only after the double-tap timeout, so a double tap never
                // reaches onTap.
                onTap(e);
                return true;
            }
        });
    }

    @Override
    public void setPageControl(IPageControl pageControl) {
        this.pageControl = pageControl;
        annotationLayer.setPageControl(pageControl);
    }

    public AnnotationLayer getAnnotationLayer() {
        return annotationLayer;
    }

    /** The tool touches on the page use; the first one hands the page's saved elements to the layer. */
    public void setAnnotationTool(ShapeDrawStyle tool) {
        annotationLayer.setTool(tool);
        // Nothing is handed over when the tool is cleared, when the elements are already in the
        // layer, or when the entry is a file.
        if (tool == null || elementsInLayer || !(page instanceof BinderPage)) {
            return;
        }
        // getPageElements can give null before any retrieval has completed; the layer then starts
        // empty, but the flag is still set.
        List<BinderPageElement> saved = getPageElements((BinderPage) page);
        if (saved != null) {
            for (BinderPageElement element : saved) {
                annotationLayer.addSaved(element.getId(), element.getSvgTag());
            }
        }
        elementsInLayer = true;
        // Redraws the picture without annotations, since the layer now shows them and they would
        // otherwise appear twice.
        refresh();
    }

    /**
     * Saves what was drawn as elements of the page and deletes the erased ones; the page's picture
     * is drawn with its elements.
     */
    public void saveAnnotations() {
        List<String> tags = new ArrayList<>();
        List<String> erased = new ArrayList<>();
        // Runs before the check, so the layer's tool is cleared in every case; what take fills in
        // is saved only when the elements had been handed to the layer.
        annotationLayer.setTool(null);
        annotationLayer.take(tags, erased);
        if (!elementsInLayer || !(page instanceof BinderPage)) {
            return;
        }
        elementsInLayer = false;
        // A new interactor bound to this page; each tag becomes a new element and each erased id
        // is deleted, and failures are only logged.
        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init((BinderPage) page, null);
        for (String tag : tags) {
            interactor.createElement(tag, PageContainerView.<BinderPageElement>logged("createElement()"));
        }
        for (String id : erased) {
            // The element to delete is identified by the page's object id and the erased element's
            // id.
            interactor.deleteElement(new BinderPageElement(page.getObjectId(), id),
                    PageContainerView.<Void>logged("deleteElement()"));
        }
        // elementsInLayer is now false, so this redraw puts the elements back into the picture; it
        // does not wait for the create and delete calls to complete.
        refresh();
    }

    /**
     * A callback that ignores success and logs failures under the call's name; the type argument
     * is given at each call site.
     */
    private static <T> Interactor.Callback<T> logged(final String call) {
        return new Interactor.Callback<T>() {
            @Override
            public void onCompleted(T response) {
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("{}, errorCode={}, message={}", call, errorCode, message);
            }
        };
    }

    public void setOnPageContainerListener(BinderPager.OnPageContainerListener listener) {
        this.listener = listener;
    }

    public void setPage(EntityBase page) {
        this.page = page;
        // Resets the per-page state: the new page may download once, shows the rendered picture
        // and keeps its elements in that picture.
        downloadRequested = false;
        original = false;
        elementsInLayer = false;
        refresh();
    }

    /** Draws the page with (true) or without (false) its annotations. */
    public void setAnnotationsShown(boolean shown) {
        if (annotationsShown != shown) {
            annotationsShown = shown;
            refresh();
        }
    }

    /** Shows the page's background file as it is, at its full size, with nothing drawn on it. */
    public void showOriginal() {
        original = true;
        refresh();
    }

    /** Puts an image on the page, centred, as an annotation. */
    public void addImage(String path) {
        annotationLayer.addImage(path, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view made by the provider gets its page as its tag.
        if (page == null && getTag() instanceof EntityBase) {
            setPage((EntityBase) getTag());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event; the frame's own handling runs only when the detector does
        // not consume it.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void onTap(MotionEvent e) {
        // getPageElements is called on every tap here, so each tap also starts a new element
        // retrieval.
        if (page instanceof BinderPage && annotationLayer.tapBubble(e.getX(), e.getY(), getPageElements((BinderPage) page))) {
            return;
        }
        if (listener == null) {
            return;
        }
        if (page instanceof BinderPage) {
            BinderPage binderPage = (BinderPage) page;
            int type = binderPage.getType();
            // The vector path is preferred as the media source, with the page URL as fallback; an
            // empty source means there is nothing to play, and the tap falls through. The page
            // name goes to onPlayVideo as its second argument.
            String media = binderPage.getVectorPath();
            if (TextUtils.isEmpty(media)) {
                media = binderPage.getUrl();
            }
            if ((type == 30 || type == 70) && !TextUtils.isEmpty(media)) {
                listener.onPlayVideo(media, binderPage.getName());
                return;
            }
            if (type == 40 && !TextUtils.isEmpty(media)) {
                listener.onPlayAudio(media);
                return;
            }
        }
        // Reached for files, for pages that are not media, and for media pages without a source.
        listener.onSingleTapConfirmed(e);
    }

    private void refresh() {
        // Files show only their name; any other entity that is not a page, or null, shows nothing.
        if (page instanceof BinderFile) {
            imageView.setImageDrawable(null);
            nameView.setText(((BinderFile) page).getName());
            return;
        }
        nameView.setText("");
        if (!(page instanceof BinderPage)) {
            imageView.setImageDrawable(null);
            return;
        }
        final BinderPage binderPage = (BinderPage) page;
        // Annotations are drawn into the picture only when shown and not held by the layer. Both
        // flags are copied into finals, so the task uses the state at the time refresh was called.
        final boolean drawAnnotations = annotationsShown && !elementsInLayer;
        final boolean showOriginal = original;
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // The original is a raw decode of the background; without a background path the
                // page is rendered as usual. A null from either falls back to the thumbnail, and a
                // null overall clears the image.
                Bitmap bitmap = showOriginal && !TextUtils.isEmpty(binderPage.getBackgroundPath())
                        ? BitmapFactory.decodeFile(binderPage.getBackgroundPath())
                        : BinderPageUtil.renderPage(PageContainerView.this, binderPage, drawAnnotations);
                if (bitmap == null && !TextUtils.isEmpty(binderPage.getThumbnailPath())) {
                    bitmap = BitmapFactory.decodeFile(binderPage.getThumbnailPath());
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A result for a page that was replaced meanwhile is dropped, so a late task
                // cannot overwrite the current page.
                if (page != binderPage) {
                    return;
                }
                imageView.setImageBitmap(bitmap);
                // While the page is not ready a download is started; its completion calls refresh
                // again to draw the full page.
                if (!BinderPageUtil.isReady(binderPage)) {
                    downloadBackground(binderPage);
                }
            }
        }.execute();
    }

    /** Fetches the page's background once, then draws the page again. */
    private void downloadBackground(final BinderPage binderPage) {
        if (downloadRequested) {
            return;
        }
        downloadRequested = true;
        binderPage.downloadBackgroundPath(new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate(String requestId, long completed, long totalBytes) {
            }

            @Override
            public void onComplete(String requestId, String absolutePath) {
                // post moves the refresh to the UI thread; the page check skips it if another page
                // was set meanwhile.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (page == binderPage) {
                            refresh();
                        }
                    }
                });
            }

            @Override
            public void onError(String requestId, int errorCode, String errorMsg) {
            }
        });
    }

    @Override
    public List<BinderPageElement> getPageElements(BinderPage page) {
        // Starts a retrieval and returns whatever the field holds when retrieveElements returns:
        // this call's list if the callback has already run, otherwise a list from an earlier call,
        // or null before any call has completed.
        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);
        interactor.retrieveElements(new Interactor.Callback<List<BinderPageElement>>() {
            @Override
            public void onCompleted(List<BinderPageElement> response) {
                elements.set(response);
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
        return elements.get();
    }
}
