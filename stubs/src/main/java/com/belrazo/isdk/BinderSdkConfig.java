// Stand-in for the maker's binder SDK configuration (com.belrazo.isdk.BinderSdkConfig): the fields the app sets.
// The in-memory server stand-in (MxBinderSdk) keeps cachePath; the server addresses are never contacted.
package com.belrazo.isdk;

public class BinderSdkConfig {
    public String appName;
    public String appPackageName;
    public String cachePath;
    public String domainUrl;
    public String domainWss;
    public boolean isCrossDCEnable;
    public String domainResourceURL_CN;
    public String domainResourceURL_US;
    public String domainEmail;
    public boolean isLongConnectionPushNotificationOff;
    public boolean isSubscriptionDataOff;
}
