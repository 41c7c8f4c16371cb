/*
 * Saves and restores LiveMeetFragment's mPanelId and mMeetLink through a Bundle, under keys built
 * from the prefix given to the helper; restore returns at once on a null state, as on a first
 * creation.
 */
package com.belrazo.binder.ui.meet;

import android.os.Bundle;

import icepick.Injector;

public class LiveMeetFragment$$Icepick<T extends LiveMeetFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.belrazo.binder.ui.meet.LiveMeetFragment$$Icepick.");
  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.mPanelId = H.getInt(state, "mPanelId");
    target.mMeetLink = H.getString(state, "mMeetLink");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "mPanelId", target.mPanelId);
    H.putString(state, "mMeetLink", target.mMeetLink);
  }
}
