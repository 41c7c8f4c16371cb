/*
 * User actions of the topic step: going back, or moving on to the preview.
 */
package com.belrazo.binder.ui.timeline.create;

import com.belrazo.binder.ui.base.MvpPresenter;

public interface CreateBinderPresenter extends MvpPresenter<CreateBinderView,Void> {
    void onPrev();
    void onNext();
}
