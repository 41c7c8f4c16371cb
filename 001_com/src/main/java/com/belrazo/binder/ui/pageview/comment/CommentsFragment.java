/*
 * Hosts the comment list for one page: it sets up a CommentsAdapter, a send box and a close
 * button, and hands loading, sending, editing and deleting to a CommentsPresenter. The presenter
 * calls back through the CommentsView methods to fill or refresh the list. Taps and long presses
 * open a menu whose options depend on who wrote the comment and how old it is. Audio comments play
 * through one shared MediaPlayer; playingComment marks which comment owns it, and a Handler loop
 * pushes progress into that comment every 200 ms until playback stops.
 */
package com.belrazo.binder.ui.pageview.comment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.pageview.PagerFragmentImpl;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.AudioFeedState;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommentsFragment extends MXListFragment implements View.OnClickListener, AdapterView.OnItemLongClickListener, CommentsAdapter.OnCommentItemListener,
        CommentsView {
    private static Logger logger = LoggerFactory.getLogger(CommentsFragment.class);

    private CommentsAdapter adapter;

    /**
     * Told every time setListItems runs.
     */
    private OnCommentsListener commentsListener;
    private CommentsPresenter presenter;
    private EditText commentInput;

    public void setOnCommentsListener(OnCommentsListener listener) {
        commentsListener = listener;
    }

    private BinderObject binder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A binder is only built when arguments exist, and it carries just the id read from the
        // binderId key.
        if (super.getArguments() != null) {
            String binderId = super.getArguments().getString("binderId");
            binder = new BinderObject();
            binder.setObjectId(binderId);
        }
        // The presenter is initialized with null and attached to this view later, in
        // onViewCreated.
        presenter = new CommentsPresenterImpl();
        presenter.initialize(null);
    }

    @Override
    public void onDestroy() {
        // Releases the player when the fragment goes away; the progress loop then stops itself
        // because isPlaying turns false.
        playingComment = null;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_comments, container, false);

        return mRootView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is rebuilt with each view, so any edit state from an earlier view is
        // dropped.
        adapter = new CommentsAdapter(getActivity());
        adapter.setOnCommentItemListener(this);
        super.getListView().setAdapter(adapter);
        // not show edit input panel if is no editor role
        View input = view.findViewById(R.id.input_container);
        // The input panel shows only for binder access types 200 or 300; with no binder, it stays
        // hidden.
        boolean isEditor = false;
        if (binder != null) {
            int ac = binder.getAccessType();
            isEditor = ac == 200 || ac == 300;
        }
        input.setVisibility(isEditor ? View.VISIBLE : View.GONE);

        final Button btnSend = (Button) view.findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);
        this.commentInput = (EditText) view.findViewById(R.id.et_comments);

        this.commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button appears only while the box holds text.
                boolean hasComment = !TextUtils.isEmpty(s);
                if (btnSend != null) {
                    btnSend.setVisibility(hasComment ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        View closeBtn = view.findViewById(R.id.iv_close_comments);
        closeBtn.setOnClickListener(this);

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll start ends an edit in progress, submitting its text, before the
                // editor row can scroll away or be recycled.
                if (scrollState != SCROLL_STATE_IDLE) {
                    if (adapter != null) {
                        adapter.editDone();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        super.getListView().setOnItemLongClickListener(this);

        // onDestroyView drops the presenter, so a view rebuilt on the same fragment needs a new
        // one before it is attached.
        if (presenter == null) {
            presenter = new CommentsPresenterImpl();
            presenter.initialize(null);
        }
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching here stops the presenter from calling back into a destroyed view;
        // onViewCreated creates another.
        if (presenter != null) {
            presenter.onViewDestroy();
            presenter = null;
        }

        super.onDestroyView();
    }

    /**
     * Clears the visible list at once, then asks the presenter to load the given page's comments.
     */
    public void reload(BinderPage page) {
        if (adapter != null) {
            adapter.clear();
        }

        if (presenter != null) {
            presenter.reload(page);
        }

    }

    @Override
    public void setListItems(List<BinderComment> comments) {
        if (comments != null && adapter != null) {
            adapter.setNotifyOnChange(false);
            adapter.clear();
            for (BinderComment c : comments) {
                adapter.add(DecoratedComment.wrap(c));
            }
            adapter.notifyDataSetChanged();
        }

        if (commentsListener != null) {
            commentsListener.onCommentCountChanged();
        }
    }

    @Override
    public void notifyItemsAdded(List<BinderComment> items) {
        // Additions and deletions reload everything through the presenter, while updates only
        // redraw the rows already held.
        if (presenter != null) {
            presenter.reload();
        }
    }

    @Override
    public void notifyItemsUpdated(List<BinderComment> items) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemsDeleted(List<BinderComment> items) {
        if (presenter != null) {
            presenter.reload();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press adds Copy to the menu; returning true keeps it from also firing as a click.
        showItemMenu(position, true);
        return true;
    }

    @Override
    public void onListItemClick(ListView l, View v, final int position, long id) {
        super.onListItemClick(l, v, position, id);

        showItemMenu(position, false);
    }

    /**
     * Audio comments get no menu. Keys in ids are the actions: 0 is Copy on long press only, and 1
     * Delete and 2 Modify appear only for the user's own comment within 30 minutes when content
     * deletion is enabled. A short tap on someone else's comment adds nothing, so no dialog opens.
     */
    private void showItemMenu(final int position, boolean longPressed) {
        if (adapter == null) {
            return;
        }
        final DecoratedComment c = adapter.getItem(position);
        if (c == null || c.hasMedia()) {
            return;
        }

        // Any open edit is submitted first, so only one comment is in edit mode at a time.
        adapter.editDone();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final SparseIntArray ids = new SparseIntArray();
        if (longPressed) {
            ids.put(0, R.string.Copy);
        }
        if (isDeletable(c.getComment()) && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
            ids.put(1, R.string.Delete);
        }
        if (isDeletable(c.getComment()) && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
            ids.put(2, R.string.Modify);
        }

        if (ids.size() > 0) {
            final ArrayAdapter<String> arrayAdapter = AndroidUtils.createArrayAdapter(getActivity(), ids);
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // The handler treats each row's id as the key it was stored under in ids.
                    int id = (int) arrayAdapter.getItemId(which);
                    if (id == 1) {
                        removeComment(c);
                    } else if (id == 2) {
                        if (adapter != null) {
                            adapter.setEditingComment(c);
                            // Scrolling brings the row on screen so that bindView runs for it and
                            // shows the editor.
                            getListView().smoothScrollToPosition(position);
                        }
                    } else if (id == 0) {
                        // Nothing is copied for empty text.
                        if (!TextUtils.isEmpty(c.getText())) {
                            ClipboardUtil.copyToClipboard(ApplicationDelegate.getContext(), c.getText());
                            UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
                        }
                    }
                }
            });

            builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close_comments:
                closeComments();
                break;
            case R.id.btn_send:
                sendInput(v);
                break;
        }
    }

    /**
     * Hides the keyboard, ignores an empty box, and clears the box before passing the text to the
     * presenter.
     */
    private void sendInput(View v) {
        AndroidUtils.hideSoftKeyboard(v.getContext(), v);
        Editable e = this.commentInput.getText();
        if (TextUtils.isEmpty(e.toString())) {
            return;
        }
        commentInput.setText("");
        if (presenter != null) {
            presenter.sendComment(e.toString());
        }
    }

    /**
     * The cast throws ClassCastException unless the parent fragment is a PagerFragmentImpl.
     */
    private void closeComments() {
        ((PagerFragmentImpl) getParentFragment()).hideCommentsView();
    }

    /*******************************************************************
     * audio comment play
     *******************************************************************/
    private MediaPlayer mediaPlayer;
    /**
     * Comment that owns the player or is waiting for its audio file; null when nothing is playing.
     */
    private DecoratedComment playingComment;

    @Override
    public void onPageCommentPlay(View source, final DecoratedComment comment) {
        if (comment == null) {
            return;
        }
        // One player is created on first use and reused between clips through reset.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }

        // isPlayingComment also requires the player to be running, so a comment still waiting for
        // download goes to the other branch when tapped again.
        if (isPlayingComment(comment)) { // playing current, stop it.
            mediaPlayer.reset();
            setAudioState(comment, AudioFeedState.NORMAL);
            playingComment = null;

        } else { // play currently
            if (isPlaying()) { // other is playing, stop it at first
                mediaPlayer.reset();
                setAudioState(playingComment, AudioFeedState.NORMAL);
            }

            // Set before the path check, so a comment waiting for download still counts as the
            // current one.
            playingComment = comment;
            String path = comment.getMediaPath();
            if (TextUtils.isEmpty(path)) { // local audio file is not ready
                setAudioState(comment, AudioFeedState.DOWNLOAD);
                return;
            } else {
                // play
                playAudio(comment, path);
            }

        }

    }

    private boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    private boolean isPlayingComment(DecoratedComment comment) {
        // Matches with equals rather than identity and requires actual playback.
        return playingComment != null && playingComment.equals(comment) && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Message 1 drives a 200 ms loop while audio plays. Progress is position times 100 over
     * duration, and remaining time is the difference in seconds; at 3000 of 12000 ms that gives 25
     * and 9.0. Within 400 ms of the end, the values are pinned to 100 and 0. The loop ends by
     * itself once playback stops or no comment is playing.
     */
    private final Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (!isPlaying() || playingComment == null) {
                        // mediaPlayer was stopped, stop too
                        return;
                    }

                    if ((mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) < 400) {
                        playingComment.setProgress(mediaPlayer.getDuration() * 100 / mediaPlayer.getDuration());
                        playingComment.setDuration((mediaPlayer.getDuration() - mediaPlayer.getDuration()) / 1000.0f);
                    } else {
                        playingComment.setProgress(mediaPlayer.getCurrentPosition() * 100 / mediaPlayer.getDuration());
                        playingComment.setDuration((mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) / 1000.0f);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    // loop
                    msg = this.obtainMessage(1);
                    sendMessageDelayed(msg, 200);
                    break;
            }
        }
    };

    /**
     * Every audio state change redraws the whole list so bindAudioState can show it.
     */
    private void setAudioState(DecoratedComment c, AudioFeedState s) {
        c.setAudioState(s);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the local file, hands its descriptor to the player, prepares synchronously and starts.
     * Only after start is the comment marked PLAYING and the progress loop begun. If a caught
     * exception interrupts setup, the finally block sees the state is not PLAYING, resets the
     * player and returns the comment to NORMAL; the stream is then closed.
     */
    private void playAudio(final DecoratedComment comment, final String file) {
        if (TextUtils.isEmpty(file)) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Failed);
            return;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            mediaPlayer.setDataSource(fis.getFD());
            mediaPlayer.prepare();
            mediaPlayer.start();
            comment.setAudioState(AudioFeedState.PLAYING);
            progressHandler.sendEmptyMessage(1);
        } catch (FileNotFoundException e) {
            logger.error("playAudio()", e);
        } catch (IllegalArgumentException e) {
            logger.error("playAudio()", e);
        } catch (SecurityException e) {
            logger.error("playAudio()", e);
        } catch (IllegalStateException e) {
            logger.error("playAudio()", e);
        } catch (IOException e) {
            logger.error("playAudio()", e);
        } finally {
            if (comment.getAudioState() != AudioFeedState.PLAYING) {
                mediaPlayer.reset();
                playingComment = null;
                setAudioState(comment, AudioFeedState.NORMAL);
            }
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // On completion, resets the player, frees the comment and cancels pending progress
        // messages so the loop does not run again.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.reset();
                setAudioState(comment, AudioFeedState.NORMAL);
                playingComment = null;
                // stop the running progress update message
                progressHandler.removeMessages(1);
            }
        });
    }

    @Override
    public void onPageCommentShare(View source) {


    }

    @Override
    public void onPageCommentUpdate(DecoratedComment comment, String text) {
        if (comment == null || TextUtils.isEmpty(text)) {
            return;
        }

        String origin_text = comment.getText();
        if (TextUtils.equals(origin_text, text)) {
            return;
        }

        long time = System.currentTimeMillis() - comment.getCreatedTime();
        if (time > 30 * 60 * 1000) {
            logger.warn("onPageCommentUpdate(), cannot edit the comment if duration is over than 30 mins!");
            return;
        }

        if (presenter != null) {
            presenter.modifyComment(comment.getComment(), text);
        }
    }

    public interface OnCommentsListener {
        void onCommentCountChanged();
    }

    /**
     * Leaves edit mode without submitting, unlike editDone, which reports the text.
     */
    public void onHidden() {
        if (adapter != null) {
            adapter.setEditingComment(null);
        }
    }


    private void removeComment(DecoratedComment c) {
        // Asks the presenter to delete the wrapped comment; the list itself is not changed here.
        if (presenter != null) {
            presenter.deleteComment(c.getComment());
        }
    }

    // 30 minutes for delete/edit
    private boolean isDeletable(BinderComment comment) {
        // True only when the commenter's user id equals the SDK's user id and the comment was
        // created at most 30 minutes ago; for example, 29 minutes old passes and 31 fails.
        if (comment == null) {
            return false;
        }
        boolean isMyComment = TextUtils.equals(comment.getCommenter().getUserId(), SdkFactory.getBinderSdk().getUserId());
        if (isMyComment) {
            long time = System.currentTimeMillis() - comment.getCreatedTime();
            if (time <= 30 * 60 * 1000) {
                return true;
            } else {
                return false;
            }
        } else
            return false;
    }

    public boolean canShare(BinderComment comment) {
        // True only when the commenter's access type is 200; a null comment gives false.
        if (comment == null) {
            return false;
        }
        return comment.getCommenter().getAccessType() == 200;
    }
}
