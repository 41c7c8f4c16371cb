/*
 * View callback that displays a newly set avatar from its path.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.MvpView;

public interface AddAvatarView extends MvpView {
    public void updateAvatarView(String path2x);
}
