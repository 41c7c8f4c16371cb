/*
 * Presents binder search results to a ListView as a flat row list built from a tree kept in
 * bindersSection. Rows are linked by id and parent id. The root row uses the fixed id from
 * getBinderRootId, and new rows take ids from getNextId. resetRootItems clears the displayed rows,
 * adds the root, then expandChildren walks bindersSection and inserts each child after its parent,
 * recursing into expanded children. newView inflates a layout chosen by item type and attaches a
 * ViewHolder. bindView then fills that holder per type, and getItemViewType returns the type's
 * value so recycled views match their layout.
 */
package com.belrazo.binder.ui.search.binder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.SearchResult;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchResultsAdapter extends EnhancedArrayAdapter<SearchResult> {
	private static Logger logger = LoggerFactory.getLogger(SearchResultsAdapter.class);
	/**
	 * The single root row, created once per adapter and reused across searches; it is the first
	 * row resetRootItems adds.
	 */
	private SearchResult binderSearchRoot;
	/**
	 * All rows of the tree in insertion order, root included. The displayed list is rebuilt from
	 * it. It is not touched by clear() and is emptied only by clearAll.
	 */
	private List<SearchResult> bindersSection = new ArrayList<SearchResult>();

	public SearchResultsAdapter(Context context) {
		super(context);
        initBinderSearchRoot();
	}

    
	public SearchResult getBinderSearchRoot() {
        return binderSearchRoot;
    }
	
	public int getBinderRootId() {
		// Fixed id of the root row; getNextId starts above it, so child ids differ from it.
		return 2;
	}

	public List<SearchResult> getBindersSection() {
        return bindersSection;
    }
	
    private void initBinderSearchRoot() {
		binderSearchRoot = new SearchResult(getBinderRootId(), "", false, false, 0, 0, true);
		binderSearchRoot.itemType = SearchResult.E_SearchItemType.ItemBinderSearchRoot;
		binderSearchRoot.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
	}
	
	public void removeAll(List<SearchResult> items) {
		for(SearchResult item : items) {
			remove(item);
		}
	}

	public void resetRootItems() {
		clear();
		add(binderSearchRoot);
		bindersSection.add(binderSearchRoot);
		checkToExpandBindersSection();
		notifyDataSetChanged();
	}
	
	public void checkToExpandBindersSection() {
		// Inserts root descendants that are not yet displayed, starting right after the root's
		// current position.
		int curPosition = getPosition(binderSearchRoot);
		expandChildren(curPosition, binderSearchRoot.getLevel(), binderSearchRoot.getId());
	}
	
	public void add(int index, SearchResult item) {
		insert(item, index);
	}

	public void clearAll() {
		super.clear();
        bindersSection.clear();
	}
	
	public int getNextId() {
		// Grows with the section size; for example, the root plus 4 children gives 3 + 5 = 8.
		return 3 + bindersSection.size();
	}
	
	private Comparator<SearchResult> bindersComparator = new Comparator<SearchResult>() {

		@Override
		public int compare(SearchResult o1, SearchResult o2) {
			return compareSearchResults(o1, o2);
		}
		
		public int compareSearchResults(SearchResult u1, SearchResult u2) {
			// ItemBinder rows come before all other rows; other rows compare as equal, so the
			// stable sort keeps their relative order; only ItemBinder rows are ordered among themselves.
			if(u1.itemType != u2.itemType) {
				if(u1.itemType == SearchResult.E_SearchItemType.ItemBinder)
					return -1;
				if(u2.itemType == SearchResult.E_SearchItemType.ItemBinder)
					return 1;
				return 0;
			}
			
			if(u1.itemType == u2.itemType && u1.itemType == SearchResult.E_SearchItemType.ItemBinder) {
				// ItemBinder rows must carry a UserBinder, or these casts fail.
				UserBinder b1 = (UserBinder)u1.itemObject;
				UserBinder b2 = (UserBinder)u2.itemObject;
				// The sort time is the last feed timestamp when it is positive, otherwise the
				// updated time. Larger times return -1, so the most recent binder comes first.
				long t1 = ((b1.getLastFeedTimestamp() > 0) ? b1.getLastFeedTimestamp() : b1.getUpdatedTime());
				long t2 = ((b2.getLastFeedTimestamp() > 0) ? b2.getLastFeedTimestamp() : b2.getUpdatedTime());
				if(t1 < t2) {
					return 1;
				}
				else if(t1 > t2) {
					return -1;
				}
			}

			return 0;
		}
	};

	public void sortBinderSection() {
        // Sorts the tree source, then rebuilds the displayed rows. expandChildren follows
        // bindersSection order, so siblings appear in the sorted order.
        Collections.sort(bindersSection, bindersComparator);
		resetRootItems();
	}

	@Override
	protected void bindView(View convertView, Context context, int position) {
		SearchResult item = getItem(position);
		logger.debug("bindView position=" + position + " type=" + item.itemType);
		// Root and ItemNone rows have no case below and keep their inflated layout unchanged.
		if(convertView == null) {
			return;
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		switch (item.itemType) {
		case ItemBinderFeed:
			bindFeedView(item, holder);
			break;
		case ItemBinderTodo:
			bindTodoView(item, holder);
			break;
        case ItemBinderPage:
            bindPageView(item, holder);
            break;
		case ItemBinderUser:
			bindUserView(item, holder);
			break;
		}
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent,
			int resource) {
		SearchResult item = getItem(position);
		logger.debug("newView position=" + position + " type=" + item.itemType);
		View convertView = null;
		switch(item.itemType) {
		case ItemBinderFeed:
			// Feed and page rows share one layout and differ only in what createViewHolder and the
			// bind methods show or hide.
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
		case ItemNone:
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_null, null);
			break;
		}

		// Types without a case above leave convertView null and get no holder.
		if(convertView != null) {
			ViewHolder holder = createViewHolder(item.itemType, convertView);
			convertView.setTag(holder);
			if(holder.clickView != null) {
				holder.clickView.setTag(item);
                holder.clickView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SearchResult item = (SearchResult) v.getTag();
						getPosition(item);
					}
				});
			}
		}
        ImageRecycler.addAdapterView(this, convertView);
		return convertView;
	}

	private ViewHolder createViewHolder(SearchResult.E_SearchItemType type, View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.displayNameView = (TextView)convertView.findViewById(R.id.tv_display_name);
		switch(type) {
		case ItemBinderFeed:
			holder.spaceView = convertView.findViewById(R.id.v_space);
			holder.avatarView = (MXAvatarImageView)convertView.findViewById(R.id.iv_avatar);
			holder.pageCoverView = (ImageView)convertView.findViewById(R.id.iv_page_cover);
			holder.displayNameView = (TextView)convertView.findViewById(R.id.tv_display_name);
			break;
		case ItemBinderPage:
			holder.spaceView = convertView.findViewById(R.id.v_space);
			holder.pageCoverView = (ImageView)convertView.findViewById(R.id.iv_page_cover);
			holder.avatarView = (MXAvatarImageView)convertView.findViewById(R.id.iv_avatar);
			holder.displayNameView = (TextView)convertView.findViewById(R.id.tv_display_name);
            ViewGroup.LayoutParams lps = holder.spaceView.getLayoutParams();
            lps.width = UIDevice.dip2px(getContext(), 30);
            holder.spaceView.setLayoutParams(lps);
            // Page rows hide the avatar; the cover stays hidden until bindPageView loads a
            // thumbnail and shows it.
            holder.avatarView.setVisibility(View.GONE);
            holder.pageCoverView.setVisibility(View.GONE);
			break;
		case ItemBinderTodo:
			holder.spaceView = convertView.findViewById(R.id.v_space);
			holder.displayNameView = (TextView)convertView.findViewById(R.id.tv_display_name);
			break;
		case ItemBinderUser:
			holder.spaceView = convertView.findViewById(R.id.v_space);
			holder.avatarView = (MXAvatarImageView)convertView.findViewById(R.id.iv_avatar);
			holder.displayNameView = (TextView)convertView.findViewById(R.id.tv_display_name);
			holder.emailView = (TextView)convertView.findViewById(R.id.tv_email);
			break;
		}

		// Any spacer found gets a width of 5dp, converted to pixels for the device.
		if(holder.spaceView != null) {
			ViewGroup.LayoutParams lps = holder.spaceView.getLayoutParams();
			lps.width = UIDevice.dip2px(getContext(), 5);
			holder.spaceView.setLayoutParams(lps);
		}
		return holder;
	}

	/**
	 * Caches a row's child views for bindView; fields stay null when the row's type does not look
	 * them up.
	 */
	class ViewHolder {
		View spaceView;
		MXAvatarImageView avatarView;
		ImageView pageCoverView;
		TextView displayNameView;
		TextView emailView;
		ImageView clickView;
	}

	@Override
	public int getViewTypeCount() {
		// One view type per item-type value; each getVal() returned by getItemViewType must stay
		// below this count.
		return SearchResult.E_SearchItemType.ItemMaxId.getVal();
	}

	@Override
	public int getItemViewType(int position) {
		int type = getItem(position).itemType.getVal();
		logger.debug("getItemViewType position=" + position + " type=" + type);
		return type;
	}

	private void bindFeedView(SearchResult item, ViewHolder holder) {
		BinderFeed feed = (BinderFeed)item.itemObject;
        if (holder.displayNameView != null && feed.getBinderComment() != null) {
            holder.displayNameView.setText(item.getTitle());
            if (holder.displayNameView instanceof EditText) {
                // Selects the first occurrence of the search string in the title. For example,
                // "weekly plan" with "plan" selects 7 to 11. Nothing is selected when the string
                // does not occur, or when the name view is not an EditText.
                int start = item.getTitle().indexOf(item.searchString);
                if (start != -1) {
                    EditText edt = (EditText) holder.displayNameView;
                    edt.setSelection(start, start + item.searchString.length());
                    edt.setCursorVisible(false);
                }
            }
        }
        holder.pageCoverView.setVisibility(View.GONE);
        holder.avatarView.setVisibility(View.VISIBLE);
        // With no actor, the path stays empty and getInitials receives null.
        String path = "";
        BinderMember actor = null;
        if (feed != null)
            actor = feed.getActor();
        if (actor != null)
            path = actor.getPicture();
        holder.avatarView.setAvatarPicture(path, UserNameUtil.getInitials(actor));
	}

	private void bindTodoView(SearchResult item, ViewHolder holder) {
		BinderTodo todo = (BinderTodo)item.itemObject;
		holder.displayNameView.setText(todo.getName());
	}

    private void bindPageView(SearchResult item, ViewHolder holder) {
        BinderPage page = (BinderPage)item.itemObject;
        String path = page.getThumbnailPath();
		MXImageLoader.loadPageThumbnail(holder.pageCoverView, path, R.drawable.search_page);
		holder.pageCoverView.setVisibility(View.VISIBLE);
        holder.displayNameView.setText(item.getTitle());
    }

	private void bindUserView(SearchResult item, ViewHolder holder) {
		BinderMember user = (BinderMember)item.itemObject;
		holder.avatarView.setVisibility(View.VISIBLE);
		String path = user.getPicture();
		holder.avatarView.setAvatarPicture(path, UserNameUtil.getInitials(user));
        // The display name falls back to the email when the first name is null or empty.
        if (!TextUtils.isEmpty(user.getFirstName())) {
            holder.displayNameView.setText(user.getFirstName());
        } else {
            holder.displayNameView.setText(user.getEmail());
        }
		holder.emailView.setText(user.getEmail());
	}

	/**
	 * Depth-first insertion of the descendants of row myId right after curPosition. Each child
	 * gets level curLevel + 1. A child not yet displayed goes into the next slot, and an expanded
	 * child's own descendants follow it before the next sibling. Returns the number of rows
	 * inserted, which the caller adds to its offset. Example: with the root at 0, children A
	 * (expanded, with child C) and B give A at 1, C at 2, B at 3, and a return of 3.
	 */
	private int expandChildren(int curPosition, int curLevel, int myId) {
		int nextLevel = curLevel + 1;
		int indexExpanded = 0;
		for(SearchResult item : bindersSection) {
			if(item.getParent() == myId) {
				item.setLevel(nextLevel);
				// getPosition returns -1 for rows not yet displayed; rows already shown keep their
				// place and are not added again.
				int pos = getPosition(item);
				if(pos == -1) {
					indexExpanded++;
					add(curPosition + indexExpanded, item);
					pos = curPosition + indexExpanded;
				}
				if(item.isExpanded()) {
					indexExpanded += expandChildren(pos, nextLevel, item.getId());
				}
			}
		}
		return indexExpanded;
	}
}
