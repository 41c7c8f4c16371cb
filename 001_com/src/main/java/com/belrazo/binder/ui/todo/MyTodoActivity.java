/*
 * Hosts the personal to-do screen as the single fragment on a stack activity, finds it again by
 * tag after recreation, and lets it consume Back before normal back handling.
 */
package com.belrazo.binder.ui.todo;

import android.os.Bundle;

import com.belrazo.binder.ui.common.MXStackActivity;

public class MyTodoActivity extends MXStackActivity {

    private MyTodoFragment todoFragment;

    @Override
    protected void addPrimaryFragmentToStack(Bundle savedInstanceState) {
        // After recreation the framework restores the fragment, so it is found by the same tag
        // instead of being pushed a second time.
        if (savedInstanceState == null) {
            todoFragment = new MyTodoFragment();
            super.push(todoFragment, "tag_task_list");
        } else {
            todoFragment = (MyTodoFragment) super.findFragmentByTag("tag_task_list");
        }
    }

    @Override
    public void onBackPressed() {
        boolean result = false;
        if(todoFragment != null) {
            result = todoFragment.onBack();
        }

        if(result) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }
}
