/*
 * Saves and restores the dialog's mTopic field in a Bundle through a helper keyed with this
 * class's name prefix, chaining to the parent injector; restore leaves the target untouched when
 * the bundle is null.
 */
package com.belrazo.binder.ui.conversation.meetoption;

import android.os.Bundle;

import icepick.Injector;

public class EditMeetTopicDialog$$Icepick<T extends EditMeetTopicDialog> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.belrazo.binder.ui.conversation.meetoption.EditMeetTopicDialog$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.mTopic = H.getString(state, "mTopic");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "mTopic", target.mTopic);
  }
}
