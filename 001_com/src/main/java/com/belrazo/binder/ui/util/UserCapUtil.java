/*
 * Checks chat history, meeting duration, meeting size, chat membership and file sizes against
 * per-user limits, and tells the callback registered with MXUICustomizer when a limit is hit.
 * Limits are read from UserCapInteractorImpl through readLimit and readFlag under type 0, with a
 * default used when no value is stored; most checks treat 0 as no limit. Each check returns true
 * when the action should be blocked, and the callback is only a notice. The error-code methods map
 * server error codes onto the member checks, so the same callbacks fire after a rejected request.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUserActionExceededCallback;
import com.belrazo.binder.sdk.UserActionExceededCallback;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.LiveMeetManager;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UserCapUtil {

	/**
	 * Returns true when the feed is older than the cutoff from getBoardHistoryMax, and also when
	 * the feed is null. The callback gets the raw history window rather than the cutoff.
	 */
	public static boolean checkCObjectFeedLimitation(BinderFeed cObjectFeed) {
		if (cObjectFeed == null) {
			return true;
		}
		long originalLimitedValue = getOriginalBoardHistoryMaxValue();
		// A cutoff of 0 means either no limit is set or the window reaches back before time zero,
		// so nothing is hidden.
		if (getBoardHistoryMax() != 0) {
			// Example: with a cutoff of 7,000, a feed timestamp of 6,500 falls outside the window
			// and is blocked.
			if (cObjectFeed.getTimestamp() < getBoardHistoryMax()) {
				if (MXUICustomizer.getUserActionExceededCallback() != null) {
					MXUICustomizer.getUserActionExceededCallback().onChatHistoryExceeded(
							originalLimitedValue);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * With a limit of 0 any duration passes. A longer duration returns true even when no callback
	 * is notified, because only an MXUserActionExceededCallback has the schedule-time hook.
	 */
	public static boolean checkSessionDurationLimitation(long sessionDuration) {
		long nSessionUserMaxValue = getMeetDurationMax();
		if (nSessionUserMaxValue > 0 && sessionDuration > nSessionUserMaxValue) {
			if (MXUICustomizer.getUserActionExceededCallback() != null) {
				UserActionExceededCallback callback = MXUICustomizer
						.getUserActionExceededCallback();
				if (callback instanceof MXUserActionExceededCallback) {
					((MXUserActionExceededCallback) callback)
							.onSessionDurationExceededWhenSchedule(nSessionUserMaxValue);
				}
			}
			return true;
		}
		return false;
	}

	public static boolean checkSessionUsersLimitation(boolean onMeet, long nSessionUsers) {
		long nSessionUsersMax = getSessionUserMax();

		// Greater than max minus 1 means at or above the max, so with a max of 10 a count of 10 is
		// already blocked. onMeet only decides whether the callback fires, not the result.
		if (nSessionUsersMax > 0 && nSessionUsers > nSessionUsersMax - 1) {
			if (onMeet && (MXUICustomizer.getUserActionExceededCallback() != null)) {
				MXUICustomizer.getUserActionExceededCallback().onNumberOfMeetMemberExceeded(
						nSessionUsersMax);
			}
			return true;
		}
		return false;
	}

	/**
	 * Hosts get onNumberOfMeetMemberExceeded. Other users get the join-time hook with the session
	 * id when the callback is an MXUserActionExceededCallback, and the plain member hook
	 * otherwise.
	 */
	public static boolean checkSessionUsersLimitationWhenJoinMeet(String sessionId,
			long nSessionUsers) {
		long nSessionUsersMax = getSessionUserMax();

		if (!LiveMeetManager.getInst().isHost()) {
			nSessionUsersMax = getSessionUserMaxValue();
		}

		if (nSessionUsersMax > 0 && nSessionUsers > nSessionUsersMax - 1) {
			UserActionExceededCallback callback = MXUICustomizer.getUserActionExceededCallback();
			if (callback != null) {
				if (LiveMeetManager.getInst().isHost()) {
					callback.onNumberOfMeetMemberExceeded(nSessionUsersMax);
				} else if (callback instanceof MXUserActionExceededCallback) {
					((MXUserActionExceededCallback) callback)
							.onNumberOfMeetMemberExceededWhenJoinMeet(sessionId, nSessionUsersMax);
				} else if (callback instanceof UserActionExceededCallback) {
					callback.onNumberOfMeetMemberExceeded(nSessionUsersMax);
				}
			}
			return true;
		}

		return false;
	}

	public static boolean checkBinderUsersLimitation(long nSessionUsers) {
		long nBinderUsersMax = getBoardUsersMax();

		if (nBinderUsersMax > 0 && nSessionUsers > nBinderUsersMax - 1) {
			if (MXUICustomizer.getUserActionExceededCallback() != null) {
				MXUICustomizer.getUserActionExceededCallback().onNumberOfChatMemberExceeded();
			}
			return true;
		}
		return false;
	}

	/**
	 * For codes 413 and 130 the limit itself is passed as the count, so the member check sees
	 * count equal to max and notifies whenever the limit is positive, e.g. 50 > 49. Returns true
	 * for these codes even when no limit is set.
	 */
	public static boolean checkMeetLimitationErrorCode(int errorCode){
		if (errorCode == 413 || errorCode == 130) {
			long nSessionUsers = getSessionUserMax();
			if (LiveMeetManager.isMeetInProgress() && !LiveMeetManager.getInst().isHost()) {
				nSessionUsers = getSessionUserMaxValue();
			}
			UserCapUtil.checkSessionUsersLimitation(true, nSessionUsers);
			return true;
		}
		return false;
	}

	/**
	 * Hosts go through the meeting check, while other users go through the join check so the
	 * session id reaches the callback.
	 */
	public static boolean checkJoinMeetLimitationErrorCode(String sessionId, int errorCode) {
		if (errorCode == 413 || errorCode == 130) {
			long nSessionUsers = getSessionUserMax();
			if (!LiveMeetManager.getInst().isHost()) {
				nSessionUsers = getSessionUserMaxValue();
			}
			if (LiveMeetManager.getInst().isHost()) {
				UserCapUtil.checkSessionUsersLimitation(true, nSessionUsers);
			} else {
				UserCapUtil.checkSessionUsersLimitationWhenJoinMeet(sessionId, nSessionUsers);
			}
			return true;
		}
		return false;
	}

	/**
	 * For codes 413 and 120, passing board_users_max as the count makes checkBinderUsersLimitation
	 * notify whenever that limit is positive.
	 */
	public static boolean checkBinderLimitationErrorCode(int errorCode){
		if (errorCode == 413 || errorCode == 120) {
			long nSessionUsers = getBoardUsersMax();
			UserCapUtil.checkBinderUsersLimitation(nSessionUsers);
			return true;
		}
		return false;
	}
	
	/**
	 * An empty path returns false without any check, and a limit of 0 turns the check off.
	 */
	public static boolean checkFileSize(String filePath) {
		if (StringUtils.isEmpty(filePath))
			return false;

		long sizeMax = getClientFileSizeMax();
		long fileSize = MXFileUtil.getFileSize(filePath);
		if (sizeMax > 0 && fileSize > sizeMax) {
			if (MXUICustomizer.getUserActionExceededCallback() != null)
				MXUICustomizer.getUserActionExceededCallback().onSizeOfFileExceeded(filePath,
						sizeMax);
			return true;
		}

		return false;
	}

	/**
	 * Stops at the first file over the per-file limit, whose callback has already fired, and skips
	 * the storage check. Otherwise the sizes are summed, and reaching user_cloud_max exactly
	 * counts as exceeded, e.g. 600 plus 400 against a limit of 1,000.
	 */
	public static boolean checkFileSize(List<String> files) {
		if (files == null)
			return false;

		long totalSize = 0l;
		for (String file : files) {
			if (checkFileSize(file))
				return true;
			totalSize += MXFileUtil.getFileSize(file);
		}

		if (getUserCloudMax() != 0 && totalSize >= getUserCloudMax()) {
			if (MXUICustomizer.getUserActionExceededCallback() != null)
				MXUICustomizer.getUserActionExceededCallback().onStorageExceeded();
			return true;
		}

		return false;
	}

	/**
	 * The cutoff is the later of now and the opened binder's update time, minus board_history_max.
	 * Example: 10,000 minus 3,000 gives 7,000; no limit, or a window longer than that time, gives
	 * 0.
	 */
	public static long getBoardHistoryMax() {
		long now = System.currentTimeMillis();
		long updatedTime = 0;
		long limitTime = 0;

		UserBinder binder = ApplicationDelegate.getInstance().getOpenedBinder();
		if (binder != null) {
			updatedTime = binder.getUpdatedTime();
			if (now > updatedTime)
				limitTime = now;
			else
				limitTime = updatedTime;
		} else {
			limitTime = now;
		}

		long historyMax = getOriginalBoardHistoryMaxValue();
		if (historyMax != 0 && limitTime >= historyMax) {
			return limitTime - historyMax;
		}

		return 0;
	}

	public static long getSessionUserMax() {
		// With no stored value the member checks cap meetings at 9999, since only a limit of 0 or
		// less turns them off.
		return readLimit("session_users_max", 9999);
	}

	public static long getMeetDurationMax() {
		return readLimit("meet_duration_max", 0);
	}

	public static boolean getAllowMeetRecording() {
		return readFlag("allow_meet_recording", true);
	}

	public static long getOriginalBoardHistoryMaxValue() {
		return readLimit("board_history_max", 0);
	}

	public static boolean getAllowMeetVOIP() {
		return readFlag("allow_meet_voip", true);
	}

	public static boolean getAllowMeetTelephony() {
		return readFlag("allow_meet_telephony", true);
	}

	public static long getUserCloudMax() {
		return readLimit("user_cloud_max", 0);
	}

	public static long getUserBoardsMax() {
		return readLimit("user_boards_max", 0);
	}

	public static long getBoardUsersMax() {
		return readLimit("board_users_max", 0);
	}

	public static long getClientFileSizeMax() {
		return readLimit("client_max_body_size", 0);
	}

	public static long getTeamMemberMax() {
		// Defaults to 40
		return readLimit("team_members_max", 40);
	}

	private static long readLimitOfType(int type, String key, long defValue) {
		return UserCapInteractorImpl.getInstance().getValue(type, key, defValue);
	}

	/**
	 * Flags are stored as numbers: a default of true becomes 1 and false becomes 0, and any
	 * nonzero stored value reads as true.
	 */
	private static boolean readFlagOfType(int type, String key, boolean defValue) {
		long rlt = UserCapInteractorImpl.getInstance().getValue(type, key, defValue ? 1 : 0);
		return rlt != 0;
	}

	private static long readLimit(String key, long defValue) {
		return readLimitOfType(0, key, defValue);
	}

	private static boolean readFlag(String key, boolean defValue) {
		return readFlagOfType(0, key, defValue);
	}

	/**
	 * The meet-owner readers use type 0 and the same keys and defaults as the plain readers above.
	 */
	public static long getMeetOwnerDurationValue() {
		return readLimitOfType(0, "meet_duration_max", 0);
	}

	public static long getSessionUserMaxValue() {
		return readLimitOfType(0, "session_users_max", 9999);
	}

	public static boolean getMeetOwnerAllowMeetRecording() {
		return readFlagOfType(0, "allow_meet_recording", true);
	}

	public static boolean getMeetOwnerAllowMeetVOIP() {
		return readFlagOfType(0, "allow_meet_voip", true);
	}

	public static boolean getMeetOwnerAllowMeetTelephony() {
		return readFlagOfType(0, "allow_meet_telephony", true);
	}
}
