/*
 * Pairs a BinderComment with per-row playback state for the UI: an AudioFeedState, an int progress
 * and a float duration. Callers set these values, and none of them is derived from the comment.
 * Content getters read straight through to the wrapped comment. Equality and hash code use the
 * comment alone, so two wrappers of equal comments match whatever their playback state.
 */
package com.belrazo.binder.ui.pageview.comment;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.vo.AudioFeedState;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 *  This is a decorator to the comment, add some UI status.
 */

public class DecoratedComment {

    private AudioFeedState audioState;
    private int progress;
    private float duration;
    private BinderComment comment;

    /**
     * Private, so instances come only from wrap.
     */
    private DecoratedComment() {

    }

    public static DecoratedComment wrap(BinderComment comment) {
        DecoratedComment c = new DecoratedComment();
        c.setComment(comment);
        return c;
    }

    public BinderComment getComment() {
        return comment;
    }

    public void setComment(BinderComment comment) {
        this.comment = comment;
    }

    public AudioFeedState getAudioState() {
        return audioState;
    }

    public void setAudioState(AudioFeedState state) {
        audioState = state;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * This and the other pass-through getters below dereference the wrapped comment directly and
     * need it to be non-null.
     */
    public long getUpdatedTime() {
        return comment.getUpdatedTime();
    }

    public String getCommenterName() {
        // Returns an empty string rather than null when the comment or its commenter is missing.
        if (comment != null) {
            BinderMember commenter = comment.getCommenter();
            if (commenter != null) {
                return commenter.getName();
            }
        }
        return "";
    }

    public BinderMember getCommenter() {
        return comment.getCommenter();
    }

    public String getText() {
        return comment.getText();
    }

    public boolean hasMedia() {
        return comment.hasMedia();
    }

    public String getMediaPath() {
        return comment.getMediaPath();
    }

    public boolean isDeleted() {
        return comment.isDeleted();
    }

    public long getMediaDuration() {
        return comment.getMediaDuration();
    }

    public long getCreatedTime() {
        return comment.getCreatedTime();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DecoratedComment that = (DecoratedComment) o;

        // Only the comment is compared; audioState, progress and duration do not affect equality,
        // which keeps this in step with hashCode below.
        return new EqualsBuilder().append(comment, that.comment).isEquals();
    }

    @Override
    public int hashCode() {
        // 17 and 37 are the builder's seed and multiplier; hashing the comment alone keeps this
        // consistent with equals.
        return new HashCodeBuilder(17, 37).append(comment).toHashCode();
    }
}
