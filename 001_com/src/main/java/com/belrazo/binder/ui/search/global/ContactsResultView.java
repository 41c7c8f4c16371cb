/*
 * Callbacks that the contacts presenter uses to push each search's results, clear old rows and
 * open a chat with the chosen invitees.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface ContactsResultView extends MvpView {

    void onSearchRequestSuccess(List<UserContact> contacts, String keyword);

    void onTeamSearchRequestSuccess(List<UserTeam> teams, String keyword);

    void onOrgSearchRequestSuccess(List<BizGroupMember> contacts);

    void clearLastResults();

    void startConversation(InviteesVO vo);
}
