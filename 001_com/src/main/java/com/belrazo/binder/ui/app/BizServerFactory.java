package com.belrazo.binder.ui.app;

/**
 * business server factory
 */
public interface BizServerFactory {
	/**
	 * get business server provider
	 * 
	 * @return BizServerProvider
	 */
	BizServerProvider getProvider();
}
