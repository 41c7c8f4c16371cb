/*
 * Supplies fixed server endpoints, a user agent, a version code and an enabled cross-datacenter
 * flag through a single lazily created provider. ApplicationDelegate uses this factory whenever no
 * other server factory has been set.
 */
package com.belrazo.binder.ui.app;

/**
 * default business server factory
 */
public class DefaultBizServerFactory implements BizServerFactory {
	private BizServerProviderImpl provider;

	private class BizServerProviderImpl implements BizServerProvider {
		@Override
		public String getDomainUrl() {
			return "https://www.vendor.example";
		}

		@Override
		public String getWssUrl() {
			return "wss://wss.vendor.example:443";
		}

		@Override
		public String getUserAgent() {
			return "Example Android";
		}

		@Override
		public int getVersionCode() {
			return 160803;
		}

		@Override
		public boolean isCrossDCEnabled() {
			return true;
		}

		@Override
		public String getResourceServerCN() {
			return "https://rscn.vendor.example";
		}

		@Override
		public String getResourceServerUS() {
			return "https://rsc.vendor.example";
		}

		@Override
		public String getDomainEmail() {
			return "vendor.example";
		}
	}

	@Override
	public BizServerProvider getProvider() {
		// Double-checked creation means repeated getProvider() calls on the same factory return
		// one shared provider.
		if (provider == null) {
			synchronized (BizServerProviderImpl.class) {
				if (provider == null) {
					provider = new BizServerProviderImpl();
				}
			}
		}
		return provider;
	}
}
