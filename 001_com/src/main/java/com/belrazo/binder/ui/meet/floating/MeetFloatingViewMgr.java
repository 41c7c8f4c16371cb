/*
 * A single shared manager shows a small floating meeting view while a meeting is running but its
 * full-screen screen is not open, and it switches back to that screen on request. switchToFloating
 * checks the meeting state and the overlay permission, records the panel id, shows the view and
 * plays an exit animation. switchToFullScreen reads the view's orientation, hands control to a
 * customizer listener or reopens the meeting screen, and then removes the view. The methods share
 * floatMode, panelId, floatView and floatingOrientation. The orientation is stored only when
 * returning to full screen, so the next float animation uses the last orientation the view
 * reported.
 */
package com.belrazo.binder.ui.meet.floating;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.OnLeaveMeetFloatViewListener;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AndroidUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeetFloatingViewMgr {
    private static final Logger logger = LoggerFactory.getLogger(MeetFloatingViewMgr.class);
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static MeetFloatingViewMgr instance;
    /**
     * Set to true once the view is displayed. It is cleared by switchToFullScreen and
     * destroyFloatView, but not by hideFloatView.
     */
    private boolean floatMode;
    /**
     * The panel id given to the last successful switchToFloating, passed back to the meeting
     * screen on return.
     */
    private int panelId;
    /**
     * Null until the first display and again after removeViews, so each display after a removal
     * inflates a fresh view.
     */
    private MeetFloatViewImpl floatView;
    /**
     * Orientation code captured from the view on the last return to full screen. It starts at 0,
     * so the first float plays the case 0 animation.
     */
    private int floatingOrientation = 0;

    private MeetFloatingViewMgr() {
    }

    public static MeetFloatingViewMgr getInstance() {
        if (instance == null) {
            synchronized (MeetFloatingViewMgr.class) {
                if (instance == null) {
                    instance = new MeetFloatingViewMgr();
                }
            }
        }
        return instance;
    }

    public boolean isFloatMode() {
        return floatMode;
    }

    /**
     * Does nothing except log unless a meeting is in progress, its UI is not active and the
     * overlay permission is granted. The activity is used only to override its closing transition.
     */
    public void switchToFloating(int panelID, Activity activity) {
        if (activity == null) {
            logger.warn("switchToFloating(), <activity> cannot be null!");
            return;
        }
        if (LiveMeetManager.isMeetInProgress() && !LiveMeetManager.getInst().isMeetUIActive() &&
                AndroidUtils.isSystemAlertPermissionGranted(activity)) {
            logger.debug("switchToFloating(), mFloatingOrientation={}", floatingOrientation);
            this.panelId = panelID;
            displayFloatView();
            //Let's play float animation now
            switch (floatingOrientation)
            {
                case 1:
                    activity.overridePendingTransition(0, R.anim.zoom_out_to_north_west);
                    break;
                case 0:
                    activity.overridePendingTransition(0, R.anim.zoom_out_to_north_east);
                    break;
                case 3:
                    activity.overridePendingTransition(0, R.anim.zoom_out_to_south_west);
                    break;
                case 4:
                    activity.overridePendingTransition(0, R.anim.zoom_out_to_south_east);
                    break;
                case 2:
                    activity.overridePendingTransition(0, R.anim.zoom_out_to_west);
                    break;
                case 5:
                    activity.overridePendingTransition(0, R.anim.zoom_out_to_east);
                    break;
                case 7:
                    activity.overridePendingTransition(0, R.anim.zoom_in_from_north);
                    break;
                case 6:
                    activity.overridePendingTransition(0, R.anim.zoom_in_from_south);
                    break;
            }
        } else {
            logger.debug("switchToFloating(), the meet is ended.");
        }
    }

    public void switchToFullScreen() {
        logger.debug("switchToFullScreen()");
        floatMode = false;
        // The orientation must be read before removeViews, which nulls floatView and would make
        // getViewOrientation return 0.
        floatingOrientation = getViewOrientation();
        OnLeaveMeetFloatViewListener listener = MXUICustomizer.getOnLeaveMeetFloatViewListener();
        // A registered listener takes over navigation completely; otherwise the meeting screen is
        // opened with the stored panel id and orientation.
        if(listener != null){
            listener.onLeaveMeetFloatView();
        }else{
            Navigator.navigateToMeet(ApplicationDelegate.getContext(), this.panelId, floatingOrientation);
        }
        removeViews();
    }

    /**
     * Removes the view but leaves floatMode as it was, so isFloatMode still reports true;
     * destroyFloatView also clears the flag.
     */
    public void hideFloatView() {
        removeViews();
    }

    public void destroyFloatView() {
        floatMode = false;
        hideFloatView();
    }

    public void showFloatView() {
        displayFloatView();
    }

    /**
     * Hides the view, detaches its brief and avatar parts and drops the reference; it is a no-op
     * when no view exists.
     */
    public void removeViews() {
        logger.debug("removeViews()");
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
            floatView.removeBriefView();
            floatView.removeAvatarView();
            floatView = null;
        }
    }

    /**
     * Inflates with the application context and no parent. The layout's root must be a
     * MeetFloatViewImpl for the cast to succeed.
     */
    private void inflateFloatView() {
        if (floatView == null) {
            final LayoutInflater layoutInflater = LayoutInflater.from(ApplicationDelegate.getContext());
            floatView = (MeetFloatViewImpl) layoutInflater.inflate(R.layout.layout_meet_indicator, null);
        }
    }

    /**
     * Returns 0 when no view exists, which matches the field's starting value.
     */
    private int getViewOrientation() {
        if (floatView == null) return 0;
        return floatView.getOrientation();
    }

    /**
     * Returns without setting floatMode when the meeting UI is already active; otherwise it reuses
     * or inflates the view, refreshes it and makes it visible.
     */
    private void displayFloatView() {
        if(LiveMeetManager.getInst().isMeetUIActive())
            return;
        floatMode = true;
        inflateFloatView();
        floatView.updateView();
        floatView.setVisibility(View.VISIBLE);
    }
}
