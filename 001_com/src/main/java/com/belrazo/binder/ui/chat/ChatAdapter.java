package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * feeds is the full ordered list, oldest first. The displayed list holds only its newest tail,
 * grown 30 at a time from the top. processedCount counts feeds already consumed from the end,
 * hidden ones included.
 */
public class ChatAdapter extends ChatListViewAdapter {
    private List<BinderFeed> feeds;
    /**
     * A shared marker object compared by identity; it stands for the "New messages" row inside
     * feeds.
     */
    public static BinderFeed mockUnreadMessageFeed = new BinderFeed();
    private long processedCount = 0;

    public ChatAdapter(Context context, BinderChatProvider dataProvider) {
        super(context, dataProvider);
        feeds = new ArrayList<>();
    }

    public void initWithOriginalFeeds(List<BinderFeed> feeds) {
        if (feeds == null) {
            return;
        }
        removeAll();
        // The caller's list is kept, not copied, and later changed here: type 804 removed, marker
        // inserted, add() appends.
        this.feeds = feeds;
        removeMeetRecordingFeeds();
        rebuildList();
    }

    public void initOriginalFeeds(List<BinderFeed> feeds, long boardAccessedTime) {
        if (feeds == null) {
            return;
        }
        removeAll();
        this.feeds = feeds;
        removeMeetRecordingFeeds();
        // A zero or negative access time means no unread marker.
        if (boardAccessedTime > 0) {
            insertUnreadMarker(boardAccessedTime);
        }
        rebuildList();
    }

    private void removeMeetRecordingFeeds() {
        if (feeds != null) {
            Iterator<BinderFeed> iterator = feeds.iterator();
            while (iterator.hasNext()) {
                BinderFeed feed = iterator.next();
                if (feed.getType() == 804) {
                    //remove 'Meet recording' feed.
                    iterator.remove();
                }
            }
        }
    }

    public void addAll(List<BinderFeed> items) {
        if (items == null) {
            return;
        }
        for (BinderFeed feed : items) {
            // Type 804 is skipped in incremental adds only while its flag is off; initial loads
            // drop it always.
            if (!Flaggr.getInstance().isEnabled(R.bool.enable_meet_recording_feed) && feed.getType() == 804) {
                //if disabled --> skip
                continue;
            }
            if (exist(feed)) {
                continue;
            }
            DecoratedFeed df = DecoratedFeed.wrap(feed);
            add(df);
            processedCount++;
        }
    }

    public void remove(BinderFeed item) {
        if (item == null) {
            return;
        }
        feeds.remove(item);
        rebuildList();
    }

    public void removeAll() {
        processedCount = 0;

        if (feeds != null) {
            feeds.clear();
        }
        super.clear();
        super.updateTimeStamp();
    }

    /**
     * Check if the feed exist in the original feed list
     */
    public boolean exist(BinderFeed obj) {
        if (feeds != null)
            return feeds.contains(obj);
        else
            return false;
    }

    /**
     * Get the position of the feed(id) in original feeds, inverted to the position
     * counted from the end of the list (current chat list).
     *
     * @param itemId The id of given feed (object).
     * @return Position in original feeds list if exists, otherwise -1.
     */
    public int getPosition(String itemId) {
        if (feeds == null) {
            return -1;
        }

        for (int i = 0; i < feeds.size(); i++) {
            BinderFeed feed = feeds.get(i);
            if (feed == null) {
                return -1;
            }
            // Returned as the distance from the end: the last feed gives 1. Stops at the first
            // null.
            if (feed != null && TextUtils.equals(feed.getId(), itemId)) {
                // position = total size - index
                return feeds.size() - i;
            }
        }
        return -1;
    }

    public int getDisplayPosition(String itemId) {
        for (int i = 0; i < getCount(); i++) {
            DecoratedFeed df = getItem(i);
            BinderFeed originalFeed = df.getOriginalFeed();
            if (originalFeed != null && TextUtils.equals(originalFeed.getId(), itemId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Find possible "New messages" page indicator in current chat list.
     *
     * @return Found position if exists, otherwise return -1.
     */
    public int getNewMessagesDisplayPosition() {
        for (int i = 0; i < getCount(); i++) {
            DecoratedFeed df = getItem(i);
            if (df.getOriginalFeed() == mockUnreadMessageFeed) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 1) Check if "New messages" is currently in chat list.
     * 2) If it's not then load more (30 per time) until it's found.
     *
     * @see #isShown(int)
     * @see #showToPosition(int)
     * @return The position to be scrolled to.
     */
    public int getNewMessagesScrollToPosition() {
        int pos = getNewMessagesDisplayPosition();
        if (pos != -1) {
            return pos;
        }

        // Marker not displayed yet: find its index in feeds and load pages until it is. Example:
        // size 100, showing 30, marker at index 10 gives ceil(60/30) = 2 pages. With no marker,
        // pos stays -1 and one extra item is counted.
        int size = feeds.size();
        for (int i = 0; i < size; i++) {
            BinderFeed feed = feeds.get(i);
            if (feed == mockUnreadMessageFeed) {
                pos = i;
            }
        }
        int curShowingCount = super.getCount();
        int showMoreCount = (int) Math.ceil((size - curShowingCount - pos) / 30.0);
        while (showMoreCount > 0) {
            showMoreCount--;
            showMore();
        }
        notifyDataSetChanged();
        pos = getNewMessagesDisplayPosition();
        return pos;
    }

    /**
     * Delete a feed from current original feeds & chat list.
     */
    public void deleteFeed(BinderFeed feed) {
        if (feeds != null) {
            feeds.remove(feed);
        }

        // only update again when the feed is found.
        int count = super.getCount();
        for (int i = 0; i < count; i++) {
            DecoratedFeed item = super.getItem(i);
            if (item == null) {
                continue;
            }

            // Compared by identity, so an equal but distinct object is not removed from the
            // display.
            if (feed == item.getOriginalFeed()) {
                super.remove(item);
                super.updateTimeStamp();
                break;
            }
        }
    }

    /**
     * Load more (30 per time) until the whole list is concatenated.
     */
    public void showMore() {
        int curShowingCount = super.getCount();
        int size = feeds.size();
        long limitedTime = UserCapUtil.getBoardHistoryMax();
        boolean showLimited = false;
        // Nothing left to load; only report the history limit if the oldest feed is past it. The
        // size > 1 check skips single-feed lists.
        if (size <= processedCount) {
            // Show limited message when all original feeds have been displayed.
            boolean feedInvalid = false;
            if (size > 1 && isOlderThanLimit(feeds.get(0), limitedTime)) {
                feedInvalid = true;
            }
            if (MXUICustomizer.getUserActionExceededCallback() != null && feedInvalid) {
                MXUICustomizer.getUserActionExceededCallback().onChatHistoryExceeded(UserCapUtil.getOriginalBoardHistoryMaxValue());
            }
            return;
        } else {
            int insertPos = 0;
            // Fewer than 30 remain: load all of them. Uses the displayed count, not
            // processedCount, as the start.
            if (size < curShowingCount + 30) {
                for (int i = 0; i < size - curShowingCount; i++) {
                    processedCount++;
                    BinderFeed feed = feeds.get(i);
                    if (isHiddenCreationFeed(feed)) {
                        //Skip binder creation feed when not visible.
                        continue;
                    }
                    if (isHiddenByLimit(feed, limitedTime)) {
                        // Show limited message when a feed older than the history limit is to be added.
                        if (!showLimited) {
                            if (MXUICustomizer.getUserActionExceededCallback() != null) {
                                MXUICustomizer.getUserActionExceededCallback().onChatHistoryExceeded(UserCapUtil.getOriginalBoardHistoryMaxValue());
                                showLimited = true;
                            }
                        }
                    } else {
                        // otherwise, insert ahead of the current list; the original order of the
                        // loaded feeds is kept, since they are inserted at increasing positions.
                        super.insert(shouldShowPageIndicator(feed), insertPos++);
                    }
                }
            } else {
                for (int i = 0; i < 30; i++) {
                    processedCount++;
                    // Takes the 30 feeds just above the displayed ones. Example: size 100, showing
                    // 30 gives indices 40 to 69.
                    BinderFeed feed = feeds.get(size - curShowingCount - 30 + i);
                    if (isHiddenCreationFeed(feed)) {
                        //Skip binder creation feed when not visible.
                        continue;
                    }
                    if (isHiddenByLimit(feed, limitedTime)) {
                        // Show limited message when a feed older than the history limit is to be added.
                        if (!showLimited) {
                            if (MXUICustomizer.getUserActionExceededCallback() != null) {
                                MXUICustomizer.getUserActionExceededCallback().onChatHistoryExceeded(UserCapUtil.getOriginalBoardHistoryMaxValue());
                                showLimited = true;
                            }
                        }
                    } else {
                        // otherwise, insert ahead of the current list; the original order of the
                        // loaded feeds is kept, since they are inserted at increasing positions.
                        super.insert(shouldShowPageIndicator(feed), insertPos++);
                    }
                }
            }
        }

        // show 'created binder' info message upper than alerter view.
        if (showLimited && processedCount < size) {
            BinderFeed feed = feeds.get(0);
            if (feed.getType() == 100) {
                super.insert(shouldShowPageIndicator(feed), 0);
            }
            processedCount = feeds.size();
        }

        super.updateTimeStamp();
    }

    private DecoratedFeed shouldShowPageIndicator(BinderFeed feed) {
        if (feed == mockUnreadMessageFeed) {
            // Wraps the marker with display flag 16 so it renders as the indicator row, not as a
            // message.
            return DecoratedFeed.wrap(mockUnreadMessageFeed, 16);
        } else {
            return DecoratedFeed.wrap(feed);
        }
    }

    public boolean isShown(int position) {
        if (position == -1 || feeds == null) {
            return false;
        }

        int feedSize = feeds.size();
        // Position counts from the end, as getPosition returns; it is shown when the displayed
        // count exceeds size minus position.
        return getCount() > feedSize - position;
    }

    /**
     * Load more until the given position is loaded.
     */
    public void showToPosition(int position) {
        if (position == -1) return;
        int curShowingCount = super.getCount();
        int size = feeds.size();
        boolean showLimited = false;
        long limitedTime = UserCapUtil.getBoardHistoryMax();
        // Zero or negative when enough is already shown; then the loop does nothing.
        int loadingCount = position - curShowingCount;
        int insertPost = 0;
        for (int i = 0; i < loadingCount; i++) {
            processedCount++;
            DecoratedFeed feed = shouldShowPageIndicator(feeds.get(size - curShowingCount - loadingCount + i));
            if (isHiddenCreationFeed(feed.getOriginalFeed())) {
                //Skip binder creation feed when not visible.
                continue;
            }
            if (isHiddenByLimit(feed.getOriginalFeed(), limitedTime)) {
                // Show limited message when a feed older than the history limit is to be added.
                if (!showLimited) {
                    if (MXUICustomizer.getUserActionExceededCallback() != null) {
                        MXUICustomizer.getUserActionExceededCallback().onChatHistoryExceeded(UserCapUtil.getOriginalBoardHistoryMaxValue());
                        showLimited = true;
                    }
                }
            } else {
                // otherwise, insert ahead of the current list; the original order of the
                // loaded feeds is kept, since they are inserted at increasing positions.
                super.insert(feed, insertPost++);
            }
        }

        // show 'created binder' info message upper than alerter view.
        if (showLimited && processedCount < size) {
            BinderFeed feed = feeds.get(0);
            if (feed.getType() == 100) {
                super.insert(shouldShowPageIndicator(feed), 0);
            }
            processedCount = feeds.size();
        }

        super.updateTimeStamp();
    }

    /**
     * Not reset by rebuildList, so the exceeded callback fires once per adapter lifetime there;
     * the paging methods use local flags and can fire each call.
     */
    private boolean limitExceeded = false;

    /**
     * Rebuild the whole list from original feeds with at most 30 loaded. (All current loaded feeds will be
     * cleared out and only newly loaded most updated 30 feeds remain)
     */
    private void rebuildList() {
        super.clear();
        processedCount = 0;
        super.updateTimeStamp();

        int size = feeds.size();
        long limitedTime = UserCapUtil.getBoardHistoryMax();
        // Up to 30 feeds load whole; above that only the newest 30. An empty list shows nothing.
        if (size > 0 && size < 31) {

            for (BinderFeed feed : feeds) {
                processedCount++;
                if (isHiddenCreationFeed(feed)) {
                    //Skip binder creation feed when not visible.
                    continue;
                }
                if (isHiddenByLimit(feed, limitedTime)) {
                    // Show limited message when a feed older than the history limit is to be added.
                    if (!limitExceeded) {
                        if (MXUICustomizer.getUserActionExceededCallback() != null) {
                            MXUICustomizer.getUserActionExceededCallback().onChatHistoryExceeded(UserCapUtil.getOriginalBoardHistoryMaxValue());
                            limitExceeded = true;
                        }
                    }
                } else {
                    super.add(shouldShowPageIndicator(feed));
                }
            }
        } else if (size > 30) {
            for (int i = size - 30; i < size; i++) {
                processedCount++;
                BinderFeed feed = feeds.get(i);
                if (isHiddenCreationFeed(feed)) {
                    //Skip binder creation feed when not visible.
                    continue;
                }
                if (isHiddenByLimit(feed, limitedTime)) {
                    // Show limited message when a feed older than the history limit is to be added.
                    if (!limitExceeded) {
                        if (MXUICustomizer.getUserActionExceededCallback() != null) {
                            MXUICustomizer.getUserActionExceededCallback().onChatHistoryExceeded(UserCapUtil.getOriginalBoardHistoryMaxValue());
                            limitExceeded = true;
                        }
                    }
                } else {
                    super.add(shouldShowPageIndicator(feed));
                }
            }
        }

        // show 'created binder' info message upper than alerter view.
        if (limitExceeded && processedCount < size) {
            BinderFeed feed = feeds.get(0);
            if (feed.getType() == 100) {
                super.insert(shouldShowPageIndicator(feed), 0);
            }
            processedCount = feeds.size();
        }

        super.updateTimeStamp();
    }

    private boolean isHiddenCreationFeed(BinderFeed feed) {
        boolean binderCreationFeedEnabled = MXUICustomizer.getCustomizeUIConfig().getChatFrags().binderCreationFeedEnabled;
        if (!binderCreationFeedEnabled && feed.getType() == 100) {
            //Skip binder creation feed when not visible.
            return true;
        } else {
            return false;
        }
    }

    private boolean isOlderThanLimit(BinderFeed feed, long limitedTime) {
        // A timestamp of zero or less never counts as old, and the marker is never limited.
        return feed != null && feed != mockUnreadMessageFeed && feed.getTimestamp() > 0 && feed.getTimestamp() < limitedTime;
    }

    private boolean isHiddenByLimit(BinderFeed feed, long limitedTime) {
        // The creation feed is exempt so it can still head the list.
        return isOlderThanLimit(feed, limitedTime) && feed.getType() != 100;
    }

    @Override
    public void add(DecoratedFeed decoratedFeed) {
        if (decoratedFeed != null) {
            // Also appends to feeds, so exist() later reports it; a null item is shown but not
            // tracked.
            feeds.add(decoratedFeed.getOriginalFeed());
        }
        super.add(decoratedFeed);
        super.updateTimeStamp();
    }

    /**
     * Locate the "New messages" in original feeds by given max timestamp.
     */
    private void insertUnreadMarker(long maxTimeStamp) {
        if (maxTimeStamp == 0) {
            return;
        }
        long limitedTime = UserCapUtil.getBoardHistoryMax();
        // The marker never sits above the history limit, since older feeds are hidden.
        if (limitedTime > maxTimeStamp) {
            maxTimeStamp = limitedTime;
        }

        int i = feeds.size() - 1;
        for (; i >= 0; i--) {
            BinderFeed feed = feeds.get(i);
            // Walks back from the newest to the first feed older than the access time; the marker
            // goes right after it. A null feed stops the walk.
            if (feed == null || feed.getTimestamp() < maxTimeStamp) {
                break;
            }
        }

        // No marker when no feed is new.
        if (i < feeds.size() - 1) {
            feeds.add(i + 1, mockUnreadMessageFeed);
        }
    }

    /**
     * Get the new message marker position to the last original feed
     */
    public int getUnreadFeedIndex() {
        int index = feeds.indexOf(mockUnreadMessageFeed);
        if (index < 0) {
            return index;
        }
        // Index counted from the end, zero-based: the marker as last element gives 0.
        return feeds.size() - feeds.indexOf(mockUnreadMessageFeed) - 1;
    }

    /**
     * Size of original feeds
     */
    public int size() {
        return feeds.size();
    }

    /**
     * Get the original feed index of corresponding feed in the current chat list
     */
    public int getOriginalIndex(DecoratedFeed item) {
        return feeds.indexOf(item.getOriginalFeed());
    }

    /**
     * Update audio/video state of given feed object.
     */
    public void updateFeedAudioState(BinderFeed feed, AudioFeedState state) {
        int count = super.getCount();
        for (int i = 0; i < count; i++) {
            DecoratedFeed item = super.getItem(i);
            if (item == null) {
                continue;
            }

            if (feed == item.getOriginalFeed()) {
                item.setAudioState(state);
            }
        }
    }

    /**
     * Get the copy of original feeds.
     */
    public List<BinderFeed> getFeeds() {
        // A copy with the marker removed, so callers see only real feeds.
        List<BinderFeed> result = new ArrayList<>();
        result.addAll(feeds);
        if (result.contains(mockUnreadMessageFeed)) {
            result.remove(mockUnreadMessageFeed);
        }
        return result;
    }
}
