/*
 * Navigation the topic-step presenter can ask of its screen.
 */
package com.belrazo.binder.ui.timeline.create;

import com.belrazo.binder.ui.base.MvpView;

public interface CreateBinderView extends MvpView {
    void back();
    void showPreview();
}
