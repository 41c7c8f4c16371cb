/*
 * Declares an empty Activity subclass that adds no behavior of its own.
 */
package com.teldafen.opensdk.mobile.host.init

import android.app.Activity

class SuperLoginActivity : Activity()
