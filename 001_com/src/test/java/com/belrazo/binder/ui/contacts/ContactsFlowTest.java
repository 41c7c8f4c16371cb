/*
 * Tests the contacts screens for a freshly signed-up user alongside a second registered account.
 * It covers the contact list, inviting by email, starting a direct chat, the business directory
 * and the phone-contacts permission request. Screens are hosted in MXStackActivity by fragment
 * class name, with background tasks run inline. Started chats are checked through the intent
 * Robolectric records rather than by opening MainActivity.
 */
package com.belrazo.binder.ui.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.TestSupport;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserContactsInteractorImpl;
import com.belrazo.binder.model.vo.UserContactVO;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.home.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import static com.belrazo.binder.TestSupport.await;
import static com.belrazo.binder.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contacts: the list, adding one by email, and starting a chat from a contact. */
@RunWith(RobolectricTestRunner.class)
public class ContactsFlowTest {

    /**
     * Email of the second account, created before each test.
     */
    private String bob;

    @Before
    public void signUpWithAFriend() {
        bob = TestSupport.email("bob");
        TestSupport.signUp(bob, "Bob");
        TestSupport.signOut();
        TestSupport.signUp(TestSupport.email("ann"), "Ann");
    }

    @After
    public void signOut() {
        TestSupport.signOut();
    }

    private static MXStackActivity host(Class<?> fragment, Bundle args) {
        Intent intent = new Intent();
        intent.putExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_CLAZZ, fragment.getName());
        intent.putExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_ARGS, args);
        // The list's contacts load in a background task: it runs in turn here, not racing the test.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Reads the signed-in user's contacts back through an interactor initialized with the SDK from
     * SdkFactory.
     */
    private static Collection<UserContact> contacts() {
        UserContactsInteractorImpl interactor = new UserContactsInteractorImpl();
        interactor.init(SdkFactory.getBinderSdk(), null);
        return await((Interactor.Callback<Collection<UserContact>> cb) -> interactor.retrieveContacts(cb));
    }

    @Test
    public void contactsListShowsMyContacts() {
        UserContactVO vo = new UserContactVO();
        vo.setEmail(bob);
        UserContactsInteractorImpl interactor = new UserContactsInteractorImpl();
        interactor.init(SdkFactory.getBinderSdk(), null);
        // Adds the second account as a contact before the screen opens, so the list has an entry
        // to show.
        await((Interactor.Callback<UserContact> cb) -> interactor.addContact(vo, cb));

        MXStackActivity activity = host(ContactsFragment.class, null);
        ShadowLooper.idleMainLooper();
        String shown = texts(activity.getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("Bob Lee"));
    }

    @Test
    public void typingAnEmailAndInvitingAddsTheContactAndOpensAChat() {
        MXStackActivity activity = host(ContactsFragment.class, null);
        EditText search = (EditText) activity.findViewById(R.id.search_query);
        // The search field stays above the list, however long the list grows.
        assertTrue(search.getBottom() <= activity.findViewById(android.R.id.list).getTop());
        search.requestFocus();
        // Typing the full email of an existing user, then tapping invite, must add exactly one
        // contact and start MainActivity for the chat.
        search.setText(bob);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btn_invite).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, contacts().size());
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), chat.getComponent().getClassName());
    }

    @Test
    public void tappingAContactInDirectMessageModeStartsAChatWithThem() {
        UserContactVO vo = new UserContactVO();
        vo.setEmail(bob);
        UserContactsInteractorImpl interactor = new UserContactsInteractorImpl();
        interactor.init(SdkFactory.getBinderSdk(), null);
        await((Interactor.Callback<UserContact> cb) -> interactor.addContact(vo, cb));
        Bundle args = new Bundle();
        args.putBoolean("start_direct_message", true);
        MXStackActivity activity = host(ContactsFragment.class, args);

        android.widget.ListView list = (android.widget.ListView) activity.findViewById(android.R.id.list);
        // position becomes the first adapter item that is a ContactInfo, or stays -1 when none is.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof com.belrazo.binder.ui.vo.ContactInfo) { position = i; break; }
        }
        list.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
        // In direct-message mode the button reads "Chat". Clicking it starts MainActivity with the
        // create-private-chat action and exactly one invitee email.
        assertEquals("Chat", ((android.widget.Button) activity.findViewById(R.id.start_chat_btn)).getText().toString());
        activity.findViewById(R.id.start_chat_btn).performClick();
        ShadowLooper.idleMainLooper();

        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.ACTION_CREATE_PRIVATE_CHAT, chat.getAction());
        com.belrazo.binder.model.vo.InviteesVO invitees = chat.getParcelableExtra(com.belrazo.binder.model.vo.InviteesVO.KEY);
        assertEquals(java.util.Collections.singletonList(bob), invitees.getEmails());
    }

    @Test
    public void businessDirectoryListsTheOrgsMembers() {
        // Creates an org and invites the second account into it, so the directory has members to
        // list.
        await((Interactor.Callback<Void> cb) -> MyProfileInteractorImpl.getInstance().createOrg("Acme", "team", cb));
        com.belrazo.binder.model.vo.InviteesVO invitees = new com.belrazo.binder.model.vo.InviteesVO();
        invitees.setEmails(java.util.Collections.singletonList(bob));
        await((Interactor.Callback<Void> cb) -> MyProfileInteractorImpl.getInstance().inviteOrgMembers(invitees, cb));
        MXStackActivity activity = host(ContactsFragment.class, null);

        View directory = null;
        // Keeps the last TextView reading "Acme", then climbs to the first view, itself included,
        // that has a click listener.
        for (View v : all(activity.getWindow().getDecorView())) {
            if (v instanceof TextView && "Acme".equals(((TextView) v).getText().toString())) directory = v;
        }
        while (!directory.hasOnClickListeners()) directory = (View) directory.getParent();
        directory.performClick();
        ShadowLooper.idleMainLooper();

        String shown = texts(activity.getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("Ann Lee"));
    }

    @Test
    public void phoneContactsAskForThePermissionAgainAfterTheUserSaidNoOnce() {
        // After one "Deny", Android wants a rationale; the list still needs the permission to fill.
        android.content.pm.PackageManager pm = com.belrazo.binder.ui.app.ApplicationDelegate.getContext().getPackageManager();
        ((org.robolectric.shadows.ShadowApplicationPackageManager) org.robolectric.shadow.api.Shadow.extract(pm))
                .setShouldShowRequestPermissionRationale(android.Manifest.permission.READ_CONTACTS, true);
        // Even with the rationale flag set, opening the phone contacts screen must record a
        // request that includes READ_CONTACTS.
        MXStackActivity activity = host(LocalContactsFragment.class, null);

        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertTrue(asked != null && java.util.Arrays.asList(asked.requestedPermissions)
                .contains(android.Manifest.permission.READ_CONTACTS));
    }

    /**
     * Collects the view and every descendant in pre-order, each parent before its children.
     */
    static List<View> all(View view) {
        List<View> out = new ArrayList<>();
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(all(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
