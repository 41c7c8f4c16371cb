/*
 * One node in a tree of search results, linked to its parent both by the parentId number and by
 * the public parent reference, with a level for depth and an expanded flag. Loading progress lives
 * in itemStatus and is read through isLoading, isReadyToLoad and isLoaded. childCount drives
 * hasChild, and the title can be rebuilt from it. itemObject carries whatever backing object the
 * item stands for, untyped.
 */
package com.belrazo.binder.ui.vo;

public class SearchResult {
    private int id;
    private String title;
    private boolean hasParent;
    private boolean hasChild;
    private int parentId;
    private int level;
    /**
     * This field is public, so code can write it directly without updating hasChild; setChildCount
     * keeps the two in step.
     */
    public int childCount;
    private boolean expanded;
    public E_SearchSectionType sectionType;
    public E_SearchItemType itemType;
    /**
     * Stays null until assigned, and while it is null all three status checks return false.
     */
    public E_SearchItemStatus itemStatus;
    public SearchResult parent;
    public String searchString;
    public Object itemObject;

    public enum E_SearchSectionType {
        SectionContact, SectionBinder
    };

    public enum E_SearchItemStatus {
        ItemInitial, ItemReadyToLoad, ItemLoading, ItemLoaded,
    }

    public enum E_SearchItemType {
        /**
         * Each constant carries a fixed int from 0 to 8, returned by getVal; ItemMaxId holds the
         * highest value, 8.
         */
        ItemNone(0), ItemContact(1), ItemBinder(2), ItemBinderFeed(3),
        ItemBinderTodo(4), ItemBinderPage(5), ItemBinderUser(6), ItemBinderSearchRoot(7),
        ItemMaxId(8);
        private int value;
        E_SearchItemType(int val) {
            value = val;
        }
        public int getVal() {
            return value;
        }
    };

    public SearchResult(int id, String title, boolean hasParent, boolean hasChild, int parentId,
            int level, boolean expanded) {
        this.id = id;
        this.title = title;
        this.hasParent = hasParent;
        this.hasChild = hasChild;
        this.parentId = parentId;
        this.level = level;
        this.expanded = expanded;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int count) {
        // hasChild follows the count: 0 or a negative count gives false, and 1 or more gives true.
        childCount = count;
        setHasChild(count > 0);
    }

    public boolean isLoading() {
        return itemStatus == E_SearchItemStatus.ItemLoading;
    }

    public boolean isReadyToLoad() {
        return itemStatus == E_SearchItemStatus.ItemReadyToLoad;
    }

    public boolean isLoaded() {
        return itemStatus == E_SearchItemStatus.ItemLoaded;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void updateTitleByChildCount(String sectionText) {
        // Appends the current childCount in parentheses, so sectionText "Binders" with childCount
        // 4 gives "Binders(4)". Call it after setChildCount so the number is current.
        String newTitle = String.format("%1$s(%2$d)", sectionText, childCount);
        setTitle(newTitle);
    }

    public boolean isHasParent() {
        return hasParent;
    }

    public void setHasParent(boolean hasParent) {
        this.hasParent = hasParent;
    }

    public boolean isHasChild() {
        return hasChild;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    /**
     * Returns the numeric parentId, not the public parent object.
     */
    public int getParent() {
        return parentId;
    }

    public void setParent(int parent) {
        this.parentId = parent;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
