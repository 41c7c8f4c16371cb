package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpView;

/**
 * View side of the conversation screen. Each call comes from BinderPresenterImpl, which checks
 * that the view is attached first.
 */
public interface BinderView extends MvpView {

    void initView();

    void onBinderFileCreatedSuccess(BinderFile page);

    void onBinderFileCreatedFailed(int errCode, String msg);

    void showLargerFileUploadAlert();

    /**
     * The view judges the path against its own large-file rule and decides whether to warn.
     */
    void checkLargeFileToAlert(String path);

    void switchToTodo(BinderTodo todo);

    void showBinderSetting(boolean show);

    void onClose();

    void setTitle(String title);

    void switchToChatTab();
}
