/*
 * Writes app events into the device calendar through the CalendarContract content provider, keying
 * each event by its eventLocation text. updateEvent looks up an existing event by that text,
 * deletes it when found, and inserts a fresh one, so an event is replaced rather than edited.
 * insertEvent also adds a reminder row linked to the new event. The account-type calendar lookup
 * stands apart and returns the first matching calendar id.
 */
package com.belrazo.binder.ui.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalendarUtils {
	
    /**
     * Projection array.
     */
    public static final String[] EVENT_PROJECTION = new String[] {
        Calendars._ID,                           // 0
        Calendars.ACCOUNT_NAME,                  // 1
        Calendars.CALENDAR_DISPLAY_NAME,         // 2
    };
    
    private static Logger logger = LoggerFactory.getLogger(CalendarUtils.class);
	/**
	 * Calendar id kept when the calendars table has no rows.
	 */
	private static long defaultCalendarId = 1;
	
	private CalendarUtils(){
		
	}

    // Run query
    public static long getGoogleCalendarID(Context context) {
        
        ContentResolver cr = context.getContentResolver();
        Uri uri = Calendars.CONTENT_URI;   
        // The account type is bound as a query argument rather than concatenated; only the first
        // matching row is used, and 0 means no such calendar.
        String selection = "(" + Calendars.ACCOUNT_TYPE + " = ?)";
        String[] selectionArgs = new String[] {"com.google"};
        Cursor cur = cr.query(uri, EVENT_PROJECTION, selection, selectionArgs, null);
        
        while (cur.moveToNext()) {
            // Get the field values
            long calID = cur.getLong(0);
            
            // The cursor is closed before returning from inside the loop.
            cur.close();
            return calID;

        }
        cur.close();
        return 0;
    }	
	
	
	public static void updateEvent(Context context, long dtstart, long dtend, String title, String description, String eventLocation, String rrule){
		
		long eventID = getEventIDByLocation(context, eventLocation);
		
        // -1 from the lookup means no match, so the insert goes ahead without a delete.
        if(eventID != -1)
        	deleteEventById(context, eventID);
        
        insertEvent(context, dtstart, dtend, title, description, eventLocation, rrule);
		
	}
	
	public static long getEventIDByLocation(Context context, String eventLocation) {

		long eventID = -1;
		
		String selection = "eventLocation = ?";
		String[] selectionArgs = new String[] { eventLocation };
		
		Cursor eventCursor = context.getContentResolver().query(Events.CONTENT_URI, null, selection, selectionArgs, null);
		
		if(eventCursor == null) {
			logger.error("getEventIDByLocation(), query(CalendarContract.Events.CONTENT_URI, ...) returns null");
			return eventID;
		}
		
		// Only the last row of the result is checked, so when several events share the location
		// only that row's id is returned. The result is -1 when there are no rows, no _id column
		// or a null cursor.
		if (eventCursor.getCount() > 0) {
			
			eventCursor.moveToLast();

			String eventLocationInDB = eventCursor.getString(eventCursor.getColumnIndex(Events.EVENT_LOCATION));

			if (eventLocation.equals(eventLocationInDB)) {

				int idIndex = eventCursor.getColumnIndex("_id");

				if (idIndex != -1) {
					eventID = eventCursor.getLong(idIndex);
				}

				eventCursor.close();
				return eventID;
				
			}

		}
		
		eventCursor.close();
		return eventID;
	}
	
	private static boolean insertEvent(Context context, long dtstart, long dtend, String title, String description, String eventLocation, String rrule) {

		long calID = defaultCalendarId;

		// Queries every calendar on the device with no filter. The last row's _id becomes the
		// target, and the default id of 1 is kept only when the table is empty.
		Cursor userCalendarCursor = context.getContentResolver().query(Uri.parse("content://com.android.calendar/calendars"), null, null, null, null);

		if(userCalendarCursor == null) {
			logger.error("getEventIDByLocation(), query(Uri.parse(CalenderURL), ...) returns null");
			return false;
		}
		
		if (userCalendarCursor.getCount() > 0) {
			
			userCalendarCursor.moveToLast(); // get the last calendar id from calendars table

			calID = userCalendarCursor.getLong(userCalendarCursor.getColumnIndex("_id"));

		}

		userCalendarCursor.close();

		TimeZone timeZone = TimeZone.getDefault();

		ContentValues values = new ContentValues();
		values.put(Events.DTSTART, dtstart);
		values.put(Events.DTEND, dtend);
		values.put(Events.TITLE, title);
		values.put(Events.DESCRIPTION, description);
		values.put(Events.CALENDAR_ID, calID);
		values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		values.put(Events.EVENT_LOCATION, eventLocation);
		// HAS_ALARM marks the event as having reminders, matching the reminder row inserted below.
		values.put(Events.HAS_ALARM, 1);
		values.put(Events.EVENT_TIMEZONE, timeZone.getID());
		values.put(Events.RRULE, rrule); // eg: "FREQ=DAILY;COUNT=5"
		
		// insert event to calendar provider
		Uri newEvent = context.getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), values);
		
		if(newEvent != null) {
			
			try{
				
				// The provider returns a URI ending in the new row id, so a URI ending in
				// /events/42 yields 42, which links the reminder to this event.
				long eventID = Long.parseLong(newEvent.getLastPathSegment()); // get the event ID that is the last element in the Uri
				
				ContentValues rvalues = new ContentValues();
				
				rvalues.put("event_id", eventID);
				rvalues.put("minutes", 10);		 // default is 10 minutes
				// Reminder with method code 1 that fires 10 minutes before dtstart.
				rvalues.put("method", 1);
				
				context.getContentResolver().insert(Uri.parse("content://com.android.calendar/reminders"), rvalues);
				
			}catch (SQLiteException e) {
				
				logger.error("addEvent()", e);
				return false;
				
			}
			
			// true means the event row was created; the reminder insert fails the call only if it
			// throws SQLiteException.
			return true;
			
		}else{
			
			return false;
			
		}
		
	}

	private static void deleteEventById(Context context, long eventID) {

		Uri deleteUri = ContentUris.withAppendedId(Events.CONTENT_URI, eventID);
		int rows;
		
		try {

			// The id URI targets one row, so no selection is needed. The row count is only logged,
			// and any Throwable is logged and swallowed, so callers never learn whether the delete
			// happened.
			rows = context.getContentResolver().delete(deleteUri, null, null);

			logger.debug("Rows deleted: " + rows);

		} catch (Throwable e) {
			logger.error("deleteEvent()", e);
		}
	}

	public static void deleteEventByLocation(Context context, String eventLocation) {
		
		long eventID = getEventIDByLocation(context, eventLocation);
		deleteEventById(context, eventID);

	}
	 
	

}
