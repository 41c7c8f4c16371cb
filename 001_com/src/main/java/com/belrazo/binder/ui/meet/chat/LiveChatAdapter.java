/*
 * Adapts meeting chat messages to list rows, using one layout for messages the current user sent
 * and another for everyone else's. getItemViewType picks the layout. newView inflates it and
 * caches its widgets in a ViewHolder stored as the row tag. bindView then fills that holder with
 * the sender's name, the message text and an avatar.
 */
package com.belrazo.binder.ui.meet.chat;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.MxChatMessage;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.meetsdk.Participant;

public class LiveChatAdapter extends EnhancedArrayAdapter<MxChatMessage> {

    /**
     * Caches row widgets. actorName stays null for outgoing rows, whose layout hides the name.
     */
    private class ViewHolder {

        TextView content; // Talk content
        public TextView actorName;
        MXAvatarImageView avatar;
    }

    public LiveChatAdapter(Context context) {
        super(context);
    }

    /**
     * 0 for Talk to, 1 for Talk from
     */
    @Override
    public int getItemViewType(int position) {
        // A missing message or missing sender counts as incoming (1). Only a sender whose isMyself
        // is true yields 0.
        final MxChatMessage comment = getItem(position);
        Participant sender = null;
        if((comment == null) || ((sender = comment.getSender()) == null)) {
            return 1;
        } else if(sender != null && sender.isMyself()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, so the list recycles rows separately
        // for each layout.
        return 2;
    }

    @Override
    protected void bindView(View convertView, Context context, final int position) {
        MxChatMessage comment = super.getItem(position);
        LiveChatAdapter.ViewHolder holder = (LiveChatAdapter.ViewHolder) convertView.getTag();
        int viewType = getItemViewType(position);
        // The sender's name is shown only on incoming rows, type 1.
        bindHolder(holder, comment, (viewType == 1)); //View type is TalkFrom
    }

    private void bindHolder(LiveChatAdapter.ViewHolder holder, MxChatMessage comment, boolean setActorName) {

        // Set data
        if (null != comment) {
            // Treats the sender as a SessionRoster to get its name and avatar URL. With no sender,
            // the avatar gets a null URL and initials computed from a null roster.
            final SessionRoster roster  = (SessionRoster)comment.getSender();
            if (setActorName && (holder.actorName != null) && (roster != null)) {
                holder.actorName.setText(roster.getName());
            }
            holder.content.setText(comment.getMessage());
            String picUrl = null;
            if(roster != null) {
                picUrl = roster.getAvatar();
            }
            if (holder.avatar != null) {
                holder.avatar.setTag(roster);
                holder.avatar.setAvatarPicture(picUrl, ContactInfo.getInitials(roster));
                holder.avatar.showPresence(false);
            }
        } else {
            // With no message, only the text is cleared.
            holder.content.setText("");
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        // Chooses the layout from the position's view type, not from the type argument. Any other
        // value leaves row null, and null is returned.
        int viewType = getItemViewType(position);
        RelativeLayout row = null;
        LiveChatAdapter.ViewHolder holder = new LiveChatAdapter.ViewHolder();
        switch (viewType) {
            case 0:
                row = (RelativeLayout) View.inflate(parent.getContext(), R.layout.row_chat_talk_to, null);
                holder.content = (TextView) row.findViewById(R.id.tv_talk_content);
                holder.avatar = (MXAvatarImageView)row.findViewById(R.id.avatar);
                row.findViewById(R.id.tv_actor_name).setVisibility(View.GONE);
                break;
            case 1:
                row = (RelativeLayout) View.inflate(parent.getContext(), R.layout.row_chat_talk_from, null);
                holder.actorName = (TextView)row.findViewById(R.id.tv_actor_name);
                holder.actorName.setTextColor(Color.BLACK);
                holder.content = (TextView)row.findViewById(R.id.tv_talk_content);
                holder.avatar = (MXAvatarImageView)row.findViewById(R.id.avatar);
                break;
            default:
                break;
        }

        if(row != null) {
            row.setTag(holder);
        }
        return row;
    }
}
