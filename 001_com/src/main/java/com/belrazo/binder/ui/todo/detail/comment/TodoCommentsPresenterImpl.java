package com.belrazo.binder.ui.todo.detail.comment;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TodoCommentsPresenterImpl extends MvpPresenterBase<TodoCommentsView, BinderTodo>
        implements TodoProfileInteractor.OnTodoProfileCallback, TodoCommentsPresenter {

    private static final Logger logger = LoggerFactory.getLogger(TodoCommentsPresenterImpl.class);

    private TodoProfileInteractor interactor;
    private BinderTodo todo;
    /**
     * The presenter's copy of the feeds, passed whole to the view on each change; the adapter
     * copies it before sorting.
     */
    private List<BinderFeed> activities = new ArrayList<>();

    /**
     * Builds the interactor that initialize uses.
     */
    TodoProfileInteractor createInteractor() {
        return new TodoProfileInteractorImpl();
    }

    /**
     * The returned object carries only the to-do's binder id; the mention list is read from its
     * members.
     */
    BinderObject buildBinderObject() {
        BinderObject binder = new BinderObject();
        binder.setObjectId(todo.getBinderId());
        return binder;
    }

    @Override
    public void initialize(BinderTodo data) {
        todo = data;
        interactor = createInteractor();
        interactor.init(todo, this);
    }

    /**
     * Progress is shown before the asynchronous load. The member list is sent at once, without
     * waiting for the load to finish.
     */
    @Override
    public void onViewCreate(TodoCommentsView view) {
        super.onViewCreate(view);

        showProgress();
        interactor.retrieveActivities(new Interactor.Callback<List<BinderFeed>>() {

            // Progress is hidden even when no view is attached, but the list is replaced only
            // while a view is present.
            void handleActivities(List<BinderFeed> response) {
                logger.info("onCompleted called with: response = {}", response);
                hideProgress();
                if (mView != null) {

                    if (activities == null) {
                        activities = new ArrayList<>();
                    }
                    activities.clear();
                    activities.addAll(response);

                    updateActivitiesView();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("onError called with: errorCode = {}, message = {}", errorCode,
                        message);
                hideProgress();
                showError(message);
            }

            @Override
            public void onCompleted(List<BinderFeed> response) {
                handleActivities(response);
            }
        });

        BinderObject binder = this.buildBinderObject();
        List<BinderMember> members = binder.getMembers();

        if (mView != null) {
            mView.setMentionedMemberList(members);
        }
    }

    /**
     * Like the update and delete requests below, this does not change the activities list; only
     * the onActivities callbacks do.
     */
    @Override
    public void createComment(String comment) {

        logger.info("createComment called with: comment = {}", comment);
        interactor.createComment(comment,
                getCallbackWithHideProgressOnly(BinderComment.class, logger, false));
    }

    @Override
    public void updateComment(BinderComment comment, String text) {
        logger.info("updateComment() called with: comment = [" + comment + "], text = [" + text
                + "]");
        interactor.updateComment(comment, text,
                getCallbackWithHideProgressOnly(Void.class, logger, false));
    }

    @Override
    public void deleteComment(BinderComment comment) {
        logger.info("deleteComment() called with: comment = [" + comment + "]");
        interactor.deleteComment(comment,
                getCallbackWithHideProgressOnly(Void.class, logger, false));
    }

    private void updateActivitiesView() {
        if (mView != null) {
            mView.showActivities(activities);
        }
    }

    /**
     * The comment callbacks only log; any change on screen comes through the activity callbacks.
     */
    @Override
    public void onCommentsCreated(List<BinderComment> comments) {
        logger.info("onCommentsCreated called with: comments = {}", comments);
    }

    @Override
    public void onCommentsUpdated(List<BinderComment> comments) {
        logger.info("onCommentsUpdated called with: comments = {}", comments);
    }

    @Override
    public void onCommentsDeleted(List<BinderComment> comments) {
        logger.info("onCommentsDeleted called with: comments = {}", comments);

    }

    @Override
    public void onActivitiesCreated(List<BinderFeed> feeds) {
        logger.info("onActivitiesCreated called with: mFeeds = {}", feeds);
        // Feeds added before the first load finishes are replaced once it completes.
        activities.addAll(feeds);
        updateActivitiesView();
    }

    /**
     * Each feed is replaced by equality: removing and then re-adding moves it to the end, for
     * example [a, b, c] updated with b gives [a, c, b]. The adapter re-sorts by created time, so
     * the display order does not change.
     */
    @Override
    public void onActivitiesUpdated(List<BinderFeed> feeds) {
        logger.info("onActivitiesUpdated called with: mFeeds = {}", feeds);
        activities.removeAll(feeds);
        activities.addAll(feeds);
        updateActivitiesView();
    }

    /**
     * Removes every entry equal to any deleted feed, then refreshes the view.
     */
    @Override
    public void onActivitiesDeleted(List<BinderFeed> feeds) {
        logger.info("onActivitiesDeleted called with: mFeeds = {}", feeds);
        activities.removeAll(feeds);
        updateActivitiesView();
    }

    @Override
    public void onAttachmentsCreated(List<BinderReference> attachments) {
        logger.info("onAttachmentsCreated called with: attachments = {}", attachments);
    }

    @Override
    public void onAttachmentsUpdated(List<BinderReference> attachments) {
        logger.info("onAttachmentsUpdated called with: attachments = {}", attachments);
    }

    @Override
    public void onAttachmentsDeleted(List<BinderReference> attachments) {
        logger.info("onAttachmentsDeleted called with: attachments = {}", attachments);
    }

    /**
     * The three to-do callbacks do nothing.
     */
    @Override
    public void onTodoUpdated() {

    }

    @Override
    public void onTodoDeleted() {

    }

    @Override
    public void onTodoReminderUpdated() {

    }
}
