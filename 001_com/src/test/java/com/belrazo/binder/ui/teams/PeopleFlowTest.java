/*
 * Drives the people screens under Robolectric: creating, renaming, leaving and adding to a team, a
 * member's profile and its chat button, the location picker with a map provider defined here, and
 * the desktops screen with no agents. Screens are hosted in MXStackActivity by naming a fragment
 * class in the intent. Each test moves from one screen to the next by reading the intent the
 * shadow recorded as started and building that activity itself. Data is set up and checked through
 * the interactors, whose callbacks into() captures in a list and result() reads back right after
 * the call. Every test ends signed out.
 */
package com.belrazo.binder.ui.teams;

import android.content.Intent;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.TestSupport;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TeamProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserTeamsInteractorImpl;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.invitation.InviteActivity;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.LocalContact;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** People jobs (teams, invitations, profiles, categories, location, desktop agent) from the screens that open them. */
@RunWith(RobolectricTestRunner.class)
public class PeopleFlowTest {

    /**
     * Returns the first value a callback stored, or null when the list is still empty. Callers
     * read it straight after the interactor call, so a callback that has not run by then shows up
     * as null.
     */
    static <T> T result(final List<T> box) {
        return box.isEmpty() ? null : box.get(0);
    }

    /**
     * Adapts a list into an interactor callback. Each completion is appended to the list, and any
     * error fails the test at once with its code and message, so the helpers need no error
     * handling of their own.
     */
    static <T> Interactor.Callback<T> into(final List<T> box) {
        return new Interactor.Callback<T>() {
            @Override
            public void onCompleted(T response) {
                box.add(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                throw new AssertionError(errorCode + " " + message);
            }
        };
    }

    /**
     * Runs only after each test; every test signs up its own accounts, and this keeps the next
     * test from starting inside the last one's session.
     */
    @After
    public void signOut() {
        TestSupport.signOut();
    }

    /**
     * subscribe delivers the current team collection through the callback. It is copied into an
     * ArrayList so callers can index it; if the callback has not run, result() gives null and the
     * copy throws.
     */
    private static List<UserTeam> myTeams() {
        List<Collection<UserTeam>> box = new ArrayList<>();
        new UserTeamsInteractorImpl().subscribe(into(box));
        return new ArrayList<>(result(box));
    }

    /**
     * Builds an intent naming the fragment class for MXStackActivity to show and opens it. Null
     * args leaves the argument extra out entirely.
     */
    private static MXStackActivity host(Class<?> fragment, android.os.Bundle args) {
        Intent intent = new Intent(ApplicationDelegate.getContext(), MXStackActivity.class);
        intent.putExtra("primary_fragment_clazz", fragment.getName());
        if (args != null) {
            intent.putExtra("primary_fragment_args", args);
        }
        return open(intent);
    }

    private static MXStackActivity open(Intent intent) {
        // setup() runs create, start and resume; idling the main looper then lets posted work
        // finish before the caller inspects views.
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Creates the team as the signed-in user, then adds the given emails as members. The member
     * counts checked below (2 with one invitee, 3 after one more) show that the creator counts as
     * a member.
     */
    private static UserTeam createTeam(String name, String... emails) {
        List<UserTeam> box = new ArrayList<>();
        new UserTeamsInteractorImpl().createTeam(name, into(box));
        UserTeam team = result(box);
        TeamProfileInteractorImpl profile = new TeamProfileInteractorImpl();
        // init binds this interactor to the team, which addMembers and retrieveTeamMembers then
        // act on; the second argument is left null.
        profile.init(team, null);
        com.belrazo.binder.model.vo.InviteesVO invitees = new com.belrazo.binder.model.vo.InviteesVO();
        invitees.setEmails(java.util.Arrays.asList(emails));
        // The completion value is thrown away, but into() still turns an error into a test
        // failure.
        profile.addMembers(invitees, into(new ArrayList<Void>()));
        return team;
    }

    /**
     * Reads members through a fresh interactor, so the count comes from the interactor and not
     * from any screen's adapter.
     */
    private static List<TeamMember> members(UserTeam team) {
        TeamProfileInteractorImpl profile = new TeamProfileInteractorImpl();
        profile.init(team, null);
        List<List<TeamMember>> box = new ArrayList<>();
        profile.retrieveTeamMembers(into(box));
        return result(box);
    }

    /** Bob and Ann sign up; Ann, signed in, makes a team with Bob in it. Gives Bob's email. */
    private static String annsTeamWithBob(String name) {
        String bob = TestSupport.email("bob");
        TestSupport.signUp(bob, "bob");
        // Signs out between the two sign-ups so the second account is the one signed in when the
        // team is made.
        TestSupport.signOut();
        TestSupport.signUp(TestSupport.email("ann"), "ann");
        createTeam(name, bob);
        return bob;
    }

    /** Taps the teams list's one team, which opens its profile. */
    private static MXStackActivity openTheTeam(MXStackActivity teams) {
        ((android.widget.ListView) teams.findViewById(android.R.id.list)).performItemClick(null, 1, 0);
        // The tap only records an intent on the activity's shadow; opening that intent here is
        // what builds the team profile screen.
        return open(shadowOf(teams).getNextStartedActivity());
    }

    /** Picks an entry of the team profile's menu, opened through its menu button. */
    private static void pickFromTheTeamMenu(MXStackActivity profile, int entry) {
        // The menu button shows a PopupMenu. The latest one is fetched and its listener is called
        // directly with the item found by entry, so entry must be an item id; callers pass string
        // resource ids used as such.
        profile.findViewById(R.id.btn_right_image).performClick();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(entry));
        // Lets the picked entry's work, such as showing a dialog, run before the caller looks for
        // its result.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void teamsListCreatesATeamWithTheInviteeAndOpensItsProfile() {
        String bob = TestSupport.email("bob");
        TestSupport.signUp(bob, "bob");
        TestSupport.signOut();
        TestSupport.signUp(TestSupport.email("ann"), "ann");
        MXStackActivity teams = host(TeamsFragment.class, null);
        // The add button must carry the Create Team label before it is tapped.
        assertTrue(TestSupport.texts(teams.findViewById(R.id.add_team)).contains("Create Team"));
        teams.findViewById(R.id.add_team).performClick();
        // Tapping add only records the start of the create screen, which is then built here from
        // that intent.
        MXStackActivity create = open(shadowOf(teams).getNextStartedActivity());
        ((EditText) create.findViewById(R.id.et_topic)).setText("Design");
        // Confirming the topic opens InviteActivity instead of creating the team at once.
        create.findViewById(R.id.btn_right_text).performClick();

        Intent invite = shadowOf(create).getNextStartedActivity();
        assertEquals(InviteActivity.class.getName(), invite.getComponent().getClassName());
        InviteActivity inviteActivity = Robolectric.buildActivity(InviteActivity.class, invite).setup().get();
        LocalContact contact = new LocalContact();
        contact.setName("Bob");
        contact.setEmail(bob);
        // A contact is chosen by posting an ActionEvent on the bus with the contact wrapped as
        // ContactInfo. The 102 is passed as given.
        BusProvider.getInstance().post(new ActionEvent(ContactInfo.wrap(contact), 102));
        ShadowLooper.idleMainLooper();
        // Confirming the invite screen creates the team, and both the invite and create screens
        // finish, as the asserts below check.
        inviteActivity.findViewById(R.id.btn_right_text).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(inviteActivity.isFinishing());
        assertTrue(create.isFinishing());
        // myTeams() asks the interactor, not the list, so this checks the stored team: one team
        // named Design with two members, the creator and the invitee.
        List<UserTeam> mine = myTeams();
        assertEquals(1, mine.size());
        assertEquals("Design", mine.get(0).getName());
        assertEquals(2, members(mine.get(0)).size());

        android.widget.ListView list = (android.widget.ListView) teams.findViewById(android.R.id.list);
        // The teams screen's list now shows the new team at position 1, and tapping it passes the
        // team name in the profile's fragment arguments.
        list.performItemClick(null, 1, 0);
        Intent profile = shadowOf(teams).getNextStartedActivity();
        assertEquals("Design", profile.getBundleExtra("primary_fragment_args").getString("team_name"));
    }

    @Test
    public void ownerRenamesTheTeamFromItsProfile() {
        annsTeamWithBob("Ops");
        MXStackActivity profile = openTheTeam(host(TeamsFragment.class, null));

        // The menu button must be shown to the team's creator before its menu is used.
        assertTrue(profile.findViewById(R.id.btn_right_image).isShown());
        pickFromTheTeamMenu(profile, R.string.Change_Team_Name);
        // The rename dialog is a DialogFragment found by its tag, and its AlertDialog holds the
        // edit field and the positive button.
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                profile.getSupportFragmentManager().findFragmentByTag("change_name_dialog");
        ((EditText) dialog.getDialog().findViewById(R.id.edit_text)).setText("Operations");
        ((android.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The rename is checked on the interactor's data; get(0) is the signed-in user's only
        // team.
        assertEquals("Operations", myTeams().get(0).getName());
    }

    @Test
    public void aMemberLeavesTheTeamFromItsProfileAndItGoesFromTheirTeams() {
        // annsTeamWithBob returns the invitee's email, so signing in with it makes the invitee,
        // not the creator, the user who leaves.
        TestSupport.signIn(annsTeamWithBob("Ops"));
        MXStackActivity teams = host(TeamsFragment.class, null);
        // The list is taken before the profile opens, so the last check sees whether this same
        // list dropped the team.
        android.widget.ListView list = (android.widget.ListView) teams.findViewById(android.R.id.list);
        MXStackActivity profile = openTheTeam(teams);

        pickFromTheTeamMenu(profile, R.string.Leave_this_team);
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(myTeams().isEmpty());
        assertTrue(profile.isFinishing());
        // The team sat at position 1, so the list held at least two items before; after leaving,
        // one remains.
        assertEquals(1, list.getAdapter().getCount());
    }

    /**
     * Finds the adapter position of the member with this email, skipping items that are not
     * TeamMember. It fails the test instead of returning -1, so a bare call also works as an
     * assertion, as the last test uses it.
     */
    private static int positionOf(android.widget.ListView list, String email) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof TeamMember && email.equals(((TeamMember) item).getEmail())) {
                return i;
            }
        }
        throw new AssertionError("no row for " + email);
    }

    @Test
    public void teamMemberProfileShowsTheMemberAndStartsAChatWithThem() {
        // The creator stays signed in; the invitee's email is used to find their row.
        String bob = annsTeamWithBob("Sales");
        MXStackActivity team = openTheTeam(host(TeamsFragment.class, null));
        android.widget.ListView members = (android.widget.ListView) team.findViewById(android.R.id.list);
        // The position comes from positionOf, so the test does not depend on member order or on
        // other rows in the list.
        members.performItemClick(null, positionOf(members, bob), 0);
        MXStackActivity profile = open(shadowOf(team).getNextStartedActivity());

        assertEquals(bob, ((android.widget.TextView) profile.findViewById(R.id.tv_email)).getText().toString());
        assertEquals("Chat", ((android.widget.Button) profile.findViewById(R.id.btn_message)).getText().toString());
        // Chat starts home with the create-private-chat action and carries the member's email in
        // an InviteesVO; no chat screen is opened directly.
        profile.findViewById(R.id.btn_message).performClick();
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(com.belrazo.binder.ui.home.MainActivity.ACTION_CREATE_PRIVATE_CHAT, chat.getAction());
        com.belrazo.binder.model.vo.InviteesVO invitee = chat.getParcelableExtra(com.belrazo.binder.model.vo.InviteesVO.KEY);
        assertEquals(java.util.Collections.singletonList(bob), invitee.getEmails());
    }

    /** The host's map: lists two places near by and, asked for a snapshot, hands back its image files. */
    static class HostMap implements com.belrazo.binder.ui.provider.LocationServiceProvider {
        /**
         * Set by initialize and then used by onResume and getSnapshot, so initialize must be
         * called before either.
         */
        com.belrazo.binder.ui.location.LocationPresenter presenter;

        /**
         * Builds a place with a title, an address made from the title and a latitude; no longitude
         * is set.
         */
        static com.belrazo.binder.ui.location.MXPlace place(String title, double lat) {
            com.belrazo.binder.ui.location.MXPlace p = new com.belrazo.binder.ui.location.MXPlace();
            p.setTitle(title);
            p.setAddress(title + " street");
            p.setLatitude(lat);
            return p;
        }

        /**
         * Keeps the presenter so the later callbacks can feed it places and snapshot paths.
         */
        public void initialize(com.belrazo.binder.ui.location.LocationPresenter presenter) {
            this.presenter = presenter;
        }

        public void onCreate(com.belrazo.binder.ui.location.LocationFragment f, android.os.Bundle b) {
        }

        public void onViewCreated(com.belrazo.binder.ui.location.LocationFragment f, android.view.View v, android.os.Bundle b) {
        }

        public void onResume(com.belrazo.binder.ui.location.LocationFragment f) {
            // Each resume replaces the presenter's list with two places, Harbour at index 0 and
            // Station at index 1.
            presenter.setListItems(new ArrayList<>(java.util.Arrays.asList(place("Harbour", 1), place("Station", 2))));
        }

        public void onDestroy(com.belrazo.binder.ui.location.LocationFragment f) {
        }

        public void onActivityResult(com.belrazo.binder.ui.location.LocationFragment f, int req, int res, Intent data) {
        }

        public void onPause(com.belrazo.binder.ui.location.LocationFragment f) {
        }

        public void onStop(com.belrazo.binder.ui.location.LocationFragment f) {
        }

        public void OnItemClickAutoTextView(int position) {
        }

        /**
         * Hands the presenter fixed image paths, then asks it to close with a result, so sending
         * needs no real map image.
         */
        public void getSnapshot() {
            presenter.setFilePath("/tmp/map.png", "/tmp/map_thumb.png");
            presenter.closeForResult();
        }

        public void animateToCurrentLocation() {
        }

        public void animateTo(com.belrazo.binder.ui.location.MXPlace place) {
        }

        public void searchPlaceByKeyWord(String keyword) {
        }

        public void notifyItemClick() {
        }
    }

    @Test
    public void sendLocationMarksThePickedPlaceAndReturnsIt() {
        TestSupport.signUp(TestSupport.email("ann"), "ann");
        // The location screen gets its provider from this factory, so it sees HostMap. The finally
        // block clears it again so later tests do not inherit it.
        ApplicationDelegate.getInstance().setLocationServiceFactory(new com.belrazo.binder.ui.app.LocationServiceFactory() {
            @Override
            public com.belrazo.binder.ui.provider.LocationServiceProvider getLocationProvider() {
                return new HostMap();
            }
        });
        try {
            Intent intent = new Intent(ApplicationDelegate.getContext(), MXStackActivity.class);
            intent.putExtra("primary_fragment_clazz", com.belrazo.binder.ui.location.LocationFragment.class.getName());
            // visible() attaches the window, and the idle lets onResume's two places reach the
            // list.
            MXStackActivity map = Robolectric.buildActivity(MXStackActivity.class, intent).setup().visible().get();
            ShadowLooper.idleMainLooper();
            android.widget.ListView places = (android.widget.ListView) map.findViewById(R.id.map_poi_list);
            // Picks index 1, Station; the third argument is the row id.
            places.performItemClick(null, 1, 1);
            // Measuring and laying out at 480 by 2000 creates row views for both places, so each
            // row's select mark can be read.
            places.measure(0, 0);
            places.layout(0, 0, 480, 2000);
            // Only the picked row shows its mark; the other row's mark is INVISIBLE, which keeps
            // its space, not GONE.
            assertEquals(android.view.View.VISIBLE, places.getChildAt(1).findViewById(R.id.map_select_iv).getVisibility());
            assertEquals(android.view.View.INVISIBLE, places.getChildAt(0).findViewById(R.id.map_select_iv).getVisibility());

            // Sending closes the screen with RESULT_OK and the place as a Serializable extra. Its
            // original path equal to HostMap's snapshot path shows the send went through
            // getSnapshot.
            map.findViewById(R.id.btn_right_text).performClick();
            assertEquals(android.app.Activity.RESULT_OK, shadowOf(map).getResultCode());
            com.belrazo.binder.ui.location.MXPlace sent = (com.belrazo.binder.ui.location.MXPlace)
                    shadowOf(map).getResultIntent().getSerializableExtra("place");
            assertEquals("Station", sent.getTitle());
            assertEquals("/tmp/map.png", sent.getOriginalPath());
        } finally {
            ApplicationDelegate.getInstance().setLocationServiceFactory(null);
        }
    }

    @Test
    public void desktopsScreenWithoutAgentsOffersToMailTheDownloadLink() {
        TestSupport.signUp(TestSupport.email("ann"), "ann");
        // The activity class comes from Navigator.getActivity and is cast to MXStackActivity
        // below, so that class must be MXStackActivity or a subclass. The 2 is passed as given.
        Intent intent = new Intent(ApplicationDelegate.getContext(), com.belrazo.binder.ui.common.Navigator.getActivity(2));
        intent.putExtra("primary_fragment_clazz", com.belrazo.binder.ui.xeagent.XeAgentLoginFragment.class.getName());
        MXStackActivity desktops = (MXStackActivity) Robolectric.buildActivity(com.belrazo.binder.ui.common.Navigator.getActivity(2), intent)
                .setup().visible().get();
        ShadowLooper.idleMainLooper();

        android.widget.ViewSwitcher switcher = (android.widget.ViewSwitcher) desktops.findViewById(R.id.layout_switcher);
        // The switcher must show child 0 for a fresh account, and the email-link button must be on
        // screen.
        assertEquals(0, switcher.getDisplayedChild());
        android.view.View link = desktops.findViewById(R.id.btn_email_download_link);
        assertTrue(link.isShown());
        link.performClick();
        // The mail intent is read from the application's shadow, not the activity's, so the test
        // finds it there.
        Intent mail = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // A bare mailto: with no address leaves the recipient to the user.
        assertEquals("mailto:", mail.getDataString());
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        String domain = com.belrazo.binder.ui.app.ApplicationDelegate.getInstance().getDomainUrl();
        // Only the domain URL from ApplicationDelegate is looked for in the body, so the check
        // holds for whichever domain is configured.
        assertTrue(body, body.contains(domain));
    }

    @Test
    public void ownerAddsAMemberFromTheTeamProfile() {
        String bob = TestSupport.email("bob");
        TestSupport.signUp(bob, "bob");
        TestSupport.signOut();
        String cy = TestSupport.email("cy");
        TestSupport.signUp(cy, "cy");
        TestSupport.signOut();
        TestSupport.signUp(TestSupport.email("ann"), "ann");
        // One invitee at creation gives two members; the third is added through the profile screen
        // below.
        UserTeam team = createTeam("Support", bob);
        MXStackActivity profile = openTheTeam(host(TeamsFragment.class, null));
        profile.findViewById(R.id.add_team_member).performClick();

        Intent invite = shadowOf(profile).getNextStartedActivity();
        // The profile's add button opens the invite screen with invite_type 14 in the fragment
        // arguments, which is checked as given.
        assertEquals(14, invite.getBundleExtra("primary_fragment_args").getInt("invite_type"));
        InviteActivity inviteActivity = Robolectric.buildActivity(InviteActivity.class, invite).setup().get();
        LocalContact contact = new LocalContact();
        contact.setName("Cy");
        contact.setEmail(cy);
        BusProvider.getInstance().post(new ActionEvent(ContactInfo.wrap(contact), 102));
        ShadowLooper.idleMainLooper();
        inviteActivity.findViewById(R.id.btn_right_text).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(inviteActivity.isFinishing());
        // Three members now: the creator, the first invitee and the one added here.
        assertEquals(3, members(team).size());
        android.widget.ListView list = (android.widget.ListView) profile.findViewById(android.R.id.list);
        // positionOf fails if the profile's list has no row for the new member, so this line
        // asserts the list refreshed.
        positionOf(list, cy);
    }
}
