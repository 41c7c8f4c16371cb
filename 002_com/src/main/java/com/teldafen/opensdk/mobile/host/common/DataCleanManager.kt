/*
 * Wipes the app's data in two steps. First it deletes files the app owns on external storage. Then
 * it clears the app's private data with the package manager's clear command. cleanSDCardData
 * deletes up to four fixed directories under the external storage root, then the app's external
 * cache directory. It skips both when storage is not mounted. deleteDirWithFile walks a tree depth
 * first, logs each file it deletes, and removes each directory after its contents.
 */
package com.teldafen.opensdk.mobile.host.common

import android.content.Context
import android.os.Environment
import com.yy.mobile.util.log.MLog
import java.io.File
import java.io.IOException

object DataCleanManager {
    /**
     * The order matters: the clear command is only issued after all external file deletions have
     * returned.
     */
    fun cleanApplicationData(context: Context) {
        cleanSDCardData(context)
        clearAppUserData(context)
    }

    private fun clearAppUserData(context: Context) {
        try {
            // exec starts the command and returns without waiting, and the exit status is never
            // checked. Only a failure to start the command raises IOException, which is printed
            // and swallowed.
            Runtime.getRuntime().exec("pm clear  ${context.packageName}")
        } catch (ioe: IOException) {
            ioe.printStackTrace()
        }
    }

    private fun cleanSDCardData(context: Context) {
        // The array has four slots, one for each path set below. The first two folder names are
        // fixed, and the last two are scoped by the package name.
        val directoryPaths = arrayOfNulls<String>(4)
        if (Environment.getExternalStorageState()
            == Environment.MEDIA_MOUNTED
        ) {
            directoryPaths[0] = Environment.getExternalStorageDirectory()
                .toString() + "/yymobile"
            directoryPaths[1] = Environment.getExternalStorageDirectory()
                .toString() + "/yyplugins"
            directoryPaths[2] = Environment.getExternalStorageDirectory()
                .toString() + "/YYPushService/" + context.packageName
            directoryPaths[3] = Environment.getExternalStorageDirectory()
                .toString() + "/" + context.packageName
        }
        for (dirPath in directoryPaths) {
            // paths stay unset when external storage is not mounted
            if (dirPath != null) {
                deleteDirWithFile(File(dirPath))
            }
        }

        cleanExternalCache(context)
    }

    private fun cleanExternalCache(context: Context) {
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED)
            deleteDirWithFile(context.externalCacheDir)
    }

    /**
     * When dir is null or not a directory, the walk is skipped, but dir?.delete() still runs. So a
     * plain file passed in is deleted as well.
     */
    private fun deleteDirWithFile(dir: File?) {
        if (dir != null && dir.isDirectory) {
            val files = dir.listFiles()
            files?.filterNotNull()?.let {
                for (file in it) {
                    // Files are deleted and logged. Subdirectories are handled by recursion, which
                    // empties them before their own delete call.
                    if (file.isFile) {

                        val r = file.delete()
                        MLog.info(
                            "DataCleanManager",
                            "delete ${if (r) "success" else "failed"} : $file"
                        )
                    } else if (file.isDirectory) {
                        deleteDirWithFile(file)
                    }
                }
            }
        }
        // File.delete only removes an empty directory, so this succeeds only if every child was
        // deleted above. Its result is not logged.
        dir?.delete()
    }
}
