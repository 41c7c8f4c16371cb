/*
 * Starts system pickers for images and videos and saves bitmaps and video files into a fixed
 * subfolder of the public Pictures or Movies directory. It has the media scanner index what it
 * saves and can look up a file path for a content Uri. The Fragment-based single-photo and video
 * pickers ask for read-storage permission first and launch only when it is already granted. Saved
 * pictures are named filename + '.jpg', and exist() tests that same path.
 */
package com.belrazo.binder.ui.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.imagepicker.ChoosePhotosActivityIntentWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Operations to Gallery, Album.
 */
public class GalleryUtil {

    private static Logger logger = LoggerFactory.getLogger(GalleryUtil.class);

    private GalleryUtil() {
    };

    /**
     * The Activity variant launches the picker with no permission check.
     */
    public static void pickPhoto(Activity source, int requestCode) {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");
        source.startActivityForResult(i, requestCode);
    }

    // call the photo gallery
    public static void pickPhoto(Fragment fragment, int requestCode) {
        if (fragment == null) return;

        // The true branch requests the permission, so isPermissionDenied here signals that access
        // is still missing. When a rationale should be shown, it asks again without an explanation.
        if (AndroidUtils.isPermissionDenied(fragment.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // The picker is not started in this call. The outcome reaches the fragment's
            // onRequestPermissionsResult under REQUEST_CODE_PICK_PHOTOS_PERMISSION, and
            // requestCode is not kept.
            fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, AppDefs.REQUEST_CODE_PICK_PHOTOS_PERMISSION);
        } else {
            Intent i = new Intent(Intent.ACTION_PICK);
            i.setType("image/*");
            fragment.startActivityForResult(i, requestCode);
        }
    }

    /**
     * The multi-photo picker starts through ChoosePhotosActivityIntentWrapper rather than a system
     * intent, with no permission check here.
     */
    public static void pickPhotos(Activity source, int requestCode) {
        ChoosePhotosActivityIntentWrapper wrapper = new ChoosePhotosActivityIntentWrapper(source);
        wrapper.startActivityForResult(source,requestCode);
    }

    /**
     * context builds the wrapper, while the fragment receives the activity result.
     */
    public static void pickPhotos(Context context, Fragment fragment, int requestCode) {
        if (fragment == null) return;
        
        ChoosePhotosActivityIntentWrapper wrapper = new ChoosePhotosActivityIntentWrapper(context);
        wrapper.startActivityForResult(fragment,requestCode);
    }

    public static void pickVideos(Activity source, int requestCode) {
        Intent i = null;
        // GET_CONTENT with EXTRA_LOCAL_ONLY asks providers for items already on the device.
        i = new Intent(Intent.ACTION_GET_CONTENT);
        i.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        i.setType("video/*");
        source.startActivityForResult(i, requestCode);
    }

    public static void pickVideos(Fragment fragment, int requestCode) {

        if (fragment == null) return;

        if (AndroidUtils.isPermissionDenied(fragment.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // As in pickPhoto, this call only requests permission, here under
            // REQUEST_CODE_PICK_VIDEO_PERMISSION.
            fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, AppDefs.REQUEST_CODE_PICK_VIDEO_PERMISSION);
        } else {
            Intent i = null;
            i = new Intent(Intent.ACTION_GET_CONTENT);
            i.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            i.setType("video/*");
            fragment.startActivityForResult(i, requestCode);
        }
    }

    /**
     * get the folder of Pictures to store the files
     */
    private static String getPicturesFolder(Context context) {
        File app_folder = null;
        // Without app-specific external storage, the folder goes under internal files storage as
        // <filesDir>/Pictures/<subfolder>. Otherwise it is the shared public Pictures directory.
        // The path is returned without creating anything.
        if (context.getExternalFilesDir(null) == null) {
            app_folder = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        } else {
            app_folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }

        File f = new File(app_folder, "Nimbus");
        return f.getAbsolutePath();
    }

    private static String getMoviesFolder(Context context) {

        File app_folder = null;
        // Same rule as getPicturesFolder, with the Movies directory.
        if (context.getExternalFilesDir(null) == null) {
            app_folder = new File(context.getFilesDir(), Environment.DIRECTORY_MOVIES);
        } else {
            app_folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        }

        File f = new File(app_folder, "Nimbus");
        return f.getAbsolutePath();
    }

    /**
     * check file exists or not
     */
    public static boolean exist(String filename) {
        if (TextUtils.isEmpty(filename))
            return false;
        // Checks the path saveToAlbum writes; for example, a name 'scan' is looked up as scan.jpg
        // in the pictures subfolder.
        File f = new File(getPicturesFolder(ApplicationDelegate.getInstance().getApplication()), filename + ".jpg");
        return f.exists();
    }

    public static void saveToAlbum(Context context, Bitmap bmp, String filename) {

        if (bmp == null || TextUtils.isEmpty(filename)) return;

        // We need a folder to save our pictures
        File root = new File(getPicturesFolder(context));
        // If this folder does not exist
        if (!root.exists()) {
            // We create it
            root.mkdir();
        }

        File src_file = new File(getPicturesFolder(context), filename + ".jpg");
        // An existing file with this name is overwritten, because FileOutputStream truncates it.
        if (!src_file.exists()) {
            try {
                src_file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(src_file);
            // Quality 100 is the JPEG maximum. bmp goes to ImageRecycler.recycle only when the
            // stream opened, so callers should not reuse it after a successful call.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            ImageRecycler.recycle(bmp);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The scan runs even when writing failed, because the exceptions above are only printed.
        scanMediaFile(context, src_file.getAbsolutePath());
    }

    private static void scanMediaFile(Context context, String file_path) {
        String[] paths = new String[]{file_path};
        // Types are matched to paths by index, so with one path only image/jpeg applies.
        String[] mimeTypes = new String[]{"image/jpeg", "video/*"};
        MediaScannerConnection.scanFile(context, paths, mimeTypes, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                logger.debug("onScanCompleted path=" + path);
            }
        });
    }

    public static void saveVideoToAlbum(Context context, String file_path) {

        if (file_path == null) return;
        File src_file = new File(file_path);
        File pic_dir = new File(getMoviesFolder(context));
        if (!pic_dir.exists()) {
            // We create it
            pic_dir.mkdir();
        }
        // The copy is named after the source plus '.mp4'; a source /cache/rec gives rec.mp4, and
        // one already named rec.mp4 gives rec.mp4.mp4.
        File dst_file = new File(pic_dir.getAbsolutePath(), src_file.getName() + ".mp4");

        try {
            FileUtils.copyFile(src_file, dst_file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The scan broadcast is sent even when the copy failed.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(dst_file)));
    }

    /**
     * Reads the MediaStore DATA column of the first row. It returns null for a null Uri, a failed
     * query, no rows or a missing column, and closes the cursor on every path that opened one.
     */
    public static String getFilePathFromContent(Context context, Uri uri) {
        if (uri == null) return null;
        String[] filepathCol = {MediaStore.Images.Media.DATA};
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(uri, filepathCol, null, null, null);
        logger.debug("file path=" + uri.toString());
        if (cursor == null) {
            logger.error("Cursor is null at file path " + uri);
            return null;
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        int colIndex = cursor.getColumnIndex(filepathCol[0]);
        String sourceFile = colIndex < 0 ? null : cursor.getString(colIndex);
        cursor.close();
        return sourceFile;
    }


}
