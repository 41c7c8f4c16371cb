/*
 * Screen for one binder. getStartIntent builds the intent, and onCreate adds a BinderFragment
 * whose arguments are the intent's extras, but only on first creation. A back press is offered to
 * that fragment before the activity handles it.
 */
package com.belrazo.binder.ui.conversation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.common.Navigator;

/**
 * Full-screen host of a BinderFragment. The intent's extras ("UserBinderVO", required, and
 * optionally "arg_jump_to_tab" and the target-view extras) become the fragment's arguments.
 */
public class BinderActivity extends MXActivity {

    /**
     * Targets the class Navigator maps to BINDER_ACTIVITY, so a host app's replacement is used.
     */
    public static Intent getStartIntent(Context context) {
        Intent i = new Intent(context, Navigator.getActivity(Navigator.BINDER_ACTIVITY));
        // An activity started from a non-Activity context, such as a service or the application,
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_binder);
        // On recreation the FragmentManager restores the old fragment by itself, so adding another
        // one here would stack a second copy in the container.
        if (savedInstanceState == null) {
            BinderFragment fragment = new BinderFragment();
            Bundle args = getIntent().getExtras();
            // An empty Bundle keeps the fragment's arguments non-null when the intent carries no
            // extras.
            fragment.setArguments(args != null ? args : new Bundle());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.binder_container, fragment, BinderFragment.TAG)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment f = getSupportFragmentManager().findFragmentByTag(BinderFragment.TAG);
        // The fragment is found by the same TAG it was added under. If its onBack returns true,
        // the press is consumed and the activity stays open.
        if (f instanceof IBackPressedListener && ((IBackPressedListener) f).onBack()) {
            return;
        }
        super.onBackPressed();
    }
}
