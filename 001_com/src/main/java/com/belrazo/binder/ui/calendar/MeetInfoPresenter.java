/*
 * Declares what a meet-details presenter offers to its MeetInfoView over a UserBinderVO: editing
 * meet info and invitees, inviting or removing members, starting, cancelling or deleting the meet,
 * and playing or sharing its recording.
 */
package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.UserBinderVO;

import java.util.List;

public interface MeetInfoPresenter extends MvpPresenter<MeetInfoView, UserBinderVO> {
	/**
	 * update the meet info.
	 */
	void updateMeetInfo(MeetInfo meetInfo, List<ContactInfo<?>> invitees, boolean delOld);
	
	/**
	 * delete the meet.
	 */
	void deleteMeet();

	/**
	 * cancel meet.
	 */
	void clickCancelMeet();
	
	/**
	 * play the meet record.
	 */
	void playRecord();

	void shareRecordUrl();

	void inviteMembers(List<ContactInfo<?>> invitees);

	void removeMember(BinderMember vo);

	void updateAndStartScheduledMeet(MeetInfo meetInfo, List<ContactInfo<?>> invitees);

	boolean isMeetInfoChanged(MeetInfo meetInfo);

	void startScheduledMeet();
}
