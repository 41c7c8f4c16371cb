/*
 * Builds display strings for users, members, roster entries and feed actors by falling back
 * through name fields and email until a non-empty value appears, usually ending with an empty
 * string when none does. It also builds up to two-letter initials for avatars. A leading Chinese
 * character is turned into the first letter of its pinyin, using the pinyin4j format set up once
 * in the static block. All methods are static, and the only shared state is the patterns and that
 * format.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.apache.commons.lang3.StringUtils;

public class UserNameUtil {

	/**
	 * Matches the CJK Unified Ideographs range U+4E00 to U+9FA5; with find(), one such character
	 * anywhere is enough.
	 */
	private static Pattern chineseCharPattern = Pattern.compile("[\u4e00-\u9fa5]+");
	private static Pattern upperCasePattern = Pattern.compile("[A-Z]");
	/**
	 * Used by every pinyin lookup. The static block sets uppercase, toneless output with ü written
	 * as a Unicode character.
	 */
	private static HanyuPinyinOutputFormat pinyinFormat = new HanyuPinyinOutputFormat();
	static {
		pinyinFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		pinyinFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		pinyinFormat.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
	}

	private UserNameUtil() {

	}

	/**
	 * Tries first name, last name, full name and then email, so a user with only an email still
	 * gets a label.
	 */
	public static String getActorFirstName(UserObject actor) {
		if (actor == null) {
			return "";
		}

		// for team, return its name as the actor name
		if (actor instanceof BinderMember) {
			BinderMember member = (BinderMember) actor;
			if (member.isTeam()) {
				return member.getTeamName();
			}
		}

		String actorFirstName = actor.getFirstName();
		if (StringUtils.isEmpty(actorFirstName)) {
			actorFirstName = actor.getLastName();
		}

		if (StringUtils.isEmpty(actorFirstName)) {
			actorFirstName = actor.getName();
		}

		if (StringUtils.isEmpty(actorFirstName)) {
			actorFirstName = actor.getEmail();
		}

		if (StringUtils.isEmpty(actorFirstName)) {
			return "";
		}

		return actorFirstName;
	}

	/**
	 * The fallback starts with the full name, then first name, last name and email.
	 */
	public static String getActorFullName(UserObject actor) {
		if (actor == null) {
			return "";
		}

		String fullName = actor.getName();
		if (StringUtils.isEmpty(fullName)) {
			fullName = actor.getFirstName();
		}

		if (StringUtils.isEmpty(fullName)) {
			fullName = actor.getLastName();
		}

		if (StringUtils.isEmpty(fullName)) {
			fullName = actor.getEmail();
		}

		if (fullName == null) {
			fullName = "";
		}

		return fullName;
	}

	public static String getInitials(UserObject user) {
		if (user == null) {
			return "#";
		}

		String firstName = user.getFirstName();
		String lastName = user.getLastName();
		if (StringUtils.isEmpty(firstName) && StringUtils.isEmpty(lastName)) {
			return getInitials(user.getEmail(), null);
		}

		return getInitials(firstName, lastName);
	}

	public static String getInitials(SessionRoster user) {
		if (user == null) {
			return "#";
		}

		String firstName = user.getFirstName();
		String lastName = user.getLastName();
		if (StringUtils.isEmpty(firstName) && StringUtils.isEmpty(lastName)) {
			return getInitials(user.getEmail(), null);
		}

		return getInitials(firstName, lastName);
	}

	/**
	 * Each name adds its uppercased first letter if that letter is A to Z, its pinyin letter if it
	 * is Chinese, or '#' if the name is empty. Other leading characters, such as digits or
	 * accented letters, add nothing: "anna","lee" gives "AL" but "9x","lee" gives only "L".
	 */
	public static String getInitials(String firstName, String lastName) {
		StringBuilder nameInitials = new StringBuilder();

		String sortString;
		if (!StringUtils.isEmpty(firstName)) {
			sortString = firstName.substring(0, 1).toUpperCase();
			if (upperCasePattern.matcher(sortString).find()) {
				nameInitials.append(sortString);
			} else if (chineseCharPattern.matcher(sortString).find()) {
				nameInitials.append(getChineseSortLetters(sortString));
			}
		} else {
			nameInitials.append('#');
		}

		if (!StringUtils.isEmpty(lastName)) {
			sortString = lastName.substring(0, 1).toUpperCase();
			if (upperCasePattern.matcher(sortString).find()) {
				nameInitials.append(sortString);
			} else if (chineseCharPattern.matcher(sortString).find()) {
				nameInitials.append(getChineseSortLetters(sortString));
			}
		} else {
			nameInitials.append('#');
		}

		return nameInitials.toString();
	}

	/**
	 * Returns the uppercase first pinyin letter of the first Chinese character in the trimmed
	 * string, taking the first reading when a character has several. Returns "#" when there is no
	 * such character or the format is rejected.
	 */
	public static String getChineseSortLetters(String str) {
		if (StringUtils.isEmpty(str)) {
			return "#";
		}

		char[] input = str.trim().toCharArray();

		try {
			for (int i = 0; i < input.length; i++) {
				if (chineseCharPattern.matcher(Character.toString(input[i])).find()) {
					String[] temp = PinyinHelper.toHanyuPinyinStringArray(input[i], pinyinFormat);
					if (temp != null && temp.length != 0) {
						return String.valueOf(Character.toUpperCase(temp[0].charAt(0)));
					}
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}

		return "#";
	}

	/**
	 * Teams and orgs show their team name. Others use the name and fall back to the email.
	 */
	public static String getDisplayName(BinderMember user) {
		if (user == null) {
			return "";
		}

		// for team or org, return its team name as the display name
		if (user.isTeam() || user.isOrg()) {
			return user.getTeamName();
		}

		String name = user.getName();
		if (StringUtils.isEmpty(name)) {
			name = user.getEmail();
		}

		if (StringUtils.isEmpty(name)) {
			return "";
		}
		return name;
	}

	/**
	 * Unlike the actor helpers, roster names never fall back to the email.
	 */
	public static String getFirstName(SessionRoster roster) {
		if (roster == null) {
			return "";
		}

		String name = roster.getFirstName();
		if (StringUtils.isEmpty(name)) {
			name = roster.getLastName();
		}

		if (StringUtils.isEmpty(name)) {
			name = roster.getName();
		}

		if (StringUtils.isEmpty(name)) {
			return "";
		}
		return name;
	}

	public static String getDisplayName(UserObject user) {
		if (user == null) {
			return "";
		}

		// members are handled by the BinderMember overload
		if (user instanceof BinderMember) {
			return getDisplayName((BinderMember) user);
		}

		String name = user.getName();
		if (StringUtils.isEmpty(name)) {
			name = user.getEmail();
		}

		if (StringUtils.isEmpty(name)) {
			return "";
		}

		return name;
	}

	/**
	 * Teams return the team name. Everyone else goes through the UserObject version and its
	 * name-first fallback.
	 */
	public static String getActorFullName(BinderMember actor) {
		if (actor == null) {
			return "";
		}

		// for team, return its name as the actor name
		if (actor.isTeam()) {
			return actor.getTeamName();
		}

		return getActorFullName((UserObject) actor);
	}

	/**
	 * True if any character is in the Chinese range, not only when all are. str must not be null,
	 * because Pattern.matcher rejects null.
	 */
	public static boolean isChineseString(String str) {
		Matcher matcher = chineseCharPattern.matcher(str);
		if (matcher.find()) {
			return true;
		}
		return false;
	}

	/**
	 * Both feed helpers return "" when the feed or the user they read is missing.
	 */
	public static String getActorFullNameFromFeed(BinderFeed feed) {
		if (feed != null && feed.getActor() != null) {
			return getActorFullName(feed.getActor());
		}

		return "";
	}

	public static String getEffectedActorFullNameFromFeed(BinderFeed feed) {
		if (feed != null && feed.getEffectedUser() != null) {
			return getActorFullName(feed.getEffectedUser());
		}

		return "";
	}
}
