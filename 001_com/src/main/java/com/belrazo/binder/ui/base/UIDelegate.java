/*
 * Contract for an object that is initialized with a presenter and then receives a Fragment's
 * create, view-created, resume, destroy and activity-result callbacks, with the fragment passed to
 * each.
 */
package com.belrazo.binder.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * <p>
 * Response for initializing the Fragment.
 */
public interface UIDelegate<T extends MvpPresenter, V extends Fragment> {
    public void initialize(T presenter);

    public void onCreate(V fragment, Bundle savedInstanceState);

    public void onViewCreated(V fragment, View view, Bundle savedInstanceState);

    public void onResume(V fragment);

    public void onDestroy(V fragment);

    public void onActivityResult(V fragment, int requestCode, int resultCode, Intent data);

}
