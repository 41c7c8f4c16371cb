/*
 * UI contract through which the global search presenter displays its three counts.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.ui.base.MvpView;

public interface GlobalSearchView extends MvpView {

    void showMentionsCount(int count);

    void showStarredItemsCount(int count);

    void showContactsResultCount(int count);

}
