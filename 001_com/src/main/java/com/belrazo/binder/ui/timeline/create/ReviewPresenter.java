/*
 * Contract the review screen uses to create a binder and to check invitees outside the user's org,
 * initialized with the invitees VO.
 */
package com.belrazo.binder.ui.timeline.create;

import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.model.vo.UserBinderVO;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.Invitee;

public interface ReviewPresenter extends MvpPresenter<ReviewView, InviteesVO> {

    void createBinder(UserBinderVO userBinder);

    void checkIfExistExternalMember();

    void deleteExternalInvitee(Invitee invitee);
}
