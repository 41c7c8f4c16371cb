/*
 * On API 28 only, sets a flag of the process's current ActivityThread by reflection: the static
 * currentActivityThread() gives the instance, and its private mHiddenApiWarningShown field is
 * forced to true.
 */
package com.teldafen.opensdk.mobile.host.init

import android.os.Build
import com.yy.mobile.util.log.MLog

/**
 * Android P (API 28) shows a "Detected problems with API compatibility" dialog once per process in
 * debuggable apps that reach hidden APIs. Marking the warning as already shown on the current
 * ActivityThread keeps the dialog away; other versions have no such dialog.
 */
object FixAndroidP {
    private const val TAG = "FixAndroidP"

    fun fixWarning() {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.P) {
            return
        }
        try {
            val activityThreadClass = Class.forName("android.app.ActivityThread")
            val currentActivityThread = activityThreadClass.getDeclaredMethod("currentActivityThread")
            currentActivityThread.isAccessible = true
            // The method is static, so the receiver is null; the result is this process's
            // ActivityThread.
            val activityThread = currentActivityThread.invoke(null)
            val warningShown = activityThreadClass.getDeclaredField("mHiddenApiWarningShown")
            warningShown.isAccessible = true
            warningShown.setBoolean(activityThread, true)
        } catch (e: Exception) {
            // Reflection failures are logged rather than thrown, and the dialog is then left as it
            // was.
            MLog.error(TAG, e)
        }
    }
}
