/*
 * Queries the settings table adapter asks about one binder, plus the notification toggle;
 * BinderSettingsPresenterImpl answers them from its UserBinder and interactor.
 */
package com.belrazo.binder.ui.conversation.settings;

import com.belrazo.binder.model.entity.UserBinder;

public interface BinderSettingsProvider {

    boolean isBinderOwner();

    boolean isTeamBinder();

    boolean canWrite();

    boolean hasBinderDescription();

    boolean hasLeave();

    boolean isConversation();

    boolean isIndividualConversation();

    String getTitle();

    String getDescription();

    boolean isNotificationOff();

    void setSendNotificationOff(boolean off);

    boolean isEmailVerified();

    UserBinder getBinder();
}
