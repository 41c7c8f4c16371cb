/*
 * One method returns the host's location search provider; the factory itself is optional.
 */
package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.provider.LocationServiceProvider;

/**
 * Set by a host that offers location search (a map service); without one the location screen
 * has no provider.
 */
public interface LocationServiceFactory {
    LocationServiceProvider getLocationProvider();
}
