/*
 * Runs a one-time background startup sequence and reports its outcome to a listener on the main
 * thread. run moves a shared AtomicReference state from NOT_RUN to RUNNING and posts
 * doRunInBackground to a new HandlerThread. The background work ends by posting a success or
 * failure callback to the front of the main queue, and that callback marks the state DONE. Calls
 * made while running only replace the listener, so just the latest one is notified, and calls
 * after DONE replay the stored outcome.
 */
package com.teldafen.opensdk.mobile.host.init

import android.app.Application
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.teldafen.opensdk.mobile.KindsManager
import com.teldafen.opensdk.mobile.host.common.PerfSdkIniter
import com.yy.mobile.baseapi.model.store.YYStore
import com.yy.mobile.baseapi.model.store.action.YYState_TestHostVersionAction
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.hiido.HiidoManager
import com.yy.mobile.util.log.MLog
import io.reactivex.exceptions.OnErrorNotImplementedException
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins
import java.io.IOException
import java.net.SocketException
import java.util.concurrent.atomic.AtomicReference
import javax.net.ssl.SSLException

object AsyncInitTask {
    private const val TAG = "AsyncInitTask"
    /**
     * State only moves forward from NOT_RUN through RUNNING to DONE, so the background work is
     * scheduled at most once per process.
     */
    private val mRunningState = AtomicReference(RunningState.NOT_RUN)
    /**
     * A single slot: each run call overwrites it and each notification clears it after use, so one
     * listener is called at most once.
     */
    internal var mCompleteListener: CompleteListener? = null
    private val mMainHandler: Handler = Handler(Looper.getMainLooper())
    private var mStartTime: Long = 0
    /**
     * Written on the background thread and read by run on the caller's thread, hence volatile; it
     * tells a caller in the DONE state which callback to replay.
     */
    @Volatile
    private var mInitFailed = false

    fun run(listener: CompleteListener) {
        if (mRunningState.get() != RunningState.DONE) {
            mStartTime = System.currentTimeMillis()
            mCompleteListener = listener
            MLog.info(TAG, "not done yet, set listener: $listener")
            // Only the first caller wins this swap; a caller arriving during RUNNING skips it and
            // leaves its listener for the pending notification.
            if (mRunningState.compareAndSet(RunningState.NOT_RUN, RunningState.RUNNING)) {
                MLog.info(TAG, "not run yet, schedule to run")

                val asyncHandlerThread = HandlerThread("AsyncInitHandler")
                asyncHandlerThread.start()

                val asyncHandler = Handler(asyncHandlerThread.looper)
                asyncHandler.post {
                    doRunInBackground()
                }
            }
        } else {
            mCompleteListener = listener
            // Posts rather than calling the listener directly, so even a late caller gets its
            // callback on the main thread.
            if (mInitFailed) notifyTaskFail() else notifyTaskSuccess()
        }
    }

    fun setTestHostVersion(testHostVersion: String) {
        YYStore.dispatch(YYState_TestHostVersionAction(testHostVersion))
    }

    private fun notifyTaskSuccess() {
        // Front of the queue so the callback runs before main-thread work already queued; the
        // listener is read when the runnable runs, not when it is posted, so a listener set in
        // between is the one notified.
        mMainHandler.postAtFrontOfQueue {
            MLog.info(TAG, "done, notify listener: $mCompleteListener")
            if (mCompleteListener != null) {
                mCompleteListener!!.onTaskSuccess()
            }
            mCompleteListener = null
            // The state becomes DONE only here, on the main thread, after the callback has run.
            onStartupFinished()
        }
    }

    private fun notifyTaskFail() {
        mMainHandler.postAtFrontOfQueue {
            MLog.info(TAG, "done, notify listener: $mCompleteListener")
            if (mCompleteListener != null) {
                mCompleteListener!!.onTaskFailed()
            }
            mCompleteListener = null
            onStartupFinished()
        }
    }

    fun doRunInBackground() {
        MLog.info(TAG, "doRunInBackground running")
        // Installed before the init steps so RxJava errors raised while they run reach this
        // handler.
        rxJavaHelper()
        // The order here is the startup order; every step runs on the background thread, and a
        // throw skips the rest and notifies the failure instead.
        try {
            PerfSdkIniter.init(BasicConfig.getInstance().appContext as Application)
            YCloudStartupManager.startUrgent()
            HiidoManager.initHiido(BasicConfig.getInstance().appContext)
            KindsManager.init()
        } catch (e: Exception) {
            MLog.error(TAG, e)
            mInitFailed = true
            notifyTaskFail()
            return
        }
        notifyTaskSuccess()
    }

    private fun rxJavaHelper() {
        // Once locked down the handler can't be replaced, so if another component locked down
        // first, this handler is never installed.
        if (!RxJavaPlugins.isLockdown()) {
            RxJavaPlugins.setErrorHandler(Consumer {
                // An OnErrorNotImplementedException is only logged when its cause is an
                // SSLException; any other cause is rethrown.
                if (it is OnErrorNotImplementedException) {
                    if (it.cause is SSLException) {
                        MLog.warn("RxJava", "Irrelevant network problem: $it")
                    } else {
                        // Rethrowing passes the error out of the handler instead of swallowing it.
                        throw it
                    }
                } else if (it is IOException || it is SocketException) {
                    // fine, irrelevant network problem
                    MLog.warn("RxJava", "Irrelevant network problem: $it")
                } else if (it is InterruptedException) {
                    // fine, some blocking code was interrupted by a dispose call
                    MLog.warn("RxJava", "Blocking code was interrupted by a dispose: $it")
                } else if (it is UndeliverableException) {
                    MLog.warn(
                        "RxJava",
                        "Exception happen when the RxJava is disposed: ${it.cause}"
                    )
                } else {
                    throw it
                }
            })
            RxJavaPlugins.lockdown()
        }
    }

    internal fun onStartupFinished() {
        val cur = System.currentTimeMillis()
        // Elapsed ms since the last run call that found the state not DONE; for example, a start
        // at 1000 and a finish at 1450 logs 450.
        MLog.info(TAG, "onStartupFinished " + (cur - mStartTime))
        mRunningState.set(RunningState.DONE)
    }

    interface CompleteListener {
        fun onTaskSuccess()

        fun onTaskFailed()
    }

    enum class RunningState {
        NOT_RUN,
        RUNNING,
        DONE
    }
}
