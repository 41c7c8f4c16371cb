/*
 * Sets up the Kinds SDK with a storage layer and sends its logging into MLog. init hands Kinds a
 * SettingActivityStorage and a KindsFactory. The SettingActivityStorage is built on the app's
 * SharedPreferences context wrapper and an ABStorage. init then installs an ILogger adapter that
 * maps each log level onto the matching MLog call. ABStorage keeps booleans and ints in a private
 * preferences file. Its strings come from the YYABTestSDK config and are kept in an in-memory map
 * for each instance.
 */
package com.teldafen.opensdk.mobile

import android.content.Context
import android.content.SharedPreferences
import com.duowan.kindsActivity.SettingActivityStorage
import com.duowan.kindsActivity.util.ILogger
import com.duowan.kindsActivity.util.Logger
import com.duowan.mobile.main.kinds.KindStorage
import com.duowan.mobile.main.kinds.Kinds
import com.duowan.mobile.main.kinds.KindsFactory
import com.yy.abtest.YYABTestSDK
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.pref2.SharedPreferencesUtils
import com.yy.mobile.util.log.MLog

internal const val TAG = "KindsManager"

/**
 * Kinds SDK 管理类
 */
object KindsManager {

    /**
     * Kinds.init runs before Logger.setLogger, so any logging Kinds does while it initializes does
     * not go through the MLog adapter below.
     */
    fun init() {
        MLog.info(TAG, "init")
        // 初始化访问存储
        Kinds.init(
            SettingActivityStorage(BasicConfig.getInstance().spContextWrapper, ABStorage()),
            KindsFactory()
        )
        // 设置Log
        Logger.setLogger(object : ILogger {
            override fun d(tag: String, message: String?) {
                MLog.debug(tag, message)
            }

            override fun e(tag: String, message: String?) {
                MLog.error(tag, message)
            }

            override fun e(tag: String, message: String?, t: Throwable) {
                MLog.error(tag, message, t)
            }

            override fun e(tag: String, t: Throwable) {
                MLog.error(tag, t)
            }

            override fun i(tag: String, message: String?) {
                MLog.info(tag, message)
            }

            override fun v(tag: String, message: String?) {
                MLog.verbose(tag, message)
            }

            override fun w(tag: String, message: String?) {
                MLog.warn(tag, message)
            }
        })
    }

    /**
     * A/B测试存储
     */
    internal class ABStorage : KindStorage {
        companion object {
            const val TAG = "ABStorage"
        }

        /**
         * Holds values fetched from the A/B SDK, keyed by flag name, for the life of this
         * ABStorage instance. Later reads of a cached key are answered from here without asking
         * the SDK.
         */
        private val abTestCache = HashMap<String, String>()

        /**
         * Looks up the private "Kind_Settings_Sp" preferences file on every call instead of
         * holding it in a field, so each getter and putter fetches it fresh.
         */
        private fun storage(): SharedPreferences = SharedPreferencesUtils.getSharedPreferences(
            BasicConfig.getInstance().appContext,
            "Kind_Settings_Sp",
            Context.MODE_PRIVATE
        )

        override fun getBoolean(key: String?, defaultValue: Boolean): Boolean {
            return storage().getBoolean(key, defaultValue)
        }

        override fun putBoolean(key: String?, value: Boolean) {
            // apply() writes to disk in the background, so the call returns before the value is
            // saved to the file.
            storage().edit().putBoolean(key, value).apply()
        }

        override fun getInt(key: String?, defaultValue: Int): Int {
            return storage().getInt(key, defaultValue)
        }

        override fun putInt(key: String?, value: Int) {
            storage().edit().putInt(key, value).apply()
        }

        /**
         * The cache is checked first. On a miss with a non-null key, the SDK result is stored
         * under that key. A null key is never cached, so each read with a null key goes to the
         * SDK.
         */
        override fun getString(key: String?, defaultValue: String): String {
            val config = when {
                abTestCache.contains(key) -> {
                    MLog.info(TAG, "[getString] key = $key get the abTestCache")
                    abTestCache[key]
                }
                else -> {
                    if (key != null) {
                        abTestCache[key] =
                            YYABTestSDK.getInstance().getConfigAndReportHido(key)
                    }
                    MLog.info(TAG, "[getString] key = $key  get the getConfigAndReportHido")
                    YYABTestSDK.getInstance().getConfigAndReportHido(key)
                }
            }
            // Null and empty configs both fall back to defaultValue. For example, a key cached as
            // "" returns defaultValue on every call, and the SDK is not asked again.
            if (config.isNullOrEmpty()) {
                MLog.info(
                    TAG,
                    "[getString] key = $key  config is null, get the defaultValue = $defaultValue"
                )
                return defaultValue
            }

            MLog.debug(TAG, "[getString] key = $key  config = $config")

            return config
        }

        override fun putString(key: String?, value: String?) {

        }

        /**
         * Debug mode follows the app's BasicConfig debuggable flag, not anything kept in storage.
         */
        override fun isDebug(): Boolean {
            return BasicConfig.getInstance().isDebuggable
        }
    }
}
