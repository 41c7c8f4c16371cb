/*
 * Shows an invitation to join an organization, with Join and Decline buttons. It reads the org id
 * and name from the arguments that JoinBusinessOrgActivity.open supplies. Both buttons pass the
 * org id to the presenter, which closes the screen after the server replies. For a join by a user
 * whose email is not verified, the presenter instead calls openEmailVerify, which forwards the
 * same arguments to the email verification screen. Skip and onClose both destroy the adaptive UI.
 */
package com.belrazo.binder.ui.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

public class JoinBusinessOrgFragment extends MvpFragment<JoinBusinessOrgPresenter>
        implements View.OnClickListener, SimpleBarConfigurationFactory, JoinBusinessOrgView {

    public static String TAG = "JoinBusinessOrgFragment";

    private String orgId;
    private String orgName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPresenter = new JoinBusinessOrgPresenterImpl();
        mPresenter.initialize(null);

        // Missing keys give null here; the presenter logs a null org id as empty and ignores the
        // action.
        orgId = (String) getArguments().get(JoinBusinessOrgActivity.ARG_ORG_ID);
        orgName = (String) getArguments().get(JoinBusinessOrgActivity.ARG_ORG_NAME);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_join_business_org, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tvSentEmail = (TextView) view.findViewById(R.id.tv_sent_email);
        // Html.fromHtml renders markup in the resource string around the org name.
        tvSentEmail.setText(Html.fromHtml(getString(
                R.string.the_administrator_of_x_org_has_invited_you_to_join_the_business_edition,
                orgName)));

        view.findViewById(R.id.decline_btn).setOnClickListener(this);
        view.findViewById(R.id.join_now_btn).setOnClickListener(this);

        if (mPresenter != null) {
            // Called after the listeners are set, so the presenter has a view before any button
            // can reach it.
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.decline_btn) {
            decline();
        } else if (id == R.id.join_now_btn) {
            joinNow();
        } else if (id == R.id.btn_right_text) {
            // Handled as Skip, which matches the right action-bar button set up in
            // getBarConfiguration.
            skip();
        }
    }

    public void skip() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    public void joinNow() {
        if (mPresenter != null) {
            mPresenter.joinNow(orgId);
        }
    }

    public void decline() {
        if (mPresenter != null) {
            mPresenter.decline(orgId);
        }
    }

    @Override
    public void openEmailVerify() {
        // 101 marks the verification as opened from joining a business org
        getArguments().putInt("extra_email_verify_from", AppDefs.TYPE_EMAIL_VERIFY_FROM_JOIN_ORG);
        // The fragment's own arguments bundle is changed and forwarded, so the org name that
        // EmailVerificationFragment reads travels with the mode flag.
        EmailVerificationActivity.open(getActivity(), getArguments());
    }

    /**
     * Called by the presenter after both success and error, so the screen closes whatever the
     * server reply.
     */
    @Override
    public void onClose() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    /**
     * Hides the left button, leaving Skip on the right as the bar's way out.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.join_business_org);
                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Skip);
            }
        };
    }

}
