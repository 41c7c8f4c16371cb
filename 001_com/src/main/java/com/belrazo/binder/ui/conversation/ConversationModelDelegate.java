package com.belrazo.binder.ui.conversation;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;

public interface ConversationModelDelegate {
    void openTodo(BinderTodo todo);

    void openTodoActivities(BinderTodo todo);

    void addTeamMembers(BinderObject model);

    void openTargetBinderAfterCopied(UserBinder targetBinder);

    void requestPermission(@NonNull String[] permissions, int requestCode);
}
