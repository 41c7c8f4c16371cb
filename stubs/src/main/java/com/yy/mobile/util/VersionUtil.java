// Stand-in for the YY mobile VersionUtil: the host's version name from PackageManager.
package com.yy.mobile.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtil {

    public static String getLocalName(Context context) {
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static Ver getLocalVer(Context context) {
        return new Ver(getLocalName(context));
    }

    public static class Ver {
        private final String versionName;

        Ver(String versionName) {
            this.versionName = versionName;
        }

        public String getVersionNameWithoutSnapshot() {
            return versionName.replace("-SNAPSHOT", "");
        }
    }
}
