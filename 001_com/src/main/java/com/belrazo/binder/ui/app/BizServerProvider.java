package com.belrazo.binder.ui.app;

/**
 * Business server provider.
 */
public interface BizServerProvider {
    /**
     * get domain url
     *
     * @return domain url
     */
    String getDomainUrl();

    /**
     * get websocket url
     *
     * @return websocket url
     */
    String getWssUrl();

    /**
     * get user agent
     *
     * @return user agent
     */
    String getUserAgent();

    /**
     * get version code
     *
     * @return version code
     */
    int getVersionCode();

    /**
     * get cross DC
     *
     * @return cross DC
     */
    boolean isCrossDCEnabled();

    /**
     * get Resource Server CN
     *
     * @return the Resource Server CN
     */
    String getResourceServerCN();

    /**
     * get Resource Server US
     *
     * @return the Resource Server US
     */
    String getResourceServerUS();

    /**
     * get domain email
     *
     * @return domain email
     */
    String getDomainEmail();
}
