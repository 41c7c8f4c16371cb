/*
 * Checks, under Robolectric, that a meet joined through MxSessionManager with the binder SDK
 * client hands back the model's own entity types. The local participant must be a SessionRoster,
 * and chat messages must be MxChatMessage objects whose sender is that same roster instance. Each
 * test signs up a fresh account through TestSupport, and the @After hook signs out, so no
 * signed-in state carries into the next test. Callbacks land in Got and are read straight after
 * each SDK call, so the test only passes when the SDK completes them before the call returns.
 */
package com.belrazo.binder.model.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.TestSupport;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxSessionCoreImpl;
import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.meetsdk.internal.MxSessionProvider.MxSessionConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeetEntitiesTest {

    /** Keeps what an SDK callback was given. */
    static class Got<T> implements ApiCallback<T> {
        /**
         * Stays null until onCompleted runs, so a callback delivered after the SDK call returns
         * would leave the test reading null.
         */
        T result;
        SessionError error;

        @Override
        public void onCompleted(T result) {
            this.result = result;
        }

        @Override
        public void onFailed(SessionError error) {
            this.error = error;
        }
    }

    /**
     * Runs after every test so the next one starts with no signed-in user.
     */
    @After
    public void signOut() {
        TestSupport.signOut();
    }

    /**
     * A meet started the way the app starts one (the meet SDK joined with the model's binder SDK
     * client) lists the signed-in user as a SessionRoster named from the profile, and a chat message
     * sent in it comes back as an MxChatMessage from that roster.
     */
    @Test
    public void startedMeetShowsMeAsSessionRosterAndMyChatAsMxChatMessage() {
        TestSupport.signUp(TestSupport.email("m"), "Ann");

        MxSessionConfig config = new MxSessionConfig();
        config.topic = "Weekly";
        Got<MxSessionCoreImpl> started = new Got<>();
        // The join completes into started, which is read on the next line without waiting.
        MxSessionManager.getInstance().joinSessionWithAccountForApp(RuntimeEnvironment.getApplication(),
                SdkFactory.getBinderSdk(), config, null, started);
        MxSessionCoreImpl session = started.result;
        assertNotNull(session);

        Participant me = session.getMyself();
        assertTrue(me instanceof SessionRoster);
        SessionRoster roster = (SessionRoster) me;
        assertTrue(roster.isMyself());
        // The display name comes from the profile that TestSupport.signUp set up, not only from
        // the first name passed to it.
        assertEquals("Ann Lee", roster.getName());

        Got<ChatProvider> chat = new Got<>();
        session.joinChat(null, chat);
        // The send's own callback is thrown away; the message is checked through getMessages
        // instead.
        chat.result.sendMessage("hello all", new Got<Void>());

        List<ChatMessage> messages = chat.result.getMessages();
        assertTrue(messages.get(0) instanceof MxChatMessage);
        MxChatMessage message = (MxChatMessage) messages.get(0);
        assertEquals("hello all", message.getMessage());
        // assertSame, not equals: the chat must hand back the very object that getMyself returned.
        assertSame(roster, message.getSender());

        // Quits with no callback so the session does not outlive the test.
        session.quitSession(null);
    }
}
