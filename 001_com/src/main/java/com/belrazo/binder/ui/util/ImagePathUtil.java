/*
 * Converts URLs and path strings into Android Uris, telling full locations from bare file paths.
 */
package com.belrazo.binder.ui.util;

import android.net.Uri;

import java.io.File;
import java.net.URL;

/**
 * Turns image locations into Uris.
 */
public class ImagePathUtil {

    public static Uri toUri(URL url) {
        return url == null ? null : Uri.parse(url.toString());
    }

    /**
     * A location with a scheme ("file://", "content://", "http://", ...) is parsed as it is; a
     * bare path is a local file.
     */
    public static Uri toUri(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        // E.g. "/sdcard/a.jpg" has no "://" and becomes a file Uri for that path.
        if (path.contains("://")) {
            return Uri.parse(path);
        }
        return Uri.fromFile(new File(path));
    }
}
