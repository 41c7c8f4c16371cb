/*
 * Keeps a repeating wake-up alarm that starts a sticky foreground service. setWakefulAlarm
 * schedules an RTC_WAKEUP broadcast with a fixed action every five minutes, and onReceive starts
 * WakeNotifyService when that action arrives. On API 18 and above that service also starts
 * WakeInnerService, which goes foreground under the same id -1001 and stops itself at once. Below
 * 18 only the outer service goes foreground.
 */
package com.belrazo.binder.ui.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WakefulAlarmReceiver extends BroadcastReceiver {
    private static final Logger logger = LoggerFactory.getLogger(WakefulAlarmReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action is ignored.
        if ("belrazo.intent.action.ACTION_WAKEUP_DEVICE".equals(action)) {
            logger.debug("wake !! wake !! ");
            Intent service = new Intent(context, WakeNotifyService.class);
            context.startService(service);
        }
    }

    /**
     * Started only by WakeNotifyService, and only on API 18 and above.
     */
    public static class WakeInnerService extends Service {

        @Override
        public void onCreate() {
            logger.info("InnerService -> onCreate");
            super.onCreate();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            logger.info("InnerService -> onStartCommand");

            // start as foreground service with the same notification id
            startForeground(-1001, new Notification());
            // stop this inner service
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            // Binding is not supported, so this service can only be started.
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public void onDestroy() {
            logger.info("InnerService -> onDestroy");
            super.onDestroy();
        }

    }

    public static class WakeNotifyService extends Service {

        @Override
        public void onCreate() {
            logger.info("WakeNotifyService->onCreate");
            super.onCreate();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            logger.info("WakeNotifyService->onStartCommand");

            // Both branches call startForeground with id -1001 and a blank Notification. They
            // differ only in whether WakeInnerService is started first.
            if(Build.VERSION.SDK_INT < 18) {
                startForeground(-1001, new Notification());
            } else {
                Intent innerIntent = new Intent(this, WakeInnerService.class);
                startService(innerIntent);
                // start as foreground service
                startForeground(-1001, new Notification());
            }

            // START_STICKY asks the system to recreate the service after it is killed.
            return START_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            // Binding is not supported, so this service can only be started.
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public void onDestroy() {
            logger.info("WakeNotifyService->onDestroy");
            super.onDestroy();
        }

    }

    /**
     * A null context returns without scheduling anything.
     */
    public static void setWakefulAlarm(Context context) {
        if (context == null) {
            return;
        }

        logger.info("setWakefulAlarm");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction("belrazo.intent.action.ACTION_WAKEUP_DEVICE");

        // The fixed request code 9999 with FLAG_UPDATE_CURRENT yields the same PendingIntent on
        // every call, so rescheduling replaces the earlier alarm instead of adding another.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 9999,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // First fires now, then roughly every 300000 ms (5 * 60 * 1000). Inexact timing lets the
        // system batch it, and RTC_WAKEUP wakes the device.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 5 * 60 * 1000, pIntent);

    }
}
