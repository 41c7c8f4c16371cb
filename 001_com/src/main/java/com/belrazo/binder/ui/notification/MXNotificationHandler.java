/*
 * Turns an opened or foreground push intent into an action. process reads the action key and the
 * binder id from the extras and chooses between ringing and opening a binder, with the ringing
 * case checked first. Ringing fetches the meet's binder by session key asynchronously, stores it
 * in RingManager and starts the ring screen. Opening a binder goes to a host-supplied
 * OpenChatEventListener when one is registered; otherwise it looks up the binder and navigates to
 * it. Both paths finish in callbacks, so process returns true before anything is shown.
 */
package com.belrazo.binder.ui.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.OpenChatEventListener;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.ring.RingManager;
import com.belrazo.binder.ui.util.BinderUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts on a push notification the user opened (or that arrived in the foreground): a meet
 * invitation ("MIA") shows the calling UI, any message naming a binder opens that binder.
 */
public class MXNotificationHandler {
    private static final Logger logger = LoggerFactory.getLogger(MXNotificationHandler.class);

    private MXNotificationHandler() {
    }

    /**
     * Intents without push extras are ignored, so every launch intent can be passed here.
     *
     * @return true when the intent was a notification that was acted on.
     */
    public static boolean process(Context context, Intent intent) {
        // Null extras means the intent carries no push data at all, such as a plain launcher
        // start.
        if (context == null || intent == null || intent.getExtras() == null) {
            return false;
        }
        String actionLocKey = intent.getStringExtra(MXNotificationHelper.ACTION_LOC_KEY);
        // Push extras name the binder "board_id"; the notification of a binder's messages names
        // it "binder_id".
        String binderId = intent.getStringExtra(MXNotificationHelper.BINDER_ID);
        if (TextUtils.isEmpty(binderId)) {
            binderId = intent.getStringExtra("binder_id");
        }
        // Returns false when neither key is present, so an intent with unrelated extras passes
        // through untouched.
        if (TextUtils.isEmpty(actionLocKey) && TextUtils.isEmpty(binderId)) {
            return false;
        }
        logger.debug("process(), action_loc_key = {}, binder id = {}", actionLocKey, binderId);

        // This is checked before the binder id, so a MIA push that also names a binder rings
        // instead of opening the binder. It returns true even when processCallingUI later drops
        // the invitation.
        if ("MIA".equals(actionLocKey)) {
            processCallingUI(context, intent);
            return true;
        }
        if (!TextUtils.isEmpty(binderId)) {
            // The binder's notifications are cleared before it is opened.
            MXNotificationHelper.clearNotificationByBinderId(binderId);
            openBinder(context, binderId);
            return true;
        }
        return false;
    }

    /**
     * Shows the ring screen for the meet named by the intent's "session_key", unless a meet is
     * already in progress.
     */
    public static void processCallingUI(final Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        String sessionKey = intent.getStringExtra("session_key");
        // A missing session key or a meet already in progress drops the invitation without
        // logging. The ring screen repeats the in-progress check when it opens, because the fetch
        // below is asynchronous.
        if (TextUtils.isEmpty(sessionKey) || LiveMeetManager.isMeetInProgress()) {
            return;
        }
        LiveMeetManager.getInst().retrieveMeetBinder(sessionKey, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder meet) {
                // A null result leaves RingManager untouched, so nothing rings.
                if (meet != null) {
                    RingManager.getInstance().setMeetBoard(meet);
                    RingManager.getInstance().showRing(context);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("processCallingUI(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    private static void openBinder(final Context context, String binderId) {
        OpenChatEventListener listener = MXUICustomizer.getOpenChatEventListener();
        if (listener != null) {
            Bundle extras = new Bundle();
            extras.putInt(OpenChatEventListener.EXTRA_TARGET_VIEW_INDEX, 0);
            // The listener takes over navigation entirely, and the built-in lookup below is
            // skipped.
            listener.intentToOpenBinder(binderId, extras);
            return;
        }
        // If the lookup yields null, nothing is opened. Errors are only logged, so the user sees
        // no feedback.
        BinderUtil.getUserBinderFromBinderId(binderId, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder userBinder) {
                if (userBinder != null) {
                    Navigator.navigateToBinder(context, userBinder);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("openBinder(), errorCode={}, message={}", errorCode, message);
            }
        });
    }
}
