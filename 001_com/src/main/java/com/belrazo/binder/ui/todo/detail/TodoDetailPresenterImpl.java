package com.belrazo.binder.ui.todo.detail;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TodoDetailPresenterImpl extends MvpPresenterBase<TodoDetailView, BinderTodo>
        implements TodoProfileInteractor.OnTodoProfileCallback,
                    TodoDetailPresenter
{
    private static final Logger logger = LoggerFactory.getLogger(TodoDetailPresenterImpl.class);
    private BinderTodo todo;
    private TodoProfileInteractor todoProfileInteractor;
    private BinderInteractor binderInteractor;
    private boolean copyOrMove;
    /**
     * Events whose arguments carry arg_start_from_tag are handled only when that tag equals this
     * value. Events without the key always pass, and setStartFromTag changes the default of 2.
     */
    private int startFromTag = 2;

    /**
     * These factories are package-private and non-final, so a subclass in this package can
     * override them to supply other interactor implementations.
     */
    TodoProfileInteractor createTodoProfileInteractor() {
        return new TodoProfileInteractorImpl();
    }

    BinderInteractor createBinderInteractor() {
        return new BinderInteractorImpl();
    }

    BinderTodoListInteractor createBinderTodoListInteractor() {
        return new BinderTodoListInteractorImpl();
    }

    /**
     * Continues setup once the binder is loaded. Only onBinderLoadSuccess acts; the other
     * callbacks, including load failure, do nothing.
     */
    private class BinderLoadCallback implements BinderInteractor.OnBinderCallback {

        @Override
        public void onBinderLoadSuccess(boolean upToDate) {
            logger.info("onBinderLoadSuccess called with: upToDate = {}, binderId = {}", upToDate, todo.getBinderId());
            if(!todo.getObjectId().equals(todo.getBinderId())) {
                logger.info("Get the real binder todo now.");
                BinderTodoListInteractor binderTodoListInteractor = createBinderTodoListInteractor();
                BinderObject binderObject = new BinderObject();
                binderObject.setObjectId(todo.getBinderId());
                binderTodoListInteractor.init(binderObject, null);
                binderTodoListInteractor.retrieveAllTodoList(new Interactor.Callback<List<BinderTodo>>() {
                    @Override
                    public void onCompleted(List<BinderTodo> response) {
                        logger.info("onCompleted called with: response = {}", response);
                        boolean getIt = false;
                        for(BinderTodo binderTodo : response) {
                            if(binderTodo.getSequence() == todo.getSequence()) {
                                todo = binderTodo;
                                getIt = true;
                                break;
                            }
                        }
                        if(getIt) {
                            initProfileInteractor();
                            refreshTodoDetails();
                            loadReferences();
                            loadActivities();
                        }
                        else {
                            // With no match, nothing is pushed to the view and no error is shown;
                            // only the log records it.
                            logger.error("Can't find the real BinderTodo");
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        logger.error("onError called with: errorCode = {}, message = {}", errorCode, message);
                    }
                });
            }
            else {
                initProfileInteractor();
                refreshTodoDetails();
                loadReferences();
                loadActivities();;
            }
        }

        @Override
        public void onBinderLoadFailed(int code, String message) {

        }

        @Override
        public void onBinderUpToDate() {

        }

        @Override
        public void onBinderMembersCreated(List<BinderMember> list) {

        }

        @Override
        public void onBinderMembersUpdated(List<BinderMember> list) {

        }

        @Override
        public void onBinderMembersDeleted(List<BinderMember> list) {

        }

        @Override
        public void onBinderThumbnailUpdated() {

        }

        @Override
        public void onBinderUpdated() {

        }

        @Override
        public void onBinderMemberTyping(BinderMember member, long l) {

        }
    }

    private void initProfileInteractor() {
        if(todoProfileInteractor != null) {
            todoProfileInteractor.cleanup();
        }
        todoProfileInteractor = createTodoProfileInteractor();
        todoProfileInteractor.init(todo, this);
    }

    private void refreshTodoDetails(){
        if(mView != null)
        {
            mView.showTodoDetails(todo);
        }
    }

    private void loadReferences(){
        if(mView != null)
        {
            // The view is checked again in the callback because it may detach while the request is
            // in flight. Failures reach the user through showError.
            todoProfileInteractor.retrieveReferences(new Interactor.Callback<List<BinderReference>>() {
                @Override
                public void onCompleted(List<BinderReference> response) {
                    logger.info("onCompleted called with: response = {}", response);
                    if(mView != null){
                        mView.showReferences(response);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("onError called with: errorCode = {}, message = {}", errorCode, message);
                    showError(message);
                }
            });
        }
    }

    private void loadActivities(){
        if(todo.isDeleted()) return;
        if(mView != null)
        {
            todoProfileInteractor.retrieveActivities(new Interactor.Callback<List<BinderFeed>>() {
                @Override
                public void onCompleted(List<BinderFeed> response) {
                    logger.info("retrieveActivities - onCompleted called with: response = {}", response);
                    if(response != null && !response.isEmpty() && mView != null){
                        // Only the last feed and the total count reach the view. For example, five
                        // feeds give the fifth feed and 5, while a null or empty list leaves the
                        // view unchanged.
                        mView.showActivities(response.get(response.size() - 1), response.size());
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("retrieveActivities - onError called with: errorCode = {}, message = {}", errorCode, message);
                    showError(message);
                }
            });
        }
    }

    @Override
    public void initialize(BinderTodo data) {
        // With null data no binder is loaded, but a profile interactor is still created; a
        // successful binder load later replaces it.
        todo = data;
        if (todo != null) {
            loadBinder();
        }
        initProfileInteractor();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onViewCreate(TodoDetailView view) {
        super.onViewCreate(view);
    }

    @Override
    public void cleanup() {
        // Both interactors are released and nulled, and the presenter leaves the bus, so no
        // further events or interactor callbacks drive the view.
        super.cleanup();
        if(todoProfileInteractor != null){
            todoProfileInteractor.cleanup();
            todoProfileInteractor = null;
        }
        if(binderInteractor != null){
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void completeTodo(boolean isCompleted) {
        logger.info("completeTodo called with: isCompleted = {}", isCompleted);
        showProgress();
        todoProfileInteractor.markCompleted(isCompleted,
                getCallbackWithHideProgressOnly(Void.class, logger));
    }

    @Override
    public void flagTodo(boolean isFlag) {
        logger.info("flagTodo called with: isFlag = {}", isFlag);
        showProgress();
        todoProfileInteractor.markFlagged(isFlag,
                getCallbackWithHideProgressOnly(Void.class, logger));
    }

    @Override
    public void onDeleteClick() {
        logger.info("onDeleteClick");
        if(mView != null){
            mView.showDeleteConfirmDialog();
        }
    }

    @Override
    public void deleteTodo() {
        showProgress();
        todoProfileInteractor.deleteTodo(
                getCallbackWithHideProgressOnly(Void.class, logger)
        );
    }

    @Override
    public void setDueDate(long time) {
        logger.info("setDueDate called with: time = {}", time);
        if(time == todo.getDueDate()) {
            logger.info("No update found and return now.");
            return;
        }
        showProgress();
        todoProfileInteractor.setDueDate(time,
                getCallbackWithHideProgressOnly(Void.class, logger));
    }

    @Override
    public void setRemindMe(long time) {
        logger.info("setRemindMe called with: time = {}", time);
        // Same early return when the reminder time is unchanged.
        if(time == todo.getReminderTime()) {
            logger.info("No update found and return now.");
            return;
        }
        showProgress();
        todoProfileInteractor.setReminderMe(time,
                getCallbackWithHideProgressOnly(Void.class, logger));
    }

    @Override
    public void updateName(String name) {
        logger.info("updateName called with: name = {}", name);
        showProgress();
        // Unlike the other edits, this callback is written out so that a failure also shows the
        // error message.
        todoProfileInteractor.updateName(name, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String message) {
                hideProgress();
                showError(message);
            }
        });
    }

    @Override
    public void onCopyOrMove(boolean isMove) {
        // Records copy or move and opens the binder picker. The chosen binder arrives later as an
        // ACTION_TODO_COPY_MOVE event, whose handler reads this flag.
        copyOrMove = isMove;
        if(mView != null){
            mView.showBinderSelectView();
        }
    }

    @Override
    public void deleteAttachment(BinderReference binderReference) {
        showProgress();
        todoProfileInteractor.deleteReference(binderReference,
                getCallbackWithHideProgressOnly(Void.class, logger));
    }

    @Override
    public void onCommentsCreated(List<BinderComment> list) {

    }

    @Override
    public void onCommentsUpdated(List<BinderComment> list) {

    }

    @Override
    public void onCommentsDeleted(List<BinderComment> list) {

    }

    @Override
    public void onActivitiesCreated(List<BinderFeed> list) {
        // Any activity change refetches the whole list; the delta list is only logged.
        logger.info("onActivitiesCreated called with: feeds = {}", list);
        loadActivities();
    }

    @Override
    public void onActivitiesUpdated(List<BinderFeed> list) {
        logger.info("onActivitiesUpdated called with: feeds = {}", list);
        loadActivities();
    }

    @Override
    public void onActivitiesDeleted(List<BinderFeed> list) {
        logger.info("onActivitiesDeleted called with: feeds = {}", list);
        loadActivities();
    }

    @Override
    public void onAttachmentsCreated(List<BinderReference> list) {
        // Any attachment change refetches all references instead of applying the delta.
        logger.info("onAttachmentsCreated called with: attachments = {}", list);
        loadReferences();
    }

    @Override
    public void onAttachmentsUpdated(List<BinderReference> list) {
        logger.info("onAttachmentsUpdated called with: attachments = {}", list);
        loadReferences();
    }

    @Override
    public void onAttachmentsDeleted(List<BinderReference> list) {
        logger.info("onAttachmentsDeleted called with: attachments = {}", list);
        loadReferences();
    }

    @Override
    public void onTodoUpdated() {
        logger.info("onTodoUpdated");
        refreshTodoDetails();
    }

    @Override
    public void onTodoDeleted() {
        logger.info("onTodoDeleted");
        if(mView != null){
            mView.hideTodoDetails();
        }
    }

    @Override
    public void onTodoReminderUpdated() {
        logger.info("onTodoReminderUpdated");
        refreshTodoDetails();
    }

    private void loadBinder() {
        String nBinderId = todo.getBinderId();
        // A new binder interactor replaces the field on each call. The load result goes to a fresh
        // BinderLoadCallback, which continues the setup chain.
        binderInteractor = createBinderInteractor();
        binderInteractor.init(new BinderLoadCallback());
        binderInteractor.load(nBinderId);
    }

    /**
     * Otto calls this for each ActionEvent posted on the bus while the presenter is registered.
     */
    @Subscribe
    public void processEvent(ActionEvent event) {
        Bundle arguments = event.getArguments();
        // Filters out events aimed at another screen, as identified by their start-from tag.
        if (arguments != null && arguments.containsKey("arg_start_from_tag")) {
            int tag = arguments.getInt("arg_start_from_tag");
            if(tag != startFromTag){
                return;
            }
        }
        switch (event.getId()) {
            case ActionEvent.ACTION_OPEN_TODO_DETAIL: {
                todo = (BinderTodo) event.getTag();
                loadBinder();
            }
            break;
            case ActionEvent.ACTION_CLOSE_TODO_DETAIL:
                // Closing releases both interactors but keeps the fields and the bus registration,
                // then tells the view it closed.
                if(binderInteractor != null){
                    binderInteractor.cleanup();
                }
                if(todoProfileInteractor != null){
                    todoProfileInteractor.cleanup();
                }
                if(mView != null){
                    mView.onViewClosed();
                }
                break;
            case ActionEvent.ACTION_TODO_COPY_MOVE:{
                // Progress stays visible across the copy and, for a move, the following delete. An
                // error at either step hides progress and shows the message.
                showProgress();
                UserBinder mTargetBinder = (UserBinder) event.getSource();
                todoProfileInteractor.copyTodo(mTargetBinder, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        logger.info("onCompleted called with: response = {}", response);
                        if(copyOrMove){
                            todoProfileInteractor.deleteTodo(new Interactor.Callback<Void>() {
                                @Override
                                public void onCompleted(Void response) {
                                    logger.info("onCompleted called with: response = {}", response);
                                    hideProgress();
                                    if(mView != null){
                                        mView.hideTodoDetails();
                                        mView.showMoveSuccessMessage();
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    logger.error("onError called with: errorCode = {}, message = {}", errorCode, message);
                                    hideProgress();
                                    showError(message);
                                }
                            });
                        }
                        else{
                            hideProgress();
                            if(mView != null){
                                mView.showCopySuccessMessage();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        logger.error("onError called with: errorCode = {}, message = {}", errorCode, message);
                        hideProgress();
                        showError(message);
                    }
                });
            }
            break;
            case ActionEvent.ACTION_TODO_ADD_ATTACHMENT:
                // A null or empty file list returns before any request. Each DecoratedFile's
                // source entity becomes one reference; success only logs, and onAttachmentsCreated
                // is where the reference list is reloaded.
                List<DecoratedFile> files = (List<DecoratedFile>) event.getSource();
                if(files == null || files.isEmpty()) return;
                List<EntityBase> refs = new ArrayList<>(files.size());
                for(DecoratedFile file : files) {
                    refs.add(file.getSource());
                }
                todoProfileInteractor.createReferences(refs, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        logger.info("onCompleted called with: response = {}", response);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        logger.error("onError called with: errorCode = {}, message = {}", errorCode, message);
                        showError(message);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void setStartFromTag(int tag) {
        this.startFromTag = tag;
    }
}
