/*
 * Lets the meet option presenter drive its screen: topic title, member list and incremental member
 * changes, invite results, editor visibility, and navigation to a started meet by its id.
 */
package com.belrazo.binder.ui.conversation.meetoption;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

public interface MeetOptionView extends MvpView {
    void updateMeetTopic(String topic);

    void setListItems(List<BinderMember> members);

    void onInviteDone(List<ContactInfo<?>> invitees);

    void notifyItemsAdded(List<BinderMember> members);

    void notifyItemsUpdated(List<BinderMember> members);

    void notifyItemsDeleted(List<BinderMember> members);

    void navigateToMeet(String sessionKey);

    void showEditorView(boolean editable);
}
