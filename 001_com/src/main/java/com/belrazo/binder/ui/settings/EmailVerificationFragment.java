/*
 * Shows the "check your email" screen after a confirmation email is sent, in one of two modes
 * chosen by the "extra_email_verify_from" argument: sign-up mode shows the address and a
 * change-email button, and any other value shows a message naming the organization. onCreate
 * builds the presenter and reads the arguments. onViewCreated wires the views and then hands the
 * fragment to the presenter, which fills in the address and quietly resends the confirmation.
 * Resend, Skip and the change-email dialog all go through the presenter or onClose. In sign-up
 * mode, closing moves on to the avatar screen.
 */
package com.belrazo.binder.ui.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.widget.BrandingButton;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.provider.LoginServiceProvider;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

public class EmailVerificationFragment extends MvpFragment<EmailVerificationPresenter>
        implements View.OnClickListener, SimpleBarConfigurationFactory, EmailVerificationView {

    public static String TAG = "EmailVerificationFragment";

    /**
     * Read only outside sign-up mode; in sign-up mode it stays null and is not used.
     */
    private String orgName;
    /**
     * Kept so that setEmail can update the shown address later; it is null until onViewCreated
     * assigns it, so setEmail checks for null.
     */
    private TextView emailInfoView;
    /**
     * Looked up and made visible only in sign-up mode; otherwise it stays null.
     */
    private BrandingButton changeEmailButton;
    // 101: opened from joining a business org, 102: opened from a new business sign-up
    private int verifyFrom = AppDefs.TYPE_EMAIL_VERIFY_FROM_JOIN_ORG;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter's data type is Void, so initialize gets null. It must run before
        // onViewCreated so the presenter already holds the profile interactor when the view
        // attaches.
        mPresenter = new EmailVerificationPresenterImpl();
        mPresenter.initialize(null);
        // Arguments must be set, or getArguments() is null and this throws. If the key is absent,
        // the field keeps its join-org default.
        if (getArguments().containsKey("extra_email_verify_from")) {
            verifyFrom = getArguments()
                    .getInt("extra_email_verify_from", AppDefs.TYPE_EMAIL_VERIFY_FROM_JOIN_ORG);
        }

        // Every value other than the sign-up one, including unknown values, takes the join-org
        // path and so needs the org name in the arguments.
        if (verifyFrom != AppDefs.TYPE_EMAIL_VERIFY_FROM_SIGN_UP) {
            orgName = (String) getArguments().get(JoinBusinessOrgActivity.ARG_ORG_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_email_verification, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tvSentEmailInfo_1 = (TextView) view.findViewById(R.id.tv_sent_email_info_1);
        view.findViewById(R.id.resend_btn).setOnClickListener(this);
        emailInfoView = (TextView) view.findViewById(R.id.tv_sent_email_info_2);
        emailInfoView.getPaint().setFakeBoldText(true);
        TextView tvSentEmailInfo_3 = (TextView) view.findViewById(R.id.tv_sent_email_info_3);

        // Sign-up mode reveals the second and third text lines and the change button. In the other
        // mode they keep whatever visibility the layout gives them.
        if (verifyFrom == AppDefs.TYPE_EMAIL_VERIFY_FROM_SIGN_UP) {
            tvSentEmailInfo_1.setText(getString(R.string.the_account_confirmation_email_has_been_sent_to));
            emailInfoView.setVisibility(View.VISIBLE);
            tvSentEmailInfo_3.setVisibility(View.VISIBLE);

            changeEmailButton = (BrandingButton) view.findViewById(R.id.change_email_btn);
            changeEmailButton.setOnClickListener(this);
            changeEmailButton.setVisibility(View.VISIBLE);
        } else {
            // Html.fromHtml lets markup in the string resource around the inserted org name render
            // as styled text.
            tvSentEmailInfo_1.setText(Html.fromHtml(getString(R.string.you_must_verify_your_account_before_joining_the_x_organization_the_account_confirmation_email_has_be,
                    orgName)));
        }

        // This must come after emailInfoView is assigned, because attaching makes the presenter
        // call setEmail at once and start a silent resend.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.resend_btn) {
            resendEmail();
        } else if (id == R.id.btn_right_text) {
            skip();
        }  else if (id == R.id.change_email_btn) {
            showChangeEmailDialog();
        }
    }

    /**
     * Skipping takes the same path as the presenter closing the screen once the email is verified.
     */
    public void skip() {
        onClose();
    }

    /**
     * Passing true makes the presenter show progress and report the result, unlike the automatic
     * resend when the view is created, which passes false.
     */
    public void resendEmail() {
        if (mPresenter != null) {
            mPresenter.resendConfirmation(true);
        }
    }

    /**
     * Called by the presenter once logout completes. If a partner factory and login provider
     * exist, they hear about the logout first; the app then returns to the login screen either
     * way.
     */
    @Override
    public void showLoginView() {
        PartnerServiceFactory factory = ApplicationDelegate.getInstance().getPartnerServiceFactory();
        if (factory != null) {
            LoginServiceProvider loginService = factory.getLoginProvider();
            if (loginService != null) {
                loginService.onLogout();
            }

        }
        Navigator.navigateToLoginAfterSignedOut(getActivity(), null);
    }

    @Override
    public void showMeetInProgressAlert() {
        // Uses the application context and application strings rather than the fragment's
        // activity.
        MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                ApplicationDelegate.getString(R.string.Meet_In_Progress), null);
    }

    @Override
    public void onResendEmailSuccess() {
        Toast.makeText(getActivity(), getString(R.string.Send_successfully), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResendEmailFailed() {

    }

    /**
     * Reached from Skip and from the presenter's onEmailVerified. In sign-up mode the avatar
     * screen is opened on the stack activity before this UI is destroyed. In join-org mode the UI
     * is only destroyed.
     */
    @Override
    public void onClose() {
        if (verifyFrom == AppDefs.TYPE_EMAIL_VERIFY_FROM_SIGN_UP) {
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    AddAvatarFragment.class, null);
        }
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void setEmail(String email) {
        if (emailInfoView != null) {
            emailInfoView.setText(email);
        }
    }

    /**
     * With the left button hidden, the Skip button on the right is the bar's only way out.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Check_Your_Email);
                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Skip);
            }
        };
    }

    /**
     * Supplies the body of the change-email dialog, an edit field with a hint, only for the tag
     * used in showChangeEmailDialog. Every other dialog tag gets null.
     */
    @Override
    public View getView(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("create_change_eamil_dlg".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText etEmailName = (EditText)view.findViewById(R.id.editText);
            etEmailName.setHint(R.string.new_email);
            return view;
        }
        return null;
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("create_change_eamil_dlg".equals(tag)) {
            EditText etEmailName = (EditText)dialog.getDialog().findViewById(R.id.editText);
            String newEmail = etEmailName.getText().toString();
            if (!TextUtils.isEmpty(newEmail) && mPresenter != null) {
                mPresenter.changeEmail(newEmail);
            }
            UIDevice.hideSoftKeyboard(getActivity(), etEmailName);
        }
    }

    /**
     * The tag passed to showDialog must equal the one checked in getView and onClickPositive. If
     * they differ, the dialog has no edit field and Confirm does nothing.
     */
    private void showChangeEmailDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.change_email_address);
        builder.setView(this);
        builder.setPositiveButton(R.string.confirm, this);
        builder.setNegativeButton(R.string.cancel, this);
        super.showDialog(builder.create(), "create_change_eamil_dlg");
    }

}
