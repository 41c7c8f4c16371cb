/*
 * Keeps one process-wide object that ties the Android Application to the binder SDK. initialize()
 * sets up logging, fonts, the data folder and the SDK config taken from the server provider,
 * registers this object for user, org, storage and connection events, and then starts branding,
 * live meetings, the native crash logger and a crash upload that runs only on Wi-Fi. The static
 * helpers read resources, preferences and services through the stored Application, and they throw
 * until that Application is set. The callbacks save the current user id, hold an org invitation
 * until an activity can show it, and pass storage-limit errors to a customizer callback. The
 * pluggable factories are either set by the caller or created with defaults on first use.
 */
package com.belrazo.binder.ui.app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.home.DefaultMainTabsFactory;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.notification.IRemoteNotificationService;
import com.belrazo.binder.ui.notification.MXRemoteNotificationService;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.crash.MXNativeCrashLogger;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.core.IcalParser;
import com.belrazo.util.log.OnLogEventListener;
import com.belrazo.util.log.internal.Log;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class ApplicationDelegate implements MxBinderSdk.OnConnectionStateListener, MxBinderSdk.OnStorageUsageListener, MxBinderSdk.OnUserOrgStateListener, MxBinderSdk.OnUserStateListener{
    /**
     * Name of the SharedPreferences file that holds the last signed-in user; PREF_KEY_USER_ID is
     * the only key ever written to it.
     */
    public static final String PREF_LAST_USER = "last_user";
    public final static String PREF_KEY_USER_ID = "userId";
    private static Logger logger = LoggerFactory.getLogger(ApplicationDelegate.class);

    /**
     * Created lazily by getInstance(); every static helper checks it for null before touching the
     * application.
     */
    private static ApplicationDelegate instance;

    private Application application;
    private String appDataFolder;
    private File cacheDir;
    /**
     * The partner, location and ical factories stay null unless set, while the server, tabs and
     * version factories fall back to defaults on first use.
     */
    private PartnerServiceFactory partnerServiceFactory;
    private MainTabsFactory mainTabsFactory;
    private BizServerFactory bizServerFactory;
    private LocationServiceFactory locationServiceFactory;
    private AppVersionFactory versionFactory;
    private UserBinder openedBinder;
    /**
     * Read by onUserOrgStateChanged to decide whether an org invitation can be shown at once; only
     * accessed through the synchronized static accessors.
     */
    private static Activity topActivity;

    /**
     * Together with invitedOrgId and invitedOrgName, this flag holds an org invitation that
     * arrived while no activity was on top, so a later screen can show it.
     */
    private static boolean onUserGroupStatesChanged;
    private static boolean fromSignUp = false;
    private static String invitedOrgId;
    private static String invitedOrgName;
    private List<Uri> openInUris;
    /**
     * Set only at the end of initialize(), so repeated calls become no-ops; cleanup() clears it
     * again.
     */
    private boolean initialized;

    /**
     * Updated by onUserStateChanged and readUserIdFromLocal; it is null while no user is signed
     * in.
     */
    private static String lastUserId;
    public static String getLastUserId() {
        return lastUserId;
    }

    private IcalFactory  icalFactory;
    /**
     * Handed to the SDK inside initialize(), so setIcalParserImpl must be called before
     * initialize() to have any effect.
     */
    private IcalParser icalParser;

    /**
     * Notified only when the connection reaches CONNECTED; any other state is ignored.
     */
    private OnConnectedListener onConnectedListener;

    /**
     * Double-checked locking creates the single instance on the first call; later calls return the
     * same object.
     */
    public static ApplicationDelegate getInstance() {
        if (instance == null) {
            synchronized (ApplicationDelegate.class) {
                if (instance == null) {
                    instance = new ApplicationDelegate();
                }
            }
        }
        return instance;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public void initialize() {
        // Overload for callers that used setApplication() earlier; without that call it throws
        // IllegalStateException.
        if (application == null)
            throw new IllegalStateException("You must call setApplication() first!");

        this.initialize(application);
    }

    /**
     * initialize ApplicationDelegate
     *
     * @param application - Application
     */
    public void initialize(Application application) {
        // A second call only logs a warning; the listeners and config are not applied twice.
        if (initialized) {
            logger.warn("application delegate is already initialized!");
            return;
        }

        logger.info("initialize() begin");

        this.application = application;

        // Must run before the log-level switch below, because that switch reads the level this
        // call sets.
        this.initNativeLog();

        // Init Calligraphy
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/ProximaNova-Reg.otf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        // Ensures a provider exists for the SDK config below and for the URL helpers, even when
        // the caller never set a factory.
        if (this.bizServerFactory == null) {
            this.bizServerFactory = new DefaultBizServerFactory();
        }

        // A folder created earlier by the caller is kept; this folder becomes the SDK cache path
        // and the place where crash files are looked for.
        if(appDataFolder == null) {
            createAppDataFolder(application);
        }

        // Get cache directory
        this.cacheDir = this.application.getCacheDir();

        if (null != this.bizServerFactory) {
            // Registers this object for org, storage, user and connection callbacks and hands over
            // the ical parser, all before the SDK is initialized with the config.
            SdkFactory.getBinderSdk().setOnUserOrgStateListener(this);
            SdkFactory.getBinderSdk().setOnStorageUsageListener(this);
            SdkFactory.getBinderSdk().addUserStateListener(this);
            SdkFactory.getBinderSdk().addConnectionStateListener(this);
            SdkFactory.getBinderSdk().setIcalParserImpl(this.icalParser);

            BinderSdkConfig config = new BinderSdkConfig();
            // A slash-joined string built by buildAppInfo() from the provider's user agent, the
            // version, the provider's version code, the device model and the OS release.
            config.appName = this.buildAppInfo();
            config.appPackageName = application.getPackageName();
            config.cachePath = this.appDataFolder;
            BizServerProvider bizServerProvider = this.bizServerFactory.getProvider();
            config.domainUrl = bizServerProvider.getDomainUrl();
            config.domainWss = bizServerProvider.getWssUrl();
            config.isCrossDCEnable = bizServerProvider.isCrossDCEnabled();
            config.domainResourceURL_CN = bizServerProvider.getResourceServerCN();
            config.domainResourceURL_US = bizServerProvider.getResourceServerUS();
            config.domainEmail = bizServerProvider.getDomainEmail();
            config.isLongConnectionPushNotificationOff = true;

            SdkFactory.getBinderSdk().init(config);
            // get log level
            Log.LogLevel logLevel = Log.getLogLevel();
            MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
            switch (logLevel){
                case NONE:
                    binderSdk.setLogLevel(MxBinderSdk.LogLevel.NONE);
                    break;
                case ERROR:
                    binderSdk.setLogLevel(MxBinderSdk.LogLevel.ERROR);
                    break;
                case WARN:
                    binderSdk.setLogLevel(MxBinderSdk.LogLevel.WARN);
                    break;
                case DEBUG:
                    binderSdk.setLogLevel(MxBinderSdk.LogLevel.DEBUG);
                    break;
                default:
                    binderSdk.setLogLevel(MxBinderSdk.LogLevel.NONE);
                    break;
            }
        }

        OrgBranding.getInstance().initialize();

        // If the live meeting manager cannot be created, the error is only printed and
        // initialization goes on.
        try {
            LiveMeetManager.createInst(application);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //start native crash logger.
        MXNativeCrashLogger.getInstance(this.getContext(), this.getAppDataFolder());

        // Schedules the crash upload only when Wi-Fi is connected; otherwise the crash files stay
        // in place for a later launch.
        this.uploadCrashLogs();

        // Set last, so if any step above throws (apart from the caught live meeting step), the
        // flag stays false and a later call reruns the whole sequence.
        this.initialized = true;

        logger.info("initialize() end");
    }

    @Override
    public void onUserStateChanged(MxBinderSdk.UserState userState) {
        // A null state returns before any change. Any state other than NONE records the SDK's
        // current user id, and ONLINE also fetches the user's capabilities. NONE clears the id and
        // both brandings. The resulting id is saved every time, so NONE empties the preferences
        // file.
        logger.info("onUserStateChanged(), userState={}", userState);
        if (userState == null) {
            return;
        }
        if (userState != MxBinderSdk.UserState.NONE) {
            Log.e("onUserStateChanged","User State changes:" + userState);
            if (userState == MxBinderSdk.UserState.ONLINE) {
                UserCapInteractorImpl.getInstance().fetchUserCap(null);
            }
            lastUserId = SdkFactory.getBinderSdk().getUserId();
        } else {
            lastUserId = null;
        }
        ApplicationDelegate.writeUserIdToLocal(application, lastUserId);

        if (userState == MxBinderSdk.UserState.NONE) {
            OrgBranding.getInstance().cleanup();
            Branding.getInstance().cleanup();
        }
    }

    public void cleanup() {
        // Only clears the flag; the listeners stay registered and the fields keep their values, so
        // the next initialize() runs the full sequence again.
        this.initialized = false;
    }

    /**
     * Write user id to local
     *
     * @param context - Context
     * @param userId  - user id
     */
    public static void writeUserIdToLocal(Context context, String userId) {
        if (context == null) {
            logger.warn("writeUserIdToLocal(), no context!");
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREF_LAST_USER, 0);
        SharedPreferences.Editor editor = pref.edit();
        // A non-empty id overwrites the stored one. A null or empty id clears the whole file, so
        // readUserIdFromLocal then yields null. commit() writes synchronously.
        if (!StringUtils.isEmpty(userId)) {
            editor.putString(PREF_KEY_USER_ID, userId);
            editor.commit();
        } else {
            editor.clear();
            editor.commit();
        }
    }

    /**
     * read user id from local
     *
     * @param context - Context
     */
    public static void readUserIdFromLocal(Context context) {
        if (context == null) {
            logger.warn("readUserIdFromLocal(), no context!");
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREF_LAST_USER, 0);
        if (pref != null) {
            // Only refreshes the static cache and returns nothing, so callers read getLastUserId()
            // afterwards.
            lastUserId = pref.getString(PREF_KEY_USER_ID, null);
            logger.info("readUserIdFromLocal(), lastUserId={}", lastUserId);
        }
    }

    private void initNativeLog() {
        // With the flag off, the level becomes NONE and no listener is installed. With it on, the
        // level is DEBUG and every Log event is forwarded to slf4j as "tag - message" at the
        // matching severity.
        if (!Flaggr.getInstance().isEnabled(R.bool.enable_native_log)) {
            logger.warn("Disable native log.");
            Log.setLogLevel(Log.LogLevel.NONE);
            return;
        }

        Log.setLogLevel(Log.LogLevel.DEBUG);
        Log.setOnLogEventListener(new OnLogEventListener() {
            @Override
            public void onDebug(String tag, String message) {
                logger.debug("{} - {}", tag, message);
            }

            @Override
            public void onWarn(String tag, String message) {
                logger.warn("{} - {}", tag, message);
            }

            @Override
            public void onError(String tag, String message) {
                logger.error("{} - {}", tag, message);
            }
        });
    }

    @Override
    public void onUserOrgStateChanged(String orgId, String orgName) {
        // Both the id and the name must be non-empty; otherwise the event is logged and dropped.
        if (TextUtils.isEmpty(orgId) || TextUtils.isEmpty(orgName)) {
            logger.error("onUserGroupStatesChanged(), orgId or orgName is empty");
            return;
        }

        // If an activity is tracked, the invitation is shown now. Otherwise it is stored with the
        // flag set; the flag is never reset here, so whoever consumes it must clear it with
        // setOnUserGroupStatesChanged(false).
        Activity topActivity = getTopActivity();
        if (topActivity != null) {
            BinderUtil.showBizGroupInvitationIfNeeded(topActivity, orgId, orgName);
        } else {
            setOnUserGroupStatesChanged(true);
            setInvitedOrgId(orgId);
            setInvitedOrgName(orgName);
        }
    }

    @Override
    public void onConnectionStateChanged(MxBinderSdk.ConnectionState state) {
        // With no listener set, connection changes are ignored completely.
        if (onConnectedListener != null) {
            if (state == MxBinderSdk.ConnectionState.CONNECTED) {
                onConnectedListener.onConnected();
            }
        }
    }

    /**
     * The monthly upload limit event is deliberately ignored.
     */
    @Override
    public void onResourceUploadExceedMonthlyLimitation(Bundle bundle) {
    }

    @Override
    public void onResourceUploadExceedSizeLimitation(int errorCode, String fileName) {
        // With no callback registered, both error codes are ignored, and codes other than 160 or
        // 170 are always ignored. Code 160 passes the file name together with the client's maximum
        // file size from UserCapUtil.
        if (null != MXUICustomizer.getUserActionExceededCallback()) {
            // 160: single file too large, 170: total storage exceeded
            if (errorCode == 160) {
                MXUICustomizer.getUserActionExceededCallback().
                        onSizeOfFileExceeded(fileName, UserCapUtil.getClientFileSizeMax());
            } else if (errorCode == 170) {
                MXUICustomizer.getUserActionExceededCallback().onStorageExceeded();
            }
        }
    }

    /**
     * get current BizServerFactory
     * @return BizServerFactory
     * @see BizServerFactory
     */
    public BizServerFactory getBizServerFactory() {
        // Creates the same default as initialize(), so callers get a factory even before
        // initialization.
        if (this.bizServerFactory == null) {
            this.bizServerFactory = new DefaultBizServerFactory();
        }
        return this.bizServerFactory;
    }

    /**
     * set OnConnectedListener
     * @param listener OnConnectedListener
     */
    public void setOnConnectedListener(OnConnectedListener listener) {
        this.onConnectedListener = listener;
    }

    /**
     * set BizServerFactory
     * @param mBizServerFactory BizServerFactory
     */
    public void setBizServerFactory(BizServerFactory mBizServerFactory) {
        // Replacing the factory after initialize() does not reconfigure the SDK; it only changes
        // later URL and domain lookups.
        bizServerFactory = mBizServerFactory;
    }

    /**
     * get current PartnerServiceFactory
     *
     * @return PartnerServiceFactory or null
     * @see PartnerServiceFactory
     */
    public PartnerServiceFactory getPartnerServiceFactory() {
        return partnerServiceFactory;
    }

    /**
     * set PartnerServiceFactory
     *
     * @param factory - PartnerServiceFactory
     */
    public void setPartnerServiceFactory(PartnerServiceFactory factory) {
        this.partnerServiceFactory = factory;
    }

    /**
     * Get current LocationServiceFactory
     *
     * @return LocationServiceFactory or null
     */
    public LocationServiceFactory getLocationServiceFactory(){
        return locationServiceFactory;
    }

    /**
     * Set LocationServiceFactory
     *
     * @param factory - LocationServiceFactory
     */
    public void setLocationServiceFactory(LocationServiceFactory factory) {
        this.locationServiceFactory = factory;
    }

    /**
     * Get Ical Factory
     * @return IcalFactory or null
     */
    public IcalFactory getIcalFactory() {
        return icalFactory;
    }

    /**
     * Set Ical Factory
     * @param factory IcalFactory
     */
    public void setIcalFactory(IcalFactory factory){
        this.icalFactory = factory;
    }

    /**
     * Read only inside initialize(), so it must be set before that call.
     */
    public void setIcalParserImpl(IcalParser parser) {
        this.icalParser = parser;
    }

    /**
     * get main tabs factory
     *
     * @return main tabs factory
     */
    public MainTabsFactory getMainTabsFactory() {
        // Lazily falls back to the default tabs, and a factory set later replaces it.
        if (mainTabsFactory == null) {
            mainTabsFactory = new DefaultMainTabsFactory();
        }
        return mainTabsFactory;
    }

    /**
     * set main tabs factory
     *
     * @param factory main tabs factory
     */
    public void setMainTabsFactory(MainTabsFactory factory) {
        this.mainTabsFactory = factory;
    }

    /**
     * get app version factory
     *
     * @return AppVersionFactory
     */
    public AppVersionFactory getVersionFactory() {
        // Lazily falls back to DefaultVersionFactory when none was set.
        if (versionFactory == null) {
            versionFactory = new DefaultVersionFactory();
        }
        return versionFactory;
    }

    /**
     * set app version factory
     *
     * @param factory AppVersionFactory
     */
    public void setVersionFactory(AppVersionFactory factory) {
        versionFactory = factory;
    }

    /**
     * Get application
     *
     * @return Application
     */
    public Application getApplication() {
        return instance.application;
    }

    /**
     * get SSO login URL
     *
     * @return the SSO login URL
     */
    public URL getSSOLoginUrl() {
        URL ret = null;
        try {
            // Reads the field directly rather than calling getBizServerFactory(), so a factory
            // must already exist (from initialize() or the setter). A malformed result is logged
            // and the method returns null.
            ret = new URL(this.bizServerFactory.getProvider().getDomainUrl() + "/ssologin?type=android&target=belrazo-sso-login://");

        } catch (MalformedURLException e) {
            logger.error(e.getMessage(), e);
        }

        return ret;
    }

    /**
     * get reset password URL
     *
     * @return the reset password URL
     */
    public URL getResetPasswordUrl() {
        URL ret = null;
        try {
            // The same rules as the SSO URL: a factory is needed, and a malformed URL yields null
            // after logging.
            ret = new URL(this.bizServerFactory.getProvider().getDomainUrl() + "/resetpassword");

        } catch (MalformedURLException e) {
            logger.error(e.getMessage(), e);
        }

        return ret;
    }

    /**
     * Get current Domain URL
     *
     * @return Domain URL
     */
    public String getDomainUrl() {
        String ret = null;
        // Returns null when no factory is set, instead of creating the default one as
        // getBizServerFactory() does.
        if (this.bizServerFactory != null) {
            ret = this.bizServerFactory.getProvider().getDomainUrl();
        }
        return ret;
    }

    /**
     * Get application name
     *
     * @return the application name
     */
    public static String getApplicationName() {
        // Like the other static helpers, this only needs getInstance() to have been called and an
        // application stored; initialize() does not have to have finished.
        if (null == instance || null == instance.application)
            throw new RuntimeException("Please call initialize() first!");

        return instance.application.getApplicationInfo().loadLabel(instance.application.getPackageManager()).toString();
    }

    /**
     * Get system UI language
     *
     * @return the language
     */
    public static String getLanguage() {
        if (null == instance || null == instance.application)
            throw new RuntimeException("Please call initialize() first!");

        return instance.application.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Get application package name
     *
     * @return the application package name
     */
    public static String getPackageName() {
        if (null == instance || null == instance.application)
            throw new RuntimeException("Please call initialize() first!");

        return instance.application.getPackageName();
    }

    /**
     * get original string
     *
     * @param resId - resource id
     * @return the unbranding string
     */
    public static String getOrigString(int resId) {
        if (null == instance || null == instance.application)
            throw new RuntimeException("Please call initialize() first!");

        // Returns the raw resource text, without the org-branding substitution that getString()
        // applies.
        return instance.application.getString(resId);
    }

    /**
     * get string.
     *
     * @param resId - resource id
     * @return the string
     */
    public static String getString(int resId) {
        if (null == instance || null == instance.application)
            throw new RuntimeException("Please call initialize() first!");

        return OrgBranding.getInstance().getBrandingString(instance.application.getString(resId));
    }

    /**
     * Return the string for a given resource ID, formatted with the supplied parameters.
     *
     * @param resId      - resource id
     * @param formatArgs - the format arguments that will be used for substitution.
     * @return - the string
     */
    public static String getString(int resId, Object... formatArgs) {
        if (null == instance || null == instance.application)
            throw new RuntimeException("Please call initialize() first!");

        // The format arguments are applied first, and the formatted text then goes through
        // branding substitution.
        return OrgBranding.getInstance().getBrandingString(instance.application.getString(resId, formatArgs));
    }

    /**
     * Return the string for a plural quantity string, formatted with the supplied parameters.
     *
     * @param resId      - resource id
     * @param quantity   - the quantity
     * @param formatArgs - the format arguments that will be used for substitution
     * @return - the plural quantity string
     */
    public static String getQuantityString(int resId, int quantity, Object... formatArgs) {
        if (null == instance || null == instance.application)
            throw new RuntimeException("Please call initialize() first!");

        // Unlike getString(), plural strings are returned without branding substitution.
        return instance.application.getResources().getQuantityString(resId, quantity, formatArgs);
    }

    /**
     * get drawable.
     *
     * @param resId - resource id
     * @return the drawable
     */
    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(int resId) {
        if (null == instance || null == instance.application)
            throw new RuntimeException("Please call initialize() first!");

        return instance.application.getResources().getDrawable(resId);
    }

    /**
     * get color
     *
     * @param resId - resource id
     * @return the color
     */
    public static int getColor(int resId) {
        if (null == instance || null == instance.application)
            throw new RuntimeException("Please call initialize() first!");

        return instance.application.getResources().getColor(resId);
    }

    /**
     * get dimen
     *
     * @param resId - resource id
     * @return the dimen in pixels corresponding to the given value.
     */
    public static int getDimen(int resId) {
        if (null == instance || null == instance.application)
            throw new RuntimeException("Please call initialize() first!");

        // The Android resource call turns the dimension into whole pixels, so the caller gets a
        // ready-to-use int size.
        return instance.application.getResources().getDimensionPixelSize(resId);
    }

    /**
     * get integer
     *
     * @param resId - resource id
     * @return the integer
     */
    public static int getInteger(int resId) {
        if (null == instance || null == instance.application)
            throw new RuntimeException("Please call initialize() first!");

        return instance.application.getResources().getInteger(resId);
    }

    public static SharedPreferences getPrefs(String name, int mode) {
        if (null == instance || null == instance.application)
            throw new RuntimeException("Please call initialize() first!");

        return instance.application.getSharedPreferences(name, mode);
    }

    /**
     * Return the layout inflater service.
     *
     * @return the layout inflater service
     */
    public static LayoutInflater getLayoutInflater() {
        if (null == instance || null == instance.application)
            throw new RuntimeException("Please call initialize() first!");

        return (LayoutInflater) instance.application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    //==============================================================================================
    // SDK requirements
    //==============================================================================================

    private String buildAppInfo() {
        // Example with the default provider: "Example Android/3.4.1/160803/<model>/<release>".
        // With no factory, the agent and code are empty, giving "/3.4.1//<model>/<release>".
        StringBuffer appInfo = new StringBuffer();
        if (bizServerFactory != null) {
            BizServerProvider provider = bizServerFactory.getProvider();
            appInfo.append(provider.getUserAgent());
        }
        appInfo.append("/");
        appInfo.append("3.4.1");
        appInfo.append("/");
        if (bizServerFactory != null) {
            BizServerProvider provider = bizServerFactory.getProvider();
            appInfo.append(provider.getVersionCode());
        }
        appInfo.append("/");
        appInfo.append(Build.MODEL);
        appInfo.append("/");
        appInfo.append(Build.VERSION.RELEASE);

        return appInfo.toString();
    }

    /**
     * Create data folder in application
     *
     * @param context application context
     */
    public void createAppDataFolder(Context context)
    {
        File dataFolder;
        // Prefers the app's external files directory and falls back to internal storage when
        // Android reports none; both paths end in "binder.data".
        if(context.getExternalFilesDir(null) == null)
        {
            dataFolder = new File(context.getFilesDir(), "binder.data");
        }
        else
        {
            dataFolder = new File(context.getExternalFilesDir(null), "binder.data");
        }
        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }
        this.appDataFolder = dataFolder.getAbsolutePath();
    }

    public static Context getContext() {
        if (null == instance || null == instance.application)
            throw new RuntimeException("Please call initialize() first!");

        return instance.application;
    }


    /**
     * Check if ApplicationDelegate is initialized
     *
     * @return boolean
     */
    public static boolean isInitialized() {
        // True only after initialize() has completed and before cleanup().
        return (null != instance && instance.initialized);
    }

    public String getAppDataFolder() {
        // initialize() calls createAppDataFolder() when needed, so this only throws before
        // initialization or an explicit folder creation.
        if (appDataFolder == null) {
            throw new IllegalStateException("Please call createAppDataFolder() first!");
        }
        return appDataFolder;
    }

    /**
     * Get folder for saving user picture. Create one if it is not existed.
     *
     * @return the folder of pictures
     */
    public static String getPicturesFolder() {
        if (null == instance || null == instance.application)
            throw new RuntimeException("Please call initialize() first!");

        File folder;
        // Uses the SDK temp folder when it is non-empty, and otherwise the app cache directory.
        // The result is that base folder plus "pictures", created if absent, or null when the base
        // folder does not exist.
        String user_tmp_folder = getTempFolder();
        if(TextUtils.isEmpty(user_tmp_folder)) {
            folder = instance.cacheDir;
        } else {
            folder = new File(user_tmp_folder);
        }
        if (folder != null && folder.exists()) {
            File pictureFolder = new File(folder, "pictures");
            if (!pictureFolder.exists()) {
                pictureFolder.mkdirs();
            }
            return pictureFolder.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * Get temp cache folder of SDK
     *
     * @return folder name
     */
    public static String getTempFolder() {
        return SdkFactory.getBinderSdk().getResourceTempFolder();
    }

    public UserBinder getOpenedBinder() {
        return openedBinder;
    }

    public void setOpenedBinder(UserBinder openedBinder) {
        this.openedBinder = openedBinder;
    }

    /**
     * start remote service
     *
     * @param context   Context
     * @param classname the remote service class name
     */
    public static void startRemoteService(Context context, String classname) {
        // With no context, it logs and returns without binding or starting anything.
        if (context == null) {
            logger.error("startRemoteService(), please call initialize() first!");
            return;
        }

        logger.debug("startRemoteService()");

        // When connected, the notification service receives a new Binder object through
        // setBinder(); a RemoteException is only printed.
        ServiceConnection serviceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                logger.debug("onServiceConnected(), component name: {}", name);
                IRemoteNotificationService remoteServiceInterface = IRemoteNotificationService.Stub.asInterface(service);
                try {
                    if (remoteServiceInterface != null) {
                        remoteServiceInterface.setBinder(new Binder());
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logger.debug("onServiceDisconnected(), component name: {}", name);
            }
        };

        // The same intent is both bound with BIND_AUTO_CREATE and started, so by Android rules the
        // service keeps running after the connection goes away. The class-name extra is added only
        // when given.
        Intent intent = new Intent(context, MXRemoteNotificationService.class);
        intent.setAction("belrazo.intent.action.START_NOTIFICATION");
        if (classname != null)
            intent.putExtra("belrazo.push.intentservice", classname);
        context.bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);
        context.startService(intent);
    }

    private void uploadCrashLogs() {
        ConnectivityManager manager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only Wi-Fi is checked, so on mobile data nothing is uploaded and the crash files stay
        // for a later launch.
        NetworkInfo network = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (network != null && network.isConnected()) {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    final File dataDir = new File(getAppDataFolder());
                    // Runs off the main thread; an unreadable or missing data folder ends the task
                    // without doing anything.
                    File[] files = dataDir.listFiles();
                    if (files == null) {
                        return null;
                    }

                    final File lastLogs = new File(dataDir, "lastlogs.zip");

                    for (File exceptionFile : files) {
                        String name = exceptionFile.getName();
                        // Files are matched by substring: names containing ".dmp" are native
                        // crashes, and names containing "lastcrash.exception" are Java crashes. A
                        // native dump is renamed to
                        // "android.xeshare.3.4.1-native.crash.<timestamp>.exception".
                        boolean isNative = (name.indexOf(".dmp") != -1);
                        boolean isJava = (name.indexOf("lastcrash.exception") != -1);
                        if (isNative || isJava) {
                            StringBuffer nameBuf = new StringBuffer();
                            nameBuf.append("android.xeshare.");
                            nameBuf.append("3.4.1");
                            if (isNative)
                                nameBuf.append("-native");
                            nameBuf.append(".crash.");
                            nameBuf.append(getTimestamp());

                            final File tmpStackTraces = new File(getTempFolder(), String.format("%s.exception", nameBuf));
                            // Removes any older file with the same name first, because
                            // FileUtils.moveFile throws when the target already exists.
                            if (tmpStackTraces.exists()) {
                                tmpStackTraces.delete();
                            }
                            final File tmpLogs = new File(getTempFolder(), String.format("%s.zip", nameBuf));
                            if (tmpLogs.exists()) {
                                tmpLogs.delete();
                            }

                            logger.trace("uploadCrashLogs(), stack trace file: {}", tmpStackTraces.getAbsolutePath());
                            logger.trace("uploadCrashLogs(), log file: {}", tmpLogs.getAbsolutePath());

                            try {
                                FileUtils.moveFile(exceptionFile, tmpStackTraces);
                                SdkFactory.getBinderSdk().uploadCrashReport(tmpStackTraces.getAbsolutePath());

                                // The move empties lastlogs.zip, so only the first crash file
                                // handled in a run carries the logs; later ones find the archive
                                // gone.
                                if (lastLogs.exists()) {
                                    logger.trace("upload all logs");
                                    FileUtils.moveFile(lastLogs, tmpLogs);
                                    SdkFactory.getBinderSdk().uploadCrashReport(tmpLogs.getAbsolutePath());
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return null;
                }
            };

            // Runs on the parallel executor, so it is not queued behind other AsyncTasks.
            AsyncTaskCompat.executeParallel(task);
        }
    }

    private static String getTimestamp() {
        Date now = new Date();
        return DateFormatUtils.format(now, "MM-dd-yyyy.HH.mm.ss");
    }

    /**
     * Both accessors lock on the class, so reads and writes of the top activity are serialized.
     */
    public static synchronized Activity getTopActivity() {
        return topActivity;
    }

    public static synchronized void setTopActivity(Activity top) {
        ApplicationDelegate.topActivity = top;
    }

    public static boolean isOnUserGroupStatesChanged() {
        return onUserGroupStatesChanged;
    }

    public static void setOnUserGroupStatesChanged(boolean b) {
        ApplicationDelegate.onUserGroupStatesChanged = b;
    }

    public static String getInvitedOrgId() {
        return invitedOrgId;
    }

    public static void setInvitedOrgId(String id) {
        invitedOrgId = id;
    }

    public static String getInvitedOrgName() {
        return invitedOrgName;
    }

    public static void setInvitedOrgName(String name) {
        invitedOrgName = name;
    }

    public static boolean isFromSingUp() {
        return fromSignUp;
    }

    public static void setFromSingUp(boolean fromSingUp) {
        ApplicationDelegate.fromSignUp = fromSingUp;
    }

    public static ContentResolver getContentResolver() {
        if (null == instance || null == instance.application)
            throw new RuntimeException("Please call initialize() first!");

        return instance.application.getContentResolver();
    }

    public List<Uri> getOpenInUris() {
        return openInUris;
    }

    public void setOpenInUris(List<Uri> openInUris) {
        this.openInUris = openInUris;
    }

    public static boolean isLoggedIn() {
        // Checks only the instance, not the application, and then asks the SDK directly.
        if (null == instance)
            throw new RuntimeException("Please call initialize() first!");

        return SdkFactory.getBinderSdk().isLoggedIn();
    }

    /**
     * Set through setOnConnectedListener(); called once for each CONNECTED event.
     */
    public interface OnConnectedListener{
        void onConnected();
    }
}
