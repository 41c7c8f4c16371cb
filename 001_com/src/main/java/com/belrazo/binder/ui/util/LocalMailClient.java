/*
 * Opens the device's mail composer through an ACTION_SENDTO intent carrying a mailto address, a
 * subject and an HTML-derived body; sendMailToShare can also attach a local file. Both add
 * FLAG_ACTIVITY_NEW_TASK so the given context need not be an activity, and both log rather than
 * throw when no app can take the intent.
 */
package com.belrazo.binder.ui.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalMailClient {

    private static Logger logger = LoggerFactory.getLogger(LocalMailClient.class);

    private LocalMailClient() {
    }

    /**
     * Sends an e-mail with intent.
     * 
     * @param context
     * @param to
     * @param subject
     * @param text
     */
    public static void send(Context context, String to, String subject, String text) {
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("text/html");
        // Call an email application installed in your device.
        if (to == null)
            to = "";
        // A null recipient becomes an empty string, giving a bare "mailto:" URI with no address
        // filled in.
        intent.setData(Uri.parse("mailto:" + to));
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        // The HTML text is parsed into styled text and put in both the plain and the HTML extras,
        // so an app that reads either one gets the body.
        intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(text));
        intent.putExtra(android.content.Intent.EXTRA_HTML_TEXT, Html.fromHtml(text));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logger.error(LocalMailClient.class.getSimpleName(), "No mail client");
        }
    }

    public static void sendMailToShare(Context context, String to, String subject, String text,
            String strScrPath) {
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("text/html");
        // Call an email application installed in your device.
        if (to == null)
            to = "";
        intent.setData(Uri.parse("mailto:" + to));
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        // Null or empty text leaves both body extras out instead of passing an empty body.
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(text));
            intent.putExtra(android.content.Intent.EXTRA_HTML_TEXT, Html.fromHtml(text));
        }
        // strScrPath must not be null, since the File constructor throws on null; a path to a file
        // that does not exist just sends the mail without an attachment.
        File attchaFile = new File(strScrPath);
        if (attchaFile.exists()) {
            intent.putExtra(android.content.Intent.EXTRA_STREAM,
                    android.net.Uri.fromFile(attchaFile));
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logger.error(LocalMailClient.class.getSimpleName(), "No mail client");
        }
    }
}
