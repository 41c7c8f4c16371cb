package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;

import ar.com.hjg.pngj.PngReader;
import ar.com.hjg.pngj.PngjInputException;

import com.belrazo.binder.ui.app.ApplicationDelegate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageUtil {

    private static final Logger logger = LoggerFactory.getLogger(ImageUtil.class);

    /**
     * The date format consists of, year, month, day, hour, minute and second.
     */
    public static final SimpleDateFormat FILE_NAME_GENERATOR = new SimpleDateFormat(
            "yyyyMMdd_HHmmss");

    /**
     * Media album directory factory.
     */
    private static abstract class AlbumDirFactory {

        /**
         * Gets the media album directory.
         * 
         * @param albumName
         *            the name of album
         * @return the album directory
         */
        public abstract File getAlbumDir(String albumName);
    }

    /**
     * Factory of {@link Environment#DIRECTORY_PICTURES}.
     */
    private static class PicturesAlbumDirFactory extends AlbumDirFactory {

        @Override
        public File getAlbumDir(String albumName) {
            return new File(Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    albumName);
        }
    }

    private static AlbumDirFactory albumDirFactory = new PicturesAlbumDirFactory();

    private ImageUtil() {
    }

    /**
     * Checks the image format; a PNG image is valid only if it can be read by the PNG reader.
     */
    public static boolean isImageFormatValid(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only outWidth, outHeight and outMimeType are filled; no pixel memory is allocated.
        options.inJustDecodeBounds = true; // Do not load the bitmap into
        // memory
        BitmapFactory.decodeFile(uri.getPath(), options);
        logger.info("mime type:{}", options.outMimeType);
        // Only PNG files get the deeper check; any other type, including one that could not be
        // decoded at all, counts as valid.
        if ("image/png".equals(options.outMimeType)) {
            try {
                // Building the reader parses the PNG signature and header, so a damaged or non-PNG
                // file fails here with PngjInputException.
                PngReader pngReader = new PngReader(new File(uri.getPath()));
                logger.debug("isImageFormatValid(), imgInfo={}", pngReader);
                pngReader.close();
                return true;
            } catch (PngjInputException e) {
                logger.error("isImageFormatValid()", e);
                return false;
            }
        }
        return true;
    }

    /**
     * Creates a new image file to store image <code>Bitmap</code>, which can
     * then be saved to a file.
     * 
     * @return the file object
     */
    public static File createTempImageFile() {
        // Second resolution, so two calls within the same second produce the same name and share
        // one file.
        String timeStamp = FILE_NAME_GENERATOR.format(new Date());
        return createTempImageFile(timeStamp);
    }

    /**
     * Creates a new image file to store image <code>Bitmap</code>, which can
     * then be saved to a file.
     * 
     * @param baseName
     *            the base name (without extension)
     * @return the file object
     */
    public static File createTempImageFile(String baseName) {
        // Empty or null names are refused because the file name would be just ".jpg".
        if (TextUtils.isEmpty(baseName)) {
            throw new IllegalArgumentException("base name must be non-empty.");
        }
        String imageFile = baseName + ".jpg";
        // The file object is not created on disk here; saving a bitmap to it creates it.
        return new File(getCacheDirectory(), imageFile);
    }

    /**
     * Creates a new photo file in the album directory.
     * 
     * @return the file object
     */
    public static File createPhotoFile() {
        // Name looks like "IMG_20240101_120000.jpg" from the yyyyMMdd_HHmmss pattern.
        String timeStamp = FILE_NAME_GENERATOR.format(new Date());
        String imageFile = "IMG_" + timeStamp + ".jpg";
        // Null when external storage is not mounted or the album folder cannot be made; File(null,
        // name) then resolves the name relative to the working directory.
        File folder = getPhotoDirectory();
        File file = new File(folder, imageFile);
        return file;
    }

    /**
     * Gets the directory of cache.
     * 
     * @return the cache directory
     */
    private static File getCacheDirectory() {
        // Cache director is accessible for current application without
        // permission.
        return ApplicationDelegate.getInstance().getApplication().getCacheDir();
    }

    /**
     * Gets the directory of album, where store camera images.
     * 
     * @return the album directory
     */
    private static File getPhotoDirectory() {
        File storageDir = null;
        // The public Pictures directory is only usable while external storage is mounted;
        // otherwise null is returned.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageDir = albumDirFactory.getAlbumDir(getAlbumName());
            if (storageDir != null) {
                // mkdirs() returns false when the folder already exists, so exists() separates
                // that case from a real failure.
                if (!storageDir.mkdirs()) {
                    if (!storageDir.exists()) {
                        logger.debug("failed to create directory");
                        return null;
                    }
                }
            }
        }
        return storageDir;
    }

    /**
     * Gets the album name.
     * 
     * @return the album name
     */
    private static String getAlbumName() {
        return "Belrazo";
    }

    /**
     * Gets the image size only.
     * 
     * @param path
     * @return the image size
     */
    public static Pair<Integer, Integer> getImageSize(String path) {
        // An empty path gives (0, 0) rather than an error.
        if (TextUtils.isEmpty(path)) {
            return Pair.create(0, 0);
        }

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        // For an unreadable file the decoder leaves outWidth and outHeight at -1, so callers can
        // see (-1, -1).
        BitmapFactory.decodeFile(path, opt);
        return Pair.create(opt.outWidth, opt.outHeight);
    }

    /**
     * Creates the watermark of <code>Bitmap</code>.
     * 
     * @param src
     *            the source bitmap
     * @param watermark
     *            the watermark bitmap
     * @return the source bitmap, darkened and with the watermark drawn centered on it.
     */
    public static Bitmap createWatermark(Bitmap src, Bitmap watermark) {
        if (src == null) {
            return null;
        }

        final int w = src.getWidth();
        final int h = src.getHeight();

        // The canvas draws into src itself, so the caller's bitmap is changed in place; src must
        // be mutable.
        Canvas canvas = new Canvas(src);
        canvas.drawBitmap(src, 0, 0, null);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK); // note that alpha value is specified
        // Alpha 125 of 255 is about 49% black laid over the whole image.
        paint.setAlpha(125); // here!
        canvas.drawRect(0, 0, w, h, paint);

        if (watermark != null && !watermark.isRecycled()) {
            int w2 = watermark.getWidth();
            int h2 = watermark.getHeight();
            // Centering: a 1000x800 source with a 200x100 watermark puts its top left at (400,
            // 350); a larger watermark gets negative offsets and is clipped.
            canvas.drawBitmap(watermark, (w - w2) / 2, (h - h2) / 2, null);
        }

        // The save/restore pair leaves the canvas state as it was and changes no pixels.
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return src;
    }

    /**
     * Create a scaled bitmap and save it as <code>JPEG</code> to the output file.
     * 
     * @param src
     * @param output
     * @return saved bitmap path
     */
    public static String createScaledBitmap(Bitmap src, File output, int dstWidth, int dstHeight,
            int quality) {
        // No filtering (false) is used, which is faster but gives a rougher result when shrinking.
        Bitmap scaled = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, false);
        // compressToFile recycles the scaled bitmap; src is left alone unless createScaledBitmap
        // returned the same instance.
        String path = compressToFile(scaled, output, quality);
        return path;
    }

    /**
     * Create a thumbnail bitmap and save it as <code>JPEG</code> to the output file.
     * 
     * @param src
     * @param output
     * @return saved bitmap path
     */
    public static String createThumbnail(Bitmap src, File output, int dstWidth, int dstHeight,
            int quality) {
        // extractThumbnail center-crops to the exact target aspect ratio before scaling.
        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(src, dstWidth, dstHeight);
        String path = compressToFile(thumbnail, output, quality);
        return path;
    }

    /**
     * Create a thumbnail image from the given bitmap, and save the thumbnail
     * to the given folder, the compression quality is <code>85</code>.
     * 
     * @param saveFolder
     * @param image
     * @return saved thumbnail path
     */
    public static String createThumbnailImage(String saveFolder, Bitmap image) {
        if (image != null && !image.isRecycled()) {
            UUID uuid = UUID.randomUUID();
            // A random UUID name keeps thumbnails in the same folder from overwriting each other.
            String thumbName = uuid + ".jpg";
            String thumbFilePath = concatPath(saveFolder, thumbName);
            // Null or empty saveFolder makes concatPath return null, so nothing is written.
            if (TextUtils.isEmpty(thumbFilePath)) {
                return null;
            }

            Bitmap thumbImage = ThumbnailUtils.extractThumbnail(image, 320, 280);
            saveAsJPEG(thumbImage, new File(thumbFilePath), 85);
            // The thumbnail is recycled right after saving; the caller only ever receives its
            // path.
            ImageRecycler.recycle(thumbImage);

            // The path is returned even if the JPEG write failed, because saveAsJPEG's result is
            // not checked.
            return thumbFilePath;
        }
        return null;
    }

    /**
     * Create a thumbnail image from the given image path, and save the thumbnail
     * to the given folder, the compression quality is <code>85</code>.
     * 
     * @param saveFolder
     * @param imagePath
     * @return saved thumbnail path
     */
    public static String createThumbnailImage(String saveFolder, String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }

        // Decodes the whole image at full size, so very large files can use much memory.
        Bitmap newImage = BitmapFactory.decodeFile(imagePath);
        if (newImage == null) {
            return null;
        }

        String newImagePath = createThumbnailImage(saveFolder, newImage);
        // The full-size bitmap is recycled here since this method owns it.
        ImageRecycler.recycle(newImage);
        return newImagePath;
    }

    /**
     * Save a bitmap as <code>JPEG</code> file.
     * 
     * @param src
     *            the bitmap
     * @param saveFolder
     *            the folder to store the output, we would save the date time
     *            format <code>yyyyMMdd_HHmmss</code> as file name.
     * @param quality
     *            the quality
     * @return path of the output file
     */
    public static String saveAsJPEG(Bitmap src, String saveFolder, int quality) {
        String prefix = FILE_NAME_GENERATOR.format(new Date());
        // concatPath returns null for an empty folder, and new File(null) then throws
        // NullPointerException.
        String newFilePath = concatPath(saveFolder, prefix.concat(".jpg"));
        saveAsJPEG(src, new File(newFilePath), quality);
        return newFilePath;
    }

    /**
     * Save a bitmap as <code>JPEG</code> file.
     * 
     * @param src
     *            the source bitmap
     * @param quality
     *            the quality of bitmap
     * @param output
     *            the file to save output
     * @return absolute path of saved bitmap, null of failed to save
     */
    public static String saveAsJPEG(Bitmap src, File output, int quality) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        if (output == null) {
            return null;
        }
        if (!output.exists()) {
            // getParentFile() is null for a bare file name, which would throw here.
            output.getParentFile().mkdirs();
            try {
                // A failure here is only printed; the FileOutputStream below then reports the real
                // error.
                output.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        OutputStream outputStream = null;
        String path = null;

        try {
            outputStream = new FileOutputStream(output);
            boolean bRet = src.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            // Closing inside try flushes the data before the result is trusted; the close in
            // finally is then a harmless repeat.
            outputStream.close();
            // The path is set only when compress reports success, so null means no usable file.
            if (bRet) {
                path = output.getAbsolutePath();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return path;
    }

    /**
     * Get bitmaps' info.
     * 
     * @param file_path
     * @return the decoded bounds and mime type
     */
    public static BitmapFactory.Options getBitmapOptions(String file_path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // Do not load the bitmap into
        // memory
        BitmapFactory.decodeFile(file_path, options);
        return options;
    }

    /**
     * Compress a bitmap to the specified path as <code>JPEG</code>; the source bitmap is
     * recycled afterwards.
     * 
     * @param src
     *            the source bitmap
     * @param quality
     *            the quality of bitmap
     * @param output
     *            the file to save output
     * @return absolute path of saved bitmap, null of failed to save
     */
    private static String compressToFile(Bitmap src, File output, int quality) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        if (output == null) {
            return null;
        }
        if (!output.exists()) {
            output.getParentFile().mkdirs();
            try {
                output.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        OutputStream outputStream = null;
        String path = null;

        try {
            outputStream = new FileOutputStream(output);
            boolean bRet = src.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.close();
            if (bRet) {
                path = output.getAbsolutePath();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Recycled in finally, so src is released even when opening or writing the file
            // throws.
            src.recycle();
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return path;
    }

    /**
     * Concatenate one path and one file name.
     * 
     * @param path
     *            the path of file
     * @param filename
     *            the name of file
     * @return the full path
     */
    private static String concatPath(String path, String filename) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(filename)) {
            return null;
        }
        // FilenameUtils.concat returns null for a name it cannot join, such as one that climbs
        // above the root with "..".
        String newFilePath = FilenameUtils.concat(path, filename);
        return newFilePath;
    }

    /**
     * Save a bitmap as <code>PNG</code> file.
     * 
     * @param src
     *            the source bitmap
     * @param quality
     *            the quality of bitmap
     * @param output
     *            the file to save output
     * @return absolute path of saved bitmap, null of failed to save
     */
    public static String saveAsPNG(Bitmap src, File output, int quality) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        if (output == null) {
            return null;
        }
        if (!output.exists()) {
            output.getParentFile().mkdirs();
            try {
                output.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        OutputStream outputStream = null;
        String path = null;

        try {
            outputStream = new FileOutputStream(output);
            // PNG is lossless, so the quality value has no effect on the output.
            boolean bRet = src.compress(Bitmap.CompressFormat.PNG, quality, outputStream);
            outputStream.close();
            if (bRet) {
                path = output.getAbsolutePath();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return path;
    }
}
