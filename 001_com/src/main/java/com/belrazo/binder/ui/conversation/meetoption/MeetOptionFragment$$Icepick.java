/*
 * Saves and restores MeetOptionFragment's mIsSelectedAll and mTopic in a Bundle, using keys that
 * the helper H prefixes with this class's name.
 */
package com.belrazo.binder.ui.conversation.meetoption;

import android.os.Bundle;

import icepick.Injector;

public class MeetOptionFragment$$Icepick<T extends MeetOptionFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.belrazo.binder.ui.conversation.meetoption.MeetOptionFragment$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    // A null bundle means there is no saved state, so the fields keep their initial values, true
    // and null.
    if (state == null) {
      return;
    }
    target.mIsSelectedAll = H.getBoolean(state, "mIsSelectedAll");
    target.mTopic = H.getString(state, "mTopic");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putBoolean(state, "mIsSelectedAll", target.mIsSelectedAll);
    H.putString(state, "mTopic", target.mTopic);
  }
}
