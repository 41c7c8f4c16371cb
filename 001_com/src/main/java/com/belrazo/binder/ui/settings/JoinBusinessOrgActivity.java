/*
 * Hosts the invitation to join an organization as the root of a stack activity. open stores the
 * org id and name as intent extras, and these become the fragment's arguments. A fresh start
 * creates and pushes the fragment; after recreation, the restored fragment is found by tag so no
 * second copy is pushed.
 */
package com.belrazo.binder.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.common.MXStackActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JoinBusinessOrgActivity extends MXStackActivity {

    private static Logger logger = LoggerFactory.getLogger(JoinBusinessOrgActivity.class);

    /**
     * These keys are also read by JoinBusinessOrgFragment and EmailVerificationFragment from their
     * arguments.
     */
    public static String ARG_ORG_ID = "arg_org_id";
    public static String ARG_ORG_NAME = "arg_org_name";

    private JoinBusinessOrgFragment fragment;

    /**
     * open a activity
     *
     * @param context
     */
    public static void open(Context context, String orgId, String orgName) {
        // These extras are passed unchanged as the fragment's arguments in
        // addPrimaryFragmentToStack.
        Intent i = new Intent(context, JoinBusinessOrgActivity.class);
        i.putExtra(ARG_ORG_NAME, orgName);
        i.putExtra(ARG_ORG_ID, orgId);
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void addPrimaryFragmentToStack(Bundle savedInstanceState) {
        // A null saved state means a first launch. Otherwise the framework has already restored
        // the fragment under its tag.
        if (savedInstanceState == null) {
            fragment = (JoinBusinessOrgFragment) Fragment.instantiate(this,
                    JoinBusinessOrgFragment.class.getName(), getIntent().getExtras());
            super.push(fragment, JoinBusinessOrgFragment.TAG);
        } else {
            fragment = (JoinBusinessOrgFragment) super.findFragmentByTag(JoinBusinessOrgFragment.TAG);
        }
    }

}
