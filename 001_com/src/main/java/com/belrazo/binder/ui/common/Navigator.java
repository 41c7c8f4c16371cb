/*
 * Opens the app's screens from static methods. Most of them ask the target activity's own factory
 * for a start intent, skip the launch quietly when the context is null, and start the intent. A
 * process-wide SparseArray maps the int codes below to activity classes; only the stack and splash
 * routes read it, so putActivity changes where those two go and no others. The splash code has no
 * default entry, so the splash route does nothing until a class is registered for it. There is no
 * required order of calls except that registration.
 */
package com.belrazo.binder.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.billing.BillingActivity;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.imagepicker.MultiImagePickerActivity;
import com.belrazo.binder.ui.invitation.InviteActivity;
import com.belrazo.binder.ui.login.LoginActivity;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.ring.MeetRingActivity;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.search.binder.BinderSearchActivity;
import com.belrazo.binder.ui.search.global.GlobalSearchActivity;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.webclip.WebClipActivity;
import com.belrazo.binder.ui.webnote.WebNoteActivity;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Navigator {
    /**
     * Static and shared by the whole process; a class registered for a code stays for the rest of
     * the process unless it is replaced.
     */
    private static SparseArray<Class> activityClasses = new SparseArray<Class>();

    private static Logger logger = LoggerFactory.getLogger(Navigator.class);

    public static final int BINDER_ACTIVITY = 0;
    public static final int BINDER_SEARCH_ACTIVITY = 1;
    public static final int FILE_BROWSER_ACTIVITY = 2;
    public static final int INVITE_ACTIVITY = 3;
    public static final int LIVE_MEET_ACTIVITY = 4;
    public static final int MEET_RING_ACTIVITY = 5;
    public static final int MULTI_IMAGE_PICKER_ACTIVITY = 6;
    public static final int PAGER_ACTIVITY = 7;
    public static final int STACK_ACTIVITY = 8;
    public static final int WEB_CLIP_ACTIVITY = 9;
    public static final int WEB_NOTE_ACTIVITY = 10;
    /**
     * No class is registered for this code in the static block below.
     */
    public static final int SPLASH_ACTIVITY = 11;

    static {
        // Registers defaults for codes 0 through 10 when the class is first loaded;
        // SPLASH_ACTIVITY (11) is left out.
        activityClasses.put(BINDER_ACTIVITY, BinderActivity.class);
        activityClasses.put(BINDER_SEARCH_ACTIVITY, BinderSearchActivity.class);
        activityClasses.put(FILE_BROWSER_ACTIVITY, MXFileBrowserActivity.class);
        activityClasses.put(INVITE_ACTIVITY, InviteActivity.class);
        activityClasses.put(LIVE_MEET_ACTIVITY, LiveMeetActivity.class);
        activityClasses.put(MEET_RING_ACTIVITY, MeetRingActivity.class);
        activityClasses.put(MULTI_IMAGE_PICKER_ACTIVITY, MultiImagePickerActivity.class);
        activityClasses.put(PAGER_ACTIVITY, PagerActivity.class);
        activityClasses.put(STACK_ACTIVITY, MXStackActivity.class);
        activityClasses.put(WEB_CLIP_ACTIVITY, WebClipActivity.class);
        activityClasses.put(WEB_NOTE_ACTIVITY, WebNoteActivity.class);
    }

    /**
     * Returns null for any code without an entry, for example 11 before putActivity(11, ...) is
     * called, or an unknown code such as 99.
     */
    public static Class getActivity(int activityCode) {
        return activityClasses.get(activityCode);
    }

    /**
     * Replaces any class already registered for the code. Only navigateToStack and
     * navigateToSplash look classes up here; every other method launches the class that its
     * factory names.
     */
    public static void putActivity(int activityCode, Class theClass) {
        activityClasses.put(activityCode, theClass);
    }

    /**
     * Delegates to the three-argument overload with no extra bundle.
     */
    public static void navigateToChat(Context context, UserBinderVO value) {
        logger.info("navigateToBinder, context = {}, value = {}", context, value);
        navigateToChat(context, value, null);
    }

    public static void navigateToChat(Context context, UserBinderVO value, Bundle extras) {
        logger.info("navigateToBinder, context = {}, value = {}", context, value);
        if (context != null) {
            Intent i = BinderActivity.getStartIntent(context);
            // The view object is wrapped with Parceler under the key "UserBinderVO" so that
            // BinderActivity can unwrap it.
            i.putExtra("UserBinderVO", Parcels.wrap(value));
            if (extras != null) {
                // Extras are merged after the wrapped value, so an entry in extras with the key
                // "UserBinderVO" replaces it.
                i.putExtras(extras);
            }
            context.startActivity(i);
        }

    }

    public static void navigateToChat(Context context, UserBinderVO value, int tab, Bundle extras) {
        logger.info("navigateToBinder, context = {}, value = {}", context, value);
        if (context != null) {
            Intent i = BinderActivity.getStartIntent(context);
            i.putExtra("UserBinderVO", Parcels.wrap(value));
            // The tab index travels under "arg_jump_to_tab"; as in the overload above, extras are
            // applied last and override either key if they share its name.
            i.putExtra("arg_jump_to_tab", tab);
            if (extras != null) {
                i.putExtras(extras);
            }
            context.startActivity(i);
        }

    }

    public static void navigateToNewPrivateChat(Context context, InviteesVO inviteesVO) {
        logger.info("navigateToNewPrivateChat, context = {}, inviteesVO = {}", context, inviteesVO);
        if (context != null) {
            // Passes 0 as the category sequence; the same MainActivity factory takes a real
            // sequence in navigateToNewPrivateChatWithCategory.
            Intent i = MainActivity.getStartIntentForPrivateChat(context, inviteesVO, 0l);
            context.startActivity(i);
        }
    }

    public static void navigateToNewPrivateChatWithCategory(Context context, InviteesVO inviteesVO,
            long categorySequence) {
        logger.info(
                "navigateToNewPrivateChatWithCategory, context = {}, inviteesVO = {}, categorySequence = {}",
                context, inviteesVO, categorySequence);
        if (context != null) {
            Intent i = MainActivity.getStartIntentForPrivateChat(context, inviteesVO,
                    categorySequence);
            context.startActivity(i);
        }
    }

    public static void navigateToNewVoiceCall(Context context, InviteesVO inviteesVO) {
        logger.info("navigateToNewVoiceCall, context = {}, inviteesVO = {}", context, inviteesVO);
        if (context != null) {
            Intent i = MainActivity.getStartIntentForVoiceCall(context, inviteesVO);
            context.startActivity(i);
        }
    }

    public static void navigateToSearchResult(Context context, UserBinder binder, String binderId,
            int tab, BinderFeed feed, BinderTodo todo) {
        logger.info(
                "navigateToSearchResult, context = {}, binder = {}, boardId = {}, tab = {}, feed = {}",
                context, binder, binderId, tab, todo);
        if (context != null) {
            Intent i = MainActivity.getStartIntentForSearch(context, binder, binderId, tab, feed,
                    todo);
            context.startActivity(i);
        }
    }

    public static void navigateToBinder(Context context, UserBinder userBinder) {
        logger.info("navigateToBinder, context = {}", context);
        if (context != null) {
            // Like the methods that follow, this one routes through a MainActivity factory;
            // MainActivity then opens the screen named by the method.
            Intent i = MainActivity.getStartIntentForOpenBinder(context, userBinder);
            context.startActivity(i);
        }
    }

    public static void navigateToCreateBinder(Context context) {
        logger.info("navigateToCreateBinder, context = {}", context);
        if (context != null) {
            Intent i = MainActivity.getStartIntentForCreateBinder(context);
            context.startActivity(i);
        }
    }

    public static void navigateToFirstUserExperience(Context context) {
        logger.info("navigateToFirstUserExperience, context = {}", context);
        if (context != null) {
            Intent i = MainActivity.getStartIntentForFirstUserExperience(context);
            context.startActivity(i);
        }
    }

    public static void navigateToTimeline(Context context, Intent srcIntent) {
        logger.info("navigateToTimeline, context = {}, srcIntent = {}", context, srcIntent);
        if (context != null) {
            Intent i = MainActivity.getStartIntentForTimeline(context, srcIntent);
            context.startActivity(i);
        }
    }

    public static void navigateToLogin(Context context, Intent srcIntent) {
        logger.info("navigateToLogin, context = {}, srcIntent = {}", context, srcIntent);
        if (context != null) {
            Intent i = LoginActivity.getStartIntent(context, srcIntent);
            context.startActivity(i);
        }
    }

    public static void navigateToLoginAfterSignedOut(Context context, Intent intent) {
        logger.info("navigateToLoginAfterSignedOut, context = {}", context);
        if (context != null) {
            // Without a source intent the plain signed-out factory is used; otherwise the given
            // intent is passed to the factory, and the intent it returns is the one started.
            if (intent == null) {
                intent = LoginActivity.getStartIntentForSignedOut(context);
            } else {
                intent = LoginActivity.getStartIntentForSignedOut(context, intent);
            }
            context.startActivity(intent);
        }
    }

    public static void navigateToGlobalSearch(Context context) {
        logger.info("navigateToGlobalSearch, context = {}", context);
        if (context != null) {
            Intent i = GlobalSearchActivity.getStartIntent(context);
            context.startActivity(i);
        }
    }

    public static void navigateToPageView(Context context, BinderObject binder, EntityBase entity) {
        logger.info("navigateToPageView()");

        // Only a BinderPage or a BinderFile is accepted; any other type, or null, since instanceof
        // is false for null, logs a warning and returns. This check comes before the context
        // check, so the warning is logged even when the context is null.
        if ((!(entity instanceof BinderPage)) && (!(entity instanceof BinderFile))) {
            logger.warn("entity need instanceof BinderPage or BinderFile");
            return;
        }

        if (context != null) {
            Intent i = PagerActivity.getStartIntent(context, binder, entity);
            context.startActivity(i);
        }
    }

    public static void navigateToCommentAtPageView(Context context, BinderObject binder,
            BinderFolder folder, EntityBase entity) {
        logger.info("navigateToCommentAtPageView()");

        // Same entity guard as navigateToPageView; only the PagerActivity factory differs, and
        // this one also receives the folder.
        if ((!(entity instanceof BinderPage)) && (!(entity instanceof BinderFile))) {
            logger.warn("entity need instanceof BinderPage or BinderFile");
            return;
        }

        if (context != null) {
            Intent i = PagerActivity.getCommentAtPageStartIntent(context, binder, folder, entity);
            context.startActivity(i);
        }
    }

    public static void navigateToAnnotationAtPageView(Context context, BinderObject binder,
            EntityBase entity, boolean callFromAnnotationSDK) {
        logger.info("navigateToAnnotationAtPageView()");

        // Same entity guard; callFromAnnotationSDK is handed unchanged to the PagerActivity
        // factory.
        if ((!(entity instanceof BinderPage)) && (!(entity instanceof BinderFile))) {
            logger.warn("entity need instanceof BinderPage or BinderFile");
            return;
        }

        if (context != null) {
            Intent i = PagerActivity.getAnnotationAtPageStartIntent(context, binder, entity,
                    callFromAnnotationSDK);
            context.startActivity(i);
        }
    }

    public static void navigateToEditAtPageView(Context context, BinderObject binder,
            EntityBase entity, boolean callFromAnnotationSDK) {
        logger.info("navigateToEditAtPageView()");

        // Same entity guard and argument passing as the annotation route, using the edit factory.
        if ((!(entity instanceof BinderPage)) && (!(entity instanceof BinderFile))) {
            logger.warn("entity need instanceof BinderPage or BinderFile");
            return;
        }

        if (context != null) {
            Intent i = PagerActivity.getEditAtPageStartIntent(context, binder, entity,
                    callFromAnnotationSDK);
            context.startActivity(i);
        }
    }

    public static void navigateToAutoRecordingAtPageView(Context context, BinderObject binder,
            EntityBase entity) {
        logger.info("navigateToAutoRecordingAtPageView()");

        // Same entity guard, using the auto-recording factory.
        if ((!(entity instanceof BinderPage)) && (!(entity instanceof BinderFile))) {
            logger.warn("entity need instanceof BinderPage or BinderFile");
            return;
        }

        if (context != null) {
            Intent i = PagerActivity.getAutoRecordingAtPageStartIntent(context, binder, entity);
            context.startActivity(i);
        }
    }

    public static void navigateToMeet(Context context, Bundle bundle) {
        // When MXUICustomizer holds a start-meet listener, this overload returns without logging
        // or starting LiveMeetActivity.
        if (MXUICustomizer.getOnStartMeetListener() != null) {
            return;
        }

        if (context != null) {
            Intent i = LiveMeetActivity.getStartIntent(context, bundle);
            context.startActivity(i);
        }
    }

    public static void clearTopActivitiesInMeet() {
        Intent intent = new Intent(ApplicationDelegate.getContext(), LiveMeetActivity.class);
        // NEW_TASK is required because the application context is not an activity; CLEAR_TOP
        // finishes any activities above an existing LiveMeetActivity in its task and brings it to
        // the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ApplicationDelegate.getContext().startActivity(intent);
    }

    public static void finishAndClearTask(Context context) {
        ExitActivity.exitAndClearFromRecentTasks(context);
    }

    /**
     * Unlike the Bundle overload, this one does not check for a start-meet listener.
     */
    public static void navigateToMeet(Context context, int panelId, int orientation) {
        if (context != null) {
            Intent i = LiveMeetActivity.getStartIntent(context, panelId, orientation);
            context.startActivity(i);
        }
    }

    public static void navigateToBinderSearch(Context context, BinderObject binder) {
        logger.info("navigateToBinderSearch()");
        if (context != null) {
            Intent i = BinderSearchActivity.getStartIntent(context, binder);
            context.startActivity(i);
        }
    }

    public static void navigateToBilling(Context context) {
        logger.info("navigateToBilling()");
        if (context != null) {
            // Hands the class to UIDevice.showAdaptiveUI, which decides how to present it, instead
            // of calling startActivity here.
            UIDevice.showAdaptiveUI(context, BillingActivity.class);
        }
    }

    /**
     * navigate to a "Stack" ui, and will add the fragment to it.
     */
    public static void navigateToStack(Context context, Class<? extends Fragment> fragmentClazz, Bundle args) {
        // The target class comes from the registry, so putActivity(STACK_ACTIVITY, ...) changes
        // it; there is no null check, so context and fragmentClazz must not be null.
        Intent i = new Intent(context, getActivity(STACK_ACTIVITY));
        i.putExtra("force_fullscreen", true);

        String fragmentClazzName = fragmentClazz.getName();
        if (!TextUtils.isEmpty(fragmentClazzName)) {
            i.putExtra("primary_fragment_clazz", fragmentClazzName);
        }

        if (args != null) {
            // Args are added only when they are non-null, so the stack activity has to handle a
            // missing "primary_fragment_args" extra.
            i.putExtra("primary_fragment_args", args);
        }
        context.startActivity(i);
    }

    /**
     * navigate to SplashActivity
     */
    public static void navigateToSplash(Context context, Intent originalIntent) {
        Class splashActivity = getActivity(SPLASH_ACTIVITY);
        // A null lookup means nothing was registered for SPLASH_ACTIVITY, so only a warning is
        // logged.
        if (splashActivity == null) {
            logger.warn("navigateToSplash(), cannot find SPLASH_ACTIVITY!");
            return;
        }

        Intent i = null;
        if (originalIntent != null) {
            // Reuses the caller's intent, pointed at the splash class, so its action, data and
            // extras carry over; the caller's intent object is changed in place.
            originalIntent.setClass(context, splashActivity);
            i = originalIntent;
        }

        if (i == null) {
            i = new Intent(context, splashActivity);
        }

        // NEW_TASK is added to whichever intent is used, so the launch also works from a context
        // that is not an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
