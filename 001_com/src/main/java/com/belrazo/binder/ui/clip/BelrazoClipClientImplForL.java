/*
 * Holds a context given at construction and otherwise records exactly as BelrazoClipClientImpl
 * does, inheriting its state, checks and callbacks unchanged.
 */
package com.belrazo.binder.ui.clip;

import android.content.Context;

/**
 * The clip client used from Android 5.0 on, where the screen is captured through the system's
 * media projection, which needs a context. The recording state and callbacks are those of
 * {@link BelrazoClipClientImpl}.
 */
public class BelrazoClipClientImplForL extends BelrazoClipClientImpl {
    private final Context context;

    public BelrazoClipClientImplForL(Context context) {
        this.context = context;
    }
}
