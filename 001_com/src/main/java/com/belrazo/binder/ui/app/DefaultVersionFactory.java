/*
 * Returns a new provider on each call, with the same constant version name and code that
 * ApplicationDelegate and the default server provider use.
 */
package com.belrazo.binder.ui.app;

public class DefaultVersionFactory implements AppVersionFactory {
	@Override
	public VersionProvider getVersionProvider() {
		return new VersionProvider() {
			@Override
			public String getVersionName() {
				return "3.4.1";
			}

			@Override
			public int getVersionCode() {
				return 160803;
			}
		};
	}
}
