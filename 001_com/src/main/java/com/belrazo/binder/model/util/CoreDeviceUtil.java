package com.belrazo.binder.model.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Hands media to the device's player apps. Each call returns false when no app can play it.
 */
public final class CoreDeviceUtil {
    private CoreDeviceUtil() {
    }

    /** Plays a video from its url; the file name gives its type. */
    public static boolean playVideo(Context context, String url, String fileName) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        // The type comes from fileName rather than the url, so a url without an extension can
        // still get an exact type.
        return view(context, Uri.parse(url), mimeType(fileName, "video/*"));
    }

    public static boolean playVideo(Context context, String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        return view(context, toUri(path), mimeType(path, "video/*"));
    }

    public static boolean playAudio(Context context, String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        return view(context, toUri(path), mimeType(path, "audio/*"));
    }

    private static Uri toUri(String path) {
        return path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
    }

    private static String mimeType(String name, String fallback) {
        if (name != null) {
            // For example, "clip.MP4" gives the extension "mp4" after lowercasing. A name with no
            // dot, or with an extension MimeTypeMap does not know, gets the fallback.
            int dot = name.lastIndexOf('.');
            if (dot >= 0) {
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
                if (type != null) {
                    return type;
                }
            }
        }
        return fallback;
    }

    private static boolean view(Context context, Uri uri, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        // NEW_TASK lets a context that is not an activity start the player. The read grant lets
        // the player open a content uri it would otherwise have no access to.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        } catch (RuntimeException e) {
            // API 24+ throws FileUriExposedException for a file uri handed to another app; that class is not named
            // here, as devices before API 21 refuse (VerifyError) a class whose catch names a class they lack.
            return false;
        }
    }
}
