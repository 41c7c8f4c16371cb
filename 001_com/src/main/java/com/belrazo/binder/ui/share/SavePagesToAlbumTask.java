/*
 * Saves a list of pages to the device gallery in the background while a horizontal progress dialog
 * counts them. onPreExecute counts the saveable pages and shows the dialog. doInBackground then
 * saves each page it can save now, queues the rest in pendingPages, starts their downloads and
 * polls until the queue is empty. Download callbacks finish a queued page by saving it or counting
 * it as skipped and removing it, which is what lets the polling loop end. Pages of types 0, 10 and
 * 50 are rendered to a bitmap; types 30 and 70 are copied as video from the vector path.
 */
package com.belrazo.binder.ui.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UIDevice;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SavePagesToAlbumTask extends AsyncTask<Boolean, Integer, Void> {
    private static Logger logger = LoggerFactory.getLogger(SavePagesToAlbumTask.class);

    private final Context context;
    private final List<BinderPage> pages;
    /**
     * Pages waiting on a download: filled in doInBackground, emptied from download callbacks and
     * read by the poll; Vector synchronizes each of these calls.
     */
    private final Vector<BinderPage> pendingPages = new Vector<>();
    private ProgressDialog progressDialog;
    private PageElementsDataProvider dataProvider;
    /**
     * Number of pages of the five saveable types, fixed in onPreExecute; it is the dialog's
     * maximum and the value published at the end.
     */
    private int totalCount;
    /**
     * Incremented once per page that is saved, completed or skipped, then published as progress.
     * Example: three saveable pages with one still remote publish 1 and 2 during processPages and
     * 3 when that download ends.
     */
    private int processedCount = 0;
    /**
     * Written in doInBackground and read again in markPageCompleted from download callbacks, hence
     * volatile.
     */
    private volatile boolean withAnnotation;

    public SavePagesToAlbumTask(Context context, PageElementsDataProvider dataProvider, List<BinderPage> pages) {
        this.context = context;
        this.dataProvider = dataProvider;
        this.pages = pages;
    }

    /**
     * Runs after processPages has queued the pages still to download, so a download that ends at
     * once still finds its page pending. Progress counts only for pending pages, so a download of
     * a page that is already local is not counted twice.
     */
    private void downloadPages() {
        for (final BinderPage page : pages) {
            if (page != null) {
                // Type 20 pages are downloaded as well but never queued or counted, so isPending
                // keeps their progress from touching the count.
                int type = page.getType();
                switch (type) {
                    case 0:
                    case 10:
                    case 50:
                        // onComplete and onError are left empty; completion and failure are
                        // detected from the onProgressUpdate values in onPageProgress instead.
                        page.downloadBackgroundPath(new EntityBase.OnDownloadListener() {
                            @Override
                            public void onComplete(String s, String s1) {

                            }

                            @Override
                            public void onError(String s, int i, String s1) {

                            }

                            @Override
                            public void onProgressUpdate(String s, long now, long total) {
                                if (isPending(page)) {
                                    onPageProgress(page, now, total);
                                }
                            }
                        });
                        // types with a background also download the vector path
                    case 20:
                    case 30:
                    case 70:
                        page.downloadVectorPath(new EntityBase.OnDownloadListener() {
                            @Override
                            public void onComplete(String s, String s1) {

                            }

                            @Override
                            public void onError(String s, int i, String s1) {

                            }

                            @Override
                            public void onProgressUpdate(String s, long now, long total) {
                                if (isPending(page)) {
                                    onPageProgress(page, now, total);
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private boolean isPending(BinderPage page) {
        if (pendingPages == null || pendingPages.isEmpty()) {
            return false;
        }

        // Matches by equals, so a different page object equal to the queued one still counts as
        // pending.
        for (BinderPage p : pendingPages) {
            if (p != null && p.equals(page)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPreExecute() {
        logger.info("onPreExecute()");

        // Registration is undone in both onPostExecute and onCancelled, so each run ends
        // unregistered.
        BusProvider.getInstance().register(this);

        totalCount = countPages();

        logger.debug("onPreExecute(), total processing: " + totalCount);
        // With nothing saveable, no dialog is created; later progress and dismiss calls check
        // progressDialog for null.
        if (totalCount > 0) {
            showProgressDialog(totalCount);
        }
    }

    @Override
    protected Void doInBackground(Boolean... b) {
        // Without the annotation flag argument nothing is saved, yet onPostExecute still runs and
        // shows its toast.
        if (b == null || b.length == 0) {
            return null;
        }

        withAnnotation = b[0].booleanValue();

        processPages(withAnnotation);
        // Downloads start only after processPages has queued pages; a zero totalCount means no
        // page of a handled type, so none can be pending.
        if (totalCount > 0) {
            downloadPages();
        }

        try {
            // The loop ends only when every queued page has been removed by markPageCompleted or
            // markPageSkipped; an interrupt, such as one from cancel(true), leaves it early.
            while (!pendingPages.isEmpty()) {
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        logger.debug("doInBackground(), exit");

        // Sets the bar to its maximum just before onPostExecute closes the dialog.
        super.publishProgress(totalCount);

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        logger.info("onPostExecute()");

        BusProvider.getInstance().unregister(this);

        if (progressDialog != null)
            progressDialog.dismiss();

        // Shown on every normal finish, including when no page was written.
        UIDevice.showLongToast(context, R.string.Saved_successfully);
    }

    @Override
    protected void onCancelled() {
        BusProvider.getInstance().unregister(this);

        // A cancel from a screen being destroyed can arrive after the dialog's window was closed
        // with its activity; dismissing it then throws.
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
        } catch (IllegalArgumentException e) {
            logger.warn("onCancelled(), dialog already gone", e);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... count) {
        if (count == null || count.length <= 0) {
            return;
        }

        // Only the first value is used; every publishProgress call here passes a single count.
        int c = count[0].intValue();

        if (progressDialog != null)
            progressDialog.setProgress(c);
    }

    private void processPages(boolean withAnnotation) {
        if (pages == null || pages.isEmpty()) {
            logger.error("process(), no pages");
            return;
        }

        Iterator<BinderPage> itor = pages.iterator();

        while (itor.hasNext()) {
            BinderPage page = itor.next();
            // Type 0 is rendered at once with no path check, 10 and 50 need a local background
            // path, and 30 and 70 need a local vector path; pages lacking their path are queued.
            // Any other type is neither saved nor counted.
            int type = page.getType();

            switch (type) {
                case 0:
                    savePage(page, withAnnotation);
                    super.publishProgress(++processedCount);
                    break;
                case 10:
                case 50:
                    String path = page.getBackgroundPath();
                    if (!TextUtils.isEmpty(path)) {
                        savePage(page, withAnnotation);
                        super.publishProgress(++processedCount);
                    } else {    // waiting for download
                        logger.info("process(), type = " + type + ", downloading...");
                        pendingPages.add(page);
                    }
                    break;
                case 30:
                case 70:
                    path = page.getVectorPath();
                    if (!TextUtils.isEmpty(path)) {
                        GalleryUtil.saveVideoToAlbum(ApplicationDelegate.getContext(), path);
                        super.publishProgress(++processedCount);
                    } else {
                        logger.info("process(), type = " + type + ", downloading...");
                        pendingPages.add(page);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private int countPages() {
        int pagesCount = 0;
        if (pages == null)
            return pagesCount;

        for (BinderPage p : pages) {
            int type = p.getType();
            if (type == 10 ||
                    type == 70 ||
                    type == 30 ||
                    type == 50 ||
                    type == 0) {
                pagesCount++;
            }
        }

        return pagesCount;
    }

    private boolean savePage(BinderPage page, boolean withAnnotation) {
        // The name is IMG_, then the part from buildFilename, then the page's updated time, so the
        // same unchanged page always gets the same name.
        String savedFilename = String.format("IMG_%s_%s", buildFilename(page), page.getUpdatedTime());
        Bitmap background = BinderPageUtil.renderPage(dataProvider, page, withAnnotation);
        // A null render writes nothing and returns false; callers still count the page as
        // processed.
        if (background == null) {
            return false;
        }
        saveBitmap(background, savedFilename);
        return true;
    }

    private String buildFilename(BinderPage page) {
        if (page == null) {
            return "";
        }
        return String.format("%s_%s", page.getBinderId(), "FIXME");
    }

    private void saveBitmap(Bitmap bmp, String fname) {
        if (bmp == null || bmp.isRecycled() || TextUtils.isEmpty(fname)) {
            return;
        }

        // The bitmap is recycled right after saving, so a caller must not use it afterwards.
        GalleryUtil.saveToAlbum(ApplicationDelegate.getContext(), bmp, fname);
        ImageRecycler.recycle(bmp);
    }

    private void onPageProgress(BinderPage page, long now, long total) {
        // A total of 0 carries no information and is ignored. A finished download (now equal to
        // total) saves the page; -1 in either value marks a failure, which still counts the page
        // and dequeues it so the poll can end.
        if (total == 0) {
            return;
        }
        if (now == total) {
            markPageCompleted(page);
        }
        if (now == -1 || total == -1) { // failed
            markPageSkipped(page);
        }
    }

    private void markPageCompleted(BinderPage page) {
        int type = page.getType();
        // Videos come from the vector path and everything else from the background path; if that
        // path is still empty, the page stays queued and the poll keeps waiting.
        String path = (type == 30 || type == 70) ? page.getVectorPath() : page.getBackgroundPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (type == 30 || type == 70) {
            GalleryUtil.saveVideoToAlbum(ApplicationDelegate.getContext(), path);
        } else {
            savePage(page, withAnnotation);
        }
        super.publishProgress(++processedCount);

        removePendingPage(page);
    }

    private void markPageSkipped(BinderPage page) {
        super.publishProgress(++processedCount);

        removePendingPage(page);
    }

    private void showProgressDialog(int total) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(ApplicationDelegate.getString(R.string.Saving));
        progressDialog.setMax(total);
        progressDialog.setProgress(0);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
    }

    /**
     * Removes only the first equal entry, matched by equals.
     */
    private void removePendingPage(BinderPage page) {
        if (pendingPages == null) {
            return;
        }

        Iterator<BinderPage> itor = pendingPages.iterator();
        while (itor.hasNext()) {
            BinderPage i = itor.next();

            if (i != null && i.equals(page)) {
                itor.remove();
                break;
            }
        }
    }
}
