/*
 * Turns an incoming share intent into a list of URIs stored on ApplicationDelegate through
 * setOpenInUris, then opens the stack activity hosting OpenInFragment for a result under the
 * caller's request code. Single plain-text or HTML shares are written to a temp file in the cache
 * directory so they travel as a file URI like streamed content. Other single shares pass their
 * EXTRA_STREAM URI, and multiple shares pass the URI list. The fragment opens only when a list was
 * stored, so unsupported types, missing extras or a failed write start nothing.
 */
package com.belrazo.binder.ui.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShareReceiveHelper {
    private static Logger logger = LoggerFactory.getLogger(ShareReceiveHelper.class);

    private ShareReceiveHelper() {
    }

    public static void selectBinder(Activity activity, int requestCode, Intent intent) {
        logger.debug("Share intent: " + intent);
        if (isShareIntent(intent)) {
            String action = intent.getAction();
            String type = intent.getType();
            // A null type is ignored for both actions. Single shares accept text/plain, text/html,
            // the image, video, audio and application families, and text/x-vcard; text/csv, for
            // example, matches none and is dropped.
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if ("text/plain".equals(type)) {
                    if (handleSharedText(activity, intent, ".txt")) {
                        UIDevice.showAdaptiveUIForResult(activity, requestCode, Navigator.getActivity(Navigator.STACK_ACTIVITY), OpenInFragment.class.getName(), null);
                    }
                } else if ("text/html".equals(type)) {
                    if (handleSharedText(activity, intent, ".html")) {
                        UIDevice.showAdaptiveUIForResult(activity, requestCode, Navigator.getActivity(Navigator.STACK_ACTIVITY), OpenInFragment.class.getName(), null);
                    }
                } else if (type.startsWith("image/") || type.startsWith("video/")
                        || type.startsWith("audio/") || type.startsWith("application/")
                        || "text/x-vcard".equals(type)) {
                    if (handleSharedStream(activity, intent)) {
                        UIDevice.showAdaptiveUIForResult(activity, requestCode, Navigator.getActivity(Navigator.STACK_ACTIVITY), OpenInFragment.class.getName(), null);
                    }
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
                // Multiple shares accept any type starting with "text" (no slash), plus the four
                // families; text/x-vcard also passes through that prefix.
                if (type.startsWith("text") || type.startsWith("image/") || type.startsWith("video/")
                        || type.startsWith("audio/") || type.startsWith("application/")) {
                    if (handleSharedStreams(activity, intent)) {
                        UIDevice.showAdaptiveUIForResult(activity, requestCode, Navigator.getActivity(Navigator.STACK_ACTIVITY), OpenInFragment.class.getName(), null);
                    }
                }
            }
        }
    }

    private static boolean handleSharedText(Context context, Intent intent, String suffix) {
        boolean ret = false;
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        // A plain-text or HTML share with no EXTRA_TEXT falls back to its EXTRA_STREAM URI.
        if (!TextUtils.isEmpty(sharedText)) {
            List<Uri> uris = new ArrayList<Uri>(1);
            File outputFile;
            try {
                // createTempFile puts a generated part between the "share" prefix and the suffix,
                // so repeated shares get distinct files instead of overwriting one another.
                outputFile = File.createTempFile("share", suffix, context.getCacheDir());
                FileUtils.write(outputFile, sharedText);
                uris.add(Uri.fromFile(outputFile));
            } catch (IOException e) {
                logger.error("Error when save text file.", e);
            }

            if (!uris.isEmpty()) {
                ApplicationDelegate.getInstance().setOpenInUris(uris);
                ret = true;
            }
        } else {
            ret = handleSharedStream(context, intent);
        }
        return ret;
    }

    private static boolean handleSharedStream(Context context, Intent intent) {
        boolean ret = false;
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri != null) {
            List<Uri> uris = new ArrayList<Uri>(1);
            uris.add(uri);
            ApplicationDelegate.getInstance().setOpenInUris(uris);
            ret = true;
        }
        return ret;
    }

    private static boolean handleSharedStreams(Context context, Intent intent) {
        boolean ret = false;
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // A non-null list is stored and true is returned even when the list is empty.
        if (uris != null) {
            ApplicationDelegate.getInstance().setOpenInUris(uris);
            ret = true;
        }
        return ret;
    }

    private static boolean isShareIntent(Intent intent) {
        // Null intents and all other actions are rejected here, before the action and type are
        // read.
        return intent != null && (Intent.ACTION_SEND.equals(intent.getAction()) || Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()));
    }
}
