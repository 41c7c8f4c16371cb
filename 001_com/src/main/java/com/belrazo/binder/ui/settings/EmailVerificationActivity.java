/*
 * Hosts EmailVerificationFragment in a stack activity. open() copies the given bundle into the
 * launch intent's extras, and those extras become the fragment's arguments when the fragment is
 * first created.
 */
package com.belrazo.binder.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.common.MXStackActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailVerificationActivity extends MXStackActivity {
    private static Logger logger = LoggerFactory.getLogger(EmailVerificationActivity.class);
    private EmailVerificationFragment emailVerificationFragment;

    public static void open(Context context, Bundle bundle) {
        Intent i = new Intent(context, EmailVerificationActivity.class);
        i.putExtras(bundle);
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    protected void addPrimaryFragmentToStack(Bundle savedInstanceState) {
        // On first creation the fragment is built and pushed. On recreation the fragment manager
        // has already restored it, so it is only looked up by tag, which avoids pushing a second
        // copy.
        if (savedInstanceState == null) {
            emailVerificationFragment = (EmailVerificationFragment) Fragment.instantiate(this,
                    EmailVerificationFragment.class.getName(), getIntent().getExtras());
            super.push(emailVerificationFragment, EmailVerificationFragment.TAG);
        } else {
            emailVerificationFragment = (EmailVerificationFragment) super.findFragmentByTag(EmailVerificationFragment.TAG);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
