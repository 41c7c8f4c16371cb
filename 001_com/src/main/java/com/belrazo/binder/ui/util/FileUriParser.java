/*
 * Resolves a Uri to a local file path. File Uris, and Uris with no scheme, give their path part.
 * Content Uris are queried through the ContentResolver for the MediaStore DATA column. Anything
 * else gives null.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Finds the local file behind a Uri.
 */
public class FileUriParser {

    /**
     * The path of a file Uri, or the file a content provider names for a content Uri; null when
     * there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // No scheme means a bare path such as "/sdcard/a.pdf", returned as it is.
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(scheme)) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    // Providers may leave the column out, so a missing index gives null.
                    if (column >= 0) {
                        return cursor.getString(column);
                    }
                }
            } catch (RuntimeException e) {
                // Providers may throw, for example on a column they do not know; that counts as no
                // path.
                return null;
            } finally {
                // Runs on every path out, including the early returns inside the try.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
