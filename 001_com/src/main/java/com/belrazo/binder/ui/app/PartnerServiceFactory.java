/*
 * The host's single factory for its partner services; callers ask it for each kind of provider and
 * must cope with a null result.
 */
package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.provider.AppStoreServiceProvider;
import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.provider.ContactServiceProvider;
import com.belrazo.binder.ui.provider.LoginServiceProvider;

/**
 * Set by a host that brings third-party services: sign-in, app-store review, cloud storage import
 * and contact sources. Any provider may be null when the host has none of that kind.
 */
public interface PartnerServiceFactory {
    LoginServiceProvider getLoginProvider();

    AppStoreServiceProvider getAppStoreProvider();

    CloudStorageServiceProvider getCloudStorageProvider();

    /**
     * Both contact sources share one provider type; each getter returns only its own source, or
     * null.
     */
    ContactServiceProvider getGoogleContactsProvider();

    ContactServiceProvider getDeviceContactsProvider();
}
