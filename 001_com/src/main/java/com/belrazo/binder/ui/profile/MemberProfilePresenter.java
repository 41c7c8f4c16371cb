/*
 * Presenter contract for the profile screen, adding chat, meeting and contact-removal actions to
 * the MVP lifecycle.
 */
package com.belrazo.binder.ui.profile;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.EntityVO;

public interface MemberProfilePresenter extends MvpPresenter<MemberProfileView, EntityVO> {

    void startChat();

    void startMeet();

    void removeContact();

}
