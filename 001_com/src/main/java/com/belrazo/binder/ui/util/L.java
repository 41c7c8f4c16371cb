/*
 * Builds a mail intent with a subject and body and shows the system chooser for it. When
 * "lastlogs.zip" exists in the app data folder given by ApplicationDelegate, the file is attached.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.ui.app.ApplicationDelegate;

import java.io.File;

/**
 * Sends the app's logs by mail.
 */
public class L {

    /**
     * Opens a mail chooser with the subject and text, attaching the last saved logs
     * ("lastlogs.zip" in the app's data folder) when there are any.
     */
    public static void sendLogs(Context context, String subject, String body) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle mail.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        String dataFolder = ApplicationDelegate.getInstance().getAppDataFolder();
        // With no data folder or no log file, the mail goes without an attachment.
        if (dataFolder != null) {
            File logs = new File(dataFolder, "lastlogs.zip");
            if (logs.exists()) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(logs));
            }
        }
        Intent chooser = Intent.createChooser(intent, subject);
        // A context that is not an Activity can only start activities in a new task.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
