/*
 * Concrete preview screen that relabels the second button Share and sends Save and Share clicks to
 * the presenter with the collected clip info. All other clicks fall through to the base class.
 */
package com.belrazo.binder.ui.pageview.preview;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.R;

public class SaveClipFragment extends AbsClipPreviewFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must follow the base call, which finds the button first.
        setButton2Text(R.string.Share);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_right_text) {
            saveClip();
        } else if (id == R.id.clip_preview_button2) {
            shareClip();
        } else {
            super.onClick(v);
        }
    }

    private void saveClip() {
        if (mPresenter != null) {
            mPresenter.save(mClipInfo);
        }
    }

    private void shareClip() {
        if (mPresenter != null) {
            mPresenter.share(mClipInfo);
        }
    }
}
