package com.belrazo.binder.ui.base;

/**
 * <p>
 * Represents a presenter in the model-view-presenter (mvp) architecture.
 */
public interface MvpPresenter<T extends MvpView, V> {
    /**
     * Called with the presenter's setup value before a view is attached.
     */
    public void initialize(V initParam);

    public void cleanup();

    public void onViewCreate(T view);

    public void onViewDestroy();
}
