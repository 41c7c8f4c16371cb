/*
 * Listens for headset plug broadcasts and passes each change to a single AudioRouteCallback. The
 * calls must come in order: init, then setAudioRouteCallback, then deinit. init creates the inner
 * receiver that setAudioRouteCallback writes into, and registers it only when a context was given.
 * deinit unregisters only if that registration happened. The receiver reads the intent's "state"
 * extra and turns 0 into onNoise and 1 into onQuiet.
 */
package com.belrazo.binder.ui.hardware;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioRouteUtil {

    /**
     * True from a successful init until deinit. It keeps deinit from unregistering a receiver that
     * was never registered, or unregistering it twice.
     */
    private boolean registered;
    private HeadsetReceiver receiver;
    private Context context;
    private static Logger logger = LoggerFactory.getLogger(AudioRouteUtil.class);

    public AudioRouteUtil(Context context) {
        this.context = context;
    }

    public void init() {
        receiver = new HeadsetReceiver();
        if (context != null) {
            // With a null context the receiver is still created, but it is never registered, so no
            // events arrive.
            registered = true;
            context.registerReceiver(receiver, receiver.createIntentFilter());
        }
    }

    public void deinit() {
        try {
            if (registered) {
                context.unregisterReceiver(receiver);
                registered = false;
            }
        } catch (Throwable t) {
            logger.error(t.getMessage(), t);
        }
    }

    public void setAudioRouteCallback(AudioRouteCallback callback) {
        // Needs init first, because receiver is created there. A null callback is ignored and
        // leaves the earlier callback in place.
        if (callback != null)
            receiver.setCallback(callback);
    }

    private class HeadsetReceiver extends BroadcastReceiver {
        private AudioRouteCallback callback;

        public IntentFilter createIntentFilter() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            return filter;
        }

        public void setCallback(AudioRouteCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("AudioReceiver onReceive: intent = " + intent);
            // 0 for unplugged
            // 1 for plugged
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // -1 is returned when the extra is missing; it falls to the default branch, which
                // only logs and calls no callback.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                case 0:
                    logger.warn("Headset is unplugged");
                    if (callback != null)
                        callback.onNoise();
                    break;
                case 1:
                    logger.warn("Headset is plugged");
                    if (callback != null)
                        callback.onQuiet();
                    break;
                default:
                    logger.warn("I have no idea what the headset state is");
                }
            }
        }
    }

}
