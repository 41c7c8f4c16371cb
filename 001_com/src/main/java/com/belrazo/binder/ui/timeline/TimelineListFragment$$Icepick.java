/*
 * Saves the fragment's mSelectedBinderId into a Bundle and restores it from one, under a key
 * prefixed with this class's name. Both directions also call the parent injector.
 */
package com.belrazo.binder.ui.timeline;

import android.os.Bundle;

import icepick.Injector;

public class TimelineListFragment$$Icepick<T extends TimelineListFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.belrazo.binder.ui.timeline.TimelineListFragment$$Icepick.");
  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.mSelectedBinderId = H.getString(state, "mSelectedBinderId");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "mSelectedBinderId", target.mSelectedBinderId);
  }
}
