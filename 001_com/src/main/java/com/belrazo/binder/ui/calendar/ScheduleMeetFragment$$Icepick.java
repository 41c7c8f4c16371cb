/*
 * Saves and restores the fragment's mMeetInfo as a Parcelable in its state Bundle, under a key
 * prefixed with this class name. Restore does nothing for a null Bundle, and both methods chain to
 * the parent injector.
 */
package com.belrazo.binder.ui.calendar;

// Generated code from Icepick. Do not modify!
public class ScheduleMeetFragment$$Icepick<T extends com.belrazo.binder.ui.calendar.ScheduleMeetFragment> extends icepick.Injector.Object<T> {
  private static final icepick.Injector.Helper H = new icepick.Injector.Helper("com.belrazo.binder.ui.calendar.ScheduleMeetFragment$$Icepick.");
  @Override public void restore(T target, android.os.Bundle state) {
    if (state == null) {
      return;
    }
    target.mMeetInfo = (com.belrazo.binder.ui.vo.MeetInfo) H.getParcelable(state, "mMeetInfo");
    super.restore(target, state);
  }

  @Override public void save(T target, android.os.Bundle state) {
    super.save(target, state);
    H.putParcelable(state, "mMeetInfo", target.mMeetInfo);
  }
}
