/*
 * Hosts the plan screen by placing one YourPlanFragment on the activity's fragment stack.
 */
package com.belrazo.binder.ui.billing;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.common.MXStackActivity;

public class YourPlanActivity extends MXStackActivity {

    private YourPlanFragment planFragment;

    public YourPlanActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void addPrimaryFragmentToStack(Bundle savedInstanceState) {
        // Only a fresh start pushes a new fragment; after recreation the restored fragment is
        // found by the same tag instead of pushing a duplicate.
        if (savedInstanceState == null) {
            planFragment = (YourPlanFragment) Fragment.instantiate(this, YourPlanFragment.class.getName());
            super.push(planFragment, "your_plan_fragment");
        } else {
            planFragment = (YourPlanFragment) super.findFragmentByTag("your_plan_fragment");
        }
    }
}
