/*
 * Initializes the YCloud SDK once per process on the first startUrgent call. It sets the native
 * library path, creates FlowRxBus, and starts the SDK in an environment read from preferences in
 * debuggable builds, or in product in other builds. It then sets up the SDK handler manager and
 * the login event handlers.
 */
package com.teldafen.opensdk.mobile.host.init

import android.content.Context
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.sdkwrapper.BasicYYHandlerMgr
import com.yy.mobile.sdkwrapper.flowmanagement.event.rxbus.FlowRxBus
import com.yy.mobile.sdkwrapper.login.LoginProtocol
import com.yy.mobile.sdkwrapper.yylive.sdkadapt.SdkAdapter
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.pref.CommonPref
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/**
 * ycloud初始化管理
 */
object YCloudStartupManager {

    private const val TAG = "YCloudStartupManager"
    /**
     * Only the first caller, even among concurrent ones, wins compareAndSet and runs the init;
     * every later call does nothing.
     */
    private val urgentRef = AtomicBoolean(false)

    fun startUrgent() {
        if (urgentRef.compareAndSet(false, true)) {
            val context = BasicConfig.getInstance().spContextWrapper
            initYCloudSdk(context)

            BasicYYHandlerMgr.getInstance().initSdkHandlerManager()
            // 登录相关协议
            LoginProtocol.Factory.get().initEventHandler()
        }
    }

    private fun initYCloudSdk(context: Context) {
        // 设置.so加载路径
        val libPath = context.filesDir.parentFile.absolutePath + File.separator + "lib"
        // The path is the parent of filesDir plus "lib", so X/files gives X/lib; it is set before
        // initSdk runs.
        SdkAdapter.setLibPath(libPath)
        FlowRxBus.getInstance() // 初始化FlowRxBus
        if (BasicConfig.getInstance().isDebuggable) {
            val svcSetting = getSvcSetting()
            val isProductEnv = svcSetting == SVC_PRODUCT
            MLog.info(TAG, "SdkAdapter initSdk debuggable, svcSetting: %s", svcSetting)
            SdkAdapter.initSdk(isProductEnv)
        } else {// 其他环境，均取默认配置
            MLog.info(TAG, "SdkAdapter initSdk called, not debuggable, use product config")
            SdkAdapter.initSdk(true)
        }
    }

    private const val SVC_PRODUCT = 1

    private const val SVC_TEST = 2

    private const val SVC_DEV = 0

    private fun getSvcSetting(): Int {
        return if (BasicConfig.getInstance().isDebuggable) {
            val ret = CommonPref.instance().getInt("PREF_SVC_SETTING", -1)
            // Values 0 and 1 pass through; any other value, including the -1 default for an unset
            // preference, becomes SVC_PRODUCT, so only 0 gives a non-product init.
            if (SVC_DEV <= ret && SVC_TEST > ret) {
                ret
            } else SVC_PRODUCT
        } else SVC_PRODUCT
    }
}
