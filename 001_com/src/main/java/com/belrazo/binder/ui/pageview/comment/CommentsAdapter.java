/*
 * Shows a page's comments in a list with two row kinds: text comments that can turn into an inline
 * editor, and audio comments with a play button, duration and progress bar. newView inflates a row
 * per kind and caches its child views in a ViewHolder tag, and bindView fills that row from a
 * DecoratedComment on every redraw. Editing runs through the editingComment field.
 * setEditingComment triggers a redraw, bindView turns that comment's row into an editor and keeps
 * a handle to it, and editDone reads the handle, reports the new text through
 * OnCommentItemListener and leaves edit mode. Play taps go to the same listener.
 */
package com.belrazo.binder.ui.pageview.comment;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.text.DecimalFormat;

public class CommentsAdapter extends EnhancedArrayAdapter<DecoratedComment> implements View.OnClickListener {

    public final static DecimalFormat PLAYING_DURATION_FORMAT = new DecimalFormat("00.0");
    /**
     * Formats seconds with one decimal and a trailing s; for example 12345 ms becomes 12.345 and
     * shows as 12.3s.
     */
    public static final DecimalFormat MEDIA_LEN_FORMAT = new DecimalFormat("#0.0s");

    /**
     * Receives play taps and finished edits; while it is null, both are dropped.
     */
    private OnCommentItemListener listener = null;
    /**
     * Editor view of the row being edited, captured in bindView and read by editDone; null when no
     * edit is active.
     */
    private EditText editText;
    /**
     * Comment whose row shows the editor; bindView matches it by reference, not by equals.
     */
    private DecoratedComment editingComment;

    public CommentsAdapter(Context context) {
        super(context);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        View view = null;
        ViewHolder holder = new ViewHolder();
        int type = getItemViewType(position);

        switch (type) {
            case 0:
                view = LayoutInflater.from(context).inflate(R.layout.row_normal_page_comment, null);
                holder.owner = (TextView) view.findViewById(R.id.tv_owner);
                holder.content = (EmojiconTextView) view.findViewById(R.id.tv_content);
                holder.avatar = (ImageView) view.findViewById(R.id.iv_user_avator);
                holder.editContent = (EditText) view.findViewById(R.id.et_content);
                break;

            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.row_audio_page_comment, null);
                holder.owner = (TextView) view.findViewById(R.id.tv_owner);
                holder.avatar = (ImageView) view.findViewById(R.id.iv_user_avator);
                holder.playButton = (ImageView) view.findViewById(R.id.iv_play);
                // The adapter itself handles play taps, and onClick finds the comment through the
                // button tag set in bindView.
                holder.playButton.setOnClickListener(this);
                holder.duration = (TextView) view.findViewById(R.id.tv_duration);
                holder.playProgress = (ProgressBar) view.findViewById(R.id.play_progress);
                holder.loadingProgress = (ProgressBar) view.findViewById(R.id.loading_progress);
                break;
        }
        view.setTag(holder);

        return view;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        DecoratedComment comment = getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();

        // The owner line reads as the commenter name, a middle dot, then the relative time of the
        // last update.
        holder.owner.setText(String.format("%s · %s", comment.getCommenterName(),
                AndroidUtils.formatRelativeTimeStampString(context, comment.getUpdatedTime())));
        String picUrl = null;
        final BinderMember member = comment.getCommenter();
        if (member != null) {
            picUrl = member.getPicture();
        }
        // Falls back to the default avatar when there is no commenter or no picture, so a recycled
        // row never keeps another user's image.
        if (picUrl != null) {
            MXImageLoader.loadAvatar(holder.avatar, picUrl);
        } else {
            holder.avatar.setImageResource(R.drawable.user_default_avatar);
        }

        int type = getItemViewType(position);
        switch (type) {
            case 0:
                // normal commment
                String content = comment.getText();
                holder.content.setText(content);
                // reset edit content
                holder.editContent.setText(content);
                // Reference identity decides which row edits; every other text row is switched
                // back to plain display in the else branch.
                if (editingComment != null && editingComment == comment) {
                    holder.content.setVisibility(View.GONE);
                    holder.editContent.setVisibility(View.VISIBLE);
                    // Keeps the handle editDone uses. Listeners are reattached on each bind
                    // because the view may have been recycled.
                    editText = holder.editContent;

                    // setup listeners;
                    if (editText != null) {
                        editText.setOnKeyListener(new View.OnKeyListener() {
                            @Override
                            public boolean onKey(View v, int keyCode, KeyEvent event) {
                                // An Enter key ends the edit and is consumed by returning true.
                                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                    editDone();

                                    return true;
                                }
                                return false;
                            }
                        });

                        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                // Either the keyboard's Done action or an Enter event from the
                                // input method finishes the edit.
                                if (actionId == EditorInfo.IME_ACTION_DONE
                                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                                    editDone();

                                    return true;
                                }
                                return false;
                            }
                        });
                    }

                    // editor here
                    holder.editContent.requestFocus();
                    // Puts the cursor after the last character so typing continues the existing
                    // text.
                    if (!TextUtils.isEmpty(content)) {
                        holder.editContent.setSelection(content.length());
                    }
                } else {
                    holder.content.setVisibility(View.VISIBLE);
                    holder.editContent.setVisibility(View.GONE);
                }
                break;
            case 1:
                // View type 1 is only chosen for media comments, so this check holds for every
                // audio row. The tag lets onClick pass the comment on.
                if (comment.hasMedia()) {
                    holder.playButton.setTag(comment);
                    bindAudioState(holder, comment, getContext());
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        DecoratedComment comment = super.getItem(position);
        if (comment != null && comment.hasMedia()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play:
                if (listener != null) {
                    listener.onPageCommentPlay(v, (DecoratedComment) v.getTag());
                }
                break;
        }
    }

    public void setOnCommentItemListener(OnCommentItemListener listener) {
        this.listener = listener;
    }

    /**
     * Setting a comment turns its row into an editor on the next redraw, while null ends edit mode
     * and drops the editor handle. Either way, the whole list is redrawn.
     */
    public void setEditingComment(DecoratedComment editingComment) {
        if (editingComment == null) {
            editText = null;
        }
        this.editingComment = editingComment;

        super.notifyDataSetChanged();
    }

    /**
     * Hides the keyboard and reports the editor's text only when an editor is showing and the text
     * is not empty, so empty text discards the edit. Edit mode is cleared in every case, which
     * also redraws the list.
     */
    public void editDone() {
        if (editText != null && editText.getVisibility() == View.VISIBLE) {
            AndroidUtils.hideSoftKeyboard(editText.getContext(), editText);

            Editable editable = editText.getText();
            String text = editable.toString();
            if (!TextUtils.isEmpty(text)) {
                if (listener != null) {
                    listener.onPageCommentUpdate(editingComment, text);
                }
            }
        }
        setEditingComment(null);
    }

    /*
     * Callbacks for comment items
     */
    public interface OnCommentItemListener {
        void onPageCommentPlay(View source, DecoratedComment comment);

        void onPageCommentShare(View source);

        void onPageCommentUpdate(DecoratedComment comment, String text);
    }

    /**
     * Child views cached per row. Text rows fill owner, content, editContent and avatar; audio
     * rows fill owner, avatar, playButton, duration and both progress bars.
     */
    private static class ViewHolder {
        public TextView owner;

        public TextView duration;
        public EmojiconTextView content;
        public EditText editContent;
        public ImageView avatar;

        // for audio item
        public ImageView playButton;
        public ProgressBar playProgress;
        public ProgressBar loadingProgress;
    }

    /**
     * Maps the comment's audio state to the play icon, duration text and progress bar; a missing
     * state counts as NORMAL.
     */
    private void bindAudioState(ViewHolder holder, DecoratedComment comment, Context context) {
        if (comment == null) {
            return;
        }
        long mediaLength = comment.getMediaDuration();
        AudioFeedState state = comment.getAudioState();
        if (state == null) {
            state = AudioFeedState.NORMAL;
        }

        // NORMAL and DOWNLOAD look the same: a play icon, the full length converted from
        // milliseconds, and an empty bar. For example, 8000 ms shows as 8.0s.
        if (state == AudioFeedState.NORMAL) {
            holder.playButton.setImageResource(R.drawable.pageview_comment_audio_play);
            String time = MEDIA_LEN_FORMAT.format(mediaLength / 1000.0f);
            holder.duration.setText(time);
            holder.playProgress.setProgress(0);
        } else if (state == AudioFeedState.DOWNLOAD) {
            holder.playButton.setImageResource(R.drawable.pageview_comment_audio_play);
            String time = MEDIA_LEN_FORMAT.format(mediaLength / 1000.0f);
            holder.duration.setText(time);
            holder.playProgress.setProgress(0);
        } else if (state == AudioFeedState.PLAYING) {
            holder.playButton.setImageResource(R.drawable.pageview_comment_audio_stop);
            int progress = comment.getProgress();
            holder.playProgress.setProgress(progress);
            holder.duration.setText(MEDIA_LEN_FORMAT.format(comment.getDuration()));
        } else if (state == AudioFeedState.RECORDING) {
            // nothing
        } else {
            holder.playButton.setImageResource(0);
            holder.duration.setText("0");
            holder.playProgress.setProgress(0);
        }
    }
}
