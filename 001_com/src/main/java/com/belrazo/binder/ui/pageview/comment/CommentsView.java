/*
 * View contract for a comment list; the presenter sends the fetched list to setListItems and each
 * change batch to the matching notify method.
 */
package com.belrazo.binder.ui.pageview.comment;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface CommentsView extends MvpView {

    void setListItems(List<BinderComment> list);

    void notifyItemsAdded(List<BinderComment> list);

    void notifyItemsUpdated(List<BinderComment> list);

    void notifyItemsDeleted(List<BinderComment> list);
}
