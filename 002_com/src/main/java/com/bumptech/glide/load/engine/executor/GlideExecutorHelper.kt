/*
 * Exposes a static factory that wraps an existing ExecutorService in a GlideExecutor, calling its
 * constructor from inside Glide's executor package.
 */
package com.bumptech.glide.load.engine.executor

import android.annotation.SuppressLint
import java.util.concurrent.ExecutorService

object GlideExecutorHelper {

    @JvmStatic
    @SuppressLint("VisibleForTests")
    fun newGlideExecutor(actual: ExecutorService): GlideExecutor {
        return GlideExecutor(actual)
    }

}
