package com.belrazo.binder.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A helper to handle "Open in Belrazo" intent.
 *
 */
public class OpenInHelper {

    private static Logger logger = LoggerFactory.getLogger(OpenInHelper.class);

    private OpenInHelper() {
    }

    /**
     * Opens the {@code OpenInFragment} so that user could select the binder to put the file into.
     */
    public static void selectBinder(Activity context, int requestCode, Intent intent) {
        if (!isOpenInIntent(intent)) {
            return;
        }

        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }

        // The URI is stored on the application delegate, not passed in the arguments;
        // OpenInFragment clears it when its right text button is pressed.
        ApplicationDelegate.getInstance().setOpenInUris(Arrays.asList(uri));
        UIDevice.showAdaptiveUIForResult(context,
                requestCode,
                Navigator.getActivity(Navigator.STACK_ACTIVITY),
                OpenInFragment.class.getName(), null);
    }

    /**
     * This is true for ACTION_VIEW intents whose data does not use the "belrazo" scheme; those
     * links go to MXSchemeHandler instead.
     */
    private static boolean isOpenInIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        Uri uri = intent.getData();
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme != null && "belrazo".equals(scheme)) {
                return false;
            }
        }
        return intent != null && Intent.ACTION_VIEW.equals(intent.getAction());
    }
}
