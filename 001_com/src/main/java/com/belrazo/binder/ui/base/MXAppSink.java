/*
 * Callbacks to activate and deactivate the app, each given a Context.
 */
package com.belrazo.binder.ui.base;

import android.content.Context;

public interface MXAppSink {

    void activateApp(Context context);

    void deactivateApp(Context context);
}
