/*
 * Turns a feed, file or page into a download choice. The entry points resolve a page list and a
 * raw resource, chooseDownload decides what to fetch, and the relative URI it builds goes to an
 * OnDownloadCallback, which does the fetching. When the pages carry annotations, a dialog first
 * lets the user choose between annotated pages and the raw resource. download() is separate: it
 * queues an absolute Uri with the system DownloadManager into the public Downloads folder.
 */
package com.belrazo.binder.ui.util;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.SparseIntArray;
import android.widget.ArrayAdapter;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.files.PageElementsDataProvider;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Download binder file (pages)
 */
public class DownloadUtils {
    private static Logger logger = LoggerFactory.getLogger(DownloadUtils.class);

    private DownloadUtils() {
    };

    public static void download(Context context, Uri path, String name) {
        if (path == null) {
            logger.error("download(), invalid path");
            // show error toast message
            UIDevice.showToastMessage(context, context.getString(R.string.Download_failed_please_try_again, name));
            return;
        }
        // Unlike the null-path case, this exit only logs and shows no toast.
        if (!UIDevice.isDownloadManagerEnabled(context)) {
            logger.error("download(), sd card is not exist");
            return;
        }

        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(path);
        // The file is saved under name in the public Downloads directory. name must be non-null,
        // because it is also the title and is lower-cased for the MIME lookup.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
        request.setTitle(name);
        request.setDescription(ApplicationDelegate.getString(R.string.belrazo_app_name));
        request.allowScanningByMediaScanner();
        // The notification stays visible after completion, and both Wi-Fi and mobile networks may
        // carry the transfer.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI|DownloadManager.Request.NETWORK_MOBILE);
        request.setMimeType(MimeUtil.getMimeType(name.toLowerCase()));
        dm.enqueue(request);

        // enqueue returns at once, so this toast means the request was queued, not that the
        // download finished.
        UIDevice.showLongToast(context, R.string.Downloading);
    }

    //================================================
    // download BinderFeed
    //================================================
    public interface OnDownloadCallback {
        /**
         * Gets a URI of the form '/<resourceSequence>?d=' for the raw file.
         */
        public void onDownloadResource(String uri, BinderResource resource);

        /**
         * isRawFile is true only from downloadPage, for one page's own content, and false for the
         * combined PDF request from downloadPages.
         */
        public void onDownloadPages(String uri, List<BinderPage> pages, boolean isRawFile);
    }

    public static void downloadByFeed(Context context, PageElementsDataProvider dataProvider, BinderFeed feed, OnDownloadCallback callback) {
        if (feed == null) {
            return;
        }

        List<BinderPage> pages = feed.getPages();
        // The resource is looked up in this order: the feed's original resource, then its
        // resource, then its file's original resource. It may still be null, which chooseDownload
        // tolerates.
        BinderResource resource = feed.getOriginalResource();
        if (resource == null) {
            resource = feed.getResource();
        }
        if (resource == null) {
            BinderFile file = feed.getFile();
            if (file != null) {
                resource = file.getOriginalResource();
            }
        }

        chooseDownload(context, pages, resource, dataProvider, callback);
    }

    public static void downloadByFile(Context context, PageElementsDataProvider dataProvider, BinderFile file, OnDownloadCallback callback) {
        if (file == null) {
            return;
        }

        List<BinderPage> pages = file.getPages();
        BinderResource resource = file.getOriginalResource();
        // Unlike a feed, a file has no fallback resource.
        chooseDownload(context, pages, resource, dataProvider, callback);
    }

    public static void downloadByPage(Context context, PageElementsDataProvider dataProvider, BinderPage page, OnDownloadCallback callback) {
        if (page == null) {
            return;
        }

        // A page is downloaded as its whole containing file. A page without a file does nothing,
        // because downloadByFile returns on null.
        BinderFile f = page.getFile();
        downloadByFile(context, dataProvider, f, callback);
    }

    /**
     * Decision order: with no pages, only the resource is used, and nothing happens if it is null
     * too. If the first page is type 0, all pages go straight to downloadPages. If BinderPageUtil
     * reports annotations, the user chooses. Otherwise the raw resource is used, and without one a
     * single page is fetched by itself and several pages as a combined request.
     */
    private static void chooseDownload(final Context context, final List<BinderPage> pages,
                                       final BinderResource resource,
                                       PageElementsDataProvider dataProvider,
                                       final OnDownloadCallback callback) {
        if (pages != null && pages.size() > 0) {
            // Only the first page's type decides this for the whole list.
            if (pages.get(0).getType() == 0) {
                // pages of type 0 are downloaded directly
                downloadPages(pages, callback);
                return;
            }

            if (BinderPageUtil.hasAnnotations(dataProvider, pages)) {
                // show a dialog to let user choose to download 
                showDownloadDialog(context, pages, resource, callback);
                return;
            }

            if (resource != null) {
                // download the raw file from resource
                downloadResource(resource, callback);
            } else {
                // download generated pages
                if (pages.size() == 1) {
                    downloadPage(pages.get(0), callback);

                } else {
                    downloadPages(pages, callback);
                }
            }
        } else {
            downloadResource(resource, callback);
        }
    }

    private static void downloadPages(List<BinderPage> pages, OnDownloadCallback callback) {

        if (pages == null) {
            return;
        }

        // Joins the page sequence numbers with commas; for example, sequences 3, 4 and 7 give
        // '3,4,7' once the trailing comma is cut. At least one page is needed, otherwise substring
        // gets -1 and throws. chooseDownload only arrives here with a non-empty list.
        String pagesStr = "";
        for (int i = 0; i < pages.size(); i++) {
            pagesStr = pagesStr + pages.get(i).getSequence() + ",";
        }

        pagesStr = pagesStr.substring(0, pagesStr.length() - 1);

        // The type is fixed to pdf and d is left empty. The URI is relative; resolving it is left
        // to the callback.
        String uri = "/download?d=&type=pdf&pages=" + pagesStr;
        if (callback != null) {
            callback.onDownloadPages(uri, pages, false);
        }
    }

    private static void showDownloadDialog(final Context context, final List<BinderPage> pages,
                                           final BinderResource resource,
                                           final OnDownloadCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // The click handler compares adapter item IDs against these keys (101 and 102), so the
        // adapter built from ids has to report them through getItemId.
        SparseIntArray ids = new SparseIntArray();
        final int ID_DOWNLOAD_IMAGES_WITH_ANNOTATIONS = 101;
        final int ID_DOWNLOAD_IMAGES_WITHOUT_ANNOTATIONS = 102;
        ids.put(ID_DOWNLOAD_IMAGES_WITH_ANNOTATIONS, R.string.Image_with_Annotation);
        ids.put(ID_DOWNLOAD_IMAGES_WITHOUT_ANNOTATIONS, R.string.Image_without_Annotation);

        final ArrayAdapter<String> arrayAdapter = AndroidUtils.createArrayAdapter(context, ids);

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int which) {
                int id = (int) arrayAdapter.getItemId(which);
                switch (id) {
                    case ID_DOWNLOAD_IMAGES_WITH_ANNOTATIONS:
                        // download pages
                        downloadPages(pages, callback);
                        break;
                    // Without a resource this choice does nothing.
                    case ID_DOWNLOAD_IMAGES_WITHOUT_ANNOTATIONS:
                        // download raw file resource
                        if (resource != null) {
                            downloadResource(resource, callback);
                        }
                        break;
                }
            }
        });

        // Cancel only dismisses the dialog; no callback fires.
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    private static void downloadResource(BinderResource resource, OnDownloadCallback callback) {
        if (resource != null) {
            // For example, resource sequence 42 gives '/42?d='.
            String uri = "/" + resource.getSequence() + "?d=";
            if (callback != null) {
                callback.onDownloadResource(uri, resource);
            }
        }
    }

    private static void downloadPage(BinderPage page, OnDownloadCallback callback) {
        if (page == null) {
            return;
        }

        String uri;
        // Page types 30 and 70 use the vector sequence and every other type uses the background
        // sequence. For example, page 5 with background 9 gives '/5/9?d='.
        if (page.getType() == 30 || page.getType() == 70) {
            uri = "/" + page.getSequence() + "/" + page.getVectorSequence() + "?d=";
        } else {
            uri = "/" + page.getSequence() + "/" + page.getBackgroundSequence() + "?d=";
        }

        if (callback != null) {
            callback.onDownloadPages(uri, Arrays.asList(page), true);
        }
    }

}
