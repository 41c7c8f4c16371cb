// Stand-in for the YY A/B test SDK. The SDK fetches its experiment config from a server (not
// rebuilt); this stand-in answers from the config the SDK keeps on the device, the
// "yyabtest_config" preferences, and reports nothing.
package com.yy.abtest;

import android.content.Context;

import com.yy.mobile.config.BasicConfig;

public class YYABTestSDK {
    private static final YYABTestSDK INSTANCE = new YYABTestSDK();

    public static YYABTestSDK getInstance() {
        return INSTANCE;
    }

    public String getConfigAndReportHido(String key) {
        return BasicConfig.getInstance().getAppContext()
                .getSharedPreferences("yyabtest_config", Context.MODE_PRIVATE).getString(key, null);
    }
}
