/*
 * Declares what the comments screen asks of its presenter: reloading comments, with or without a
 * page, and sending, changing or deleting a comment.
 */
package com.belrazo.binder.ui.pageview.comment;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface CommentsPresenter extends MvpPresenter<CommentsView,Void> {
    void reload(final BinderPage page);
    void reload();
    void deleteComment(final BinderComment comment);
    void sendComment(String text);
    void modifyComment(final BinderComment comment, String text);
}
