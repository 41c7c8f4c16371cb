/*
 * Shows global search results as one flat list of rows under two fixed header rows, one for
 * contacts and one for binders. All known results are kept in two section lists, and a result
 * becomes a visible row only when its parent is a root or an expanded binder item; its level is
 * set as it is inserted. resetRootItems rebuilds the rows from scratch in a fixed order (contacts
 * root, its children, binders root, binder subtree), and the two sort methods reorder a section
 * list before calling it. Each item type gets its own layout and ViewHolder, and taps on a
 * binder's expand arrow are passed to a listener with the row's current position.
 */
package com.belrazo.binder.ui.search.global;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.SearchResult;
import com.belrazo.binder.ui.vo.SearchResult.E_SearchItemStatus;
import com.belrazo.binder.ui.vo.SearchResult.E_SearchItemType;
import com.belrazo.binder.ui.vo.SearchResult.E_SearchSectionType;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The adapter's own array holds only the visible rows, while contactsSection and bindersSection
 * hold every result, so removing a row does not lose the result.
 */
public class SearchResultsAdapter extends EnhancedArrayAdapter<SearchResult> {
    private static final Logger logger = LoggerFactory.getLogger(SearchResultsAdapter.class);
    /**
     * Ids 1 and 2 belong to the two roots; children point at them through getParent, and getNextId
     * starts counting above them.
     */
    private final int contactRootItemId = 1;
    private final int binderRootItemId = 2;
    /**
     * Both roots are built once in the constructor and reused by every resetRootItems call, so
     * their itemStatus carries over between rebuilds.
     */
    private SearchResult contactsRoot;
    private SearchResult bindersRoot;

    private boolean expandEnabled = true;

    /**
     * Called from the expand arrow's click handler, after the tapped item has been looked up again
     * among the current rows.
     */
    public interface OnItemViewsClickListener {
        public void onExpandViewClicked(View view, int position);
    }

    /**
     * Null until set; the click handler checks for null and then does nothing.
     */
    private OnItemViewsClickListener itemViewsClickListener;

    public void setOnItemViewsClickListener(OnItemViewsClickListener listener) {
        itemViewsClickListener = listener;
    }

    /**
     * The getters hand out these live lists, so callers fill them directly; only clearAll empties
     * them, and resetRootItems leaves them intact.
     */
    private List<SearchResult> contactsSection = new ArrayList<SearchResult>();
    private List<SearchResult> bindersSection = new ArrayList<SearchResult>();

    /**
     * createViewHolder fills only the fields whose views exist in the layout for that item type,
     * so the rest stay null and the bind methods must only touch the fields for their own type.
     */
    class ViewHolder {
        View spaceView;
        MXAvatarImageView avatarView;
        BinderCoverContainer coverContainer;
        ImageView pageCoverView;
        TextView displayNameView;
        TextView statusView;
        TextView emailView;
        ImageView expandView;
        ProgressBar loadingView;
    }

    public SearchResultsAdapter(Context context)
    {
        // initRootItems reads string resources through getContext, so it has to run after the
        // superclass constructor.
        super(context);
        initRootItems();
    }

    public int getContactRootId()
    {
        return contactRootItemId;
    }

    public int getBinderRootId()
    {
        return binderRootItemId;
    }

    /**
     * The result grows with the section sizes, so taking an id and then adding the item to a
     * section makes the next call return a larger id; with 3 contacts and 4 binders it returns 2 +
     * 1 + 3 + 4 = 10.
     */
    public int getNextId()
    {
        return binderRootItemId + 1 + contactsSection.size() + bindersSection.size();
    }

    public List<SearchResult> getBindersSection()
    {
        return bindersSection;
    }

    public List<SearchResult> getContactsSection()
    {
        return contactsSection;
    }

    public SearchResult getContactsRoot()
    {
        return contactsRoot;
    }

    public SearchResult getBindersRoot()
    {
        return bindersRoot;
    }

    /**
     * Appends the contacts root's direct children to the end of the rows at root level + 1,
     * skipping any already shown, and then marks the root loaded even if no child matched; deeper
     * contact levels are not walked.
     */
    public void checkToExpandContactsSection()
    {
        int nextLevel = contactsRoot.getLevel() + 1;
        for(SearchResult item : contactsSection) {
            if(item.getParent() == contactsRoot.getId()) {
                item.setLevel(nextLevel);
                int pos = getPosition(item);
                if(pos == -1) {
                    add(item);
                }
            }
        }

        contactsRoot.itemStatus = E_SearchItemStatus.ItemLoaded;
    }

    /**
     * Like the contacts version, but for the binders root: children are appended at the end rather
     * than after the root, nothing is recursed, and the root's status is not changed, so the
     * result only sits correctly when bindersRoot is the last row.
     */
    public void expandRoot()
    {
        int curLevel = bindersRoot.getLevel();
        int myId = bindersRoot.getId();

        int nextLevel = curLevel + 1;
        for(SearchResult item : bindersSection) {
            if(item.getParent() == myId) {
                item.setLevel(nextLevel);
                int pos = getPosition(item);
                if(pos == -1) {
                    add(item);
                }
            }
        }
    }

    /**
     * Inserts the binders root's children directly below its row, together with the whole subtree
     * of every child that is expanded.
     */
    public void checkToExpandBindersSection()
    {
        int curPosition = getPosition(bindersRoot);
        expandBinderChildren(curPosition, bindersRoot.getLevel(), bindersRoot.getId());
    }

    /**
     * Returns how many rows were inserted, descendants included. Each new child goes at
     * curPosition + indexExpanded, so it follows its earlier siblings and their subtrees. Example:
     * root at 5, children A (expanded, two children) and B; A goes to 6, the recursion puts A's
     * children at 7 and 8 and returns 2, so B goes to 9. Sibling order follows the order of
     * bindersSection.
     */
    private int expandBinderChildren(int curPosition, int curLevel, int myId)
    {
        int nextLevel = curLevel + 1;
        int indexExpanded = 0;

        for(SearchResult item : bindersSection) {
            if(item.getParent() == myId) {
                item.setLevel(nextLevel);
                // A child that is already shown is not moved and does not advance the count, but
                // its current position is still used as the parent position if it has to be
                // expanded.
                int pos = getPosition(item);
                if(pos == -1) {
                    indexExpanded++;
                    add(curPosition + indexExpanded, item);
                    pos = curPosition + indexExpanded;
                }

                if(item.isExpanded()) {
                    // Adding the subtree's count keeps the next sibling below the whole subtree
                    // and not inside it.
                    indexExpanded += expandBinderChildren(pos, nextLevel, item.getId());
                }
            }
        }

        return indexExpanded;
    }

    /**
     * Inserts curItem's children directly below its row, and descends into any child that is
     * expanded.
     */
    public void checkToExpandBinderSectionItem(SearchResult curItem)
    {
        int curPosition = getPosition(curItem);
        int nextLevel = curItem.getLevel() + 1;
        expandBinderChildren(curPosition, nextLevel, curItem.getId());
    }

    /**
     * Both roots use ItemNone, so newView gives them the null layout and bindView binds nothing to
     * them; the titles come from string resources.
     */
    private void initRootItems()
    {
        contactsRoot = new SearchResult(getContactRootId(),
                getContext().getString(R.string.Contacts), false,false, 0, 0, true);
        contactsRoot.itemType = E_SearchItemType.ItemNone;
        contactsRoot.sectionType = E_SearchSectionType.SectionContact;

        bindersRoot = new SearchResult(getBinderRootId(),
                getContext().getString(R.string.Binders), false,true, 0, 0 ,true);
        bindersRoot.itemType = E_SearchItemType.ItemNone;
        bindersRoot.sectionType = E_SearchSectionType.SectionBinder;
    }

    /**
     * Removes rows only; the items stay in their section lists, so the next resetRootItems shows
     * them again if their parent is still reachable.
     */
    public void removeAll(List<SearchResult> items)
    {
        for(SearchResult item : items) {
            remove(item);
        }
    }

    public void resetRootItems()
    {
        // Only the rows are cleared; the section lists and the roots' fields survive, and
        // everything is rebuilt from them below.
        clear();

        // The binders root is set to loading on every rebuild, whatever state it had before.
        bindersRoot.itemStatus = E_SearchItemStatus.ItemLoading;
        add(contactsRoot);
        checkToExpandContactsSection();
        add(bindersRoot);
        // Contacts are appended before bindersRoot is added, so they stay above it. Binder
        // children are then inserted right after bindersRoot's row.
        checkToExpandBindersSection();

        // Listeners are notified once, after every insert is done.
        notifyDataSetChanged();
    }

    public void add(int index, SearchResult item) {
        // Swaps the argument order to match insert; expandBinderChildren uses this to place rows
        // at exact indices.
        insert(item, index);
    }

    /**
     * Unlike resetRootItems this also empties both section lists and sends no change notice, and
     * the roots are not added back as rows until resetRootItems runs.
     */
    public void clearAll()
    {
        super.clear();
        bindersSection.clear();
        contactsSection.clear();
    }

    /**
     * Newest first. A binder's last feed timestamp is used when it is positive, otherwise its
     * updated time. Binders come before all other items, and the other items compare as equal,
     * so Collections.sort, being stable, leaves them in their current order.
     */
    private Comparator<SearchResult> bindersComparator = new Comparator<SearchResult>() {
        public int compareByTimestamp(SearchResult u1, SearchResult u2) {
            boolean isBinder1 = u1.itemType == E_SearchItemType.ItemBinder;
            boolean isBinder2 = u2.itemType == E_SearchItemType.ItemBinder;
            if(isBinder1 != isBinder2) {
                return isBinder1 ? -1 : 1;
            }

            if(u1.itemType == u2.itemType && u1.itemType == E_SearchItemType.ItemBinder) {
                UserBinder b1 = (UserBinder) u1.itemObject;
                UserBinder b2 = (UserBinder) u2.itemObject;

                // A last feed timestamp of zero or less falls back to the updated time; for
                // example lastFeed 0 with updated 500 against lastFeed 800 gives t1 = 500 and t2 =
                // 800, so the method returns 1 and the second binder sorts first.
                long t1 = b1.getLastFeedTimestamp() > 0 ? b1.getLastFeedTimestamp() : b1.getUpdatedTime();
                long t2 = b2.getLastFeedTimestamp() > 0 ? b2.getLastFeedTimestamp() : b2.getUpdatedTime();

                if(t1 < t2) {
                    return 1;
                } else if(t1 > t2) {
                    return -1;
                } else {
                    return 0;
                }
            }

            return 0;
        }

        @Override
        public int compare(SearchResult o, SearchResult o1) {
            return compareByTimestamp(o, o1);
        }
    };

    /**
     * Ranks the kinds teams 0, UserContact 1, TeamMember 2, any other contact object 3 and
     * non-contact items 4. The instanceof checks run in this order, so an object that would match
     * more than one gets the first rank that matches.
     */
    private static int contactKind(SearchResult u)
    {
        if(u.itemType != E_SearchItemType.ItemContact) {
            return 4;
        }
        if(u.itemObject instanceof UserTeam) {
            return 0;
        } else if(u.itemObject instanceof UserContact) {
            return 1;
        } else if(u.itemObject instanceof TeamMember) {
            return 2;
        }
        return 3;
    }

    /**
     * Sorts by display name, case-insensitive and in descending order, because displayName2 is
     * compared against displayName1. Team members and contacts fall back to their email when the
     * name is empty. Items are grouped by object kind first, and items whose name is still empty
     * come after the named ones of their kind.
     */
    private Comparator<SearchResult> contactsComparator = new Comparator<SearchResult>() {
        public int compareByDisplayName(SearchResult u1, SearchResult u2) {
            int kind1 = contactKind(u1);
            int kind2 = contactKind(u2);
            if(kind1 != kind2) {
                return kind1 < kind2 ? -1 : 1;
            }

            // Names are read only when both objects have the same class; kind 3 objects match no
            // branch, both names stay null, and the empty-name check below makes them equal.
            if(u1.itemType == u2.itemType && u1.itemType == E_SearchItemType.ItemContact) {
                String displayName1 = null;
                String displayName2 = null;
                // Teams are compared by name only, with no email fallback.
                if((u1.itemObject instanceof UserTeam) && (u2.itemObject instanceof UserTeam)) {
                    final UserTeam c1 = (UserTeam) u1.itemObject;
                    final UserTeam c2 = (UserTeam) u2.itemObject;
                    displayName1 = c1.getName();
                    displayName2 = c2.getName();
                } else if((u1.itemObject instanceof UserContact) && (u2.itemObject instanceof UserContact)) {
                    final UserContact c1 = (UserContact) u1.itemObject;
                    final UserContact c2 = (UserContact) u2.itemObject;
                    displayName1 = c1.getName();
                    if(TextUtils.isEmpty(displayName1)) {
                        displayName1 = c1.getEmail();
                    }
                    displayName2 = c2.getName();
                    if(TextUtils.isEmpty(displayName2)) {
                        displayName2 = c2.getEmail();
                    }
                } else if((u1.itemObject instanceof TeamMember) && (u2.itemObject instanceof TeamMember)) {
                    final TeamMember c1 = (TeamMember) u1.itemObject;
                    final TeamMember c2 = (TeamMember) u2.itemObject;
                    displayName1 = c1.getName();
                    if(TextUtils.isEmpty(displayName1)) {
                        displayName1 = c1.getEmail();
                    }
                    displayName2 = c2.getName();
                    if(TextUtils.isEmpty(displayName2)) {
                        displayName2 = c2.getEmail();
                    }
                }

                // An empty name sorts after a filled one: "" against "Ann" returns 1, so "Ann"
                // comes first, and two empty names compare equal.
                if(TextUtils.isEmpty(displayName1) || TextUtils.isEmpty(displayName2)) {
                    if(TextUtils.isEmpty(displayName1) == TextUtils.isEmpty(displayName2)) {
                        return 0;
                    }
                    return TextUtils.isEmpty(displayName1) ? 1 : -1;
                }

                // Reversed arguments give descending order: "bob" against "Alice" computes
                // "Alice".compareToIgnoreCase("bob"), which is negative, so "bob" comes first.
                return displayName2.compareToIgnoreCase(displayName1);
            }

            return 0;
        }

        @Override
        public int compare(SearchResult o, SearchResult o1) {
            return compareByDisplayName(o, o1);
        }
    };

    public void sortContactSection()
    {
        // The sort changes only the backing list; the rebuild then inserts rows in the new order
        // and notifies listeners.
        Collections.sort(contactsSection, contactsComparator);
        resetRootItems();
    }

    public void sortBinderSection()
    {
        Collections.sort(bindersSection, bindersComparator);
        resetRootItems();
    }

    @Override
    protected void bindView(View convertView, Context context, int position) {
        SearchResult item = getItem(position);
        logger.debug("bindView position=" + position + " type=" + item.itemType);

        if (convertView == null) {
            return;
        }

        // newView stores the holder in the tag. Putting the current item on the expand arrow lets
        // its click handler find the right result even after the row view is reused for another
        // item.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if(holder.expandView != null) {
            holder.expandView.setTag(item);
        }

        // ItemNone and ItemBinderSearchRoot rows have no case here, so their views are left
        // unbound.
        switch(item.itemType) {
            case ItemContact:
                bindContactItem(item, holder);
                break;
            case ItemBinder:
                bindBinderItem(item, holder);
                break;
            case ItemBinderFeed:
                bindFeedItem(item, holder);
                break;
            case ItemBinderTodo:
                bindTodoItem(item, holder);
                break;
            case ItemBinderPage:
                bindPageItem(item, holder);
                break;
            case ItemBinderUser:
                bindUserItem(item, holder);
                break;
        }
    }

    private void bindContactItem(SearchResult item, ViewHolder holder)
    {
        UserContact contact = null;
        UserTeam team = null;
        UserObject object = null;

        // UserContact is checked first and UserTeam second, so any other UserObject, TeamMember
        // included, falls to the third branch.
        if(item.itemObject instanceof UserContact) {
            contact = (UserContact)item.itemObject;
        } else if(item.itemObject instanceof UserTeam) {
            team = (UserTeam)item.itemObject;
        } else if((item.itemObject instanceof UserObject)) {
            object = (UserObject) item.itemObject;
        }

        holder.displayNameView.setText(item.getTitle());
        if(team != null) {
            holder.avatarView.setAvatarPictureResource(R.drawable.contacts_cell_team);
            holder.emailView.setText(R.string.Team);
            // The status reads the Members string followed by the count in brackets, for example
            // Members(5) for a team of five.
            String status = getContext().getString(R.string.Members) + "(" +
                                String.valueOf(team.getMemberCount()) + ")";
            holder.statusView.setText(status);
            holder.statusView.setVisibility(View.VISIBLE);
        }
        else if(contact != null) {
            String avatarPath = contact.getPicture2x();
            holder.avatarView.setAvatarPicture2x(avatarPath, UserNameUtil.getInitials(contact));
            holder.emailView.setText(contact.getEmail());

            // The text is set even when it is hidden; the line shows only if the division or the
            // department is non-empty.
            holder.statusView.setText("(" + contact.getDivision() + "-" + contact.getDepartment() + ")");
            if(TextUtils.isEmpty(contact.getDivision()) && TextUtils.isEmpty(contact.getDepartment())) {
                holder.statusView.setVisibility(View.GONE);
            } else {
                holder.statusView.setVisibility(View.VISIBLE);
            }
        } else if (object != null) {
            String avatarPath = object.getPicture2x();
            holder.avatarView.setAvatarPicture2x(avatarPath, UserNameUtil.getInitials(object));
            holder.emailView.setText(object.getEmail());

            if(object instanceof TeamMember) {
                String teamName = ((TeamMember)object).getTeamName();
                holder.statusView.setText("(" + teamName + ")");
                if(!TextUtils.isEmpty(teamName)) {
                    holder.statusView.setVisibility(View.VISIBLE);
                } else {
                    holder.statusView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void bindBinderItem(SearchResult item, ViewHolder holder)
    {
        holder.displayNameView.setText(item.getTitle());
        UserBinder binder = (UserBinder)item.itemObject;

        if(holder.coverContainer != null) {
            holder.coverContainer.showCover(binder);
        }

        // The arrow shows once the item is ready to load or loaded, with its icon matching the
        // expanded flag, and is hidden again for a loaded item that has no children. While loading
        // only the spinner shows; in any other state both are hidden.
        if(item.isReadyToLoad() || item.isLoaded()) {
            holder.expandView.setVisibility(View.VISIBLE);
            holder.loadingView.setVisibility(View.GONE);
            if(item.isExpanded()) {
                holder.expandView.setImageResource(R.drawable.search_expand);
            } else {
                holder.expandView.setImageResource(R.drawable.search_collapse);
            }

            if(item.isLoaded() && !item.isHasChild()) {
                holder.expandView.setVisibility(View.GONE);
            }
        } else if (item.isLoading()) {
            holder.expandView.setVisibility(View.GONE);
            holder.loadingView.setVisibility(View.VISIBLE);
        } else {
            holder.expandView.setVisibility(View.GONE);
            holder.loadingView.setVisibility(View.GONE);
        }
    }

    private void bindFeedItem(SearchResult item, ViewHolder holder)
    {
        BinderFeed feed = (BinderFeed)item.itemObject;

        if(holder.displayNameView != null) {
            if(feed.getBinderComment() != null) {
                holder.displayNameView.setText(item.getTitle());
                // In an EditText the first case-sensitive match of the search string is selected
                // to highlight it: title "meet at noon" with search "at" gives start 5 and selects
                // 5 to 7. The cursor is hidden so that only the selection shows.
                if(holder.displayNameView instanceof EditText) {
                    int start = item.getTitle().indexOf(item.searchString);
                    if (start != -1) {
                        EditText edt = (EditText)holder.displayNameView;
                        edt.setSelection(start, start + item.searchString.length());
                        edt.setCursorVisible(false);
                    }
                }
            }
        }

        // Feed rows use the same layout as page rows but show the actor's avatar and never the
        // page cover.
        holder.pageCoverView.setVisibility(View.GONE);
        holder.avatarView.setVisibility(View.VISIBLE);

        // With no actor the avatar gets an empty path.
        String path = "";
        BinderMember actor = null;
        if(feed != null) {
            actor = feed.getActor();
        }

        if(actor != null) {
            path = actor.getPicture();
        }

        holder.avatarView.setAvatarPicture(path, ContactInfo.getInitials(actor));
    }


    private void bindUserItem(SearchResult item, ViewHolder holder)
    {
        BinderMember user = (BinderMember)item.itemObject;

        holder.avatarView.setVisibility(View.VISIBLE);
        String path = user.getPicture();
        holder.avatarView.setAvatarPicture(path, ContactInfo.getInitials(user));

        // The first name is shown when present, and otherwise the email, which emailView also
        // shows.
        if (!TextUtils.isEmpty(user.getFirstName())) {
            holder.displayNameView.setText(user.getFirstName());
        } else {
            holder.displayNameView.setText(user.getEmail());
        }

        holder.emailView.setText(user.getEmail());
    }

    private void bindPageItem(SearchResult item, ViewHolder holder)
    {
        BinderPage page = (BinderPage)item.itemObject;
        String path = page.getThumbnailPath();
        // Shows the page thumbnail, passing the search_page drawable along with it; the cover view
        // starts hidden in createViewHolder, so it is made visible here.
        MXImageLoader.loadPageThumbnail(holder.pageCoverView, path, R.drawable.search_page);
        holder.pageCoverView.setVisibility(View.VISIBLE);

        holder.displayNameView.setText(item.getTitle());
    }

    private void bindTodoItem(SearchResult item, ViewHolder holder)
    {
        BinderTodo todo = (BinderTodo)item.itemObject;
        holder.displayNameView.setText(todo.getName());
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        SearchResult item = getItem(position);
        logger.debug("newView position=" + position + " type=" + item.itemType);
        View convertView = null;

        // Feed and page rows share the binder detail layout, and the roots and
        // ItemBinderSearchRoot get the null layout; any other type leaves convertView null and
        // gets no holder or click handler.
        switch(item.itemType) {
            case ItemNone:
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_null, null);
                break;
            case ItemContact:
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_contact, null);
                break;
            case ItemBinder:
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder, null);
                break;
            case ItemBinderFeed:
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_detail, null);
                break;
            case ItemBinderTodo:
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_todo, null);
                break;
            case ItemBinderPage:
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_detail, null);
                break;
            case ItemBinderUser:
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_user, null);
                break;
            case ItemBinderSearchRoot:
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_null, null);
                break;
        }

        if(convertView != null) {
            ViewHolder holder = createViewHolder(item.itemType, convertView);
            convertView.setTag(holder);
            if(holder.expandView != null) {
                // The handler reads the item from the arrow's tag instead of a captured position,
                // because the view can be reused and bindView updates the tag. The position is
                // looked up at tap time, and the tap is dropped when the item is no longer among
                // the rows.
                holder.expandView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SearchResult item = (SearchResult)v.getTag();
                        int position = getPosition(item);
                        if (itemViewsClickListener != null && position >= 0) {
                            itemViewsClickListener
                                    .onExpandViewClicked(v, position);
                        }
                    }
                });
            }
        }

        ImageRecycler.addAdapterView(this, convertView);
        return convertView;
    }

    private  ViewHolder createViewHolder(SearchResult.E_SearchItemType type, View convertView)
    {
        ViewHolder holder = new ViewHolder();
        // displayNameView is looked up for every type first, so binder rows, which do not look it
        // up in their case, still have it.
        holder.displayNameView = (TextView) convertView.findViewById(R.id.tv_display_name);

        switch (type)
        {
            case ItemContact:
                holder.avatarView = (MXAvatarImageView) convertView.findViewById(R.id.iv_avatar);
                holder.displayNameView = (TextView) convertView.findViewById(R.id.tv_display_name);
                holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
                holder.emailView = (TextView) convertView.findViewById(R.id.tv_email);
                break;
            case ItemBinder:
                holder.coverContainer = (BinderCoverContainer) convertView.findViewById(R.id.avatar_container);
                holder.expandView = (ImageView) convertView.findViewById(R.id.iv_expand);
                // The arrow and the spinner start hidden, and bindBinderItem decides which to show
                // from the item's status.
                holder.expandView.setVisibility(View.GONE);
                holder.loadingView = (ProgressBar) convertView.findViewById(R.id.pb_loading);
                holder.loadingView.setVisibility(View.GONE);
                break;
            case ItemBinderFeed:
                holder.spaceView = convertView.findViewById(R.id.v_space);
                holder.avatarView = (MXAvatarImageView) convertView.findViewById(R.id.iv_avatar);
                holder.pageCoverView = (ImageView) convertView.findViewById(R.id.iv_page_cover);
                holder.displayNameView = (TextView) convertView.findViewById(R.id.tv_display_name);
                break;
            case ItemBinderTodo:
                holder.spaceView = convertView.findViewById(R.id.v_space);
                holder.displayNameView = (TextView) convertView.findViewById(R.id.tv_display_name);
                break;
            case ItemBinderPage:
                holder.spaceView = convertView.findViewById(R.id.v_space);
                holder.pageCoverView = (ImageView) convertView.findViewById(R.id.iv_page_cover);
                holder.avatarView = (MXAvatarImageView) convertView.findViewById(R.id.iv_avatar);
                holder.displayNameView = (TextView) convertView.findViewById(R.id.tv_display_name);

                // Page rows get a 30 dp indent spacer, converted to pixels, and start with avatar
                // and cover hidden; bindPageItem shows only the cover.
                ViewGroup.LayoutParams lps = holder.spaceView.getLayoutParams();
                lps.width = UIDevice.dip2px(getContext(), 30);
                holder.spaceView.setLayoutParams(lps);
                holder.avatarView.setVisibility(View.GONE);
                holder.pageCoverView.setVisibility(View.GONE);
                break;
            case ItemBinderUser:
                holder.spaceView = convertView.findViewById(R.id.v_space);
                holder.avatarView = (MXAvatarImageView) convertView.findViewById(R.id.iv_avatar);
                holder.displayNameView = (TextView) convertView.findViewById(R.id.tv_display_name);
                holder.emailView = (TextView) convertView.findViewById(R.id.tv_email);
                break;
            default:
                break;
        }

        return holder;
    }

    @Override
    public int getViewTypeCount() {
        // ListView keeps a separate pool of reusable views for each type, and every value returned
        // by getItemViewType has to stay below this count.
        return E_SearchItemType.ItemMaxId.getVal();
    }

    @Override
    public int getItemViewType(int position) {
        // Each item type's value is used as its view type, so rows of one type only ever reuse
        // views inflated for that same type.
        int type = getItem(position).itemType.getVal();
        logger.debug("getItemViewType position=" + position + " type=" + type);
        return type;
    }
}
