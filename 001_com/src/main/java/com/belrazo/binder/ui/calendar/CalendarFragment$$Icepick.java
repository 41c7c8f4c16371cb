/*
 * Saves and restores CalendarFragment's mCurrentDate in a Bundle as a Serializable under the key
 * mCurrentDate. Restore does nothing for a null Bundle, and both methods also run the superclass
 * step.
 */
package com.belrazo.binder.ui.calendar;

import android.os.Bundle;

import icepick.Injector;

import java.util.Date;

public class CalendarFragment$$Icepick<T extends CalendarFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.belrazo.binder.ui.calendar.CalendarFragment$$Icepick.");
  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.mCurrentDate = (java.util.Date) H.getSerializable(state, "mCurrentDate");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putSerializable(state, "mCurrentDate", target.mCurrentDate);
  }
}
