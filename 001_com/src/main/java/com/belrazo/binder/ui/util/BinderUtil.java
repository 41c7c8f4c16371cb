/*
 * Static helpers for the binder UI. They build display titles from binder names or member lists,
 * and decide which meet actions (join, accept, start, edit, delete) apply from ownership, status
 * and clock time. They also format and parse session numbers typed into editable text, describe
 * to-do feed events and repeat rules, build folder paths, pick cover images and handle an org
 * invitation. Localized strings come from app resources through ApplicationDelegate. The only
 * mutable shared state is the default-topic counter, and many methods return an empty string,
 * false or zero for a null argument.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Pair;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.InnerBinder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.calendar.RepeatEntity;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.common.Scheme;
import com.belrazo.binder.ui.settings.JoinBusinessOrgActivity;
import com.belrazo.binder.ui.vo.Invitee;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * this is a helper class to get translated binder name
 */

public class BinderUtil {

	private final static Logger log = LoggerFactory.getLogger(BinderUtil.class);

	/**
	 * Shared across all calls for the life of the process; it only grows, so each generated topic
	 * gets the next number.
	 */
	private static volatile int topicCounter = 0;

	private BinderUtil() {
	}

	/**
	 * Pre-increments the counter before formatting, so the first call yields the localized topic
	 * word followed by 1, the next by 2, and so on.
	 */
	public static String generateDefaultTopic() {
		return String.format("%s %d", ApplicationDelegate.getString(R.string.Topic), ++topicCounter);
	}

	/**
	 * Joins first names of invitees other than the current user, skipping null entries and blank
	 * names; a null or all-skipped list gives an empty string.
	 */
	public static String getDefaultTopic(List<Invitee> invitees) {
		String displayTitle = "";

		if (invitees != null) {
			int index = 0;
			for (Invitee u : invitees) {
				if (u == null || u.isMyself()) {
					continue;
				}
				String firstName = u.getFirstName();
				if (TextUtils.isEmpty(firstName))
					continue;
				if (TextUtils.isEmpty(displayTitle))
					displayTitle = String.format("%s", firstName);
				else
					displayTitle = String.format("%s, %s", displayTitle, firstName);
				// The break fires once a fourth name has been added, so five named invitees A to E
				// produce "A, B, C, D".
				index++;
				if (index > 3)
					break;
			}
		}

		return displayTitle;
	}

	/**
	 * A started meet is always joinable and an ended one never is; otherwise joining needs the
	 * time window below, a non-owner caller and a status other than 10.
	 */
	public static boolean canJoinMeet(UserBinder meet) {
		if (meet == null)
			return false;
		boolean started = meet.isMeetStarted();
		if (started) {
			// a meet that already started can always be joined
			return true;
		}

		if (meet.isMeetEnded()) {
			return false;
		}

		long lScheduledStartTime = meet.getScheduledStartTime();
		long lScheduledEndTime = meet.getScheduledEndTime();
		long now = System.currentTimeMillis();
		// The window opens 30 minutes (1,800,000 ms) before the scheduled start and stays open
		// until the scheduled end. For example, a start 20 minutes away gives 1,200,000, which is
		// at most 1,800,000, so the window is open if the end is still ahead.
		boolean isJoinWindow = (lScheduledStartTime - now <= 30 * 60 * 1000) && (lScheduledEndTime > now);
		// if meet is for me (meet with me case) then this is a accept catch up, so we should not show join.
		if (isJoinWindow && !meet.isOwner() && meet.getStatus() != 10)
			return true;
		return false;
	}

	/**
	 * True only for a status of 10 on a meet whose scheduled end is still ahead, as checked by
	 * isFutureMeet.
	 */
	public static boolean canAcceptMeet(UserBinder meet) {
		return meet != null && meet.getStatus() == 10 && isFutureMeet(meet);
	}

	/* check if it is a future catch up */
	public static boolean isFutureMeet(UserBinder meet) {
		if (meet == null)
			return false;
		// a recurring meet done
		if (meet.isRecurringMeet() && meet.isMeetEnded())
			return false;
		Date endTime = new Date(meet.getScheduledEndTime());
		Date now = new Date();
		// A meet whose scheduled end equals the current instant is not counted as future; an ended
		// recurring meet was already rejected above whatever its schedule says.
		return endTime.compareTo(now) > 0;
	}

	/**
	 * Only the owner may start, and only before the meet has started and while its scheduled end
	 * is still ahead.
	 */
	public static boolean canStartMeet(UserBinder meet) {
		return meet != null && meet.isOwner() && !meet.isMeetStarted() && isFutureMeet(meet);
	}

	/**
	 * Keeps the binder's own name unless it is empty, or the binder is a conversation named one of
	 * the placeholder names (compared ignoring case) or having at most two members; in those cases
	 * the title is built from member names.
	 */
	public static String getDisplayTitle(UserBinder userBinder) {
		String displayTitle = "";

		if (userBinder == null)
			return displayTitle;

		displayTitle = userBinder.getName();
		boolean isHardCodedName = "Conversation".equalsIgnoreCase(displayTitle)
				|| "Chat".equalsIgnoreCase(displayTitle)
				|| "New Chat".equalsIgnoreCase(displayTitle);
		if (StringUtils.isEmpty(displayTitle)
				|| (userBinder.isConversation() && (isHardCodedName || userBinder.getMemberCount() <= 2))) {

			// Without an inner binder there is no member list, so the stored name, possibly empty,
			// is returned as is.
			if (userBinder.getInnerBinder() != null) {
				displayTitle = getMembersDisplayTitle(userBinder.getInnerBinder().getMembers());
			}
		}
		return displayTitle;
	}

	/**
	 * Same title rule as the UserBinder overload, but members are read directly from the binder
	 * object.
	 */
	public static String getDisplayTitle(BinderObject userBinder) {
		String displayTitle = "";

		if (userBinder == null)
			return displayTitle;

		displayTitle = userBinder.getName();
		boolean isHardCodedName = "Conversation".equalsIgnoreCase(displayTitle)
				|| "Chat".equalsIgnoreCase(displayTitle)
				|| "New Chat".equalsIgnoreCase(displayTitle);
		if (StringUtils.isEmpty(displayTitle)
				|| (userBinder.isConversation() && (isHardCodedName || userBinder.getMemberCount() <= 2))) {

			displayTitle = getMembersDisplayTitle(userBinder.getMembers());
		}
		return displayTitle;
	}

	/**
	 * Applies the same rule to a feed, taking the name from the feed and the conversation flag,
	 * member count and members from its binder object.
	 */
	public static String getDisplayTitle(BinderFeed feedObject) {
		String displayTitle = "";

		if (feedObject == null)
			return displayTitle;

		displayTitle = feedObject.getBinderName();
		boolean isHardCodedName = "Conversation".equalsIgnoreCase(displayTitle)
				|| "Chat".equalsIgnoreCase(displayTitle)
				|| "New Chat".equalsIgnoreCase(displayTitle);
		BinderObject binderObject = feedObject.getBinderObject();

		if (StringUtils.isEmpty(displayTitle)
				|| (binderObject.isConversation() && (isHardCodedName || binderObject.getMemberCount() <= 2))) {

			displayTitle = getMembersDisplayTitle(binderObject.getMembers());
		}
		return displayTitle;
	}

	/**
	 * Lists full names of members other than the current user, capped at four like
	 * getDefaultTopic. A list of exactly one shows that member only when it is the current user.
	 * An empty result falls back to the localized group-chat label.
	 */
	private static String getMembersDisplayTitle(List<BinderMember> users) {
		String displayTitle = "";
		if (users.size() != 1) {
			int index = 0;
			for (BinderMember u : users) {
				if (u == null) {
					continue;
				}
				String fullName = UserNameUtil.getActorFullName(u);

				if (!u.isMyself()) {
					if (StringUtils.isEmpty(displayTitle))
						displayTitle = String.format("%s", fullName);
					else
						displayTitle = String.format("%s, %s", displayTitle, fullName);
					index++;
				}
				// Checked for every member, including the current user's own entry, but the count
				// only moves when a name was added.
				if (index > 3)
					break;
			}
		} else {
			// A one-member binder, for example a chat holding only the current user, is titled
			// with that user's own name.
			BinderMember user = users.get(0);
			if (user != null && user.isMyself()) {
				displayTitle = UserNameUtil.getActorFullName(user);
			}
		}

		if (StringUtils.isEmpty(displayTitle)) {
			displayTitle = ApplicationDelegate.getString(R.string.Group_Chat);
		}
		return displayTitle;
	}


	/**
	 * The default flag is tested first, so a category that is both default and org shows the
	 * default label.
	 */
	public static String getCategoryDisplayTitle(UserCategory c) {
		if (c == null)
			return "";
		if(c.isDefault()) {
			return ApplicationDelegate.getString(R.string.Default_Category);
		}
		if (c.isOrg()) {
			return ApplicationDelegate.getString(R.string.Business_Library);
		}
		return c.getName();
	}

	/**
	 * Owners may edit only before the meet starts, and only while its scheduled end is still in
	 * the future.
	 */
	public static boolean canEditMeet(UserBinder meet) {
		return meet != null && meet.isOwner()
				// cannot update a meet that already started
				&& !meet.isMeetStarted()
				// cannot update recurring meet that already done
				&& !(meet.isRecurringMeet() && meet.isMeetEnded())
				&& meet.getScheduledEndTime() > System.currentTimeMillis();

	}

	/**
	 * Ownership alone decides; started or ended meets can still be deleted by their owner.
	 */
	public static boolean canDeleteMeet(UserBinder meet) {
		return meet != null && meet.isOwner();
	}

	/**
	 * Groups digits by length: 8 gives 3-3-2 ("12345678" to "123 456 78"), 9 gives 3-3-3, and 10
	 * gives 3-4-3 ("1234567890" to "123 4567 890"). Any other length is returned unchanged.
	 */
	public static String formatSessionNumber(String key) {
		if (TextUtils.isEmpty(key))
			return "";
		if (key.length() == 8) {
			return String.format("%s %s %s", key.substring(0, 3), key.substring(3, 6), key.substring(6));
		} else if (key.length() == 9) {
			return String.format("%s %s %s", key.substring(0, 3), key.substring(3, 6), key.substring(6));
		} else if (key.length() == 10) {
			return String.format("%s %s %s", key.substring(0, 3), key.substring(3, 7), key.substring(7));
		}
		return key;
	}

	/**
	 * Reformats the text in place into groups of three digits ("1234567" becomes "123 456 7").
	 * Text of three characters or fewer is left untouched, and on any character other than digits
	 * or a leading plus the original text is restored.
	 */
	public static void formatSessionNumber(Editable text) {

		final int itemCount = 3;

		int length = text.length();
		if (length <= itemCount)
			return;

		// A copy of the text as typed, spaces included, so that each failure branch can put it
		// back exactly.
		CharSequence saved = text.subSequence(0, length);

		// Remove existing spaces, this way we don't have to
		// track as many cases when walking through the buffer.
		//
		removeSpaces(text);

		length = text.length();

		final int STATE_INITIAL = 1;
		final int STATE_PLUS = 2;
		final int STATE_PRE_SPACE = 3;
		final int STATE_POST_SPACE = 4;

		int[] spacePositions = new int[itemCount];
		int numSpaces = 0;

		int state = STATE_INITIAL;
		int numDigits = 0;

		// Spaces were removed above, so in this walk the state is only initial or plus, and a
		// space is inserted before the 4th and 7th digits.
		for (int i = 0; i < length; i++) {
			char c = text.charAt(i);

			switch (c) {
				case '+':
					// A plus is accepted only as the first character; the next digit then fails
					// because the state is still plus.
					if (i == 0) {
						state = STATE_PLUS;
					} else {
						// Fail
						text.replace(0, length, saved);
						return;
					}
					break;

				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					if (state == STATE_PLUS) {
						// Fail
						text.replace(0, length, saved);
						return;
					}

					// Records the index, counted in the space-free text, where a separator must go
					// before this digit.
					if (state == STATE_PRE_SPACE) {
						spacePositions[numSpaces++] = i;
					} else if ((state != STATE_POST_SPACE) &&
							((numDigits == 3) || (numDigits == 6))) {
						spacePositions[numSpaces++] = i;
					}

					state = STATE_INITIAL;
					numDigits++;
					break;

				case ' ':
					state = STATE_POST_SPACE;
					break;

				// Letters or other symbols abort formatting and leave the text exactly as it was
				// typed.
				default:
					// Fail
					text.replace(0, length, saved);
					return;
			}
		}

		// Insert the spaces
		for (int i = 0; i < numSpaces; i++) {
			// Each earlier insertion shifts later positions right by one, hence pos + i. Recorded
			// positions 3 and 6 insert at 3 and then 7.
			int pos = spacePositions[i];
			text.replace(pos + i, pos + i, " ");
		}

		// Remove trailing spaces
		for (length = text.length(); length > 0 && text.charAt(length - 1) == ' '; length--) {
			// Strips any spaces left at the end so the text never ends in a separator.
			text.delete(length - 1, length);
		}

	}

	/**
	 * Deletes every space in place.
	 */
	private static void removeSpaces(Editable text) {
		int pos = 0;
		while (pos < text.length()) {
			if (text.charAt(pos) == ' ') {
				text.delete(pos, pos+1);
				// After a delete the next character moves into pos, so the index is not advanced.
				continue;
			}
			pos++;
		}
	}

	/**
	 * Keeps only digit characters, undoing the spacing added by formatSessionNumber: "123 456 78"
	 * gives "12345678".
	 */
	public static String getSessionNumber(Editable text) {
		StringBuffer number = new StringBuffer();

		int length = text.length();
		for (int i = 0; i < length; i++) {
			char c = text.charAt(i);
			if(Character.isDigit(c)) {
				number.append(c);
			}
		}

		return number.toString();
	}

	/**
	 * Scans the inner binder's members for a team entry whose team id equals the target; a null
	 * binder, empty id or empty member list gives false.
	 */
	public static boolean haveTeamMemberWithID(UserBinder binder, String targetTeamID) {
		if (binder == null || StringUtils.isEmpty(targetTeamID))
			return false;
		List<BinderMember> groups = binder.getInnerBinder().getMembers();
		if (groups == null || groups.isEmpty())
			return false;
		for (BinderMember g : groups) {
			if (g != null && g.isTeam()) {
				if (g.getTeam() != null && StringUtils.equals(g.getTeam().getTeamId(), targetTeamID)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same scan as haveTeamMemberWithID, but it matches org entries, still comparing the team id
	 * returned by getTeam().
	 */
	public static boolean haveOrgMemberWithID(UserBinder binder, String targetOrgID) {
		if (binder == null || StringUtils.isEmpty(targetOrgID))
			return false;
		List<BinderMember> groups = binder.getInnerBinder().getMembers();
		if (groups == null || groups.isEmpty())
			return false;
		for (BinderMember g : groups) {
			if (g != null && g.isOrg()) {
				if (g.getTeam() != null && StringUtils.equals(g.getTeam().getTeamId(), targetOrgID)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Maps a feed type code to a localized to-do activity sentence. Type 0 or any code not listed
	 * yields an empty string, and 600 and 601 share the created text while 602 and 606 share the
	 * updated text.
	 */
	public static String getTodoActivityDescription(BinderFeed feed) {
		String description = "";
		int type = feed.getType();
		if (type == 0)
			return description;
		switch (type) {
			case 600:
			case 601:
				description = ApplicationDelegate.getString(R.string.created_this_to_do);
				break;
			case 602:
				description = ApplicationDelegate.getString(R.string.updated_this_to_do);
				break;
			case 606:
				description = ApplicationDelegate.getString(R.string.updated_this_to_do);
				break;
			case 603:
				description = ApplicationDelegate.getString(R.string.deleted_this_to_do);
				break;
			case 604:
				// An empty affected-actor name means the assignee was cleared rather than set.
				String assigneeName = UserNameUtil.getEffectedActorFullNameFromFeed(feed);
				if (StringUtils.isEmpty(assigneeName)) {
					description = ApplicationDelegate.getString(R.string.removed_the_assignee);
				} else {
					description = ApplicationDelegate.getString(R.string.assigned_to, assigneeName);
				}
				break;
			case 608:
				description = ApplicationDelegate.getString(R.string.completed_this_to_do);
				break;
			case 609:
				description = ApplicationDelegate.getString(R.string.reopened_this_to_do);
				break;
			case 607:
				// A due date of 0 reads as removed; otherwise the date is formatted for display.
				// With no to-do attached the description stays empty.
				BinderTodo todo = feed.getTodo();
				if (todo != null) {
					if (todo.getDueDate() == 0) {
						description = ApplicationDelegate.getString(R.string.due_date_was_removed);
					} else {
						description = ApplicationDelegate.getString(R.string.set_due_date, AndroidUtils.formatDueDate(ApplicationDelegate.getContext(), todo.getDueDate()));
					}
				}
				break;
		}
		return description;
	}

	/**
	 * Two binders match when they are the same object or carry equal, non-empty binder ids; if
	 * either id is empty they never match.
	 */
	public static boolean isSameUserBinder(UserBinder binder, UserBinder another) {
		if (another == null || binder == null)
			return false;
		if (binder == another)
			return true;
		if (StringUtils.isEmpty(binder.getBinderId()) || StringUtils.isEmpty(another.getBinderId())) {
			return false;
		}
		return binder.getBinderId().equals(another.getBinderId());
	}

	/**
	 * Returns the folder path, with a trailing slash and without the file's own name, ordered from
	 * the outermost folder down. A file with no parent gives an empty string.
	 */
	public static String getFullPathOfFile(BinderFile file) {
		BinderFolder parent = file.getParent();
		if (parent == null)
			return "";
		// Ancestors come back nearest first, so prepending each in turn puts the root first: for C
		// inside B inside A, the list is [B, A] and the path grows "C/", "B/C/", "A/B/C/".
		List<BinderFolder> folders = getAncestorFolders(parent);
		StringBuffer fullPath = new StringBuffer();
		fullPath.append(parent.getName());
		fullPath.append('/');
		for (BinderFolder folder : folders) {
			// prepend each ancestor folder to the path built so far
			String prevPath = fullPath.toString();
			fullPath.setLength(0);
			fullPath.append(folder.getName());
			fullPath.append('/');
			fullPath.append(prevPath);
		}
		return fullPath.toString();
	}

	/**
	 * Follows parent links upward until one is null, collecting the chain nearest first; the
	 * starting folder itself is not included.
	 */
	private static List<BinderFolder> getAncestorFolders(BinderFolder folder) {
		if (folder == null)
			return null;
		List<BinderFolder> parents = new ArrayList<>();
		BinderFolder parent = folder.getParent();
		BinderFolder newParent;
		while (parent != null) {
			parents.add(parent);
			newParent = parent.getParent();
			parent = newParent;
		}
		return parents;
	}

	/**
	 * If the user already belongs to a different org, the invitation is declined and a dialog
	 * explains why, offering a more-info link. In every other case, including no profile
	 * interactor or an invitation from the user's current org, the join screen opens.
	 */
	public static void showBizGroupInvitationIfNeeded(final Context context,
													  String orgId,
													  String orgName) {
		if (TextUtils.isEmpty(orgId) || TextUtils.isEmpty(orgName)) {
			log.error("onUserGroupStatesChanged(), orgId or orgName is empty");
			return;
		}
		MyProfileInteractor interactor = MyProfileInteractorImpl.getInstance();
		if (interactor != null && interactor.isOrgMember()) {
			// If:
			// 1. Already in an org
			// 2. Decline this too org directly
			if (!TextUtils.equals(interactor.getOrgId(), orgId)) {
				// Declines before the dialog appears, so closing or cancelling the dialog does not
				// bring the invitation back.
				interactor.declineOrgInvitation(orgId, null);
				MXAlertDialog.showConfirmDialog(context,
						null,
						context.getString(R.string.the_administrator_of_1_org_has_invited_you_to_join_the_business_edition_but_you_are_already_a_member, orgName, interactor.getOrgName()),
						R.string.more_info,
						new MXAlertDialog.OnConfirmDialogListener() {
							@Override
							public void onCancelled() {
								// NOP
							}

							@Override
							public void onConfirmed() {
								URL url = null;
								try {
									url = new URL("http://support.example");
								} catch (MalformedURLException e) {
									e.printStackTrace();
								}
								if (url != null)
									UIDevice.openURL(ApplicationDelegate.getInstance().getApplication(), url);
							}
						});
				return;
			}
		}

		// Otherwise join this org directly
		JoinBusinessOrgActivity.open(context, orgId, orgName);
	}

	/**
	 * Creates a new interactor for each call; the binder arrives through the callback rather than
	 * as a return value.
	 */
	public static void getUserBinderFromBinderId(String binderId, final Interactor.Callback<UserBinder> callback) {
		UserBindersInteractor userBindersInteractor = new UserBindersInteractorImpl();
		userBindersInteractor.queryBinder(binderId, callback);
	}

	/**
	 * Picks the cover image URI, with a flag that is true only when the image is a personal member
	 * picture or the default user avatar. Conversations, and binders with no cover path but more
	 * than one member, are judged by their other members first. Then the branding cover applies,
	 * and last the default thumbnail.
	 */
	public static Pair<Uri, Boolean> getCoverUri(String packageName, UserBinder binder) {
		String coverPath = binder.getThumbnailPath();

		if (binder.isConversation() || (TextUtils.isEmpty(coverPath) && binder.getMemberCount() > 1)) {
			InnerBinder innerBinder = binder.getInnerBinder();
			if (innerBinder != null) {
				List<BinderMember> members = innerBinder.getMembers();
				BinderMember myself = null;
				if (members != null) {
					for (BinderMember member : members) {
						if (member != null && member.isMyself()) {
							myself = member;
							break;
						}
					}
					// The current user's entry is removed from the list returned by getMembers so
					// that only other members are counted below.
					if (myself != null) {
						members.remove(myself);
					}
					// Two or more other members get the generic thumbnail instead of a single
					// person's image.
					if (members.size() > 1) {
						return new Pair(Uri.parse(Scheme.ANDROID_RESOURCE.wrap(packageName + '/'
								+ R.drawable.home_default_thumb_image)), false);
					}
					// One other member in a conversation: a personal member shows their picture or
					// the default avatar, while any other kind of member shows the team icon.
					if (members.size() == 1 && binder.isConversation()) {
						BinderMember first = members.get(0);
						if (first != null) {
							if (first.isPersonal()) {
								String path = first.getPicture();
								if (!TextUtils.isEmpty(path)) {
									return new Pair(Uri.parse(Scheme.FILE.wrap(path)), true);
								}
								return new Pair(Uri.parse(Scheme.ANDROID_RESOURCE.wrap(packageName + '/'
										+ R.drawable.user_default_avatar)), true);
							}
							return new Pair(Uri.parse(Scheme.ANDROID_RESOURCE.wrap(packageName + '/'
									+ R.drawable.contacts_cell_team)), false);
						}
					}
				}
			}
		}

		// When the binder has no cover of its own, the branding default is tried before the
		// bundled thumbnail.
		if (TextUtils.isEmpty(coverPath)) {
			coverPath = Branding.getInstance().getDefaultBrandingCoverPath();
		}

		if (!TextUtils.isEmpty(coverPath)) {
			return new Pair(Uri.parse(Scheme.FILE.wrap(coverPath)), false);
		}

		return new Pair(Uri.parse(Scheme.ANDROID_RESOURCE.wrap(packageName + '/' + R.drawable.home_default_thumb_image)), false);
	}

	/**
	 * get start time of a meet.
	 * for a recurring meet done, should return the meet start time of last meet done.
	 */
	public static long getMeetStartTime(UserBinder meet) {
		if (meet == null)
			return 0;
		if(meet.isRecurringMeet() && meet.isMeetEnded()) {
			return meet.getMeetStartTime();
		}

		// A scheduled start of 0 means none was set, so the actual start time is used instead.
		long startTime = meet.getScheduledStartTime();
		if(startTime == 0) {
			startTime = meet.getMeetStartTime();
		}
		return startTime;
	}

	/**
	 * get end time of a meet.
	 * for a recurring meet done, should return the meet end time of last meet done.
	 */
	public static long getMeetEndTime(UserBinder meet) {
		if (meet == null)
			return 0;
		if(meet.isRecurringMeet() && meet.isMeetEnded()) {
			return meet.getMeetEndTime();
		}

		// As with the start time, a scheduled end of 0 falls back to the actual end time.
		long endTime = meet.getScheduledEndTime();
		if(endTime == 0) {
			endTime = meet.getMeetEndTime();
		}
		return endTime;
	}

	/**
	 * Builds a localized repeat description. Daily uses the plain text for an interval of at most
	 * 1 and the counted text otherwise. Weekly and monthly list the selected days, and any other
	 * frequency type gives an empty string.
	 */
	public static String getRepeatMeetFrequencyDescription(RepeatEntity entity) {
		String des = "";

		if (entity != null) {
			if (entity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_DAILY) {
				if (entity.getInterval() <= 1)
					des = ApplicationDelegate.getString(R.string.Msg_meet_recurring_daily);
				else
					des = ApplicationDelegate.getString(R.string.Msg_meet_recurring_number_days,
							entity.getInterval());

			} else if (entity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_WEEKLY
					|| entity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_MONTHLY) {
				// Strips the brackets from the list's string form and leaves one space after each
				// comma. Example: "[Mon, Tue]" becomes "Mon, Tue". An empty day set yields an empty
				// description.
				String days = entity.getSelectDays().toString();
				days = days.substring(1, days.length() - 1);
				days = days.replaceAll(",\\s*", ", ");

				// Monthly descriptions ignore the interval, and weekly ones add it only when it is
				// above 1.
				if (entity.getSelectDays().size() > 0) {
					if (entity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_WEEKLY) {
						if (entity.getInterval() <= 1)
							des = ApplicationDelegate.getString(R.string.Msg_meet_recurring_weekly_days,
									days);
						else
							des = ApplicationDelegate.getString(R.string.Msg_meet_recurring_number_weeks_days,
									String.valueOf(entity.getInterval()), days);
					} else if (entity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_MONTHLY) {
						des = ApplicationDelegate.getString(R.string.Msg_meet_recurring_monthly, days);
					}
				} else {
					des = "";
				}
			}
		}
		return des;
	}
}
