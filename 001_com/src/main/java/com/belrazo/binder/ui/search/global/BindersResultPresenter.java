/*
 * The contract the binders search screen calls to search by keyword, search inside one binder, and
 * start a chat.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface BindersResultPresenter extends MvpPresenter<BindersResultView, String> {
    void search(String keyword);

    void searchInBinder(UserBinder binder);

    void startConversation(String email, String userId);
}
