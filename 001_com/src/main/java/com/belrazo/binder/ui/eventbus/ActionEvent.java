/*
 * Carries an integer action code, plus an optional source object, tag and Bundle of arguments, as
 * the message posted on the event bus. Subscribers branch on getId() against the ACTION_*
 * constants. Each constant is EVENT_BASE plus an offset. The source and id are fixed at
 * construction. The tag and arguments start null and can be attached later through their setters,
 * so a sender may build the event first and then add its payload before posting.
 */
package com.belrazo.binder.ui.eventbus;

import android.os.Bundle;

/**
 * A generic action event which sent around by eventbus.
 */
public class ActionEvent {
	/**
	 * The codes are EVENT_BASE plus consecutive offsets from 1 to 48, so they run from 101 to 148.
	 * A new code that takes the next offset (49, value 149) keeps every value distinct.
	 */
	public static final int EVENT_BASE = 100;
	public static final int ACTION_SLIDING_MENU_BUTTON_CLICKED = EVENT_BASE + 1;
	public static final int ACTION_ADD_INVITEE = EVENT_BASE + 2;
	public static final int ACTION_REMOVE_INVITEE = EVENT_BASE + 3;
	public static final int ACTION_INVITEE_STATE_CHANGED = EVENT_BASE + 4;
	public static final int ACTION_INVITEE_MEMBER_TO_SCHEDULE_MEET = EVENT_BASE + 5;
	public static final int ACTION_GLOBAL_SEARCH = EVENT_BASE + 6;
	public static final int ACTION_COPY_RECORD_TO = EVENT_BASE + 7;
	public static final int ACTION_OPEN_TODO_DETAIL = EVENT_BASE + 8;
	public static final int ACTION_CLOSE_TODO_DETAIL = EVENT_BASE + 9;
	public static final int ACTION_TODO_COPY_MOVE = EVENT_BASE + 10;
	public static final int ACTION_BINDER_SELECTED = EVENT_BASE + 11;
	public static final int ACTION_INVITEE_MEMBER_TO_SHARE_PUBLIC_LINK = EVENT_BASE + 12;
	public static final int ACTION_TODO_ADD_ATTACHMENT = EVENT_BASE + 13;
	public static final int ACTION_COPY_CHAT_TO = EVENT_BASE + 14;
	public static final int ACTION_COPY_TODO_TO = EVENT_BASE + 15;
	public static final int ACTION_INVITEE_MEMBER_TO_BINDER = EVENT_BASE + 16;
	public static final int ACTION_INVITEE_MEMBER_TO_CREATE_ADHOC_MEET = EVENT_BASE + 17;
	public static final int ACTION_COPY_PAGE_TO = EVENT_BASE + 18;
	public static final int ACTION_COPY_FEED_RESOURCE_TO = EVENT_BASE + 19;
	public static final int ACTION_ADD_BUTTON_CLICKED = EVENT_BASE + 20;
	public static final int ACTION_IMPORT_BINDER_PAGES = EVENT_BASE + 21;
	public static final int ACTION_ON_WEBCLIP_CREATED = EVENT_BASE + 22;
	public static final int ACTION_ON_UPLOAD_RESOURCE = EVENT_BASE + 23;
	public static final int ACTION_COPY_FILE_TO = EVENT_BASE + 24;
	public static final int ACTION_COPY_FILE_FROM_FILES_TO = EVENT_BASE + 25;
	public static final int ACTION_MOVE_FILE_FROM_FILES_TO = EVENT_BASE + 26;
	public static final int ACTION_BINDER_SEARCH = EVENT_BASE + 27;
	public static final int ACTION_SCROLL_TO_FEED = EVENT_BASE + 28;
	public static final int ACTION_SWITCH_TO_TODO = EVENT_BASE + 29;
	public static final int ACTION_CATEGORY_SELECTED = EVENT_BASE + 30;
	public static final int ACTION_CURRENT_CATEGORY_CHANGED = EVENT_BASE + 31;
	public static final int ACTION_DELETE_BINDER_SUCCESS = EVENT_BASE + 32;
	public static final int ACTION_MOVE_PAGE_FROM_FILES_TO = EVENT_BASE + 33;
	public static final int ACTION_COPY_PAGE_FROM_FILES_TO = EVENT_BASE + 34;
	public static final int ACTION_ON_BINDER_DELETED = EVENT_BASE + 35;
	public static final int ACTION_ON_RENAME_BINDER_SUCCESS = EVENT_BASE + 36;
	public static final int ACTION_INVITEE_MEMBER_TO_LIVE_MEET = EVENT_BASE + 37;
	public static final int ACTION_INVITEE_MEMBERS_TO_ORG = EVENT_BASE + 38;
	public static final int ACTION_LIVE_MEET_COPY_PAGE_TO = EVENT_BASE + 39;
	public static final int ACTION_LIVE_MEET_IMPORT_BINDER_PAGES = EVENT_BASE + 40;
	public static final int ACTION_SAVE_AND_SHARE_BELRAZO_CLIP = EVENT_BASE + 41;
	public static final int ACTION_SNAP_SCREEN_TO = EVENT_BASE + 42;
	public static final int ACTION_CREATE_NEW_TEAM_SUCCESS = EVENT_BASE + 43;
	public static final int ACTION_INVITEE_MEMBERS_TO_TEAM = EVENT_BASE + 44;
	public static final int ACTION_IMPORT_DESKTOP_FILE_SUCCESS = EVENT_BASE + 45;
	public static final int ACTION_MEET_STARTED = EVENT_BASE + 46;
	public static final int ACTION_MEET_ENDED = EVENT_BASE + 47;
	public static final int ACTION_UPDATE_UNREAD_MSG_BADGE = EVENT_BASE + 48;

	/**
	 * eventId and source are set only by the constructors and have no setters, so they stay the
	 * same for the life of the event.
	 */
	private int eventId;
	private Object source;
	private Object tag;
	private Bundle arguments;

	/**
	 * Constructs a prototypical Event.
	 *
	 */
	public ActionEvent() {
		// -1 is below EVENT_BASE, so an event built this way matches none of the ACTION_* codes.
		this(null, -1);
	}

	/**
	 * Constructs a prototypical Event.
	 *
	 * @param id
	 *            the id of this event
	 */
	public ActionEvent(int id) {
		// Delegates with a null source, so getSource() returns null for events built this way.
		this(null, id);
	}

	/**
	 * Constructs a prototypical Event.
	 *
	 * @param source
	 *            the object on which the Event initially occurred.
	 * @param id
	 *            the id of this event
	 */
	public ActionEvent(Object source, int id) {
		super();
		this.source = source;
		this.eventId = id;
	}

	/**
	 * The returned value is one of ACTION_*
	 * 
	 * @return event id
	 */
	public int getId() {
		// No check ties the id to an ACTION_* value; any int given to a constructor comes back
		// here unchanged.
		return eventId;
	}

	/**
	 * The object on which the Event initially occurred.
	 * 
	 */
	public Object getSource() {
		return source;
	}

	/**
	 * A free-form payload whose type the sender and receiver must agree on; receivers cast it
	 * themselves.
	 */
	public Object getTag() {
		return tag;
	}

	public void setTag(Object object) {
		this.tag = object;
	}

	/**
	 * Null unless setArguments was called, so a receiver that reads keys must handle a null
	 * Bundle.
	 */
	public Bundle getArguments() {
		return arguments;
	}

	public void setArguments(Bundle bundle) {
		this.arguments = bundle;
	}

}
