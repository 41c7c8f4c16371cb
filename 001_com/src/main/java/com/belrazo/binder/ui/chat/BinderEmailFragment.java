/*
 * Shows a binder email address passed in the arguments, with buttons to add it to contacts or copy
 * it. onClick tells the two content buttons and the action bar's left and right text buttons apart
 * by view id. The left button pops this fragment and the right one tears down the adaptive UI.
 * getBinderEmail falls back to an empty string, so the text and both actions still run with no
 * arguments.
 */
package com.belrazo.binder.ui.chat;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

public class BinderEmailFragment extends MXFragment implements View.OnClickListener, SimpleBarConfigurationFactory {

    public static final String ARG_BINDER_EMAIL = "binder_email";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.binder_email_address, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvBinderEmail = (TextView) view.findViewById(R.id.tv_binder_email);
        tvBinderEmail.setText(getBinderEmail());

        Button btnAddToContacts = (Button) view.findViewById(R.id.btn_add_to_contacts);
        btnAddToContacts.setOnClickListener(this);

        Button btnCopyToClipboard = (Button) view.findViewById(R.id.btn_copy_to_clipboard);
        btnCopyToClipboard.setOnClickListener(this);
    }

    /**
     * Read fresh on each call rather than cached, and always non-null for the callers below.
     */
    private String getBinderEmail() {
        if (getArguments() == null) {
            return "";
        }
        return getArguments().getString(ARG_BINDER_EMAIL, "");
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Email);
                // A Back button appears only when this screen is pushed on another, and a root
                // screen has no left button.
                if (!isRootView) {
                    actionbar.showDefaultBackButton(R.string.Back);
                } else {
                    actionbar.hideLeftButton();
                }
                actionbar.showRightButtonAsNormal(R.string.Cancel);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_add_to_contacts) {
            addToContacts();
        } else if (id == R.id.btn_copy_to_clipboard) {
            // Uses the application context so the copy and toast do not depend on the hosting
            // activity. The toast shows without checking the copy result.
            ClipboardUtil.copyToClipboard(ApplicationDelegate.getContext(), getBinderEmail());
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
        } else if (id == R.id.btn_left_text) {
            UIDevice.popFragment(getActivity());
        } else if (id == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    private void addToContacts() {
        // INSERT_OR_EDIT lets the contacts app either create a new contact or add the address to
        // an existing one.
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        String email = getBinderEmail();
        // With an empty email the contacts screen still opens, just without a prefilled address.
        if (!TextUtils.isEmpty(email)) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
            // The address is tagged as a work email.
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        }
        // Devices without a contacts app throw ActivityNotFoundException, which becomes a Failed
        // toast instead of a crash.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Cannot find a contact application
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Failed);
        }
    }
}
