/*
 * Chooses by sign-in state where the tapped notification's intent goes, hands the whole intent to
 * Navigator, and finishes so it does not stay on the back stack.
 */
package com.belrazo.binder.ui.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.ui.common.Navigator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opened by tapping a notification. It shows nothing: the notification's extras go on to the
 * timeline (whose notification handler acts on them) or, when signed out, to the login screen,
 * which passes them on after sign-in.
 */
public class IntegrationActivity extends Activity {
    private static final Logger logger = LoggerFactory.getLogger(IntegrationActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent src = getIntent();
        // The extras are logged at debug level to show which notification opened the app.
        logger.debug("onCreate(), extras = {}", src.getExtras());
        if (ApplicationDelegate.isLoggedIn()) {
            Navigator.navigateToTimeline(this, src);
        } else {
            Navigator.navigateToLogin(this, src);
        }
        finish();
    }
}
