/*
 * Static helpers that hand a text to the system share chooser or copy it to the clipboard, both
 * through the application context.
 */
package com.belrazo.binder.ui.share;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.UIDevice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShareMenuHelper {

    private static Logger logger = LoggerFactory.getLogger(ShareMenuHelper.class);

    public static void sharePlainText(String text) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Starting an activity from the application context rather than an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            ApplicationDelegate.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logger.error("cannot share this text");
        }
    }

    public static void copyLink(String text) {
        // Empty or null text is neither copied nor announced with a toast.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ClipboardUtil.copyToClipboard(ApplicationDelegate.getContext(), text);
        UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.This_share_link_has_been_copied_to_clipboard);
    }
}
