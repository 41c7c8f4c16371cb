// Stand-in for the host SDK's Dalvik VM patch, whose native library no registry serves: it only
// tells a Dalvik VM from others and logs that the VM is left unpatched.
package com.teldafen.opensdk.mobile.dalvikpatch

import com.yy.mobile.util.log.MLog

/**
 * Runtime patch for the Dalvik VM. Dalvik reports a "java.vm.version" of 1.x; ART (2.x and up)
 * and other VMs need no patch, so patch() leaves them alone.
 */
object DalvikPatch {
    private const val TAG = "DalvikPatch"

    fun patch() {
        // The property is read on every call and nothing is kept, so repeated calls simply log
        // again.
        val vmVersion = System.getProperty("java.vm.version")
        // A null property counts as not Dalvik; for example "2.1.0" logs at info level and returns
        // here, while "1.6.0" goes on to the warning below.
        if (vmVersion == null || !vmVersion.startsWith("1.")) {
            MLog.info(TAG, "vm %s is not Dalvik, nothing to patch", vmVersion)
            return
        }
        // The Dalvik fix works on the VM's native allocator, for which this build ships no library.
        MLog.warn(TAG, "Dalvik vm %s left unpatched: no native patch library", vmVersion)
    }
}
