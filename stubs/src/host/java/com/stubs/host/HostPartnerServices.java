// Stand-in for the embedding host's partner services (third-party sign-in, app-store review, cloud
// storage import, contact sources). The host brings no third-party service: its sign-in provider does
// nothing, it has no app-store, cloud-storage or online contacts provider, and it offers the device's
// contacts through the app's own provider. Built with 001_com, whose interfaces it implements.
package com.stubs.host;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.login.LoginPresenter;
import com.belrazo.binder.ui.provider.AppStoreServiceProvider;
import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.provider.ContactServiceProvider;
import com.belrazo.binder.ui.provider.DeviceContactsProviderImpl;
import com.belrazo.binder.ui.provider.LoginServiceProvider;

public class HostPartnerServices implements PartnerServiceFactory {

    @Override
    public LoginServiceProvider getLoginProvider() {
        return new LoginServiceProvider() {
            @Override
            public void onLogout() {
            }

            @Override
            public void initialize(LoginPresenter presenter) {
            }

            @Override
            public void onCreate(Fragment fragment, Bundle savedInstanceState) {
            }

            @Override
            public void onViewCreated(Fragment fragment, View view, Bundle savedInstanceState) {
            }

            @Override
            public void onResume(Fragment fragment) {
            }

            @Override
            public void onDestroy(Fragment fragment) {
            }

            @Override
            public void onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
            }
        };
    }

    @Override
    public AppStoreServiceProvider getAppStoreProvider() {
        return null;
    }

    @Override
    public CloudStorageServiceProvider getCloudStorageProvider() {
        return null;
    }

    @Override
    public ContactServiceProvider getGoogleContactsProvider() {
        return null;
    }

    @Override
    public ContactServiceProvider getDeviceContactsProvider() {
        return new DeviceContactsProviderImpl();
    }
}
