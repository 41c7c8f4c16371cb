/*
 * Wraps one contact source object (a platform user, an organization group or member, a team, or a
 * device-local or Google contact) and adds the state a picker list needs: a type code, a checked
 * flag, a section letter and a cached display name. The static wrap overloads set the type and
 * derive the section letter from the first character of the name. Instance getters branch on the
 * runtime class of the wrapped object to get names, email, phone and ids. Static helpers build
 * initials, using pinyin4j to turn a Chinese character into the first letter of its pinyin.
 * toObject turns wrapped entities into view objects.
 */
package com.belrazo.binder.ui.vo;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.BizGroupUnit;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.util.UserNameUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ContactInfo<T> implements Cloneable {
    /**
     * Type codes stored in type; an instance made only through the constructor keeps 0,
     * CONTACT_TYPE_NONE, until setType is called.
     */
    public final static int CONTACT_TYPE_NONE = 0;
    public final static int CONTACT_TYPE_LOCAL = 1; // device local address book
    public final static int CONTACT_TYPE_GOOGLE = 2;
    public final static int CONTACT_TYPE_BELRAZO = 3;
    public final static int CONTACT_TYPE_ORG_MEMBER = 4;
    public final static int CONTACT_TYPE_ORG = 5;
    public final static int CONTACT_TYPE_TEAM_MEMBER = 6;
    public final static int CONTACT_TYPE_TEAM = 7;
    private T userObject;
    private boolean checked;
    private int type;
    /**
     * Section letter: "#" when the name is empty or starts with neither a Latin letter nor a
     * Chinese ideograph in U+4E00 to U+9FA5.
     */
    private String sortLetters;
    /**
     * Null means not computed yet; getDisplayName fills it on first use.
     */
    private String displayName;

    /**
     * Matches ideographs from U+4E00 to U+9FA5; getChineseSortLetters and getInitials test it
     * against one character at a time.
     */
    private static Pattern chinesePattern = Pattern.compile("[\u4E00-\u9FA5]+");
    private static Pattern upperCasePattern = Pattern.compile("[A-Z]");
    /**
     * A single default-configured output format reused for every pinyin conversion.
     */
    private static HanyuPinyinOutputFormat pinyinFormat = new HanyuPinyinOutputFormat();

    public ContactInfo(T userObject) {
        setUserObject(userObject);
    }

    /**
     * Falls back to the email when the name is empty. The first character is upper-cased before
     * the [A-Z] test, so a name starting with "a" gives "A", a name starting with "1" gives "#",
     * and an empty name with an email starting with "z" gives "Z". Accented letters such as "é"
     * become "É", fail the test and also give "#". The overload is chosen by the argument's
     * compile-time type.
     */
    public static ContactInfo<UserObject> wrap(UserObject contact) {
        ContactInfo<UserObject> contactInfo = new ContactInfo<>(contact);
        String nameString = contact.getName();
        if (TextUtils.isEmpty(nameString)) {
            nameString = contact.getEmail();
        }
        if (TextUtils.isEmpty(nameString)) {
            contactInfo.setSortLetters("#");
        } else {
            String sortString = nameString.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                contactInfo.setSortLetters(sortString.toUpperCase());
            } else if (sortString.matches("[\u4E00-\u9FA5]+")) {
                contactInfo.setSortLetters(UserNameUtil.getChineseSortLetters(sortString));
            } else {
                contactInfo.setSortLetters("#");
            }
        }

        contactInfo.setType(CONTACT_TYPE_BELRAZO);
        return contactInfo;
    }

    /**
     * Same letter rule as for users but with no email fallback, and the type is CONTACT_TYPE_ORG.
     */
    public static ContactInfo<BizGroupUnit> wrap(BizGroupUnit group) {
        ContactInfo<BizGroupUnit> contactInfo = new ContactInfo<>(group);
        String nameString = group.getName();
        if (TextUtils.isEmpty(nameString)) {
            contactInfo.setSortLetters("#");
        } else {
            String sortString = nameString.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                contactInfo.setSortLetters(sortString.toUpperCase());
            } else if (sortString.matches("[\u4E00-\u9FA5]+")) {
                contactInfo.setSortLetters(UserNameUtil.getChineseSortLetters(sortString));
            } else {
                contactInfo.setSortLetters("#");
            }
        }

        contactInfo.setType(CONTACT_TYPE_ORG);
        return contactInfo;
    }

    /**
     * Same letter rule, tagged CONTACT_TYPE_ORG_MEMBER.
     */
    public static ContactInfo<BizGroupMember> wrap(BizGroupMember member) {
        ContactInfo<BizGroupMember> contactInfo = new ContactInfo<>(member);
        String nameString = member.getName();
        if (TextUtils.isEmpty(nameString)) {
            contactInfo.setSortLetters("#");
        } else {
            String sortString = nameString.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                contactInfo.setSortLetters(sortString.toUpperCase());
            } else if (sortString.matches("[\u4E00-\u9FA5]+")) {
                contactInfo.setSortLetters(UserNameUtil.getChineseSortLetters(sortString));
            } else {
                contactInfo.setSortLetters("#");
            }
        }

        contactInfo.setType(CONTACT_TYPE_ORG_MEMBER);
        return contactInfo;
    }

    /**
     * Same letter rule, tagged CONTACT_TYPE_TEAM.
     */
    public static ContactInfo<UserTeam> wrap(UserTeam team) {
        ContactInfo<UserTeam> contactInfo = new ContactInfo<>(team);
        String nameString = team.getName();
        if (TextUtils.isEmpty(nameString)) {
            contactInfo.setSortLetters("#");
        } else {
            String sortString = nameString.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                contactInfo.setSortLetters(sortString.toUpperCase());
            } else if (sortString.matches("[\u4E00-\u9FA5]+")) {
                contactInfo.setSortLetters(UserNameUtil.getChineseSortLetters(sortString));
            } else {
                contactInfo.setSortLetters("#");
            }
        }

        contactInfo.setType(CONTACT_TYPE_TEAM);
        return contactInfo;
    }

    /**
     * Same letter rule, tagged CONTACT_TYPE_LOCAL.
     */
    public static ContactInfo<LocalContact> wrap(LocalContact contact) {
        ContactInfo<LocalContact> contactInfo = new ContactInfo<>(contact);
        String nameString = contact.getName();
        if (TextUtils.isEmpty(nameString)) {
            contactInfo.setSortLetters("#");
        } else {
            String sortString = nameString.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                contactInfo.setSortLetters(sortString.toUpperCase());
            } else if (sortString.matches("[\u4E00-\u9FA5]+")) {
                contactInfo.setSortLetters(UserNameUtil.getChineseSortLetters(sortString));
            } else {
                contactInfo.setSortLetters("#");
            }
        }

        contactInfo.setType(CONTACT_TYPE_LOCAL);
        return contactInfo;
    }

    /**
     * Same letter rule, tagged CONTACT_TYPE_GOOGLE.
     */
    public static ContactInfo<GoogleContact> wrap(GoogleContact contact) {
        ContactInfo<GoogleContact> contactInfo = new ContactInfo<>(contact);
        String nameString = contact.getName();
        if (TextUtils.isEmpty(nameString)) {
            contactInfo.setSortLetters("#");
        } else {
            String sortString = nameString.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                contactInfo.setSortLetters(sortString.toUpperCase());
            } else if (sortString.matches("[\u4E00-\u9FA5]+")) {
                contactInfo.setSortLetters(UserNameUtil.getChineseSortLetters(sortString));
            } else {
                contactInfo.setSortLetters("#");
            }
        }

        contactInfo.setType(CONTACT_TYPE_GOOGLE);
        return contactInfo;
    }

    /**
     * Returns null for every other wrapped type and also when nothing is wrapped, since instanceof
     * is false for null.
     */
    public UserObject toUserObject() {
        if (userObject instanceof UserObject) {
            return (UserObject) userObject;
        } else {
            return null;
        }
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    /**
     * Computes the name once and caches it, so later changes to the wrapped object do not show
     * until setDisplayName(null) clears the cache. A BizGroupMember has no branch here and falls
     * through to toString. If a branch returns null, null is cached and the name is computed again
     * on the next call.
     */
    public String getDisplayName() {
        String ret = "";
        if (displayName != null) {
            return displayName;
        }
        if (userObject == null) {
            displayName = ret;
            return ret;
        }
        if (userObject instanceof UserObject) {
            ret = UserNameUtil.getDisplayName((UserObject) userObject);
        } else if (userObject instanceof UserTeam) {
            ret = ((UserTeam) userObject).getName();
        } else if (userObject instanceof BizGroupUnit) {
            ret = ((BizGroupUnit) userObject).getName();
        } else if (userObject instanceof LocalContact) {
            ret = ((LocalContact) userObject).getName();
        } else if (userObject instanceof GoogleContact) {
            ret = ((GoogleContact) userObject).getName();
        } else {
            ret = userObject.toString();
        }
        displayName = ret;
        return ret;
    }

    /**
     * Not cached, unlike getDisplayName; users go through getActorFirstName, other known types
     * return their full name, and anything else, including BizGroupMember, returns toString.
     */
    public String getFirstName() {
        if (userObject == null) {
            return "";
        }
        if (userObject instanceof UserObject) {
            return UserNameUtil.getActorFirstName((UserObject) userObject);
        } else if (userObject instanceof UserTeam) {
            return ((UserTeam) userObject).getName();
        } else if (userObject instanceof BizGroupUnit) {
            return ((BizGroupUnit) userObject).getName();
        } else if (userObject instanceof LocalContact) {
            return ((LocalContact) userObject).getName();
        } else if (userObject instanceof GoogleContact) {
            return ((GoogleContact) userObject).getName();
        } else {
            return userObject.toString();
        }
    }

    /**
     * Returns "" for teams, groups, members and when nothing is wrapped.
     */
    public String getEmail() {
        if (userObject instanceof UserObject) {
            return ((UserObject) userObject).getEmail();
        } else if (userObject instanceof LocalContact) {
            return ((LocalContact) userObject).getEmail();
        } else if (userObject instanceof GoogleContact) {
            return ((GoogleContact) userObject).getEmail();
        } else {
            return "";
        }
    }

    /**
     * Only users carry a phone number; every other case, including nothing wrapped, returns "".
     */
    public String getPhoneNum() {
        if (userObject instanceof UserObject) {
            return ((UserObject) userObject).getPhoneNum();
        } else {
            return "";
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public T getUserObject() {
        return userObject;
    }

    public void setUserObject(T userObject) {
        this.userObject = userObject;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    /**
     * Trims the input and scans its characters in order, skipping any outside the Chinese range.
     * The first character that has a pinyin reading gives the upper-cased first letter of its
     * first reading, so for a string of two Latin letters followed by a Chinese character the
     * result comes from that character. Returns "#" for null or empty input, when no character
     * qualifies, or when the format raises an exception.
     */
    public static String getChineseSortLetters(String chineseStr) {
        if (TextUtils.isEmpty(chineseStr)) {
            return "#";
        }
        char[] strChar = chineseStr.trim().toCharArray();
        try {
            Matcher matcher = null;
            for (int i = 0; i < strChar.length; i++) {
                matcher = chinesePattern.matcher(Character.toString(strChar[i]));
                if (matcher.find()) {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(strChar[i], pinyinFormat);
                    if (null != temp && 0 != temp.length) {
                        // With several readings for one character, only temp[0] is used.
                        return String.valueOf(Character.toUpperCase(temp[0].charAt(0)));
                    }
                }
            }
            return "#";
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return "#";
    }

    /**
     * Appends at most one character per name: the upper-cased first letter when it is A to Z, the
     * pinyin letter when it is a Chinese ideograph, nothing for any other first character, and '#'
     * for an empty name. For example ("ann", "") gives "A#" and ("1x", "Lee") gives "L".
     */
    public static String getInitials(String firstName, String lastName) {
        StringBuilder nameInitials = new StringBuilder();
        if (!TextUtils.isEmpty(firstName)) {
            String sortString = firstName.substring(0, 1).toUpperCase();
            Matcher matcher = upperCasePattern.matcher(sortString);
            if (matcher.find()) {
                nameInitials.append(sortString);
            } else if ((matcher = chinesePattern.matcher(sortString)).find()) {
                nameInitials.append(getChineseSortLetters(sortString));
            }
        } else {
            nameInitials.append('#');
        }
        if (!TextUtils.isEmpty(lastName)) {
            String sortString = lastName.substring(0, 1).toUpperCase();
            Matcher matcher = upperCasePattern.matcher(sortString);
            if (matcher.find()) {
                nameInitials.append(sortString);
            } else if ((matcher = chinesePattern.matcher(sortString)).find()) {
                nameInitials.append(getChineseSortLetters(sortString));
            }
        } else {
            nameInitials.append('#');
        }
        return nameInitials.toString();
    }

    /**
     * Null input gives null. When both names are empty the email is passed as the first name with
     * a null last name, so the result always ends in '#': an email starting with "k" gives "K#".
     */
    public static String getInitials(UserObject contact) {
        if (contact == null) {
            return null;
        }
        String firstName = contact.getFirstName();
        String lastName = contact.getLastName();
        if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
            return ContactInfo.getInitials(contact.getEmail(), null);
        } else {
            return ContactInfo.getInitials(firstName, lastName);
        }
    }

    /**
     * Same rule as the UserObject overload, applied to a session roster entry.
     */
    public static String getInitials(SessionRoster contact) {
        if (contact == null) {
            return null;
        }
        String firstName = contact.getFirstName();
        String lastName = contact.getLastName();
        if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
            return ContactInfo.getInitials(contact.getEmail(), null);
        } else {
            return ContactInfo.getInitials(firstName, lastName);
        }
    }

    /**
     * Users, teams and groups are copied into new view objects, local and Google contacts are
     * returned as they are, and a BizGroupMember, any other type or an empty wrapper gives null.
     */
    public Object toObject() {
        if (userObject == null) {
            return null;
        }
        if (userObject instanceof UserObject) {
            UserObjectVO user = new UserObjectVO();
            user.copyFrom((UserObject) userObject);
            return user;
        } else if (userObject instanceof UserTeam) {
            UserTeamVO team = new UserTeamVO();
            team.copyFrom((UserTeam) userObject);
            return team;
        } else if (userObject instanceof BizGroupUnit) {
            BizGroupUnitVO group = new BizGroupUnitVO();
            group.copyFrom((BizGroupUnit) userObject);
            return group;
        } else if (userObject instanceof LocalContact) {
            return (LocalContact) userObject;
        } else if (userObject instanceof GoogleContact) {
            return (GoogleContact) userObject;
        }

        return null;
    }

    /**
     * Users give their user id and teams give their team id; every other case gives null.
     */
    public String getUserId() {
        if (userObject == null) {
            return null;
        }
        if (userObject instanceof UserObject) {
            return ((UserObject) userObject).getUserId();
        } else if (userObject instanceof UserTeam) {
            return ((UserTeam) userObject).getTeamId();
        } else {
            return null;
        }
    }

    /**
     * Only users have a unique id here; every other case gives null.
     */
    public String getUniqueId() {
        if (userObject instanceof UserObject) {
            return ((UserObject) userObject).getUniqueId();
        } else {
            return null;
        }
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the wrapped object and copies the
     * checked flag, type, sort letters and cached name; because the class implements Cloneable,
     * the catch branch is not reached and the result is not null.
     */
    @Override
    public Object clone() {
        ContactInfo<T> stu = null;
        try {
            stu = (ContactInfo<T>) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return stu;
    }
}
