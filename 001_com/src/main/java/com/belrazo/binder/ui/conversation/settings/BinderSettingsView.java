/*
 * Calls the settings presenter makes into its screen after load, member changes, email lookup,
 * delete request, category choice, duplication and closing.
 */
package com.belrazo.binder.ui.conversation.settings;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface BinderSettingsView extends MvpView {

    void updateChildItems(UserBinder binder);

    /**
     * The presenter passes the interactor's write permission along with each list so the screen
     * can enable or disable member actions.
     */
    void showMemberList(List<BinderMember> memberList, boolean canWrite);

    void showBinderEmail(String email);

    void showDeleteBinderConfirmation(UserBinder binder);

    void close();

    void updateCategory(UserCategory category);

    void onDuplicateBinderSuccess();
}
