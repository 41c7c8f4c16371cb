package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface BindersResultView extends MvpView {
    void onSearchRequestSuccess(List<UserBinder> match_binders, String keyword, boolean isSyncToServer);

    void onSearchRequestFailed(int errorCode, String message, String keyword);

    void onBinderSearchRequestSuccess(List<BinderFeed> match_feeds, List<BinderPage> match_pages, List<BinderTodo> match_tasks, UserBinder binder, String keyword);

    void onBinderSearchRequestFailed(int errorCode, String message, UserBinder binder, String keyword);

    void startConversation(InviteesVO invitees);
}
