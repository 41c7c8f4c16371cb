/*
 * Wraps one selected contact of any kind together with an error flag. Each getter checks which
 * known class the wrapped object is (UserObject, UserTeam, BizGroupUnit, LocalContact or
 * GoogleContact) and pulls the matching field. For unknown objects it falls back to toString for
 * names and to an empty string or zero elsewhere. getInitials builds a sort letter from the
 * display name. The static convert turns a contact-selection result list into Invitees, first
 * changing the VO classes into model entities so the getters recognise them.
 */
package com.belrazo.binder.ui.vo;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BizGroupUnit;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.util.UserNameUtil;

import java.util.ArrayList;
import java.util.List;

public class Invitee<T> {
    private T object;
    /**
     * Only stored and returned here; callers decide when to set it.
     */
    private boolean errorIndication;

    public T getObject() {
        return object;
    }

    public void setObject(T mObject) {
        this.object = mObject;
    }

    public boolean hasErrorIndication() {
        return errorIndication;
    }

    public void setErrorIndication(boolean errorIndication) {
        this.errorIndication = errorIndication;
    }

    /**
     * Only UserObject gets a real first name; teams, units and contacts return their whole name,
     * and other objects their toString.
     */
    public String getFirstName() {
        if (object == null) {
            return "";
        }

        if (object instanceof UserObject) {
            return UserNameUtil.getActorFirstName((UserObject) object);
        }

        if (object instanceof UserTeam) {
            return ((UserTeam) object).getName();
        }

        if (object instanceof BizGroupUnit) {
            return ((BizGroupUnit) object).getName();
        }

        if (object instanceof LocalContact) {
            return ((LocalContact) object).getName();
        }

        if (object instanceof GoogleContact) {
            return ((GoogleContact) object).getName();
        }

        return object.toString();
    }

    /**
     * Teams, group units, other objects and a null object all give an empty string.
     */
    public String getEmail() {
        if (object instanceof UserObject) {
            return ((UserObject) object).getEmail();
        } else if (object instanceof LocalContact) {
            return ((LocalContact) object).getEmail();
        } else if (object instanceof GoogleContact) {
            return ((GoogleContact) object).getEmail();
        }
        return "";
    }

    public String getUserId() {
        if (object instanceof UserObject) {
            return ((UserObject) object).getUserId();
        }

        return "";
    }

    public boolean isMyself() {
        if (object == null) {
            return false;
        }

        if (object instanceof UserObject) {
            return ((UserObject) object).isMyself();
        }

        return false;
    }

    public String getAvatarPath() {
        if (object == null) {
            return "";
        }

        if (object instanceof UserObject) {
            final UserObject actor = (UserObject) object;
            return actor.getPicture();
        }

        return "";
    }

    /**
     * Codes per class: 3 for UserObject, 7 for UserTeam, 5 for BizGroupUnit, 1 for LocalContact, 2
     * for GoogleContact, and 0 for null or any other object.
     */
    public int getContactType() {
        if (object == null) {
            return 0;
        }

        if (object instanceof UserObject) {
            return 3;
        }

        if (object instanceof UserTeam) {
            return 7;
        }

        if (object instanceof BizGroupUnit) {
            return 5;
        }

        if (object instanceof LocalContact) {
            return 1;
        }

        if (object instanceof GoogleContact) {
            return 2;
        }

        return 0;
    }

    public String getDisplayName() {
        if (object == null) {
            return "";
        }

        if (object instanceof UserObject) {
            return UserNameUtil.getDisplayName((UserObject) object);
        }

        if (object instanceof UserTeam) {
            return ((UserTeam) object).getName();
        }

        if (object instanceof BizGroupUnit) {
            return ((BizGroupUnit) object).getName();
        }

        if (object instanceof LocalContact) {
            return ((LocalContact) object).getName();
        }

        if (object instanceof GoogleContact) {
            return ((GoogleContact) object).getName();
        }

        return object.toString();
    }

    public boolean isTeam() {
        if (object == null) {
            return false;
        }

        if (object instanceof UserTeam) {
            return true;
        }

        return false;
    }

    /**
     * Uses the first UTF-16 char of the display name, upper-cased. A letter A to Z is returned as
     * is, a character in U+4E00 to U+9FA5 goes to UserNameUtil.getChineseSortLetters, and anything
     * else, or an empty name, gives "#". Example: "alice" gives "A", while "3D team" gives "#".
     */
    public String getInitials() {
        String initial;
        String displayName = getDisplayName();

        if (TextUtils.isEmpty(displayName)) {
            initial = "#";
        } else {
            String sortString = displayName.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                initial = sortString.toUpperCase();
            } else if (sortString.matches("[\\u4e00-\\u9fa5]+")) {
                initial = UserNameUtil.getChineseSortLetters(sortString);
            } else {
                initial = "#";
            }
        }

        return initial;
    }

    /**
     * Get invitee list from select contact result form.
     *
     * @param resultList select contact result list.
     */
    public static List<Invitee> convert(List<Object> resultList) {
        // A null input gives null, not an empty list.
        if (resultList == null) {
            return null;
        }

        final List<Invitee> convertedList = new ArrayList<Invitee>();

        for (Object entry : resultList) {
            // Entries of other types are still added with a null object, so the result has one
            // Invitee per input entry; those report empty names and contact type 0.
            Invitee invitee = new Invitee();

            if (entry instanceof UserObjectVO) {
                // VO entries are converted to model entities because the getters only recognise
                // UserObject, UserTeam and BizGroupUnit; LocalContact and GoogleContact are stored
                // as they are.
                UserObject userObjectVO = ((UserObjectVO) entry).toUserObject();
                invitee.setObject(userObjectVO);
            } else if (entry instanceof UserTeamVO) {
                UserTeam userTeamVO = ((UserTeamVO) entry).toUserTeam();
                invitee.setObject(userTeamVO);
            } else if (entry instanceof BizGroupUnitVO) {
                BizGroupUnit bizGroupUnitVO = ((BizGroupUnitVO) entry).toBizGroupUnit();
                invitee.setObject(bizGroupUnitVO);
            } else if (entry instanceof LocalContact) {
                invitee.setObject(entry);
            } else if (entry instanceof GoogleContact) {
                invitee.setObject(entry);
            }

            convertedList.add(invitee);
        }

        return convertedList;
    }
}
