/*
 * Frame layout that watches the touches going to its children and reports confirmed single taps to
 * a MotionEventListener, without ever consuming them.
 */
package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.belrazo.binder.ui.app.ApplicationDelegate;

public class LiveMeetFragmentContainer extends FrameLayout {
    private LiveMeetFragmentContainer.MotionEventListener motionEventListener;
    /**
     * The detector is built from the application context, not the view's own context.
     * onSingleTapConfirmed fires only once the double-tap timeout shows no second tap, and
     * returning false leaves the event unconsumed.
     */
    private GestureDetectorCompat gestureDetector = new GestureDetectorCompat(ApplicationDelegate.getContext(), new GestureDetector.SimpleOnGestureListener() {
        public boolean onSingleTapConfirmed(MotionEvent ev) {
            if(LiveMeetFragmentContainer.this.motionEventListener != null) {
                LiveMeetFragmentContainer.this.motionEventListener.onClickUp();
            }

            return false;
        }
    });
    private static final String logTag;

    public LiveMeetFragmentContainer(Context context) {
        super(context);
    }

    public LiveMeetFragmentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveMeetFragmentContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * With a null listener, confirmed taps do nothing.
     */
    void setMotionEventListener(LiveMeetFragmentContainer.MotionEventListener motionEventListener) {
        this.motionEventListener = motionEventListener;
    }

    /**
     * Each event goes to the gesture detector for tap detection, then false is returned so this
     * layout never takes over the stream and children still get every touch.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);
        Log.e(logTag, "onInterceptTouchEvent and action is " + action);
        this.gestureDetector.onTouchEvent(ev);
        return false;
    }

    static {
        logTag = LiveMeetFragmentContainer.class.getSimpleName();
    }

    interface MotionEventListener {
        void onClickUp();
    }
}
