/*
 * Turns one BinderPage into a local file and hands it to another app through a share chooser,
 * downloading the page's content first when it is not yet on the device. onPreExecute decides on
 * the UI thread whether downloads are needed, shows a progress dialog and starts them. Download
 * callbacks report progress and remove entries from pendingPages as downloads finish or fail.
 * doInBackground renders at once when it can; otherwise it polls until pendingPages is empty and
 * renders again. onPostExecute dismisses the dialog and either opens a map view for type 90 pages
 * or sends the file with a MIME type chosen from the page type.
 */
package com.belrazo.binder.ui.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.JSONUtil;
import com.belrazo.binder.ui.util.UIDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A helper task to convert a BinderPage to image, video or html file for sharing or opening.
 */
public class OpenPageInTask extends AsyncTask<Boolean, Integer, File> {
    private static Logger log = LoggerFactory.getLogger(OpenPageInTask.class);

    private final Context context;
    /**
     * Passed through to BinderPageUtil.renderPage when the page is rasterized.
     */
    private PageElementsDataProvider dataProvider;
    private final BinderPage page;
    /**
     * Holds one entry per download still running for page, so the same page can appear twice.
     * Entries are added on the UI thread and removed from download callbacks while doInBackground
     * polls isEmpty on its own thread, which is why a synchronized Vector is used.
     */
    private final Vector<BinderPage> pendingPages = new Vector<>();

    /**
     * Created only when a download starts, so it stays null when the content is already local;
     * every use checks for null.
     */
    private ProgressDialog progressDialog;

    public OpenPageInTask(Context context, PageElementsDataProvider dataProvider, BinderPage page) {
        this.context = context;
        this.dataProvider = dataProvider;
        this.page = page;
    }

    /**
     * Matches with equals rather than identity. It returns false once every entry for the page has
     * been removed, so any later download callbacks are ignored.
     */
    private boolean isPagePending(BinderPage page) {
        if (pendingPages == null || pendingPages.isEmpty()) {
            return false;
        }
        for (BinderPage p : pendingPages) {
            if (p != null && p.equals(page)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPreExecute() {
        log.debug("onPreExecute()");

        // Runs on the UI thread before doInBackground, so the pending entries are in place before
        // the background poll first reads the list.
        if (needsDownload()) {
            // Add pending pages sync set.
            pendingPages.add(page);
            // Show progress dialog.
            showProgressDialog(100);
            // Download thumb contents.
            startDownloads();
        }
    }

    /**
     * Types 0 and 10 count as local once the background path is set, and types 20, 30, 50 and 70
     * once the vector path is set. Any other type, or a null page, needs no download.
     */
    private boolean needsDownload() {
        if (page != null) {
            int type = page.getType();
            switch (type) {
            case 0:
            case 10: {
                String path = page.getBackgroundPath();
                return TextUtils.isEmpty(path);
            }
            case 20:
            case 30:
            case 50:
            case 70:
                String path = page.getVectorPath();
                return TextUtils.isEmpty(path);
            default:
                // Don't need to download for other type
                // do nothing
            }
        }
        return false;
    }

    private void startDownloads() {
        if (page != null) {
            int type = page.getType();
            switch (type) {

            // Types 0 and 10 start the background download and then fall through into the vector
            // download, so both downloads report into onDownloadProgress under the same page.
            case 0:
            case 10: {
                // Two downloads run for this page, so queue one more pending entry for the second.
                pendingPages.add(page);
                // Download img path.
                page.downloadBackgroundPath(new EntityBase.OnDownloadListener() {
                    @Override
                    public void onProgressUpdate(String requestId, long completed, long totalBytes) {
                        if (isPagePending(page)) {
                            onDownloadProgress(page, completed, totalBytes);
                        }
                    }

                    // Completion is not handled here. The entry is removed when a progress
                    // callback reports completed equal to totalBytes, or -1 on either side.
                    @Override
                    public void onComplete(String requestId, String absolutePath) {
                    }

                    @Override
                    public void onError(String requestId, int errorCode, String errorMsg) {
                    }
                });
            }
            // fall through to download the vector data as well
            case 20:
            case 30:
            case 50:
            case 70:
                // Download vector data path.
                page.downloadVectorPath(new EntityBase.OnDownloadListener() {
                    @Override
                    public void onProgressUpdate(String requestId, long completed, long totalBytes) {
                        if (isPagePending(page)) {
                            onDownloadProgress(page, completed, totalBytes);
                        }
                    }

                    // Same as above: removal happens only through the progress callback.
                    @Override
                    public void onComplete(String requestId, String absolutePath) {
                    }

                    @Override
                    public void onError(String requestId, int errorCode, String errorMsg) {
                    }
                });
                break;

            default:
                // Don't need to download for other type
                // do nothing
                break;
            }
        }
    }

    /**
     * <code>params[0]</code>: boolean withAnnotation
     */
    @Override
    protected File doInBackground(Boolean... params) {
        // With no argument the task returns null, and onPostExecute then shows the not-ready toast
        // unless the page is type 90.
        if (params == null || params.length == 0) {
            return null;
        }

        boolean withAnnotation = params[0];
        // This first attempt succeeds when the content is already local. It returns null for types
        // without a render case, such as 90.
        File f = renderToFile(withAnnotation);
        if (f != null) {
            log.debug("doInBackground(), local path: " + f);
            return f;
        }

        log.debug("doInBackground(), downloading...");
        // wait for the pendingPages to be downloaded completely
        try {
            // Polls every 500 ms. If no download was started the list is already empty and the
            // loop ends at once; otherwise it ends only when every pending entry has been removed
            // by a progress callback.
            while (!pendingPages.isEmpty()) {
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        log.debug("doInBackground(), downloaded");

        return renderToFile(withAnnotation);
    }

    @Override
    protected void onPostExecute(File file) {
        // Runs on the UI thread after doInBackground. A null file still reaches openOrShareFile,
        // which handles type 90 pages without a file and otherwise shows a toast.
        log.debug("onPostExecute(), local path: " + file);
        // Dismiss progress dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // open image with other application
        openOrShareFile(file, getMimeType(page));
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Values come from publishProgress in the download callbacks and are delivered here on the
        // UI thread as percentages that fit the dialog's maximum of 100.
        if (values != null && values.length > 0) {
            int progress = values[0];

            // Update progress dialog.
            if (progressDialog != null) {
                progressDialog.setProgress(progress);
            }
        }
    }

    private File renderToFile(boolean withAnnotation) {
        if (page == null) {
            // no this page
            log.warn("process(), no this page");
            return null;
        }

        int type = page.getType();

        // Types 0, 10 and 50 are rasterized to a PNG, while types 20, 30 and 70 share the
        // downloaded vector file as it is. Every other type yields null.
        switch (type) {
        case 0:
        case 10:
        case 50:
            Bitmap bitmap = BinderPageUtil.renderPage(dataProvider, page, withAnnotation);
            if (bitmap == null) {
                return null;
            }

            FileOutputStream out = null;
            try {
                // The file goes into the external cache directory. Returning it from inside the
                // try still runs the finally block, which closes the stream.
                File file = createTempFile(ApplicationDelegate.getContext(), page, ".png");
                if (file == null) {
                    return null;
                }
                out = new FileOutputStream(file);
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                return file;

            } catch (IOException e) {
                // After logging, control reaches the break and the method returns null.
                log.error("Error when save bitmap.", e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
        case 20:
        case 30:
        case 70:
            // use the vector path directly.
            String path = page.getVectorPath();
            // An empty path means the download has not finished, so null is returned and
            // doInBackground waits before trying again.
            if (!TextUtils.isEmpty(path)) {
                return new File(path);
            }
            break;
        }
        return null;
    }

    /**
     * Called with 100 so the maximum matches the percentages computed in onDownloadProgress.
     */
    private void showProgressDialog(int total) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(ApplicationDelegate.getString(R.string.Downloading));
        progressDialog.setMax(total);
        progressDialog.setProgress(0);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
    }

    private void openOrShareFile(File localFile, String contentType) {
        if (context == null) {
            return;
        }

        // Type 90 pages open as a map location built from the geo_location tag; the rendered file
        // is not used for them.
        if (page != null &&
                page.getType() == 90) {
            // is Location Message
            String geoLocation = page.getPageTags().get("geo_location");

            if (TextUtils.isEmpty(geoLocation)) {
                log.error("getLocation() geoLocation null ");
                return;
            }
            // The location entry is expected to be a JSONObject holding lat and lng. A missing
            // tag, map or object is logged and nothing is opened.
            Map<String, Object> map = JSONUtil.parse(geoLocation);
            if (map == null) {
                log.error("getLocation() map null ");
                return;
            }
            String title = (String) map.get("title");
            if (TextUtils.isEmpty(title)) {
                title = "";
            }
            Object location = map.get("location");
            if (location instanceof JSONObject) {
                double lat = 0;
                double lng = 0;
                // If lat or lng cannot be read, whichever value was not read stays 0.
                try {
                    lat = ((JSONObject) location).getDouble("lat");
                    lng = ((JSONObject) location).getDouble("lng");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Example: lat 31.2, lng 121.5 and title Office give geo:31.2,121.5?q=Office. An
                // empty title leaves a bare ?q= at the end.
                Uri mUri = Uri.parse("geo:" + lat + "," + lng + "?q=" + title);
                Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                context.startActivity(mIntent); // 启动调用
            } else {
                log.error("getLocation() ! location instanceof JSONObject ");

            }
            return;
        }
        if (localFile != null && localFile.exists()) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);

            // The authority is the package name plus .fileprovider. It must match a FileProvider
            // declared in the manifest whose paths include the file's directory, or getUriForFile
            // throws IllegalArgumentException.
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", localFile));
            // Lets the receiving app read the content URI without holding storage permissions.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            shareIntent.setType(contentType);
            context.startActivity(Intent.createChooser(shareIntent,
                    ApplicationDelegate.getString(R.string.Open_in)));
        } else {
            // Reached when rendering returned null or the file is gone, including after a failed
            // or interrupted download.
            UIDevice.showLongToast(ApplicationDelegate.getContext(),
                    ApplicationDelegate.getString(R.string.Resource_are_not_ready_for_sharing_Please_try_again));
        }
    }

    private void onDownloadProgress(BinderPage page, long completed, long totalBytes) {
        // A total of 0 is skipped, which also keeps the percentage from dividing by zero.
        if (totalBytes == 0) {
            return;
        }
        // Reaching the total removes one pending entry. With two downloads for a page, the first
        // completion leaves the other entry, so isPagePending stays true for the remaining
        // download.
        if (completed == totalBytes) {
            onDownloadComplete(page);
        }
        // A value of -1 on either side marks a failed download. It also removes one entry, so
        // doInBackground can stop waiting.
        if (completed == -1 || totalBytes == -1) {
            onDownloadFailed(page);
        }

        // Example: 512 of 2048 bytes gives 512 * 1.0 / 2048 = 0.25, times 100 = 25. Multiplying by
        // 1.0 first avoids the integer division that would give 0.
        int progress = (int) (completed * 1.0 / totalBytes * 100.0);
        super.publishProgress(progress);
    }

    private void onDownloadFailed(BinderPage page) {
        // Remove this page from pending list.
        removePendingPage(page);
    }

    private void onDownloadComplete(BinderPage page) {
        // Update progress to 100.
        super.publishProgress(100);
        // Remove this page from pending list.
        removePendingPage(page);
    }

    /**
     * The prefix is the base name of the page name, or the page id when that is empty. The tmp_
     * prefix keeps it at least three characters long, which File.createTempFile requires, and
     * createTempFile inserts a generated part between prefix and suffix so repeated shares get
     * distinct files.
     */
    private File createTempFile(final Context context, final BinderPage page, String surfixIn) {
        try {
            String prefix = FilenameUtils.getBaseName(BinderPageUtil.getPageName(page));
            if (TextUtils.isEmpty(prefix)) {
                prefix = page.getId();
            }
            String suffix = surfixIn;
            if (TextUtils.isEmpty(suffix)) {
                suffix = getFileSuffix(page);
            }
            File file = File.createTempFile("tmp_" + prefix, suffix,
                    context.getExternalCacheDir());
            return file;
        } catch (IOException e) {
            log.error("Error when create temp file.", e);
        }
        return null;
    }

    /**
     * Type 20 maps to .html and 50 to .pdf. Other types take the extension of the original
     * document name, then of the page name, so report.docx gives .docx; when both names are empty
     * the suffix is empty.
     */
    private String getFileSuffix(BinderPage page) {
        int type = page.getType();
        switch (type) {
        case 20:
            return ".html";
        case 50:
            return ".pdf";
        default:
            String originalName = page.getOriginalDocumentName();
            if (!TextUtils.isEmpty(originalName)) {
                return "." + FilenameUtils.getExtension(originalName);
            }
            String name = page.getName();
            if (!TextUtils.isEmpty(name)) {
                return "." + FilenameUtils.getExtension(name);
            }
            return "";
        }
    }

    /**
     * Removes only the first matching entry, so each finished download removes one of the
     * entries queued for the page.
     */
    private void removePendingPage(BinderPage page) {
        if (pendingPages != null) {
            // The iterator's own remove is used because removing through the Vector while
            // iterating would throw ConcurrentModificationException.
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

    private String getMimeType(BinderPage page) {
        if (page == null) {
            return null;
        }

        switch (page.getType()) {
        case 0:
            return "image/*";
        case 10:
            return "image/*";
        case 50:
            return "image/*";
        case 30:
            return "video/*";
        case 70:
            return "video/*";
        case 40:
            return "audio/*";
        case 20:
            return "text/html";
        case 60:
            return "text/plain";
        case 80:
            return "image/*";
        default:
            return null;
        }
    }
}
