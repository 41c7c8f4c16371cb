/*
 * Opens a messaging app with a prepared message text and leaves the sending to the user. send
 * picks its intent by platform level, while sendSMSTo always uses a view intent addressed to one
 * phone number.
 */
package com.belrazo.binder.ui.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;

import com.belrazo.binder.ui.app.ApplicationDelegate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalSMSClient {

    private static Logger logger = LoggerFactory.getLogger(LocalSMSClient.class);

    private LocalSMSClient() {
    }

    /**
     * Send a message to the default sms application.
     * 
     * @param context
     * @param msg
     */
    public static void send(Context context, String msg) {
        Intent sendIntent = null;
        // Telephony.Sms.getDefaultSmsPackage is only available from KitKat on, so older devices
        // take the view intent with the sms_body extra instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String defaultSMSPackageName = Telephony.Sms.getDefaultSmsPackage(ApplicationDelegate
                    .getContext());

            sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, msg);

            /**
             * If the default messaging app is known, target it directly. Else, just start
             * activity without setPackage.
             */
            if (defaultSMSPackageName != null) {
                // With the package set, only the default messaging app can receive the share; when
                // no default is reported, any app that accepts plain-text sends may handle it.
                sendIntent.setPackage(defaultSMSPackageName);
            }
        } else {
            try {
                sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendIntent.putExtra("sms_body", msg);
                sendIntent.setType("vnd.android-dir/mms-sms");
            } catch (ActivityNotFoundException e) {
                logger.error("LocalSMSClient", "send()", e);
            }
        }

        if (sendIntent != null) {
            // The KitKat branch does not set this flag itself, so it is added here for both
            // branches; startActivity sits outside any try, so a missing handler reaches the
            // caller as ActivityNotFoundException.
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(sendIntent);
        }
    }

    public static void sendSMSTo(Context context, String msg, String phonenumber) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.putExtra("address", phonenumber);
            sendIntent.putExtra("sms_body", msg);
            sendIntent.setData(Uri.parse("sms:" + phonenumber));
            sendIntent.setType("vnd.android-dir/mms-sms");
            context.startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            // Unlike send, a missing handler here is only logged.
            logger.error("LocalSMSClient", "send()", e);
        }
    }
}
