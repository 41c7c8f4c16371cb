// Stand-in for the YY mobile NetworkMonitor: follows connectivity changes through
// ConnectivityManager and logs the state.
package com.yy.mobile.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yy.mobile.util.log.MLog;

public class NetworkMonitor {
    private static final NetworkMonitor INSTANCE = new NetworkMonitor();

    private volatile boolean connected;

    public static NetworkMonitor instance() {
        return INSTANCE;
    }

    public void init(Context context) {
        final ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        update(cm);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                update(cm);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void update(ConnectivityManager cm) {
        NetworkInfo info = cm.getActiveNetworkInfo();
        connected = info != null && info.isConnected();
        MLog.info("NetworkMonitor", "connected: %s", connected);
    }
}
