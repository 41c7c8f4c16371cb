/*
 * Ties a presenter's life to the fragment: it is detached from the view in onDestroyView, before
 * the base teardown runs, and cleaned up and dropped in onDestroy, so later calls find it null.
 */
package com.belrazo.binder.ui.base;

/**
 * A fragment that is the view of a presenter. Subclasses create mPresenter and attach themselves
 * with onViewCreate; the presenter is detached when the view goes and cleaned up with the fragment.
 */
public abstract class MvpFragment<P extends MvpPresenter> extends MXFragment {
    protected P mPresenter;

    @Override
    public void onDestroyView() {
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.cleanup();
            mPresenter = null;
        }
        super.onDestroy();
    }
}
