/*
 * Shows favorited or pinned feeds as list rows and plays a row's voice comment inline. newView
 * inflates a row and stores a ViewHolder in the view's tag, and bindView reads that holder back to
 * fill the title, text, thumbnail or audio widgets for the row's DecoratedFeed. Taps come back
 * through onClick: the indicator goes to OnPinFavoriteListener, and the play button drives one
 * shared MediaPlayer through playAudio and playAudioFile. While audio plays, a Handler re-posts
 * itself every 200 ms to move the progress bar and countdown, using the progressBar, timeText and
 * playingFeed fields that bindView and playAudio set. Row text for feeds comes from
 * getActionDescription, which turns a feed type code into a localized sentence.
 */
package com.belrazo.binder.ui.search;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds one MediaPlayer for all rows, so only one clip plays at a time. playingFeed names the row
 * last started, and each DecoratedFeed's audio state records what its row should show on the next
 * bind.
 */
public class PinFavoriteAdapter extends EnhancedArrayAdapter<DecoratedFeed> implements
        View.OnClickListener {
    /**
     * Values for the type constructor argument. newView uses them to pick the indicator icon, and
     * any other value leaves the layout's own image.
     */
    public static final int FAVORITE_TYPE = 1;
    public static final int PINNED_TYPE = 2;

    /**
     * Row view type ids shared by newView, which picks a layout for each id, and bindView, which
     * picks how to fill it. getItemViewType decides which id a position gets.
     */
    public static final int ITEM_TYPE_CHAT = 0;
    public static final int ITEM_TYPE_FILE = 1;
    public static final int ITEM_TYPE_PIC = 2;
    public static final int ITEM_TYPE_AUDIO = 3;
    public static final int ITEM_TYPE_BOOKMARK = 4;
    public static final int ITEM_TYPE_COMMON = 5;
    /**
     * Orders feeds newest favorite first. A larger favorite timestamp sorts earlier, so 200 comes
     * before 100. Equal timestamps compare as 0, and so does a null on either side.
     */
    private static final Comparator<DecoratedFeed> FAVORITE_TIMESTAMP_ORDER =
            new Comparator<DecoratedFeed>() {
                public int compareByFavoriteTimestamp(DecoratedFeed lhs, DecoratedFeed rhs) {
                    if (lhs != null && rhs != null) {
                        // Both wrappers must carry an original feed, since only the wrappers
                        // themselves are null-checked before these values are read.
                        BinderFeed feed1 = lhs.getOriginalFeed();
                        BinderFeed feed2 = rhs.getOriginalFeed();
                        long timestamp1 = feed1.getFavoriteTimestamp();
                        long timestamp2 = feed2.getFavoriteTimestamp();
                        int result = 0;
                        if (timestamp1 > timestamp2) {
                            result = -1;
                        } else if (timestamp1 < timestamp2) {
                            result = 1;
                        }

                        return result;
                    }

                    return 0;
                }

                @Override
                public int compare(DecoratedFeed o, DecoratedFeed o1) {
                    return compareByFavoriteTimestamp(o, o1);
                }
            };
    /**
     * Formats seconds with one decimal and a literal s suffix. Callers divide milliseconds by
     * 1000, so 2500 ms becomes 2.5s and 12345 ms becomes 12.3s.
     */
    public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#0.0s"); // second

    /**
     * FAVORITE_TYPE or PINNED_TYPE, fixed at construction and read only by newView for the
     * indicator icon.
     */
    private int type;
    private final OnPinFavoriteProvider dataProvider;
    /**
     * Created eagerly and recreated by playAudio if null. It is reset rather than released between
     * clips, so the same instance serves every row.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * The feed whose clip was last selected. isFeedPlaying and the handler compare it by
     * reference, and it is cleared on stop, load failure or completion.
     */
    private DecoratedFeed playingFeed = null;
    /**
     * Selects black text and the alternate play/stop icons and progress drawable. newView applies
     * colors once per inflated row, so it must be set before rows are created to affect them.
     * bindView reads it again for the play icon on every bind.
     */
    private boolean inverseBackground;
    /**
     * The same Activity passed to the constructor. Playback passes it to lockScreenRotation.
     */
    private Activity activity;
    /**
     * Bar and timer of the most recently bound playing row. progressbarUpdate stores them, and the
     * handler writes to them on each tick.
     */
    private ProgressBar progressBar = null;
    private TextView timeText = null;
    private OnPinFavoriteListener listener;

    /**
     * Both clickable views carry their row's DecoratedFeed as tag, set in bindView, so a tap
     * resolves to a feed without looking up the position. Ids other than these two are ignored.
     */
    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.indicator) {
            if (listener != null) {
                // A null listener makes indicator taps do nothing.
                listener.onIndicatorClick((DecoratedFeed) v.getTag());
            }
        } else if (id == R.id.iv_play_btn) {
            playAudio((DecoratedFeed) v.getTag());
        }
    }

    /**
     * Widgets looked up once in newView and kept in the row's tag. Fields that a layout lacks stay
     * null, which is why bindView checks indicator, title and content before use.
     */
    public static class ViewHolder {
        ImageView indicator;
        TextView title;
        TextView content;
        ImageView thumbnail;

        //For Audio begin
        ImageView playButton;
        ProgressBar audioProgress;
        ProgressBar audioLoading;
        TextView timerText;
        //For Audio end
    }

    /**
     * Supplies per-feed content that the adapter does not compute itself. When no provider is
     * given, rows get no title and picture rows always take the thumbnail branch.
     */
    public interface OnPinFavoriteProvider {
        public String getTitle(Context context, DecoratedFeed feed);

        public boolean hasThumbnail(DecoratedFeed feed);
    }

    /**
     * Called when a row's indicator icon is tapped, with that row's feed.
     */
    public interface OnPinFavoriteListener {
        public void onIndicatorClick(DecoratedFeed feed);
    }

    /**
     * The context must be an Activity, because it is cast here and later used for rotation
     * locking. Any other Context makes the constructor throw ClassCastException.
     */
    public PinFavoriteAdapter(Context context, int type, OnPinFavoriteListener listener, OnPinFavoriteProvider dataProvider) {
        super(context);
        activity = (Activity) context;
        this.type = type;
        this.listener = listener;
        this.dataProvider = dataProvider;
    }

    /**
     * Affects text colors and the progress drawable only for rows inflated after the call. Rows
     * that already exist keep their colors until they are rebuilt.
     */
    public void setInverseBackground(boolean inverse) {
        this.inverseBackground = inverse;
    }

    /**
     * Reorders the items with FAVORITE_TIMESTAMP_ORDER, then notifies so the list redraws in the
     * new order.
     */
    public void sort() {
        super.sort(FAVORITE_TIMESTAMP_ORDER);
        super.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position maps to ITEM_TYPE_COMMON. As a result, newView inflates the chat row
        // layout and bindView fills it through the common branch with the feed description.
        return ITEM_TYPE_COMMON;
    }

    /**
     * Relies on newView having stored a ViewHolder in the view's tag. The title comes from the
     * provider first, then the row's view type selects which other widgets to fill.
     */
    @Override
    protected void bindView(View convertView, Context context, int position) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        DecoratedFeed feed = getItem(position);
        if (holder.indicator != null) {
            // Tagging the indicator with the feed is what lets onClick pass the feed to the
            // listener.
            holder.indicator.setTag(feed);
        }

        BinderFeed originalFeed = feed.getOriginalFeed();
        String title = null;
        //Favorite case
        if (dataProvider != null) {
            // With no provider the title stays null, and setText(null) shows an empty title.
            title = dataProvider.getTitle(context, feed);
        }
        if (holder.title != null) {
            holder.title.setText(title);
        }

        int tempType = this.getItemViewType(position);

        switch (tempType) {
            // Bookmark rows show only the title.
            case ITEM_TYPE_BOOKMARK:
                break;
            case ITEM_TYPE_CHAT://chat
            // Chat and common rows show the actor-plus-action sentence built by
            // getFeedDescription.
            case ITEM_TYPE_COMMON:
                if (holder.content != null) {
                    holder.content.setText(getFeedDescription(originalFeed));
                }
                break;
            case ITEM_TYPE_FILE://file
                if (holder.content != null) {
                    holder.content.setText(originalFeed.getFileName());
                }
                break;
            case ITEM_TYPE_AUDIO:
                // The play button's tag lets onClick hand this feed to playAudio.
                holder.playButton.setTag(feed);
                long mediaLength = 0;
                // Duration comes from the feed's binder comment and stays 0 when there is none, so
                // the timer then shows 0.0s.
                if (feed.getOriginalFeed().getBinderComment() != null) {
                    mediaLength = feed.getOriginalFeed().getBinderComment().getMediaDuration();
                }

                AudioFeedState audioState;
                // A feed that was never played has no state yet and is drawn as NORMAL.
                if (feed.getAudioState() == null) {
                    audioState = AudioFeedState.NORMAL;
                } else {
                    audioState = feed.getAudioState();
                }
                // Idle clip: play icon, full length in the timer (4200 ms shows 4.2s) and an empty
                // bar.
                if (audioState == AudioFeedState.NORMAL) {
                    holder.playButton.setImageResource(inverseBackground ? R.drawable.chat_play : R.drawable.pageview_comment_audio_play);
                    String audioLength = DECIMAL_FORMAT.format(mediaLength / 1000.0f);
                    holder.timerText.setText(audioLength);
                    holder.audioProgress.setProgress(0);
                    holder.audioProgress.setTag(feed.getOriginalFeed());
                } else if (audioState == AudioFeedState.DOWNLOAD) {
                    holder.playButton.setImageResource(inverseBackground ? R.drawable.chat_play : R.drawable.pageview_comment_audio_play);
                    if (holder.audioLoading != null) {
                        holder.audioLoading.setVisibility(View.VISIBLE);
                    }
                    String audioLength = DECIMAL_FORMAT.format(mediaLength / 1000.0f);
                    holder.timerText.setText(audioLength);
                    holder.audioProgress.setProgress(0);
                    holder.audioProgress.setTag(feed.getOriginalFeed());
                } else if (audioState == AudioFeedState.PLAYING) {
                    holder.playButton.setImageResource(inverseBackground ? R.drawable.chat_stop : R.drawable.pageview_comment_audio_stop);
                    holder.audioProgress.setTag(feed.getOriginalFeed());
                    progressbarUpdate(holder.audioProgress, holder.timerText, false);
                } else {
                    holder.playButton.setImageResource(0);
                    holder.timerText.setText("0");
                    holder.audioProgress.setProgress(0);
                }
                break;
            case ITEM_TYPE_PIC://picture
                // When the provider reports no thumbnail, the row shows the file name text instead
                // of the image. A null provider counts as having a thumbnail.
                if (dataProvider != null && !dataProvider.hasThumbnail(feed)) {
                    holder.content.setVisibility(View.VISIBLE);
                    holder.thumbnail.setVisibility(View.GONE);
                    if (holder.content != null) {
                        String fileName = originalFeed.getFileName();
                        if (fileName != null) {
                            holder.content.setText(fileName);
                        }
                    }
                } else {
                    holder.content.setVisibility(View.GONE);
                    holder.thumbnail.setVisibility(View.VISIBLE);
                    // The thumbnail comes from the feed's first page. With no page, the image view
                    // is not touched here.
                    final BinderPage page = originalFeed.getFirstPage();
                    if (page != null) {
                        final String picPath = page.getThumbnailPath();
                        // With no thumbnail path yet, a whiteboard placeholder drawable built from
                        // the page is shown. Otherwise MXImageLoader fills the view from the path.
                        if (TextUtils.isEmpty(picPath)) {
                            if (page != null) {
                                holder.thumbnail.setImageDrawable(BinderPageUtil
                                        .createWhiteboardHolder(page));
                            } else {
                                holder.thumbnail.setVisibility(View.GONE);
                            }
                        } else {
                            MXImageLoader.loadPageThumbnail(holder.thumbnail, picPath);
                        }
                    }
                }
                break;
            default:
                break;

        }
    }

    /**
     * Stores bar and text as the targets for the progress handler. When the feed in the bar's tag
     * reports PLAYING through getTag, it posts one message 1 to start the tick loop. A null
     * textView leaves the previous targets unchanged and posts nothing.
     */
    public void progressbarUpdate(final ProgressBar bar, final TextView textView, boolean converBarToAudio) {
        if (textView != null) {
            progressBar = bar;
            this.timeText = textView;
            DecoratedFeed feed = (DecoratedFeed) progressBar.getTag();
            if (feed.getTag() == AudioFeedState.PLAYING) {
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Toggles playback for a tapped row. Tapping the row that is playing stops it. Tapping another
     * row first stops whatever is playing, then starts this one if its comment has media, or marks
     * it DOWNLOAD when the media path is still empty. Each state change calls notifyDataSetChanged
     * so that bindView redraws the icons and timers.
     */
    private void playAudio(DecoratedFeed feed) {
        if (feed == null) {
            return;
        }
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        if (isFeedPlaying(feed)) { // stop current one
            // reset returns the player to its idle state, which setDataSource requires before the
            // next clip can be loaded.
            mediaPlayer.reset();
            // Releases the rotation lock that playAudioFile takes before starting.
            AndroidUtils.lockScreenRotation(false, activity);
            feed.setAudioState(AudioFeedState.NORMAL);
            notifyDataSetChanged();
            playingFeed = null;
        } else { // stop last one and play new one
            if (isAudioPlaying()) { // stop last one
                // The previous row's state goes back to NORMAL so it shows the play icon again.
                // playingFeed is replaced only if the new feed has media.
                mediaPlayer.reset();
                AndroidUtils.lockScreenRotation(false, activity);
                playingFeed.setAudioState(AudioFeedState.NORMAL);
                notifyDataSetChanged();
            }
            // play new audio
            BinderComment audioComment = null;
            // This local type is the feed's type code, not the adapter's FAVORITE or PINNED field.
            // Per getActionDescription, 102 is a comment and 260 a page comment, and each keeps
            // its audio behind a different getter. Any other code leaves audioComment null, so
            // nothing starts.
            int type = feed.getFeedType();
            if (type == 102) {
                audioComment = feed.getOriginalFeed().getBinderComment();
            } else if (type == 260) {
                audioComment = feed.getOriginalFeed().getPageComment();
            }

            if (audioComment != null && audioComment.hasMedia()) {
                // playingFeed is set before the path check, so a feed that is waiting for its file
                // already counts as the current one.
                playingFeed = feed;
                String path = audioComment.getMediaPath();

                // check audio file
                if (isPathEmpty(path)) {
                    // DOWNLOAD only changes what the row shows. No download is started here.
                    feed.setAudioState(AudioFeedState.DOWNLOAD);
                    notifyDataSetChanged();
                } else {
                    // prepare
                    playAudioFile(feed, path);
                }
            }
        }
    }

    /**
     * Loads path into the shared player, prepares it synchronously, locks rotation, starts
     * playback and marks the feed PLAYING. Any of the caught exceptions undoes the selection:
     * playingFeed is cleared and the feed returns to NORMAL. An empty path only shows a failure
     * toast.
     */
    private void playAudioFile(DecoratedFeed feed, String path) {
        if (TextUtils.isEmpty(path)) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Failed);
            return;
        }

        // The stream is opened only to hand its file descriptor to the player. The finally block
        // closes it on every path, including failures.
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            mediaPlayer.setDataSource(in.getFD());
            // prepare blocks the calling thread until the clip is ready, and start is valid only
            // after it returns.
            mediaPlayer.prepare();
            // Locked just before start. Both stop paths in playAudio call lockScreenRotation with
            // false.
            AndroidUtils.lockScreenRotation(true, activity);
            mediaPlayer.start();
            // start
            feed.setAudioState(AudioFeedState.PLAYING);
            notifyDataSetChanged();
        } catch (FileNotFoundException e) {
            playingFeed = null;
            feed.setAudioState(AudioFeedState.NORMAL);
            notifyDataSetChanged();
        } catch (IllegalArgumentException e) {
            playingFeed = null;
            feed.setAudioState(AudioFeedState.NORMAL);
            notifyDataSetChanged();
        } catch (SecurityException e) {
            playingFeed = null;
            feed.setAudioState(AudioFeedState.NORMAL);
            notifyDataSetChanged();
        } catch (IllegalStateException e) {
            playingFeed = null;
            feed.setAudioState(AudioFeedState.NORMAL);
            notifyDataSetChanged();
        } catch (IOException e) {
            playingFeed = null;
            feed.setAudioState(AudioFeedState.NORMAL);
            notifyDataSetChanged();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // set listener
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // This listener is installed after the try block on every call that gets past the
                // empty-path check. When a clip ends on its own, the player is reset for reuse,
                // the row returns to NORMAL, the current feed is cleared, and pending tick
                // messages are removed so the progress loop ends.
                mp.reset();
                feed.setAudioState(AudioFeedState.NORMAL);
                notifyDataSetChanged();
                playingFeed = null;
                handler.removeMessages(1);
            }
        });
    }

    /**
     * Drives the progress display. Message 1 updates the stored bar and timer from the player's
     * position, then re-posts itself 200 ms later. The loop stops when nothing is playing or when
     * the bar's tag is no longer playingFeed, and the completion listener removes pending
     * messages. The handler is bound to the looper of the thread that constructs the adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (isAudioPlaying()) {
                        DecoratedFeed curFeed = (DecoratedFeed) progressBar.getTag();
                        if (curFeed == playingFeed) {
                            // Within the last 400 ms, the bar is set to full and the timer to
                            // zero: duration times 100 over duration is 100, and duration minus
                            // duration is 0, shown as 0.0s.
                            if (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() < 400) {
                                progressBar.setProgress(mediaPlayer.getDuration() * 100 / mediaPlayer.getDuration());
                                timeText.setText(DECIMAL_FORMAT.format((mediaPlayer.getDuration() - mediaPlayer.getDuration()) / 1000.0f));
                            } else {
                                // Otherwise progress is the played percentage and the timer counts
                                // down. A duration of 10000 and a position of 2500 give progress
                                // 25 and a timer of 7.5s.
                                progressBar.setProgress(mediaPlayer.getCurrentPosition() * 100 / mediaPlayer.getDuration());
                                timeText.setText(DECIMAL_FORMAT.format((mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) / 1000.0f));
                            }
                            // A fresh message is obtained because the message being handled is
                            // recycled once this method returns.
                            msg = obtainMessage(1);
                            sendMessageDelayed(msg, 200);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private boolean isFeedPlaying(DecoratedFeed feed) {
        // True only when this exact feed object was the last one started and the player reports
        // playing. A feed in DOWNLOAD state or a finished clip does not count.
        return (feed == playingFeed) && (mediaPlayer != null && mediaPlayer.isPlaying());
    }

    private boolean isAudioPlaying() {
        // Any clip counts, whichever row started it.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    // An empty media path means the audio has not been downloaded yet
    private boolean isPathEmpty(String path) {
        // TextUtils.isEmpty treats null and a zero-length path alike.
        return TextUtils.isEmpty(path);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        View convertView;
        ViewHolder holder = new ViewHolder();

        switch (this.getItemViewType(position)) {
            case ITEM_TYPE_PIC:
                convertView = View.inflate(parent.getContext(), R.layout.row_pin_favorite_pic, null);
                // In the picture layout, the ImageView has id content and the name TextView has
                // content_name. In the text layouts, content is the TextView.
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.content);
                holder.content = (TextView) convertView.findViewById(R.id.content_name);
                holder.content.setTextColor(inverseBackground ? Color.BLACK : Color.WHITE);
                break;
            case ITEM_TYPE_AUDIO:
                convertView = View.inflate(parent.getContext(), R.layout.row_pin_favorite_audio, null);
                holder.playButton = (ImageView) convertView.findViewById(R.id.iv_play_btn);
                // The adapter itself receives play taps and routes them through onClick to
                // playAudio.
                holder.playButton.setOnClickListener(this);
                holder.audioProgress = (ProgressBar) convertView.findViewById(R.id.pb_audio_progressing);
                // The progress drawable matches the background choice, like the text colors.
                holder.audioProgress.setProgressDrawable(ApplicationDelegate.getDrawable(inverseBackground ? R.drawable.progress_horizontal : R.drawable.progress_audio_comment));
                holder.audioLoading = (ProgressBar) convertView.findViewById(R.id.pb_audio_loading);
                holder.timerText = (TextView) convertView.findViewById(R.id.tv_timer_conter);

                holder.timerText.setTextColor(inverseBackground ? Color.BLACK : Color.WHITE);
                break;
            case ITEM_TYPE_FILE:
                convertView = View.inflate(parent.getContext(), R.layout.row_pin_favorite_file, null);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.content.setTextColor(inverseBackground ? Color.BLACK : Color.WHITE);
                break;
            case ITEM_TYPE_BOOKMARK:
                // Bookmark, chat and common rows all use the chat row layout.
                convertView = View.inflate(parent.getContext(), R.layout.row_pin_favorite_chat, null);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.content.setTextColor(inverseBackground ? Color.BLACK : Color.WHITE);
                break;
            case ITEM_TYPE_CHAT:
                convertView = View.inflate(parent.getContext(), R.layout.row_pin_favorite_chat, null);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.content.setTextColor(inverseBackground ? Color.BLACK : Color.WHITE);
                break;
            case ITEM_TYPE_COMMON:
                convertView = View.inflate(parent.getContext(), R.layout.row_pin_favorite_chat, null);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.content.setTextColor(inverseBackground ? Color.BLACK : Color.WHITE);
                break;
            default:
                convertView = new RelativeLayout(parent.getContext());
        }

        // Looked up for every layout. Layouts without an indicator give null, which bindView and
        // this block check.
        holder.indicator = (ImageView) convertView.findViewById(R.id.indicator);
        if (holder.indicator != null) {
            holder.indicator.setOnClickListener(this);
            // Only the two known adapter types set an icon. Other values keep the layout's image.
            switch (type) {
                case FAVORITE_TYPE:
                    holder.indicator.setImageResource(R.drawable.search_favorite_button);
                    break;
                case PINNED_TYPE:
                    holder.indicator.setImageResource(R.drawable.search_pin_button);
                    break;
            }
        }

        holder.title = (TextView) convertView.findViewById(R.id.title);
        if (holder.title != null) {
            holder.title.setTextColor(inverseBackground ? Color.BLACK : Color.WHITE);
        }

        // Storing the holder is what lets bindView skip the view lookups on recycled rows.
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Joins the actor name and action sentence with one space, so an actor A with the text joined
     * gives "A joined". Comments (type 102) show only their text. Null parts become empty strings,
     * so a missing actor yields a leading space.
     */
    private String getFeedDescription(BinderFeed feed) {
        int feedType = feed.getType();
        String actorName = BinderFeedUtil.getActorName(feed);
        if (actorName == null) {
            actorName = "";
        }
        final StringBuffer text = new StringBuffer(10);
        String content = getActionDescription(feed);
        if (content == null) {
            content = "";
        }
        // comments show their text without the actor name
        if (feedType == 102) {
            text.append(content);
        } else {
            text.append(actorName).append(" ").append(content);
        }

        return text.toString();
    }

    /**
     * Maps the feed's type code to a localized sentence through ApplicationDelegate.getString,
     * filling in names, counts or times where the string takes them. A null feed or type 0 returns
     * the empty string. A branch that finds none of its data also leaves the string empty.
     * Unlisted codes fall to the default, which reports viewed pages.
     */
    private static String getActionDescription(BinderFeed feedObject) {
        String text = "";

        if (feedObject == null) {
            return text;
        }

        final int type = feedObject.getType();
        if (type == 0) {
            return text;
        }
        // The application context is used only for time formatting in the meet cases.
        final Application app = ApplicationDelegate.getInstance().getApplication();
        // The first page decides which added sentence a page-creation feed gets, and whether a
        // page update counts as a note.
        BinderPage page = feedObject.getFirstPage();

        switch (type) {
            case 100: { // conversation created
                BinderObject binderObject = feedObject.getBinderObject();
                // For a two-member conversation, the loop skips the actor and sets the
                // started-a-chat text on the first other member. If every listed member is the
                // actor, the text stays empty. Other member counts give the group-chat sentence,
                // and a non-conversation gets the created-topic sentence.
                if (binderObject.isConversation()) {
                    if (binderObject.getMemberCount() == 2) {
                        List<BinderMember> members = binderObject.getMembers();
                        if (members == null) {
                            break;
                        }
                        for (BinderMember member : members) {
                            if (StringUtils.equals(member.getUserId(), feedObject.getActor().getUserId())) {
                                continue;
                            }
                            text = ApplicationDelegate.getString(R.string.has_started_a_chat);
                            break;
                        }
                    } else {
                        text = ApplicationDelegate.getString(R.string.has_started_a_new_group_chat);
                    }
                } else {
                    text = ApplicationDelegate.getString(R.string.created_this_topic);
                }
                break;
            }
            case 101: // binder renamed
                text = ApplicationDelegate.getString(R.string.renamed_this_binder_to, feedObject.getBinderName());
                break;
            case 102: // comment
                BinderComment comment = feedObject.getBinderComment();
                if (comment != null) {
                    text = comment.getText();
                }
                break;
            case 200:
            case 201: // page created
                // The page type picks the sentence. Each has a form with the file name and a form
                // without, used when the name is empty. Location pages never include the name, and
                // unknown page types or a missing page fall back to the added-a-file sentence.
                String name = feedObject.getFileName();
                if (page != null) {
                    int pageType = page.getType();
                    if (0 == pageType) { // Whiteboard
                        if (!StringUtils.isEmpty(name)) {
                            text = ApplicationDelegate.getString(R.string.added_a_whiteboard_, name);
                        } else {
                            text = ApplicationDelegate.getString(R.string.added_a_whiteboard);
                        }
                    } else if (10 == pageType) { // image
                        if (!StringUtils.isEmpty(name)) {
                            text = ApplicationDelegate.getString(R.string.added_a_photo_, name);
                        } else {
                            text = ApplicationDelegate.getString(R.string.added_a_photo);
                        }
                    } else if (20 == pageType) { // note
                        if (!StringUtils.isEmpty(name)) {
                            text = ApplicationDelegate.getString(R.string.added_a_note_, name);
                        } else {
                            text = ApplicationDelegate.getString(R.string.added_a_note);
                        }
                    } else if (30 == pageType) { // video
                        if (!StringUtils.isEmpty(name)) {
                            text = ApplicationDelegate.getString(R.string.added_a_video_, name);
                        } else {
                            text = ApplicationDelegate.getString(R.string.added_a_video);
                        }
                    } else if (40 == pageType) { // audio
                        if (!StringUtils.isEmpty(name)) {
                            text = ApplicationDelegate.getString(R.string.added_an_audio_, name);
                        } else {
                            text = ApplicationDelegate.getString(R.string.added_an_audio);
                        }
                    } else if (60 == pageType) { // link
                        if (!StringUtils.isEmpty(name)) {
                            text = ApplicationDelegate.getString(R.string.added_a_link, name);
                        } else {
                            text = ApplicationDelegate.getString(R.string.added_a_link_);
                        }
                    } else if (70 == pageType) { // video clip
                        if (!StringUtils.isEmpty(name)) {
                            text = ApplicationDelegate.getString(R.string.recorded_a_video_clip_, name);
                        } else {
                            text = ApplicationDelegate.getString(R.string.recorded_a_video_clip);
                        }

                    } else if (90 == pageType) { // location
                        text = ApplicationDelegate.getString(R.string.shared_you_a_location_f7c6ff528d9270f157fef2e3b4b4d90e);
                    } else {
                        if (!StringUtils.isEmpty(name)) {
                            text = ApplicationDelegate.getString(R.string.added_a_file_, name);
                        } else {
                            text = ApplicationDelegate.getString(R.string.added_a_file);
                        }
                    }
                } else {
                    if (!StringUtils.isEmpty(name)) {
                        text = ApplicationDelegate.getString(R.string.added_a_file_, name);
                    } else {
                        text = ApplicationDelegate.getString(R.string.added_a_file);
                    }
                }

                break;

            case 240: { // page updated
                String fileName = feedObject.getFileName();
                // Only note updates produce text; updates of other page types return the empty
                // string.
                if (page != null && 20 == page.getType()) {
                    if (!StringUtils.isEmpty(fileName)) {
                        text = ApplicationDelegate.getString(R.string.updated_a_note, fileName);
                    } else {
                        text = ApplicationDelegate.getString(R.string.updated_a_Note);
                    }
                }
                break;
            }

            case 250: { // pages deleted
                // One page or none gives the single-file sentence, with the name when present.
                // More pages, for example 3, give the plural form with the count.
                int pageNumber = feedObject.getFileCount();
                if (pageNumber <= 1) {
                    String fileName = feedObject.getFileName();
                    if (!StringUtils.isEmpty(fileName)) {
                        text = ApplicationDelegate.getString(R.string.deleted_a_file_, fileName);
                    } else {
                        text = ApplicationDelegate.getString(R.string.deleted_a_file);
                    }
                } else {
                    text = ApplicationDelegate.getString(R.string.deleted_files, pageNumber);
                }
                break;
            }
            case 230: // page annotated
                text = ApplicationDelegate.getString(R.string.annotated_a_page_);
                break;
            case 260: // page comment
                BinderComment pageComment = feedObject.getPageComment();
                // A deleted comment takes priority over media. A comment counts as voice when it
                // has media or only a positive duration; otherwise its text is quoted.
                if (pageComment.isDeleted()) {
                    text = ApplicationDelegate.getString(R.string.deleted_a_comment_b41284a6020807dd924dbffb916e551a);
                } else if (pageComment.hasMedia() || pageComment.getMediaDuration() > 0) {
                    text = ApplicationDelegate.getString(R.string.added_a_voice_comment);
                } else {
                    text = ApplicationDelegate.getString(R.string.commented_on_a_page, pageComment.getText());
                }
                break;
            case 270: // file renamed
                String fileName = feedObject.getFileName();
                if (!StringUtils.isEmpty(fileName)) {
                    text = ApplicationDelegate.getString(R.string.renamed_a_file_, fileName);
                } else {
                    text = ApplicationDelegate.getString(R.string.renamed_a_file);
                }
                break;
            case 271: // file recycled
                // This reuses the fileName declared in case 270, because all cases of a switch
                // share one scope.
                fileName = feedObject.getFileName();
                if (!StringUtils.isEmpty(fileName)) {
                    text = ApplicationDelegate.getString(R.string.recycled_a_file_, fileName);
                } else {
                    text = ApplicationDelegate.getString(R.string.recycled_a_file);
                }

                break;
            case 272: // file moved
                fileName = feedObject.getFileName();

                if (!StringUtils.isEmpty(fileName)) {
                    text = ApplicationDelegate.getString(R.string.moved_a_file_, fileName);
                } else {
                    text = ApplicationDelegate.getString(R.string.moved_a_file);
                }
                break;
            case 300: // email
                text = ApplicationDelegate.getString(R.string.sent_a_message_via_email);
                break;
            case 500: // member joined
                text = ApplicationDelegate.getString(R.string.joined);
                break;
            case 501: { // member left
                if (feedObject.getBinderObject().isConversation()) {
                    text = ApplicationDelegate.getString(R.string.left_this_conversation);
                } else {
                    // Leaving a binder names it through BinderUtil.getDisplayTitle; leaving a
                    // conversation does not.
                    text = ApplicationDelegate.getString(R.string.left, BinderUtil.getDisplayTitle(feedObject));
                }
                break;
            }
            case 502: // member invited
                // The invited users' first names are joined with a comma and space, so two names X
                // and Y become "X, Y".
                List<String> effectUserNameArray = BinderFeedUtil.getEffectedUsersWithFirstName(feedObject);
                if (feedObject.getBinderObject().isConversation()) {
                    text = ApplicationDelegate.getString(R.string.invited_to_join_this_conversation, StringUtils.join(effectUserNameArray, ", "));
                } else {
                    text = ApplicationDelegate.getString(R.string.invited_to_join, StringUtils.join(effectUserNameArray, ", "), BinderUtil.getDisplayTitle(feedObject));
                }
                break;
            case 503: // invitation declined
                int enTextDecline = R.string.declined_to_join;
                text = ApplicationDelegate.getString(enTextDecline);
                break;
            case 504: // invitation cancelled
                int enTextCancel = R.string.cancelled_the_invitation_to;
                text = ApplicationDelegate.getString(enTextCancel, BinderFeedUtil.getEffectedUser(feedObject));
                break;
            case 505: // member removed
                if (feedObject.getBinderObject().isConversation()) {
                    text = ApplicationDelegate.getString(R.string.removed_from_this_conversation, BinderFeedUtil.getEffectedUser(feedObject));
                } else {
                    text = ApplicationDelegate.getString(R.string.removed_from, BinderFeedUtil.getEffectedUser(feedObject), BinderUtil.getDisplayTitle(feedObject));
                }
                break;

            case 506: // member permission changed
                BinderMember bmember = feedObject.getEffectedUser();
                // Access type 100 reads as viewer, 200 as editor, and any other value as a generic
                // role change.
                int permissionType = bmember.getAccessType();

                if (100 == permissionType) {
                    text = ApplicationDelegate.getString(R.string.changed_role_to_viewer, BinderFeedUtil.getEffectedUser(feedObject));
                } else if (200 == permissionType) {
                    text = ApplicationDelegate.getString(R.string.changed_role_to_editor, BinderFeedUtil.getEffectedUser(feedObject));
                } else {
                    text = ApplicationDelegate.getString(R.string.changed_roles, BinderFeedUtil.getEffectedUser(feedObject));
                }

                break;
            case 600: // to-do created
                text = ApplicationDelegate.getString(R.string.added_a_to_do_item);
                break;
            case 602:
                text = ApplicationDelegate.getString(R.string.updated_a_to_do_item);
                break;
            case 603:
                text = ApplicationDelegate.getString(R.string.deleted_a_to_do_item);
                break;
            case 604: { // to-do assignee changed
                BinderMember user = feedObject.getEffectedUser();
                // With no effected user, or a user whose first name is empty, the sentence is the
                // assignee removal. Otherwise the to-do is reported as assigned to that first
                // name.
                if (user != null) {
                    String usname = UserNameUtil.getActorFirstName(user);
                    if (StringUtils.isEmpty(usname)) {
                        text = ApplicationDelegate.getString(R.string.removed_the_assignee_from_a_todo_item, usname);
                    } else {
                        text = ApplicationDelegate.getString(R.string.assigned_a_to_do_item_to_, usname);
                    }

                } else {
                    text = ApplicationDelegate.getString(R.string.removed_the_assignee_from_a_todo_item);
                }
                break;
            }
            case 605: // to-do comment
                BinderComment todoComment = feedObject.getTodoComment();
                // Text is set only when both the to-do comment and its text exist.
                if (todoComment != null) {
                    String todoCommentStr = todoComment.getText();
                    if (todoCommentStr != null) {
                        text = ApplicationDelegate.getString(R.string.commented_on_a_to_do_item, todoCommentStr);
                    }
                }
                break;

            case 606:
                text = ApplicationDelegate.getString(R.string.updated_the_attachment_to_a_to_do_item);
                break;
            case 607:
                text = ApplicationDelegate.getString(R.string.set_due_date_to_a_to_do_item);
                break;
            case 608:
                text = ApplicationDelegate.getString(R.string.completed_a_to_do_item);
                break;
            case 609:
                text = ApplicationDelegate.getString(R.string.reopened_a_to_do_item);
                break;
            case 610:
                text = ApplicationDelegate.getString(R.string.is_due);
                break;
            case 700: { // folder created
                // Folder cases read getFolderName rather than the file name.
                String fileNameX = feedObject.getFolderName();
                if (!StringUtils.isEmpty(fileNameX)) {
                    text = ApplicationDelegate.getString(R.string.created_a_folder_, fileNameX);
                } else {
                    text = ApplicationDelegate.getString(R.string.created_a_folder);
                }
                break;
            }
            case 701: { // folder renamed
                String fileNameX = feedObject.getFolderName();
                if (!StringUtils.isEmpty(fileNameX)) {
                    text = ApplicationDelegate.getString(R.string.renamed_a_folder_to, fileNameX);
                } else {
                    text = ApplicationDelegate.getString(R.string.renamed_a_folder);
                }
                break;
            }

            case 702: { // folder recycled
                String fileNameX = feedObject.getFolderName();

                if (!StringUtils.isEmpty(fileNameX)) {
                    text = ApplicationDelegate.getString(R.string.recycled_a_folder_, fileNameX);
                } else {
                    text = ApplicationDelegate.getString(R.string.recycled_a_folder, fileNameX);
                }
                break;
            }
            case 703: { // folder deleted
                String fileNameX = feedObject.getFolderName();
                if (!StringUtils.isEmpty(fileNameX)) {
                    text = ApplicationDelegate.getString(R.string.deleted_a_folder_, fileNameX);
                } else {
                    text = ApplicationDelegate.getString(R.string.deleted_a_folder, fileNameX);
                }
                break;
            }
            case 800: { // meet scheduled
                // Start and end are formatted as clock times only, with the hour flag from
                // AndroidUtils.getSystemHourFormat, and joined as "begin - end".
                String beginTime = DateUtils.formatDateTime(app, feedObject.getMeetScheduledStartTime(), DateUtils.FORMAT_SHOW_TIME | AndroidUtils.getSystemHourFormat(app));
                String endTime = DateUtils.formatDateTime(app, feedObject.getMeetScheduledEndTime(), DateUtils.FORMAT_SHOW_TIME | AndroidUtils.getSystemHourFormat(app));
                text = ApplicationDelegate.getString(R.string.scheduled_a_Meet_on, String.format("%s - %s", beginTime, endTime));
                break;
            }
            case 801: { // meet updated
                String beginTime = DateUtils.formatDateTime(app, feedObject.getMeetScheduledStartTime(), DateUtils.FORMAT_SHOW_TIME | AndroidUtils.getSystemHourFormat(app));
                String endTime = DateUtils.formatDateTime(app, feedObject.getMeetScheduledEndTime(), DateUtils.FORMAT_SHOW_TIME | AndroidUtils.getSystemHourFormat(app));
                text = ApplicationDelegate.getString(R.string.updated_Meet_time, String.format("%s - %s", beginTime, endTime));
                break;
            }
            case 802:
                // Meet cases from 802 on fill in the meet topic as their only argument.
                text = ApplicationDelegate.getString(R.string.started_the_Meet, feedObject.getMeetTopic());
                break;
            case 803:
                text = ApplicationDelegate.getString(R.string.ended_the_Meet, feedObject.getMeetTopic());
                break;
            case 804:
                text = ApplicationDelegate.getString(R.string.Meet_recording_is_ready_for_the_Meet, feedObject.getMeetTopic());
                break;
            case 805:
                text = ApplicationDelegate.getString(R.string.canceled_the_Meet, feedObject.getMeetTopic());
                break;
            case 806: {
                text = ApplicationDelegate.getString(R.string.updated_Meet_name, feedObject.getMeetTopic());
                break;
            }

            case 900: { // pin added
                // A pinned comment (content type 102) reads as a message, a web link feed as a
                // link, and anything else as a file.
                int pinFeedType = feedObject.getPinnedFeedContentType();
                if (pinFeedType == 102) {
                    text = ApplicationDelegate.getString(R.string.Pinned_a_message);
                } else if (BinderFeedUtil.isWebUrlLFeed(feedObject)) {
                    text = ApplicationDelegate.getString(R.string.Pinned_a_link);
                } else {
                    text = ApplicationDelegate.getString(R.string.Pinned_a_file);
                }
                break;
            }

            default: {
                // Unmatched types report viewing. More than one page, for example 3, uses the
                // counted form; otherwise, including when pages is null, the single-page form is
                // used.
                List<BinderPage> pages = feedObject.getPages();
                if (pages != null && pages.size() > 1) {
                    text = ApplicationDelegate.getString(R.string.viewed_pages_, pages.size());
                } else {
                    text = ApplicationDelegate.getString(R.string.viewed_page);
                }

                break;
            }

        }


        return text;
    }

}
