/*
 * Holds one meeting participant's state for the video UI: name, participant id, self, host and
 * presenter roles, video broadcasting, active and blocked flags, and a video dimension. An
 * instance is built from a SessionRoster. It can later be refreshed from a SessionRoster, which
 * changes the roles only, or from another instance, which changes every field but the dimension.
 * Entries are matched to each other by a suffix test on the participant id.
 */
package com.belrazo.binder.ui.meet.video;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.meetsdk.VideoTrack;

public class MXVideoRoster {
    private String name;
    private boolean videoStarted;
    private boolean myself;
    private boolean presenter;
    private boolean host;
    private String rosterId;
    private boolean activeUser;
    private boolean videoBlocked;
    private VideoTrack.VideoDimension videoDimension;

    /**
     * Copies state from the session roster; activeUser and videoBlocked start false and
     * videoDimension stays null until set.
     */
    public MXVideoRoster(SessionRoster sessionRoster){
        videoStarted = sessionRoster.isVideoBroadcasting();
        name = sessionRoster.getName();
        host = sessionRoster.isHost();
        presenter = sessionRoster.isPresenter();
        myself = sessionRoster.isMyself();
        rosterId = sessionRoster.getParticipantId();
    }

    public boolean equals(MXVideoRoster sessionRoster){
        if(sessionRoster == null)
            return false;

        String rid1 = getRosterId();
        String rid2 = sessionRoster.getRosterId();
        if(rid1 == null || rid2 == null)
            return false;

        // Matches when this id ends with the other's id, so "p-42" against "42" is true but "42"
        // against "p-42" is false; a null argument or either id null gives false.
        return rid1.endsWith(rid2);
    }

    /**
     * Refreshes only the two role flags, leaving video, name and id state untouched.
     */
    public void updateRoleInfo(SessionRoster sessionRoster){
        host = sessionRoster.isHost();
        presenter = sessionRoster.isPresenter();
    }

    /**
     * Copies every field from the other entry except videoDimension, which keeps its current
     * value.
     */
    public void updateWith(MXVideoRoster sessionRoster){
        videoStarted = sessionRoster.isVideoStarted();
        name = sessionRoster.getName();
        host = sessionRoster.isHost();
        presenter = sessionRoster.isPresenter();
        myself = sessionRoster.isMyRoster();
        rosterId = sessionRoster.getRosterId();
        activeUser = sessionRoster.isActiveUser();
        videoBlocked = sessionRoster.isVideoBlocked();
    }

    public String getRosterId() {
        return rosterId;
    }

    public String getName() {
        return name;
    }

    public boolean isVideoStarted() {
        return videoStarted;
    }

    public void setVideoStarted(boolean started){
        this.videoStarted = started;
    }

    public boolean isMyRoster(){
        return myself;
    }

    public void setActiveUser(boolean isActive){
        activeUser = isActive;
    }

    public boolean isActiveUser(){
        return activeUser;
    }

    public void setVideoBlocked(boolean isVideoBlocked) {
        videoBlocked = isVideoBlocked;
    }

    public boolean isVideoBlocked(){
        return videoBlocked;
    }

    public boolean isPresenter() {
        return presenter;
    }

    public boolean isHost() {
        return host;
    }

    public void setVideoDimension(VideoTrack.VideoDimension videoDimension){
        this.videoDimension = videoDimension;
    }

    public VideoTrack.VideoDimension getVideoDimension(){
        return videoDimension;
    }

    @Override
    public String toString(){
        return getName() + ":" + getRosterId() + " videoStart=" + isVideoStarted() + " isBlocked=" + videoBlocked + " isPresenter=" + isPresenter();
    }
}
