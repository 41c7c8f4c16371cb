/*
 * Hooks into Glide's component registration to give ViewTarget its own view tag id. A companion
 * flag makes sure this is attempted only once per process.
 */
package com.teldafen.opensdk.mobile.host.common

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.module.LibraryGlideModule
import com.bumptech.glide.request.target.ViewTarget
import com.teldafen.opensdk.R
import com.yy.mobile.util.DontProguardClass
import com.yy.mobile.util.log.MLog

@DontProguardClass
class YYGlideLibraryModule : LibraryGlideModule() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        super.registerComponents(context, glide, registry)

        MLog.info("YYGlideModule", "applyOptions")

        if (!sHasSetTagId) {
            try {
                // Glide can reject this call with IllegalArgumentException, for example when a tag
                // id has already been set. The error is logged and registration carries on.
                ViewTarget.setTagId(R.id.yyglide_target_id)
            } catch (e: IllegalArgumentException) {
                MLog.error("YYGlideModule", e)
            }
            // The flag is set even when setTagId threw, so a failed attempt is never retried on
            // later registrations.
            sHasSetTagId = true
        }
    }

    companion object {
        private var sHasSetTagId = false
    }
}
