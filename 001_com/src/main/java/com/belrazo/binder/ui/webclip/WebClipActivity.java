/*
 * A stack activity set up by two overrides to run full screen and to follow device rotation.
 */
package com.belrazo.binder.ui.webclip;

import com.belrazo.binder.ui.common.MXStackActivity;

public class WebClipActivity extends MXStackActivity {
    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean isAutoRotate() {
        return true;
    }

}
