// Stand-in for the Kinds feature-switch library entry point: keeps its storage and factory.
package com.duowan.mobile.main.kinds;

import com.duowan.kindsActivity.SettingActivityStorage;

public class Kinds {
    private static SettingActivityStorage storage;
    private static KindsFactory factory;

    public static void init(SettingActivityStorage kindStorage, KindsFactory kindsFactory) {
        storage = kindStorage;
        factory = kindsFactory;
    }
}
