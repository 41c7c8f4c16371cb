/*
 * Covers people-related interactors: adding contacts, adding members to a team, private chats and
 * meet invitations. Each test signs up the other party first and the acting user second, so the
 * later sign-up is the account the interactors act for; every test signs out afterwards. Results
 * arrive in AccountAndBindersTest.Result and are read straight after each call. The invitation
 * test switches accounts partway through with TestSupport.signIn, to see the meet from the guest's
 * side.
 */
package com.belrazo.binder.model.interactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.TestSupport;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.AccountAndBindersTest.Result;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.model.vo.UserContactVO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    @After
    public void signOut() {
        TestSupport.signOut();
    }

    @Test
    public void addedContactIsListed() {
        String friend = TestSupport.email("u");
        // Signed up first so the address belongs to an existing account when the later user adds
        // it.
        TestSupport.signUp(friend, "Bo");
        TestSupport.signUp(TestSupport.email("u"), "Ann");
        UserContactsInteractor contacts = new UserContactsInteractorImpl();
        // Initialised with the shared SDK client and no change listener.
        contacts.init(SdkFactory.getBinderSdk(), null);

        UserContactVO vo = new UserContactVO();
        vo.setEmail(friend);
        Result<UserContact> added = new Result<>();
        contacts.addContact(vo, added);
        assertTrue(added.completed);
        // The VO carries only an email, so the first name must have come from the other account's
        // own profile.
        assertEquals("Bo", added.value.getFirstName());

        Result<Collection<UserContact>> list = new Result<>();
        contacts.retrieveContacts(list);
        // Copying into a list makes the comparison check order and content, so the added contact
        // must be the only entry.
        assertEquals(Collections.singletonList(added.value), new ArrayList<>(list.value));
    }

    @Test
    public void memberAddedToANewTeamShowsInItsProfile() {
        String memberEmail = TestSupport.email("u");
        TestSupport.signUp(memberEmail, "Bo");
        TestSupport.signUp(TestSupport.email("u"), "Ann");
        Result<UserTeam> team = new Result<>();
        new UserTeamsInteractorImpl().createTeam("Sales", team);
        assertTrue(team.completed);

        TeamProfileInteractor profile = new TeamProfileInteractorImpl();
        profile.init(team.value, null);
        InviteesVO invitees = new InviteesVO();
        invitees.setEmails(Collections.singletonList(memberEmail));
        Result<Void> added = new Result<>();
        // Members are invited by email here, not by user id.
        profile.addMembers(invitees, added);
        assertTrue(added.completed);

        Result<List<TeamMember>> members = new Result<>();
        profile.retrieveTeamMembers(members);
        assertEquals(2, members.value.size());
        // The owner is expected first and the invitee second, so the test relies on that order.
        TeamMember owner = members.value.get(0);
        TeamMember member = members.value.get(1);
        assertTrue(owner.isMyself() && owner.isOwner());
        assertEquals(memberEmail, member.getEmail());
        assertFalse(member.isOwner());
        assertEquals("Sales", member.getTeamName());
        // The UserTeam returned by createTeam is read again, so the test requires it to reflect
        // the member added afterwards.
        assertEquals(2, team.value.getMemberCount());
    }

    @Test
    public void secondPrivateChatWithTheSamePersonReusesTheFirst() {
        // signUp returns the id that the invitees list uses below.
        String friend = TestSupport.signUp(TestSupport.email("u"), "Bo");
        TestSupport.signUp(TestSupport.email("u"), "Ann");
        UserBindersInteractor binders = new UserBindersInteractorImpl();
        InviteesVO invitees = new InviteesVO();
        invitees.setUserIds(Collections.singletonList(friend));

        Result<UserBinder> first = new Result<>();
        binders.createPrivateChat(invitees, 0, first);
        assertTrue(first.completed);
        assertTrue(first.value.isConversation());
        assertEquals(2, first.value.getMemberCount());

        Result<UserBinder> second = new Result<>();
        binders.createPrivateChat(invitees, 0, second);
        // Equality with the first result, together with a binder count of one, shows that no
        // second conversation was made.
        assertEquals(first.value, second.value);
        Result<Collection<UserBinder>> all = new Result<>();
        binders.retrieveBinders(true, all);
        assertEquals(1, all.value.size());
    }

    @Test
    public void declinedMeetInvitationLeavesTheInviteesList() {
        String guestEmail = TestSupport.email("u");
        String guest = TestSupport.signUp(guestEmail, "Bo");
        TestSupport.signUp(TestSupport.email("u"), "Ann");
        UserMeetsInteractor meets = new UserMeetsInteractorImpl();
        Result<UserBinder> meet = new Result<>();
        // Starts one hour (3,600,000 ms) from now and lasts half an hour (1,800,000 ms).
        long start = System.currentTimeMillis() + 3_600_000L;
        meets.scheduleMeet("Review", start, start + 1_800_000L, null, null, false, null, meet);
        InviteesVO invitees = new InviteesVO();
        invitees.setUserIds(Collections.singletonList(guest));
        Result<Void> invited = new Result<>();
        meets.inviteToMeet(meet.value, null, invitees, invited);
        assertTrue(invited.completed);

        // From here on the guest is signed in and sees the meet from the invited side.
        TestSupport.signIn(guestEmail);
        UserBindersInteractor binders = new UserBindersInteractorImpl();
        Result<Collection<UserBinder>> before = new Result<>();
        binders.retrieveBinders(true, before);
        // The guest's account is new, so the only binder listed is the meet invitation.
        UserBinder invitation = before.value.iterator().next();
        assertEquals(10, invitation.getStatus());

        Result<Void> declined = new Result<>();
        binders.declineBinder(invitation, declined);
        assertTrue(declined.completed);
        Result<Collection<UserBinder>> after = new Result<>();
        binders.retrieveBinders(true, after);
        // Declining removes the invitation from the guest's own list.
        assertTrue(after.value.isEmpty());
        // Read through the host's binder object: one member remains, so declining also removed the
        // guest from the meet.
        assertEquals(1, meet.value.getInnerBinder().getMembers().size());
    }
}
