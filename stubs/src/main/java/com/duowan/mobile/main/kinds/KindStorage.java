// Stand-in for the Kinds settings-storage interface.
package com.duowan.mobile.main.kinds;

public interface KindStorage {
    boolean getBoolean(String key, boolean defaultValue);

    void putBoolean(String key, boolean value);

    int getInt(String key, int defaultValue);

    void putInt(String key, int value);

    String getString(String key, String defaultValue);

    void putString(String key, String value);

    boolean isDebug();
}
