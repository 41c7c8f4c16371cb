/*
 * Builds a request that opens the live-channel template screen through ARouter. A
 * MI2YYChannelBuilder from instance(sid, ssid) collects the channel ids, source, anchor uid and
 * extra string pairs, and build wraps it. joinChannel turns the builder's fields into a Bundle and
 * navigates to the "/Live/Template" route. The Bundle is made anew from the builder on each
 * joinChannel call, so changes to the builder made after build still reach the next navigation.
 */
package com.teldafen.opensdk.mobile.yyapi.channel

import android.content.Context
import android.os.Bundle
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter

class MI2YYChannelIntent(private val builder: MI2YYChannelBuilder) {

    companion object {

        fun instance(sid: Long, ssid: Long): MI2YYChannelBuilder {
            return MI2YYChannelBuilder(sid, ssid)
        }
    }

    private fun getPostCard(): Postcard {
        return ARouter.getInstance().build("/Live/Template")
            .with(builder.toBundle())
    }

    fun joinChannel(context: Context?) {
        context?.run {
            // A null context skips navigation without any error; requestCode -1 and a null
            // callback start the route without waiting for a result.
            ARouter.getInstance().navigation(context, getPostCard(), -1, null)
        }
    }

    class MI2YYChannelBuilder(val sid: Long, val ssid: Long) {

        /**
         * Empty by default; source(null) also stores an empty string rather than null.
         */
        var source: String = ""

    var anchorId = 0L

        val extendInfo = HashMap<String, String?>()

        fun source(source: String?): MI2YYChannelBuilder {
            this.source = source ?: ""
            return this
        }

        fun withToken(token: String?): MI2YYChannelBuilder {
            return this
        }

        fun anchorId(anchorId: Long?): MI2YYChannelBuilder {
            // A null anchor id is stored, and later written, as 0.
            this.anchorId = anchorId ?: 0
            return this
        }

        fun addExtendInfo(key: String, value: String?): MI2YYChannelBuilder {
            // A repeated key replaces its earlier value; null values are kept as entries.
            extendInfo.put(key, value)
            return this
        }

        fun setExtendInfo(extendInfo: Map<String, String>?): MI2YYChannelBuilder {
            if (extendInfo != null) {
                // Merges into the current map, so keys given here overwrite earlier ones; a null
                // map leaves it unchanged.
                this.extendInfo.putAll(extendInfo)
            }
            return this
        }

        /**
         * sid, ssid, source and anchorId are always written to the bundle.
         */
        fun toBundle(): Bundle {
            return Bundle().apply {
                putLong(LiveTemplateConstant.CHANNEL_SID, sid)
                putLong(LiveTemplateConstant.CHANNEL_SSID, ssid)
                putString(LiveTemplateConstant.CHANNEL_FROM, source)
                putLong(LiveTemplateConstant.CHANNEL_ANCHOR_UID, anchorId)
                // The map is written only when it has at least one entry, so an empty map adds no
                // extend-info key to the Bundle at all.
                if (!extendInfo.isEmpty()) {
                    putSerializable(LiveTemplateConstant.CHANNEL_MOBILE_EXTEND_INFO, extendInfo)
                }
            }
        }

        fun build(): MI2YYChannelIntent {
            return MI2YYChannelIntent(this)
        }
    }


     /**
      * Bundle keys; toBundle writes only the sid, ssid, source, anchor uid and extend info keys.
      */
     private object LiveTemplateConstant {

        /**
         * 频道ID
         */
        const val CHANNEL_SID = "channel_sid"// sid

        /**
         * 副频道ID
         */
        const val CHANNEL_SSID = "channel_ssid"//ssid

        /**
         * 主播uid
         */
        const val CHANNEL_ANCHOR_UID = "channel_anchor_uid"

        /**
         * 进入频道之后，直接跳转的templateId
         */
         const val CHANNEL_TEMPLATEID = "channel_templateId"

        /**
         * 切换sid或者进之前，立刻显示的screenShot链接
         */
         const val CHANNEL_SCREENSHOT_URL = "channel_screenshot_url"

        /**
         * 点播，直播
         */
         const val CHANNEL_LIVE_TYPE = "channel_type"

        /**
         * 移动端定制，直接跳转直播界面的路径
         */
         const val CHANNEL_MOBILE_LIVE_PATH = "channel_mobile_live_path"

        /**
         * 移动端定制，扩展信息
         */
         const val CHANNEL_MOBILE_EXTEND_INFO = "channel_mobile_extend_info"

        /**
         * 移动端定制，查询参数
         */
        const val CHANNEL_MOBILE_QUERY = "channel_mobile_query"

        /**
         * 通过streamInfo进入频道
         */
         const val CHANNEL_STREAM_INFO = "channel_stream_info"

        /**
         * 来源
         */
         const val CHANNEL_FROM = "channel_from"

        /**
         * 保留字段
         */
         const val CHANNEL_BIZ = "channel_biz"

        /**
         * 保留字段
         */
        const val CHANNEL_CATEGORY = "channel_category"
    }
}
