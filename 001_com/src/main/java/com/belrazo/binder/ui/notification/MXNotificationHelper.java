/*
 * Turns incoming push intents into Android system notifications. handleIncomingMessage drops
 * pushes meant for another user and pushes about the binder that is open now, then
 * showNotificationForAction routes by the action_loc_key extra. That routing gives one of three
 * forms: a notification with a custom ring tone, a simple one-off notification, or a grouped
 * notification per binder that is updated through NotificationStorage ids. A second route,
 * preProcessMXNotification followed by processMXNotification, checks the "belrazo" extra, writes
 * the show flag and message text into the intent, and hands it to MXNotificationHandler on the UI
 * thread. Message text comes from buildNotificationMessage, which maps the action key and the
 * positional arg extras onto string resources.
 */
package com.belrazo.binder.ui.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Pair;

import com.belrazo.binder.R;
import com.belrazo.binder.dsjava.HandlerOnUIThread;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.DirectReplyActivity;
import com.belrazo.binder.ui.app.IntegrationActivity;
import com.belrazo.binder.ui.base.MXContextWrapper;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.drawable.CircleTransform;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;
import java.util.ListIterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MXNotificationHelper {

    /**
     * Extra keys that this class writes into the push intent. preProcessMXNotification stores the
     * built text and the show flag under them, and checkMeetInvitedMessage stores the ring-tone
     * URI under the alert-sound key through the same literal string.
     */
    public static final String BELRAZO_MESSAGE_TITLE_TEXT = "com_belrazo_sdk_message_title";
    public static final String BELRAZO_MESSAGE_ALERT_SOUND = "com_belrazo_sdk_alert_sound";
    public static final String BELRAZO_MESSAGE_SHOW_NOTIFICATION =
            "com_belrazo_sdk_show_notification";

    /**
     * Extra keys read from the incoming push. The board id is compared with the opened binder and
     * keys the per-binder notification. The action key selects the template and the display route.
     * The unread count arrives as a decimal string.
     */
    public static final String BINDER_ID = "board_id";
    public static final String ACTION_LOC_KEY = "action_loc_key";
    public static final String BOARD_FEED_UNREAD_COUNT = "board_feed_unread_count";

    /**
     * Result key of the RemoteInput in the direct-reply action, so the typed reply appears under
     * this key in the results bundle.
     */
    public static final String KEY_TEXT_REPLY = "key_text_reply";

    private static Logger logger = LoggerFactory.getLogger(MXNotificationHelper.class);

    private MXNotificationHelper() {
    }

    /**
     * Entry point for a received push. A null intent is logged and dropped. When fromGCM is true,
     * a push carrying another user's id is dropped; other callers skip that check. The intent is
     * changed in place, so the extras added below travel into the content intent built later from
     * it.
     */
    public static void handleIncomingMessage(Context context, Intent intent, boolean fromGCM) {
        if (intent == null) {
            logger.error("handleIncomingMessage, intent is null!!!");
            return;
        }

        if (fromGCM && !isMessageForCurrentUser(intent)) {
            return;
        }

        logger.debug("handleIncomingMessage() - received " + intent.getExtras());

        // The app counts as active only when the screen is on and Foreground does not report
        // background. When the screen is off, the foreground lookup is skipped.
        boolean isAppActive = true;
        if (UIDevice.isScreenOff(context)) {
            isAppActive = false;
        } else {
            if (Foreground.get(context).isBackground()) {
                isAppActive = false;
            }
        }

        intent.putExtra("isAppActive", isAppActive);
        intent.putExtra("is_notification", true);

        final String action_loc_key = intent.getStringExtra(ACTION_LOC_KEY);
        final String board_id = intent.getStringExtra(BINDER_ID);
        UserBinder ub = ApplicationDelegate.getInstance().getOpenedBinder();
        // No notification is posted for the binder that is open now. A missing board id or no
        // opened binder lets the push through. Example: board_id "b1" with opened binder "b1" is
        // suppressed, while "b2" is shown.
        if (TextUtils.isEmpty(board_id) || ub == null || !TextUtils.equals(board_id,
                ub.getBinderId())) {
            showNotificationForAction(context, intent, action_loc_key);
        }
    }

    /**
     * Chooses the presentation from the action key. MIA gets a ring-tone notification with its own
     * id. The listed keys and GIA get a plain notification with a fresh id. Every other key goes
     * to the grouped per-binder notification, which needs a non-empty board id; without one,
     * nothing is posted.
     */
    private static void showNotificationForAction(final Context context, final Intent intent,
            String action_loc_key) {
        final String defaultTitle = context.getString(R.string.mx_notification_title);
        // The text is built once before branching. It is null when there is no body extra and the
        // key is not one that buildNotificationMessage knows.
        String text = buildNotificationMessage(context, intent);

        if ("MIA".equals(action_loc_key)) {
            // Posted only when the app is not in the foreground, so a foreground MIA push produces
            // no notification on this path.
            if (!Foreground.get(context).isForeground()) {
                String session_key = intent.getStringExtra("session_key");
                int id;
                // The session_key extra becomes the notification id, so a repeated push for the
                // same session replaces the earlier notification. A missing or non-numeric key
                // falls back to the current time cut to int; Integer.parseInt throws
                // NumberFormatException for null as well.
                try {
                    id = Integer.parseInt(session_key);
                } catch (NumberFormatException e) {
                    id = (int) System.currentTimeMillis();
                }

                Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/"
                        + R.raw.meetcalling);
                showNotificationWithId(context, defaultTitle, text, uri, id, intent);
            }
        } else if ("BIA".equals(action_loc_key) || "CIA".equals(action_loc_key)
                || "CDA".equals(action_loc_key) || "MVA".equals(action_loc_key)
                || "MHA".equals(action_loc_key) || "MDA".equals(action_loc_key)
                || "MAA".equals(action_loc_key) || "MCA".equals(action_loc_key)
                || "MUA".equals(action_loc_key)) {
            // hasTitleArg checks only that arg1 is present. If arg1 is present but holds null,
            // title stays null and the default title is used.
            String title = null;
            if (hasTitleArg(intent)) {
                title = intent.getStringExtra("arg1");
            }
            showNotification(context, title != null ? title : defaultTitle, text, intent);
        } else if ("GIA".equals(action_loc_key)) {
            showNotification(context, defaultTitle, text, intent);
        } else {
            // Grouped path. The binder is resolved through a callback, so everything below runs
            // inside onCompleted, possibly after this method has returned.
            final String binderId = intent.getStringExtra(BINDER_ID);
            if (!TextUtils.isEmpty(binderId)) {
                BinderUtil.getUserBinderFromBinderId(binderId,
                        new Interactor.Callback<UserBinder>() {
                            @Override
                            public void onCompleted(UserBinder userBinder) {
                                if (userBinder != null) {
                                    // NotificationStorage gives each binder id a stable
                                    // notification id, so every message for one binder updates the
                                    // same notification.
                                    int notificationId = NotificationStorage.getNotificationID(
                                            context, binderId);
                                    String unreadStr =
                                            intent.getStringExtra(BOARD_FEED_UNREAD_COUNT);
                                    // A missing unread count counts as one new message. Example:
                                    // no extra gives unread = 1, and "4" gives 4.
                                    int unread = (unreadStr == null) ? 1 :
                                            Integer.parseInt(unreadStr);
                                    // Records the text under the binder's id and returns the lines
                                    // to display. The code below treats the last element as the
                                    // newest, using it for the ticker and the content text.
                                    List<String> contents = NotificationStorage.newMessageArrived(
                                            notificationId, text, unread);
                                    // An unread count of zero cancels the binder's notification
                                    // instead of posting one. The message has already been
                                    // recorded in storage by then.
                                    if (unread == 0) {
                                        // cancel this notification
                                        NotificationManager nm = (NotificationManager) context
                                                .getSystemService(Context.NOTIFICATION_SERVICE);
                                        nm.cancel(notificationId);
                                        return;
                                    }

                                    String binderName = BinderUtil.getDisplayTitle(userBinder);
                                    // getCoverUri returns the cover image URI and a flag. When the
                                    // flag is true, the image is cropped to a circle before it
                                    // becomes the large icon.
                                    Pair<Uri, Boolean> data =
                                            BinderUtil.getCoverUri(context.getPackageName(),
                                                    userBinder);
                                    try {
                                        Bitmap bitmap;
                                        if (data.second) {
                                            // Picasso get() loads the bitmap synchronously on the
                                            // calling thread, so the notification is posted only
                                            // after the image has been fetched or has failed.
                                            bitmap = Picasso.with(context).load(data.first).
                                                    transform(new CircleTransform()).get();
                                        } else {
                                            bitmap = Picasso.with(context).load(data.first).get();
                                        }
                                        showNotificationWithLargeIcon(context, notificationId,
                                                binderId, binderName,
                                                bitmap, contents, unread);
                                    } catch (IOException e) {
                                        // A failed image load still posts the notification, only
                                        // without a large icon.
                                        logger.error("Error when generate the large icon bitmap",
                                                e);
                                        showNotificationWithLargeIcon(context, notificationId,
                                                binderId, binderName,
                                                null, contents, unread);
                                    }
                                } else {
                                    logger.error("Can't get user binder from id: " + binderId);
                                }
                            }

                            @Override
                            public void onError(int errorCode,
                                    String errorMessage) {
                                // On a lookup error the push is only logged, and no notification
                                // is posted.
                                logger.error(
                                        "Can't get user binder from id: " + binderId +
                                                ", errorCode = " + errorCode + ", message = " +
                                                errorMessage);
                            }
                        });
            }
        }
    }

    public static void generateLiveChatNotification(final Context context, String senderId,
            Intent intent) {
    }

    /**
     * Resolves the notification text. A non-empty body extra wins outright. Otherwise the action
     * key picks a string resource, formatted with the arg1 to arg4 extras. A null intent or an
     * unknown key returns null, which makes preProcessMXNotification return false. Resources are
     * read through an MXContextWrapper around the given context.
     */
    private static String buildNotificationMessage(Context inContext, Intent intent) {

        MXContextWrapper context = new MXContextWrapper(inContext, null);

        if (intent == null) {
            return null;
        }

        String body = intent.getStringExtra("body");
        if (!TextUtils.isEmpty(body)) {
            return body;
        }

        String action_loc_key = intent.getStringExtra("action_loc_key");
        String message = null;

        // GIA returns at once. Each other key string appears in exactly one branch of the chains
        // below, so the separate if blocks never overwrite one another's result.
        if ("GIA".equals(action_loc_key)) {
            String username = intent.getStringExtra("arg1");
            String teamname = intent.getStringExtra("arg2");
            message = context.getString(R.string.Msg_Team_Invitation, username, teamname);
            return message;
        }

        if ("MIA".equals(action_loc_key)) {
            String username = intent.getStringExtra("arg1");
            String meetname = intent.getStringExtra("arg2");
            message = context.getString(R.string.MIM, username);
        } else if ("MAA".equals(action_loc_key)) {
            String attendeename = intent.getStringExtra("arg1");
            String topic = intent.getStringExtra("arg2");
            String time = intent.getStringExtra("arg3");
            message = context.getString(R.string.MAM, attendeename, topic, time);
        } else if ("MCA".equals(action_loc_key)) {
            // MCA and MUA pass an empty string in the first template slot and take only arg2 and
            // arg3 from the push.
            String attendeename = "";
            String topic = intent.getStringExtra("arg2");
            String time = intent.getStringExtra("arg3");
            message = context.getString(R.string.MCM, attendeename, topic, time);
        } else if ("MDA".equals(action_loc_key)) {
            String attendeename = intent.getStringExtra("arg1");
            String topic = intent.getStringExtra("arg2");
            String time = intent.getStringExtra("arg3");
            message = context.getString(R.string.MDM, attendeename, topic, time);
        } else if ("MUA".equals(action_loc_key)) {
            String attendeename = "";
            String topic = intent.getStringExtra("arg2");
            String time = intent.getStringExtra("arg3");
            message = context.getString(R.string.MUM, attendeename, topic, time);
        } else if ("MVA".equals(action_loc_key) || "MHA".equals(action_loc_key)) {
            String hostname = intent.getStringExtra("arg1");
            String topic = intent.getStringExtra("arg2");
            String time = intent.getStringExtra("arg3");
            message = context.getString(R.string.MVM, hostname, topic, time);
        }

        if ("BEA".equals(action_loc_key)) {
            String username = intent.getStringExtra("arg1");
            String boardname = intent.getStringExtra("arg2");
            message = context.getString(R.string.BEM, username, boardname);
        }

        // Task keys take the actor from arg1 and the board from arg3. Only TRMA and TDAA read
        // arg2, and they format it as their single value.
        if ("TCRA".equals(action_loc_key)) {
            String username = intent.getStringExtra("arg1");
            String boardname = intent.getStringExtra("arg3");
            message = context.getString(R.string.TCRM, username, boardname);

        } else if ("TUPA".equals(action_loc_key)) {
            String username = intent.getStringExtra("arg1");
            String boardname = intent.getStringExtra("arg3");
            message = context.getString(R.string.TUPM, username, boardname);

        } else if ("TDLA".equals(action_loc_key)) {
            String username = intent.getStringExtra("arg1");
            String boardname = intent.getStringExtra("arg3");
            message = context.getString(R.string.TDLM, username, boardname);

        } else if ("TASA".equals(action_loc_key)) {
            String username = intent.getStringExtra("arg1");
            String boardname = intent.getStringExtra("arg3");
            String assigneename = intent.getStringExtra("arg4");
            // The template arguments are ordered user, assignee, board, which differs from the
            // order of the extras: arg1, arg4, arg3.
            message = context.getString(R.string.TASM, username, assigneename, boardname);

        } else if ("TDDA".equals(action_loc_key)) {
            String username = intent.getStringExtra("arg1");
            String boardname = intent.getStringExtra("arg3");
            message = context.getString(R.string.TDDM, username, boardname);

        } else if ("TCPA".equals(action_loc_key)) {
            String username = intent.getStringExtra("arg1");
            String boardname = intent.getStringExtra("arg3");
            message = context.getString(R.string.TCPM, username, boardname);
        } else if ("TCMA".equals(action_loc_key)) {
            String username = intent.getStringExtra("arg1");
            String boardname = intent.getStringExtra("arg3");
            message = context.getString(R.string.TCMM, username, boardname);
        } else if ("TATA".equals(action_loc_key)) {
            String username = intent.getStringExtra("arg1");
            String boardname = intent.getStringExtra("arg3");
            message = context.getString(R.string.TATM, username, boardname);

        } else if ("TRMA".equals(action_loc_key)) {
            String taskname = intent.getStringExtra("arg2");
            message = context.getString(R.string.TRMM, taskname);

        } else if ("TRPA".equals(action_loc_key)) {
            String username = intent.getStringExtra("arg1");
            String boardname = intent.getStringExtra("arg3");
            message = context.getString(R.string.TRPM, username, boardname);

        } else if ("TDAA".equals(action_loc_key)) {
            String taskname = intent.getStringExtra("arg2");
            message = context.getString(R.string.TDAM, taskname);
        }

        // The remaining keys take arg1 and, for two-argument templates, also arg2.
        if ("BIA".equals(action_loc_key)) {
            String username = intent.getStringExtra("arg1");
            String boardname = intent.getStringExtra("arg2");
            message = context.getString(R.string.BIM, username, boardname);
        }

        if ("BDA".equals(action_loc_key)) {
            String msg_from = intent.getStringExtra("arg1");
            String msg_body = intent.getStringExtra("arg2");
            message = context.getString(R.string.BDM, msg_from, msg_body);
        }

        if ("BJA".equals(action_loc_key)) {
            String msg_from = intent.getStringExtra("arg1");
            String msg_body = intent.getStringExtra("arg2");
            message = context.getString(R.string.BJM, msg_from, msg_body);
        }

        if ("BLA".equals(action_loc_key)) {
            String msg_from = intent.getStringExtra("arg1");
            String msg_body = intent.getStringExtra("arg2");
            message = context.getString(R.string.BLM, msg_from, msg_body);
        }

        if ("CIA".equals(action_loc_key)) {
            String msg_from = intent.getStringExtra("arg1");
            message = context.getString(R.string.CIM, msg_from);
        }

        if ("BCA".equals(action_loc_key)) {
            String msg_from = intent.getStringExtra("arg1");
            String msg_body = intent.getStringExtra("arg2");
            message = context.getString(R.string.BCM, msg_from, msg_body);
        }

        if ("BAA".equals(action_loc_key)) {
            String msg_from = intent.getStringExtra("arg1");
            String msg_body = intent.getStringExtra("arg2");
            message = context.getString(R.string.BAM, msg_from, msg_body);
        }

        if ("BFA".equals(action_loc_key)) {
            String msg_from = intent.getStringExtra("arg1");
            String msg_body = intent.getStringExtra("arg2");
            message = context.getString(R.string.BFM, msg_from, msg_body);
        }

        if ("BFDA".equals(action_loc_key)) {
            String msg_from = intent.getStringExtra("arg1");
            String msg_body = intent.getStringExtra("arg2");
            message = context.getString(R.string.BFDM, msg_from, msg_body);
        }

        if ("BPA".equals(action_loc_key)) {
            String msg_from = intent.getStringExtra("arg1");
            String msg_body = intent.getStringExtra("arg2");
            message = context.getString(R.string.BPM, msg_from, msg_body);
        }

        if ("BVA".equals(action_loc_key)) {
            String msg_from = intent.getStringExtra("arg1");
            String msg_body = intent.getStringExtra("arg2");
            message = context.getString(R.string.BVM, msg_from, msg_body);
        }

        if ("BMA".equals(action_loc_key)) {
            String msg_from = intent.getStringExtra("arg1");
            String msg_body = intent.getStringExtra("arg2");
            message = context.getString(R.string.BMM, msg_from, msg_body);
        }

        if ("BNA".equals(action_loc_key)) {
            String msg_from = intent.getStringExtra("arg1");
            String msg_body = intent.getStringExtra("arg2");
            message = context.getString(R.string.BNM, msg_from, msg_body);
        }

        if ("PA".equals(action_loc_key)) {
            String msg_from = intent.getStringExtra("arg1");
            String msg_body = intent.getStringExtra("arg2");
            message = context.getString(R.string.PM, msg_from, msg_body);
        }

        if ("PDA".equals(action_loc_key)) {
            String msg_from = intent.getStringExtra("arg1");
            String msg_body = intent.getStringExtra("arg2");
            message = context.getString(R.string.PDM, msg_from, msg_body);
        }

        if ("PCA".equals(action_loc_key)) {
            String msg_from = intent.getStringExtra("arg1");
            String msg_body = intent.getStringExtra("arg2");
            message = context.getString(R.string.PCM, msg_from, msg_body);
        }

        if ("PAA".equals(action_loc_key)) {
            String msg_from = intent.getStringExtra("arg1");
            String msg_body = intent.getStringExtra("arg2");
            message = context.getString(R.string.PAM, msg_from, msg_body);
        }

        if ("TIA".equals(action_loc_key)) {
            String msg_from = intent.getStringExtra("arg1");
            message = context.getString(R.string.TIM, msg_from);
        }

        if ("TAA".equals(action_loc_key)) {
            String msg_from = intent.getStringExtra("arg1");
            message = context.getString(R.string.TAM, msg_from);
        }

        if ("CJA".equals(action_loc_key)) {
            String msg_from = intent.getStringExtra("arg1");
            message = context.getString(R.string.CJM, msg_from);
        }

        if ("CLA".equals(action_loc_key)) {
            String msg_from = intent.getStringExtra("arg1");
            message = context.getString(R.string.CLM, msg_from);
        }

        if ("CDA".equals(action_loc_key)) {
            String msg_from = intent.getStringExtra("arg1");
            message = context.getString(R.string.CDM, msg_from);
        }

        if ("LSA".equals(action_loc_key)) {
            String msg_from = intent.getStringExtra("arg1");
            message = context.getString(R.string.LSM, msg_from);
        }

        return message;
    }

    public static void cleanup() {
    }

    /**
     * Returns true for any push that is not MIA. For MIA in the foreground, the calling UI is
     * posted to the main thread through MXNotificationHandler.processCallingUI and false is
     * returned, so no notification is flagged. In both MIA cases, the ring-tone URI is written
     * into the intent under the alert-sound key.
     */
    private static boolean checkMeetInvitedMessage(final Context context, final Intent intent) {
        Bundle extras = intent.getExtras();
        // Reads from the Bundle that intent.getExtras() returns; the new extra is written through
        // intent.putExtra further down.
        String action_loc_key = extras.getString("action_loc_key");
        if (!"MIA".equals(action_loc_key)) {
            logger.debug("checkMeetInvitedMessage not a MIA notification");
            return true;
        }

        boolean bShowNotification = true;

        if (Foreground.get(context).isForeground()) {
            HandlerOnUIThread.getInstance().postImmediately(new Runnable() {
                @Override
                public void run() {
                    MXNotificationHandler.processCallingUI(context, intent);
                }
            });

            bShowNotification = false;
        }

        String uri = "android.resource://" + context.getPackageName() + "/" + R.raw.meetcalling;
        intent.putExtra("com_belrazo_sdk_alert_sound", uri);

        return bShowNotification;
    }

    /**
     * Pushes without a user_id are accepted. Only a non-empty id that differs from
     * ApplicationDelegate.getLastUserId() rejects the push.
     */
    private static boolean isMessageForCurrentUser(Intent intent) {
        String user_id = intent.getStringExtra("user_id");
        if (!TextUtils.isEmpty(user_id)) {
            if (!user_id.equals(ApplicationDelegate.getLastUserId())) {
                logger.warn("Get message didn't belong to current logged in user.");
                return false;
            }
        }
        return true;
    }

    /**
     * Applies the same opened-binder suppression as handleIncomingMessage. It also rejects a null
     * intent, missing extras and an empty action key, and does not check the user.
     */
    private static boolean shouldShowNotification(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            return false;
        }

        String action_loc_key = extras.getString("action_loc_key");
        String board_id = intent.getStringExtra("board_id");
        if (TextUtils.isEmpty(action_loc_key)) {
            return false;
        }

        UserBinder ub = ApplicationDelegate.getInstance().getOpenedBinder();

        if (!TextUtils.isEmpty(board_id) && ub != null && TextUtils.equals(board_id,
                ub.getBinderId())) {
            return false;
        }

        return true;
    }

    /**
     * Shared gate for preProcessMXNotification and processMXNotification. A null intent or missing
     * extras reject the push, as does a missing "belrazo" extra.
     */
    private static boolean isBelrazoMessage(Intent intent) {
        if (intent == null) {
            logger.debug("isBelrazoMessage, intent is null");
            return false;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            logger.debug("isBelrazoMessage, no extras");
            return false;
        }

        logger.debug("isBelrazoMessage extras=" + extras);
        // Any value of the "belrazo" extra, including an empty string, marks the push as ours; only
        // its absence rejects it.
        String is_belrazo = extras.getString("belrazo", null);
        if (is_belrazo == null) {
            logger.debug("isBelrazoMessage, not a Belrazo Notification, is_belrazo=" + is_belrazo);
            return false;
        }

        return true;
    }

    /**
     * Prepares a push for later display without posting anything. The show flag is true only when
     * the push is for the current user, passes shouldShowNotification and, for MIA, the app is not
     * in the foreground. The flag is written before the text is built, so it stays in the intent
     * even when the method then returns false for lack of text.
     */
    public static boolean preProcessMXNotification(Context context, Intent intent) {
        logger.debug("preProcessMXNotification");
        final Intent msgIntent = intent;
        if (!isBelrazoMessage(msgIntent)) {
            logger.debug("preProcessMXNotification, not a Belrazo Notification");
            return false;
        }

        boolean needShow = false;
        if (isMessageForCurrentUser(msgIntent)) {
            if (shouldShowNotification(context, msgIntent)) {
                needShow = checkMeetInvitedMessage(context, msgIntent);
            }
        }
        msgIntent.putExtra(BELRAZO_MESSAGE_SHOW_NOTIFICATION, needShow);

        // On success the built text is stored under BELRAZO_MESSAGE_TITLE_TEXT. The method returns
        // true whether the show flag is true or false.
        String MessageTitle = buildNotificationMessage(context, msgIntent);
        if (MessageTitle == null) {
            return false;
        }

        msgIntent.putExtra(BELRAZO_MESSAGE_TITLE_TEXT, MessageTitle);

        return true;
    }

    /**
     * Wraps the push extras in a PendingIntent for MXRemoteNotificationActivity with auto_launch
     * set to false. Because of FLAG_UPDATE_CURRENT, a later call with the same requestCode
     * replaces the extras of the existing PendingIntent, so callers vary requestCode for each
     * notification.
     */
    public static PendingIntent getMXNotifiationIntent(Context context, Intent gcmIntent,
            int requestCode) {
        Intent notificationIntent = new Intent(context, MXRemoteNotificationActivity.class);
        // Extras are copied before auto_launch is set, so this method's false value overrides any
        // auto_launch the push carried.
        notificationIntent.putExtras(gcmIntent);
        notificationIntent.putExtra("auto_launch", false);
        PendingIntent intent = PendingIntent.getActivity(context, requestCode, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        return intent;
    }

    /**
     * Checks the push again, without the user check, then runs MXNotificationHandler.process on
     * the UI thread. If the caller is already on that thread it runs directly; otherwise a
     * runnable is posted. The true result means the push was dispatched, not that a notification
     * is showing.
     */
    public static boolean processMXNotification(Context context, Intent intent) {
        logger.debug("processMXNotification");
        final Intent msgIntent = intent;
        if (!isBelrazoMessage(msgIntent) ||
                !shouldShowNotification(context, msgIntent)) {
            logger.error("processMXNotification, not a valid Belrazo Notificiation");
            return false;
        }

        if (!AndroidUtils.isUIThread()) {
            HandlerOnUIThread.getInstance().postImmediately(new Runnable() {
                @Override
                public void run() {
                    MXNotificationHandler.process(context, msgIntent);
                }
            });
        } else {
            MXNotificationHandler.process(context, msgIntent);
        }
        return true;
    }

    /**
     * getExistingNotificationID returns -1 when no id is known for the binder, and then nothing is
     * cancelled. Otherwise the binder's grouped notification is cancelled through the application
     * context.
     */
    public static void clearNotificationByBinderId(String binderId) {

        int notificationId = NotificationStorage.getExistingNotificationID(
                ApplicationDelegate.getContext(), binderId);
        if (notificationId == -1) {
            return;
        }

        NotificationManager notificationManager =
                (NotificationManager) ApplicationDelegate.getContext().getSystemService(
                        Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    /**
     * Shared base for the plain notifications: small icon, accent colour, auto-cancel, LED
     * blinking 1000 ms on and 1000 ms off, and a content intent to IntegrationActivity.
     * requestCode is passed to the PendingIntent so that each notification id keeps its own
     * extras.
     */
    private static NotificationCompat.Builder createNotificationBuilder(Context context,
            int requestCode, Intent srcIntent) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.mx_notification_small_icon);
        builder.setColor(ContextCompat.getColor(context, R.color.mxColorPrimary));
        builder.setAutoCancel(true);
        builder.setLights(0xff00ff00, 1000, 1000);

        Intent notificationIntent = new Intent(context, IntegrationActivity.class);
        // auto_launch is set before the source extras are copied, so an auto_launch extra in
        // srcIntent overrides this false value.
        notificationIntent.putExtra("auto_launch", false);
        if (srcIntent != null) {
            notificationIntent.putExtras(srcIntent);
        }
        PendingIntent intent = PendingIntent.getActivity(context, requestCode, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(intent);

        return builder;
    }

    private static void showNotification(Context context, String title, String message,
            Intent srcIntent) {
        showNotification(context, title, message, null, srcIntent);
    }

    /**
     * Uses the current time in milliseconds, cut to int, as both the notification id and the
     * request code, so each call usually posts a separate notification. Two calls within the same
     * millisecond share an id, and the later one replaces the earlier.
     */
    @SuppressWarnings("deprecation")
    private static void showNotification(Context context, String title, String message, Uri sound,
            Intent srcIntent) {

        int requestCode = (int) System.currentTimeMillis();
        showNotificationWithId(context, title, message, sound, requestCode, srcIntent);
    }

    @SuppressWarnings("deprecation")
    private static void showNotificationWithId(Context context, String title, String message,
            Uri sound, int requestCode, Intent srcIntent) {

        // The notification id is also used as the content request code, so each notification
        // keeps its own PendingIntent and delivers its own extras when tapped.
        NotificationCompat.Builder builder = createNotificationBuilder(context, requestCode,
                srcIntent);

        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker(message);

        Notification notification = builder.build();

        // Vibrate and ringer are checked independently. With a custom sound, either one being on
        // sets that sound. Without one, they add default vibration and default sound respectively.
        // Example: vibrate on, ringer off and a sound given sets the custom sound and adds no
        // default vibration.
        if (AndroidUtils.isVibrateOn(context)) {
            if (sound == null) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            } else {
                notification.sound = sound;
            }
        }

        if (AndroidUtils.isRingerOn(context)) {
            if (sound == null) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            } else {
                notification.sound = sound;
            }
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        nm.notify(requestCode, notification);
    }

    /**
     * Looks the binder up again to decide on the reply action, then posts under the binder's
     * notificationId so the new notification replaces the binder's previous one. contents must
     * hold at least one line, because its first and last elements are read. The content intent
     * carries only binder_id and auto_launch, not the push extras.
     */
    private static void showNotificationWithLargeIcon(final Context context,
            final int notificationId, final String binderId, String title, Bitmap largeIconBitmap,
            List<String> contents, int unread) {
        BinderUtil.getUserBinderFromBinderId(binderId,
                new Interactor.Callback<UserBinder>() {
                    @Override
                    public void onCompleted(UserBinder response) {
                        Intent notificationIntent = new Intent(context, IntegrationActivity.class);
                        notificationIntent.putExtra("binder_id", binderId);
                        notificationIntent.putExtra("auto_launch", false);
                        PendingIntent intent = PendingIntent.getActivity(context, notificationId,
                                notificationIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);

                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                        builder.setSmallIcon(R.drawable.mx_notification_small_icon);
                        builder.setColor(ContextCompat.getColor(context, R.color.mxColorPrimary));
                        builder.setContentIntent(intent);
                        builder.setAutoCancel(true);
                        builder.setWhen(System.currentTimeMillis());
                        builder.setTicker(contents.get(contents.size() - 1));
                        builder.setLargeIcon(largeIconBitmap);
                        builder.setLights(0xff00ff00, 1000, 1000);
                        builder.setContentTitle(title);

                        // With more than one unread message, the content text is prefixed with the
                        // count, and an inbox style lists the stored lines newest first by
                        // iterating back from the end. Unread messages beyond the stored lines
                        // show as a +N summary. Example: unread 7 with 5 stored lines gives "[7]
                        // newest", five lines and the summary "+2".
                        if (unread > 1) {
                            builder.setContentText("[" + unread + "] " +
                                    contents.get(contents.size() - 1));

                            NotificationCompat.InboxStyle inboxStyle =
                                    new NotificationCompat.InboxStyle();
                            inboxStyle.setBigContentTitle(title);
                            ListIterator<String> iterator = contents.listIterator(contents.size());
                            while (iterator.hasPrevious()) {
                                inboxStyle.addLine(iterator.previous());
                            }
                            int more = unread - contents.size();
                            if (more > 0) {
                                inboxStyle.setSummaryText("+" + more);
                            }
                            builder.setStyle(inboxStyle);

                        } else {
                            // With one unread message, or none, the first stored line is shown.
                            builder.setContentText(contents.get(0));
                        }

                        // Direct reply is added only when the binder allows writing and the device
                        // runs API 24 or later. The Reply string is both the input label and the
                        // action title.
                        if (response.canWrite() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            RemoteInput remoteInput =
                                    new RemoteInput.Builder(KEY_TEXT_REPLY)
                                            .setLabel(context.getString(R.string.Reply))
                                            .build();

                            Intent resultIntent = new Intent(context, DirectReplyActivity.class);
                            resultIntent.putExtra("binder_id", binderId);

                            // The notification id is used as the request code, so each binder
                            // keeps its own reply intent with its own binder_id.
                            PendingIntent resultPendingIntent =
                                    PendingIntent.getActivity(context, notificationId, resultIntent,
                                            PendingIntent.FLAG_UPDATE_CURRENT);

                            NotificationCompat.Action action =
                                    new NotificationCompat.Action.Builder(
                                            17301584,
                                            context.getString(R.string.Reply),
                                            resultPendingIntent)
                                            .addRemoteInput(remoteInput)
                                            .build();

                            builder.addAction(action);
                        }

                        NotificationManager notificationManager
                                = (NotificationManager) context.getSystemService(
                                Context.NOTIFICATION_SERVICE);
                        Notification notification = builder.build();

                        // Only system defaults are added here; this path takes no custom sound.
                        if (AndroidUtils.isVibrateOn(context)) {
                            notification.defaults |= Notification.DEFAULT_VIBRATE;
                        }

                        if (AndroidUtils.isRingerOn(context)) {
                            notification.defaults |= Notification.DEFAULT_SOUND;
                        }
                        // Notifying with the binder's stable id replaces any notification already
                        // showing for that binder.
                        notificationManager.notify(notificationId, notification);
                    }

                    @Override
                    public void onError(int errorCode,
                            String errorMessage) {
                        logger.error(
                                "Error when get UserBinder: errorCode = {}, message = {}",
                                errorCode,
                                errorMessage
                        );
                    }
                });
    }

    /**
     * Checks only that arg1 is present, not its value.
     */
    private static boolean hasTitleArg(Intent intent) {
        if (intent == null) {
            return false;
        }

        return intent.hasExtra("arg1");
    }
}
