package com.belrazo.binder.model.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxSessionCoreImpl;
import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.meetsdk.internal.MxSessionProvider.MxSessionConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MeetEntitiesTest {

    /** Keeps what an SDK callback was given. */
    static class Got<T> implements ApiCallback<T> {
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
     * A meet started the way the app starts one (the meet SDK joined with the model's binder SDK
     * client) lists the signed-in user as a SessionRoster named from the profile, and a chat message
     * sent in it comes back as an MxChatMessage from that roster.
     */
    @Test
    public void startedMeetShowsMeAsSessionRosterAndMyChatAsMxChatMessage() {
        final boolean[] signedUp = new boolean[1];
        new LoginInteractorImpl().register("m" + UUID.randomUUID() + "@test.invalid", "Ann", "Lee", "pw", "UTC",
                new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        signedUp[0] = true;
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                    }
                });
        assertTrue(signedUp[0]);

        MxSessionConfig config = new MxSessionConfig();
        config.topic = "Weekly";
        Got<MxSessionCoreImpl> started = new Got<>();
        MxSessionManager.getInstance().joinSessionWithAccountForApp(RuntimeEnvironment.getApplication(),
                SdkFactory.getBinderSdk(), config, null, started);
        MxSessionCoreImpl session = started.result;
        assertNotNull(session);

        Participant me = session.getMyself();
        assertTrue(me instanceof SessionRoster);
        SessionRoster roster = (SessionRoster) me;
        assertTrue(roster.isMyself());
        assertTrue(roster.isHost());
        assertEquals(SessionRoster.InviteState.JOINED, roster.getInvitedState());
        assertEquals("Ann Lee", roster.getName());
        assertTrue(session.getParticipants().contains(roster));

        Got<ChatProvider> chat = new Got<>();
        session.joinChat(null, chat);
        Got<Void> sent = new Got<>();
        chat.result.sendMessage("hello all", sent);
        assertEquals(null, sent.error);

        List<ChatMessage> messages = chat.result.getMessages();
        assertEquals(1, messages.size());
        assertTrue(messages.get(0) instanceof MxChatMessage);
        MxChatMessage message = (MxChatMessage) messages.get(0);
        assertEquals("hello all", message.getMessage());
        assertSame(roster, message.getSender());

        session.quitSession(null);
    }
}
