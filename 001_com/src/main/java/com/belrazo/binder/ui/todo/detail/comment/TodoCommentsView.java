/*
 * View contract for the comments screen: it shows the activity feeds and the people offered as
 * @-mention suggestions.
 */
package com.belrazo.binder.ui.todo.detail.comment;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface TodoCommentsView extends MvpView {

    void showActivities(List<BinderFeed> feeds);

    void setMentionedMemberList(List<BinderMember> members);
}
