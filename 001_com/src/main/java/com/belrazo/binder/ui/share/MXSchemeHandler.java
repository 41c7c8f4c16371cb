/*
 * Turns incoming scheme intents into a URIAction by reading the URI's query parameters, and acts
 * on only one of those actions: a sessioncode link joins a live meet. getUriAction checks its
 * rules in a fixed order, so the first rule that matches wins. joinMeet shows a progress HUD and
 * then joins either as the logged-in user or anonymously, using the name from the "username"
 * extra. On both paths the HUD is dismissed after either outcome, and a successful join navigates
 * to the meet screen.
 */
package com.belrazo.binder.ui.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Belrazo Scheme Intent could be like:
 * belrazo: //?action=view&token=xyz001
 * belrazo: //?action=join&token=xyz001
 * belrazo: //?action=meetschedule
 * belrazo: //?sessioncode=xyz001
 *
 */
public class MXSchemeHandler {
    private static Logger logger = LoggerFactory.getLogger(MXSchemeHandler.class);

    public static String scheme = "belrazo";

    /**
     * Intent extra that holds the display name used for anonymous joins; if it is absent, the name
     * is null.
     */
    public static final String EXTRA_USER_NAME = "username";
    public static final String EXTRA_SRC_INTENT = "srcIntent";

    /**
     * Values that getUriAction can return; NONE covers both a missing URI and a URI that matches
     * no rule.
     */
    public enum URIAction {
        NONE,
        VIEW,
        JOIN_BINDER,
        JOIN_MEET,
        ADD_CONTACT,
        VIEW_FROM_DIGEST_EMAIL,
        MEET_SCHEDULE
    }

    private MXSchemeHandler() {
    }

    public static boolean process(final Context context, final Intent intent) {
        if (intent == null) {
            logger.warn("process(), intent is empty");
            return false;
        }
        URIAction action = getUriAction(intent);
        // Only JOIN_MEET is handled; every other action, NONE included, returns false to show the
        // intent was not consumed.
        switch (action) {
            case JOIN_MEET:
                final String userName = intent.getStringExtra(EXTRA_USER_NAME);
                joinMeet(context, userName, intent);
                break;
            default:
                return false;
        }
        // True means the join was started, not that it succeeded; the outcome arrives later
        // through the join callbacks.
        return true;
    }

    private static void joinMeet(final Context context, final String userName, final Intent intent) {
        if (context == null || intent == null) {
            logger.warn("joinMeet(), <context> or <intent> cannot be null!");
            return;
        }

        Uri uri = intent.getData();
        // A missing URI returns before the HUD is shown, so no progress indicator is left on
        // screen.
        if (uri == null) {
            return;
        }

        MXProgressHUD.show(context, ApplicationDelegate.getString(R.string.Joining));
        String session_key = uri.getQueryParameter("sessioncode");
        logger.info("joinMeet(), session_key = {}", session_key);

        // The login state picks the join route; only the anonymous route uses userName.
        if (ApplicationDelegate.isLoggedIn()) {
            LiveMeetManager.getInst().joinMeet(session_key, new LiveMeetManager.OnMeetJoinCallback() {
                @Override
                public void onMeetJoined(String meetId) {
                    logger.info("onMeetJoined(), meetId={}", meetId);
                    MXProgressHUD.dismiss();
                    Navigator.navigateToMeet(context, null);
                }

                @Override
                public void onMeetJoinFailed(int errCode, String errMsg) {
                    logger.warn("onMeetJoinFailed(), errCode={}, errMsg={}", errCode, errMsg);
                    MXProgressHUD.dismiss();
                }
            });
        } else {
            LiveMeetManager.getInst().joinSessionAsAnonymousForApp(session_key, userName, new LiveMeetManager.OnMeetJoinCallback() {
                @Override
                public void onMeetJoined(String meetId) {
                    logger.info("onMeetJoined(), meetId={}", meetId);
                    MXProgressHUD.dismiss();
                    Navigator.navigateToMeet(context, null);
                }

                @Override
                public void onMeetJoinFailed(int errCode, String errMsg) {
                    logger.warn("onMeetJoinFailed(), errCode={}, errMsg={}", errCode, errMsg);
                    MXProgressHUD.dismiss();
                }
            });
        }
    }

    /**
     * Gets the belrazo uri action
     */
    public static URIAction getUriAction(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            return URIAction.NONE;
        }
        // The action may be null; each literal comparison below is then false, and control falls
        // through to the sessioncode and binderid checks.
        String action = uri.getQueryParameter("action");
        logger.info("getUriAction(), action = " + action);
        // "view" and "join" are matched without regard to case, while "add_contact" and
        // "meetschedule" must match exactly.
        if ("view".equalsIgnoreCase(action)) {
            String token = uri.getQueryParameter("token");
            // Without a non-empty token this rule does not match, so ?action=view&sessioncode=abc
            // returns JOIN_MEET.
            if (!TextUtils.isEmpty(token)) {
                return URIAction.VIEW;
            }
        }

        if ("join".equalsIgnoreCase(action)) {
            String token = uri.getQueryParameter("token");
            if (!TextUtils.isEmpty(token)) {
                return URIAction.JOIN_BINDER;
            }
        }

        if ("add_contact".equals(action)) {
            String token = uri.getQueryParameter("token");
            if (!TextUtils.isEmpty(token)) {
                return URIAction.ADD_CONTACT;
            }
        }

        // Unlike the rules above, meetschedule needs no token.
        if ("meetschedule".equals(action)) {
            return URIAction.MEET_SCHEDULE;
        }

        String sessioncode = uri.getQueryParameter("sessioncode");
        if (!TextUtils.isEmpty(sessioncode)) {
            return URIAction.JOIN_MEET;
        }

        // binderid is checked last, so a URI that carries both sessioncode and binderid returns
        // JOIN_MEET.
        String binderid = uri.getQueryParameter("binderid");
        if (!TextUtils.isEmpty(binderid)) {
            return URIAction.VIEW_FROM_DIGEST_EMAIL;
        }

        return URIAction.NONE;
    }


}
