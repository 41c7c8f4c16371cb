/*
 * Sends the launch intent either to the timeline or to the login screen, depending on
 * ApplicationDelegate.isLoggedIn(), and then finishes. The splash screen only routes the user and
 * shows no UI of its own.
 */
package com.belrazo.binder.ui.splash;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SplashActivity  extends AppCompatActivity {
    private static final Logger logger = LoggerFactory.getLogger(SplashActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.debug("onCreate() start");
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait before navigating. Other devices keep their default
        // orientation.
        if (AndroidUtils.isPhone(this)) {
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The intent that launched this activity is passed unchanged to Navigator with whichever
        // target is chosen.
        Intent i = super.getIntent();
        if (ApplicationDelegate.isLoggedIn()) {
            goToTimeline(i);
        } else {
            goToLogin(i);
        }

        logger.debug("onCreate() end");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears ApplicationDelegate's top activity each time this screen resumes.
        ApplicationDelegate.setTopActivity(null);
    }


    private void goToLogin(Intent srcIntent) {
        Navigator.navigateToLogin(this, srcIntent);
        // finish() right after navigating takes the splash off the back stack, so Back does not
        // return to it.
        this.finish();
    }

    private void goToTimeline(Intent srcIntent) {
        Navigator.navigateToTimeline(this, srcIntent);
        this.finish();
    }
}
