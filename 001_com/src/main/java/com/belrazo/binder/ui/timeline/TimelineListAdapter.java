/*
 * Turns a list of UserBinder entries into timeline rows of three kinds: meeting, binder and chat.
 * getItemViewType picks the kind for each row, newView inflates its layout into a ViewHolder, and
 * bindView later fills that holder. Row buttons carry a ButtonAction tag set during binding, and
 * onClick reads that tag to call the presenter for accept or decline, or the meet listener for
 * start, join or return. Filtering copies the shown list into mOriginalValues on its first run,
 * then narrows it by a search prefix or by the current filter type and selected category.
 * publishResults then sorts what remains by status and then time. The filter settings and the
 * selected binder id are plain fields set by callers and read during filtering and binding.
 */
package com.belrazo.binder.ui.timeline;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.notification.MXNotificationHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UserCategoryUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimelineListAdapter extends FilterableArrayAdapter<UserBinder> implements View.OnClickListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(TimelineListAdapter.class);
    /**
     * Values compared by performFiltering when the search prefix is empty.
     */
    public static final int FILTER_TYPE_ALL_BINDERS = 0;
    public static final int FILTER_TYPE_FAVORITES = 1; // Favorites
    public static final int FILTER_TYPE_UNREAD = 2; // Unread
    public static final int FILTER_TYPE_CATEGORIES = 3; // Categories

    private boolean scrolling = false;

    public boolean isScrolling() {
        return scrolling;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    private TimeLineMeetListener meetListener = null;

    /**
     * Starts at all binders; setFilterType changes it and starts a filter pass.
     */
    private int filterType = FILTER_TYPE_ALL_BINDERS;
    /**
     * Only read under the categories filter, and setting it starts no filter pass, so callers set
     * it before calling setFilterType.
     */
    private UserCategory selectedCategory;
    /**
     * Id compared in updateSelection to highlight one row in two-pane mode.
     */
    private String selectedBinderId;


    public void setTimeLineMeetListener(TimeLineMeetListener meetListener) {
        this.meetListener = meetListener;
    }

    /**
     * Tag put on row buttons: type 0 accept, 1 join, 2 decline, 3 start, 4 return to the running
     * meet; onClick dispatches on the type and uses the binder it holds.
     */
    private static class ButtonAction {
        int type;

        UserBinder binder;

        ButtonAction(int type, UserBinder board) {
            this.type = type;
            this.binder = board;
        }
    }

    /**
     * Views of one row, cached as the row view's tag so binding skips findViewById; which fields
     * are filled depends on the row type, and fields a layout doesn't provide stay null.
     */
    public static class ViewHolder {

        public BinderCoverContainer cover;
        public TextView text;
        public TextView info;
        public TextView time;
        public TextView text2;
        public ImageView thumbnail;
        public ImageView background;
        public BrandingStateButton btnAccept;
        public ImageButton btnReject;
        public MXAvatarImageView avatar;
        public MXAvatarImageView[] avatars;
        public TextView badge;
        public ImageView right_icon;
        public ImageView notification;
        public TextView todo_icon;
    }

    private Comparator<UserBinder> comparator = new ComparatorAdapter();
    private TimelineProvider provider;
    private TimelinePresenter presenter;

    public TimelineListAdapter(Context context, TimelineProvider provider, TimelinePresenter presenter) {
        super(context);
        this.provider = provider;
        this.presenter = presenter;
    }

    /**
     * Orders the current list with the status-then-time comparator; publishResults also calls it
     * after every filter pass.
     */
    public void sort() {
        super.sort(comparator);
    }

    public int getFilterType() {
        return filterType;
    }

    /**
     * The type must be stored before calling the base filter(), because performFiltering reads
     * this field.
     */
    public void setFilterType(int filterType) {
        this.filterType = filterType;
        super.filter();
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        // A null item leaves the row exactly as it was.
        UserBinder binder = super.getItem(position);
        if (binder == null) {
            return;
        }
        // The holder comes from newView's setTag; the type is recomputed from the same item, so it
        // selects the same layout case the row was inflated with.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        int itemViewType = getItemViewType(position);
        String buildName = provider.getTitle(binder);

        // An empty title clears text2, so a reused row doesn't keep the previous binder's name.
        if (TextUtils.isEmpty(buildName))
            viewHolder.text2.setText("");
        else
            viewHolder.text2.setText(buildName);

        // findViewById may have given null for a layout, so the time is only set when the view
        // exists.
        if (viewHolder.time != null) {
            viewHolder.time.setText(DateFormatUtil.format(provider.getTimestamp(binder)));
        }

        // Cases follow getItemViewType: 0 meet, 1 binder, 2 chat.
        switch (itemViewType) {
            case 0:
                // Meet rows fall back to the provider's default topic when there is no title.
                if (TextUtils.isEmpty(buildName)) {
                    viewHolder.text2.setText(provider.getDefaultMeetTopic(binder));
                }
                //show or hide command part
                viewHolder.btnAccept.setVisibility(View.GONE);
                // Both buttons and the right icon start hidden and the accept button active, so a
                // row reused from another meet shows no buttons unless a branch below turns them
                // on.
                viewHolder.btnAccept.activate();
                viewHolder.btnReject.setVisibility(View.GONE);
                viewHolder.right_icon.setVisibility(View.GONE);

                // Branch order sets precedence: join over accept, accept over start, so a meet
                // that can be both joined and accepted shows only Join.
                if (BinderUtil.canJoinMeet(binder)) {// have already accepted,just join
                    viewHolder.btnAccept.setVisibility(View.VISIBLE);
                    // If a meet is already running for this session key, the button becomes Return
                    // (action 4) instead of Join (action 1).
                    if (LiveMeetManager.isMeetRunning(binder.getSessionKey())) {
                        viewHolder.btnAccept.setText(R.string.Return);
                        viewHolder.btnAccept.setTag(new ButtonAction(4, binder));
                    } else {
                        viewHolder.btnAccept.setText(R.string.Join);
                        viewHolder.btnAccept.setTag(new ButtonAction(1, binder));
                    }
                } else if (BinderUtil.canAcceptMeet(binder)) {
                    // have not accepted the meeting, so show accept/reject button
                    viewHolder.btnAccept.setVisibility(View.VISIBLE);
                    // Accept and decline carry actions 0 and 2 for the same binder.
                    viewHolder.btnAccept.setTag(new ButtonAction(0, binder));
                    viewHolder.btnAccept.setText(R.string.Accept);

                    viewHolder.btnReject.setVisibility(View.VISIBLE);
                    viewHolder.btnReject.setTag(new ButtonAction(2, binder));
                } else if (BinderUtil.canStartMeet(binder)) {
                    // only the start button shows
                    viewHolder.btnAccept.setVisibility(View.VISIBLE);
                    viewHolder.btnAccept.setText(R.string.Start);
                    viewHolder.btnAccept.setTag(new ButtonAction(3, binder));
                }
                viewHolder.text.setVisibility(View.VISIBLE);
                // The host line uses the owner's first name, or is blank when the inner binder has
                // no owner.
                BinderMember owner = binder.getInnerBinder().getOwner();
                if (owner != null) {
                    String first = UserNameUtil.getActorFirstName(owner);
                    viewHolder.text.setText(ApplicationDelegate.getString(R.string.Host_, first));
                } else {
                    viewHolder.text.setText("");
                }

                //update meet schedule infos
                long lStart = binder.getScheduledStartTime();
                long lEnd = binder.getScheduledEndTime();
                // A started meet shows In Progress. Otherwise the scheduled start is shown as a
                // short date plus short time in the default locale, but only when both start and
                // end are nonzero; a start with an end of 0 gives a blank line.
                if (binder.isMeetStarted()) {
                    viewHolder.info.setText(ApplicationDelegate.getString(R.string.In_Progress));
                } else {
                    if (lStart != 0 && lEnd != 0) {
                        Date startDate = new Date(lStart);
                        viewHolder.info.setText(String.format("%s %s", DateFormat.getDateInstance(DateFormat.SHORT).format(startDate),
                                DateFormat.getTimeInstance(DateFormat.SHORT).format(startDate)));
                    } else {
                        viewHolder.info.setText("");
                    }
                }
                viewHolder.info.setVisibility(View.VISIBLE);
                break;
            // Binder and chat rows bind the same three parts; their layouts differ, and the
            // helpers skip views that are null.
            case 1:
                bindActions(viewHolder, binder);
                bindCover(viewHolder, binder);
                bindUnreadBadge(viewHolder, binder);
                break;
            case 2:
                bindActions(viewHolder, binder);
                bindCover(viewHolder, binder);
                bindUnreadBadge(viewHolder, binder);
                break;
            default:
                break;
        }
        // Runs for every row type, so in two-pane mode a reused row's background is reset on each
        // bind.
        updateSelection(context, view, binder);
    }


    @Override
    protected View newView(final Context context, int position, ViewGroup parent, int layout) {

        ViewHolder viewHolder = new ViewHolder();
        View rowView = null;
        // Must agree with bindView's switch for the same position, since both use getItemViewType.
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                rowView = LayoutInflater.from(context).inflate(R.layout.timeline_item_meet,
                        null);
                viewHolder.thumbnail = (ImageView) rowView.findViewById(R.id.iv_thumbnail);
                viewHolder.time = (TextView) rowView.findViewById(R.id.time);
                viewHolder.text2 = (TextView) rowView.findViewById(R.id.text2);
                viewHolder.text = (TextView) rowView.findViewById(R.id.text);
                viewHolder.info = (TextView) rowView.findViewById(R.id.info);
                viewHolder.right_icon = (ImageView) rowView.findViewById(R.id.right_icon);

                viewHolder.btnAccept = (BrandingStateButton) rowView.findViewById(R.id.btn_accept);
                // Meet rows register no right_icon listener, unlike binder and chat rows.
                viewHolder.btnAccept.setOnClickListener(this);
                viewHolder.btnReject = (ImageButton) rowView.findViewById(R.id.btn_reject);
                viewHolder.btnReject.setOnClickListener(this);

                break;
            case 1:
                // binder cover layout
                rowView = LayoutInflater.from(context).inflate(R.layout.timeline_item_binder,
                        null);
                viewHolder.badge = (TextView) rowView.findViewById(R.id.tv_badge);
                viewHolder.cover = (BinderCoverContainer) rowView.findViewById(R.id.layout_cover);

                viewHolder.time = (TextView) rowView.findViewById(R.id.time);
                viewHolder.text2 = (TextView) rowView.findViewById(R.id.text2);
                viewHolder.text = (TextView) rowView.findViewById(R.id.text);
                viewHolder.info = (TextView) rowView.findViewById(R.id.info);
                viewHolder.right_icon = (ImageView) rowView.findViewById(R.id.right_icon);
                viewHolder.right_icon.setOnClickListener(this);
                viewHolder.btnAccept = (BrandingStateButton) rowView.findViewById(R.id.btn_accept);
                viewHolder.btnAccept.setOnClickListener(this);
                viewHolder.btnReject = (ImageButton) rowView.findViewById(R.id.btn_reject);
                viewHolder.btnReject.setOnClickListener(this);
                viewHolder.notification = (ImageView) rowView.findViewById(R.id.iv_notification_off);
                viewHolder.todo_icon = (TextView) rowView.findViewById(R.id.iv_todo_indicator);
                break;
            case 2:
                // binder chat layout
                rowView = LayoutInflater.from(context).inflate(R.layout.timeline_item_chat,
                        null);
                viewHolder.cover = (BinderCoverContainer) rowView.findViewById(R.id.layout_cover);


                viewHolder.badge = (TextView) rowView.findViewById(R.id.tv_badge);
                viewHolder.avatar = (MXAvatarImageView) rowView.findViewById(R.id.iv_avatar);
                viewHolder.time = (TextView) rowView.findViewById(R.id.time);
                viewHolder.text2 = (TextView) rowView.findViewById(R.id.text2);
                viewHolder.text = (TextView) rowView.findViewById(R.id.text);
                viewHolder.info = (TextView) rowView.findViewById(R.id.info);
                viewHolder.right_icon = (ImageView) rowView.findViewById(R.id.right_icon);
                viewHolder.right_icon.setOnClickListener(this);
                viewHolder.btnAccept = (BrandingStateButton) rowView.findViewById(R.id.btn_accept);
                viewHolder.btnAccept.setOnClickListener(this);
                viewHolder.btnReject = (ImageButton) rowView.findViewById(R.id.btn_reject);
                viewHolder.btnReject.setOnClickListener(this);
                viewHolder.notification = (ImageView) rowView.findViewById(R.id.iv_notification_off);
                viewHolder.todo_icon = (TextView) rowView.findViewById(R.id.iv_todo_indicator);
                break;
        }

        // The title is forced to one line, cut with an ellipsis at its end.
        if (viewHolder.text2 != null) {
            viewHolder.text2.setEllipsize(TextUtils.TruncateAt.END);
            viewHolder.text2.setHorizontallyScrolling(true);
            viewHolder.text2.setLines(1);
        }

        // bindView reads this tag back to reach the cached views.
        if (rowView != null)
            rowView.setTag(viewHolder);
        ImageRecycler.addAdapterView(this, rowView);

        return rowView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Filter getFilter() {
        // One Filter is created on first use and reused for every pass.
        if (mFilter == null) {
            mFilter = new Filter() {
                // Runs off the UI thread, as android.widget.Filter does. Each branch copies
                // mOriginalValues under mLock before scanning, so changes to that list during a
                // scan don't reach the copy.
                @Override
                protected FilterResults performFiltering(CharSequence prefix) {
                    FilterResults filterResults = new FilterResults();

                    // Do the unfiltered list on the first run
                    if (mOriginalValues == null) {
                        // The first pass snapshots the shown list as the unfiltered source; every
                        // later pass starts from this snapshot, not from the previous result.
                        synchronized (mLock) {
                            mOriginalValues = new ArrayList<UserBinder>(mObjects);
                        }
                    }

                    // An empty prefix selects by filter type; a non-empty prefix ignores the type
                    // and keeps entries that isMatched accepts.
                    if (prefix == null || prefix.length() == 0) {
                        if (filterType == FILTER_TYPE_ALL_BINDERS) { // All binders
                            ArrayList<UserBinder> filterList;
                            synchronized (mLock) {
                                filterList = new ArrayList<UserBinder>(mOriginalValues);
                            }
                            filterResults.values = filterList;
                            filterResults.count = filterList.size();
                        } else if (filterType == FILTER_TYPE_FAVORITES) { // Favorites
                            ArrayList<UserBinder> list;
                            synchronized (mLock) {
                                list = new ArrayList<UserBinder>(mOriginalValues);
                            }
                            int count = list.size();
                            ArrayList<UserBinder> results = new ArrayList<UserBinder>();

                            for (int i = 0; i < count; i++) {
                                UserBinder b = list.get(i);
                                // Null entries are dropped here, in the unread branch and in the
                                // categories branch.
                                if (b != null && b.isFavorite()) {
                                    results.add(b);
                                }
                            }

                            filterResults.values = results;
                            filterResults.count = results.size();
                        } else if (filterType == FILTER_TYPE_UNREAD) { // Unread
                            ArrayList<UserBinder> list;
                            synchronized (mLock) {
                                list = new ArrayList<UserBinder>(mOriginalValues);
                            }
                            int count = list.size();
                            ArrayList<UserBinder> results = new ArrayList<UserBinder>();

                            for (int i = 0; i < count; i++) {
                                UserBinder b = list.get(i);
                                // Unread means a feed count above zero: a count of 3 is kept and 0
                                // is dropped.
                                if (b != null && b.getUnreadFeedCount() > 0) {
                                    results.add(b);
                                }
                            }

                            filterResults.values = results;
                            filterResults.count = results.size();
                        } else if (filterType == FILTER_TYPE_CATEGORIES) {
                            ArrayList<UserBinder> list;
                            synchronized (mLock) {
                                list = new ArrayList<>(mOriginalValues);
                            }
                            ArrayList<UserBinder> results = new ArrayList<>();
                            // With no selected category the result is empty, not the whole list.
                            if (selectedCategory != null) {
                                UserCategory categoryName;
                                for (UserBinder binder : list) {
                                    if (binder == null) {
                                        continue;
                                    }
                                    // A binder passes if it has a member of the selected team or
                                    // org, or if its own category matches; both member checks use
                                    // getTeamId as the id. The first hit adds the binder and moves
                                    // on, so a binder that matches two ways is added once.
                                    if (selectedCategory.isTeam() && BinderUtil.haveTeamMemberWithID(binder, selectedCategory.getTeamId())) {
                                        results.add(binder);
                                        continue;
                                    }
                                    if (selectedCategory.isOrg() && BinderUtil.haveOrgMemberWithID(binder, selectedCategory.getTeamId())) {
                                        results.add(binder);
                                        continue;
                                    }
                                    categoryName = binder.getCategory();
                                    if (UserCategoryUtil.isSameCategory(categoryName, selectedCategory)) {
                                        results.add(binder);
                                    }
                                }
                            }
                            filterResults.values = results;
                            filterResults.count = results.size();
                        }
                    } else {
                        ArrayList<UserBinder> list;
                        synchronized (mLock) {
                            list = new ArrayList<UserBinder>(mOriginalValues);
                        }

                        // Do searching when non-empty prefix
                        int count = list.size();
                        ArrayList<UserBinder> newValues = new ArrayList<UserBinder>();

                        for (int i = 0; i < count; i++) {
                            // Unlike the type branches, this one hands null entries to isMatched
                            // too.
                            UserBinder value = list.get(i);
                            // Determine whether this binder matches the filter
                            if (isMatched(value)) {
                                newValues.add(value);
                            }
                        }
                        filterResults.values = newValues;
                        filterResults.count = newValues.size();
                    }

                    return filterResults;
                }

                // Runs on the UI thread: swaps the shown list for the result and sorts it before
                // notifying. An empty result invalidates the data set instead of reporting a
                // change.
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    //noinspection unchecked
                    mObjects = (List<UserBinder>) results.values;

                    sort();

                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }

        return mFilter;
    }

    @Override
    public void onClick(View buttonView) {
        // Buttons share this listener and are told apart by id. Their ButtonAction tags come from
        // bindView and bindActions, and a null tag does nothing.
        int id = buttonView.getId();
        if (id == R.id.btn_accept) {
            ButtonAction action = (ButtonAction) buttonView.getTag();
            if (action != null) {
                if (action.type == 0) {
                    presenter.acceptBinder(action.binder);

                } else if (action.type == 1) {
                    // Join and Start are refused with a warning while any meet is in progress;
                    // Return (4) skips this check because it targets the running meet.
                    if (LiveMeetManager.isMeetInProgress()) {
                        LOGGER.warn("startScheduledMeet(), meet already started!");
                        return;
                    }
                    // Meet actions need a listener from setTimeLineMeetListener; without one the
                    // click is ignored.
                    if (meetListener != null) {
                        meetListener.onJoinMeet(action.binder);
                    }
                } else if (action.type == 3) {
                    if (LiveMeetManager.isMeetInProgress()) {
                        LOGGER.warn("startScheduledMeet(), meet already started!");
                        return;
                    }
                    if (meetListener != null) {
                        meetListener.onStartMeet(action.binder);
                    }
                } else if (action.type == 4) { // return to *live* meet
                    if (meetListener != null) {
                        meetListener.onReturnMeet(action.binder);
                    }
                }
            }
        } else if (id == R.id.btn_reject) {
            ButtonAction action = (ButtonAction) buttonView.getTag();
            if (action != null) {
                // Only action 2 declines; any other tag on this button is ignored.
                if (action.type == 2) {
                    presenter.declineBinder(action.binder);
                }
            }
        } else if (id == R.id.right_icon) {
        }
    }

    @Override
    public int getViewTypeCount() {
        // Every value returned by getItemViewType must be below this count; the values used are 0
        // to 2.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // Null items and plain binders get type 1, meets 0, conversations 2. Meet is checked
        // first, so a binder that is both a meet and a conversation gets the meet layout.
        UserBinder binder = super.getItem(position);
        if (binder == null) {
            return 1;
        } else if (binder.isMeet()) {//meet
            return 0;
        } else if (binder.isConversation()) {// chat
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public boolean isEmpty() {
        // Once a filter has run, emptiness is judged on the unfiltered list, so a filter with no
        // matches doesn't make the adapter report empty; before that the base class decides.
        if (null != mOriginalValues) {
            return mOriginalValues.isEmpty();
        } else return super.isEmpty();
    }

    private void bindActions(ViewHolder holder, UserBinder binder) {

        // Binder and chat rows hide the host line and use info for the provider's last content.
        holder.text.setVisibility(View.GONE);
        holder.info.setText(provider.getLastContent(binder));

        if (holder.right_icon != null) {
            // right_icon carries the binder as its tag and shows only for favorites.
            holder.right_icon.setTag(binder);
            holder.right_icon.setVisibility(binder.isFavorite() ? View.VISIBLE : View.GONE);
        }

        // Status 10 shows accept (0) and decline (2). Any other status clears both tags and hides
        // the buttons, so a reused row can't fire an earlier binder's action.
        if (binder.getStatus() == 10) {
            holder.btnAccept.setTag(new ButtonAction(0, binder));
            holder.btnReject.setTag(new ButtonAction(2, binder));
            holder.btnAccept.setVisibility(View.VISIBLE);
            holder.btnAccept.activate();
            holder.btnReject.setVisibility(View.VISIBLE);
        } else {
            holder.btnAccept.setTag(null);
            holder.btnReject.setTag(null);
            holder.btnAccept.setVisibility(View.GONE);
            holder.btnReject.setVisibility(View.GONE);
        }
        bindNotificationAndTodo(holder, binder);
    }

    private void bindCover(ViewHolder holder, UserBinder binder) {
        if (binder == null) {
            return;
        }
        if (holder.cover != null) {
            // The restricted indicator is set on every bind, so a reused cover doesn't keep the
            // previous binder's state.
            holder.cover.showCover(binder);
            holder.cover.showRestrictedIndicator(binder.isRestricted());
        }
    }

    private void bindNotificationAndTodo(ViewHolder holder, UserBinder binder) {
        if (holder != null && binder != null) {
            if (holder.notification != null) {
                holder.notification.setVisibility(binder.isNotificationOff() ? View.VISIBLE : View.GONE);
            }
            if (holder.todo_icon != null) {
                // The count text is set even when the view is hidden: a count of 0 hides it, and 4
                // shows it with "4".
                holder.todo_icon.setVisibility(binder.getOpenedTodoCount() > 0 ? View.VISIBLE : View.GONE);
                holder.todo_icon.setText(String.valueOf(binder.getOpenedTodoCount()));
            }

        }
    }

    private void bindUnreadBadge(ViewHolder holder, UserBinder userBinder) {
        // The count is read before the holder check, so userBinder must not be null. Counts above
        // 999 show "..." (for example 1500), others show their number, and 0 hides the badge. A
        // zero count also clears any system notification for this binder.
        int count = userBinder.getUnreadFeedCount();
        if (holder != null && holder.badge != null) {
            holder.badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            if (count > 999) {
                holder.badge.setText("...");
            } else {
                holder.badge.setText(String.valueOf(count));
            }
            if (count == 0) {
                MXNotificationHelper.clearNotificationByBinderId(userBinder.getBinderId());
            }
        }
    }

    public void setSelectedCategory(UserCategory category) {
        selectedCategory = category;
    }

    public List<UserBinder> getItems() {
        // Returns the adapter's current, filtered list itself, not a copy.
        return mObjects;
    }

    public List<UserBinder> getOriginalValues() {
        // Null until the first filter pass.
        return mOriginalValues;
    }

    public UserBinder getFirstBinder() {
        // Scans shown rows in order, skipping meets, and returns the first binder whose status is
        // 0 or that is a business library. With statuses 10 then 0, the second binder is returned;
        // null when none qualifies.
        for (int i = 0; i < getCount(); i++) {
            if (getItemViewType(i) != 0) {
                UserBinder binder = getItem(i);
                boolean isPending = binder.getStatus() != 0 && !binder.isBusinessLibrary();
                if (!isPending) {
                    return binder;
                }
            }
        }
        return null;
    }

    public UserBinder getUserBoardByBoardId(String boardId) {
        List<UserBinder> list = null;
        // Searches the unfiltered list when one exists, so binders hidden by the current filter
        // are still found; otherwise searches the shown list. Returns the first id match or null.
        if (null != mOriginalValues) {
            list = mOriginalValues;
        } else {
            list = mObjects;
        }

        if (list == null)
            return null;

        for (UserBinder board : list) {
            if (board.getBinderId().equals(boardId))
                return board;
        }
        return null;
    }

    public void setSelectedBinderId(String selectedBinderId) {
        this.selectedBinderId = selectedBinderId;
    }

    private void updateSelection(Context context, View view, UserBinder binder) {
        // Selection colouring applies only in two-pane mode; in single-pane mode the row
        // background is left untouched.
        if (AndroidUtils.isTwoPaneMode(context)) {
            if (binder.getBinderId().equals(selectedBinderId)) {
                view.setBackgroundColor(context.getResources().getColor(R.color.list_cell_selected));
            } else {
                view.setBackgroundResource(R.drawable.time_line_list_selector);
            }
        }
    }

    private class ComparatorAdapter implements Comparator<UserBinder> {

        @Override
        public int compare(UserBinder arg1, UserBinder arg2) {
            return compareBinders(arg1, arg2);
        }

        /**
         * Compare binders, first by status (larger status first), then by sort time (later first).
         *
         * @return less than 0 if the left side sorts first, 0 for same order,
         * greater than 0 if the left side sorts later
         */
        public int compareBinders(UserBinder binder1, UserBinder binder2) {
            //first compare status
            int category1 = binder1.getStatus();
            int category2 = binder2.getStatus();

            if (category1 != category2) {
                // The subtraction gives the order directly: status 10 vs 0 returns 0 - 10 = -10,
                // so the status-10 binder sorts first.
                return category2 - category1;// if status different, larger status comes first
            }

            //status is the same, just compare sort time, later time comes first
            long sortTime1 = getSortTimestamp(binder1);
            long sortTime2 = getSortTimestamp(binder2);
            // Longs are compared rather than subtracted, so no long difference has to be narrowed
            // to an int; times 200 vs 100 return -1, so the newer binder comes first.
            if (sortTime1 < sortTime2) {
                return 1;
            } else if (sortTime1 > sortTime2) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Meets use their actual start time once started and their creation time before that. Other
     * binders use the last feed time, falling back to the inner binder's updated time when that is
     * 0 or negative.
     */
    private long getSortTimestamp(UserBinder binder) {
        long date;
        if (binder.isMeet()) {
            if (binder.isMeetStarted()) {
                date = binder.getMeetStartTime();
            } else {
                date = binder.getCreatedTime();
            }
        } else {
            date = binder.getLastFeedTimestamp();
            if (date <= 0) {
                date = binder.getInnerBinder().getUpdatedTime();
            }
        }
        return date;
    }

    /**
     * Implemented by the host to carry out meet actions chosen on a row: onStartMeet for action 3,
     * onJoinMeet for 1, onReturnMeet for 4.
     */
    public interface TimeLineMeetListener {

        void onStartMeet(UserBinder binder);

        void onJoinMeet(UserBinder binder);

        void onReturnMeet(UserBinder binder);
    }

}
