/*
 * Presents the comments of one binder page. reload binds a PageProfileInteractor to the page,
 * subscribes it with this object as the change listener, and fetches the comment list into the
 * view. The fetched list reaches the view through setListItems, and later create, update and
 * delete notifications reach it through the matching notify methods, each only while a view is
 * attached. deleteComment, sendComment and modifyComment call the interactor and only log the
 * outcome, so the shown list changes only through those two paths. initialize must run before
 * reload, and cleanup releases the interactor and drops it.
 */
package com.belrazo.binder.ui.pageview.comment;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommentsPresenterImpl
        implements PageProfileInteractor.OnBinderPageCallback, CommentsPresenter {

    private final static Logger logger = LoggerFactory.getLogger(CommentsPresenterImpl.class);
    /**
     * Held only between onViewCreate and onViewDestroy; every callback checks it for null, so
     * results that arrive after the view is gone are dropped.
     */
    private CommentsView view;
    /**
     * Created by initialize, released and set to null by cleanup; the comment actions below do
     * nothing while it is null.
     */
    private PageProfileInteractor interactor;
    /**
     * Page the interactor is currently bound to; reload compares against it so the same page is
     * not bound twice.
     */
    private BinderPage page;

    @Override
    public void initialize(Void data) {
        interactor = new PageProfileInteractorImpl();
    }

    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void onViewCreate(CommentsView view) {
        this.view = view;
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void reload(BinderPage page) {
        // Rebinds only when the page changed: the old subscription is cleaned up, then the
        // interactor is set to the new page with this as listener, then subscribed, in that order.
        // For the same page only the comment list is fetched again.
        if (!page.equals(this.page)) {
            this.page = page;
            interactor.cleanup();
            interactor.init(page, this);
            interactor.subscribe();
        }
        // The fetch runs on every reload, and its result replaces the view's whole list through
        // setListItems.
        interactor.retrieveComments(new Interactor.Callback<List<BinderComment>>() {

            private void handleComments(List<BinderComment> response) {
                if (view != null) {
                    view.setListItems(response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {

            }

            @Override
            public void onCompleted(List<BinderComment> response) {
                handleComments(response);
            }
        });
    }

    @Override
    public void reload() {
        // Uses the stored page, which equals itself, so no rebinding happens and only the list is
        // fetched again.
        reload(page);
    }

    @Override
    public void deleteComment(BinderComment comment) {
        if (interactor != null) {
            // Completion is only logged; nothing on screen changes here.
            interactor.deleteComment(comment, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    handleDeleteResult(response);
                }

                private void handleDeleteResult(Void response) {
                    logger.info("deleteComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("deleteComment(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void sendComment(String text) {
        if (interactor != null) {
            // The text is passed unchanged, along with null and 0L as given; success and failure
            // are only logged.
            interactor.createComment(text, null, 0L, new Interactor.Callback<BinderComment>() {
                @Override
                public void onCompleted(BinderComment response) {
                    handleCreateResult(response);
                }

                private void handleCreateResult(BinderComment response) {
                    logger.info("createComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("createComment(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void modifyComment(BinderComment comment, String newText) {
        // A null comment or a null or empty newText is rejected with a warning before any
        // interactor call; StringUtils.isEmpty treats null and "" alike, but whitespace-only text
        // such as " " passes.
        if (comment == null) {
            logger.warn("<comment> cannot be null!");
            return;
        }
        if (StringUtils.isEmpty(newText)) {
            logger.warn("<newText> cannot be empty!");
            return;
        }
        if (interactor != null) {
            interactor.updateComment(comment, newText, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    handleUpdateResult(response);
                }

                private void handleUpdateResult(Void response) {
                    logger.info("updateComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("updateComment(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Page element and page-level notifications are ignored; only the three comment notifications
     * below reach the view.
     */
    @Override
    public void onPageElementsCreated(List<BinderPageElement> elements) {

    }

    @Override
    public void onPageElementsUpdated(List<BinderPageElement> elements) {

    }

    @Override
    public void onPageElementsDeleted(List<BinderPageElement> elements) {

    }

    @Override
    public void onPageUpdated() {

    }

    @Override
    public void onPageVectorUpdated() {

    }

    @Override
    public void onPageDeleted() {

    }

    @Override
    public void onPageCommentsCreated(List<BinderComment> comments) {
        // Only the newly created comments are passed on, not the whole list.
        if (view != null) {
            view.notifyItemsAdded(comments);
        }
    }

    @Override
    public void onPageCommentsUpdated(List<BinderComment> comments) {
        if (view != null) {
            view.notifyItemsUpdated(comments);
        }
    }

    @Override
    public void onPageCommentsDeleted(List<BinderComment> comments) {
        if (view != null) {
            view.notifyItemsDeleted(comments);
        }
    }
}
