/*
 * Gives a list fragment the same presenter lifecycle as MvpFragment: onViewDestroy before the base
 * view teardown, cleanup and a null reference in onDestroy.
 */
package com.belrazo.binder.ui.base;

/**
 * A list fragment that is the view of a presenter; see {@link MvpFragment}.
 */
public abstract class MvpListFragment<P extends MvpPresenter> extends MXListFragment {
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
