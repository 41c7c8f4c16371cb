/*
 * Contact delegate that shows one row for the device's contacts. onCreateView inflates the row and
 * keeps it, and onViewCreated then sets its logo and title, so it must run after onCreateView.
 * initialize and onViewDestroyed do nothing.
 */
package com.belrazo.binder.ui.provider;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Implementation of {@link ContactServiceProvider} showing the mobile contacts entry.
 */
public class DeviceContactsProviderImpl implements ContactServiceProvider {
    private View contentView;

    @Override
    public void initialize(MvpPresenter contactService) {

    }

    @Override
    public View onCreateView(Fragment parent, LayoutInflater inflater) {
        // Inflated with no parent, so the caller places it; the view is kept for onViewCreated to
        // fill.
        contentView = inflater.inflate(R.layout.item_other_contact_list, null);
        return contentView;
    }

    @Override
    public void onViewCreated() {
        ImageView ivLogo = (ImageView)contentView.findViewById(R.id.iv_logo);
        ivLogo.setImageResource(R.drawable.section_local);
        TextView tvTitle = (TextView)contentView.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.Mobile_Contacts);
    }

    @Override
    public void onViewDestroyed() {

    }
}
