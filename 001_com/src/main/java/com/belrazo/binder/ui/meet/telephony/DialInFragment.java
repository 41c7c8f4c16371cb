/*
 * Shows how to phone into the current meeting: the chosen call-in location and number, the meeting
 * id and the participant number. A DialInPresenterImpl created in onCreate fills these views once
 * onViewCreated attaches the fragment, and it loses them on onDestroyView. Tapping the location
 * opens SelectRegionFragment for a result, which onActivityResult writes back. Tapping the number
 * asks for confirmation first. The presenter then builds the dial string and calls
 * requestCallPermission before it starts the call.
 */
package com.belrazo.binder.ui.meet.telephony;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.ApiCallback;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DialInFragment which shows the dial information
 */
public class DialInFragment extends MXFragment implements
        View.OnClickListener,
        SimpleBarConfigurationFactory,
        DialInView {

    private static final Logger LOG = LoggerFactory.getLogger(DialInFragment.class);

    /**
     * Bundle keys shared with SelectRegionFragment for passing the location and number in both
     * directions; onClick and onActivityResult spell the same strings inline.
     */
    public static final String EXTRA_KEY_LOCATION = "extra_key_location";
    public static final String EXTRA_KEY_NUMBER = "extra_key_number";

    private DialInPresenter presenter;
    private TextView locationView;
    private TextView numberView;
    private TextView meetIdView;
    private TextView participantNumberView;
    private TextView meetInfoView;

    /**
     * Callback parked by requestCallPermission while the system permission prompt is open;
     * onRequestPermissionsResult completes it once and then clears it.
     */
    private ApiCallback<Void> callPermissionCallback;

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        // The bar shows the Dial_in title, no left button and a Close button on the right.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Dial_in);
                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Close);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter lives from onCreate to onDestroy, so it outlasts view recreation; only its
        // link to the view is attached and dropped along with the view.
        presenter = new DialInPresenterImpl();
        presenter.initialize(null);
    }

    @Override
    public void onDestroy() {
        if (null != presenter) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_dial_in, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Add on click listener
        mRootView.findViewById(R.id.layout_location).setOnClickListener(this);

        locationView = (TextView) mRootView.findViewById(R.id.tv_location);
        numberView = (TextView) mRootView.findViewById(R.id.tv_number);
        numberView.setOnClickListener(this);
        meetIdView = (TextView) mRootView.findViewById(R.id.tv_meet_id);
        participantNumberView = (TextView) mRootView.findViewById(R.id.tv_participant_number);
        meetInfoView = (TextView) mRootView.findViewById(R.id.tv_meet_info);
        meetInfoView.setText(ApplicationDelegate.getString(R.string.information));

        // Attach only after every TextView has been looked up, because the presenter pushes values
        // into them at once through the DialInView setters.
        if (null != presenter) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (null != presenter) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void setMeetId(String sessionKey) {
        if (null != meetIdView && !TextUtils.isEmpty(sessionKey)) {
            // Inserts a space after each group of three characters for readability, so "12345678"
            // becomes "123 456 78"; an empty key leaves the previous text.
            meetIdView.setText(sessionKey.replaceAll("(.{3})","$1 "));
        }
    }

    @Override
    public void setParticipantNumber(String participantNum) {
        // A null view (before onViewCreated) or an empty string leaves the field unchanged.
        if (null != participantNumberView && !StringUtils.isEmpty(participantNum)) {
            participantNumberView.setText(participantNum);
        }
    }

    @Override
    public void requestCallPermission(ApiCallback<Void> callback) {
        // If the permission is already granted and a callback is present, it completes at once
        // without prompting.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                && null != callback) {
            callback.onCompleted(null);
            return;
        }
        // Ask for the call permission; the callback runs when the result arrives
        callPermissionCallback = callback;
        // The result comes back under REQUEST_CODE_READ_CALL_PHONE_PERMISSION, which is the case
        // onRequestPermissionsResult handles.
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, AppDefs.REQUEST_CODE_READ_CALL_PHONE_PERMISSION);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_right_text) {
            closeAdaptiveUI();
        } else if (id == R.id.layout_location) {
            Bundle bundle = new Bundle();
            if (locationView != null) {
                // Passes the current selection so the region list can mark it with its check icon.
                bundle.putString("extra_key_location", locationView.getText().toString());
                bundle.putString("extra_key_number", numberView.getText().toString());
            }

            // Opened for a result under REQUEST_CODE_SELECT_REGION, which onActivityResult reads
            // back.
            UIDevice.showAdaptiveUIForResult(getActivity(),
                    this,
                    AppDefs.REQUEST_CODE_SELECT_REGION,
                    Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    SelectRegionFragment.class.getName(),
                    bundle,
                    null);
        } else if (id == R.id.tv_number) {
            onNumberClicked(v);
        }
    }

    private void closeAdaptiveUI() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    public void onNumberClicked(View v) {
        if (null == v) {
            return;
        }

        // When called from onClick the view is numberView, so this is the number last set by the
        // presenter or by the region picker.
        final String number = ((TextView)v).getText().toString();
        if (StringUtils.isEmpty(number)) {
            return;
        }

        PackageManager pm = ApplicationDelegate.getContext().getPackageManager();

        String appName = pm.getApplicationLabel(ApplicationDelegate.getContext().getApplicationInfo()).toString();
        // The message is the Dial_confirm text, a line break, and then Dial_return with the app's
        // label filled in.
        String msg = getString(R.string.Dial_confirm) + '\n' +
                String.format(getString(R.string.Dial_return), appName);

        MXAlertDialog.showConfirmDialog(
                getActivity(),
                null,
                msg,
                R.string.Dial,
                new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {
                        if (null != presenter) {
                            // Passes the raw displayed number; the presenter appends the meeting
                            // and participant codes and then dials.
                            presenter.onSelectPhoneNumber(number);
                        }
                    }

                    @Override
                    public void onCancelled() {

                    }
                }
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            // The stored callback is completed without looking at grantResults, then cleared so a
            // repeated result cannot run it again.
            case AppDefs.REQUEST_CODE_READ_CALL_PHONE_PERMISSION: {
                // call permission request finished
                if (null != callPermissionCallback) {
                    callPermissionCallback.onCompleted(null);
                }
                callPermissionCallback = null;
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result other than RESULT_OK returns here and changes nothing on screen.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case AppDefs.REQUEST_CODE_SELECT_REGION:
                // These keys match the ones SelectRegionFragment.onItemClick puts in the result
                // intent.
                String location = (String)data.getExtras().get("extra_key_location");
                String number = (String)data.getExtras().get("extra_key_number");
                setLocationNumber(location, number);
                break;
            default :
                break;
        }
    }

    @Override
    public void setLocationNumber(String location, String number){
        // Each field updates on its own; a null or empty value keeps the text already shown, and
        // views not yet looked up are skipped.
        if (null != locationView && !StringUtils.isEmpty(location)) {
            locationView.setText(location);
        }

        if(null != numberView && !StringUtils.isEmpty(number)){
            numberView.setText(number);
        }
    }
}
