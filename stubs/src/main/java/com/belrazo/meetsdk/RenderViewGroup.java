// Stand-in for the meet SDK's video render view: a frame holding a SurfaceView; nothing is drawn into it.
package com.belrazo.meetsdk;

import android.content.Context;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class RenderViewGroup extends FrameLayout {
    public RenderViewGroup(Context context) {
        super(context);
        addView(new SurfaceView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
