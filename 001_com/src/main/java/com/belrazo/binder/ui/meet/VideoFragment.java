/*
 * Hosts a video frame view and, when the video session is joined, hands the meeting's shared video
 * screen view to that frame so the video shows inside this fragment. A container activity or
 * parent fragment must implement the single-tap listener. The frame reports taps to this fragment,
 * which forwards them to that container.
 */
package com.belrazo.binder.ui.meet;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.meet.video.E_AVVideoWindowMode;

public class VideoFragment extends MXFragment implements MXVideoFrame.OnVideoFrameEventsListener {
    public interface OnVideoFragmentActionListener {
        void onVideoSingleTapped();
    }

    private OnVideoFragmentActionListener listener;

    private MXVideoFrame videoFrame = null;
    /**
     * Must be set before onViewCreated. Only then does view creation attach the video window
     * automatically, in normal window mode.
     */
    private boolean needAttachVideoWindow = false;

    public void setNeedAttachVideoWindow(boolean attach) {
        this.needAttachVideoWindow = attach;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mxvideo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        videoFrame = (MXVideoFrame)view.findViewById(R.id.fl_video_container);
        videoFrame.setOnEventListener(this);

        // Attaches the screen view only when the session is joined and the screen view exists.
        // Otherwise the frame is left as inflated.
        if(needAttachVideoWindow && LiveMeetManager.getInst().isVideoSessionJoined() && null != LiveMeetManager.getInst().getVideoScreenView()) {
            LiveMeetManager.getInst().getVideoScreenView().setOwnerView(videoFrame);
            LiveMeetManager.getInst().getVideoScreenView().setVideoWindowMode(E_AVVideoWindowMode.kAVVideoWindowModeNormal);
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the owner only when the frame has at least one child and the screen view exists.
        // This runs before super.onDestroyView, while the frame is still at hand.
        if (videoFrame.getChildCount() != 0 && null != LiveMeetManager.getInst().getVideoScreenView()) {
            LiveMeetManager.getInst().getVideoScreenView().setOwnerView(null);
        }

        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Checks the activity first, then the parent fragment. If neither implements the listener,
        // attaching fails with IllegalStateException.
        if (activity instanceof OnVideoFragmentActionListener) {
            listener = (OnVideoFragmentActionListener) activity;
        } else if (getParentFragment() instanceof OnVideoFragmentActionListener) {
            listener = (OnVideoFragmentActionListener) getParentFragment();
        } else {
            throw new IllegalStateException("The container of video fragment must implement <OnVideoFragmentActionListener> interface!!");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Before onViewCreated, videoFrame is null and this does nothing. Unlike view creation, this
     * path leaves the window mode unchanged.
     */
    public void attachVideoWindow() {
        if (LiveMeetManager.getInst().isVideoSessionJoined() && null != LiveMeetManager.getInst().getVideoScreenView() && null != videoFrame) {
            LiveMeetManager.getInst().getVideoScreenView().setOwnerView(videoFrame);
        }
    }

    @Override
    public void onSingleTapped(MXVideoFrame v){
        if (listener != null) {
            listener.onVideoSingleTapped();
        }
    }
}
