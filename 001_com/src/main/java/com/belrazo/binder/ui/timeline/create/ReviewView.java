/*
 * Methods the binder review screen's view implements so its caller can open a binder, show similar
 * binders, set the user category and report a restrict request's result.
 */
package com.belrazo.binder.ui.timeline.create;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface ReviewView extends MvpView {

    void openBinder(UserBinder binder);

    void showSimilarBinders(List<UserBinder> binders);

    void setUserCategory(UserCategory category);

    void onRestrictRequestSuccess(boolean success, InviteesVO inviteesVO);

}
