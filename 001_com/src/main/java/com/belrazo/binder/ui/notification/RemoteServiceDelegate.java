/*
 * Singleton that configures and owns the binder SDK and turns its notifications into in-app
 * broadcasts. initialize stores the context and prepares the cache directory. createBinderSDK then
 * builds a BinderSdkConfig from the provider's URLs, a composed app name and that cache path. It
 * initializes the SDK and registers this object as the notification listener. cleanup releases the
 * SDK and MXNotificationHelper.
 */
package com.belrazo.binder.ui.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.app.BizServerFactory;
import com.belrazo.binder.ui.app.DefaultBizServerFactory;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.MxBinderSdk;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteServiceDelegate implements MxBinderSdk.OnNotificationListener {
	private static RemoteServiceDelegate instance;
	private static Logger logger = LoggerFactory.getLogger(RemoteServiceDelegate.class);
	private Context context;
	
	private MxBinderSdk binderSdk;
	private BizServerFactory bizServerFactory;
	
	/**
	 * Lazily creates the single instance under a class lock, checking again inside so concurrent
	 * first calls create only one.
	 */
	public static RemoteServiceDelegate getInstance() {
		if (instance == null) {
			synchronized (RemoteServiceDelegate.class)
			{
				if (instance == null) {
					instance = new RemoteServiceDelegate();
				}
			}
		}
		return instance;
	}
	
	private boolean initialized = false;
	/**
	 * Set by initialize through initCachePath and copied into the SDK config. initialize must
	 * therefore run before createBinderSDK, or the SDK gets a null path.
	 */
	private String cachePath;
	void initialize(Context context) {
		this.context = context;
		initCachePath();
	}
	
	/**
	 * Falls back to DefaultBizServerFactory when none is given. The provider's domain and
	 * WebSocket URLs and the built app name go into the config before the SDK is initialized.
	 */
	public void createBinderSDK(Context context, BizServerFactory bizServerFactory) {
		this.context = context;
		this.bizServerFactory = bizServerFactory;
		
		if (this.bizServerFactory == null) {
			this.bizServerFactory = new DefaultBizServerFactory();
		}
		
		Flaggr.getInstance().initialize(context);
		
		// This checks the field, so a null factory uses the default that was stored above.
		if (this.bizServerFactory != null) {
			BinderSdkConfig config = new BinderSdkConfig();
			config.appName = buildAppName();
			config.appPackageName = context.getApplicationContext().getPackageName();
			config.cachePath = cachePath;
			config.domainUrl = this.bizServerFactory.getProvider().getDomainUrl();
			config.domainWss = this.bizServerFactory.getProvider().getWssUrl();
			config.isSubscriptionDataOff = true;

			binderSdk = SdkFactory.getBinderSdk();
			binderSdk.init(config);
			binderSdk.setOnNotificationListener(this);
		}
	}

	/**
	 * Reads from the singleton, so getInstance and initialize must have run first.
	 */
	static String getCachePath() {
		return instance.cachePath;
	}	

	private void initCachePath() {
		File cacheDir = null;
		// getExternalFilesDir returns null when shared storage is unavailable, so the internal
		// files directory is used instead. In both cases the folder is binder.data.remote.
		if (context.getExternalFilesDir(null) == null) {
			logger.debug("external storage is not currently mounted");
			cacheDir = new File(context.getFilesDir(), "binder.data" + ".remote");
		} else {
			cacheDir = new File(context.getExternalFilesDir(null), "binder.data" + ".remote");
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		this.cachePath = cacheDir.getAbsolutePath();
	}	

	/**
	 * Joins the user agent, a fixed version string, the provider's version code, the device model
	 * and the OS release with slashes. A null factory leaves its two segments empty but keeps the
	 * slashes.
	 */
	private String buildAppName() {
		StringBuffer sb = new StringBuffer();
		if (bizServerFactory != null) {
			sb.append(bizServerFactory.getProvider().getUserAgent());
		}
		sb.append("/");
        sb.append("3.4.1");
		sb.append("/");
		if (bizServerFactory != null) {
			sb.append(bizServerFactory.getProvider().getVersionCode());
		}
		sb.append("/");
		sb.append(android.os.Build.MODEL);
		sb.append("/");
		sb.append(android.os.Build.VERSION.RELEASE);
		return sb.toString();
	}	
	
	public void cleanup() {
		
		logger.error("cleanup");
		// Nulls the SDK after cleanup so a second call skips it.
		if (binderSdk != null) {
			binderSdk.cleanup();
			binderSdk = null;
		}
		
		MXNotificationHelper.cleanup();
	}

	@Override
	public boolean isOnline() {
		// Always reports online to the SDK.
		return true;
	}

	@Override
	public void onNotification(Bundle data) {
		// Each SDK notification is re-sent as a package-scoped broadcast. The extra "belrazo" is
		// added first, so a same-named key in data overwrites it.
		Intent entent = new Intent("com.belrazo.push.intent.RECEIVE");
		entent.setPackage(context.getPackageName());
		entent.putExtra("belrazo", "");
		entent.putExtras(data);
		// Only receivers in this package that hold PERMISSION_RECEIVE get the broadcast.
		context.sendBroadcast(entent, MXRemoteNotificationService.PERMISSION_RECEIVE);
	}

}
