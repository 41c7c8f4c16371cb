/*
 * Builds the to-do list by listing the signed-in user's binders, then listing each binder's to-do
 * items whose assignee_id is that user and keeping those not completed. init does nothing, so
 * retrieveTodoList works on a fresh instance.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.BinderContent;
import com.belrazo.binder.model.Requests;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;

public class MyTodoListInteractorImpl implements MyTodoListInteractor {

    @Override
    public void init() {
    }

    @Override
    public void retrieveTodoList(Callback<List<BinderTodo>> callback) {
        String me = SdkFactory.getBinderSdk().getUserId();
        JsonRequest req = Requests.request("ENTITY_LIST", me, null);
        req.addDataItem("kind", "user_binder");
        JsonResponse response = Requests.send(req);
        if (Requests.failed(response, callback)) return;
        List<BinderTodo> todos = new ArrayList<>();
        for (JsonResponseData ub : response.getDatas().datasWithKey("items")) {
            String binderId = ub.stringValueWithKey("binder_id");
            // One BinderContent.list call per binder. A binder with no matching to-dos adds
            // nothing, so the result is an empty list, never null.
            for (JsonResponseData d : BinderContent.list(binderId, "todo", "assignee_id", me)) {
                if (!d.booleanValueWithKey("is_completed")) {
                    todos.add(new BinderTodo(binderId, d.stringValueWithKey("id")));
                }
            }
        }
        if (callback != null) callback.onCompleted(todos);
    }
}
