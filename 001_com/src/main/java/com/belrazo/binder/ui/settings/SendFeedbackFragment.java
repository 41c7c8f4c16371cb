/*
 * Lets the user type feedback and send it as a subject plus an HTML-style message through the
 * presenter. The bar configurator keeps a reference to the action bar, so a text watcher can show
 * the bold Send button only while the details field is non-empty. Sending builds the subject from
 * the organisation type and the message from the user's text plus the app version and device info.
 * Cancel and a successful send both close the adaptive UI.
 */
package com.belrazo.binder.ui.settings;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendFeedbackFragment extends MXFragment implements View.OnClickListener, SimpleBarConfigurationFactory, SendFeedbackView {

    private static final Logger logger = LoggerFactory.getLogger(SendFeedbackFragment.class);

    private EditText detailsEdit = null;
    private SendFeedbackPresenter presenter;
    /**
     * Set only when the bar is configured, so it can be null before then; the text watcher checks
     * for that.
     */
    private ActionBarView actionBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SendFeedbackPresenterImpl();
        presenter.initialize(null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_send_feedback, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        detailsEdit = (EditText) view.findViewById(R.id.et_details);
        detailsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (actionBar != null) {
                    // Hiding Send whenever the text is empty prevents an empty submission from the
                    // action bar.
                    if (TextUtils.isEmpty(s)) {
                        actionBar.hideRightButton();
                    } else {
                        actionBar.showRightButtonAsBold(R.string.Send);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Attached after the watcher is installed; the presenter only stores the view reference.
        presenter.onViewCreate(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.onViewDestroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                // The bar passed in is kept so the text watcher can toggle the right button later.
                actionBar = actionbar;
                actionbar.setTitle(R.string.Submit_Feedback);
                actionbar.showLeftButtonAsNormal(R.string.Cancel);
                // Send starts hidden and appears only after the user types something.
                actionbar.hideRightButton();
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (id == R.id.btn_right_text) {
            submitFeedback();
        }
    }

    @Override
    public void onSendFeedbackSuccess() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void onSendFeedbackFailed(int errorCode, String errorMsg) {

    }

    private void submitFeedback() {
        // determine business type
        String orgType = null;
        String businessType = null;

        orgType = MyProfileInteractorImpl.getInstance().getOrgType();
        // Two exact org type strings map to Individual and Business; any other value, including an
        // unrecognised one, maps to Business Pro.
        switch (orgType) {
            case "belrazo-business-single":
                businessType = "Individual";
                break;
            case "belrazo-business-free":
                businessType = "Business";
                break;
            default:
                businessType = "Business Pro";
                break;
        }
        // content
        String subject = String.format("%s-ANDROID-%s", businessType, "Product Feedback");

        String detailsFromUser = detailsEdit.getText().toString();
        if (detailsFromUser == null) {
            detailsFromUser = "";
        }

        String appRelease = ApplicationDelegate.getInstance().getVersionFactory().getVersionProvider().getVersionName();
        // Device model and OS release joined by a slash.
        String deviceAndOS = String.format("%s/%s", Build.MODEL, Build.VERSION.RELEASE);


        // Newlines in the user's text become "<br />", so "Hi\nthere" turns into "Hi<br />there".
        // The empty second argument leaves a blank line before the version and device lines.
        String message = String.format("%s<br />%s<br />Sent via<br />Acme App Version: %s<br />Device/OS: %s",
                detailsFromUser.replaceAll("\\n", "<br />"),
                "",
                appRelease,
                deviceAndOS
        );

        logger.debug("clickOnSend(), subject={}, message={}", subject, message);

        if (presenter != null) {
            presenter.sendFeedback(subject, message);
        }
    }
}
