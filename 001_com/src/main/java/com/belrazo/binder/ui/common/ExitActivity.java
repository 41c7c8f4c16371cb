/*
 * Closes the app from any Context. The static helper starts ExitActivity on a new task that clears
 * the app's current one, and onCreate then ends that task straight away, so nothing of the app
 * stays on screen.
 */
package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

/**
 * Ends the app: started on a fresh task that replaces the app's own, it finishes at once and takes
 * the task out of the recent-apps list.
 */
public class ExitActivity extends Activity {

    /**
     * Any Context works here, because FLAG_ACTIVITY_NEW_TASK is always added, and a non-Activity
     * context needs that flag to start an activity.
     */
    public static void exitAndClearFromRecentTasks(Context context) {
        Intent intent = new Intent(context, ExitActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finishAndRemoveTask exists only from API 21. Below that, only finish runs, and
        // FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS from the start intent keeps the task out of the
        // recent-apps list.
        if (Build.VERSION.SDK_INT >= 21) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }
}
