// Stand-in for the YY mobile BasicConfig: the process-wide configuration holder (context, app id,
// build flags, root/config/log directories).
package com.yy.mobile.config;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;

import java.io.File;

public class BasicConfig {
    private static final BasicConfig INSTANCE = new BasicConfig();

    private Context appContext;
    private Context spContextWrapper;
    private String appId;
    private boolean buildDebug;
    private boolean debugPackage;
    private boolean debuggable;
    private File rootDir;
    private File configDir;
    private File logDir;

    public static BasicConfig getInstance() {
        return INSTANCE;
    }

    public Context getAppContext() {
        return appContext;
    }

    /** The preferences context wraps the same application context, so it shares its data dirs. */
    public void setAppContext(Context context) {
        appContext = context;
        spContextWrapper = new ContextWrapper(context);
    }

    public Context getSpContextWrapper() {
        return spContextWrapper;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public boolean isBuildDebug() {
        return buildDebug;
    }

    public void setBuildDebug(boolean buildDebug) {
        this.buildDebug = buildDebug;
    }

    public boolean isDebugPackage() {
        return debugPackage;
    }

    public void setDebugPackage(boolean debugPackage) {
        this.debugPackage = debugPackage;
    }

    public boolean isDebuggable() {
        return debuggable;
    }

    public void setDebuggable(boolean debuggable) {
        this.debuggable = debuggable;
    }

    /** The root dir lies on external storage when it is mounted, else in the app's files dir. */
    public void setRootDir(String dir) {
        rootDir = makeDir(dir);
    }

    public void setConfigDir(String dir) {
        configDir = makeDir(dir);
    }

    /** The log dir is "logs" under the root dir. */
    public void setLogDir() {
        logDir = new File(rootDir, "logs");
        logDir.mkdirs();
    }

    public String getLogDirPath() {
        return logDir.getAbsolutePath();
    }

    public String getSDKLogDirPath() {
        return new File(logDir, "sdklogs").getAbsolutePath();
    }

    private File makeDir(String dir) {
        File base = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : appContext.getFilesDir();
        File file = new File(base, dir);
        file.mkdirs();
        return file;
    }
}
