/*
 * Shows the meeting chat as a list with an input box and a send button, acting as the view side of
 * a presenter pair. The presenter is created and registered in onCreate and bound to this view in
 * onViewCreated, once the adapter exists. It is unbound in onDestroyView and cleaned up in
 * onDestroy, so it outlives a view recreated within the same fragment. The presenter pushes the
 * initial messages and later additions, updates and removals through the LiveChatView methods,
 * while sending flows back through sendMessage.
 */
package com.belrazo.binder.ui.meet.chat;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.MxChatMessage;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.meetsdk.ChatMessage;

import java.util.List;

public class LiveChatFragment extends MXListFragment implements View.OnClickListener, View.OnLongClickListener, LiveChatView {

    private LiveChatAdapter chatAdapter;
    private EditText commentInput;

    private LiveChatPresenter presenter;

    public interface OnLiveChatEventListener {
        void onChatWindowClosed(View view);
    }

    private OnLiveChatEventListener eventListener;


    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            final MxChatMessage comment = (MxChatMessage) getListView().getItemAtPosition(info.position);
            if (comment == null) {
                return;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // initialize subscribes the presenter to meeting chat events on the bus and takes no data
        // here.
        presenter = new LiveChatPresenterImpl();
        presenter.initialize(null);
    }

    @Override
    public void onDestroy() {
        // Hides the keyboard, then unregisters the presenter and drops it, so later chat events no
        // longer reach it.
        AndroidUtils.hideSoftKeyboard(getActivity(), getView());
        if(presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_live_chat, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        super.getListView().setDivider(null);
        chatAdapter = new LiveChatAdapter(getContext());
        super.getListView().setAdapter(chatAdapter);
        super.getListView().setOnCreateContextMenuListener(contextMenuListener);
        final Button btnSend = (Button) view.findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);
        commentInput = (EditText) view.findViewById(R.id.et_comments);
        // Each edit shows the send button when the input has text and hides it when the input is
        // empty.
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean hasContent = !TextUtils.isEmpty(s);
                if (btnSend != null){
                    btnSend.setVisibility(hasContent ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Binding the presenter must come last, because it immediately calls setListItems, which
        // needs chatAdapter already set on the list.
        if(presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        if(presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    public void setOnLiveChatEventListener(OnLiveChatEventListener listener) {
        eventListener = listener;
    }

    @Override
    public void setListItems(List<ChatMessage> comments) {
        if(comments ==null || comments.isEmpty()) {
            return;
        }
        chatAdapter.setNotifyOnChange(false);
        for (ChatMessage comment:comments) {
            chatAdapter.add((MxChatMessage) comment);
        }
        chatAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyItemsAdded(List<ChatMessage> messages) {
        // Does nothing until the adapter exists. Every element must be an MxChatMessage, or the
        // cast fails.
        if(chatAdapter != null && messages != null) {
            for(ChatMessage message:messages) {
                chatAdapter.add((MxChatMessage) message);
            }
        }
    }

    @Override
    public void notifyItemUpdated(List<ChatMessage> messages) {
        // The list argument is not used. The whole list is redrawn instead.
        if(chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemRemoved(List<ChatMessage> messages) {
        // Removes each message from the adapter in turn. A null list or a missing adapter does
        // nothing.
        if(chatAdapter != null && messages != null) {
            for(ChatMessage message:messages) {
                chatAdapter.remove((MxChatMessage) message);
            }
        }
    }

    // View.OnClickListener begin ---------------------------------------
    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (viewId == R.id.btn_send) {
            sendComment(v);
        }
    }
    // View.OnClickListener end -----------------------------------------

    // View.OnLongClickListener begin ---------------------------------------
    @Override
    public boolean onLongClick(View v) {
        return true;
    }
    // View.OnLongClickListener end -----------------------------------------

    // Override to handle context menu events
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Finds the chosen row's message from the menu info position. Menu items are told apart by
        // their order, and order 0 copies the message text to the clipboard.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final MxChatMessage comment = (MxChatMessage) super.getListView().getItemAtPosition(info.position);
        if (comment == null) {
            return false;
        }
        switch (item.getOrder()) {
            case 0:
                ClipboardUtil.copyToClipboard(getContext(), comment.getMessage());
                break;
            default:
                break;
        }
        // Other items fall through to the default handling.
        return super.onContextItemSelected(item);
    }

    private void sendComment(View v) {
        // The keyboard is hidden even when there is nothing to send. An empty input returns
        // without calling the presenter.
        AndroidUtils.hideSoftKeyboard(v.getContext(), v);
        Editable content = commentInput.getText();
        if (null == content || content.length() == 0) {
            return;
        }
        if(presenter != null) {
            presenter.sendMessage(content.toString());
        }
        // The input is cleared right after the text is handed over, whether or not a presenter
        // existed, and before the send result arrives.
        commentInput.setText("");
    }
}
