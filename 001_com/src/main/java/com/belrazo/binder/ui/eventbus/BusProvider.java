package com.belrazo.binder.ui.eventbus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The {@link Bus} singleton.
 */
public final class BusProvider {

	// ThreadEnforcer.ANY: events may be posted from any thread and are
	// delivered on the posting thread.
	private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

	/**
	 * Every caller shares this one bus, so a subscriber registered on it receives events posted
	 * from anywhere in the app.
	 */
	public static Bus getInstance() {
		return BUS;
	}

	private BusProvider() {
	}
}
