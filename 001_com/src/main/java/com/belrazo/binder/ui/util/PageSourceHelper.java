/*
 * Turns activity results from photo, video, picture and location pickers into Messages, runs each
 * through an ImageProcessor task and hands the processed Message to the caller's
 * PageSourceCallback. onActivityResult acts only on RESULT_OK and dispatches by request code.
 * Every handler builds a message with what set to MSG_PROCESS_BITMAP and its own arg1 value, and
 * most also put the result Intent under the key "data". The helper also creates photo files.
 * createPhotoFile records the file's absolute path in a static field, and the take-photo branch
 * later reads that path instead of the result Intent and then clears it. For that reason
 * createPhotoFile must run before the camera result arrives.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.imagepicker.ChoosePhotosActivityIntentWrapper;
import com.belrazo.binder.ui.task.ImageProcessor;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PageSourceHelper {

    private static Logger logger = LoggerFactory
                                         .getLogger(PageSourceHelper.class);

    /**
     * The yyyyMMdd_HHmmss pattern has second resolution, so files created within the same second
     * get the same name.
     */
    public static final SimpleDateFormat FILE_NAME_GENERATOR = new SimpleDateFormat(
            "yyyyMMdd_HHmmss");

    /**
     * Absolute path of the last file made by createPhotoFile; it is shared by all callers and
     * cleared after a take-photo result.
     */
    private static String currentPhotoPath;

    /**
     * Receives the Message produced by the ImageProcessor task, called from the task's
     * onPostExecute.
     */
    public interface PageSourceCallback {
        void onPostExecute(Message msg);
    }

    public static String getCurrentPhotoPath() {
        return currentPhotoPath;
    }

    public static void setCurrentPhotoPath(String currentPhotoPath) {
        PageSourceHelper.currentPhotoPath = currentPhotoPath;
    }

    /**
     * Resolves the album directory from its name; albumDirProvider holds a
     * DefaultAlbumDirProvider.
     */
    private abstract static class AlbumDirProvider {
        public abstract File resolveAlbumDir(String albumName);
    }

    private static class DefaultAlbumDirProvider extends AlbumDirProvider {

        private DefaultAlbumDirProvider() {
        }

        @Override
        public File resolveAlbumDir(String albumName) {
            // The album folder sits under the shared Pictures directory of external storage.
            return new File(Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
        }
    }

    private static AlbumDirProvider albumDirProvider = new DefaultAlbumDirProvider();

    private PageSourceHelper() {
    }

    /**
     * Returns null when external storage is not mounted or the folder cannot be created.
     */
    private static File getPhotoDir() {
        File storageDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageDir = albumDirProvider.resolveAlbumDir(getAlbumName());
            if (null != storageDir) {
                // mkdirs also returns false when the folder already exists, so failure counts only
                // if the folder is still missing.
                if (!storageDir.mkdirs()) {
                    if (!storageDir.exists()){
                        logger.debug("failed to create directory");
                        return null;
                    }
                }
            }
        }
        return storageDir;
    }

    /**
     * Names the temp file after the current time, giving a name of the form yyyyMMdd_HHmmss.jpg in
     * the cache folder.
     */
    public static File createTempImageFile() {
        String timeStamp = FILE_NAME_GENERATOR.format(new Date());
        return createTempImageFile(timeStamp);
    }

    /**
     * Null or empty base names throw IllegalArgumentException. Otherwise ".jpg" is appended, so
     * "scan" gives scan.jpg inside the app cache directory, and the File is only described, not
     * created on disk.
     */
    public static File createTempImageFile(String baseName) {
        if (TextUtils.isEmpty(baseName))
            throw new IllegalArgumentException("base name must be non-empty.");

        String imageFile = baseName+".jpg";
        return new File(getTempFolder(), imageFile);
    }

    public static File getTempFolder() {
        return ApplicationDelegate.getContext().getCacheDir();
    }

    /**
     * Always yields the literal album name, since formatting with "%s" returns the argument
     * unchanged.
     */
    private static String getAlbumName() {
        String result;

        result = String.format("%s", "ExampleApp");

        return result;
    }

    /**
     * Builds IMG_<timestamp>.jpg in the album folder and stores its absolute path for
     * onTakePhotoRequest; the file itself is not created here.
     */
    public static File createPhotoFile() {
        String timeStamp = FILE_NAME_GENERATOR.format(new Date());
        String imageFile = "IMG_" + timeStamp + ".jpg";
        File folder = getPhotoDir();
        File photoFile = new File(folder, imageFile);
        currentPhotoPath = photoFile.getAbsolutePath();
        return photoFile;
    }

    /**
     * Cancelled or failed results and unknown request codes are dropped without calling the
     * callback.
     */
    public static void onActivityResult(Context context, PageSourceCallback callback, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case AppDefs.REQUEST_CODE_PICK_PHOTO: {
                    onImageCropRequest(context, data, callback);
                    break;
                }
                case AppDefs.REQUEST_CODE_TAKE_PHOTO: {
                    onTakePhotoRequest(context, data,callback);
                    // Cleared after the handler has read it, so a later take-photo result without
                    // a fresh createPhotoFile call is logged and ignored.
                    PageSourceHelper.setCurrentPhotoPath(null);
                    break;
                }
                case AppDefs.REQUEST_CODE_PICK_VIDEOS: {
                    onRecordClipRequest(context, data, callback);
                    break;
                }
                case AppDefs.REQUEST_CODE_TAKE_VIDEO: {
                    onTakeVideoRequest(context, data, callback);
                    break;
                }
                case AppDefs.REQUEST_CODE_PICK_PHOTOS: {
                    onChoosePhotosRequest(context, data, callback);
                    break;
                }
                case AppDefs.REQUEST_CODE_INSERT_PICTURE: {
                    onInsertPictureRequest(context, data, callback);
                    break;
                }
                case AppDefs.REQUEST_CODE_LOCATION: {
                    onGeoLocationRequest(context, data, callback);
                    break;
                }
            }
        }

    }

    private static void onImageCropRequest(Context context, Intent data, PageSourceCallback callback) {
        // Passes the whole result Intent in the bundle, with an empty BitmapInfo as obj.
        Message msg = Message.obtain(null, AppDefs.MSG_PROCESS_BITMAP);
        msg.arg1 = 6;
        msg.obj = new ImageProcessor.BitmapInfo();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        msg.setData(bundle);
        processMessage(context, msg, callback);
    }

    private static void onTakePhotoRequest(Context context, Intent data, PageSourceCallback callback) {
        logger.debug("onTakePhotoRequest()");

        // The camera result Intent is not used; the image is found only through the saved path.
        if (TextUtils.isEmpty(PageSourceHelper.getCurrentPhotoPath())) {
            logger.error("onTakePhotoRequest() - filepath is empty");
            return;
        }

        Message msg = Message.obtain(null, AppDefs.MSG_PROCESS_BITMAP);
        msg.arg1 = 1;
        ImageProcessor.BitmapInfo result = new ImageProcessor.BitmapInfo();
        result.originalPath = PageSourceHelper.getCurrentPhotoPath();
        msg.obj = result;
        processMessage(context, msg, callback);
    }

    private static void onRecordClipRequest(Context context, Intent data, PageSourceCallback callback) {
        Message msg = Message.obtain(null, AppDefs.MSG_PROCESS_BITMAP);
        msg.arg1 = 4;
        msg.obj = new ImageProcessor.BelrazoClipInfo();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        msg.setData(bundle);
        processMessage(context, msg, callback);
    }

    private static void onTakeVideoRequest(Context context, Intent data, PageSourceCallback callback) {
        // video file URI
        Uri uri = data.getData();
        // Without a Uri no message is sent and the callback is never invoked.
        if (uri == null) {
            logger.error("onTakeVideoRequest(), it does not work well on some devices.");
            return;
        }

        Message msg = Message.obtain(null, AppDefs.MSG_PROCESS_BITMAP);
        msg.arg1 = 5;
        msg.obj = new ImageProcessor.BelrazoClipInfo();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        msg.setData(bundle);
        processMessage(context, msg, callback);

    }

    private static void onChoosePhotosRequest(Context context, Intent data, PageSourceCallback callback) {
        ChoosePhotosActivityIntentWrapper result = new ChoosePhotosActivityIntentWrapper(
                data);

        // Copies the wrapper's paths, then wraps each one in its own Intent whose data is the
        // parsed Uri, so two selected paths give a list of two Intents.
        List<String> paths = new ArrayList<String>();
        for (String path : result.getAssetPathList()) {
            paths.add(path);
        }

        List<Intent> retDatas = new ArrayList<Intent>();
        for (String path : paths) {
            Uri uri = Uri.parse(path);
            Intent i = new Intent();
            i.setData(uri);
            retDatas.add(i);
        }

        // pass the list to client
        Message msg = Message.obtain(null, AppDefs.MSG_PROCESS_BITMAP);
        msg.arg1 = 2;
        Bundle bundle = new Bundle();
        // ArrayList is Serializable, so the list goes into the bundle as one value; unlike the
        // other handlers, this message carries no obj.
        bundle.putSerializable("data", (Serializable) retDatas);
        bundle.putBoolean("original_size", result.isOriginalSize());
        msg.setData(bundle);
        processMessage(context, msg, callback);
    }

    private static void onInsertPictureRequest(Context context, Intent data, PageSourceCallback callback) {
        // A null Intent, or one without data, sends nothing, so the callback never fires.
        if (data == null) {
            return;
        }

        Uri uri = data.getData();
        if (uri == null) {
            logger.error("onInsertPictureRequest(), it does not work well on some devices.");
            return;
        }

        Message msg = Message.obtain(null, AppDefs.MSG_PROCESS_BITMAP);
        msg.arg1 = 7;
        msg.obj = new ImageProcessor.BitmapInfo();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        msg.setData(bundle);
        processMessage(context, msg, callback);

    }

    /**
     * Public, unlike the other handlers; it still requires non-null data and passes the whole
     * Intent on.
     */
    public static void onGeoLocationRequest(Context context, Intent data, PageSourceCallback callback) {
        if (data == null) {
            return;
        }

        Message msg = Message.obtain(null, AppDefs.MSG_PROCESS_BITMAP);
        msg.arg1 = 8;
        msg.obj = new ImageProcessor.BitmapInfo();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        msg.setData(bundle);
        processMessage(context, msg, callback);
    }

    /**
     * Each call runs a new ImageProcessor. Its onPostExecute result goes to the callback, and with
     * a null callback it is discarded.
     */
    private static void processMessage(Context context, final Message msg, final PageSourceCallback callback) {
        ImageProcessor task = new ImageProcessor(context) {
            protected void onMessageProcessed(Message m) {
                if(callback!=null) {
                    callback.onPostExecute(m);
                }
            }

            @Override
            protected void onPostExecute(Message o) {
                onMessageProcessed(o);
            }
        };
        task.execute(msg);
    }
}
