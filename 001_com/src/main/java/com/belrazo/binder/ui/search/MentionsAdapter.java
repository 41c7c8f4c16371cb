/*
 * Feeds an ExpandableListView with feeds grouped under dates. There is one group per Date in the
 * dates list, and its children are that date's list in the map. setAllFeeds replaces both
 * collections and refreshes the list. remove takes a feed out of every group that holds it and
 * drops any group it empties. Each child row shows the actor avatar, the comment text and a title
 * built from the actor, the time and the feed title. Each group header shows its date and is
 * expanded whenever it is drawn.
 */
package com.belrazo.binder.ui.search;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MentionsAdapter extends BaseExpandableListAdapter {
    /**
     * Group headers show the date as a four-digit year, month and day joined by hyphens, with no
     * time of day.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Ordered group keys; the index in this list is the group position. A key that is null or
     * absent from feedsByDate has zero children.
     */
    private List<Date> dates;
    /**
     * setAllFeeds stores the caller's own map and list, and remove later changes them in place.
     */
    private Map<Date, List<DecoratedFeed>> feedsByDate;

    @Override
    public int getGroupCount() {
        if (dates == null) {
            return 0;
        }
        return dates.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // For example, a date that is in dates but not in the map reports 0 children rather than
        // failing.
        if (dates == null || feedsByDate == null) {
            return 0;
        }
        Date group = dates.get(groupPosition);
        if (group != null) {
            List<DecoratedFeed> children = feedsByDate.get(group);
            if (children != null) {
                return children.size();
            }
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (dates == null) {
            return null;
        }
        return dates.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (dates == null || feedsByDate == null) {
            return null;
        }
        Date group = dates.get(groupPosition);
        if (group != null) {
            List<DecoratedFeed> children = feedsByDate.get(group);
            if (children != null) {
                return children.get(childPosition);
            }
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are just positions, and hasStableIds reports false, so the list does not
        // depend on ids surviving changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child gets id 0; this is allowed because ids are declared unstable.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.mentioned_me_section_view, null);
        }
        else {
            view = convertView;
        }

        Date group = (Date) getGroup(groupPosition);
        if (group != null) {
            // The header layout's root is cast straight to TextView, so that layout must have a
            // TextView as its root.
            TextView textView = (TextView) view;
            textView.setText(DATE_FORMAT.format(group));
        }

        ExpandableListView mExpandableListView = (ExpandableListView) parent;
        // Every group is expanded as it is drawn, so groups cannot stay collapsed; the cast
        // requires the parent to be an ExpandableListView.
        mExpandableListView.expandGroup(groupPosition);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        View view = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.row_mentioned_me, null);

            // The holder is built once per inflated row and found again through the view tag when
            // convertView is recycled.
            ViewHolder holder = new ViewHolder();
            holder.avatar = (MXAvatarImageView) view.findViewById(R.id.avatar);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.content = (TextView) view.findViewById(R.id.content);
            view.setTag(holder);
        }
        else {
            view = convertView;
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        DecoratedFeed decoratedFeed = (DecoratedFeed) getChild(groupPosition, childPosition);
        if (decoratedFeed != null) {
            bindAvatar(holder, decoratedFeed);
            BinderFeed feed = decoratedFeed.getOriginalFeed();
            if (feed != null) {
                BinderComment comment = null;
                if (feed.isTodoFeed()) {
                    comment = feed.getTodoComment();
                }
                else if (feed.isPageComment()) {
                    comment = feed.getPageComment();
                }
                else {
                    comment = feed.getBinderComment();
                }

                String content = null;
                if (comment != null) {
                    content = comment.getText();
                }
                if (content == null) {
                    content = "";
                }
                holder.content.setText(content);

                String title = null;
                // The title is built only when the row layout has a title view.
                if (holder.title != null) {
                    int hourFormat = AndroidUtils.getSystemHourFormat(parent.getContext());
                    // 0x101 is OR-ed into the system hour-format flags passed to DateUtils below.
                    hourFormat |= 0x101;

                    // The title reads "<actor first name>  •  <time>  •  <display title>".
                    StringBuilder builder = new StringBuilder();
                    builder.append(BinderFeedUtil.getActorFirstNameFromFeed(feed));
                    builder.append("  \u2022  ");
                    builder.append(DateUtils.formatDateTime(parent.getContext(), feed.getTimestamp(), hourFormat));
                    builder.append("  \u2022  ");
                    builder.append(BinderUtil.getDisplayTitle(feed));

                    title = builder.toString();

                    holder.title.setText(title);
                }
            }
        }

        return view;
    }

    private void bindAvatar(ViewHolder holder, DecoratedFeed feed) {
        if (holder.avatar == null) {
            return;
        }
        // Tagging the avatar with the row's feed replaces any tag left from a recycled row.
        holder.avatar.setTag(feed);

        BinderFeed mOriginalFeed = feed.getOriginalFeed();
        BinderMember actor = null;
        if (mOriginalFeed != null) {
            actor = mOriginalFeed.getActor();
        }
        String avatar = null;
        if (actor != null) {
            avatar = actor.getPicture();
        }

        holder.avatar.getAvatarView().setBackgroundResource(R.drawable.avatar_view_background);
        // With no actor, null is passed for both the picture and the initials source.
        holder.avatar.setAvatarPicture(avatar, UserNameUtil.getInitials(actor));

        // With no actor, the presence state is left as it was, possibly from a recycled row.
        if (actor != null) {
            // Presence shows only when the actor is online and the online-indicator feature is
            // enabled.
            holder.avatar.showPresence(actor.isOnline() && MXUIFeatureConfig.hasOnLineIndicator());
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Removes the feed from every group, not just the first match. The list is not notified here;
     * callers refresh it themselves.
     */
    public void remove(DecoratedFeed feed) {
        if (feedsByDate == null || dates == null) {
            return;
        }

        Iterator<Date> itor = dates.iterator();
        while (itor.hasNext()) {
            Date group = itor.next();
            if (group == null) {
                continue;
            }
            List<DecoratedFeed> children = feedsByDate.get(group);
            if (children != null) {
                boolean removed = children.remove(feed);
                if (!removed) {
                    continue;
                }
                // For example, with dates [A, B], A→[f] and B→[g, h], remove(f) leaves dates [B]
                // with A gone from the map, while remove(g) leaves B→[h]. Removing through the
                // iterator avoids a ConcurrentModificationException during the loop.
                if (children.isEmpty()) {
                    feedsByDate.remove(group);
                    itor.remove();
                }
            }
        }
    }

    /**
     * Null arguments are replaced by empty collections so the other methods work on empty data.
     * The list is notified once, after both fields are set.
     */
    public void setAllFeeds(Map<Date, List<DecoratedFeed>> items, List<Date> groups) {
        feedsByDate = items;
        if (feedsByDate == null) {
            feedsByDate = new HashMap<Date, List<DecoratedFeed>>();
        }
        dates = groups;
        if (dates == null) {
            dates = new ArrayList<Date>();
        }
        super.notifyDataSetChanged();
    }

    public static class ViewHolder {
        public MXAvatarImageView avatar;
        public TextView title;
        public TextView content;
    }

}
