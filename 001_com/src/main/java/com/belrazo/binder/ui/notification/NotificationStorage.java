/*
 * Assigns each binder ID a stable notification id and keeps the last few message lines for each
 * notification. Ids are looked up first in the in-memory map, then in the "notifications"
 * SharedPreferences. If neither has one, a new id is taken from a counter seeded by KEY_MAX_ID and
 * saved at once. Message lists are capped at MAX_MESSAGES and trimmed to the unread count, and an
 * unread count of 0 drops the entry. All state is static and shared by every caller.
 */
package com.belrazo.binder.ui.notification;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotificationStorage {
	
	/**
	 * -1 means the counter has not been read from storage yet. After that it holds the last id
	 * handed out in this process.
	 */
	static int maxNotificationId = -1;
	/**
	 * Seeds from KEY_MAX_ID, defaulting to 100, so the first id on a fresh install is 101. It is
	 * synchronized so two callers never get the same id. The new value is persisted only by
	 * saveNotificationId.
	 */
	static synchronized private int nextNotificationId(Context context) {
		if (maxNotificationId == -1) {
			SharedPreferences storage = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
			maxNotificationId = storage.getInt("KEY_MAX_ID", 100);
		}
		++maxNotificationId;
		return maxNotificationId;
	}
	
	static private void saveNotificationId(Context context, String binderID, int notificationID) {
		SharedPreferences storage = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = storage.edit();
		// Stores the binder's id and the new high-water mark in one commit, so the counter resumes
		// past it after a restart.
		editor.putInt(binderID,  notificationID);
		editor.putInt("KEY_MAX_ID", notificationID);
		editor.commit();
	}
	
	static private int loadNotificationId(Context context, String binderID) {
		SharedPreferences storage = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
		return storage.getInt(binderID, -1);
	}
	
	static Map<String, Integer> notificationIdByBinder = new HashMap<String, Integer>();
	/**
	 * Returns -1 when the binder has no id yet. A stored id is cached in memory the first time it
	 * is read.
	 */
	static public int getExistingNotificationID(Context context, String binderID) {
		if (notificationIdByBinder.containsKey(binderID)) {
			return notificationIdByBinder.get(binderID);
		}
		else {
			int notificationID = loadNotificationId(context, binderID);
			if (notificationID != -1) {
				notificationIdByBinder.put(binderID, notificationID);
				return notificationID;
			}
		}
		return -1;
	}
    static public int getNotificationID(Context context, String binderID) {
        int notificationID = getExistingNotificationID(context, binderID);
        if (notificationID != -1) {
            return notificationID;
        }
        else {
            notificationID = nextNotificationId(context);
            saveNotificationId(context, binderID, notificationID);
            notificationIdByBinder.put(binderID, notificationID);
            return notificationID;
        }
    }	

	
	static Map<Integer, List<String>> messagesByNotification = new HashMap<Integer, List<String>>();
	private static final int MAX_MESSAGES=5;
	/**
	 * Keeps at most MAX_MESSAGES lines. Before appending, it drops the oldest until the list holds
	 * unreadCount - 1. For example, 3 cached lines with unreadCount 2 give idx 2, which leaves 1
	 * line, then the append returns 2. When unreadCount exceeds the list size, idx is zero or
	 * negative and nothing is trimmed.
	 */
	static public List<String> newMessageArrived(Integer notificationID, String message, int unreadCount) {
		
		if (! messagesByNotification.containsKey(notificationID)) {
			messagesByNotification.put(notificationID, new LinkedList<String>());
		}
		
		List<String> messages = messagesByNotification.get(notificationID);
		if(unreadCount==0){
			// Zero unread removes the map entry, so the empty list returned is no longer held in
			// storage.
			messages.clear();
			clearCacheForNotification(notificationID);
			return messages;  // return empty list
		}
		else {
		    if(messages.size()==MAX_MESSAGES)
		        messages.remove(0);
			int idx=messages.size() - unreadCount + 1;
			for (int i=0; i< idx;i++){
				messages.remove(0);
			}
		}
		
		messages.add(message);
		return messages;
	}
	
	static public void clearCacheForNotification(int notificationID) {
		messagesByNotification.remove(notificationID);
	}
	
	static public Set<Integer> getAllNotificationIDs() {
		// Returns the map's live key set, so it changes as notifications are added or cleared.
		return messagesByNotification.keySet();
	}
}
