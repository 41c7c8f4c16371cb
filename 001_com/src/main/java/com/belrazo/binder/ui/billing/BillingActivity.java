/*
 * Hosts the billing screen in a fragment stack. On a fresh start it creates a BillingFragment and
 * pushes it under the tag "billing_fragment". When the activity is recreated it looks up the
 * restored fragment by that same tag instead.
 */
package com.belrazo.binder.ui.billing;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.common.MXStackActivity;

public class BillingActivity extends MXStackActivity {

    private BillingFragment billingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void addPrimaryFragmentToStack(Bundle savedInstanceState) {
        // A non-null bundle means the stack is being restored, so the existing fragment is reused
        // rather than pushing a second copy.
        if(savedInstanceState == null) {
            billingFragment = (BillingFragment) Fragment.instantiate(this, BillingFragment.class.getName());
            super.push(billingFragment, "billing_fragment");
        } else {
            billingFragment = (BillingFragment) super.findFragmentByTag("billing_fragment");
        }
    }
}
