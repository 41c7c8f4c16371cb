/*
 * Public entry point of the SDK. init runs PrimaryTask synchronously with the current process name
 * and the debug flag. runAsyncInit starts AsyncInitTask and passes its outcome back to the
 * caller's listener.
 */
package com.teldafen.opensdk.mobile.yyapi

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import com.teldafen.opensdk.mobile.host.init.AsyncInitTask
import com.teldafen.opensdk.mobile.host.init.PrimaryTask

object YYOpenSdk {

    /**
     * 同步初始化任务
     */
    @JvmStatic
    fun init(application: Application, isDebugPackage: Boolean) {
        val curProcessName = getMyProcessName(application)
        PrimaryTask().run(application, curProcessName, isDebugPackage)
    }

    private fun getMyProcessName(app: Application): String? {
        var processName: String?
        processName = getMyProcessNameFromActivityService(app)
        return processName
    }

    private fun getMyProcessNameFromActivityService(app: Application): String? {
        val activityManager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Returns null when the system gives no process list, and also below when no entry matches
        // this pid, so PrimaryTask can receive a null name.
        val processes = activityManager.runningAppProcesses ?: return null
        val pid = android.os.Process.myPid()
        val runningAppProcessInfo = processes.firstOrNull { it.pid == pid }
        return runningAppProcessInfo?.processName
    }

    /**
     * 异步初始化任务
     */
    @JvmStatic
    fun runAsyncInit(listener: CompleteListener) {
        // Wraps the caller's listener so that each AsyncInitTask callback is forwarded to the
        // matching public callback.
        AsyncInitTask.run(object : AsyncInitTask.CompleteListener {
            override fun onTaskSuccess() {
                listener.onTaskSuccess()
            }

            override fun onTaskFailed() {
                listener.onTaskFailed()
            }

        })
    }

    interface CompleteListener {

        fun onTaskSuccess()

        fun onTaskFailed()
    }
}
