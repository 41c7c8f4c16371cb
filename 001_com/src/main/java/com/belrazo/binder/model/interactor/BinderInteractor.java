/*
 * Declares the contract for working with one binder: loading it, then reading, editing and sharing
 * it, managing its members, and tearing it down. OnBinderCallback receives the load result and
 * later change events about the binder and its members, while each one-off operation reports
 * through its own Callback. Call init before load so the load outcome reaches the listener, and
 * call cleanup when done so change events stop.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.*;
import com.belrazo.binder.model.vo.InviteesVO;
import java.util.Map;

import java.util.List;

public interface BinderInteractor extends Interactor {
    interface OnBinderCallback {
        /**
         * In BinderInteractorImpl, load always passes true here and then calls onBinderUpToDate
         * straight after.
         */
        void onBinderLoadSuccess(boolean upToDate);
        /**
         * Also raised with 404 when a watched binder is reported deleted, not only when load
         * fails.
         */
        void onBinderLoadFailed(int errorCode, String message);
        void onBinderUpToDate();
        void onBinderMembersCreated(List<BinderMember> members);
        void onBinderMembersUpdated(List<BinderMember> members);
        void onBinderMembersDeleted(List<BinderMember> members);
        void onBinderThumbnailUpdated();
        void onBinderUpdated();
        /**
         * The timestamp is the local clock time at which the typing change was received, and the
         * current user's own typing is never reported.
         */
        void onBinderMemberTyping(BinderMember member, long timestamp);
    }


    /** Watches the binder after load; callbacks may be null. */
    void init(OnBinderCallback callback);

    void load(UserBinder binder);

    void load(String binderId);

    BinderObject getBinder();

    /**
     * False whenever no binder is loaded.
     */
    boolean canWrite();

    void retrieveMembers(Callback<List<BinderMember>> callback);

    /** The address mail to the binder is sent to. */
    String getBinderEmail();

    void updateDescription(String description);

    void setSendNotificationOff(boolean off);

    void sendTypingIndication(Callback<Void> callback);

    void fetchPublicViewUrl(BinderResource resource, OnRequestPublicViewUrlCallback callback);

    void emailPublicViewUrl(BinderResource resource, List<String> emails, String message, Callback<Void> callback);

    /** Adds the invitees with this access type, as invited (status 10) unless addDirectly; message is kept on the feed. */
    void inviteMembers(InviteesVO invitees, int accessType, String message, boolean addDirectly, Callback<Void> callback);

    void renameBinder(String name, Callback<Void> callback);

    void updateThumbnail(String path, Callback<Void> callback);

    void deleteBinder(Callback<Void> callback);

    /** A new binder of the user's with this name, holding copies of this binder's folders, files and to-dos. */
    void duplicateBinder(String name, Callback<UserBinder> callback);

    void changeMemberRole(BinderMember member, int accessType, Callback<Void> callback);

    void removeMember(BinderMember member, Callback<Void> callback);

    void createTags(Map<String, String> tags, Callback<Void> callback);

    boolean isMeetAutoRecordingEnabled();

    /**
     * Null when no binder is loaded or no resource is flagged as a recording.
     */
    BinderResource getMeetRecordResource();

    /** A new video file of the target binder holding a copy of the resource's content. */
    void copyResource(BinderResource resource, UserBinder target, Callback<Void> callback);

    void cleanup();
}
