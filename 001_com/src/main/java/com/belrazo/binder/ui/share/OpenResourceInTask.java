/*
 * Makes a BinderResource's file shareable. It downloads the file when the resource has no local
 * path, copies it into the app's temp folder under its own name, and offers the copy to other apps
 * through a chooser. onPreExecute starts the download and shows a progress dialog, and the
 * download listener updates progress and removes the resource from pendingResources on completion
 * or error. doInBackground copies at once when possible; otherwise it polls until the list is
 * empty and copies again. The MIME type is chosen during the copy and read in onPostExecute.
 */
package com.belrazo.binder.ui.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.UIDevice;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A helper task to copy a binder resource to a temp file for sharing or opening.
 */
public class OpenResourceInTask extends AsyncTask<Boolean, Integer, File> {
    private static Logger log = LoggerFactory.getLogger(OpenResourceInTask.class);

    private final Context context;
    private final BinderResource resource;
    /**
     * Holds at most one entry, the resource itself, added in onPreExecute. Its presence tells the
     * download callbacks the task is still waiting, and the synchronized Vector lets
     * doInBackground poll it while callbacks remove it.
     */
    private final Vector<BinderResource> pendingResources = new Vector<>();

    private ProgressDialog progressDialog;

    /**
     * Set on the background thread by copyToTempFolder and read in onPostExecute; AsyncTask makes
     * writes in doInBackground visible there. It stays null when the copy never reaches that step.
     */
    private String mimeType;

    public OpenResourceInTask(Context context, BinderResource resource) {
        this.context = context;
        this.resource = resource;
    }

    @Override
    protected void onPreExecute() {
        log.debug("onPreExecute()");

        // Runs on the UI thread, so the entry is added before doInBackground starts polling.
        if (needsDownload()) {
            // Add pending resources sync set.
            pendingResources.add(resource);
            // Show progress dialog.
            showProgressDialog(100);
            // Download resource.
            startDownload();
        }
    }

    private boolean needsDownload() {
        if (resource != null) {
            String path = resource.getPath();
            return TextUtils.isEmpty(path);
        }
        return false;
    }

    /**
     * Every callback first checks that the resource is still pending, so any events after
     * completion or error are ignored.
     */
    private void startDownload() {
        // Download resource file.
        resource.download(new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate(String requestId, long completed, long totalBytes) {
                if (resource != null && pendingResources.contains(resource)) {
                    onDownloadProgress(completed, totalBytes);
                }
            }

            @Override
            public void onComplete(String requestId, String resPath) {
                if (resource != null && pendingResources.contains(resource)) {
                    onDownloadComplete(resource);
                }
            }

            @Override
            public void onError(String requestId, int errCode, String errMsg) {
                // An error also removes the entry so doInBackground stops waiting. The copy is
                // then retried with whatever path the resource has at that point.
                if (resource != null && pendingResources.contains(resource)) {
                    removePendingResource(resource);
                }
            }
        });
    }

    /**
     * <code>params[0]</code>: boolean withAnnotation
     */
    @Override
    protected File doInBackground(Boolean... params) {
        // With no argument the task returns null and onPostExecute shows the not-ready toast.
        if (params == null || params.length == 0) {
            return null;
        }

        boolean withAnnotation = params[0];
        File f = prepareFile(withAnnotation);
        if (f != null) {
            log.debug("doInBackground(), local path: " + f);
            return f;
        }

        log.debug("doInBackground(), downloading...");
        // wait for the pending resources to be downloaded completely
        try {
            // Polls every 500 ms until onComplete or onError removes the entry. When no download
            // was started, the list is already empty.
            while (!pendingResources.isEmpty()) {
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        log.debug("doInBackground(), downloaded");

        return prepareFile(withAnnotation);
    }

    @Override
    protected void onPostExecute(File file) {
        log.debug("onPostExecute(), local path: " + file);
        // Dismiss progress dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // open file with other application
        openOrShareFile(file, mimeType);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (values != null && values.length > 0) {
            int progress = values[0];

            // Update progress dialog.
            if (progressDialog != null) {
                progressDialog.setProgress(progress);
            }
        }
    }

    private File prepareFile(boolean withAnnotation) {
        if (resource == null) {
            // no this file resource
            log.warn("process(), no this file");
            return null;
        }
        // copy resource file to tmp folder.
        return copyToTempFolder(resource);
    }

    private File copyToTempFolder(BinderResource resource) {
        if (resource == null) {
            // no this file resource
            log.warn("saveResource(), failed");
            return null;
        }

        String path = resource.getPath();
        // An empty path means the file is not local yet. Null is returned so doInBackground waits
        // for the download and calls again.
        if (!TextUtils.isEmpty(path)) {
            // share media files.
            mimeType = getMimeType(resource);

            String srcFileName = resource.getName();
            if (TextUtils.isEmpty(srcFileName)) {
                return null;
            }

            String srcFilePath = resource.getPath();
            if (TextUtils.isEmpty(srcFilePath)) {
                return null;
            }

            String tmpFolder = ApplicationDelegate.getTempFolder();
            if (TextUtils.isEmpty(tmpFolder)) {
                return null;
            }

            // getName keeps only the last path segment, so a/b/photo.jpg copies to photo.jpg.
            // Empty, . and .. are rejected so the destination is always a file directly inside the
            // temp folder.
            String distFileName = FilenameUtils.getName(srcFileName);
            if (TextUtils.isEmpty(distFileName) || ".".equals(distFileName) || "..".equals(distFileName)) {
                return null;
            }

            File srcFile = new File(resource.getPath());
            File distFile = new File(tmpFolder, distFileName);
            try {
                // Passing false gives the copy a new modification time instead of the source's. A
                // file of the same name already in the temp folder is overwritten.
                FileUtils.copyFile(srcFile, distFile, false);
                return distFile;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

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

        if (localFile != null && localFile.exists()) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);

            // Same authority rule as in the page task: the provider's paths must cover the temp
            // folder, or getUriForFile throws.
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", localFile));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            shareIntent.setType(contentType);
            context.startActivity(Intent.createChooser(shareIntent,
                    ApplicationDelegate.getString(R.string.Open_in)));
        } else {
            UIDevice.showLongToast(ApplicationDelegate.getContext(),
                    ApplicationDelegate.getString(R.string.Resource_are_not_ready_for_sharing_Please_try_again));
        }
    }

    private void onDownloadProgress(long completed, long totalBytes) {
        // Completion and failure arrive through onComplete and onError here, so this only
        // publishes the percentage. Example: 300 of 1200 bytes gives 25. A total of 0 is skipped.
        if (totalBytes == 0) {
            return;
        }

        int progress = (int) (completed * 1.0 / totalBytes * 100.0);
        super.publishProgress(progress);
    }

    private void removePendingResource(BinderResource resource) {
        pendingResources.remove(resource);
    }

    private void onDownloadComplete(BinderResource resource) {
        // Update progress to 100.
        super.publishProgress(100);
        // Remove this resource from pending list.
        pendingResources.remove(resource);
    }

    private String getMimeType(BinderResource resource) {
        if (resource == null) {
            return null;
        }

        // The type comes from the first page of the resource's file. Type 50 maps to
        // application/pdf because the original file is shared, not a rendered image.
        BinderPage page = resource.getFile().getFirstPage();
        if (page != null) {
            switch (page.getType()) {
            case 0:
                return "image/*";
            case 10:
                return "image/*";
            case 50:
                return "application/pdf";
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
                break;
            }
        }

        // No first page, or an unlisted type, falls back to text/plain, so the intent never goes
        // out without a type.
        return "text/plain";
    }
}
