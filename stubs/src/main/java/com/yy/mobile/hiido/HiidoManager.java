// Stand-in for the YY Hiido statistics manager (statistics service, not rebuilt): plain.
package com.yy.mobile.hiido;

import android.content.Context;

public class HiidoManager {
    public static void initHiido(Context context) {
    }
}
