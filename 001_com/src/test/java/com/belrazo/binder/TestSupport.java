/*
 * Shared test helpers built on the app's model classes. await turns an Interactor call into its
 * single answer, and signUp, signIn and signOut use it to switch the SDK between users. track
 * registers lifecycle callbacks on each new Application, so the screens a test opens are collected
 * in screens, and signOut closes them before it ends any meet and logs out. texts collects what a
 * view tree shows, including every row of a list's adapter.
 */
package com.belrazo.binder;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.LiveMeetManager;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;

/** The helpers that the tests share: answers of the model, signing up and in, a screen's texts. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs a model call and gives its one answer; an error fails the test. */
    public static <T> T await(Consumer<Interactor.Callback<T>> call) {
        // The answer is kept in a list and the error in an array so that the anonymous callback
        // can write to them.
        final List<T> out = new ArrayList<>();
        final String[] err = {null};
        call.accept(new Interactor.Callback<T>() {
            @Override
            public void onCompleted(T response) {
                out.add(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                err[0] = errorCode + " " + message;
            }
        });
        // Both checks run after accept returns, so the call must answer before it returns. An
        // answer that comes later, or a second answer, fails the size check. The error is checked
        // first, so its code and message are what the failure shows.
        assertEquals(null, err[0]);
        assertEquals(1, out.size());
        return out.get(0);
    }

    /** Signs up a new user (password "secret12"), who is then signed in; gives the user's id. */
    public static String signUp(final String email, final String first) {
        // Tracking starts before the sign-up, so signOut will close any screens opened from then
        // on.
        track();
        await((Interactor.Callback<Void> cb) -> new LoginInteractorImpl().register(email, first, "Lee", "secret12", "UTC", cb));
        // Read after register, relying on the sign-up having left the new user signed in.
        return com.belrazo.binder.model.SdkFactory.getBinderSdk().getUserId();
    }

    /** An email that no user has signed up with yet. */
    public static String email(String who) {
        // A random UUID keeps each address distinct across tests and runs.
        return who + "." + java.util.UUID.randomUUID() + "@example.com";
    }

    /** Signs in a user that signed up with {@link #signUp}. */
    public static void signIn(final String email) {
        // Signs out first, so the sign-in starts with no user and no open screens.
        signOut();
        await((Interactor.Callback<Void> cb) -> new LoginInteractorImpl().loginWithEmail(email, "secret12", cb));
    }

    /** The app's own screens that the running test opened and that are not yet destroyed. */
    private static final List<Activity> screens = new ArrayList<>();
    /**
     * The Application that the callbacks were last registered on, compared by identity.
     */
    private static Application tracked;

    /**
     * Ends a meet still running, closes the screens the test left open (they would still act on the next
     * test's events) and signs out, so that a test leaves nothing behind for the next.
     */
    public static void signOut() {
        // Iterates over a copy, because destroying a screen calls onActivityDestroyed, which
        // removes it from screens.
        for (Activity screen : new ArrayList<>(screens)) {
            Instrumentation system = new Instrumentation();
            system.callActivityOnPause(screen);
            system.callActivityOnStop(screen);
            system.callActivityOnDestroy(screen);
        }
        // Clears whatever the callbacks did not remove.
        screens.clear();
        // Makes sure the current Application is tracked, so the next test's screens are collected.
        track();
        // The meet is ended while the user is still signed in, before the logout below.
        if (LiveMeetManager.getInst().isMeetInProgress()) {
            LiveMeetManager.getInst().leaveOrEndMeet(null);
        }
        if (ApplicationDelegate.isLoggedIn()) {
            MyProfileInteractorImpl.getInstance().logout(null);
        }
    }

    /** Notes each screen that the running test opens, to close it in {@link #signOut}. */
    private static void track() {
        Application app = RuntimeEnvironment.getApplication();
        // Registers once per Application instance, so each new Application gets callbacks and no
        // Application gets two sets.
        if (tracked != app) {
            tracked = app;
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle state) {
                    // Only activities in the app's own package are kept; any others are left open.
                    if (activity.getClass().getName().startsWith("com.belrazo.binder.")) {
                        screens.add(activity);
                    }
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    screens.remove(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle state) {
                }
            });
        }
    }

    /** The texts a view shows, with every row that a list's own adapter makes. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A list with an adapter is read through that adapter, which builds every row fresh with
        // no convert view, so rows off screen count too. A list without an adapter falls through
        // to the ViewGroup case.
        if (view instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) view).getAdapter() != null) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                out.addAll(texts(list.getAdapter().getView(i, null, list)));
            }
        } else if (view instanceof TextView) {
            // Buttons and edit fields are TextViews as well, and hidden views are included here,
            // unlike in StartApp.printTexts.
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * The framework's own TabHost runs in the tests (robolectric.properties), as on a phone: Robolectric's
     * stand-in for it puts the tab labels on the host itself, over the tab content.
     */
    @org.robolectric.annotation.Implements(android.widget.TabHost.class)
    public static class FrameworkTabHost extends org.robolectric.shadows.ShadowViewGroup {
    }

    /**
     * Goes with FrameworkTabHost and covers the tab specs; it declares nothing of its own.
     */
    @org.robolectric.annotation.Implements(android.widget.TabHost.TabSpec.class)
    public static class FrameworkTabSpec {
    }
}
