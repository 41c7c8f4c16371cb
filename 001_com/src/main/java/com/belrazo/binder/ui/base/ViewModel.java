/*
 * Declares the two-step lifecycle, initialize then cleanup, for a view model.
 */
package com.belrazo.binder.ui.base;

public interface ViewModel {
    void initialize();
    void cleanup();
}
