/*
 * Performs process startup: it fills the shared BasicConfig from the Application, then checks
 * whether this is the main process by comparing the process name with the package name. The main
 * process runs a fixed sequence of logging, store, network, HTTP, thread priority, activity
 * tracking and SDK setup, while any other process only sets up logging. Several steps rely on
 * earlier ones: the HTTP headers read the appId set at the start, and the test-version dispatch
 * needs the store initialized just before it.
 */
package com.teldafen.opensdk.mobile.host.init

import android.app.Application
import android.os.Build
import android.os.Looper
import android.os.Process
import android.text.TextUtils
import android.util.Log
import com.teldafen.opensdk.mobile.dalvikpatch.DalvikPatch
import com.yy.mobile.baseapi.common.Constants.Host
import com.yy.mobile.baseapi.model.store.YYStore
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.http.BaseNetwork
import com.yy.mobile.http.RequestManager
import com.yy.mobile.http.config.HttpNetConfigImp
import com.yy.mobile.sdkwrapper.yylive.sdkadapt.SdkAdapter
import com.yy.mobile.ui.widget.FloatingGroupExpandableListView.ReflectionUtils
import com.yy.mobile.union.api.impl.UnionAuthActionImpl
import com.yy.mobile.util.Logger
import com.yy.mobile.util.NetworkMonitor
import com.yy.mobile.util.NetworkUtils
import com.yy.mobile.util.VersionUtil
import com.yy.mobile.util.VersionUtil.Ver
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.log.LogCompressListener
import com.yy.mobile.util.log.LogManager
import com.yy.mobile.util.log.MLog
import java.io.File
import java.util.Collections

private const val TAG = "PrimaryTask"

class PrimaryTask {
    fun run(application: Application, myProcessName: String?, isDebugPackage: Boolean) {
        Log.i(TAG, "process name: $myProcessName")
        BasicConfig.getInstance().appContext = application
        //todo 替换appId
        BasicConfig.getInstance().appId = "yym141and"
        BasicConfig.getInstance().isBuildDebug = false
        BasicConfig.getInstance().isDebugPackage = isDebugPackage
        BasicConfig.getInstance().isDebuggable = isDebugPackage
        // A null process name never matches, so such a process takes the logging-only branch.
        val mainProcess: Boolean = TextUtils.equals(application.packageName, myProcessName)
        if (mainProcess) {
            //main process
            initLogging()
            // Must precede setTestHostVersion below, which dispatches an action to this store.
            YYStore.init(emptyList())
            MLog.info(TAG, " curProcessName= $myProcessName")
            DalvikPatch.patch()
            NetworkMonitor.instance().init(BasicConfig.getInstance().getAppContext())
            NetworkUtils.init(BasicConfig.getInstance().getAppContext())
            initHttp()
            // Acts on the calling thread, so this raises the main thread only when run is called
            // on it.
            raiseMainThreadPriority()
            YYActivityManager.init(application)
            if (BasicConfig.getInstance().isDebuggable) {
                AsyncInitTask.setTestHostVersion("5.0.1-SNAPSHOT")
            }
            notifySlow()
            FixAndroidP.fixWarning()
            // Lib directory beside files under the app data dir: a filesDir of ".../app/files"
            // gives ".../app/lib".
            SdkAdapter.setLibPath("${application.filesDir.parentFile.absolutePath}${File.separator}lib")
            SdkAdapter.initAuthSdk()
            SdkAdapter.setupYYHandler()
            SdkAdapter.initYYLiveKit()
            SdkAdapter.setupMediaHandler()
            UnionAuthActionImpl.init(application)
        } else {
            initLogging()
        }
    }


    private fun notifySlow() {
        // Only on debuggable builds on API 26 and up; reflectively writes 60 into the main
        // Looper's mSlowDispatchThresholdMs field.
        if (BasicConfig.getInstance().isDebuggable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ReflectionUtils.setFieldValue(
                Looper::class.java,
                "mSlowDispatchThresholdMs",
                Looper.getMainLooper(),
                60
            )
        }

    }

    /**
     * 初始化http
     */
    private fun initHttp() {
        initHttpHeaders()
        val builder: HttpNetConfigImp = HttpNetConfigImp()
        builder.setContext(BasicConfig.getInstance().getAppContext())
        builder.setCacheDir(Host.YYMOBILE_DIR_NAME + File.separator + "http")
        RequestManager.instance().init(builder)
    }

    private fun initHttpHeaders() {
        // Header values are fixed at this point, because appId and the local version are read once
        // here.
        val headers: MutableMap<String, String> = java.util.HashMap<String, String>()
        headers.put("compAppid", BasicConfig.getInstance().appId)
        headers.put("stype", "1")
        val localVer: Ver = VersionUtil.getLocalVer(BasicConfig.getInstance().getAppContext())
        // The same version string is reused in the User-Agent below.
        headers.put("version", localVer.versionNameWithoutSnapshot)

        val useragentBuilder: StringBuilder = StringBuilder()
        // No separator is added between the platform name and the release or between the appId and
        // the version; release "9", appId "abc", version "1.2.3" and model "X1" give
        // "Platform/Android9 APP/abc1.2.3 Model/X1 Browser/None".
        useragentBuilder.append("Platform/")
            .append("Android")
            .append(Build.VERSION.RELEASE)
            .append(" APP/")
            .append(BasicConfig.getInstance().appId)
            .append(localVer.versionNameWithoutSnapshot)
            .append(" Model/")
            .append(Build.MODEL)
            .append(" Browser/None")
        headers.put("User-Agent", useragentBuilder.toString())
        BaseNetwork.setCommonHeaders(headers)
    }

    private fun isRestartProcess(myProcessName: String?): Boolean {
        return myProcessName != null && myProcessName.endsWith(":restart")
    }

    /**
     * 提高主线程优先级
     */
    private fun raiseMainThreadPriority() {
        val thread: Thread = Thread.currentThread()
        // Midpoint between the current and maximum Java priority, rounded down: normal 5 gives
        // (5+10)/2 = 7, so the thread is raised to 7; at 9 the midpoint is 9 and nothing changes.
        var suggested = (thread.priority + Thread.MAX_PRIORITY) / 2
        if (thread.priority < suggested) {
            thread.priority = suggested
            // Also sets the Linux nice value of the calling thread; lower values mean higher
            // scheduling priority.
            Process.setThreadPriority(-14)
        }
    }

    private fun initLogging() {
        val basicConfig: BasicConfig = BasicConfig.getInstance()
        basicConfig.setRootDir(Host.YYMOBILE_DIR_NAME)
        basicConfig.setConfigDir(Host.YYMOBILE_DIR_NAME + File.separator + "config")
        // Called before getLogDirPath is read below, which both the Logger and the log provider
        // use.
        basicConfig.setLogDir()
        val logConfig: Logger.LogConfig = Logger.LogConfig()
        logConfig.dir = BasicConfig.getInstance().getLogDirPath()
        Log.d(TAG, " Logger dir " + logConfig.dir)
        Logger.init(logConfig)
        LogManager.getInstance().setLogProvider(object : LogManager.LogProvider {
            override fun fillAppLogs(
                appLogs: MutableList<File>,
                listener: LogCompressListener?
            ): Boolean {
                val basicConfig: BasicConfig = BasicConfig.getInstance()
                val logRoot = File(basicConfig.getLogDirPath())
                // A missing directory and a failed listing report different error codes to the
                // listener, and in either case no files are added.
                if (!logRoot.exists()) {
                    listener?.onCompressError(-8)
                    return false
                }

                val logs = logRoot.listFiles()
                if (logs == null) {
                    listener?.onCompressError(-9)
                    return false
                }

                // Adds every entry of the directory, subdirectories included, unlike fillSdkLogs,
                // which keeps only non-directories.
                Collections.addAll<File>(appLogs, *logs)
                return true
            }

            override fun fillSdkLogs(
                sdkLogs: MutableList<File>,
                listener: LogCompressListener
            ): Boolean {
                val basicConfig: BasicConfig = BasicConfig.getInstance()
                val logRoot = File(basicConfig.getSDKLogDirPath())
                val logs = logRoot.listFiles()
                // A missing or unreadable SDK log directory adds nothing, yet the method still
                // returns true and reports no error.
                if (logs != null) {
                    for (file: File in logs) {
                        if (!file.isDirectory()) {
                            sdkLogs.add(file)
                        }
                    }
                }
                return true
            }

            override fun fillExtraFiles(
                extraFiles: MutableList<out File?>,
                listener: LogCompressListener
            ): Boolean {

                // Adds no extra files and always reports success.
                return true
            }
        })
    }

}
