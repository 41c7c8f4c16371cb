/*
 * Saves and restores the fragment's mCoverPath string in a Bundle, under a key that carries this
 * class's name as prefix, and chains to the parent injector so inherited saved state travels too.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.os.Bundle;

import icepick.Injector;

public class BinderSettingsFragment$$Icepick<T extends BinderSettingsFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.belrazo.binder.ui.conversation.settings.BinderSettingsFragment$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    // A null bundle means there is no saved state, so the field keeps its current value.
    if (state == null) return;
    target.mCoverPath = H.getString(state, "mCoverPath");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "mCoverPath", target.mCoverPath);
  }
}
