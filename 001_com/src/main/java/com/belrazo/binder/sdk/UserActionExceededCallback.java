package com.belrazo.binder.sdk;

/**
 * The callback for user action exceeded(including free users).
 */
public interface UserActionExceededCallback {

    /**
     * This method notifies the listener that the end time of meet is expired.
     *
     * @param meetId The meet expired.
     * @param endTime end time
     */
    void onMeetExpired(String meetId,long endTime);

    /**
     * This method notifies the listener that meet will expired.
     *
     * @param meetId The meet will expired.
     * @param endTime end time
     * @param lefttime left time(The unit is second)
     */
    void onMeetWillExpired(String meetId,long endTime,long lefttime);

    /**
     * This method notifies the listener that the member count of meet exceeded the limit when use joins meet.
     *
     * @param memberLimit The member limit for free users.
     */
    void onNumberOfMeetMemberExceeded(long memberLimit);

    /**
     * This method notifies the listener that the participant count of chat exceeded limit
     * when inviting new participants.
     */
    void onNumberOfChatMemberExceeded();


    /**
     * This method notifies the listener that the storage quota has exceeded.
     */
    void onStorageExceeded();

    /**
     * This method notifies the listener that the size of file exceeded limit
     * when sharing file.
     *
     * @param filePath filePath
     * @param sizeLimit The size limit for free users.
     */
    void onSizeOfFileExceeded(String filePath, long sizeLimit);

    /**
     * This method notifies the listener that the history of chat exceeded limit.
     *
     * @param historyLimit The history limit for free users.
     */
    void onChatHistoryExceeded(long historyLimit);
}
