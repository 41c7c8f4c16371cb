/*
 * Runs image and video file work off the main thread for one request Message. Its arg1 picks an
 * ACTION_* case, and the result is a new Message that echoes arg1, sets a completion code in what,
 * and carries the filled-in BitmapInfo, List<BitmapInfo> or BelrazoClipInfo in obj. Photo cases
 * turn an intent Uri into a file path, then pass it to processBitmap. processBitmap downsamples
 * large images with EXIF orientation applied, writes copies and thumbnails, and records the final
 * dimensions. Video cases read metadata with MediaMetadataRetriever, grab one frame, and save a
 * scaled background JPEG and a thumbnail JPEG.
 */
package com.belrazo.binder.ui.task;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.util.ImageResizer;
import com.belrazo.binder.ui.location.MXPlace;
import com.belrazo.binder.ui.util.BitmapHelper;
import com.belrazo.binder.ui.util.ExifBitmapUtils;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.PageSourceHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Takes a Message as input and returns a Message as the result. doInBackground reads only the
 * first parameter.
 */
public class ImageProcessor extends AsyncTask<Message, Integer, Message> {
    public static final String EXTRA_SOURCE_FILE = "sourceFile";
    public static final String EXTRA_TARGET_FOLDER = "targetFolder";
    /**
     * Bundle key for the request payload. ACTION_PICK_PHOTOS stores a Serializable List<Intent>
     * under it; the single-photo, insert, geo and video cases store one Parcelable Intent.
     */
    public static final String EXTRA_DATA = "data";
    /**
     * Bundle boolean read only by ACTION_PICK_PHOTOS; it is false when absent.
     */
    public static final String EXTRA_ORIGINAL_SIZE = "original_size";
    /**
     * Used to resolve content Uris. When it is null, the pick, insert and geo cases skip all work
     * and return with obj unset.
     */
    private final Context context;

    /**
     * The caller supplies originalPath, and processBitmap fills path, thumbnailPath, outWidth and
     * outHeight. tags is set only by ACTION_GEO_LOCATION.
     */
    public static class BitmapInfo implements Serializable {
        public String path;
        public String originalPath;
        public String thumbnailPath;
        public int outWidth;
        public int outHeight;
        public boolean useOriginalSize;
        public Map<String, String> tags;
    }

    /**
     * Describes one clip. path is the input for ACTION_CREATE_RECORD and is filled in by the video
     * cases. backgroupPath and thumbnailPath point to JPEGs cut from one frame, and length holds
     * the metadata duration in milliseconds.
     */
    public static class BelrazoClipInfo implements Serializable {
        public String path;
        public String backgroupPath;
        public String thumbnailPath;
        public int width;
        public int height;
        public long startTime;
        public long length;
        public String name;

        @Override
        public String toString() {
            return new ToStringBuilder(this).
                    append("path", path).
                    append("backgroupPath", backgroupPath).
                    append("thumbnailPath", thumbnailPath).
                    append("width", width).
                    append("height", height).
                    append("startTime", startTime).
                    append("length", length).
                    append("name", name).
                    toString();
        }
    }

    private static Logger logger = LoggerFactory.getLogger(ImageProcessor.class);
    /**
     * Keeps the most recent request passed to doInBackground.
     */
    private Message message;

    public ImageProcessor(Context context) {
        this.context = context;
    }

    /**
     * Values compared against message.arg1 to select a case in doInBackground.
     */
    public static final int ACTION_TAKE_PHOTO = 1;
    public static final int ACTION_PICK_PHOTOS = 2;
    public static final int ACTION_CREATE_RECORD = 3;
    public static final int ACTION_PICK_VIDEO = 4;
    public static final int ACTION_TAKE_VIDEO = 5;
    public static final int ACTION_PICK_PHOTO = 6;
    public static final int ACTION_INSERT_PICTURE = 7;
    public static final int ACTION_GEO_LOCATION = 8;

    @Override
    protected Message doInBackground(Message... params) {
        // With no request, the result is null rather than a Message.
        if (params == null || params.length == 0) {
            return null;
        }

        message = params[0];
        if (message == null) {
            return null;
        }

        // A fresh Message is used for the reply. Every early break below leaves its obj null, but
        // arg1 and what stay set so the receiver can still tell which request ended.
        Message callback_msg = Message.obtain();
        callback_msg.arg1 = message.arg1;

        switch (message.arg1) {
            case ACTION_TAKE_PHOTO: {
                callback_msg.what = AppDefs.MSG_PROCESS_BITMAP_COMPLETED;
                if (message.obj == null) {
                    break;
                }

                // The caller must have set info.originalPath. A thumbnail is generated and the
                // source file is kept.
                BitmapInfo info = (BitmapInfo) message.obj;
                processBitmapDefault(info, false, true);

                callback_msg.obj = info;
                break;
            }
            case ACTION_PICK_PHOTOS: {
                callback_msg.what = AppDefs.MSG_PROCESS_BITMAP_COMPLETED;
                Bundle data = message.getData();
                if (data == null) {
                    break;
                }

                // Read once and applied to every picked image.
                boolean useOriginalSize = data.getBoolean(EXTRA_ORIGINAL_SIZE, false);

                List<BitmapInfo> infoList = new ArrayList<BitmapInfo>();
                @SuppressWarnings("unchecked")
                List<Intent> intents = (List<Intent>) data.getSerializable(EXTRA_DATA);
                if (context != null) {
                    // Each picked intent gets its own BitmapInfo, processed one after another on
                    // this thread.
                    for (Intent intent : intents) {
                        Uri uri = intent.getData();
                        if (uri == null) {
                            // This break leaves the whole loop, so a null Uri drops that intent
                            // and every later one. Infos already added are still returned.
                            break;
                        }

                        String sourceFile = null;
                        String scheme = uri.getScheme();
                        logger.info("ACTION_PICK_PHOTOS - scheme = " + scheme);
                        if (scheme != null) {
                            if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                                sourceFile = GalleryUtil.getFilePathFromContent(context, uri);
                            } else {
                                sourceFile = uri.getPath();
                            }
                        } else {
                            sourceFile = uri.getPath();
                        }
                        logger.info("ACTION_PICK_PHOTOS - path = " + sourceFile);

                        if (sourceFile == null) {
                            logger.error("ACTION_PICK_PHOTOS - file path is invalid");
                            break;
                        }

                        BitmapInfo info = new BitmapInfo();
                        info.useOriginalSize = useOriginalSize;
                        info.originalPath = sourceFile;
                        // The info joins the list before processing, so it is returned even if
                        // processBitmap leaves its outputs empty.
                        infoList.add(info);

                        processBitmap(info, false, true, useOriginalSize);
                    }
                    // The list is returned even when it is empty.
                    callback_msg.obj = infoList;
                }
                break;
            }
            case ACTION_CREATE_RECORD: {
                callback_msg.what = AppDefs.MSG_RECORD_COMPLETED;
                if (message.obj == null) {
                    break;
                }

                // Needs a BelrazoClipInfo whose path names an existing file. The background and
                // thumbnail are written into that file's folder.
                BelrazoClipInfo info = (BelrazoClipInfo) message.obj;
                if (TextUtils.isEmpty(info.path))
                    break;

                File f = new File(info.path);
                if (!f.exists()) {
                    logger.error("file not found");
                    break;
                }
                File parent = f.getParentFile();
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(info.path);
                    String sDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    try
                    {
                        // The duration is in milliseconds. If the metadata is missing or not
                        // numeric, parseLong throws NumberFormatException and info.length keeps
                        // its previous value.
                        info.length = Long.parseLong(sDuration);
                    }
                    catch (NumberFormatException e)
                    {
                        e.printStackTrace();
                    }

                    // Example: a 10000 ms clip gives 13.0 s, so the first probe is at 13,000,000
                    // µs. Each miss steps back one second (12, 11, …) to find a frame near the end
                    // of the clip.
                    float seconds = info.length / 1000.0f + 3; // start 3 seconds past the reported duration, then step back

                    logger.debug("doInBackground seconds =" + seconds);
                    // The time in microseconds is cast to int, so probe times are limited to the
                    // int range of about 2147 seconds.
                    Bitmap src = retriever.getFrameAtTime((int) (seconds * 1000.0f * 1000.0f)); // unit in microsecond
                    while (src == null) {
                        seconds -= 1;
                        src = retriever.getFrameAtTime((int) (seconds * 1000.0f * 1000.0f)); // unit in microsecond
                        // The loop stops at the first frame found or once seconds reaches zero. If
                        // still no frame is found, getFrameAtTime() with no time argument is the
                        // last try.
                        if(seconds <=0 || null != src) {
                            if(src == null){
                                src = retriever.getFrameAtTime();
                            }
                            break;
                        }
                    }

                    if (null != src) {
                        // One timestamp prefixes both output files, so the background and
                        // thumbnail of one clip share a name stem.
                        String timeString = String.valueOf(System.currentTimeMillis());
                        File background = new File(parent, timeString + "background.jpg");
                        // Uses the width and height the caller put on info, fitted inside
                        // 1024×1024.
                        int[] size = getSizeInFrameWithAspect(info.width, info.height, 1024, 1024);
                        info.backgroupPath = ImageUtil.createScaledBitmap(src, background, size[0], size[1], AppDefs.PAGE_IMG_QUALITY);
                        File output = new File(f.getParentFile(), timeString + "thumbnail.jpg");
                        info.thumbnailPath = ImageUtil.createThumbnail(src, output, AppDefs.THUMBNAIL_WIDTH, AppDefs.THUMBNAIL_HEIGHT, AppDefs.THUMB_IMG_QUALITY);
                        // width and height are then replaced with the pixel size of the saved
                        // background file.
                        BitmapFactory.Options opts = ImageUtil.getBitmapOptions(info.backgroupPath);
                        info.width = opts.outWidth;
                        info.height = opts.outHeight;
                    }
                } catch (Exception e) {
                    logger.error("ACTION_CREATE_RECORD - ", e);
                } finally {
                    // Runs on every path, including after an exception, so the retriever's native
                    // resources are freed.
                    try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
                }

                // info is returned even if extraction failed, carrying whatever fields were set
                // before the failure.
                callback_msg.obj = info;
                break;
            }
            // Both video actions share this code. The Intent in EXTRA_DATA gives the Uri, and
            // FileUriParser resolves it to a file. Output JPEGs go into
            // ApplicationDelegate.getPicturesFolder() instead of the video's folder.
            case ACTION_TAKE_VIDEO:
            case ACTION_PICK_VIDEO: {
                callback_msg.what = AppDefs.MSG_PROCESS_BITMAP_COMPLETED;
                if (message.obj == null) {
                    break;
                }

                Bundle data = message.getData();
                if (data == null)
                    break;

                BelrazoClipInfo info = (BelrazoClipInfo) message.obj;
                Intent intent = (Intent) data.getParcelable(EXTRA_DATA);
                Uri uri = intent.getData();

                String sourceFile = FileUriParser.getPath(context, uri);
                if (sourceFile == null) {
                    logger.error("Cursor is null at file path " + uri);
                    break;
                }

                File f = new File(sourceFile);
                if (!f.exists()) {
                    logger.error("file not found");
                    break;
                }

                ExifBitmapUtils utils = ExifBitmapUtils.
                        createExifBitmapAdjusterFromUri(Uri.parse(f.getAbsolutePath()));
                utils.getRotation();

                info.path = sourceFile;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(sourceFile);
                    String videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    try {
                        // extractMetadata can return null, which makes Integer.valueOf throw
                        // NumberFormatException. If the width fails, the height is not attempted,
                        // and both keep their previous values.
                        info.width = Integer.valueOf(videoWidth);
                        info.height = Integer.valueOf(videoHeight);
                    } catch (NumberFormatException e) {
                        logger.error("ACTION_TAKE_VIDEO/ACTION_PICK_VIDEO", e);
                    }

                    String videoDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    try {
                        info.length = Long.parseLong(videoDuration);
                    } catch (NumberFormatException e) {
                        logger.error("ACTION_TAKE_VIDEO/ACTION_PICK_VIDEO", e);
                    }
                    // Takes the frame returned when no time is given.
                    Bitmap src = retriever.getFrameAtTime();
                    if (null != src) {
                        String timeString = String.valueOf(System.currentTimeMillis());
                        File background = new File(ApplicationDelegate.getPicturesFolder(), timeString + "background.jpg");
                        // Example: for 1920×1080, the ratio is min(1024/1920, 1024/1080) = 0.533,
                        // giving 1024×576.
                        int[] size = getSizeInFrameWithAspect(info.width, info.height, 1024, 1024);
                        info.backgroupPath = ImageUtil.createScaledBitmap(src, background, size[0], size[1], AppDefs.PAGE_IMG_QUALITY);
                        File output = new File(ApplicationDelegate.getPicturesFolder(), timeString + "thumbnail.jpg");
                        info.thumbnailPath = ImageUtil.createThumbnail(src, output, AppDefs.THUMBNAIL_WIDTH, AppDefs.THUMBNAIL_HEIGHT, AppDefs.THUMB_IMG_QUALITY);
                    }
                } catch (Exception e) {
                    logger.error("ACTION_TAKE_VIDEO/ACTION_PICK_VIDEO", e);
                } finally {
                    try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
                }
                logger.info("ACTION_TAKE_VIDEO/ACTION_PICK_VIDEO, info: {}", info);
                callback_msg.obj = info;
                break;
            }
            // A single picked photo. The path comes from getFilePathFromUri, and a null or empty
            // path ends the case with obj unset.
            case ACTION_PICK_PHOTO: {
                callback_msg.what = AppDefs.MSG_PROCESS_BITMAP_COMPLETED;
                if (message.obj == null) {
                    break;
                }

                Bundle data = message.getData();
                if (data == null)
                    break;

                BitmapInfo info = (BitmapInfo) message.obj;
                Intent intent = (Intent) data.getParcelable(EXTRA_DATA);
                if (context != null) {
                    Uri uri = intent.getData();
                    String sourceFile = getFilePathFromUri(uri);
                    if (TextUtils.isEmpty(sourceFile)) {
                        logger.error("ACTION_PICK_PHOTO - file path is invalid");
                        break;
                    }

                    info.originalPath = sourceFile;
                    processBitmapDefault(info, false, true);
                    callback_msg.obj = info;
                }
                break;
            }
            // Same flow as ACTION_PICK_PHOTO, but generateThumbnail is false, so
            // info.thumbnailPath is left as the caller set it.
            case ACTION_INSERT_PICTURE: {
                callback_msg.what = AppDefs.MSG_PROCESS_BITMAP_COMPLETED;
                if (message.obj == null) {
                    break;
                }

                Bundle data = message.getData();
                if (data == null)
                    break;

                BitmapInfo info = (BitmapInfo) message.obj;
                Intent intent = (Intent) data.getParcelable(EXTRA_DATA);
                if (context != null) {
                    Uri uri = intent.getData();
                    String sourceFile = getFilePathFromUri(uri);
                    if (TextUtils.isEmpty(sourceFile)) {
                        logger.error("ACTION_INSERT_PICTURE - file path is invalid");
                        break;
                    }

                    info.originalPath = sourceFile;
                    processBitmapDefault(info, false, false);
                    callback_msg.obj = info;
                }
                break;
            }

            // The Intent carries a Serializable MXPlace under "place". Its original path is the
            // image to process, and its place details go into a tag.
            case ACTION_GEO_LOCATION: {
                callback_msg.what = AppDefs.MSG_PROCESS_BITMAP_COMPLETED;
                if (message.obj == null) {
                    break;
                }

                Bundle data = message.getData();
                if (data == null)
                    break;

                BitmapInfo info = (BitmapInfo) message.obj;
                Intent intent = (Intent) data.getParcelable(EXTRA_DATA);
                if (context != null) {
                    MXPlace mxPlace = (MXPlace) intent.getSerializableExtra("place");

                    String sourceFile = mxPlace.getOriginalPath();
                    if (TextUtils.isEmpty(sourceFile)) {
                        logger.error("ACTION_GEO_LOCATION - file path is invalid");
                        break;
                    }

                    info.originalPath = sourceFile;

                    // Builds {"title":…, "address":…, "location":{"lat":"…","lng":"…"}}. The
                    // coordinates are stored as strings, not numbers.
                    JSONObject location = new JSONObject();
                    JSONObject mxMetadata = new JSONObject();
                    try {
                        location.put("lat", String.valueOf(mxPlace.getLatitude()));
                        location.put("lng", String.valueOf(mxPlace.getLongitude()));
                        mxMetadata.put("title", mxPlace.getTitle());
                        mxMetadata.put("address", mxPlace.getAddress());
                        mxMetadata.put("location", location);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Map<String, String> tags = new HashMap<String, String>();
                    // The tags map replaces any tags the caller had set on info.
                    tags.put("geo_location", mxMetadata.toString());
                    info.tags = tags;
                    processBitmapDefault(info, false, true);
                    callback_msg.obj = info;
                }
                break;
            }
        }

        // For an arg1 that matches no case, the reply has only arg1 set, and what keeps
        // Message.obtain's value of 0.
        return callback_msg;
    }

    private String getFilePathFromUri(Uri uri) {
        String sourceFile = null;
        if (uri == null) {
            return sourceFile;
        }

        String scheme = uri.getScheme();
        logger.info("extractFilePathFromUri(), scheme = " + scheme);
        if (scheme != null) {
            if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                sourceFile = GalleryUtil.getFilePathFromContent(context, uri);
            } else {
                sourceFile = uri.getPath();
            }
        } else {
            sourceFile = uri.getPath();
        }
        logger.info("extractFilePathFromUri(), path = " + sourceFile);

        return sourceFile;
    }

    private static void processBitmapDefault(BitmapInfo info, boolean isFrontCameraImage, boolean generateThumbnail) {
        // Always passes false for useOriginalSize.
        processBitmap(info, isFrontCameraImage, generateThumbnail, false);
    }

    /**
     * The image's pixel count decides the path. Above 1024×1024 pixels, the image is decoded
     * downsampled, rotated per EXIF, saved as a new temp JPEG, and path points to that file.
     * Otherwise path is the original file, and the full image is decoded only if a thumbnail is
     * wanted.
     */
    private static void processBitmap(BitmapInfo info, boolean isFrontCameraImage, boolean generateThumbnail, boolean useOriginalSize) {
        logger.debug("processBitmap(), useOriginalSize = " + useOriginalSize);
        // Returns without touching any output field.
        if (info == null || TextUtils.isEmpty(info.originalPath)) {
            return;
        }

        // prepare for large image scale.
        String baseFileName = FilenameUtils.getBaseName(info.originalPath);
        ExifBitmapUtils utils = ExifBitmapUtils.createExifBitmapAdjusterFromUri(Uri.parse(info.originalPath));

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixel memory.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(info.originalPath, opt);
        int maxSize = 1024 * 1024;

        int requiredWidth = 1024;
        int requiredHeight = 1024;

        Bitmap decodedBitmap = null;
        Bitmap adjustedBitmap = null;

            // Example: 4000×3000 = 12,000,000 pixels exceeds 1,048,576, so the image is resized.
            // 1000×1000 = 1,000,000 pixels does not, so the file is kept as is.
            if (opt.outWidth * opt.outHeight > maxSize) {
                try {
                    decodedBitmap = ImageResizer.decodeFile(info.originalPath, requiredWidth , requiredHeight);
                } catch (OutOfMemoryError error) {
                    logger.error("processBitmap()", error);
                }
                if (decodedBitmap != null) {
                    adjustedBitmap = utils.getOrientationAdjustedBitmap(decodedBitmap);

                    // The save gets the front-camera flag. The thumbnail is cut from the same
                    // rotated bitmap and saved under "<base>_Preview".
                    info.path = BitmapHelper.saveImage(adjustedBitmap, isFrontCameraImage, Bitmap.CompressFormat.JPEG, PageSourceHelper.createTempImageFile(baseFileName));
                    if (generateThumbnail) {
                        info.thumbnailPath = BitmapHelper.createThumbnailImage(adjustedBitmap, 0, PageSourceHelper.createTempImageFile(String.format("%s_Preview", baseFileName)));
                    }
                }

            } else {
                info.path = info.originalPath;
                if (generateThumbnail) {
                    try {
                        // The same Options are reused. Clearing inJustDecodeBounds switches from a
                        // header read to a full pixel decode.
                        opt.inJustDecodeBounds = false;
                        decodedBitmap = BitmapFactory.decodeFile(info.originalPath, opt);
                    } catch (OutOfMemoryError error) {
                        logger.error("processBitmap()", error);
                    }
                    info.thumbnailPath = BitmapHelper.createThumbnailImage(decodedBitmap, 0, PageSourceHelper.createTempImageFile(String.format("%s_Preview", baseFileName)));
                }
            }

        // Dimensions are read back from the file at info.path, so they reflect any downscale and
        // rotation.
        Pair<Integer, Integer> size = ImageUtil.getImageSize(info.path);
        if (size != null) {
            info.outWidth = size.first;
            info.outHeight = size.second;
        }
        // Every caller in this class passes false for isFrontCameraImage, so the original file is
        // kept.
        if (isFrontCameraImage) { // temp pic from camera, remove it
            try {
                FileUtils.forceDelete(new File(info.originalPath));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ImageRecycler.recycle(decodedBitmap); // Bitmap will be used in createThumbnailImage above
        ImageRecycler.recycle(adjustedBitmap); // Bitmap will be used in createThumbnailImage above
        return;
    }

    public static String createThumbnail(Bitmap src, File output, int dstWidth, int dstHeight, int quality) {
        // ThumbnailUtils.extractThumbnail scales and center-crops to the requested size. The saved
        // result is a file path, or null on failure.
        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(src, dstWidth, dstHeight);
        return saveBitmapToFile(thumbnail, output, quality);
    }

    /**
     * Returns null for a null or recycled bitmap or a null target. Otherwise it writes a JPEG and
     * returns the absolute path only when compress reports success. The bitmap is recycled in
     * every case after the checks, so callers must not use it afterwards.
     */
    private static String saveBitmapToFile(Bitmap src, File output, int quality) {
        if (null == src || src.isRecycled()) {
            return null;
        }
        if (null == output) {
            return null;
        }
        if (!output.exists()) {
            // Parent folders and the file are created first. A failed createNewFile is only
            // printed, and the FileOutputStream below then reports any real problem.
            output.getParentFile().mkdirs();
            try {
                output.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        OutputStream fs = null;
        String path = null;
        try {
            fs = new FileOutputStream(output);
            boolean bRet = src.compress(Bitmap.CompressFormat.JPEG, quality, fs);
            // The stream is closed here on success and again in finally. The second close covers
            // the case where compress throws.
            fs.close();
            if (bRet) {
                path = output.getAbsolutePath();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            src.recycle();
            if (null != fs) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }

    /**
     * A source that already fits the frame is returned unchanged and never scaled up. Otherwise
     * both sides are scaled by the smaller ratio and truncated. Example: 2000×500 in 1024×1024
     * gives ratios 0.512 and 2.048; using 0.512 yields 1024×256.
     */
    public static int[] getSizeInFrameWithAspect(int srcWidth, int srcHeight, int frameWidth,
                                                 int frameHeight) {
        int[] size = new int[2];
        if (srcWidth <= frameWidth && srcHeight <= frameHeight) { // if the bitmap size is smaller
            // than the frame, just
            // return the bitmap size
            size[0] = srcWidth;
            size[1] = srcHeight;
        } else {
            float ratio = Math.min((float) frameWidth / srcWidth, (float) frameHeight / srcHeight);
            size[0] = (int) (ratio * srcWidth);
            size[1] = (int) (ratio * srcHeight);
        }
        return size;
    }
}
