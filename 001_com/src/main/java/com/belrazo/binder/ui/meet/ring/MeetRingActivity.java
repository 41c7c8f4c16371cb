/*
 * Runs the incoming-meet screen for the meet RingManager holds, reading it once in onCreate and
 * closing at once when none is held or a meet is already in progress. A looping MediaPlayer on the
 * ring stream plays while the screen is up. Every way out (Accept, Decline, or the activity being
 * destroyed) goes through stopRinging, which can run more than once because it nulls the player
 * after releasing it. Accept and Decline both clear RingManager before leaving, so the same meet
 * is not rung again.
 */
package com.belrazo.binder.ui.meet.ring;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Incoming meet screen: rings (when the ringer is on) for the meet held by RingManager; Accept
 * joins it and opens the meet, Decline closes the screen.
 */
public class MeetRingActivity extends MXActivity implements View.OnClickListener {
    private static final Logger logger = LoggerFactory.getLogger(MeetRingActivity.class);

    private MediaPlayer player;
    private UserBinder meet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The meet is read before any layout is set, so the early finish below shows nothing. The
        // reference is kept in a field because accept() needs it after RingManager is cleared.
        meet = RingManager.getInstance().getMeetBoard();
        if (meet == null || LiveMeetManager.isMeetInProgress()) {
            finish();
            return;
        }
        super.setContentView(R.layout.activity_meet_ring);

        TextView topic = (TextView) findViewById(R.id.tv_meet_topic);
        topic.setText(BinderUtil.getDisplayTitle(meet));

        findViewById(R.id.btn_accept).setOnClickListener(this);
        findViewById(R.id.btn_decline).setOnClickListener(this);

        startRinging();
    }

    @Override
    protected void onDestroy() {
        // This covers the screen closing without a button press, such as back navigation. After
        // Accept or Decline the player is already null, so this does nothing.
        stopRinging();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_accept) {
            accept();
        } else if (id == R.id.btn_decline) {
            stopRinging();
            RingManager.getInstance().clear();
            finish();
        }
    }

    private void accept() {
        stopRinging();
        RingManager.getInstance().clear();
        // The session key comes from the local field, since RingManager was just cleared.
        final String sessionKey = meet.getSessionKey();
        logger.info("accept(), session key = {}", sessionKey);
        MXProgressHUD.show(this);
        // The HUD stays up until one of the two callbacks dismisses it. Both callbacks finish the
        // screen, so a failed join does not return to ringing.
        LiveMeetManager.getInst().joinMeet(sessionKey, new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String meetId) {
                MXProgressHUD.dismiss();
                Navigator.navigateToMeet(MeetRingActivity.this, null);
                finish();
            }

            @Override
            public void onMeetJoinFailed(int code, String errorMsg) {
                logger.warn("onMeetJoinFailed(), code={}, message={}", code, errorMsg);
                MXProgressHUD.dismiss();
                showError(errorMsg);
                finish();
            }
        });
    }

    private void startRinging() {
        // With the ringer off no player is created, and player stays null for stopRinging.
        if (!AndroidUtils.isRingerOn(this)) {
            return;
        }
        try {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_RING);
            // Plays the raw meetcalling resource through an android.resource URI built from the
            // package name and the resource id.
            player.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/"
                    + R.raw.meetcalling));
            player.setLooping(true);
            // prepare() blocks until the player is ready. A failure in setDataSource, prepare or
            // start is caught below.
            player.prepare();
            player.start();
        } catch (Exception e) {
            logger.error("startRinging()", e);
            // Releases a player that was partly set up, so a failed start does not keep it alive.
            stopRinging();
        }
    }

    private void stopRinging() {
        if (player != null) {
            try {
                // stop() throws IllegalStateException when the player never reached a prepared or
                // started state, for example after a failed prepare. That is only logged, and
                // release still runs.
                player.stop();
            } catch (IllegalStateException e) {
                logger.warn("stopRinging()", e);
            }
            player.release();
            player = null;
        }
    }
}
