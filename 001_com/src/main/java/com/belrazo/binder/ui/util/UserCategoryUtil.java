/*
 * Compares two categories by identity first and then by id; a null argument, or an empty id on
 * either side, counts as different.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.UserCategory;

import org.apache.commons.lang3.StringUtils;

public class UserCategoryUtil {
    public static boolean isSameCategory(UserCategory cat1, UserCategory cat2) {
        if (cat1 == null || cat2 == null) {
            return false;
        }

        if (cat1 == cat2) {
            return true;
        }

        if (StringUtils.isEmpty(cat1.getId()) || StringUtils.isEmpty(cat2.getId())) {
            return false;
        }

        return (cat1.getId().equals(cat2.getId()));
    }
}
