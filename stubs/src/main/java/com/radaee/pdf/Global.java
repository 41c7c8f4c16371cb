// Stand-in for com.radaee.pdf.Global (the RadaeePDF engine, a commercial SDK not served by any
// registry). The PDF engine itself is not rebuilt: Init only records that the app initialised it.
package com.radaee.pdf;

import android.content.Context;

public class Global {
    private static Context sContext;

    private Global() {
    }

    /** Initialises the engine for the application; returns whether it is ready. */
    public static boolean Init(Context context) {
        if (context == null) {
            return false;
        }
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return true;
    }
}
