package com.belrazo.binder.ui.conversation.settings;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.UserBinderVO;

/**
 * This interface describes the presenter of binder settings including:
 * binder title, binder category and binder cover.
 *
 */
public interface BinderSettingsPresenter extends MvpPresenter<BinderSettingsView, UserBinderVO> {

    /**
     * Email the binder.
     */
    void onBinderEmail();

    /**
     * Update the binder description
     *
     * @param desc the new description
     */
    void updateDescription(String desc);

    /**
     * Update binder properties
     */
    void updateBinderOptions(String title, String coverPath);

    /**
     * Delete a binder
     */
    void onDeleteBinder();

    /**
     * This method is invoked to really delete the binder.
     */
    void deleteBinder();

    /**
     * This method is invoked on fragment back stack is changed.
     */
    void onBackStackChanged();


    /**
     * Finishes the settings flow.
     */
    void done();

    /**
     * Sends the invitation to the given member again.
     */
    void reinvite(BinderMember member);

    /**
     * Make the binder member to be an editor
     *
     * @param member binder member
     */
    void makeAsEditor(BinderMember member);

    /**
     * Make the binder member to be a viewer
     *
     * @param member binder member
     */
    void makeAsViewer(BinderMember member);

    /**
     * Remove a member from current binder.
     *
     * @param member the selected member
     */
    void removeMember(BinderMember member);

    /**
     * Duplicate a binder
     *
     * @param newName The new name of binder
     */
    void duplicateBinder(String newName);

    /**
     * Handle to invite members for current binder.
     *
     * @return true if inviting members was handled
     */
    boolean handleInviteMembers();

    /**
     * Handle to show binder member profile.
     *
     * @param member The specified binder member.
     * @return true if showing the profile was handled
     */
    boolean handleClickOnProfile(BinderMember member);

    /**
     * Check if SDK binder can present the call back or profile view by itself.
     */
    boolean hasSDKUserProfileCallback();
}
