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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.belrazo.binder.R;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Form for sending a support request. The type spinner and the details text become the subject and
 * body of the feedback.
 */
public class ContactSupportFragment extends MXFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, SimpleBarConfigurationFactory, SendFeedbackView {
    private static final Logger logger = LoggerFactory.getLogger(ContactSupportFragment.class);

    /**
     * The supported contact type list
     */
    private List<String> supportTypes;
    private ActionBarView actionBar;
    private SendFeedbackPresenter presenter;
    private Spinner typeSpinner;
    private EditText detailsEditText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order must match the switch in getSelectedSupportType. The labels are localized for
        // display, but the subject always uses fixed English names.
        supportTypes = new ArrayList<>();
        supportTypes.add(getString(R.string.Bug));
        supportTypes.add(getString(R.string.Question));
        supportTypes.add(getString(R.string.Billing_request));
        supportTypes.add(getString(R.string.Sales_question));

        presenter = new SendFeedbackPresenterImpl();
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_contact_support, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        typeSpinner = (Spinner) view.findViewById(R.id.spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, supportTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(adapter);
        typeSpinner.setOnItemSelectedListener(this);

        detailsEditText = (EditText) view.findViewById(R.id.et_details);
        detailsEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // actionBar is set only once the bar is configured. Until then typing does not
                // change the Send button.
                if (actionBar != null) {
                    if (TextUtils.isEmpty(s)) {
                        actionBar.hideRightButton();
                    } else {
                        // Send shows only while the details text is non-empty, so an empty request
                        // cannot be sent.
                        actionBar.showRightButtonAsBold(R.string.Send);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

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

    /**
     * <p>Callback method to be invoked when an item in this view has been
     * selected. This callback is invoked only when the newly selected
     * position is different from the previously selected position or if
     * there was no selected item.</p>
     * <p>
     * Implementers can call getItemAtPosition(position) if they need to access the
     * data associated with the selected item.
     *
     * @param parent   The AdapterView where the selection happened
     * @param view     The view within the AdapterView that was clicked
     * @param position The position of the view in the adapter
     * @param id       The row id of the item that is selected
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // do nothing
    }

    /**
     * Callback method to be invoked when the selection disappears from this
     * view. The selection can disappear for instance when touch is activated
     * or when the adapter becomes empty.
     *
     * @param parent The AdapterView that now contains no selected item.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // do nothing
    }

    @Override
    public void onSendFeedbackSuccess() {
        // Closes the screen only on success. On failure the form stays open with its text.
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void onSendFeedbackFailed(int errorCode, String message) {

    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                // Kept so the text watcher can show or hide Send later.
                actionBar = actionbar;
                actionbar.setTitle(R.string.Contact_Support);
                actionbar.showLeftButtonAsNormal(R.string.Cancel);
                actionbar.hideRightButton(); // disabled by default.
            }
        };
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (id == R.id.btn_right_text) {
            sendSupportRequest();
        }
    }

    private void sendSupportRequest() {
        // Maps the org type to a plan label: the two known strings get their names and anything
        // else counts as Business Pro. A null org type would throw here, because a switch on a
        // null String throws.
        String orgTypeInfo = MyProfileInteractorImpl.getInstance().getOrgType();
        String orgType = null;
        switch (orgTypeInfo) {
            case "belrazo-business-single":
                orgType = "Individual";
                break;
            case "belrazo-business-free":
                orgType = "Business";
                break;
            default:
                orgType = "Business Pro";
                break;
        }
        // For example, a free business org with Question selected gives
        // "Business-ANDROID-Question".
        String subject = String.format("%s-ANDROID-%s", orgType, getSelectedSupportType());
        String details = detailsEditText.getText().toString();
        if (details == null)
            details = "";
        // The body is HTML. Line breaks in the details become <br /> tags, followed by an empty
        // line, the app version name and model/OS release, for example "Pixel/8.0".
        String message = String.format("%s<br />%s<br />Sent via<br />Example App Version: %s<br />Device/OS: %s",
                details.replaceAll("\\n", "<br />"),
                "",
                ApplicationDelegate.getInstance().getVersionFactory().getVersionProvider().getVersionName(),
                String.format("%s/%s", android.os.Build.MODEL, android.os.Build.VERSION.RELEASE)
        );
        logger.debug("clickOnSend(), subject={}, message={}", subject, message);
        if (presenter != null) {
            presenter.sendFeedback(subject, message);
        }
    }

    /**
     * Returns an empty string before the view exists or when the position is out of the 0 to 3
     * range, which gives a subject ending in "-".
     */
    private String getSelectedSupportType() {
        if (typeSpinner == null)
            return "";
        String type = "";
        int pos = typeSpinner.getSelectedItemPosition();
        switch (pos) {
            case 0:
                type = "Bug";
                break;
            case 1:
                type = "Question";
                break;
            case 2:
                type = "Billing request";
                break;
            case 3:
                type = "Sales question";
                break;
        }
        return type;
    }
}
