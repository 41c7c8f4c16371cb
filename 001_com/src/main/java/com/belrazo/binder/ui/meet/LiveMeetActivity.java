/*
 * Hosts the live meeting screen. A fresh launch starts MeetService, copies any audio/video
 * auto-join extras into LiveMeetManager's meet flags, and attaches a single LiveMeetFragment to
 * the root view. launchedFromNotification is read in onCreate from the extra MeetService puts on
 * its notification intent. It is checked again in onPause, so that closing a meeting opened from
 * that notification brings back the parent screen. Volume keys control the voice-call stream for
 * the activity's lifetime.
 */
package com.belrazo.binder.ui.meet;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;

import com.belrazo.binder.R;
import com.belrazo.binder.sdk.MXUIFeatureCustomizeConfigure;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.FragmentUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiveMeetActivity extends MXActivity {
    private static final Logger logger = LoggerFactory.getLogger(LiveMeetActivity.class);

    private boolean launchedFromNotification;

    /**
     * With null args the intent carries only the target class; otherwise every entry of args is
     * copied in as an extra.
     */
    public static Intent getStartIntent(Context context, Bundle args) {
        Intent intent = new Intent(context, Navigator.getActivity(Navigator.LIVE_MEET_ACTIVITY));
        if(args != null) {
            intent.putExtras(args);
        }
        return intent;
    }

    public static Intent getStartIntent(Context context,
                                        int panalId, int oriMode) {
        Intent intent = new Intent(context, Navigator.getActivity(Navigator.LIVE_MEET_ACTIVITY));

        if(context instanceof Application) { // Start activity from application context is not allowed, add FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("panel_id",panalId);
        intent.putExtra("floating_orientation", oriMode);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on first creation: a recreated activity, such as after a rotation that
        // isAutoRotate allows, has a non-null savedInstanceState and sends no second start
        // request.
        if (savedInstanceState == null && Flaggr.getInstance().isEnabled(R.bool.enable_meet_service))
            startMeetService();
        super.setContentView(R.layout.activity_live_meet);
        Intent data = getIntent();
        if (data != null) {
            launchedFromNotification = data.getBooleanExtra(MeetService.EXTRA_FOREGROUND_NOTIFICATION, false);
            // Either extra alone is enough, and a missing one defaults to false. An intent with
            // only audio_on=true yields autoJoinVOIP true and autoStartVideo false.
            if (data.hasExtra("audio_on") || data.hasExtra("video_on")) {
                MXUIFeatureCustomizeConfigure.MeetFlags meetFlags = new MXUIFeatureCustomizeConfigure.MeetFlags();
                meetFlags.autoJoinVOIP = data.getBooleanExtra("audio_on", false);
                meetFlags.autoStartVideo = data.getBooleanExtra("video_on", false);
                LiveMeetManager.getInst().setMeetFlags(meetFlags);
                // Removed from the activity's intent so a later read of the same intent does not
                // set the flags again.
                data.removeExtra("audio_on");
                data.removeExtra("video_on");
            }

        }
        LiveMeetFragment frag = (LiveMeetFragment)FragmentUtil.findFragmentById(
                getSupportFragmentManager(), R.id.MX_RootView);
        // After recreation the fragment manager has already restored the fragment into
        // MX_RootView, so a new one is added only when none is found.
        if (frag == null) {
            frag = new LiveMeetFragment();
            FragmentUtil.addFragmentById(getSupportFragmentManager(), frag, null, R.id.MX_RootView);
        }
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    @Override
    protected boolean isAutoRotate() {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Acts only when the activity is really closing, not on a plain pause; with no parent
        // activity declared, nothing is done.
        if (super.isFinishing() && launchedFromNotification) {
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            if (upIntent == null) {
                return;
            }
            // If up navigation needs a new task, or this activity is the task root, the parent and
            // its declared parent chain start as a fresh stack; otherwise the existing parent is
            // brought back.
            if (NavUtils.shouldUpRecreateTask(this, upIntent) || super.isTaskRoot()) {
                TaskStackBuilder.create(this)
                        .addNextIntentWithParentStack(upIntent)
                        .startActivities();
            } else {
                NavUtils.navigateUpTo(this, upIntent);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Returns volume-key control to the default stream that onCreate replaced.
        setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void startMeetService() {
        logger.info("startMeetService()");
        Intent intent = new Intent(this, MeetService.class);
        intent.setAction(MeetService.ACTION_START_MEET);
        super.startService(intent);
    }



}
