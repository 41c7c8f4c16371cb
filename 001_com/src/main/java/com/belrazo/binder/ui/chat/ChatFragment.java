/*
 * Runs a binder's chat screen as the view side of ChatPresenterImpl. onCreate rebuilds the binder
 * from the arguments and creates and initializes the presenter. onViewCreated wires the widgets,
 * the adapter (which gets the presenter as its data provider) and the import panel, then attaches
 * the presenter last. The presenter answers through the ChatView methods, while row taps and the
 * long-press menu come back through onItemClick and onButtonClick and become presenter or delegate
 * calls. Voice recording and downloads keep their pending state in mRecordingFeed and
 * mDownloadFeed.
 */
package com.belrazo.binder.ui.chat;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.ConversationModelDelegate;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.UserBinderVO;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The chat tab of a binder, hosted by BinderFragment: the feed list, the message input with send
 * and voice, the add-content panel, and the row actions the list reports.
 */
public class ChatFragment extends MvpFragment<ChatPresenter> implements ChatView, View.OnClickListener,
        ChatListViewAdapter.ChatListViewAdapterNotification, ChatPopupMenu.OnPopupButtonsListener {

    private static final Logger logger = LoggerFactory.getLogger(ChatFragment.class);

    /**
     * Both request codes go out through mDelegate.requestPermission. Only REQUEST_WRITE_STORAGE is
     * acted on in onRequestPermissionsResult, so once audio is granted the user presses the voice
     * button again.
     */
    private static final int REQUEST_RECORD_AUDIO = 119;
    private static final int REQUEST_WRITE_STORAGE = 118;
    /** A typing indication is shown this long after the last one arrives. */
    private static final long TYPING_SHOW_MS = 5000;
    /** Typing indications are sent at most this often while the user types. */
    private static final long TYPING_SEND_INTERVAL_MS = 3000;

    /**
     * Null when the arguments carry no binder; then no presenter is made and most actions below
     * return early.
     */
    private UserBinder mUserBinder;
    /**
     * Carries only the binder id and is used as the binder reference for navigation and for adding
     * members.
     */
    private BinderObject mBinderObject;
    /**
     * Set by the host through setDelegate and possibly null, so every use is null-checked.
     */
    private ConversationModelDelegate mDelegate;

    private ListView mListView;
    private ChatAdapter mAdapter;
    private View mLoadingFooter;
    private TextView mTypingView;
    private View mSendBar;
    private EditText mMessageInput;
    private Button mBtnSend;
    private View mAddPageContainer;
    private FileImportFragment mFileImportFragment;

    /**
     * Used only to hide the typing indicator; onDestroyView clears everything it holds.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mHideTyping = new Runnable() {
        @Override
        public void run() {
            if (mTypingView != null) {
                mTypingView.setVisibility(View.GONE);
            }
        }
    };
    /**
     * elapsedRealtime of the last typing indication sent; it starts at 0, so the first keystroke
     * sends one.
     */
    private long mLastTypingSent;

    /**
     * Non-null while a voice message is being recorded: set by startRecording and cleared by
     * stopRecording or onDestroyView.
     */
    private BinderFeed mRecordingFeed;
    /**
     * Subtracted from the release time to get the voice message length in milliseconds.
     */
    private long mRecordStartTime;
    /**
     * The feed waiting for storage permission, kept so a grant can resume its download; cleared
     * once the download starts.
     */
    private BinderFeed mDownloadFeed;

    public void setDelegate(ConversationModelDelegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserBinder = getUserBinder();
        // The presenter exists only when a binder came in, and initialize runs before onViewCreate
        // attaches it.
        if (mUserBinder != null) {
            mBinderObject = new BinderObject();
            mBinderObject.setObjectId(mUserBinder.getBinderId());
            mPresenter = new ChatPresenterImpl();
            mPresenter.initialize(mUserBinder);
        }
    }

    private UserBinder getUserBinder() {
        Bundle args = super.getArguments();
        if (args == null) {
            return null;
        }
        UserBinderVO vo = Parcels.unwrap(args.getParcelable(UserBinderVO.KEY));
        return vo == null ? null : vo.toUserBinder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stored in the base class's mRootView; the container supplies only layout parameters,
        // since attachToRoot is false.
        mRootView = inflater.inflate(R.layout.fragment_chat, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView = (ListView) view.findViewById(R.id.lv_chat);
        mTypingView = (TextView) view.findViewById(R.id.tv_typing_indicator);
        mSendBar = view.findViewById(R.id.layout_send_chat);
        mMessageInput = (EditText) view.findViewById(R.id.et_chat_message);
        mBtnSend = (Button) view.findViewById(R.id.btn_chat_send);
        mAddPageContainer = view.findViewById(R.id.chat_add_page_container);

        mBtnSend.setOnClickListener(this);
        view.findViewById(R.id.btn_chat_add).setOnClickListener(this);
        ImageButton btnVoice = (ImageButton) view.findViewById(R.id.btn_chat_voice);
        btnVoice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onVoiceButtonTouch(event);
            }
        });

        mMessageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text keeps the send button disabled.
                mBtnSend.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
                long now = SystemClock.elapsedRealtime();
                // Throttled to one indication per 3000 ms: keystrokes at 10.0 s, 11.0 s and 13.5 s
                // send at 10.0 s and 13.5 s only (11.0 is 1000 ms after the last send). Clearing
                // the field to empty sends nothing.
                if (mPresenter != null && s.length() > 0 && now - mLastTypingSent > TYPING_SEND_INTERVAL_MS) {
                    mLastTypingSent = now;
                    mPresenter.sendTypeIndication();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mMessageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendMessage();
                    return true;
                }
                // Other editor actions are left to the default handling.
                return false;
            }
        });

        // Built once and reused by addLoadingFootView and removeLoadingFootView.
        mLoadingFooter = new ProgressBar(getActivity());
        // The cast requires the presenter to also implement BinderChatProvider.
        mAdapter = new ChatAdapter(getActivity(), (BinderChatProvider) mPresenter);
        // The adapter reports row events to this fragment until onDestroyView unregisters it.
        mAdapter.registerNotification(this);
        mListView.setAdapter(mAdapter);

        // The import panel posts its picks with REQUEST_FROM "CHAT"; BinderFragment handles the
        // entries as the panel's listener.
        mFileImportFragment = (FileImportFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.chat_add_page_container);
        FileImportFragment.OnFileImportEntryListener importListener = null;
        // The listener is the parent fragment only if it implements the interface; otherwise the
        // panel gets null.
        if (getParentFragment() instanceof FileImportFragment.OnFileImportEntryListener) {
            importListener = (FileImportFragment.OnFileImportEntryListener) getParentFragment();
        }
        if (mFileImportFragment == null) {
            Bundle args = new Bundle();
            args.putString("REQUEST_FROM", "CHAT");
            mFileImportFragment = FileImportFragment.newInstance(importListener);
            FragmentUtil.addFragmentById(getChildFragmentManager(), mFileImportFragment, args, R.id.chat_add_page_container);
        } else {
            // A panel that is found again gets the current parent as its listener.
            mFileImportFragment.setOnFileImportEntryListener(importListener);
        }

        if (mPresenter != null) {
            // Attached last so the presenter's first callbacks, such as setListItems, find the
            // adapter and widgets in place.
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // After the binder screen's own onStart, which makes its binder the opened one.
        checkOpenIn();
    }

    @Override
    public void onDestroyView() {
        // Drops the pending hide of the typing indicator so it cannot run after the view is gone.
        mHandler.removeCallbacksAndMessages(null);
        if (mRecordingFeed != null) {
            // A recording still running when the view goes away is stopped with cancel set to
            // true.
            AudioRecorder.getInstance().stop(true);
            mRecordingFeed = null;
        }
        if (mAdapter != null) {
            mAdapter.unregisterNotification();
        }
        // After the local cleanup, MvpFragment detaches the presenter.
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint may arrive before onCreate creates the presenter, hence the null check.
        if (isVisibleToUser && mPresenter != null) {
            mPresenter.clearUnreadMessages();
        }
    }

    /**
     * Uploads the files another app handed over ("open in"), if they were meant for this binder.
     */
    public void checkOpenIn() {
        if (mPresenter == null || getArguments() == null) {
            return;
        }
        UserBinderVO vo = Parcels.unwrap(getArguments().getParcelable("extra_open_in_binder"));
        if (vo != null) {
            // Removing the key means the handed-over files are uploaded once, even though onStart
            // runs again on every return to the screen.
            getArguments().remove("extra_open_in_binder");
            mPresenter.uploadOpenInFiles(vo.toUserBinder());
        }
    }

    /**
     * An open add-content panel closes on back; otherwise the host handles it.
     */
    public boolean onBackPressed() {
        if (mAddPageContainer != null && mAddPageContainer.getVisibility() == View.VISIBLE) {
            mAddPageContainer.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_chat_send) {
            sendMessage();
        } else if (id == R.id.btn_chat_add) {
            // The presenter can take over the add button by returning true; the panel is then left
            // as it is.
            if (mPresenter != null && mPresenter.handleAddButtonClick()) {
                return;
            }
            if (mAddPageContainer != null) {
                boolean show = mAddPageContainer.getVisibility() != View.VISIBLE;
                mAddPageContainer.setVisibility(show ? View.VISIBLE : View.GONE);
                if (show) {
                    // Opening the panel hides the keyboard so the two don't overlap.
                    UIDevice.hideSoftKeyboard(getActivity(), mMessageInput);
                }
            }
        }
    }

    private void sendMessage() {
        if (mPresenter == null || mMessageInput == null) {
            return;
        }
        String text = mMessageInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The trimmed text goes to the presenter first, and the input is cleared afterwards.
        mPresenter.createCommentOffline(text, null, 0, null);
        mMessageInput.setText("");
    }

    private boolean onVoiceButtonTouch(MotionEvent event) {
        if (mPresenter == null) {
            return false;
        }
        // Every action returns true once a presenter exists, because the button only receives the
        // gesture's later events if it takes the down event.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (AndroidUtils.isPermissionDenied(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                    if (mDelegate != null) {
                        mDelegate.requestPermission(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
                    }
                    // No recording starts here; the matching up or cancel reaches stopRecording,
                    // which returns because mRecordingFeed is still null.
                    return true;
                }
                AudioRecorder.getInstance().setRecordPath(ApplicationDelegate.getTempFolder());
                AudioRecorder.getInstance().createFilePath();
                // Only the file path is prepared and the presenter asked for a voice feed;
                // recording begins in startRecording once that is called with the feed.
                mPresenter.createVoiceMessageFeed(AudioRecorder.getInstance().getRecordAbsPath());
                return true;
            case MotionEvent.ACTION_UP:
                stopRecording(false);
                return true;
            case MotionEvent.ACTION_CANCEL:
                stopRecording(true);
                return true;
            default:
                return true;
        }
    }

    private void stopRecording(boolean cancel) {
        if (mRecordingFeed == null) {
            return;
        }
        BinderFeed feed = mRecordingFeed;
        // Cleared before stopping, so an up followed by a cancel stops the recording only once.
        mRecordingFeed = null;
        AudioRecorder.getInstance().stop(cancel);
        if (cancel) {
            if (mPresenter != null) {
                // A cancelled recording deletes the feed that was created for it.
                mPresenter.deleteFeed(feed, false);
            }
            return;
        }
        // E.g. pressed at 100000 ms and released at 104500 ms gives 4500 ms.
        long duration = SystemClock.elapsedRealtime() - mRecordStartTime;
        if (mPresenter != null) {
            mPresenter.sendVoiceMessage(feed, AudioRecorder.getInstance().getRecordAbsPath(), duration, null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as for an interrupted request, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == REQUEST_WRITE_STORAGE && granted && mDownloadFeed != null) {
            downloadFeed(mDownloadFeed);
        }
    }

    // ================== ChatView =====================//

    @Override
    public void navigateToMeet(String meetId) {
        Navigator.navigateToMeet(getActivity(), new Bundle());
    }

    @Override
    public void updateTypingIndicator(BinderMember member, long timeStamp) {
        if (mTypingView == null || member == null) {
            return;
        }
        mTypingView.setText(getString(R.string.chat_is_typing, UserNameUtil.getDisplayName(member)));
        mTypingView.setVisibility(View.VISIBLE);
        // Each indication restarts the 5000 ms timer: indications at 0 s and 3 s keep the text up
        // until 8 s.
        mHandler.removeCallbacks(mHideTyping);
        mHandler.postDelayed(mHideTyping, TYPING_SHOW_MS);
    }

    @Override
    public void notifyItemsAdded(List<BinderFeed> items) {
        if (mAdapter == null || items == null) {
            return;
        }
        // New feeds are appended and the list jumps to the newest.
        mAdapter.addAll(items);
        mAdapter.notifyDataSetChanged();
        scrollToBottom();
    }

    @Override
    public void notifyItemsUpdated(List<BinderFeed> items) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemsDeleted(List<BinderFeed> items) {
        if (mAdapter == null || items == null) {
            return;
        }
        // All feeds are removed before a single refresh of the list.
        for (BinderFeed feed : items) {
            mAdapter.deleteFeed(feed);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyListDataChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshBinderMembers(List<BinderMember> members) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showBinderEmail(String emailUpLoadAddress) {
        Bundle args = new Bundle();
        args.putString(BinderEmailFragment.ARG_BINDER_EMAIL, emailUpLoadAddress);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), BinderEmailFragment.class.getName(), args, "binder_email_fragment");
    }

    @Override
    public void onPageRequestPublicViewUrlSuccess(BinderFeed page, String url, String shortUrl, String msg) {
        // The presenter gets the first chance to use the link; only when it declines does the
        // share sheet open, with the feed's pages as the source.
        if (mPresenter != null && !mPresenter.handleShareResource(url, shortUrl, msg)) {
            showShareOptions(page.getPages(), url);
        }
    }

    @Override
    public void onPageRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
        if (mPresenter != null && !mPresenter.handleShareResourceFailed(errorCode, errorMessage)) {
            UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.chat_failed_to_get_link);
        }
    }

    @Override
    public void setListItems(List<BinderFeed> items) {
        if (mAdapter == null) {
            return;
        }
        // Replaces the whole adapter content, then shows the newest feed.
        mAdapter.initWithOriginalFeeds(items);
        mAdapter.notifyDataSetChanged();
        scrollToBottom();
    }

    @Override
    public void scrollToFeed(BinderFeed target) {
        if (mAdapter == null || target == null || mListView == null) {
            return;
        }
        // getPosition looks in the full feed list; a feed that is not displayed yet is revealed up
        // to that position before its display position is read.
        int position = mAdapter.getPosition(target.getId());
        if (position != -1 && !mAdapter.isShown(position)) {
            mAdapter.showToPosition(position);
            mAdapter.notifyDataSetChanged();
        }
        int displayPosition = mAdapter.getDisplayPosition(target.getId());
        // -1 means the feed is not displayed, so the list stays where it is.
        if (displayPosition != -1) {
            mListView.setSelection(displayPosition);
        }
    }

    @Override
    public void addLoadingFootView() {
        if (mListView != null && mListView.getFooterViewsCount() == 0) {
            // Added only when absent, so repeated calls don't stack spinners; false makes it
            // unselectable.
            mListView.addFooterView(mLoadingFooter, null, false);
        }
    }

    @Override
    public void removeLoadingFootView() {
        // Removing only when a footer exists keeps repeated calls harmless.
        if (mListView != null && mListView.getFooterViewsCount() > 0) {
            mListView.removeFooterView(mLoadingFooter);
        }
    }

    /**
     * shouldNavigate carries whether the copy landed in the binder that is open; only a copy to
     * another binder offers the jump there.
     */
    @Override
    public void onCopyFeedResourceSuccess(UserBinder binder, boolean shouldNavigate) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
        // The jump also requires the enable_jump_after_copy_resource flag and a delegate.
        if (!shouldNavigate && mDelegate != null && Flaggr.getInstance().isEnabled(R.bool.enable_jump_after_copy_resource)) {
            mDelegate.openTargetBinderAfterCopied(binder);
        }
    }

    @Override
    public void onCopyFeedResourceFailed() {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_copy);
    }

    @Override
    public void startRecording(BinderFeed feed) {
        if (feed == null) {
            return;
        }
        // The start time is taken just before the recorder starts so the duration covers the whole
        // recording.
        mRecordingFeed = feed;
        mRecordStartTime = SystemClock.elapsedRealtime();
        AudioRecorder.getInstance().start();
    }

    @Override
    public void refreshSendChatUI(boolean enabled) {
        if (mSendBar != null) {
            // When sending is not allowed, the whole send bar is hidden rather than disabled.
            mSendBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void addPageButtonClicked() {
        if (mAddPageContainer != null) {
            mAddPageContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateListUI() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResourceRequestPublicViewUrlSuccess(BinderFeed feed, String url, String shortUrl, String code) {
        // As with pages, the presenter may take the link; otherwise the share sheet opens with the
        // feed itself as the source.
        if (mPresenter != null && !mPresenter.handleShareResource(url, shortUrl, code)) {
            showShareOptions(feed, url);
        }
    }

    @Override
    public void onResourceRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
        if (mPresenter != null && !mPresenter.handleShareResourceFailed(errorCode, errorMessage)) {
            UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.chat_failed_to_get_link);
        }
    }

    @Override
    public void onRequestDownloadUrlSuccess(String downloadUrl, String feedId) {
        DownloadUtils.download(getActivity(), Uri.parse(downloadUrl), feedId);
    }

    @Override
    public void onRequestDownloadUrlFailed(int errorCode, String feedId) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.chat_failed_to_download);
    }

    private void showShareOptions(Object source, String url) {
        // The helper is a shared instance, so its previous state is cleared before this activity,
        // provider and source are set. The presenter must also implement PageElementsDataProvider.
        PageFeedShareHelper.getInstance().cleanup();
        PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
        PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) mPresenter);
        PageFeedShareHelper.getInstance().setSource(source);
        PageFeedShareHelper.getInstance().showShareOptions(true, false, url, 3);
    }

    private void scrollToBottom() {
        // An empty list is skipped, since the last index would be -1.
        if (mListView != null && mAdapter != null && mAdapter.getCount() > 0) {
            mListView.setSelection(mAdapter.getCount() - 1);
        }
    }

    // ================== List rows =====================//

    @Override
    public void onItemClick(ChatListViewAdapter.ChatListViewAdapterNotificationType type, DecoratedFeed feed, View v, Object data) {
        // Null when the row carries no feed; each case that needs it checks.
        BinderFeed original = feed != null ? feed.getOriginalFeed() : null;
        switch (type) {
            // Page-like rows all open the page view; openFeedInPageView picks the mode from the
            // type.
            case PAGE:
            case COMMENT:
            case ANNOTATE:
            case EDIT:
            case NOTE:
                openFeedInPageView(type, original);
                break;
            case AVATAR:
                if (mPresenter != null && original != null) {
                    mPresenter.handleUserProfile(original.getActor());
                }
                break;
            case TODO:
                if (mDelegate != null && data instanceof BinderTodo) {
                    mDelegate.openTodo((BinderTodo) data);
                }
                break;
            case TODO_ACTIVITIES:
                if (mDelegate != null && data instanceof BinderTodo) {
                    mDelegate.openTodoActivities((BinderTodo) data);
                }
                break;
            case BEGINNING_ADD_MEMBERS:
                if (mDelegate != null && mBinderObject != null) {
                    mDelegate.addTeamMembers(mBinderObject);
                }
                break;
            case BEGINNING_EMAIL_TO_BINDER:
                if (mPresenter != null) {
                    mPresenter.requestBinderEmailAddress();
                }
                break;
            case BEGINNING_EDIT:
                if (mUserBinder != null) {
                    BinderDescriptionEditorFragment editor = BinderDescriptionEditorFragment.newInstance(mUserBinder.getDescription());
                    // The editor gets the presenter so it can apply the edited description itself.
                    editor.setChatPresenter(mPresenter);
                    editor.show(getChildFragmentManager(), "binder_description_editor");
                }
                break;
            case JOIN_MEET:
                // Joining is offered only when this binder is a meet.
                if (mPresenter != null && mUserBinder != null && mUserBinder.isMeet()) {
                    mPresenter.joinMeet(mUserBinder);
                }
                break;
            case UNFAVORITE:
                if (mPresenter != null && original != null) {
                    mPresenter.setFavorite(original, false);
                }
                break;
            case CANCEL_UPLOADING:
                if (mPresenter != null && original != null) {
                    mPresenter.cancelUploading(original);
                }
                break;
            case CONTAINER_LONG:
                // The long-pressed feed is read from the view's tag, not from the feed argument.
                if (v != null && v.getTag() instanceof DecoratedFeed) {
                    showFeedMenu(v, (DecoratedFeed) v.getTag());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressbarUpdate(ProgressBar pb, TextView progress, boolean recordDuration) {
    }

    private void openFeedInPageView(ChatListViewAdapter.ChatListViewAdapterNotificationType type, BinderFeed feed) {
        if (feed == null || mBinderObject == null) {
            return;
        }
        // The first page wins; a feed with neither page nor file opens nothing.
        EntityBase target = feed.getFirstPage();
        if (target == null) {
            target = feed.getFile();
        }
        if (target == null) {
            return;
        }
        switch (type) {
            case COMMENT:
                Navigator.navigateToCommentAtPageView(getActivity(), mBinderObject, null, target);
                break;
            case ANNOTATE:
                Navigator.navigateToAnnotationAtPageView(getActivity(), mBinderObject, target, false);
                break;
            case EDIT:
                Navigator.navigateToEditAtPageView(getActivity(), mBinderObject, target, false);
                break;
            // PAGE and NOTE open the plain page view.
            default:
                Navigator.navigateToPageView(getActivity(), mBinderObject, target);
                break;
        }
    }

    private void showFeedMenu(View anchor, DecoratedFeed feed) {
        BinderFeed original = feed.getOriginalFeed();
        if (original == null) {
            return;
        }
        int buttons = ChatPopupMenu.BTN_FAVORITE;
        if (feed.isChatFeed()) {
            buttons |= ChatPopupMenu.BTN_COPY;
        }
        if (feed.hasResource() || feed.isPageFeed()) {
            buttons |= ChatPopupMenu.BTN_SHARE | ChatPopupMenu.BTN_DOWNLOAD;
        }
        if (mPresenter != null && mPresenter.canWrite()) {
            buttons |= ChatPopupMenu.BTN_TODO;
            if (original.isSentFromMyself()) {
                buttons |= ChatPopupMenu.BTN_DELETE;
            }
        }
        ChatPopupMenu menu = new ChatPopupMenu(anchor);
        // The tag comes back as the second argument of onButtonClick.
        menu.setTag(feed);
        menu.setListener(this);
        menu.addButtons(buttons);
        menu.show();
    }

    @Override
    public void onButtonClick(int whichButton, Object tag) {
        if (!(tag instanceof DecoratedFeed) || mPresenter == null) {
            return;
        }
        BinderFeed feed = ((DecoratedFeed) tag).getOriginalFeed();
        switch (whichButton) {
            case ChatPopupMenu.BTN_COPY: {
                // "Copy to": the picked binder comes back as event 114, which forwards the text there.
                Bundle args = new Bundle();
                // Null when no binder object exists, as when the arguments had no binder.
                args.putString("sourceBoardId", mBinderObject == null ? null : mBinderObject.getObjectId());
                args.putInt("action_id", ActionEvent.ACTION_COPY_CHAT_TO);
                args.putString("data", getFeedText(feed));
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), ForwardBinderFragment.class, args);
                break;
            }
            case ChatPopupMenu.BTN_DELETE:
                // Feeds that carry a page are deleted as page feeds; others by plain feed
                // deletion.
                if (feed.getFirstPage() != null) {
                    mPresenter.deletePageFeed(feed);
                } else {
                    mPresenter.deleteFeed(feed, false);
                }
                break;
            case ChatPopupMenu.BTN_TODO: {
                String text = getFeedText(feed);
                if (!TextUtils.isEmpty(text)) {
                    mPresenter.createBinderTodoWithMessage(text);
                } else {
                    mPresenter.addToDoWithFeedResource(feed, feed.getResourceName());
                }
                break;
            }
            case ChatPopupMenu.BTN_SHARE: {
                BinderResource resource = feed.getResource();
                if (resource != null) {
                    // Feeds with a resource share that resource's link; the others share their
                    // page link.
                    mPresenter.fetchPublicViewUrlForShare(feed, resource);
                } else {
                    mPresenter.requestPagePublicViewUrlForShare(feed);
                }
                break;
            }
            case ChatPopupMenu.BTN_DOWNLOAD:
                // Remembered before the permission check so a grant can resume the download in
                // onRequestPermissionsResult.
                mDownloadFeed = feed;
                if (AndroidUtils.isPermissionDenied(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (mDelegate != null) {
                        mDelegate.requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
                    }
                } else {
                    downloadFeed(feed);
                }
                break;
            case ChatPopupMenu.BTN_FAVORITE:
                // Flips the feed's current favorite state.
                mPresenter.setFavorite(feed, !feed.isFavorite());
                break;
            default:
                break;
        }
    }

    private String getFeedText(BinderFeed feed) {
        BinderComment comment = feed.getBinderComment();
        return comment != null ? comment.getText() : null;
    }

    private void downloadFeed(BinderFeed feed) {
        // Cleared first so a later permission result does not download this feed again.
        mDownloadFeed = null;
        // DownloadUtils decides between the resource and the pages; either callback asks the
        // presenter for the download URL.
        DownloadUtils.downloadByFeed(getActivity(), (PageElementsDataProvider) mPresenter, feed, new DownloadUtils.OnDownloadCallback() {
            @Override
            public void onDownloadResource(String url, BinderResource resource) {
                if (mPresenter != null) {
                    mPresenter.requestDownloadUrl(url, resource);
                }
            }

            @Override
            public void onDownloadPages(String url, List<BinderPage> pages, boolean isOriginal) {
                if (mPresenter != null) {
                    mPresenter.requestDownloadUrl(url, pages, isOriginal);
                }
            }
        });
    }
}
