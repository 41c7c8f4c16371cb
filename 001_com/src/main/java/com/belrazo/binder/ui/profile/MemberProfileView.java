package com.belrazo.binder.ui.profile;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * Callbacks from MemberProfilePresenter to the profile screen; the presenter calls these only
 * while a view is attached.
 */
public interface MemberProfileView extends MvpView {
    void showMemberProfile(UserObject member);

    void showSharedBinders(List<UserBinder> binderList);

    /**
     * <pre>
     *      Callback when remove member succeeded.
     * </pre>
     */
    void onRemoveSuccess();

    /**
     * <pre>
     *      Callback when get email status succeeded.
     * </pre>
     * @param verified the result of the email status lookup
     */
    void onLookupEmailSuccess(boolean verified);

    /**
     * <pre>
     *      Callback when get email status failed.
     * </pre>
     * @param error the error code
     */
    void onLookupEmailFailed(int error);

    void startConversation(InviteesVO invitee, UserObject user);

    void startMeet(InviteesVO invitee, UserObject user);

    /**
     * Called once, during view creation, before shared binders arrive.
     */
    void initListView(UserObject user);
}
