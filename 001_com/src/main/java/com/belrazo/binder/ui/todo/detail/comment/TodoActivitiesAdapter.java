/*
 * Shows a to-do's feed entries in one list, with two row layouts: one for comments (feed type 605)
 * and one for every other activity. The adapter keeps its own copy of the feeds. resetWith
 * replaces that copy and sorts it oldest first, then refreshes the list. getView inflates a row
 * layout that matches the view type, and bindItem passes the feed to the holder's comment or
 * activity binder using the same 605 test. Comment rows created within the last 30 minutes forward
 * long presses to a listener that is shared by all instances.
 */
package com.belrazo.binder.ui.todo.detail.comment;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TodoActivitiesAdapter extends BaseAdapter {

    /**
     * One holder class serves both row layouts. Each view is looked up by id, and any view the
     * inflated layout lacks stays null, which is why every bind step checks its field first.
     */
    public static class CommentViewHolder {
        private final ImageView indicator;

        public MXAvatarImageView ivAvatar;
        public TextView tvTime;
        public EmojiconTextView tvMessage;
        public View commentContainer;

        public CommentViewHolder(View convertView) {
            indicator = (ImageView) convertView.findViewById(R.id.iv_indicator);
            ivAvatar = (MXAvatarImageView) convertView.findViewById(R.id.iv_sender_avatar);
            tvTime = (TextView) convertView.findViewById(R.id.tv_create_date);
            tvMessage = (EmojiconTextView) convertView.findViewById(R.id.tv_comment_content);
            commentContainer = convertView.findViewById(R.id.last_comment_container);
        }

        /**
         * Shows the actor name in bold, then the description. The name is HTML-encoded, so "A<B"
         * shows literally. The description goes to Html.fromHtml unencoded, so any markup in it is
         * rendered. A null name becomes the text "null" through %s.
         */
        void bindActivity(BinderFeed feed) {
            if (feed == null) {
                return;
            }

            String actorName = UserNameUtil.getActorFullNameFromFeed(feed);
            String description = BinderUtil.getTodoActivityDescription(feed);

            if (tvMessage != null) {
                tvMessage.setText(Html.fromHtml(String.format("<b>%s</b> %s",
                        actorName == null ? null : TextUtils.htmlEncode(actorName),
                        description)));
            }
            if (tvTime != null) {
                tvTime.setText(AndroidUtils.formatRelativeTimeStampString(
                        ApplicationDelegate.getContext(), feed.getTimestamp()));
            }

            // The icon comes from the static type-to-drawable mapping on the outer class.
            int resId = getActivityIconRes(feed);
            if (indicator != null) {
                indicator.setImageResource(resId);
            }
        }

        /**
         * Does nothing when the feed carries no comment. The avatar uses the commenter's picture,
         * but its initials come from the feed's actor.
         */
        void bindComment(BinderFeed feed) {
            if (feed == null) {
                return;
            }
            BinderComment c = feed.getTodoComment();
            if (c != null) {

                BinderMember commenter = c.getCommenter();
                String path = null;
                if (commenter != null) {
                    path = commenter.getPicture();
                }
                if (ivAvatar != null) {
                    ivAvatar.setAvatarPicture(path, ContactInfo.getInitials(feed.getActor()));
                }
                String comment = c.getText();
                String actorName = UserNameUtil.getActorFullNameFromFeed(feed);

                // The text is replaced only when both the comment and the actor name are
                // non-empty; otherwise a recycled row keeps its previous text.
                if (tvMessage != null && !TextUtils.isEmpty(comment)
                        && !TextUtils.isEmpty(actorName)) {
                    tvMessage.setText(
                            Html.fromHtml(String.format("<b>%s</b> %s",
                                    TextUtils.htmlEncode(actorName),
                                    TextUtils.htmlEncode(comment))));
                }

                if (tvTime != null) {
                    tvTime.setText(AndroidUtils.formatRelativeTimeStampString(
                            ApplicationDelegate.getContext(), c.getUpdatedTime()));
                }

                // Comments stay editable for 30 minutes after creation
                if (commentContainer != null
                        && System.currentTimeMillis() - c.getCreatedTime() <= 30 * 60 * 1000) {
                    // The comment is stored as the tag so the shared listener can tell which
                    // comment was pressed. For example, a comment created 1,799,999 ms ago is
                    // within 30*60*1000 = 1,800,000 and stays long-clickable, while one created
                    // 1,800,001 ms ago does not.
                    commentContainer.setTag(c);
                    commentContainer.setLongClickable(true);
                    commentContainer.setOnLongClickListener(longClickListener);
                } else {
                    commentContainer.setLongClickable(false);
                }
            }

        }
    }

    /**
     * These values must stay within 0 to getViewTypeCount()-1, as ListView requires for recycling.
     */
    public static final int VIEW_TYPE_ACTIVITY = 0;
    public static final int VIEW_TYPE_COMMENT = 1;

    private final Context context;
    /**
     * Static, so it is shared by every adapter and holder, and each constructor call overwrites
     * it.
     */
    private static View.OnLongClickListener longClickListener;

    /**
     * Maps a feed type to its row icon. Three types share the create icon, and any type not listed
     * returns 0.
     */
    static int getActivityIconRes(BinderFeed feed) {
        int type = feed.getType();
        switch (type) {
            case 600:
            case 601:
            case 609:
                return R.drawable.todo_activity_create;
            case 602:
                return R.drawable.todo_activity_annotation;
            case 604:
                return R.drawable.todo_activity_assign;
            case 606:
                return R.drawable.todo_activity_attachment;
            case 607:
                return R.drawable.todo_activity_due;

            case 608:
                return R.drawable.todo_activity_completed;
            default:
                return 0;
        }
    }

    /**
     * The adapter's own list, filled by copying, so sorting never reorders the caller's list.
     */
    private List<BinderFeed> activities = new ArrayList<>();

    /**
     * Orders by created time, oldest first. For example, 100 vs 200 gives -1, so the feed at 100
     * sorts first. Equal times give 0, and because Collections.sort is stable, those feeds keep
     * their incoming order.
     */
    private Comparator<BinderFeed> timeComparator = new Comparator<BinderFeed>() {
        private int compareCreatedTime(BinderFeed arg0, BinderFeed arg1) {
            if (arg0 == null || arg1 == null) {
                return 1;
            }
            long time0 = arg0.getCreatedTime();
            long time1 = arg1.getCreatedTime();
            if (time0 == time1)
                return 0;
            return time0 < time1 ? -1 : 1;
        }

        @Override
        public int compare(BinderFeed object, BinderFeed object2) {
            return compareCreatedTime(object, object2);
        }
    };

    /**
     * The initial list is copied as given and is not sorted; only resetWith sorts.
     */
    public TodoActivitiesAdapter(List<BinderFeed> comments, Context context,
            View.OnLongClickListener longClickListener) {
        this.context = context;
        this.activities.addAll(comments);
        this.longClickListener = longClickListener;
    }

    /**
     * Replaces all rows and sorts them by created time. Caching is switched on for each feed only
     * while the sort runs, during which the comparator calls getCreatedTime on every comparison,
     * and it is switched off again before the list is notified.
     */
    public void resetWith(List<BinderFeed> comments) {
        this.activities.clear();
        this.activities.addAll(comments);
        for (BinderFeed bf : comments) {
            bf.setCacheEnabled(true);
        }
        Collections.sort(activities, timeComparator);
        for (BinderFeed bf : comments) {
            bf.setCacheEnabled(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (activities == null) {
            return 0;
        }
        return activities.size();
    }

    @Override
    public Object getItem(int i) {
        if (activities == null) {
            return null;
        }
        if (i < activities.size()) {
            return activities.get(i);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = getItem(position);
        if (obj instanceof BinderFeed) {
            BinderFeed feed = (BinderFeed) obj;
            int type = feed.getType();
            // 605 is the feed type of a to-do comment
            if (type == 605) {
                return VIEW_TYPE_COMMENT;
            } else {
                return VIEW_TYPE_ACTIVITY;
            }
        } else {
            return VIEW_TYPE_COMMENT;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        CommentViewHolder holder = null;
        if (convertView != null && convertView.getTag() instanceof CommentViewHolder) {
            holder = (CommentViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            int viewType = getItemViewType(i);
            if (viewType == VIEW_TYPE_ACTIVITY) {
                convertView = inflater.inflate(R.layout.row_todo_activity, null);
            } else {
                convertView = inflater.inflate(R.layout.row_todo_comment, null);
            }
            holder = new CommentViewHolder(convertView);
            convertView.setTag(holder);
        }

        bindItem(holder, i);

        return convertView;
    }

    /**
     * Uses the same 605 test as getItemViewType, so the binder chosen always matches the inflated
     * layout.
     */
    private void bindItem(CommentViewHolder holder, int position) {
        BinderFeed feed = activities.get(position);
        if (feed != null) {
            int type = feed.getType();
            if (type == 605) {
                holder.bindComment(feed);
            } else {
                holder.bindActivity(feed);
            }
        }
    }
}
