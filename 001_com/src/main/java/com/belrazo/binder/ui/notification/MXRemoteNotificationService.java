package com.belrazo.binder.ui.notification;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Push service, meant to run in its own process (started by ApplicationDelegate.startRemoteService
 * with action "belrazo.intent.action.START_NOTIFICATION"). It starts the SDK through
 * RemoteServiceDelegate and takes the SDK's notifications, which RemoteServiceDelegate sends as
 * the package broadcast "com.belrazo.push.intent.RECEIVE": each goes to the service class named
 * by the start extra "belrazo.push.intentservice", or, with none named, to
 * MXNotificationHelper.handleIncomingMessage.
 */
public class MXRemoteNotificationService extends Service {
    private static final Logger logger = LoggerFactory.getLogger(MXRemoteNotificationService.class);

    public static final String ACTION_START_NOTIFICATION = "belrazo.intent.action.START_NOTIFICATION";
    public static final String EXTRA_INTENT_SERVICE = "belrazo.push.intentservice";
    public static final String ACTION_RECEIVE = "com.belrazo.push.intent.RECEIVE";
    /** Held by this app alone (signature): the push broadcast is sent and received with it. */
    public static final String PERMISSION_RECEIVE = "com.belrazo.binder.permission.RECEIVE_PUSH";

    /** Class name of the host's service that receives the pushes; null to show them here. */
    private String intentServiceClass;
    /** The binder token of the app that bound this service. */
    private IBinder clientToken;
    private final HandlerThread pushThread = new HandlerThread("push");

    private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onPush(intent);
        }
    };

    private final IRemoteNotificationService.Stub binder = new IRemoteNotificationService.Stub() {
        @Override
        public void setBinder(IBinder token) {
            logger.debug("setBinder(), token = {}", token);
            clientToken = token;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        RemoteServiceDelegate delegate = RemoteServiceDelegate.getInstance();
        delegate.initialize(this);
        delegate.createBinderSDK(this, ApplicationDelegate.getInstance().getBizServerFactory());
        IntentFilter filter = new IntentFilter(ACTION_RECEIVE);
        // Pushes are handled off the main thread: showing one loads its cover synchronously.
        pushThread.start();
        Handler handler = new Handler(pushThread.getLooper());
        if (Build.VERSION.SDK_INT >= 33) {
            // The broadcast is sent by this package only.
            registerReceiver(pushReceiver, filter, null, handler, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(pushReceiver, filter, PERMISSION_RECEIVE, handler);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        readIntentServiceClass(intent);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        readIntentServiceClass(intent);
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(pushReceiver);
        pushThread.quit();
        RemoteServiceDelegate.getInstance().cleanup();
        clientToken = null;
        super.onDestroy();
    }

    private void readIntentServiceClass(Intent intent) {
        if (intent != null && intent.hasExtra(EXTRA_INTENT_SERVICE)) {
            intentServiceClass = intent.getStringExtra(EXTRA_INTENT_SERVICE);
        }
    }

    private void onPush(Intent intent) {
        if (!TextUtils.isEmpty(intentServiceClass)) {
            Intent forward = new Intent(intent);
            forward.setClassName(this, intentServiceClass);
            startService(forward);
        } else {
            MXNotificationHelper.handleIncomingMessage(this, intent, false);
        }
    }
}
