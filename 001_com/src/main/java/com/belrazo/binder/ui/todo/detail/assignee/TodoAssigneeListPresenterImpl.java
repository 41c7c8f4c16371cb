/*
 * Builds the list of assignable users from the binder and sends assignment requests. initialize
 * must run before onViewCreate, because loadUsers reads the stored binder. onViewCreate then
 * pushes the list to the view, and member create, update and delete callbacks, as well as a
 * successful binder load, rebuild the list and push it again. assignTo shows progress and hands
 * the to-do and user to a new interactor whose callback only hides progress.
 */
package com.belrazo.binder.ui.todo.detail.assignee;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TodoAssigneeListPresenterImpl extends MvpPresenterBase<TodoAssigneeListView, BinderObject> implements BinderInteractor.OnBinderCallback, TodoAssigneeListPresenter {

    private String teamId;

    private BinderObject binder;

    private static final Logger LOG = LoggerFactory.getLogger(TodoAssigneeListPresenterImpl.class);

    /**
     * Package-private factory, so each assignTo call gets a new interactor and a subclass in the
     * same package can supply another one.
     */
    TodoProfileInteractor createInteractor() {
        return new TodoProfileInteractorImpl();
    }

    @Override
    public void initialize(BinderObject data) {
        binder = data;
    }

    @Override
    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    @Override
    public void onViewCreate(TodoAssigneeListView view) {
        super.onViewCreate(view);
        loadUsers();
    }

    private void loadUsers() {
        List<UserObject> userObjectList = new ArrayList<UserObject>();


        List<BinderMember> members = binder.getMembers();
        if (members != null) {
            Iterator<BinderMember> it = members.iterator();
            while (it.hasNext()) {
                BinderMember user = it.next();
                // it.remove() deletes null entries from the list getMembers returned, not only
                // from this pass.
                if (user == null) {
                    it.remove();
                    continue;
                }
                // A team is added followed by its non-null members, so members [A, team T with x
                // and y, B] become [A, T, x, y, B].
                if (user.isTeam()) {
                    userObjectList.add(user);
                    UserTeam t = user.getTeam();
                    if (t != null) {
                        List<TeamMember> tmembers = t.getMembers();
                        if (tmembers != null) {
                            Iterator<TeamMember> itt = tmembers.iterator();
                            while (itt.hasNext()) {
                                TeamMember tuser = itt.next();
                                // Null team members are skipped but, unlike null binder members,
                                // stay in the team's list.
                                if (tuser == null) {
                                    continue;
                                }
                                userObjectList.add(tuser);
                            }
                        }
                    }
                } else {
                    userObjectList.add(user);
                }
            }
        }

        // Without an attached view, the list is built and then dropped.
        if (mView != null) {
            mView.showUsers(userObjectList);
        }
    }

    @Override
    public void assignTo(BinderTodo binderTodo, UserObject userObject) {
        LOG.info("assignTo called with: " + "binderTodo = {}, userObject = {}", binderTodo, userObject);
        showProgress();

        TodoProfileInteractor interactor = createInteractor();
        interactor.init(binderTodo, null);
        // The callback only hides the progress indicator; the outcome is not passed back to the
        // view, which has already closed itself.
        interactor.assignTo(userObject, getCallbackWithHideProgressOnly(Void.class, LOG));
    }

    @Override
    public void onBinderLoadSuccess(boolean success) {
        hideProgress();
        // A successful load hides progress and rebuilds the whole list from the binder.
        loadUsers();
    }

    @Override
    public void onBinderLoadFailed(int errCode, String errMsg) {

    }

    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderMemberTyping(BinderMember user, long timestamp) {

    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {
        // Any member change rebuilds the full list, whichever members were affected.
        loadUsers();
    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {
        loadUsers();
    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {
        loadUsers();
    }
}
