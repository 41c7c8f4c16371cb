/*
 * Presenter contract for the contacts results tab: run a keyword search and start a chat with a
 * chosen person.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.ui.base.MvpPresenter;

public interface ContactsResultPresenter extends MvpPresenter<ContactsResultView, String> {

    void search(String keyword);

    void startConversation(String email, String userId);
}
