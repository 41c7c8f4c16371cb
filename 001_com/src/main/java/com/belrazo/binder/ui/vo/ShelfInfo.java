/*
 * Groups a list of UserBinder entries under one shelf. A shelf is either a UserCategory wrapped by
 * warp or one of two shared static shelves for favorites and recent people. warp sets the type
 * from the category's flags, and getTitle picks a display string either from the shared-instance
 * identity or from the category. The two static shelves are single objects shared by every caller,
 * so warpFavorite and warpRecentPeople reset and return the same instance each time.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.app.ApplicationDelegate;

import java.util.ArrayList;
import java.util.List;

public class ShelfInfo {
    public static final int SHELF_TYPE_USER_DEFAULT_CATEGORY = 0;
    public static final int SHELF_TYPE_TEAM = 1;
    public static final int SHELF_TYPE_ORG = 2;
    public static final int SHELF_TYPE_USER_CATEGORY = 3;
    public static final int SHELF_TYPE_FAVORITE = 4;
    public static final int SHELF_TYPE_RECENT_PEOPLE = 5;

    /**
     * Both shared shelves are created with a null category and an empty ArrayList; getTitle
     * recognises them by reference, not by type.
     */
    public static ShelfInfo mockFavoriteCategory = new ShelfInfo(null, new ArrayList<UserBinder>());
    public static ShelfInfo mockRecentPeople = new ShelfInfo(null, new ArrayList<UserBinder>());

    private UserCategory shelfObject;
    private List<UserBinder> shelfList;
    private int type;

    public ShelfInfo(UserCategory object, List<UserBinder> list) {
        setShelfObject(object);
        setShelfList(list);
    }

    public static ShelfInfo warp(UserCategory category) {
        ShelfInfo shelf = new ShelfInfo(category, new ArrayList<UserBinder>());
        // The checks run in order, so a category that reports both default and team becomes
        // SHELF_TYPE_USER_DEFAULT_CATEGORY. category must be non-null.
        if (category.isDefault()) {
            shelf.setType(SHELF_TYPE_USER_DEFAULT_CATEGORY);
        } else if (category.isTeam()) {
            shelf.setType(SHELF_TYPE_TEAM);
        } else if (category.isOrg()) {
            shelf.setType(SHELF_TYPE_ORG);
        } else {
            shelf.setType(SHELF_TYPE_USER_CATEGORY);
        }
        return shelf;
    }

    public static ShelfInfo warpFavorite() {
        mockFavoriteCategory.setType(SHELF_TYPE_FAVORITE);
        // Clears the list in place, so any earlier caller still holding this shelf sees it emptied
        // too.
        mockFavoriteCategory.getShelfList().clear();
        return mockFavoriteCategory;
    }

    public static ShelfInfo warpRecentPeople() {
        mockRecentPeople.setType(SHELF_TYPE_RECENT_PEOPLE);
        mockRecentPeople.getShelfList().clear();
        return mockRecentPeople;
    }

    public UserCategory getShelfObject() {
        return shelfObject;
    }

    public void setShelfObject(UserCategory object) {
        this.shelfObject = object;
    }

    public List<UserBinder> getShelfList() {
        return shelfList;
    }

    public void setShelfList(List<UserBinder> list) {
        this.shelfList = list;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    /**
     * Identity with a shared shelf is checked first. Otherwise a default category gets the
     * localized default name and any other category gets its own name, while a null shelfObject
     * gives null.
     */
    public String getTitle() {
        if (this == ShelfInfo.mockFavoriteCategory) {
            return ApplicationDelegate.getString(R.string.Favorites);
        } else if (this == ShelfInfo.mockRecentPeople) {
            return ApplicationDelegate.getString(R.string.recent_people);
        } else if (shelfObject instanceof UserCategory) {
            // Binder category
            if (shelfObject.isDefault()) {
                return ApplicationDelegate.getString(R.string.Default_Category);
            } else {
                return shelfObject.getName();
            }
        }
        return null;
    }
}
