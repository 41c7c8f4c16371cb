package com.belrazo.binder.ui.base;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

/**
 * <p>
 * Respond for initializing the View associated with the Fragment.
 */
public interface ViewDelegate<T extends MvpPresenter, V extends Fragment> {
    /**
     * Builds and tears down the fragment's view for the given presenter.
     */
    public void initialize(T presenter);

    public View onCreateView(V fragment, LayoutInflater inflater);

    public void onViewCreated();

    public void onViewDestroyed();
}
