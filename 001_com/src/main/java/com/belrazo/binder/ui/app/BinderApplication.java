package com.belrazo.binder.ui.app;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.alibaba.android.arouter.launcher.ARouter;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.splash.SplashActivity;
import com.bumptech.glide.Glide;
import com.teldafen.opensdk.mobile.yyapi.YYOpenSdk;

/**
 * The app's Application: sets the host SDK and the app going when the process starts.
 */
public class BinderApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        boolean debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        YYOpenSdk.init(this, debuggable);
        ARouter.init(this);
        YYOpenSdk.runAsyncInit(new YYOpenSdk.CompleteListener() {
            @Override
            public void onTaskSuccess() {
            }

            @Override
            public void onTaskFailed() {
            }
        });
        // Glide registers its modules on first use of its registry; doing it now sets the view tag
        // id before any image view is targeted.
        Glide.get(this).getRegistry();

        // The flags are read while the delegate initialises, so they come first.
        Flaggr.getInstance().initialize(this);
        Foreground.init(this);
        ApplicationDelegate.readUserIdFromLocal(this);
        ApplicationDelegate delegate = ApplicationDelegate.getInstance();
        delegate.setApplication(this);
        delegate.initialize();
        Navigator.putActivity(Navigator.SPLASH_ACTIVITY, SplashActivity.class);
    }
}
