/*
 * Runs once per process start, in this order: the host SDK and the router, Glide's page-thumbnail
 * loader, the feature flags, foreground tracking, then ApplicationDelegate with the host's
 * plug-ins, the remote push service and its wakeful alarm, and last the splash screen's entry in
 * Navigator.
 */
package com.belrazo.binder.ui.app;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.alibaba.android.arouter.launcher.ARouter;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.notification.WakefulAlarmReceiver;
import com.belrazo.binder.ui.splash.SplashActivity;
import com.bumptech.glide.Glide;
import com.stubs.host.HostLocationService;
import com.stubs.host.HostPartnerServices;
import com.teldafen.opensdk.mobile.yyapi.YYOpenSdk;

import java.io.InputStream;

/**
 * The app's Application: sets the host SDK and the app going when the process starts.
 */
public class BinderApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // FLAG_DEBUGGABLE is set for builds marked debuggable in the manifest; the result is
        // handed to the SDK's init.
        boolean debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        YYOpenSdk.init(this, debuggable);
        ARouter.init(this);
        // Both outcomes of the SDK's background init are ignored.
        YYOpenSdk.runAsyncInit(new YYOpenSdk.CompleteListener() {
            @Override
            public void onTaskSuccess() {
            }

            @Override
            public void onTaskFailed() {
            }
        });
        // Glide registers its modules on first use of its registry; doing it now sets the view tag
        // id before any image view is targeted. The app's pages load as their thumbnail files.
        Glide.get(this).getRegistry().prepend(BinderPage.class, InputStream.class, new PageThumbLoader.Factory());

        // The flags are read while the delegate initialises, so they come first.
        Flaggr.getInstance().initialize(this);
        Foreground.init(this);
        ApplicationDelegate.readUserIdFromLocal(this);
        ApplicationDelegate delegate = ApplicationDelegate.getInstance();
        // The plug-ins that an embedding host hands in.
        delegate.setPartnerServiceFactory(new HostPartnerServices());
        delegate.setLocationServiceFactory(new HostLocationService());
        delegate.setIcalFactory(new IcalRRuleFactory());
        delegate.setApplication(this);
        delegate.initialize();
        // Push comes through the remote service; the alarm keeps the process awake for it.
        ApplicationDelegate.startRemoteService(this, null);
        WakefulAlarmReceiver.setWakefulAlarm(this);
        // Lets Navigator open the splash screen by its key without naming the class.
        Navigator.putActivity(Navigator.SPLASH_ACTIVITY, SplashActivity.class);
    }
}
