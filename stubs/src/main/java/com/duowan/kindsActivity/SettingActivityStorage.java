// Stand-in for the Kinds settings-screen storage: the context and the storage it reads from.
package com.duowan.kindsActivity;

import android.content.Context;

import com.duowan.mobile.main.kinds.KindStorage;

public class SettingActivityStorage {
    private final Context context;
    private final KindStorage storage;

    public SettingActivityStorage(Context context, KindStorage storage) {
        this.context = context;
        this.storage = storage;
    }
}
