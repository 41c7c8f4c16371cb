/*
 * Contract between the business directory view and its presenter: the fragment forwards user
 * actions through these methods, and results return through BizDirectoryView callbacks.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.ContactInfo;

public interface BizDirectoryPresenter extends MvpPresenter<BizDirectoryView, Void> {
    void setExcludePendingMember(boolean excluded);

    /**
     * The fragment passes the current search box text, so paging continues the active search.
     */
    void loadMore(String keywords);

    void getSubLevelData(ContactInfo<?> contactInfo);

    void searchUnitsAndUserByKeywords(String keywords);

    void onBackBtnPressed();

    void clearSearchText();

    void notifyInviteeAdded(ContactInfo contactInfo);

    void notifyInviteeRemoved(ContactInfo contactInfo);
}
