package com.belrazo.binder.ui.app;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.alibaba.android.arouter.launcher.ARouter;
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
    }
}
