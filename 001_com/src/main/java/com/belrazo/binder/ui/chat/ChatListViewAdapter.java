/*
 * Renders a chat timeline as a list with one row per DecoratedFeed, and turns taps on those rows
 * into callbacks for a single registered listener. getItemViewType pairs each feed type with an
 * own-or-others flag so the list only recycles matching rows. newView inflates the layout for that
 * pair and caches its children in a ViewHolder kept on the row's tag. bindView reads the holder
 * back and dispatches to a per-type bind method that fills it from the feed and the
 * BinderChatProvider. Those methods tag clickable children with the feed, which onClick and
 * onLongClick read to choose a ChatListViewAdapterNotificationType. updateTimeStamp must run after
 * the items change, because bindTimestamp reads its flag list by position.
 */
package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PageThumbKey;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BBCodeParse;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DurationUtils;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.TodoActionContent;
import com.belrazo.binder.ui.widget.TodoContent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * List view adapter for chat, based on FilterableDynamicArrayAdapter,
 * where each item is a DecoratedFeed wrapping a BinderFeed.
 */
public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed>
        implements View.OnClickListener, View.OnLongClickListener {

    private static Logger logger = LoggerFactory.getLogger(ChatListViewAdapter.class);
    /**
     * Kept from the constructor; bindFileName reads its Whiteboard label from this context rather
     * than from the context handed to bindView.
     */
    private Context context;
    /**
     * Holds one entry per list position once updateTimeStamp has run. bindTimestamp shows a row's
     * timestamp only where the entry is true, and it leaves the timestamp view untouched for
     * positions beyond the end of this list.
     */
    private List<Boolean> timestampFlags;
    /**
     * Single listener for every click and audio-progress callback. It is null before
     * registerNotification and after unregisterNotification, so each use is null-checked and
     * events are dropped while it is unset.
     */
    private ChatListViewAdapterNotification notification;
    /**
     * Supplies permissions (canWrite, canAnnotate, isOwner) and display text for feeds. It is
     * dereferenced without null checks throughout the bind methods, so the constructor must
     * receive a non-null provider.
     */
    private BinderChatProvider dataProvider;

    /**
     * DateFormatUtils pattern for audio lengths: unpadded minutes and two-digit seconds, so a clip
     * of 75,000 ms is shown as 1:15 and one of 9,000 ms as 0:09.
     */
    public static final String M_SS = "m:ss";

    /**
     * Argument of filter(FilterType): CHAT keeps only feeds whose isChatFeed is true, and NONE
     * removes the filter so every item matches.
     */
    public enum FilterType {
        NONE,
        CHAT
    }

    /**
     * The flag list starts empty, so no timestamps appear until updateTimeStamp has been called at
     * least once after items are added.
     */
    public ChatListViewAdapter(Context context, BinderChatProvider dataProvider) {
        super(context);
        this.context = context;
        this.dataProvider = dataProvider;
        timestampFlags = new ArrayList<Boolean>();
    }

    /**
     * Replaces any earlier listener, because only one reference is held; the previous listener
     * stops receiving events at once.
     */
    public void registerNotification(ChatListViewAdapterNotification noti) {
        this.notification = noti;
    }

    /**
     * After this call, clicks and progress updates are ignored silently until a new listener is
     * registered, since every callback site checks for null first.
     */
    public void unregisterNotification() {
        this.notification = null;
    }

    /**
     * Rebuilds the timestamp flags from scratch by walking the items from last to first. A row is
     * flagged when it is more than five minutes older than the last flagged time, so bursts of
     * messages share one timestamp. Call it after any change to the item list, because
     * bindTimestamp reads the flags by position and never recomputes them.
     */
    public void updateTimeStamp() {
        timestampFlags.clear();
        // Long.MAX_VALUE stays as the base when the last item has no original feed; then the first
        // real item compares as more than five minutes older and becomes the new base.
        long baseTimestamp = Long.MAX_VALUE;
        long curTimestamp = 0;
        DecoratedFeed feed;
        if (getCount() > 0) {
            // The last item seeds the base time that each earlier item is compared against.
            BinderFeed baseFeed = getItem(getCount() - 1).getOriginalFeed();
            if (baseFeed != null) {
                baseTimestamp = baseFeed.getTimestamp();
            }

            // Walks from the second-to-last item back to the first. add(0, ...) prepends, so the
            // list grows in the opposite order to the walk and ends in ascending position order.
            for (int i = getCount() - 2; i >= 0; i--) {
                feed = getItem(i);
                BinderFeed originalFeed = feed.getOriginalFeed();
                // Items without an original feed never get a timestamp and do not move the base
                // time, so the next item is still compared with the older base.
                if (originalFeed == null || feed == null) {
                    timestampFlags.add(0, false);
                    continue;
                }

                // Unread-line rows are always flagged but do not move the base time, so the
                // messages around them keep their normal spacing.
                if (feed.getFeedType() == 16) {
                    // always show time stamp for unread message line.
                    timestampFlags.add(0, true);
                } else {
                    curTimestamp = originalFeed.getTimestamp();
                    // 5 * 60 * 1000 is 300,000 ms. Example: base 12:10 and item 12:08 gives a
                    // 2-minute gap, so false; then an item at 12:03 gives 7 minutes, so true, and
                    // the base moves to 12:03 for the earlier items.
                    if (baseTimestamp - curTimestamp > 5 * 60 * 1000) { // 5 minutes
                        timestampFlags.add(0, true);
                        baseTimestamp = curTimestamp;
                    } else {
                        timestampFlags.add(0, false);
                    }
                }
            }
            // Prepended after the loop, so the list ends with getCount() entries and the first
            // entry is true. With a single item the loop does nothing and the list is just [true];
            // with no items it stays empty.
            timestampFlags.add(0, true);
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever items are inserted or
        // removed above it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A null item gets IGNORE_ITEM_VIEW_TYPE, which tells the list not to recycle that row
        // into the pool of any other type.
        DecoratedFeed feed = getItem(position);

        if (feed == null) {
            return IGNORE_ITEM_VIEW_TYPE;
        }

        // each feed type has one view type for own rows and one for others' rows
        int nSelf = 0;
        // The unread line uses one layout for everyone, so it always takes the even slot, 16 * 2 =
        // 32.
        if (feed.getFeedType() == 16) {
            nSelf = 0;
        } else {
            nSelf = feed.isMyself() ? 0 : 1;
        }
        // Worked example: a comment feed (type 2) from someone else gives 2 * 2 + 1 = 5, and the
        // same feed sent by the user gives 4. newView must choose the matching _to or _from
        // layout, or recycled rows would carry the wrong views.
        return feed.getFeedType() * 2 + nSelf;
    }

    @Override
    public int getViewTypeCount() {
        // Must be larger than any value getItemViewType returns. The largest feed type handled
        // here is 18, so the highest view type is 18 * 2 + 1 = 37, and 38 slots cover 0 to 37.
        return 38;
    }

    @Override
    protected void bindView(View convertView, Context context, int position) {
        // newView attached this holder to a row of the same view type, so its fields match this
        // feed's layout. Fields the layout lacks stay null, which is why most bind steps check
        // them before use.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        DecoratedFeed feed = getItem(position);
        if (feed == null) {
            return;
        }

        // Tagging these views with the current feed lets onClick and onLongClick find the tapped
        // item. It is redone on every bind because a recycled row still carries the tag of the
        // feed it showed before.
        if (holder.pic != null) {
            holder.pic.setTag(feed);
        }
        if (holder.ivPlay != null) {
            holder.ivPlay.setTag(feed);
        }
        if (holder.layoutInfoHolder != null) {
            holder.layoutInfoHolder.setTag(feed);
        }
        if (holder.favorite != null) {
            holder.favorite.setTag(feed);
        }
        if (holder.cancelButton != null) {
            holder.cancelButton.setTag(feed);
        }

        // Timestamps are bound before the per-type step for every row; bindTimestamp does nothing
        // when the layout has no timestamp view.
        bindTimestamp(holder, position, context, feed.getOriginalFeed());
        // Feed types 13 and 16, and any unknown value, fall to default: their rows (a bare
        // progress bar, the unread line, an empty layout) have nothing to fill beyond the
        // timestamp.
        switch (feed.getFeedType()) {
            case 0:
                bindVoiceFeed(holder, feed);
                break;
            case 1:
                bindTalkFeed(holder, feed);
                break;
            case 2:
                bindCommentFeed(holder, feed, context);
                break;
            case 3:
                bindActorInfo(holder, feed, context);
                break;
            case 4:
                bindFileFeed(holder, feed);
                break;
            case 5:
                bindVideoFeed(holder, feed, context);
                break;
            case 6:
                bindAnnotationFeed(holder, feed, context);
                break;
            case 7:
                bindUrlFeed(holder, feed, context);
                break;
            case 8:
            // Types 8 and 12 share the picture layout and this binder. describeFeedAction and
            // onClick tell them apart: type 12 gets the note wording and its annotate button sends
            // EDIT.
            case 12:
                bindPicFeed(holder, feed, context);
                break;
            case 9:
                bindMeetFeed(holder, feed, context);
                break;
            case 10:
                bindEmailFeed(holder, feed, context);
                break;
            case 11:
                bindTodoFeed(holder, feed, context);
                break;
            case 14:
                bindBeginningRow(holder, feed);
                break;
            case 15:
                if (holder.ivPlay != null) {
                    holder.ivPlay.setTag(feed);
                }
                bindAudioCommentFeed(holder, feed, context);
                break;
            case 17:
                bindPinFeed(holder, feed, context);
                break;
            case 18:
                bindInfoFeed(holder, feed, context);
                break;
            default:
                break;
        }
    }

    /**
     * Fills a pinned-item row. Every optional section is hidden first, because a recycled row may
     * still show the sections of a previous pin. Then at most one branch, chosen by the pinned
     * content type, reveals what applies: a comment, a web link or a file. Any other content type
     * leaves all optional sections hidden.
     */
    private void bindPinFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (holder == null || feed == null) {
            logger.error("setFeedPin(), holder = {}, feed = {}", holder, feed);
            return;
        }

        BinderFeed feedObject = feed.getOriginalFeed();
        if (feedObject == null) {
            logger.error("setFeedPin(), feedObject is null");
            return;
        }

        // Tagged so that the all-pinned-items link and the pin body can report this feed from
        // onClick.
        if (holder.tvAllPinnedItems != null) {
            holder.tvAllPinnedItems.setTag(feed);
        }

        if (holder.pinContainer != null) {
            holder.pinContainer.setTag(feed);
        }

        bindAvatar(holder, feed);
        bindActorName(holder, feed);

        int pinFeedType = feedObject.getPinnedFeedContentType();
        if (holder.tvPinSubtitle != null) {
            holder.tvPinSubtitle.setVisibility(View.GONE);
        }
        if (holder.pinAudioContainer != null) {
            holder.pinAudioContainer.setVisibility(View.GONE);
        }
        if (holder.pinPicContainer != null) {
            holder.pinPicContainer.setVisibility(View.GONE);
        }
        if (holder.tvPinContent != null) {
            holder.tvPinContent.setVisibility(View.GONE);
        }

        // Content type 102 pins a comment. A comment with media shows the audio player driven by
        // updateAudioState; otherwise its text is shown in quotes. The subtitle then reads
        // commenter・time.
        if (pinFeedType == 102) {
            if (holder.tvPinTitle != null) {
                holder.tvPinTitle.setText(R.string.Pinned_a_message);
            }
            BinderComment boardComment = feedObject.getBinderComment();
            if (boardComment != null) {
                if (boardComment.hasMedia()) {
                    if (holder.pinAudioContainer != null) {
                        holder.pinAudioContainer.setVisibility(View.VISIBLE);
                    }
                    updateAudioState(holder, feed);
                } else {
                    if (holder.tvPinContent != null) {
                        holder.tvPinContent.setVisibility(View.VISIBLE);
                        holder.tvPinContent.setText(String.format("\"%s\"", boardComment.getText()));
                    }
                }
                BinderMember actor = boardComment.getCommenter();
                String actorName = UserNameUtil.getActorFullName(actor);
                // An unknown commenter gives an empty name, because String.format would otherwise
                // print the word null in the subtitle.
                if (actorName == null) {
                    actorName = "";
                }
                // The comment's update time is formatted with DateUtils flags ORed with whatever
                // AndroidUtils.getSystemHourFormat returns, the same way the meet times are
                // formatted.
                String updateTime = DateUtils.formatDateTime(getContext(), boardComment.getUpdatedTime(),
                        0x11 | AndroidUtils.getSystemHourFormat(getContext()));
                if (holder.tvPinSubtitle != null) {
                    holder.tvPinSubtitle.setVisibility(View.VISIBLE);
                    holder.tvPinSubtitle.setText(String.format("%s・%s", actorName, updateTime));
                }
            }
        } else if (BinderFeedUtil.isWebURLFeedWithFeedObject(feedObject)) {
            if (holder.tvPinTitle != null) {
                holder.tvPinTitle.setText(R.string.Pinned_a_link);
            }
            if (holder.tvPinSubtitle != null) {
                holder.tvPinSubtitle.setVisibility(View.VISIBLE);
                holder.tvPinSubtitle.setText(BinderFeedUtil.getWebPageURLWithFeedObject(feedObject));
            }
        } else if (pinFeedType == 200) {
            if (holder.tvPinTitle != null) {
                holder.tvPinTitle.setText(R.string.Pinned_a_file);
            }
            BinderPage page = feedObject.getFirstPage();
            String fileName = null;
            BinderResource resource = feedObject.getResource();
            if (resource != null) {
                fileName = resource.getName();
            }
            if (holder.tvPinSubtitle != null) {
                holder.tvPinSubtitle.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(fileName)) {
                    holder.tvPinSubtitle.setText(fileName);
                } else if (page != null) {
                    holder.tvPinSubtitle.setText(page.getName());
                }
            }
            // The thumbnail area appears only when the feed has a first page.
            if (page != null) {
                if (holder.pinPicContainer != null) {
                    holder.pinPicContainer.setVisibility(View.VISIBLE);
                }
                String picPath = page.getThumbnailPath();
                // Without a thumbnail path the row shows a generated whiteboard placeholder
                // drawable instead of loading an image.
                if (TextUtils.isEmpty(picPath)) {
                    if (page != null) {
                        holder.pic.setImageDrawable(BinderPageUtil.createWhiteboardHolder(page));
                    } else {
                        holder.pic.setVisibility(View.GONE);
                    }
                } else {
                    MXImageLoader.loadPageThumbnail(holder.pic, picPath);
                }
            }
        }
    }

    /**
     * Fills the row shown at the start of a binder: the topic title, a description, and the
     * add-members and edit actions. The edit icon carries the description string as its tag, which
     * onClick forwards as data with BEGINNING_EDIT.
     */
    private void bindBeginningRow(ViewHolder holder, DecoratedFeed feed) {
        if (holder == null || feed == null) {
            logger.error("setFeedPin(), holder = {}, feed = {}", holder, feed);
            return;
        }

        if (holder.tvBinderTopic != null) {
            holder.tvBinderTopic.setText(ApplicationDelegate.getString(R.string.Binder_Topic_, BinderUtil.getDisplayTitle(feed.getOriginalFeed())));
        }

        String description;
        description = description = feed.getOriginalFeed().getBinderObject().getDescription();
        if (holder.tvDescription != null) {
            // The binder object's own description is used when present; when it is empty, the data
            // provider builds a fallback through describeBinder.
            if (TextUtils.isEmpty(description)) {
                description = describeBinder(feed);
            }
            holder.tvDescription.setText(description);
        }

        BinderObject binder = feed.getOriginalFeed().getBinderObject();
        if (binder != null) {
            if (holder.lineView != null) {
                // The separator follows the binder's write permission.
                holder.lineView.setVisibility(binder.canWrite() ? View.VISIBLE : View.GONE);
            }
            if (holder.tvAddMembers != null) {
                // With the invite-for-all flag on, the add-members link follows write permission;
                // with it off, the link shows only in conversation binders, whatever the user's
                // write access.
                if (Flaggr.getInstance().isEnabled(R.bool.enable_invite_members_for_all)) {
                    holder.tvAddMembers.setVisibility(binder.canWrite() ? View.VISIBLE : View.GONE);
                } else {
                    holder.tvAddMembers.setVisibility(binder != null && binder.isConversation() ? View.VISIBLE :
                            View.GONE);
                }
            }

            if (holder.ivEdit != null) {
                holder.ivEdit.setTag(description);
                // Only the owner, as the data provider reports it, sees the edit icon.
                holder.ivEdit.setVisibility(dataProvider.isOwner() ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Returns null for a null feed; otherwise the provider builds a description from the feed's
     * original BinderFeed.
     */
    private String describeBinder(DecoratedFeed feed) {
        if (feed == null) {
            return null;
        }
        return dataProvider.getBinderDescription(feed.getOriginalFeed());
    }

    /**
     * Fills a to-do row in three steps. The feed's own type picks a handler that sets the action
     * line and subtext; then the to-do's title and completed state are applied; then the activity
     * badge, avatar and name. A feed without a to-do returns before any view, tag included, is
     * touched.
     */
    private void bindTodoFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null || holder == null) {
            return;
        }
        BinderTodo todo = feed.getOriginalFeed().getTodo();
        if (todo == null) {
            return;
        }
        // The container and badge carry the feed so onClick and onLongClick can read the
        // BinderTodo back from it.
        if (holder.todoContainer != null) {
            holder.todoContainer.setTag(feed);
        }
        if (holder.todoActivities != null) {
            holder.todoActivities.setTag(feed);
        }
        int feedType = feed.getOriginalFeed().getType();
        // Feed types 600 to 610 each name the change made to the to-do. 601 and unknown values
        // skip straight to the shared steps below, leaving the action line and subtext as the
        // layout or an earlier bind left them.
        switch (feedType) {
            case 600:
                bindTodoAdded(holder, feed, context);
                break;
            case 602:
                bindTodoItemUpdated(holder, feed, context);
                break;
            case 603:
                bindTodoDeleted(holder, feed, context);
                break;
            case 604:
                bindTodoAssignee(holder, feed, todo, context);
                break;
            case 605:
                bindTodoCommented(holder, feed, context);
                break;
            case 606:
                bindTodoAttachment(holder, feed, context);
                break;
            case 607:
                bindTodoDueDate(holder, feed, todo, context);
                break;
            case 608:
                bindTodoCompleted(holder, feed, context);
                break;
            case 609:
                bindTodoReopened(holder, feed, context);
                break;
            case 610:
                bindTodoDue(holder, feed, context);
                break;
            default:
                break;
        }
        if (holder.todoContent != null) {
            holder.todoContent.setCompleted(todo.isCompleted());
            // Only type 600, the one handled by bindTodoAdded, draws the title large; every other
            // to-do change shows it small.
            if (feedType == 600) {
                holder.todoContent.setBigShow();
            } else {
                holder.todoContent.setSmallShow();
            }
            holder.todoContent.setTodoContent(todo.getName());
        }

        // The badge is only updated while a listener is registered.
        if (holder.todoActivities != null && notification != null) {
            int activitiesCount = todo.getActivityCount();
            // A lone activity gets no badge: the text is set only above 1, and the badge hides for
            // 1 or fewer. Types 600 and 603 hide it at any count, so 5 activities on a 603 row
            // stay hidden.
            if (activitiesCount > 1) {
                holder.todoActivities.setText(String.format("%s", activitiesCount));
            }
            holder.todoActivities.setVisibility(activitiesCount > 1 && !isBigTodoType(feedType) ? View.VISIBLE : View.GONE);
        }

        bindAvatar(holder, feed);
        bindActorName(holder, feed);
    }

    /**
     * True for feed types 600 and 603, the two whose rows hide the activity badge in bindTodoFeed.
     */
    private boolean isBigTodoType(int feedType) {
        return feedType == 603 || feedType == 600;
    }

    /**
     * The action line names the to-do through R.string._is_due, and is empty when the feed has no
     * to-do. The subtext credits the actor with the update, and is set only when the action view
     * exists.
     */
    private void bindTodoDue(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (holder.todoActionContent != null) {
            holder.todoActionContent.setVisibility(View.VISIBLE);
            holder.todoActionContent.showSpacer(false);
            BinderTodo todo = feed.getOriginalFeed().getTodo();
            String content = "";
            if (todo != null) {
                content = context.getString(R.string._is_due, feed.getOriginalFeed().getTodo().getName());
            }
            holder.todoActionContent.setAction(content);
            if (holder.subtext != null) {
                holder.subtext.setVisibility(View.VISIBLE);
                String actorName = BinderFeedUtil.getActorFullName(feed.getOriginalFeed());
                String title = context.getString(R.string._updated_, actorName);
                holder.subtext.setText(title);
            }
        }

        if (holder.todoContent != null) {
            holder.todoContent.showSpacer(false);
        }
    }

    /**
     * Follows the pattern of the other update handlers: the action view shown without its spacer,
     * a fixed Reopened label, and the actor named in the subtext, which is set only when the
     * action view exists.
     */
    private void bindTodoReopened(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (holder.todoActionContent != null) {
            holder.todoActionContent.setVisibility(View.VISIBLE);
            holder.todoActionContent.showSpacer(false);
            holder.todoActionContent.setAction(R.string.Reopened);
            if (holder.subtext != null) {
                holder.subtext.setVisibility(View.VISIBLE);
                String actorName = BinderFeedUtil.getActorFullName(feed.getOriginalFeed());
                String title = context.getString(R.string._updated_, actorName);
                holder.subtext.setText(title);
            }
        }

        if (holder.todoContent != null) {
            holder.todoContent.showSpacer(false);
        }
    }

    /**
     * Same steps as bindTodoReopened, with the fixed Completed label; the crossed-out look comes
     * later, from setCompleted in bindTodoFeed.
     */
    private void bindTodoCompleted(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (holder.todoActionContent != null) {
            holder.todoActionContent.setVisibility(View.VISIBLE);
            holder.todoActionContent.showSpacer(false);
            holder.todoActionContent.setAction(R.string.Completed);
            if (holder.subtext != null) {
                holder.subtext.setVisibility(View.VISIBLE);
                String actorName = BinderFeedUtil.getActorFullName(feed.getOriginalFeed());
                String title = context.getString(R.string._updated_, actorName);
                holder.subtext.setText(title);
            }
        }

        if (holder.todoContent != null) {
            holder.todoContent.showSpacer(false);
        }
    }

    /**
     * A newly added to-do has no action line. The subtext names the adder only when someone else
     * added it; on the user's own rows it is hidden.
     */
    private void bindTodoAdded(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (holder.todoActionContent != null) {
            holder.todoActionContent.setVisibility(View.GONE);
        }

        if (holder.subtext != null) {
            if (!feed.isMyself()) {
                holder.subtext.setVisibility(View.VISIBLE);
                String actorName = BinderFeedUtil.getActorFullName(feed.getOriginalFeed());
                String title = context.getString(R.string._added, actorName);
                holder.subtext.setText(title);
            } else {
                holder.subtext.setVisibility(View.GONE);
            }
        }

        if (holder.todoContent != null) {
            holder.todoContent.showSpacer(false);
        }
    }

    /**
     * Same steps as the other update handlers with the Deleted label; bindTodoFeed also hides the
     * activity badge for this type.
     */
    private void bindTodoDeleted(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (holder.todoActionContent != null) {
            holder.todoActionContent.setVisibility(View.VISIBLE);
            holder.todoActionContent.showSpacer(false);
            holder.todoActionContent.setAction(R.string.Deleted);
            if (holder.subtext != null) {
                holder.subtext.setVisibility(View.VISIBLE);
                String actorName = BinderFeedUtil.getActorFullName(feed.getOriginalFeed());
                String title = context.getString(R.string._updated_, actorName);
                holder.subtext.setText(title);
            }
        }

        if (holder.todoContent != null) {
            holder.todoContent.showSpacer(false);
        }
    }

    /**
     * Unlike the other handlers, the subtext is set even when the action view is missing. The
     * comment text goes to the action view only when the to-do comment exists and its text is
     * non-empty.
     */
    private void bindTodoCommented(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (holder.todoActionContent != null) {
            holder.todoActionContent.setVisibility(View.VISIBLE);
            holder.todoActionContent.showSpacer(false);
            BinderComment todoComment = feed.getOriginalFeed().getTodoComment();
            if (todoComment != null) {
                String comment = todoComment.getText();
                if (!TextUtils.isEmpty(comment)) {
                    holder.todoActionContent.setComment(comment);
                }
            }
        }

        if (holder.subtext != null) {
            holder.subtext.setVisibility(View.VISIBLE);
            String actorName = BinderFeedUtil.getActorFullName(feed.getOriginalFeed());
            String title = context.getString(R.string._commented_, actorName);
            holder.subtext.setText(title);
        }

        if (holder.todoContent != null) {
            holder.todoContent.showSpacer(false);
        }
    }

    /**
     * A due date of 0 is the removed case; any other value is formatted by
     * AndroidUtils.formatDueDate into the Due_on_ text. Unlike its siblings it sets no subtext and
     * leaves the action view's spacer alone.
     */
    private void bindTodoDueDate(ViewHolder holder, DecoratedFeed feed, BinderTodo todo, Context context) {
        if (holder.todoContent != null) {
            holder.todoContent.showSpacer(false);
        }

        if (holder.todoActionContent != null) {
            holder.todoActionContent.setVisibility(View.VISIBLE);
            if (todo.getDueDate() == 0) {
                holder.todoActionContent.setAction(getContext().getString(R.string.due_date_was_removed));
            } else {
                holder.todoActionContent.setAction(getContext().getString(R.string.Due_on_,
                        AndroidUtils.formatDueDate(getContext(), todo.getDueDate())));
            }
        }
    }

    /**
     * Same steps as the other update handlers, with the fixed Updated_the_attachment label.
     */
    private void bindTodoAttachment(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (holder.todoActionContent != null) {
            holder.todoActionContent.setVisibility(View.VISIBLE);
            holder.todoActionContent.showSpacer(false);
            holder.todoActionContent.setAction(R.string.Updated_the_attachment);
            if (holder.subtext != null) {
                holder.subtext.setVisibility(View.VISIBLE);
                String actorName = BinderFeedUtil.getActorFullName(feed.getOriginalFeed());
                String title = context.getString(R.string._updated_, actorName);
                holder.subtext.setText(title);
            }
        }
        if (holder.todoContent != null) {
            holder.todoContent.showSpacer(false);
        }
    }

    /**
     * Same steps as the other update handlers, with the fixed updated_a_to_do_item label.
     */
    private void bindTodoItemUpdated(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (holder.todoActionContent != null) {
            holder.todoActionContent.setVisibility(View.VISIBLE);
            holder.todoActionContent.showSpacer(false);
            holder.todoActionContent.setAction(R.string.updated_a_to_do_item);
            if (holder.subtext != null) {
                holder.subtext.setVisibility(View.VISIBLE);
                String actorName = BinderFeedUtil.getActorFullName(feed.getOriginalFeed());
                String title = context.getString(R.string._updated_, actorName);
                holder.subtext.setText(title);
            }
        }
        if (holder.todoContent != null) {
            holder.todoContent.showSpacer(false);
        }
    }

    /**
     * A null affected user and one whose full name is empty both read as the assignee being
     * removed; otherwise the action names the new assignee through Assigned_to_.
     */
    private void bindTodoAssignee(ViewHolder holder, DecoratedFeed feed, BinderTodo todo, Context context) {
        if (holder.todoActionContent != null) {
            holder.todoActionContent.setVisibility(View.VISIBLE);
            holder.todoActionContent.showSpacer(false);
            BinderMember user = feed.getOriginalFeed().getEffectedUser();
            if (user != null) {
                String userName = UserNameUtil.getActorFullName(user);
                if (TextUtils.isEmpty(userName)) {
                    holder.todoActionContent.setAction(context.getString(R.string.Removed_the_assignee));
                } else {
                    holder.todoActionContent.setAction(context.getString(R.string.Assigned_to_, userName));
                }
            } else {
                holder.todoActionContent.setAction(context.getString(R.string.Removed_the_assignee));
            }
            if (holder.subtext != null) {
                holder.subtext.setVisibility(View.VISIBLE);
                String actorName = BinderFeedUtil.getActorFullName(feed.getOriginalFeed());
                String title = context.getString(R.string._updated_, actorName);
                holder.subtext.setText(title);
            }
        }
        if (holder.todoContent != null) {
            holder.todoContent.showSpacer(false);
        }
    }

    /**
     * Fills an email row: sender, subject, first-page thumbnail, and an attachment section. The
     * section starts collapsed as the tappable layout_attachment bar; once the feed is marked as
     * showing attachments, the bar hides and one inflated row per attachment is appended.
     */
    private void bindEmailFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null || holder == null) {
            return;
        }

        if (holder.actorName != null) {
            // The sender name falls back to the sender email when it is empty.
            String name = feed.getOriginalFeed().getSenderName();
            if (TextUtils.isEmpty(name)) {
                name = feed.getOriginalFeed().getSenderEmail();
            }

            holder.actorName.setText(name);
        }

        if (holder.text != null) {
            holder.text.setText(feed.getOriginalFeed().getEmailSubject());
        }

        bindPageThumb(holder, feed);
        bindAvatar(holder, feed);

        if (holder.attachmentLayout != null) {
            holder.attachmentLayout.setTag(feed);
        }

        // Hidden by default, then shown again below only for a collapsed feed that has
        // attachments.
        if (holder.attachmentLayout != null) {
            holder.attachmentLayout.setVisibility(View.GONE);
        }

        List<BinderResource> resList = feed.getOriginalFeed().getEmailAttachments();
        if (resList != null && !resList.isEmpty()) {
            // Expanded: the bar stays hidden and the attachment rows are rebuilt from scratch on
            // each bind, so a recycled row never keeps the previous email's attachments.
            if (feed.isShowingAttachment()) {
                if (holder.attachmentLayout != null) {
                    holder.attachmentLayout.setVisibility(View.GONE);
                }
                bindEmailAttachments(feed, holder);
            } else {
                if (holder.attachmentLayout != null) {
                    holder.attachmentLayout.setVisibility(View.VISIBLE);
                    // The bar is shown and stored on the feed through setTag.
                    feed.setTag(holder.attachmentLayout);
                }
                // Collapsed rows drop any attachment views left behind by a recycled row that was
                // expanded.
                removeAttachmentViews(holder);
            }
        } else {
            if (holder.attachmentLayout != null) {
                holder.attachmentLayout.setVisibility(View.GONE);
            }
            removeAttachmentViews(holder);
        }

        bindPinFavorite(holder, feed);
    }

    /**
     * Fills a meet row. The action button, subtext and scheduled-time line are hidden first; the
     * branch for the feed type then sets the headline and three flags that decide whether the
     * topic line shows, whether a start time with duration shows, and whether both are drawn as
     * active.
     */
    private void bindMeetFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }

        bindAvatar(holder, feed);
        if (holder.actionButton != null) {
            holder.actionButton.setVisibility(View.GONE);
        }
        if (holder.subtext != null) {
            holder.subtext.setVisibility(View.GONE);
        }
        if (holder.meetScheduledTime != null) {
            holder.meetScheduledTime.setVisibility(View.GONE);
        }
        bindActorName(holder, feed);
        // Defaults: topic shown, no time line, inactive. Branches that do not set a flag keep
        // these values.
        boolean bSmallTopicVisible = true;
        boolean bScheduledTimeVisible = false;
        boolean bMeetActive = false;
        BinderFeed originalFeed = feed.getOriginalFeed();
        // Stays empty; it is only passed as the argument of the Renamed_Meet text.
        String actorName = "";
        if (originalFeed != null) {
            int type = originalFeed.getType();
            if (type == 802) {
                if (holder.text != null) {
                    holder.text.setText(ApplicationDelegate.getString(R.string.Started_a_Meet));
                }
                // Meet status 20 counts as started here: Join Now appears and the time line stays
                // hidden. Any other status shows the time line and keeps the button hidden.
                boolean isStarted = originalFeed.getLastMeetStatus() == 20;
                bScheduledTimeVisible = !isStarted;
                bMeetActive = isStarted;
                if (holder.actionButton != null) {
                    holder.actionButton.setTag(feed);
                    holder.actionButton.setText(R.string.Join_Now);
                    holder.actionButton.setVisibility(isStarted ? View.VISIBLE : View.GONE);
                    ((BrandingStateButton) holder.actionButton).activate();
                }
                bSmallTopicVisible = true;
            } else if (type == 803) {
                if (holder.text != null) {
                    holder.text.setText(ApplicationDelegate.getString(R.string.Ended_Meet));
                }
                bSmallTopicVisible = true;
                bScheduledTimeVisible = false;
            } else if (type == 800) {
                if (holder.text != null) {
                    holder.text.setText(ApplicationDelegate.getString(R.string.Scheduled_a_Meet));
                }
                bSmallTopicVisible = true;
                bScheduledTimeVisible = true;
                // Scheduled, renamed and rescheduled meets count as active unless the meet was
                // deleted.
                bMeetActive = !originalFeed.isMeetDeleted();
            } else if (type == 804) {
                if (holder.text != null) {
                    holder.text.setText(R.string.Meet_recording_is_ready);
                }
                // The recording-ready row shows Play Now, using the button's deactivated style.
                if (holder.actionButton != null) {
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setTag(feed);
                    ((BrandingStateButton) holder.actionButton).deactivate();
                    holder.actionButton.setText(R.string.Play_Now);
                }
                bSmallTopicVisible = true;
            } else if (type == 805) {
                // Removed meets keep the defaults: topic shown, no time line, inactive.
                if (holder.text != null) {
                    holder.text.setText(ApplicationDelegate.getString(R.string.Removed_Meet));
                }
            } else if (type == 806) {
                if (holder.text != null) {
                    holder.text.setText(ApplicationDelegate.getString(R.string.Renamed_Meet, actorName));
                }
                bSmallTopicVisible = true;
                bScheduledTimeVisible = false;
                bMeetActive = !originalFeed.isMeetDeleted();
            } else if (type == 801) {
                if (holder.text != null) {
                    holder.text.setText(ApplicationDelegate.getString(R.string.Rescheduled_Meet));
                }
                bSmallTopicVisible = true;
                bScheduledTimeVisible = true;
                bMeetActive = !originalFeed.isMeetDeleted();
            }

            if (bSmallTopicVisible) {
                String topic = originalFeed.getMeetTopic();
                // An empty topic leaves the subtext hidden from the reset above. The indicator
                // drawable and the enabled state both follow bMeetActive.
                if (!TextUtils.isEmpty(topic) && holder.subtext != null) {
                    holder.subtext.setVisibility(View.VISIBLE);
                    holder.subtext.setCompoundDrawablesWithIntrinsicBounds(bMeetActive ? R.drawable.meet_active_small_indicator :
                            R.drawable.meet_deactive_small_indicator, 0, 0, 0);
                    holder.subtext.setEnabled(bMeetActive);
                    holder.subtext.setText(topic);
                }
            }

            if (bScheduledTimeVisible && holder.meetScheduledTime != null) {
                holder.meetScheduledTime.setVisibility(View.VISIBLE);
                holder.meetScheduledTime.setEnabled(bMeetActive);
                // Type 802 reaches here only when not started, and uses the recorded start and end
                // times; the other types use the scheduled ones. Duration is end minus start in
                // ms: 10:00 to 10:45 gives 2,700,000 ms for DurationUtils.format.
                if (type == 802) {
                    String strStartTime = DateUtils.formatDateTime(getContext(), originalFeed.getMeetStartedTime(),
                            0x11 | AndroidUtils.getSystemHourFormat(getContext()));
                    long lStartTime = originalFeed.getMeetStartedTime();
                    long lEndTime = originalFeed.getMeetEndedTime();
                    long duration = lEndTime - lStartTime;
                    holder.meetScheduledTime.setText(String.format("%s  •  %s", strStartTime, DurationUtils.format(getContext(), duration)));
                } else {
                    String strStartTime = DateUtils.formatDateTime(getContext(), originalFeed.getMeetScheduledStartTime(),
                            0x11 | AndroidUtils.getSystemHourFormat(getContext()));
                    long lStartTime = originalFeed.getMeetScheduledStartTime();
                    long lEndTime = originalFeed.getMeetScheduledEndTime();
                    long duration = lEndTime - lStartTime;
                    holder.meetScheduledTime.setText(String.format("%s  •  %s", strStartTime, DurationUtils.format(getContext(), duration)));
                }
            }
        }

        bindPinFavorite(holder, feed);
    }

    /**
     * The text shows the page URL from BinderFeedUtil, or an empty string when none. It is tagged
     * so a tap on the link reaches onClick with this feed.
     */
    private void bindUrlFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null || holder == null) {
            return;
        }

        bindAvatar(holder, feed);
        bindActorName(holder, feed);

        if (holder.text != null) {
            holder.text.setTag(feed);
            BinderFeed originalFeed = feed.getOriginalFeed();
            String url = BinderFeedUtil.getWebPageURLWithFeedObject(originalFeed);
            holder.text.setText(TextUtils.isEmpty(url) ? "" : url);
        }

        bindPinFavorite(holder, feed);
    }

    /**
     * Annotation rows show the page thumbnail with the fixed annotated_a_page caption.
     */
    private void bindAnnotationFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        bindPageThumb(holder, feed);
        bindAvatar(holder, feed);

        String text = context.getString(R.string.annotated_a_page);
        if (holder.text != null) {
            holder.text.setText(text);
        }
        bindActorName(holder, feed);

        bindPinFavorite(holder, feed);
    }

    /**
     * Fills a video row: name, thumbnail, play button, and upload and sending progress. The play
     * button hides while the file uploads and shows the stop icon while the feed's tag is
     * AudioFeedState.PLAYING.
     */
    private void bindVideoFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        bindActorName(holder, feed);

        bindPageThumb(holder, feed);

        bindFileName(holder, feed, context);

        bindAvatar(holder, feed);

        if (holder.playButton != null) {
            holder.playButton.setVisibility(feed.isFileUploading() ? View.GONE : View.VISIBLE);
            holder.playButton.setTag(feed);
        }

        // When the feed's tag is an AudioFeedState it holds the playback state; a tag of another
        // type leaves the play icon as it was.
        Object tag = feed.getTag();
        if (tag instanceof AudioFeedState) {
            AudioFeedState audioState = (AudioFeedState) tag;
            if (holder.playButton != null) {
                if (audioState == AudioFeedState.PLAYING) {
                    holder.playButton.setImageResource(R.drawable.stop_button);
                } else {
                    holder.playButton.setImageResource(R.drawable.play_button);
                }
            }
        }

        if (holder.annotate != null) {
            // This runs after bindPageThumb, whose bindActionButtons may have enabled annotate, so
            // video rows end up with annotate disabled.
            holder.annotate.setEnabled(false);
        }

        if (holder.note != null) {
            holder.note.setTag(feed);
            BinderPage page = feed.getOriginalFeed().getFirstPage();
            // Page type 70 hides the note button; the MXUICustomizer clip flag hides it for every
            // page.
            holder.note.setVisibility(page != null && page.getType() == 70 ? View.GONE : View.VISIBLE);
            if (MXUICustomizer.isClipForceInvisible()) {
                holder.note.setVisibility(View.GONE);
            }
        }

        // Show sending progress bar
        if (holder.pbSending != null) {
            // The sending spinner shows until the first page is a server page, and play stays
            // disabled while it shows. A feed with no first page counts as still sending.
            boolean isShowSending = true;
            BinderPage page = feed.getOriginalFeed().getFirstPage();
            if (page != null && page.isServerPage()) {
                isShowSending = false;
            }
            holder.pbSending.setVisibility(isShowSending ? View.VISIBLE : View.GONE);
            if (holder.playButton != null) {
                holder.playButton.setEnabled(!isShowSending);
            }
        }

        if (holder.cancelButton != null) {
            holder.cancelButton.setVisibility(feed.isFileUploading() ? View.VISIBLE : View.GONE);
        }

        if (holder.pbUploading != null) {
            holder.pbUploading.setVisibility(feed.isFileUploading() ? View.VISIBLE : View.GONE);
            // Total progress is truncated to int for the progress bar.
            holder.pbUploading.setProgress((int) feed.getOriginalFeed().getTotalProgress());
        }

        bindPinFavorite(holder, feed);
    }

    /**
     * Builds 'Name action:' or 'Name:'. For example, an actor named Sam with the description
     * 'added' gives 'Sam added:', and an empty description gives 'Sam:'.
     */
    private void bindActorName(ViewHolder holder, DecoratedFeed feed) {
        if (holder.actorName != null) {
            String actorName = BinderFeedUtil.getActorFullName(feed.getOriginalFeed());
            String des = describeFeedAction(feed);
            if (TextUtils.isEmpty(des)) {
                des = "";
            } else {
                des = " " + des;
            }
            holder.actorName.setText(actorName + des + ":");
        }
    }

    /**
     * Fills a file row. A feed not yet on the server shows the upload state: cancel, upload bar,
     * upload icon, hidden extra button. A server feed switches between the upload and finished
     * states by isProgressDone. This upload handling runs only in layouts that have an upload bar.
     */
    private void bindFileFeed(ViewHolder holder, DecoratedFeed feed) {
        BinderFeed objectFeed = feed.getOriginalFeed();
        boolean isProgressDone = feed.isProgressDone();
        if (holder.pbUploading != null) {
            if (!objectFeed.isServerFeed()) {
                if (holder.cancelButton != null) {
                    holder.cancelButton.setVisibility(View.VISIBLE);
                }

                holder.pbUploading.setVisibility(View.VISIBLE);
                if (holder.pic != null) {
                    holder.pic.setImageResource(R.drawable.chat_file_upload);
                }
                if (holder.text != null) {
                    holder.text.setVisibility(View.GONE);
                }

                if (holder.extraButton != null) {
                    holder.extraButton.setVisibility(View.GONE);
                    // show sending progress bar
                    if (holder.pbSending != null) {
                        holder.pbSending.setVisibility(View.VISIBLE);
                    }
                }

                // Sub type 4 also shows the file name during upload; sub types 2 and 3 update
                // progress without it; other sub types leave the bar's progress as it was.
                int subType = BinderFeedUtil.getFeedPageCreateSubType(objectFeed);

                if (subType == 4) {
                    if (holder.text != null) {
                        holder.text.setVisibility(View.VISIBLE);
                    }
                    holder.pbUploading.setProgress((int) objectFeed.getTotalProgress());
                } else if (subType == 2 || subType == 3) {
                    holder.pbUploading.setProgress((int) objectFeed.getTotalProgress());
                }
            } else {
                if (holder.pic != null) {
                    // Server feeds show the generic file icon once progress is done, and the
                    // upload icon before that.
                    holder.pic.setImageResource(isProgressDone ? R.drawable.chat_file_unknown : R.drawable.chat_file_upload);
                }

                if (holder.text != null) {
                    holder.text.setVisibility(View.VISIBLE);
                }

                // The extra button, cancel button, upload bar and sending spinner all follow
                // isProgressDone, so a finished file shows only the extra button.
                if (holder.extraButton != null) {
                    holder.extraButton.setVisibility(isProgressDone ? View.VISIBLE : View.GONE);
                }

                holder.pbUploading.setVisibility(isProgressDone ? View.GONE : View.VISIBLE);
                holder.pbUploading.setProgress((int) objectFeed.getTotalProgress());
                if (holder.pbSending != null) {
                    holder.pbSending.setVisibility(isProgressDone ? View.GONE : View.VISIBLE);
                }

                if (holder.cancelButton != null) {
                    holder.cancelButton.setVisibility(isProgressDone ? View.GONE : View.VISIBLE);
                }
            }
        }

        if (holder.extraButton != null) {
            holder.extraButton.setTag(feed);
        }

        String actorName = BinderFeedUtil.getActorFullName(feed.getOriginalFeed());
        if (TextUtils.isEmpty(actorName)) {
            actorName = "";
        }
        if (holder.text != null) {
            holder.text.setTag(feed);
            BinderResource boardResource = objectFeed.getResource();
            String fileName = null;
            if (boardResource != null) {
                fileName = boardResource.getName();
            }
            if (!TextUtils.isEmpty(fileName)) {
                holder.text.setText(fileName);
            } else {
                holder.text.setText("");
            }
        }

        bindActorName(holder, feed);

        // Runs after the icon choice above, so a first page's thumbnail replaces the generic file
        // icon when one is present.
        if (holder.pic != null) {
            BinderPage page = objectFeed.getFirstPage();
            if (page != null) {
                MXImageLoader.loadPageThumbnail(holder.pic, page.getThumbnailPath());
            }
        }

        bindAvatar(holder, feed);

        bindPinFavorite(holder, feed);
    }

    /**
     * Fills a picture or note row: progress indicators, thumbnail, name, avatar, comment count,
     * page badge, and pin and favorite markers.
     */
    private void bindPicFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        BinderFeed originalFeed = feed.getOriginalFeed();

        boolean isProgressDone = feed.isProgressDone();

        // The sending spinner follows isProgressDone, while cancel and the upload bar follow
        // isFileUploading; the feed reports these two flags separately.
        if (holder.pbSending != null) {
            holder.pbSending.setVisibility(isProgressDone ? View.GONE : View.VISIBLE);
        }

        if (holder.cancelButton != null) {
            holder.cancelButton.setVisibility(feed.isFileUploading() ? View.VISIBLE : View.GONE);
        }

        if (holder.pbUploading != null) {
            holder.pbUploading.setVisibility(feed.isFileUploading() ? View.VISIBLE : View.GONE);
            holder.pbUploading.setProgress((int) originalFeed.getTotalProgress());
        }

        bindPageThumb(holder, feed);
        bindActorName(holder, feed);
        bindFileName(holder, feed, context);
        bindAvatar(holder, feed);

        bindCommentCount(holder, feed);

        bindPageIndicator(holder, feed.getOriginalFeed());
        bindPinFavorite(holder, feed);

        if (holder.note != null) {
            holder.note.setTag(feed);
        }
    }

    /**
     * Page type 0 gets the whiteboard_indicator drawable and type 20 the note_indicator drawable.
     * Any other page type, a missing page, or a feed type rejected by shouldShowPageIndicator
     * hides the badge.
     */
    private void bindPageIndicator(ViewHolder holder, BinderFeed feed) {
        if (holder.pageIndicator == null || feed == null) {
            return;
        }

        if (shouldShowPageIndicator(feed)) {
            holder.pageIndicator.setVisibility(View.VISIBLE);

        } else {
            holder.pageIndicator.setVisibility(View.GONE);
            return;
        }

        BinderPage cpage = feed.getFirstPage();

        if (cpage == null) {
            holder.pageIndicator.setVisibility(View.GONE);
            return;
        }

        int boardPageType = cpage.getType();
        if (boardPageType == 0) {
            holder.pageIndicator.setImageResource(R.drawable.whiteboard_indicator);
        } else if (boardPageType == 20) {
            holder.pageIndicator.setImageResource(R.drawable.note_indicator);
        } else {
            holder.pageIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Feed type 200 allows the badge unless its page-create sub type is 5 or 6; the listed types
     * refuse it; any unlisted type allows it. For example, type 240 returns true and 250 returns
     * false.
     */
    private boolean shouldShowPageIndicator(BinderFeed feedObject) {
        if (feedObject == null) {
            return false;
        }

        int feedType = feedObject.getType();
        switch (feedType) {
            case 200:
                int subType = BinderFeedUtil.getFeedPageCreateSubType(feedObject);
                if (5 == subType) {
                    return false;
                } else if (6 == subType) {
                    return false;
                }

                return true;

            case 100:
            case 101:
            case 102:
            case 250:
            case 270:
            case 271:
            case 272:
            case 500:
            case 501:
            case 502:
            case 503:
            case 504:
            case 505:
            case 506:
            case 700:
            case 701:
            case 702:
            case 703:
                return false;
        }

        return true;
    }

    /**
     * A count of 0 or less clears the text instead of showing 0.
     */
    private void bindCommentCount(ViewHolder holder, DecoratedFeed feed) {
        if (holder.commentNumber != null) {
            int count = feed.getOriginalFeed().getPageCommentCount();
            if (count > 0) {
                holder.commentNumber.setText(String.valueOf(feed.getOriginalFeed().getPageCommentCount()));
            } else {
                holder.commentNumber.setText("");
            }
        }
    }

    /**
     * Sets the title to the feed's file name. Without one, a first page of type 0 shows the
     * Whiteboard label, and anything else leaves the previous text in place.
     */
    private void bindFileName(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (holder.text == null) {
            return;
        }

        if (feed != null && feed.getOriginalFeed() != null) {
            String fileName = feed.getOriginalFeed().getFileName();
            if (!TextUtils.isEmpty(fileName)) {
                holder.text.setText(fileName);
            } else {
                BinderPage firstPage = feed.getOriginalFeed().getFirstPage();
                if (firstPage != null && firstPage.getType() == 0) {
                    holder.text.setText(this.context.getString(R.string.Whiteboard));
                }
            }
        }
    }

    /**
     * Returns the verb phrase placed after the actor name, or an empty string when none applies. A
     * missing first page counts as page type 1, which picks the plain 'added' phrase for feed
     * types 200 and 201.
     */
    private String describeFeedAction(DecoratedFeed feed) {
        String des = "";
        BinderPage page = feed.getOriginalFeed().getFirstPage();
        int type = 1;
        if (page != null) {
            type = page.getType();
        }
        if (feed.getOriginalFeed().getType() == 230) {
            // no description for this feed type
        } else if (feed.getOriginalFeed().getType() == 200
                || feed.getOriginalFeed().getType() == 201) {
            // Page type 70 reads as creating a clip and 60 as adding a web link.
            if (type == 70) {
                des = ApplicationDelegate.getString(R.string.created_a_clip__);
            } else if (type == 60) {
                des = ApplicationDelegate.getString(R.string.added_a_web_link);
            } else {
                des = ApplicationDelegate.getString(R.string.added);
            }
        } else if (feed.getOriginalFeed().getType() == 260) {
            BinderComment pageComment = feed.getOriginalFeed().getPageComment();
            if (pageComment != null) {
                if (pageComment.hasMedia()) {
                    des = ApplicationDelegate.getString(R.string.added_a_voice_comment_);
                } else if (pageComment.isDeleted()) {
                    des = ApplicationDelegate.getString(R.string.deleted_a_comment);
                } else {
                    des = ApplicationDelegate.getString(R.string.commented);
                }
            }
        } else if (feed.getOriginalFeed().getType() == 240
                && feed.getFeedType() == 12) {
            des = ApplicationDelegate.getString(R.string.updated_a_Note_);
        }
        return des;
    }

    /**
     * Info rows are a single line: the short actor name, then the provider's text. For example,
     * name 'Sam' and text 'joined' give 'Sam joined'.
     */
    private void bindActorInfo(ViewHolder holder, DecoratedFeed feed, Context context) {
        BinderFeed originalFeed = feed.getOriginalFeed();

        String info = dataProvider.getFeedContentText(originalFeed);
        String actorName = BinderFeedUtil.getActorName(originalFeed);
        if (holder.text != null) {
            holder.text.setText(String.format("%s %s", actorName, info));
        }
    }

    /**
     * Like bindActorInfo but laid out as a normal message: the provider's text is the body, with
     * the name, avatar and markers bound as for other rows.
     */
    private void bindInfoFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        BinderFeed originalFeed = feed.getOriginalFeed();

        String info = dataProvider.getFeedContentText(originalFeed);
        if (holder.text != null) {
            holder.text.setText(info);
        }

        bindActorName(holder, feed);

        bindAvatar(holder, feed);

        bindPinFavorite(holder, feed);
    }

    /**
     * Fills a voice comment on a page. The state comes from the feed's tag: NORMAL and DOWNLOAD
     * show the play icon, the clip length and an empty bar; PLAYING and RECORDING show their icon
     * and hand the bar and length label to the listener; any other state blanks the row.
     */
    private void bindAudioCommentFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        BinderComment boardComment = feed.getOriginalFeed().getPageComment();
        if (boardComment == null) {
            return;
        }

        // A deleted comment hides the attachment container and skips the file name.
        if (boardComment.isDeleted()) {
            holder.attachmentContainer.setVisibility(View.GONE);
        } else {
            holder.attachmentContainer.setVisibility(View.VISIBLE);
            bindFileName(holder, feed, context);
        }

        // Defaults to NORMAL when the feed's tag is not an AudioFeedState.
        AudioFeedState audioState = AudioFeedState.NORMAL;
        long mediaLength = boardComment.getMediaDuration();

        Object tag = feed.getTag();
        if (tag instanceof AudioFeedState) {
            audioState = (AudioFeedState) tag;
        }

        // The sending spinner shows only while downloading.
        if (holder.pbSending != null) {
            holder.pbSending.setVisibility(audioState == AudioFeedState.DOWNLOAD ? View.VISIBLE : View.GONE);
        }

        if (audioState == AudioFeedState.NORMAL) {
            holder.ivPlay.setImageResource(R.drawable.chat_play);

            String audioLength = DateFormatUtils.format(mediaLength, M_SS);

            holder.tvMediaLen.setText(audioLength);
            holder.pbAudioProgress.setProgress(0);
            holder.pbAudioProgress.setTag(feed);
        } else if (audioState == AudioFeedState.DOWNLOAD) {
            holder.ivPlay.setImageResource(R.drawable.chat_play);
            String audioLength = DateFormatUtils.format(mediaLength, M_SS);
            holder.tvMediaLen.setText(audioLength);
            holder.pbAudioProgress.setProgress(0);
            holder.pbAudioProgress.setTag(feed);
        } else if (audioState == AudioFeedState.PLAYING) {
            holder.ivPlay.setImageResource(R.drawable.chat_stop);
            holder.pbAudioProgress.setTag(feed);
            if (notification != null) {
                // While playing, the listener drives the bar and label; without a listener they
                // keep whatever values they last had.
                notification.onProgressbarUpdate(holder.pbAudioProgress, holder.tvMediaLen, false);
            }
        } else if (audioState == AudioFeedState.RECORDING) {
            holder.ivPlay.setImageResource(R.drawable.chat_recording);
            holder.pbAudioProgress.setTag(feed);
            if (notification != null) {
                notification.onProgressbarUpdate(holder.pbAudioProgress, holder.tvMediaLen, false);
            }
        } else {
            holder.ivPlay.setImageResource(0);
            holder.tvMediaLen.setText("0");
            holder.pbAudioProgress.setProgress(0);
        }

        bindCommentCount(holder, feed);
        bindActorName(holder, feed);
        bindPageThumb(holder, feed);
        bindAvatar(holder, feed);

        if (holder.note != null) {
            holder.note.setTag(feed);
        }

        bindPinFavorite(holder, feed);
    }

    /**
     * Comment rows switch between two children of the info ViewSwitcher: child 1 for a deleted
     * comment, with a small thumbnail and 'Name deleted a comment'; child 0 for a live comment,
     * with its text and the full thumbnail.
     */
    private void bindCommentFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        String comment = null;
        // With no page comment the text is empty and the live-comment child is shown.
        BinderComment boardComment = feed.getOriginalFeed().getPageComment();
        if (boardComment != null) {
            comment = boardComment.getText();
        } else {
            comment = "";
        }

        if (boardComment != null && boardComment.isDeleted()) {
            if (holder.layoutInfoHolder != null) {
                ((ViewSwitcher) holder.layoutInfoHolder).setDisplayedChild(1);
            }

            if (holder.extraInfo1 != null) {
                holder.extraInfo1.setText("");
            }

            if (holder.textSmall != null) {
                String nameplus = BinderFeedUtil.getActorFullName(feed.getOriginalFeed());
                String title = nameplus + " " + context.getString(R.string.deleted_a_comment);
                holder.textSmall.setText(title);
            }
            bindPicSmall(holder, feed);
        } else {
            if (holder.layoutInfoHolder != null) {
                ((ViewSwitcher) holder.layoutInfoHolder).setDisplayedChild(0);
            }

            if (holder.extraInfo1 != null) {
                holder.extraInfo1.setText(comment);
            }

            bindFileName(holder, feed, context);
            bindPageThumb(holder, feed);
        }

        bindCommentCount(holder, feed);
        bindActorName(holder, feed);
        bindAvatar(holder, feed);
        bindPageIndicator(holder, feed.getOriginalFeed());

        if (holder.note != null) {
            holder.note.setTag(feed);
        }

        bindPinFavorite(holder, feed);

        // Page types 70 and 30 hide the note button; the MXUICustomizer clip flag hides it for
        // every page.
        if (holder.note != null) {
            holder.note.setTag(feed);
            BinderPage page = feed.getOriginalFeed().getFirstPage();
            holder.note.setVisibility(page != null && (page.getType() == 70 || page.getType() == 30) ? View.GONE :
                    View.VISIBLE);
            if (MXUICustomizer.isClipForceInvisible()) {
                holder.note.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Voice messages share updateAudioState with pinned audio; the clip length is written into the
     * row's timer label, held in holder.text.
     */
    private void bindVoiceFeed(ViewHolder holder, DecoratedFeed feed) {
        bindAvatar(holder, feed);
        updateAudioState(holder, feed);

        bindPinFavorite(holder, feed);
        bindActorName(holder, feed);
    }

    /**
     * Sets the play icon, length label, progress bar and spinners for a voice clip. The duration
     * comes from the binder comment, or 0 without one; the state comes from getAudioState,
     * defaulting to NORMAL. Unlike bindAudioCommentFeed it writes the length into holder.text and
     * also drives the slide-up tip.
     */
    private void updateAudioState(ViewHolder holder, DecoratedFeed feed) {
        long mediaLength = 0;
        BinderComment comment = feed.getOriginalFeed().getBinderComment();
        if (comment != null) {
            mediaLength = comment.getMediaDuration();
        }

        BinderFeed originalFeed = feed.getOriginalFeed();

        AudioFeedState audioState = feed.getAudioState() == null ? AudioFeedState.NORMAL :
                feed.getAudioState();
        if (audioState == AudioFeedState.NORMAL) {
            if (holder.slideUpTip != null) {
                holder.slideUpTip.setVisibility(View.GONE);
            }

            holder.ivPlay.setImageResource(R.drawable.chat_play);

            String audioLength = DateFormatUtils.format(mediaLength, M_SS);

            holder.text.setText(audioLength);
            holder.pbAudioProgress.setProgress(0);
            holder.pbAudioProgress.setTag(feed);
            // In NORMAL the spinner marks a message that is not yet a server feed.
            if (holder.pbSending != null) {
                holder.pbSending.setVisibility(originalFeed.isServerFeed() ? View.GONE :
                        View.VISIBLE);
            }
        } else if (audioState == AudioFeedState.DOWNLOAD) {
            holder.ivPlay.setImageResource(R.drawable.chat_play);
            if (holder.pbSending != null) {
                holder.pbSending.setVisibility(View.VISIBLE);
            }

            String audioLength = DateFormatUtils.format(mediaLength, M_SS);
            holder.text.setText(audioLength);
            holder.pbAudioProgress.setProgress(0);
            holder.pbAudioProgress.setTag(feed);
        } else if (audioState == AudioFeedState.PLAYING) {
            holder.ivPlay.setImageResource(R.drawable.chat_stop);
            if (holder.pbSending != null) {
                holder.pbSending.setVisibility(View.GONE);
            }
            holder.pbAudioProgress.setTag(feed);
            // PLAYING and RECORDING hand the bar and the timer label to the listener to update.
            if (notification != null) {
                notification.onProgressbarUpdate(holder.pbAudioProgress, holder.text, false);
            }
        } else if (audioState == AudioFeedState.RECORDING) {
            // The slide-up tip shows only while recording and hides in NORMAL; DOWNLOAD and
            // PLAYING leave it as it was.
            if (holder.slideUpTip != null) {
                holder.slideUpTip.setVisibility(View.VISIBLE);
            }

            holder.ivPlay.setImageResource(R.drawable.chat_recording);
            if (holder.pbSending != null) {
                holder.pbSending.setVisibility(View.GONE);
            }
            holder.pbAudioProgress.setTag(feed);
            if (notification != null) {
                notification.onProgressbarUpdate(holder.pbAudioProgress, holder.text, false);
            }
        } else {
            holder.ivPlay.setImageResource(0);
            holder.text.setText("0");
            holder.pbAudioProgress.setProgress(0);
            if (holder.pbSending != null) {
                holder.pbSending.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The pin and favorite markers follow the feed's flags on every bind, replacing the hidden
     * state set by bindCommonFooter.
     */
    private void bindPinFavorite(ViewHolder holder, DecoratedFeed feed) {
        if (feed == null) {
            return;
        }
        if (holder.pin != null) {
            holder.pin.setVisibility(feed.getOriginalFeed().isPinned() ? View.VISIBLE : View.GONE);
        }
        if (holder.favorite != null) {
            holder.favorite.setVisibility(feed.getOriginalFeed().isFavorite() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Rich text is converted from BBCode to HTML directly, with auto-linking off so links come
     * from the HTML. Plain text is HTML-escaped first, so a character such as < in a message is
     * shown as typed, then converted, with auto-linking of web and email addresses switched on.
     */
    private void bindTalkFeed(ViewHolder holder, DecoratedFeed feed) {
        BinderComment comment = feed.getOriginalFeed().getBinderComment();
        if (comment != null) {
            if (comment.hasRichText()) {
                holder.text.setAutoLinkMask(0);
                ((HtmlTextView) holder.text).setHtmlFromString(BBCodeParse.bbcode2Html(comment.getRichText()),
                        new HtmlTextView.LocalImageGetter());
            } else {
                if (holder.text != null) {
                    String originalText = comment.getText();
                    if (originalText != null) {
                        String html = BBCodeParse.bbcode2Html(TextUtils.htmlEncode(originalText));
                        holder.text.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
                        ((HtmlTextView) holder.text).setHtmlFromString(html, new HtmlTextView.LocalImageGetter());
                    }
                }
            }
        } else {
            if (holder.text != null) {
                holder.text.setText("");
            }
        }
        bindAvatar(holder, feed);
        bindActorName(holder, feed);

        if (holder.pbSending != null) {
            // The sending spinner shows until the feed is a server feed.
            holder.pbSending.setVisibility(feed.getOriginalFeed().isServerFeed() ? View.GONE : View.VISIBLE);
        }

        bindPinFavorite(holder, feed);
    }

    /**
     * Own rows hide the avatar except email rows (feed type 10), which show the sender. Other rows
     * tag the avatar with the feed for AVATAR and AVATAR_LONG. A null actor gives a null picture
     * path and skips the presence dot, which also needs the online-indicator feature.
     */
    private void bindAvatar(ViewHolder holder, DecoratedFeed feed) {
        if (holder.avatar == null) {
            return;
        }

        if (feed.isMyself() && feed.getFeedType() != 10) {
            holder.avatar.setVisibility(View.GONE);
        } else {
            holder.avatar.setTag(feed);
            BinderFeed originalFeed = feed.getOriginalFeed();
            String path = null;
            BinderMember user = originalFeed.getActor();
            if (user != null) {
                path = user.getPicture();
            }
            holder.avatar.getAvatarView().setBackgroundResource(R.drawable.avatar_view_background);
            holder.avatar.setAvatarPicture(path, UserNameUtil.getInitials(user));
            if (user != null) {
                holder.avatar.showPresence(user.isOnline() && MXUIFeatureConfig.hasOnLineIndicator());
            }
        }
    }

    /**
     * Shows the small thumbnail used by deleted comments. It falls back to a whiteboard
     * placeholder when there is no thumbnail path, and is hidden when there is no first page.
     */
    private void bindPicSmall(ViewHolder holder, DecoratedFeed feed) {
        BinderPage page = feed.getOriginalFeed().getFirstPage();
        String picPath = null;
        if (page != null) {
            picPath = page.getThumbnailPath();
        }
        holder.picSmall.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(picPath)) {
            if (page != null) {
                holder.picSmall.setImageDrawable(BinderPageUtil.createWhiteboardHolder(page));
            } else {
                holder.picSmall.setVisibility(View.GONE);
            }
        } else {
            MXImageLoader.loadPageThumbnail(holder.picSmall, picPath);
        }
    }

    /**
     * Loads the first page into holder.pic through Glide, with a whiteboard placeholder, centre
     * crop, a cross-fade, and a PageThumbKey signature that makes up part of Glide's cache key. It
     * then sets the action buttons' enabled states and tags them so their clicks lead back to this
     * feed.
     */
    private void bindPageThumb(ViewHolder holder, DecoratedFeed feed) {
        BinderFeed originalFeed = feed.getOriginalFeed();
        BinderPage page = originalFeed.getFirstPage();
        if (page == null) {
            holder.pic.setVisibility(View.GONE);
        } else {
            holder.pic.setVisibility(View.VISIBLE);
            Drawable placeholder = BinderPageUtil.createWhiteboardHolder(page);
            // load the page thumbnail keyed by the page, with a whiteboard placeholder
            RequestBuilder thumbRequest = Glide.with(ApplicationDelegate.getContext()).asDrawable().load(page);
            RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE);
            thumbRequest.apply(RequestOptions.signatureOf(PageThumbKey.obtain(page)).centerCrop().placeholder(placeholder)).transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.pic);
        }

        bindActionButtons(holder, originalFeed);

        if (holder.annotate != null) {
            holder.annotate.setTag(feed);
        }

        if (holder.comment != null) {
            holder.comment.setTag(feed);
        }

        if (holder.share != null) {
            holder.share.setTag(feed);
        }

        if (holder.extraButton != null) {
            holder.extraButton.setTag(feed);
        }
    }

    /**
     * Annotate follows the provider's per-feed canAnnotate; comment and note follow the
     * binder-wide canWrite.
     */
    private void bindActionButtons(ViewHolder holder, BinderFeed feed) {
        if (feed == null) {
            return;
        }

        if (holder.annotate != null) {
            holder.annotate.setEnabled(dataProvider.canAnnotate(feed));
        }

        if (holder.comment != null) {
            holder.comment.setEnabled(dataProvider.canWrite());
        }

        if (holder.note != null) {
            holder.note.setEnabled(dataProvider.canWrite());
        }
    }

    /**
     * Shows a timestamp on flagged rows only. Positions beyond the flag list, such as items added
     * since the last updateTimeStamp, keep the timestamp view as it was.
     */
    private void bindTimestamp(ViewHolder holder, int position, Context context, BinderFeed feed) {
        if (holder.timestamp != null && position < timestampFlags.size()) {
            if (timestampFlags.get(position)) {
                long time = feed.getTimestamp();
                long currentTime = System.currentTimeMillis();
                // Day numbers are local milliseconds divided by 86,400,000. With a raw offset of
                // +1 hour, 23:30 UTC becomes 00:30 local and falls on the next day number.
                int feedDate = (int) ((time + TimeZone.getDefault().getRawOffset()) / 1000 / 60 / 60 / 24);
                int currentDate = (int) ((currentTime + TimeZone.getDefault().getRawOffset()) / 1000 / 60 / 60 / 24);
                String formatedTime = "";
                // On the same local day only the time is shown; otherwise the date is added. Both
                // DateUtils flag sets are ORed with the hour format from AndroidUtils.
                if (feedDate == currentDate) {
                    formatedTime = DateUtils.formatDateTime(context, time, 0x101 | AndroidUtils.getSystemHourFormat(getContext()));
                } else {
                    formatedTime = DateUtils.formatDateTime(context, time, 0x115 | AndroidUtils.getSystemHourFormat(getContext()));
                }
                holder.timestamp.setText(formatedTime);
                holder.timestamp.setVisibility(View.VISIBLE);
            } else {
                holder.timestamp.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflates the layout for the item's feed type, the _to variant for own rows and _from for
     * others', and caches the children it needs in a new ViewHolder. Children given listeners send
     * events back to this adapter. Several are dereferenced at once, so those ids must exist in
     * the layouts.
     */
    @Override
    protected View newView(Context context, int pos, ViewGroup parent, int resource) {
        DecoratedFeed feed = getItem(pos);
        View convertView = null;
        ViewHolder holder = new ViewHolder();
        switch (feed.getFeedType()) {
            case 0: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_audio_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_audio_from, null);
                }

                // The slide-up tip is only toggled by updateAudioState while recording.
                holder.slideUpTip = convertView.findViewById(R.id.tv_slide_up_to_cancel);

                holder.ivPlay = (ImageView) convertView.findViewById(R.id.iv_play_btn);
                holder.ivPlay.setOnClickListener(this);
                holder.pbSending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                holder.pbAudioProgress = (ProgressBar) convertView.findViewById(R.id.pb_audio_progressing);
                // The voice row's timer label is held in holder.text, where updateAudioState
                // writes the clip length.
                holder.text = (TextView) convertView.findViewById(R.id.tv_timer_conter);

                holder.actorName = (TextView) convertView.findViewById(R.id.tv_actor_name);

                bindCommonFooter(holder, convertView);
                break;
            }
            case 1: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_talk_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_talk_from, null);
                }

                holder.pbSending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                holder.text = (TextView) convertView.findViewById(R.id.tv_talk_content);
                holder.actorName = (TextView) convertView.findViewById(R.id.tv_actor_name);
                // LinkMovementMethod makes the links produced by bindTalkFeed's HTML and
                // auto-linking tappable.
                holder.text.setMovementMethod(LinkMovementMethod.getInstance());
                holder.layoutInfoHolder = (ViewGroup) convertView.findViewById(R.id.layout_info_container);
                // The talk bubble only gets a long-click listener; taps on it are not routed
                // through onClick.
                holder.layoutInfoHolder.setOnLongClickListener(this);
                bindCommonFooter(holder, convertView);
                break;
            }
            case 2: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_comment_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_comment_from, null);
                }
                holder.extraInfo1 = (TextView) convertView.findViewById(R.id.tv_comment);
                holder.pic = (ImageView) convertView.findViewById(R.id.iv_pic_src);
                holder.picSmall = (ImageView) convertView.findViewById(R.id.iv_pic_src_small);
                holder.pageIndicator = (ImageView) convertView.findViewById(R.id.page_indicator);
                holder.layoutInfoHolder = (ViewGroup) convertView.findViewById(R.id.layout_info_container);
                // A tap on the comment bubble reaches onClick as layout_info_container, which
                // sends COMMENT for feed type 2.
                holder.layoutInfoHolder.setOnClickListener(this);
                holder.layoutInfoHolder.setOnLongClickListener(this);

                holder.attachmentContainer = (LinearLayout) convertView.findViewById(R.id.layout_bottom_buttons);
                bindExtraButton(holder, convertView);
                bindAnnotateButton(holder, convertView);
                bindCommentButton(holder, convertView);
                bindNoteButton(holder, convertView);
                bindTitleViews(holder, convertView);
                bindCommonFooter(holder, convertView);
                break;
            }
            case 3: {
                // Info rows have no common footer, so there is no avatar, pin or favorite; only
                // the text and timestamp are bound.
                convertView = View.inflate(parent.getContext(), R.layout.row_chat_info, null);
                holder.text = (TextView) convertView.findViewById(R.id.tv_text_info);
                holder.timestamp = (TextView) convertView.findViewById(R.id.tv_timer_stamp);
                break;
            }
            case 4: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_file_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_file_from, null);
                }

                holder.pbUploading = (ProgressBar) convertView.findViewById(R.id.pb_uploading);
                holder.pbSending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                // Cancel is optional in this layout. It is the one click that onClick handles
                // before its progress check, so an upload can be stopped part way.
                holder.cancelButton = (ImageView) convertView.findViewById(R.id.iv_cancel);
                if (holder.cancelButton != null) {
                    holder.cancelButton.setOnClickListener(this);
                }
                holder.pic = (ImageView) convertView.findViewById(R.id.iv_file_icon);
                holder.text = (TextView) convertView.findViewById(R.id.tv_file_name);
                holder.actorName = (TextView) convertView.findViewById(R.id.tv_actor_name);
                holder.layoutInfoHolder = (ViewGroup) convertView.findViewById(R.id.layout_info_container);
                holder.layoutInfoHolder.setOnClickListener(this);
                holder.layoutInfoHolder.setOnLongClickListener(this);

                bindExtraButton(holder, convertView);
                bindCommonFooter(holder, convertView);
                break;
            }
            case 5: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_video_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_video_from, null);
                }
                holder.pbUploading = (ProgressBar) convertView.findViewById(R.id.pb_uploading);
                holder.pbSending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                // The video play button is dereferenced at once, so the video layouts must contain
                // it.
                holder.playButton = (ImageView) convertView.findViewById(R.id.iv_video_play_btn);
                holder.playButton.setOnClickListener(this);
                holder.cancelButton = (ImageView) convertView.findViewById(R.id.iv_cancel);
                if (holder.cancelButton != null) {
                    holder.cancelButton.setOnClickListener(this);
                }
                holder.pic = (ImageView) convertView.findViewById(R.id.iv_video_src);
                holder.layoutInfoHolder = (ViewGroup) convertView.findViewById(R.id.layout_info_container);
                holder.layoutInfoHolder.setOnClickListener(this);
                holder.layoutInfoHolder.setOnLongClickListener(this);
                holder.actorName = (TextView) convertView.findViewById(R.id.tv_actor_name);

                bindTitleViews(holder, convertView);
                bindExtraButton(holder, convertView);
                bindAnnotateButton(holder, convertView);
                bindCommentButton(holder, convertView);
                bindCommonFooter(holder, convertView);
                break;
            }
            case 6:
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_annotation_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_annotation_from, null);
                }
                holder.pic = (ImageView) convertView.findViewById(R.id.iv_pic_src);
                holder.layoutInfoHolder = (ViewGroup) convertView.findViewById(R.id.layout_info_container);
                holder.layoutInfoHolder.setOnClickListener(this);
                holder.layoutInfoHolder.setOnLongClickListener(this);
                holder.text = (TextView) convertView.findViewById(R.id.tv_text_info);
                holder.actorName = (TextView) convertView.findViewById(R.id.tv_actor_name);
                bindCommonFooter(holder, convertView);
                break;
            case 7: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_book_mark_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_book_mark_from, null);
                }
                // The link text doubles as the tap and long-press target, reaching onClick and
                // onLongClick as tv_book_mark.
                holder.text = (TextView) convertView.findViewById(R.id.tv_book_mark);
                if (holder.text != null) {
                    holder.text.setOnClickListener(this);
                    holder.text.setOnLongClickListener(this);
                }

                holder.actorName = (TextView) convertView.findViewById(R.id.tv_actor_name);

                bindCommonFooter(holder, convertView);
                break;
            }
            case 8:
            case 12: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_pic_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_pic_from, null);
                }
                holder.pbSending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                holder.pbUploading = (ProgressBar) convertView.findViewById(R.id.pb_uploading);
                holder.pic = (ImageView) convertView.findViewById(R.id.iv_pic_src);
                holder.cancelButton = (ImageView) convertView.findViewById(R.id.iv_cancel);
                if (holder.cancelButton != null) {
                    holder.cancelButton.setOnClickListener(this);
                }
                holder.layoutInfoHolder = (ViewGroup) convertView.findViewById(R.id.layout_info_container);
                holder.layoutInfoHolder.setOnClickListener(this);
                holder.layoutInfoHolder.setOnLongClickListener(this);
                holder.pageIndicator = (ImageView) convertView.findViewById(R.id.page_indicator);
                bindTitleViews(holder, convertView);
                bindExtraButton(holder, convertView);
                bindAnnotateButton(holder, convertView);
                bindCommentButton(holder, convertView);
                bindNoteButton(holder, convertView);

                bindCommonFooter(holder, convertView);
                break;
            }
            case 13: {
                // A bare progress bar with an empty holder; bindView has nothing to fill for this
                // type.
                convertView = new ProgressBar(context);
                break;
            }
            case 14: {
                convertView = View.inflate(parent.getContext(), R.layout.row_chat_beginning, null);
                holder.tvBinderTopic = (TextView) convertView.findViewById(R.id.tv_binder_topic);
                holder.tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
                holder.ivEdit = (ImageView) convertView.findViewById(R.id.iv_edit);
                holder.tvAddMembers = (TextView) convertView.findViewById(R.id.tv_add_members);
                // The beginning row's buttons have no feed tag, so onClick sends their types with
                // a null feed.
                holder.tvAddMembers.setOnClickListener(this);
                holder.tvAddService = (TextView) convertView.findViewById(R.id.tv_add_service);
                holder.tvAddService.setOnClickListener(this);
                holder.tvEmailToBinder = (TextView) convertView.findViewById(R.id.tv_email_to_binder);
                holder.tvEmailToBinder.setOnClickListener(this);
                holder.ivEdit.setOnClickListener(this);
                holder.lineView = convertView.findViewById(R.id.separator);
                break;
            }
            case 10: {
                // Email rows use the from layout even for own feeds, matching bindAvatar, which
                // keeps the avatar visible on own email rows.
                convertView = View.inflate(parent.getContext(), R.layout.row_chat_email_from, null);

                holder.actorName = (TextView) convertView.findViewById(R.id.tv_actor_name);
                holder.text = (TextView) convertView.findViewById(R.id.tv_email);
                holder.pic = (ImageView) convertView.findViewById(R.id.iv_pic_src);
                holder.layoutInfoHolder = (ViewGroup) convertView.findViewById(R.id.layout_info_container);
                holder.layoutInfoHolder.setOnClickListener(this);
                holder.layoutInfoHolder.setOnLongClickListener(this);
                holder.dropdownButton = (ImageView) convertView.findViewById(R.id.iv_email_attachment_dropdown);
                holder.attachmentLayout = (ViewGroup) convertView.findViewById(R.id.layout_attachment);
                holder.attachmentLayout.setOnClickListener(this);
                holder.attachmentContainer = (LinearLayout) convertView.findViewById(R.id.layout_attachment_container);
                bindCommonFooter(holder, convertView);
                break;
            }
            case 11: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_todo_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_todo_from, null);
                }
                holder.todoActivities = (TextView) convertView.findViewById(R.id.tv_todo_activities);
                // The activity badge and the container both send to-do events; the container also
                // takes long presses.
                holder.todoActivities.setOnClickListener(this);
                holder.todoContent = (TodoContent) convertView.findViewById(R.id.layout_todo_text_content);
                holder.todoActionContent = (TodoActionContent) convertView.findViewById(R.id.tv_todo_comments);

                holder.actorName = (TextView) convertView.findViewById(R.id.tv_actor_name);
                holder.todoContainer = (RelativeLayout) convertView.findViewById(R.id.layout_todo_container);
                if (holder.todoContainer != null) {
                    holder.todoContainer.setOnClickListener(this);
                    holder.todoContainer.setOnLongClickListener(this);
                }
                bindCommonFooter(holder, convertView);
                break;
            }
            case 9: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_meet_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_meet_from, null);
                }
                holder.layoutInfoHolder = (ViewGroup) convertView.findViewById(R.id.layout_info_container);
                holder.layoutInfoHolder.setOnClickListener(this);
                holder.layoutInfoHolder.setOnLongClickListener(this);
                holder.actorName = (TextView) convertView.findViewById(R.id.tv_actor_name);
                holder.text = (TextView) convertView.findViewById(R.id.tv_text_info);
                holder.subtext = (TextView) convertView.findViewById(R.id.tv_sub_info);
                holder.meetScheduledTime = (TextView) convertView.findViewById(R.id.tv_scheduled_time);
                holder.actionButton = (Button) convertView.findViewById(R.id.btn_action);
                // Hidden until bindMeetFeed decides the button applies to this meet type.
                holder.actionButton.setVisibility(View.GONE);
                holder.actionButton.setOnClickListener(this);
                bindCommonFooter(holder, convertView);
                break;
            }
            case 16: {
                // No children are cached, so the holder stays empty and bindView's timestamp step
                // does nothing for this row.
                convertView = View.inflate(parent.getContext(), R.layout.row_chat_unread_message_line, null);
                break;
            }
            case 15: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_audio_comment_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_audio_comment_from, null);
                }

                holder.ivPlay = (ImageView) convertView.findViewById(R.id.iv_play_btn);
                holder.ivPlay.setOnClickListener(this);
                holder.pic = (ImageView) convertView.findViewById(R.id.iv_pic_src);
                holder.pbAudioProgress = (ProgressBar) convertView.findViewById(R.id.pb_audio_progressing);
                holder.pbSending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                holder.tvMediaLen = (TextView) convertView.findViewById(R.id.tv_timer_conter);
                holder.layoutInfoHolder = (ViewGroup) convertView.findViewById(R.id.layout_info_container);
                holder.layoutInfoHolder.setOnClickListener(this);
                holder.layoutInfoHolder.setOnLongClickListener(this);

                holder.attachmentContainer = (LinearLayout) convertView.findViewById(R.id.layout_bottom_buttons);

                bindAnnotateButton(holder, convertView);
                bindCommentButton(holder, convertView);
                bindNoteButton(holder, convertView);
                bindTitleViews(holder, convertView);
                bindCommonFooter(holder, convertView);
                break;
            }
            case 17: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_pin_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_pin_from, null);
                }

                holder.tvAllPinnedItems = (TextView) convertView.findViewById(R.id.tv_all_pinned_items);
                holder.tvAllPinnedItems.setOnClickListener(this);
                holder.tvPinTitle = (TextView) convertView.findViewById(R.id.tv_pin_title);
                holder.tvPinSubtitle = (TextView) convertView.findViewById(R.id.tv_pin_subtitle);
                holder.tvPinContent = (TextView) convertView.findViewById(R.id.tv_pin_content);
                holder.pinContainer = (LinearLayout) convertView.findViewById(R.id.layout_pin_container);
                holder.pinContainer.setOnClickListener(this);
                holder.pinAudioContainer = (ViewGroup) convertView.findViewById(R.id.layout_audio_content);
                holder.pinPicContainer = (ViewGroup) convertView.findViewById(R.id.pic_container);
                holder.pic = (ImageView) convertView.findViewById(R.id.iv_pic_src);
                holder.ivPlay = (ImageView) convertView.findViewById(R.id.iv_play_btn);
                holder.ivPlay.setOnClickListener(this);
                // Pinned audio reuses updateAudioState, which writes the clip length into
                // holder.text, so the timer label is stored there.
                holder.text = (TextView) convertView.findViewById(R.id.tv_timer_conter);
                holder.actorName = (TextView) convertView.findViewById(R.id.tv_actor_name);
                holder.pbAudioProgress = (ProgressBar) convertView.findViewById(R.id.pb_audio_progressing);
                bindCommonFooter(holder, convertView);
                break;
            }
            case 18: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_info_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_info_from, null);
                }

                holder.text = (TextView) convertView.findViewById(R.id.tv_text_info);
                holder.actorName = (TextView) convertView.findViewById(R.id.tv_actor_name);

                bindCommonFooter(holder, convertView);
                break;
            }

            default: {
                // Unknown feed types get an empty layout with an empty holder.
                convertView = new RelativeLayout(parent.getContext());
            }
        }

        // The holder travels on the view's tag and is read back in bindView for every later item
        // that reuses this row.
        convertView.setTag(holder);
        // Registers the new row with ImageRecycler alongside this adapter.
        ImageRecycler.addAdapterView(this, convertView);
        return convertView;
    }

    /**
     * Overwrites actorName and text, so views found here replace any set earlier in the same case;
     * in the video case, text becomes tv_title.
     */
    private void bindTitleViews(ViewHolder holder, View convertView) {
        holder.actorName = (TextView) convertView.findViewById(R.id.tv_actor_name);
        holder.text = (TextView) convertView.findViewById(R.id.tv_title);
        holder.textSmall = (TextView) convertView.findViewById(R.id.tv_title_small);
    }

    private void bindAnnotateButton(ViewHolder holder, View convertView) {
        // The annotate button is dereferenced at once, so every layout using this helper must
        // contain it.
        holder.annotate = (ImageView) convertView.findViewById(R.id.iv_annotate_button);
        holder.annotate.setOnClickListener(this);
    }

    private void bindCommentButton(ViewHolder holder, View convertView) {
        holder.comment = (ImageView) convertView.findViewById(R.id.iv_comment_button);
        holder.comment.setOnClickListener(this);
        // The comment count label is optional; bindCommentCount checks it before use.
        holder.commentNumber = (TextView) convertView.findViewById(R.id.tv_comment_number);
    }

    private void bindExtraButton(ViewHolder holder, View convertView) {
        holder.extraButton = (ImageView) convertView.findViewById(R.id.iv_extra_button);
        if (holder.extraButton != null) {
            holder.extraButton.setOnClickListener(this);
        }
    }

    private void bindNoteButton(ViewHolder holder, View convertView) {
        holder.note = (ImageView) convertView.findViewById(R.id.iv_note_button);
        if (holder.note != null) {
            holder.note.setOnClickListener(this);
            // The note button's starting visibility follows the MXUICustomizer clip flag; bind
            // methods may hide it further by page type.
            holder.note.setVisibility(MXUICustomizer.isClipForceInvisible() ? View.GONE : View.VISIBLE);
        }
    }

    private void bindCommonFooter(ViewHolder holder, View convertView) {
        holder.avatar = (MXAvatarImageView) convertView.findViewById(R.id.avatar);
        if (holder.avatar != null) {
            // The avatar gets a white border of width 2 and listens for taps and long presses.
            holder.avatar.setBorder(2, getContext().getResources().getColor(R.color.white));
            holder.avatar.setOnClickListener(this);
            holder.avatar.setOnLongClickListener(this);
        }
        holder.timestamp = (TextView) convertView.findViewById(R.id.tv_timer_stamp);
        holder.pin = (ImageView) convertView.findViewById(R.id.iv_pin);
        if (holder.pin != null) {
            // Pin and favorite start hidden; bindPinFavorite reveals them from the feed's flags.
            holder.pin.setVisibility(View.GONE);
        }
        holder.favorite = (ImageView) convertView.findViewById(R.id.iv_favorite);
        if (holder.favorite != null) {
            holder.favorite.setOnClickListener(this);
            holder.favorite.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the tapped view's id to a notification type. feed stays null for views whose tag is not
     * a DecoratedFeed, such as the beginning row's buttons, whose tags are null or a description
     * string.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        DecoratedFeed feed = null;
        Object tag = v.getTag();
        if (tag instanceof DecoratedFeed) {
            feed = (DecoratedFeed) v.getTag();
        }

        // Cancel is handled before the progress check so that an upload still in progress can be
        // stopped.
        if (id == R.id.iv_cancel) {
            if (notification != null) {
                notification.onItemClick(ChatListViewAdapterNotificationType.CANCEL_UPLOADING,
                        feed, v, v.getTag());
            }
            return;
        }

        // All remaining clicks on an item whose progress is not done are ignored; views without a
        // feed tag pass through.
        if (feed != null && !feed.isProgressDone()) {
            return;
        }

        ChatListViewAdapterNotificationType type = null;
        // Expanding attachments is handled here: the flag on the feed plus notifyDataSetChanged
        // makes bindEmailFeed rebuild the row with its attachment rows.
        if (id == R.id.layout_attachment) {
            feed.setShowingAttachment(true);
            notifyDataSetChanged();
            return;
        } else if (id == R.id.iv_play_btn) {
            type = ChatListViewAdapterNotificationType.AUDIO;
        } else if (id == R.id.iv_video_play_btn) {
            type = ChatListViewAdapterNotificationType.VIDEO;
        } else if (id == R.id.iv_pic_src || id == R.id.iv_video_src || id == R.id.tv_book_mark || id == R
                .id.tv_file_name || id == R.id.layout_info_container) {
            if (feed.getFeedType() == 2) {
                type = ChatListViewAdapterNotificationType.COMMENT;
            } else if (feed.getFeedType() == 9) {
                type = ChatListViewAdapterNotificationType.SHOW_MEET_INFO;
            } else {
                type = ChatListViewAdapterNotificationType.PAGE;
            }
        } else if (id == R.id.iv_extra_button) {
            type = ChatListViewAdapterNotificationType.EXTRA;
        } else if (id == R.id.avatar) {
            type = ChatListViewAdapterNotificationType.AVATAR;
        } else if (id == R.id.iv_annotate_button) {

            // Annotate becomes EDIT for feed type 12 and for comment rows whose first page is of
            // type 20; otherwise it sends ANNOTATE.
            if (feed.getFeedType() == 12) {
                type = ChatListViewAdapterNotificationType.EDIT;
            } else if (feed.getFeedType() == 2
                    && feed.getOriginalFeed().getFirstPage() != null
                    && feed.getOriginalFeed().getFirstPage().getType() == 20) {
                type = ChatListViewAdapterNotificationType.EDIT;
            } else {
                type = ChatListViewAdapterNotificationType.ANNOTATE;
            }

        } else if (id == R.id.iv_comment_button) {
            type = ChatListViewAdapterNotificationType.COMMENT;
        } else if (id == R.id.iv_note_button) {
            type = ChatListViewAdapterNotificationType.NOTE;
        } else if (id == R.id.layout_todo_container) {
            // To-do clicks pass the BinderTodo as data with no feed, and are dropped for deleted
            // feeds.
            if (feed != null && !feed.isDeleted()) {
                BinderTodo todo = feed.getOriginalFeed().getTodo();
                if (notification != null) {
                    notification.onItemClick(ChatListViewAdapterNotificationType.TODO, null, v, todo);
                }
            }
            return;
        } else if (id == R.id.tv_todo_activities) {
            if (feed != null && !feed.isDeleted()) {
                BinderTodo todo = feed.getOriginalFeed().getTodo();
                if (notification != null) {
                    notification.onItemClick(ChatListViewAdapterNotificationType.TODO_ACTIVITIES, null,  v, todo);
                }
            }
            return;
        } else if (id == R.id.tv_add_members) {
            if (notification != null) {
                notification.onItemClick(ChatListViewAdapterNotificationType.BEGINNING_ADD_MEMBERS, null, v, null);
            }
            return;
        } else if (id == R.id.tv_add_service) {
            if (notification != null) {
                notification.onItemClick(ChatListViewAdapterNotificationType.BEGINNING_ADD_SERVICE, null, v, null);
            }
            return;
        } else if (id == R.id.tv_email_to_binder) {
            if (notification != null) {
                notification.onItemClick(ChatListViewAdapterNotificationType.BEGINNING_EMAIL_TO_BINDER, null, v, null);
            }
            return;
        } else if (id == R.id.iv_edit) {
            if (notification != null) {
                // The edit icon's tag is the description string set in bindBeginningRow, passed on
                // as data; feed is null here because that tag is not a DecoratedFeed.
                notification.onItemClick(ChatListViewAdapterNotificationType.BEGINNING_EDIT, feed, v, v.getTag());
            }
            return;
        } else if (id == R.id.btn_action) {
            if (notification != null && feed != null) {
                // Only original feed types 802 and 804 have an action for this button; other types
                // send nothing.
                int feedType = feed.getOriginalFeedType();
                if (feedType == 802) {
                    notification.onItemClick(ChatListViewAdapterNotificationType.JOIN_MEET, feed, v, v.getTag());
                } else if(feedType == 804) {
                    notification.onItemClick(ChatListViewAdapterNotificationType.PLAY_MEET_RECORDING, feed, v, v.getTag());
                }
            }
            return;
        } else if (id == R.id.tv_all_pinned_items) {
            if (feed != null && !feed.isDeleted()) {
                if (notification != null) {
                    notification.onItemClick(ChatListViewAdapterNotificationType.ALL_PINNED_ITEMS, null, v, v.getTag());
                }
            }
            return;
        } else if (id == R.id.layout_pin_container) {
            // A pin opens as a page only when its content type is 200; other pins leave type null
            // and send nothing.
            BinderFeed originalFeed = feed.getOriginalFeed();
            if(originalFeed != null && originalFeed.getPinnedFeedContentType() == 200) {
                type = ChatListViewAdapterNotificationType.PAGE;
            }
        } else if (id == R.id.iv_favorite) {
            if (notification != null) {
                notification.onItemClick(ChatListViewAdapterNotificationType.UNFAVORITE, feed, v, v.getTag());
            }
            return;
        }

        // The shared path sends the chosen type with the feed and no data; it needs a listener, a
        // feed and a type.
        if (notification != null && feed != null && type != null) {
            notification.onItemClick(type, feed, v, null);
        }
    }

    /**
     * Handles long presses on avatars, to-do containers, bubbles and links. It always returns
     * true, so the press is consumed even when no listener is registered.
     */
    @Override
    public boolean onLongClick(View v) {
        int id = v.getId();
        DecoratedFeed feed = (DecoratedFeed) v.getTag();
        if (id == R.id.avatar) {
            if (notification != null) {
                notification.onItemClick(ChatListViewAdapterNotificationType.AVATAR_LONG, feed, v, null);
            }
        } else if (id == R.id.layout_todo_container) {
            // Long presses on to-do rows of type 603 are ignored.
            if (feed.getOriginalFeed().getType() != 603) {
                BinderTodo todo = feed.getOriginalFeed().getTodo();
                if (notification != null) {
                    notification.onItemClick(ChatListViewAdapterNotificationType.TODO_LONG, null, v, todo);
                }
            }
        } else if (id == R.id.layout_info_container) {
            // Bubble and link long presses send CONTAINER_LONG with no feed; the listener receives
            // only the view.
            if (notification != null) {
                notification.onItemClick(ChatListViewAdapterNotificationType.CONTAINER_LONG, null, v, null);
            }
        } else if (id == R.id.tv_book_mark) {
            if (notification != null) {
                notification.onItemClick(ChatListViewAdapterNotificationType.CONTAINER_LONG, null, v, null);
            }
        }
        return true;
    }

    /**
     * onItemClick's data varies by type: a BinderTodo for to-do events, an Integer index for email
     * attachments, the view's tag for some others, or null. onProgressbarUpdate hands over a bar
     * and a label to drive while audio plays or records.
     */
    public interface ChatListViewAdapterNotification {
        void onItemClick(ChatListViewAdapterNotificationType type, DecoratedFeed feed, View v, Object data);

        void onProgressbarUpdate(ProgressBar pb, TextView progress, boolean recordDuration);
    }

    /**
     * Finds the given feed by reference, not by equals, and returns the feed after it. Returns
     * null for the last item or for a feed not in the list. The search is linear over all items.
     */
    public BinderFeed getNextFeed(BinderFeed feed) {
        for (int i = 0; i < getCount(); i++) {
            if (feed == getItem(i).getOriginalFeed()) {
                if (i == getCount() - 1) {
                    return null;
                } else {
                    return getItem(i + 1).getOriginalFeed();
                }
            }
        }

        return null;
    }

    /**
     * Clears old attachment rows, marks the feed as expanded, then appends one row per resource,
     * passing each its index so a tap can report which attachment was chosen.
     */
    private void bindEmailAttachments(DecoratedFeed feed, ViewHolder holder) {
        if (feed == null) {
            return;
        }
        List<BinderResource> resList = feed.getOriginalFeed().getEmailAttachments();
        if (resList != null && resList.size() > 0) {
            removeAttachmentViews(holder);
            feed.setShowingAttachment(true);
            for (int index = 0; index < resList.size(); index++) {
                // Rows are appended to layoutInfoHolder after attachmentContainer, the region that
                // removeAttachmentViews deletes from.
                addAttachmentView(holder.layoutInfoHolder, resList.get(index), feed, index);
            }
        }
    }

    /**
     * Removes every child after attachmentContainer in the info holder. Example: with the
     * container at index 2 of 5 children, it removes 2 views, at indexes 3 and 4. Nothing happens
     * when the container is absent or already last.
     */
    private void removeAttachmentViews(ViewHolder holder) {
        if (holder == null || holder.layoutInfoHolder == null) {
            return;
        }

        int startViewIndex = holder.layoutInfoHolder.indexOfChild(holder.attachmentContainer);
        int lastViewIndex = -1;

        if (startViewIndex != -1) {
            lastViewIndex = holder.layoutInfoHolder.getChildCount() - 1;
            if (startViewIndex != lastViewIndex) {
                holder.layoutInfoHolder.removeViews(startViewIndex + 1, lastViewIndex - startViewIndex);
            }
        }
    }

    /**
     * index is captured as final so each row's listeners report their own attachment position.
     */
    private void addAttachmentView(ViewGroup container, BinderResource resource, final DecoratedFeed feed,
                                   final int index) {
        View attachmentView = View.inflate(container.getContext(), R.layout.row_attachment, null);

        if (attachmentView != null) {
            TextView name = (TextView) attachmentView.findViewById(R.id.tv_attachment_name);
            if (name != null) {
                name.setText(resource.getName());
                name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyEmailResource(feed, index);
                    }
                });
            }

            ImageView share = (ImageView) attachmentView.findViewById(R.id.iv_attachment_share);
            if (share != null) {
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyEmailResourceShare(feed, index);
                    }
                });

                // The share icon is hidden when the Branding instance has no share option.
                if (!Branding.getInstance().hasShareOption()) {
                    share.setVisibility(View.GONE);
                }
            }

            container.addView(attachmentView);
        }
    }

    /**
     * Cache of the child views of one row. Each newView case fills only what its layout has; the
     * rest stay null, which is why the bind methods check fields before use.
     */
    public static class ViewHolder {
        public TextView timestamp;
        public TextView text;
        public TextView textSmall;
        public TextView subtext;
        public TextView meetScheduledTime;
        public ProgressBar pbSending;
        public ProgressBar pbAudioProgress;
        public ProgressBar pbUploading;
        public ViewGroup attachmentLayout;
        public ImageView dropdownButton;

        public TextView extraInfo1;
        public ImageView ivPlay;
        public TextView tvMediaLen;
        public ImageView pic, playButton, annotate, comment, share, extraButton, picSmall;
        public ImageView note;
        public ViewGroup layoutInfoHolder;
        public TextView actorName;
        public MXAvatarImageView avatar;
        public TextView commentNumber;
        public ImageView pageIndicator;

        /**
         * Passes the thumbnail and the avatar to ImageRecycler.recycle.
         */
        public void recycle() {
            ImageRecycler.recycle(pic);
            ImageRecycler.recycle(avatar);
        }

        public View slideUpTip;

        public LinearLayout attachmentContainer;
        public RelativeLayout todoContainer;
        public TodoActionContent todoActionContent;
        public TodoContent todoContent;

        public TextView messageFrom;

        public ImageView pin;
        public ImageView favorite;

        public TextView tvDescription;
        public TextView tvBinderTopic;
        public ImageView ivEdit;
        public TextView tvAddMembers;
        public TextView tvAddService;
        public TextView tvEmailToBinder;
        public View lineView;
        public TextView todoActivities;
        public Button actionButton;
        public ImageView cancelButton;

        public TextView tvAllPinnedItems;
        public LinearLayout pinContainer;
        public TextView tvPinTitle;
        public TextView tvPinSubtitle;
        public TextView tvPinContent;
        public ViewGroup pinAudioContainer;
        public ViewGroup pinPicContainer;
    }

    /**
     * Passed to onItemClick to tell the listener which control was used and which shape of data to
     * expect.
     */
    public enum ChatListViewAdapterNotificationType {
        AUDIO, AVATAR, AVATAR_LONG, VIDEO, EXTRA, PAGE, ANNOTATE, EDIT, COMMENT, SHARE, EMAIL_RESOURCE, EMAIL_RESOURCE_SHARE, TODO, TODO_ACTIVITIES, NOTE, TODO_LONG,

        CONTAINER_LONG, BEGINNING_EDIT, BEGINNING_ADD_MEMBERS, BEGINNING_ADD_SERVICE, BEGINNING_EMAIL_TO_BINDER, SHOW_MEET_INFO, PLAY_MEET_RECORDING, JOIN_MEET, ALL_PINNED_ITEMS, UNFAVORITE,
        CANCEL_UPLOADING
    }

    /**
     * The index is boxed to Integer to fit onItemClick's Object parameter; no view is passed.
     */
    private void notifyEmailResourceShare(DecoratedFeed feed, Integer index) {
        if (notification != null && feed != null) {
            notification.onItemClick(ChatListViewAdapterNotificationType.EMAIL_RESOURCE_SHARE, feed, null, index);
        }
    }

    /**
     * Same as notifyEmailResourceShare but for tapping the attachment name.
     */
    private void notifyEmailResource(DecoratedFeed feed, Integer index) {
        if (notification != null && feed != null) {
            notification.onItemClick(ChatListViewAdapterNotificationType.EMAIL_RESOURCE, feed, null, index);
        }
    }

    /**
     * CHAT filters with the key 'chat', which isMatched turns into isChatFeed; every other value
     * filters with an empty string, which matches each item.
     */
    public void filter(FilterType type) {
        switch (type) {
            case CHAT:
                super.filter("chat");
                break;
            default:
                super.filter("");
        }

    }

    @Override
    public boolean isMatched(DecoratedFeed object, String prefixString) {
        // prefixString must be non-null because equals is called on it; only the exact key 'chat'
        // narrows the list.
        if (prefixString.equals("chat")) {
            return object.isChatFeed();
        } else {
            return true;
        }
    }

    @Override
    protected Comparator<? super DecoratedFeed> getComparator() {
        return null;
    }
}
