package com.belrazo.binder.ui.todo.detail;

import android.os.Bundle;

import icepick.Injector;

public class TodoDetailFragment$$Icepick<T extends TodoDetailFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.belrazo.binder.ui.todo.detail.TodoDetailFragment$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    // With no saved state the fields keep their defaults, and the parent restore is skipped too.
    if (state == null) {
      return;
    }
    target.mTodoId = H.getString(state, "mTodoId");
      target.mTodoObjectId = H.getString(state, "mTodoObjectId");
      target.mBinderId = H.getString(state, "mBinderId");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "mTodoId", target.mTodoId);
      H.putString(state, "mTodoObjectId", target.mTodoObjectId);
      H.putString(state, "mBinderId", target.mBinderId);
  }
}
