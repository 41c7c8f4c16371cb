/*
 * onCreate reads the binder id from the intent and the typed text from the RemoteInput results,
 * starts the send if both are non-empty, and then finishes. The send completes through the
 * interactor's callback, which cleans up the interactor and, on success, clears that binder's
 * notifications.
 */
package com.belrazo.binder.ui.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.RemoteInput;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.notification.MXNotificationHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives the text typed into a binder notification's Reply action and sends it to that binder
 * ("binder_id") as a chat message. It shows nothing.
 */
public class DirectReplyActivity extends Activity {
    private static final Logger logger = LoggerFactory.getLogger(DirectReplyActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String binderId = getIntent().getStringExtra("binder_id");
        CharSequence reply = null;
        Bundle results = RemoteInput.getResultsFromIntent(getIntent());
        // Results are null when the activity is started without a RemoteInput reply, e.g. by an
        // ordinary intent; nothing is sent then.
        if (results != null) {
            reply = results.getCharSequence(MXNotificationHelper.KEY_TEXT_REPLY);
        }
        if (!TextUtils.isEmpty(binderId) && !TextUtils.isEmpty(reply)) {
            sendReply(binderId, reply.toString());
        }
        // Runs whether or not a send was started, so the activity never stays on screen.
        finish();
    }

    private void sendReply(final String binderId, String text) {
        // Only the object id is set; this bare binder is all the interactor is given to address
        // the message.
        BinderObject binderObject = new BinderObject();
        binderObject.setObjectId(binderId);
        final BinderFeedsInteractor interactor = new BinderFeedsInteractorImpl();
        interactor.init(binderObject, null);
        interactor.sendTextMessage(text, null, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                interactor.cleanup();
                MXNotificationHelper.clearNotificationByBinderId(binderId);
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("sendReply(), errorCode={}, message={}", errorCode, message);
                interactor.cleanup();
            }
        });
    }
}
