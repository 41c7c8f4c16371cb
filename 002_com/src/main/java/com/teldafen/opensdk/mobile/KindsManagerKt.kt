package com.teldafen.opensdk.mobile

/**
 * File-level constant shared by the package; ABStorage uses its own companion TAG instead.
 */
internal const val TAG = "KindsManager"
