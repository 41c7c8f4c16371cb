/*
 * Connects the chat view to the live meeting's chat. It registers on the meeting bus in
 * initialize, joins chat and loads existing messages when a view binds, and turns chat events from
 * the bus into add, update and remove calls on the view. Outgoing text goes straight to the chat
 * provider, and the result is only logged.
 */
package com.belrazo.binder.ui.meet.chat;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.SessionError;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiveChatPresenterImpl implements LiveChatPresenter {
    private static final Logger log = LoggerFactory.getLogger(LiveChatPresenterImpl.class);

    /**
     * Null before onViewCreate and after onViewDestroy. Event handling checks it because the
     * presenter stays registered until cleanup.
     */
    private LiveChatView view;

    @Override
    public void initialize(Void data) {
        MxMeetBusProvider.register(this);
    }

    @Override
    public void cleanup() {
        MxMeetBusProvider.unregister(this);
    }

    @Override
    public void onViewCreate(LiveChatView view) {

        this.view = view;
        // Joins chat before reading messages. Messages are loaded only if the manager has a chat
        // provider.
        LiveMeetManager.getInst().joinChat();

        if (null != LiveMeetManager.getInst().getChatProvider()) {
           this.view.setListItems(LiveMeetManager.getInst().getChatProvider().getMessages());
        }
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void sendMessage(String message) {
        // Without a chat provider, the message is dropped with no callback or log.
        if(LiveMeetManager.getInst().getChatProvider() != null) {
            LiveMeetManager.getInst().getChatProvider().sendMessage(message, new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void o) {
                    // Routes completion to onSuccess, which only logs.
                    onSuccess(o);
                }

                public void onSuccess(Void response) {
                    log.debug("sendChat(), success={}", response);
                }

                @Override
                public void onFailed(SessionError error) {
                    log.error("sendChat(), code={}, message={}", error.getErrorCode(), error.getErrorMessage());
                }
            });
        }
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetChatEvent event) {
        // Otto calls this only for MeetChatEvent posts. For each of the three ids, param1 is cast
        // to a list of chat messages, and other ids are ignored.
        int id = event.getId();
        switch (id) {
            case MxMeetBusProvider.MeetChatEvent.Callback_onMessagesCreated:
                if (null != view) {
                    view.notifyItemsAdded((List<ChatMessage>)event.param1);
                }
                break;

            case MxMeetBusProvider.MeetChatEvent.Callback_onMessagesUpdated:
                if (null != view) {
                    view.notifyItemUpdated((List<ChatMessage>)event.param1);
                }
                break;

            case MxMeetBusProvider.MeetChatEvent.Callback_onMessagesDeleted:
                if (null != view) {
                    view.notifyItemRemoved((List<ChatMessage>)event.param1);
                }
                break;

            default:
                break;
        }
    }
}
