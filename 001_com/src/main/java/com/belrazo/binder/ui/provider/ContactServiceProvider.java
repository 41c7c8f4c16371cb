/*
 * Contact-list delegate type that adds nothing to ViewDelegate.
 */
package com.belrazo.binder.ui.provider;

import com.belrazo.binder.ui.base.ViewDelegate;

public interface ContactServiceProvider extends ViewDelegate {
}
