/*
 * Frame layout that turns a click on itself into an onSingleTapped callback carrying the frame, so
 * one listener can tell which of several frames was tapped.
 */
package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MXVideoFrame extends FrameLayout {
    public interface OnVideoFrameEventsListener {
        public void onSingleTapped(MXVideoFrame frame);
    }

    OnVideoFrameEventsListener eventListener;

    public MXVideoFrame(Context context) {
        super(context);

        setupClickListener();
    }

    public MXVideoFrame(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupClickListener();
    }

    public MXVideoFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setupClickListener();
    }

    /**
     * Removes the click listener that every constructor installs. The installer is private, so
     * taps on this frame stay ignored from then on.
     */
    public void disableClickListener() {
        setOnClickListener(null);
    }

    public void setOnEventListener(OnVideoFrameEventsListener listener) {
        eventListener = listener;
    }


    public void setFloatMode(boolean floating) {

    }

    private void setupClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is always this frame, since the listener is only set on itself; a null
                // eventListener drops the tap.
                if (eventListener != null)
                    eventListener.onSingleTapped((MXVideoFrame) v);
            }
        });
    }

}
