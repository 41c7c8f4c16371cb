package com.belrazo.binder.ui.conversation;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.OnSwipeActionListener;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.local.LocalFileExplorerFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.meetoption.MeetOptionFragment;
import com.belrazo.binder.ui.conversation.settings.AbsBinderSettingsFragment;
import com.belrazo.binder.ui.conversation.settings.BinderSettingsFragment;
import com.belrazo.binder.ui.conversation.settings.ConversationSettingsFragment;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.FilesFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.importer.RepositoriesFragment;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.notification.MXNotificationHelper;
import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.todo.TodoFragment;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.binder.ui.todo.detail.comment.TodoCommentsFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.CameraUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MXFileUtil;
import com.belrazo.binder.ui.util.MXTypefaceUtils;
import com.belrazo.binder.ui.util.PageSourceHelper;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.webclip.WebClipFragment;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.binder.ui.xeagent.XeAgentLoginFragment;
import com.belrazo.binder.ui.xeagent.XeAgentManager;

import icepick.Icepick;
import icepick.State;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hosts the chat, files, todo and meet tabs of a binder.
 */
public class BinderFragment extends MvpFragment<BinderPresenter> implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        OnSwipeActionListener, MXActivity.IBackPressedListener, BinderView, ConversationModelDelegate, FileImportFragment.OnFileImportEntryListener, PageSourceHelper.PageSourceCallback {

    public static final String TAG = "binder_fragment";

    private static final Logger logger = LoggerFactory.getLogger(BinderFragment.class);

    /**
     * The binder this screen shows, built in onCreate from the wrapped "UserBinderVO" argument.
     * Its id feeds notification clearing, search, settings, invites and the meet callbacks.
     */
    private UserBinder binder;
    private RadioGroup tabRadioGroup;
    private RadioButton chatRadioButton;
    private RadioButton filesRadioButton;
    private RadioButton todoRadioButton;
    private RadioButton meetRadioButton;
    private TextView titleView;
    private ImageButton moreButton;
    /**
     * Pages are the container views collected in onViewCreated. A pager position is not a TAB_
     * constant, because the set and order of pages depend on branding and a flag.
     */
    private ViewPager viewPager;
    private View meetContainer;
    private DrawerLayout drawerLayout;
    /**
     * Holds the fixed page list. selectTab uses indexOf and the page listener uses getViewAt to
     * convert between logical tabs and pager positions.
     */
    private ViewPagerAdapter pagerAdapter;
    private ImageButton backButton;

    private ChatFragment chatFragment;
    private TodoFragment todoFragment;
    private MeetOptionFragment meetOptionFragment;
    private FilesFragment filesFragment;
    private TodoDetailFragment todoDetailFragment;
    private View contentView;

    public static final int TAB_NONE = -1;
    public static final int TAB_CHAT = 0;
    public static final int TAB_FILES = 1;
    public static final int TAB_TODO = 2;
    public static final int TAB_MEET = 3;

    /**
     * Saved and restored by Icepick. On a fresh create it is set from the arguments in onCreate,
     * and selectTab updates it on every tab change. restoreSelectedTab and onBack read it.
     */
    @State int mSelectedTab = TAB_CHAT;
    /**
     * Expanded state of the tablet left button. onClick toggles it on the back button,
     * setLeftBtnState sets it from outside, and updateExpandIcon shows it only in a standalone
     * layout on tablets.
     */
    @State public boolean mIsExpanded;

    private BinderTodo pendingTodo = null;

    /**
     * Receives expand and collapse events from the back button. When it is null and no SDK
     * listener is set, the back button finishes the activity instead.
     */
    private ChatPageFragmentLeftBtnCallback leftBtnCallback;

    @Override
    public void onSwipe(int dir) {

        switch (dir) {
            case 1:
                if(getCurrentTabItem() == BinderFragment.TAB_MEET){
                    selectTab(BinderFragment.TAB_TODO);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Interface for notifying the expand event when the left btn in tablet UI clicked
     */
    public interface ChatPageFragmentLeftBtnCallback {
        /**
         * Called from onClick when the back button is tapped while mIsExpanded is false, just
         * before mIsExpanded becomes true.
         */
        void onLeftBtnClickedExpand();

        /**
         * Called from onClick when the back button is tapped while mIsExpanded is true, just
         * before it becomes false.
         */
        void onLeftBtnClickedCollapse();
    }


    /**
     * Keeps a single listener, so a later call replaces the earlier one. Passing null makes the
     * back button take the finish branch when no SDK listener is set.
     */
    public void setLeftBtnClickedListener(ChatPageFragmentLeftBtnCallback listener) {
        leftBtnCallback = listener;
    }

    /**
     * Asks whether to open the binder that content was copied into. The target is copied into a
     * UserBinderVO and wrapped with Parceler into the dialog extras under "UserBinderVO".
     * onClickPositive reads it back by matching the dialog tag. This fragment listens to both
     * buttons, but only the positive one acts. A null target logs and shows no dialog.
     */
    @Override
    public void openTargetBinderAfterCopied(UserBinder targetBinder) {
        if (targetBinder == null) {
            logger.error("openTargetBinderAfterCopied(), target binder is null");
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String message = ApplicationDelegate.getString(R.string.do_you_want_to_jump_to_the_destination_binder);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Jump, this);
        builder.setNegativeButton(R.string.NO, this);
        Bundle bundle = new Bundle();
        UserBinderVO userBinderVO = new UserBinderVO();
        userBinderVO.copyFrom(targetBinder);
        bundle.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
        builder.setExtras(bundle);
        super.showDialog(builder.create(), "jump_to_target_binder");
    }

    @Override
    public void requestPermission(@NonNull String[] permissions, int requestCode) {
        // Goes through the fragment rather than the activity, so the result reaches
        // onRequestPermissionsResult here and is then forwarded to the child fragments.
        super.requestPermissions(permissions, requestCode);
    }

    /**
     * Every result is passed to whichever of the chat and files fragments exist. After that, each
     * code this fragment's own flows use re-runs the waiting action, but only when the first
     * result is a grant. An empty grantResults array, as from a cancelled request, re-runs
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (chatFragment != null) {
            chatFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if(filesFragment != null){
            filesFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        switch (requestCode) {
            // Nothing is resumed here for audio; the chat and files fragments already received
            // this result above.
            case AppDefs.REQUEST_CODE_RECORD_AUDIO_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
            case AppDefs.REQUEST_CODE_TAKE_PHOTO_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                }
                break;
            case AppDefs.REQUEST_CODE_TAKE_VIDEO_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takeVideo();
                }
                break;
            // openLocalStorage is called again after a grant and, with the permission now held,
            // goes on to open the local file explorer.
            case AppDefs.REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openLocalStorage();
                }
                break;
            case AppDefs.REQUEST_CODE_ACCESS_FINE_LOCATION_PERMISSION:
                // 111 is the code openLocation() uses for ACCESS_FINE_LOCATION.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openLocation();
                }
                break;
            case AppDefs.REQUEST_CODE_PICK_VIDEO_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickVideos();
                }
                break;
            // A grant here resumes with the single-photo system picker (false), not the in-app
            // multi-photo picker that file entry id 12 opens.
            case AppDefs.REQUEST_CODE_PICK_PHOTOS_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickPhotos(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Acts only on the dialog tagged "jump_to_target_binder"; other tags are ignored. It unwraps
     * the VO stored by openTargetBinderAfterCopied from the dialog's arguments and navigates to
     * that binder. A missing VO logs and stops.
     */
    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("jump_to_target_binder".equals(tag)) {
            UserBinderVO userBinderVO = (UserBinderVO)Parcels.unwrap(
                    dialog.getArguments().getParcelable("UserBinderVO"));
            if (userBinderVO == null) {
                logger.error("Jump to the target binder, target binder is null");
                return;
            }
            Navigator.navigateToBinder(getActivity(), userBinderVO.toUserBinder());
        }
    }

    /**
     * Icepick restores mSelectedTab and mIsExpanded first. On a fresh start only, the starting tab
     * comes from "arg_jump_to_tab" if present, otherwise from the target-view key (default chat).
     * The presenter is created and given the binder before any view exists.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Icepick.restoreInstanceState(this, savedInstanceState);

        Bundle args = getArguments();

        // The arguments must be present and must carry the wrapped UserBinderVO; vo.toUserBinder()
        // on the next line runs with no null check.
        UserBinderVO vo = Parcels.unwrap(args.getParcelable("UserBinderVO"));

        binder = vo.toUserBinder();

        logger.info("Open binder: {}", binder.getBinderId());

        mPresenter = new BinderPresenterImpl();
        mPresenter.initialize(binder);

        // When the fragment is recreated, savedInstanceState is non-null, so the tab restored by
        // Icepick wins over the arguments.
        if (savedInstanceState == null) {
            if (args.containsKey("arg_jump_to_tab")) {
                mSelectedTab = args.getInt("arg_jump_to_tab");
            } else {
                // Get start tab argument and update current selected tab
                mSelectedTab = getTargetTab();
            }
            // Tells the SDK meet callback that meet is not selected, unless the starting tab is
            // meet itself (notifyMeetTabUnselected checks mSelectedTab).
            notifyMeetTabUnselected();
        }

        if(args.containsKey("BinderTodoVO")) {
            BinderTodoVO todoVO = Parcels.unwrap(args.getParcelable("BinderTodoVO"));
            if(todoVO != null) {
                pendingTodo = todoVO.toBinderTodo();
            }
        }
        // Clean any notifications.
        MXNotificationHelper.clearNotificationByBinderId(binder.getBinderId());

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers this binder with the application delegate while the fragment is started;
        // onStop sets the opened binder back to null.
        if(binder != null){ ApplicationDelegate.getInstance().setOpenedBinder(binder); }
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationDelegate.getInstance().setOpenedBinder(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pendingTodo = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the @State fields (mSelectedTab, mIsExpanded) so that onCreate can restore them.
        Icepick.saveInstanceState(this, outState);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // On a phone inside BinderActivity, the caller's inflater is used. On tablets, or in any
        // other host activity, the layout is inflated through a clone themed with MXTheme, so it
        // gets that theme whatever the host's theme is.
        if (!AndroidUtils.isTablet(getActivity()) && !isStandaloneLayout()) {
            mRootView = inflater.inflate(R.layout.fragment_conversation, container, false);
        } else {
            Context contextTheme = new ContextThemeWrapper(getActivity(), R.style.MXTheme);
            LayoutInflater themeInflater = inflater.cloneInContext(contextTheme);
            mRootView = themeInflater.inflate(R.layout.fragment_conversation, container, false);
        }

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        drawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        // The end drawer cannot be opened by a swipe. onTaskClick opens it in code and onBack
        // closes it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        moreButton = (ImageButton) view.findViewById(R.id.btn_binder_more);
        moreButton.setOnClickListener(this);
        // Hidden until the presenter calls showBinderSetting(true).
        moreButton.setVisibility(View.GONE);

        backButton = (ImageButton)view.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        ImageButton btnSearch = (ImageButton)view.findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(this);

        titleView = (TextView) view.findViewById(R.id.tv_title);
        titleView.setOnClickListener(this);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setHorizontallyScrolling(true);
        MXTypefaceUtils.applyBoldFont(getContext(), titleView);
        titleView.setLines(1);
        if (AndroidUtils.isTablet(getActivity())) {
            titleView.setGravity(Gravity.CENTER);
        }

        tabRadioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        chatRadioButton = (RadioButton) view.findViewById(R.id.btn_chat);
        filesRadioButton = (RadioButton) view.findViewById(R.id.btn_files);
        if (Branding.getInstance().hasTodo()) {
            todoRadioButton = (RadioButton) view.findViewById(R.id.btn_todo);
            todoRadioButton.setVisibility(View.VISIBLE);
        } else {
            todoRadioButton = (RadioButton) view.findViewById(R.id.btn_todo);
            todoRadioButton.setVisibility(View.GONE);
        }
        meetRadioButton = (RadioButton) view.findViewById(R.id.btn_meet);
        meetRadioButton.setVisibility(isMeetEnabled() ? View.VISIBLE : View.GONE);

        tabRadioGroup.setOnCheckedChangeListener(this);

        viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager.setBackgroundColor(Color.WHITE);
        // Three offscreen pages keep all four possible pages alive. The adapter never removes a
        // page anyway, since destroyItem does nothing.
        viewPager.setOffscreenPageLimit(3);

        meetContainer = view.findViewById(R.id.meet_container);

        List<View> views = new ArrayList<>();
        views.add(view.findViewById(R.id.chat_container));

        if (Flaggr.getInstance().isEnabled(R.bool.reverse_files_todo)) {
            if (Branding.getInstance().hasTodo()) {
                views.add(view.findViewById(R.id.todo_container));
            }
            views.add(view.findViewById(R.id.files_container));
        } else {
            views.add(view.findViewById(R.id.files_container));
            if (Branding.getInstance().hasTodo()) {
                views.add(view.findViewById(R.id.todo_container));
            }
        }

        if (isMeetEnabled()) {
            views.add(meetContainer);
        }

        pagerAdapter = new ViewPagerAdapter(views);
        viewPager.setAdapter(pagerAdapter);
        // Keeps the radio buttons in step with swipes. Checking a button fires onCheckedChanged
        // and then selectTab, which finds the pager already at that position and does not move it
        // again.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Set while the pager settles after a swipe; onPageSelected then notifies the meet tab itself
            private boolean isSettling = false;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The listener can fire while these are still unset, so it returns early in that
                // case.
                if (pagerAdapter == null || tabRadioGroup == null) {
                    return;
                }
                View v = pagerAdapter.getViewAt(position);
                if (v != null) {
                    int id = v.getId();
                    if (id == R.id.chat_container) {
                        chatRadioButton.setChecked(true);
                        // Leaving the meet page removes the click listener that
                        // notifyMeetTabSelected puts on the meet button, so taps there stop
                        // sending re-notifications.
                        meetRadioButton.setOnClickListener(null);
                    } else if (id == R.id.files_container) {
                        filesRadioButton.setChecked(true);
                        meetRadioButton.setOnClickListener(null);
                    } else if (id == R.id.todo_container) {
                        todoRadioButton.setChecked(true);
                        meetRadioButton.setOnClickListener(null);
                    } else if (id == R.id.meet_container) {
                        // Checking meet runs selectTab(TAB_MEET), which sets mSelectedTab before
                        // calling notifyMeetTabUnselected, so that call sends nothing before the
                        // selected notification below.
                        meetRadioButton.setChecked(true);
                        notifyMeetTabSelected();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // isSettling is true when the pager came to rest after a fling, and in that case
                // onPageSelected has already sent the meet notification. Only a drag that stops
                // on the meet page without settling notifies here.
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        // currentViewIndex returns the logical tab of the visible page, so this
                        // test holds whatever pager position meet occupies.
                        if (currentViewIndex() == TAB_MEET && !isSettling) {
                            notifyMeetTabSelected();
                        }
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        isSettling = false;
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        isSettling = true;
                        break;
                    default:
                        break;
                }

            }
        });

        // Sets the tablet back icon from mIsExpanded, which Icepick may have restored in onCreate.
        updateExpandIcon();

        initTodoDetailFragment();

        // With nav customization enabled, the bar and its four controls use the nav colors;
        // otherwise they use the general branding color and its foreground.
        if (OrgBranding.getInstance().isNavCustomizeEnabled()) {
            view.findViewById(R.id.action_bar).setBackgroundColor(OrgBranding.getInstance().getNavBgColor());
            backButton.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());
            titleView.setTextColor(OrgBranding.getInstance().getNavFgColor());
            btnSearch.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());
            moreButton.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());
        } else {
            view.findViewById(R.id.action_bar).setBackgroundColor(OrgBranding.getInstance().getBrandingColor());
            backButton.setColorFilter(OrgBranding.getInstance().getBrandingForegroundColorFilter());
            titleView.setTextColor(OrgBranding.getInstance().getBrandingForegroundColor());
            btnSearch.setColorFilter(OrgBranding.getInstance().getBrandingForegroundColorFilter());
            moreButton.setColorFilter(OrgBranding.getInstance().getBrandingForegroundColorFilter());
        }

        contentView = view.findViewById(R.id.content);
        // Each time the content's top edge moves, the SDK header callback gets the new top and the
        // view's on-screen y. The callback is looked up on each layout, so one registered later
        // still gets called.
        contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (top != oldTop && MXUICustomizer.getOnHeaderBarHeightChangedCallback() != null) {
                    int[] loc = new int[2];
                    contentView.getLocationOnScreen(loc);
                    MXUICustomizer.getOnHeaderBarHeightChangedCallback().onHeightChanged(top, loc[1]);
                }
            }
        });

        // Hands control to the presenter last, after all views and listeners exist.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    /**
     * A BinderView callback. Checking the saved tab's button goes through onCheckedChanged to
     * selectTab, which creates that tab's child fragment when the check changes. The title comes
     * from the binder's display title.
     */
    @Override
    public void initView() {
        restoreSelectedTab();

        updateTitle();

        // pendingTodo is not cleared here, so every call to initView opens it in the drawer again.
        if(pendingTodo != null) {
            onTaskClick(pendingTodo);
        }
    }

    /**
     * Set title of Chat board
     * @param title The title of the chat board
     */
    @Override
    public void setTitle(String title) {
        // Presenter-supplied title. It replaces the display title set by updateTitle and does
        // nothing before the view exists.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Uses BinderUtil's display title for the binder. It needs both the binder and the title view.
     */
    private void updateTitle() {
        if(binder != null && titleView != null) {
            titleView.setText(BinderUtil.getDisplayTitle(binder));
        }
    }

    /**
     * Whether the branding allows starting a meet from a binder.
     * @return The meet tab will be not hidden or not.
     */
    private boolean isMeetEnabled() {
        return Branding.getInstance().hasStartMeetFromBinder();
    }

    /**
     * The SDK expand listener is looked up on every click. For the back button, that listener,
     * when set, handles the tap alone. Otherwise a phone inside BinderActivity, or the case with
     * neither listener, finishes the activity. Otherwise the button toggles expand and collapse.
     * Example: tablet, standalone layout, callback set, mIsExpanded false gives
     * onLeftBtnClickedExpand, then the collapse icon, then mIsExpanded true.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onClick(View view) {
        int id = view.getId();
        View.OnClickListener sdkListener = MXUICustomizer.getOnChatExpandButtonListener();

        if (R.id.btn_back == id) {
            AndroidUtils.hideSoftKeyboard(view.getContext(), view);
            if (sdkListener != null) {
                sdkListener.onClick(new View(getActivity()));
                return;
            } else if ((AndroidUtils.isPhone(getActivity()) && !isStandaloneLayout())
                    || (sdkListener == null && leftBtnCallback == null)) {
                AndroidUtils.hideSoftKeyboard(view.getContext(), view);
                // The timeline is opened before finishing only when the business server provider's
                // user agent equals this exact string. finish() runs either way.
                String userAgent = ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent();
                if ("Belrazo Android".equals(userAgent)) {
                    Navigator.navigateToTimeline(getContext(), null);
                }
                getActivity().finish();
            } else if (mIsExpanded) {
                if (leftBtnCallback != null) {
                    leftBtnCallback.onLeftBtnClickedCollapse();
                }
                if (AndroidUtils.isTablet(getActivity())) {
                    setBackButtonImage(R.drawable.pages_thumb_expand);
                }
                mIsExpanded = false;
            } else {
                if (leftBtnCallback != null) {
                    leftBtnCallback.onLeftBtnClickedExpand();
                }
                if (AndroidUtils.isTablet(getActivity())) {
                    setBackButtonImage(R.drawable.pages_thumb_collapse);
                }
                mIsExpanded = true;
            }
        } else if (R.id.btn_binder_more == id) {
            AndroidUtils.hideSoftKeyboard(view.getContext(), view);
            showBinderSettings();
        } else if (R.id.btn_meet == id) {

        } else if (R.id.btn_search == id) {
            // Navigator takes a BinderObject, so the binder id is wrapped in a new one; this local
            // shadows the binder field.
            BinderObject binder = new BinderObject();
            binder.setObjectId(this.binder.getBinderId());
            Navigator.navigateToBinderSearch(getActivity(), binder);
        } else if (R.id.tv_title == id) {
            // Tapping the title closes the screen only on phones, where an SDK listener takes
            // precedence. On tablets the tap does nothing.
            if (AndroidUtils.isPhone(getActivity())) {
                AndroidUtils.hideSoftKeyboard(view.getContext(), view);
                if (sdkListener != null) {
                    sdkListener.onClick(new View(getActivity()));
                    return;
                }
                getActivity().finish();
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (checkedId == R.id.btn_chat) {
            selectTab(TAB_CHAT);
        } else if (checkedId == R.id.btn_files) {
            selectTab(TAB_FILES);
        } else if (checkedId == R.id.btn_todo) {
            selectTab(TAB_TODO);
        } else if (checkedId == R.id.btn_meet) {
            selectTab(TAB_MEET);
        }
    }

    /**
     * Ignores TAB_NONE. Moves the pager only when the tab's page exists and differs from the
     * current one, so a call from onPageSelected does not move it again. Then it records the tab,
     * sends the meet "unselected" event when needed, creates the tab's child fragment on first use
     * and gives every existing child its visibility hint.
     */
    private void selectTab(int viewIndex) {
        if (viewIndex == TAB_NONE) {
            return;
        }
            UIDevice.hideSoftKeyboard(getActivity());
        if (viewPager != null) {
            int oldItem = viewPager.getCurrentItem();
            int position = pagerAdapter.indexOf(mRootView.findViewById(containerIdOf(viewIndex)));
            if (position >= 0 && oldItem != position) {
                viewPager.setCurrentItem(position);
            }
        }
        mSelectedTab = viewIndex;
        // Runs after mSelectedTab is set, so choosing meet sends nothing. Every other tab sends
        // the unselected event, even when meet was not the previous tab.
        notifyMeetTabUnselected();
        logger.info("Switch to tab: {}", mSelectedTab);

        if (chatFragment == null && viewIndex == TAB_CHAT) {
            initChatFragment();
        }
        if (chatFragment != null) {
            chatFragment.setUserVisibleHint(viewIndex == TAB_CHAT);
            // The delegate is set on every call, which also covers a chat fragment found again
            // after recreation. initChatFragment sets it only on a new one.
            chatFragment.setDelegate(this);
        }

        if (filesFragment == null && viewIndex == TAB_FILES) {
            initFilesFragment();
        }
        if (filesFragment != null) {
            filesFragment.setUserVisibleHint(viewIndex == TAB_FILES);
        }

        if(todoFragment == null && viewIndex == TAB_TODO) {
            initTodoFragment();
        }
        if (todoFragment != null) {
            todoFragment.setUserVisibleHint(viewIndex == TAB_TODO);
        }

        // When the SDK meet callback is registered, the option fragment is hidden right after it
        // is added, so the meet page shows no option UI of its own.
        if (meetOptionFragment == null && viewIndex == TAB_MEET) {
            initMeetFragment();
            if (MXUICustomizer.getMeetTabSelectedCallback() != null) {
                getChildFragmentManager().beginTransaction().hide(meetOptionFragment).commit();
            }
        }
        if (meetOptionFragment != null) {
            meetOptionFragment.setUserVisibleHint(viewIndex == TAB_MEET);
        }

    }



    private void setBackButtonImage(int resId) {
        // Does nothing before the view exists or for a non-positive resource id.
        if (backButton != null && resId > 0) {
            backButton.setImageResource(resId);
        }
    }

    /**
     * Lets the host set the expanded state. Only the icon changes, and only on tablets in a
     * standalone layout.
     */
    public void setLeftBtnState(boolean state) {
        mIsExpanded = state;
        updateExpandIcon();
    }

    /**
     * Checks the button for the saved tab, which fires onCheckedChanged and then selectTab.
     * TAB_NONE or any other value checks nothing.
     */
    private void restoreSelectedTab() {
        logger.info("The initial selected tab is: {}", mSelectedTab);
        if (mSelectedTab == TAB_FILES) {
            filesRadioButton.setChecked(true);
        } else if (mSelectedTab == TAB_CHAT) {
            chatRadioButton.setChecked(true);
        } else if(mSelectedTab == TAB_TODO) {
            todoRadioButton.setChecked(true);
        } else if (mSelectedTab == TAB_MEET) {
            meetRadioButton.setChecked(true);
        }
    }

    /**
     * Phones keep the current icon. A tablet inside BinderActivity always shows the collapse icon.
     * A standalone tablet shows collapse when expanded and expand otherwise.
     */
    private void updateExpandIcon() {
        if (AndroidUtils.isTablet(getActivity())) {
            if (!isStandaloneLayout()) {
                setBackButtonImage(R.drawable.pages_thumb_collapse);
            } else {
                if (mIsExpanded) {
                    setBackButtonImage(R.drawable.pages_thumb_collapse);
                } else {
                    setBackButtonImage(R.drawable.pages_thumb_expand);
                }
            }
        }
    }

    /**
     * Finds the chat fragment in the child fragment manager, or adds a new one.
     */
    private void initChatFragment() {
        // Finds the fragment first, so one restored by the child fragment manager is reused rather
        // than added twice. A new one gets this fragment's own arguments bundle and the tag
        // "chat_fragment".
        chatFragment = (ChatFragment) FragmentUtil
                .findFragmentById(getChildFragmentManager(), R.id.chat_container);
        if (chatFragment == null) {
            chatFragment = new ChatFragment();
            chatFragment.setDelegate(this);
            logger.info("First time to init chat fragment");
            FragmentUtil.addFragmentById(getChildFragmentManager(), chatFragment, getArguments(), "chat_fragment", R.id.chat_container);
        }
    }

    /**
     * Initialize the file browser fragment.
     */
    private void initFilesFragment() {
        // Same find-or-add pattern as the chat tab. The delegate is set here only for a new
        // fragment, and selectTab does not set it for files.
        filesFragment = (FilesFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.files_container);
        if (filesFragment == null) {
            filesFragment = FilesFragment.newInstance();
            filesFragment.setDelegate(this);
            FragmentUtil.addFragmentById(getChildFragmentManager(), filesFragment, getArguments(), "files_fragment", R.id.files_container);
        }
    }

    /**
     * Add todo fragment
     */
    private void initTodoFragment() {
        todoFragment = (TodoFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.todo_container);
        if(todoFragment == null) {
            todoFragment = new TodoFragment();
            logger.info("First time to init todo fragment");
            FragmentUtil.addFragmentById(getChildFragmentManager(), todoFragment, getArguments(), R.id.todo_container);
        }
        drawerLayout.setDrawerListener(todoFragment.getTodoListFragment());
    }

    private void initTodoDetailFragment() {
        todoDetailFragment = (TodoDetailFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.todo_details);
        if(todoDetailFragment == null) {
            todoDetailFragment = new TodoDetailFragment();
            Bundle bundle = getArguments();
            bundle.putInt("arg_start_from_tag", 2);
           FragmentUtil.addFragmentById(getChildFragmentManager(), todoDetailFragment, bundle, R.id.todo_details);
        }

        // Gives the detail fragment the drawer that hosts it.
        todoDetailFragment.setDrawerLayoutContainer(drawerLayout);
    }

    /**
     * Init meet option fragment
     */
    private void initMeetFragment() {
        // Same find-or-add pattern; a new fragment gets the tag "meet_option_fragment".
        meetOptionFragment = (MeetOptionFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.meet_container);
        if (meetOptionFragment == null) {
            meetOptionFragment = new MeetOptionFragment();
            logger.info("First time to init meet option fragment");
            FragmentUtil.addFragmentById(getChildFragmentManager(), meetOptionFragment, getArguments(), "meet_option_fragment", R.id.meet_container);
        }
    }

    /**
     * The arguments act as shared state for uploads: any old BinderFolderVO is dropped and the
     * entry's extras are merged in. getUploadFrom and getCurrentFolder read them back when results
     * arrive later. Example: extras {REQUEST_FROM "CHAT"} with no folder makes getCurrentFolder
     * return null, even if an earlier files upload stored one.
     */
    @Override
    public void onFileEntryClick(int id, View v, Bundle extras) {
        if (super.getArguments() == null) {
            super.setArguments(new Bundle());
        }

        if (super.getArguments().containsKey("BinderFolderVO")) {
            super.getArguments().remove("BinderFolderVO");
        }

        super.getArguments().putAll(extras);

        // Computed once from the merged arguments; null when the extras carried no folder.
        BinderFolder folder = getCurrentFolder();

        // Dispatches on the entry id. Each listed id starts its own flow, and any id not listed
        // falls through to the cloud storage provider with that id passed on.
        if (8 == id) {
            showSelectBinder();
        } else if (14 == id) {
           takePhoto();
        } else if (15 == id) {
            takeVideo();
        } else if (12 == id) {
            // Entry 12 uses the in-app multi-photo picker (true); the permission path in
            // onRequestPermissionsResult uses the single picker instead.
            pickPhotos(true);
        } else if (13 == id) {
            pickVideos();
        } else if (1 == id) {
            String uploadFrom = extras.getString("REQUEST_FROM");
            // Example name: the localized "Whiteboard" string, "_", then the local date-time
            // string. The screen's width and height size the board. Chat requests pass no folder,
            // files requests pass the current one, and any other REQUEST_FROM creates nothing.
            String whiteBoardFileName = ApplicationDelegate.getString(R.string.Whiteboard) + "_" + DateFormatUtil.getLocalDateTimeString(getActivity());
            int[] screenSize = AndroidUtils.getWidthAndHeight(getActivity().getApplication());
            if (mPresenter != null) {
                if ("CHAT".equals(uploadFrom)) {
                    mPresenter.createWhiteboardFile(null, screenSize[0], screenSize[1], whiteBoardFileName);
                } else if ("FILES".equals(uploadFrom)) {
                    mPresenter.createWhiteboardFile(folder, screenSize[0], screenSize[1], whiteBoardFileName);
                }
            }
        } else if (0 == id) {
            String uploadFrom = extras.getString("REQUEST_FROM");
            if ("CHAT".equals(uploadFrom)) {
                // The web note uses request code 300 and reports to getFragmentCallee(). A
                // REQUEST_FROM other than CHAT or FILES opens nothing.
                WEditorFragment.createWebNote(getActivity(), getFragmentCallee(), 300, null, binder);
            } else if ("FILES".equals(uploadFrom)) {
                WEditorFragment.createWebNote(getActivity(), getFragmentCallee(), 300, folder, binder);
            }
        } else if (6 == id) {
            // The binder is handed to XeAgentManager before its login screen is shown.
            XeAgentManager.setUserBinder(binder);
            UIDevice.showAdaptiveUI(getActivity(),Navigator.getActivity(Navigator.FILE_BROWSER_ACTIVITY), XeAgentLoginFragment.class.getName(), null);
        } else if (2 == id) {
            // open the local file explorer
            openLocalStorage();
        } else if (5 == id) {
            String uploadFrom = extras.getString("REQUEST_FROM");
            if ("CHAT".equals(uploadFrom)) {
                WebClipFragment.show(binder, null);
            } else if ("FILES".equals(uploadFrom)) {
                WebClipFragment.show(binder, folder);
            }
        } else if (17 == id) {
            // The presenter may take over this entry; a false return falls back to the
            // repositories screen.
            if (!mPresenter.handleMoreBtnClick(getActivity(), folder)) {
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), RepositoriesFragment.class.getName(), null);
            }
        } else if (7 == id) {
            // A registered SDK location callback takes precedence, receiving the binder id and
            // null. Otherwise the built-in location flow runs, with its permission check.
            if (MXUICustomizer.getOnLocationClickedCallback() != null && binder != null) {
                MXUICustomizer.getOnLocationClickedCallback().onLocationClicked(binder.getBinderId(), null);
            } else {
                openLocation();
            }
        } else {
            // Both the factory and its provider are optional; if either is missing the entry does
            // nothing. The chooser gets the app data folder as "downloads", the request origin,
            // flattened=false and, for files requests only, the current folder.
            PartnerServiceFactory factory = ApplicationDelegate.getInstance().getPartnerServiceFactory();
            if (factory != null) {
                CloudStorageServiceProvider provider = factory.getCloudStorageProvider();
                if (provider != null) {
                    Bundle args = new Bundle();
                    args.putString("downloads", ApplicationDelegate.getInstance().getAppDataFolder());
                    String uploadFrom = extras.getString("REQUEST_FROM");
                    args.putString("REQUEST_FROM", uploadFrom);
                    args.putBoolean("flattened", false);
                    if (!"CHAT".equals(uploadFrom) && "FILES".equals(uploadFrom)) {
                        args.putParcelable("BinderFolderVO", getArguments().getParcelable("BinderFolderVO"));
                    }
                    provider.startFileChooser(getActivity(), id, args);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends the meet-selected callback again when returning to a screen that was left on the
        // meet tab.
        if (mSelectedTab == TAB_MEET) {
            notifyMeetTabSelected();
        }
    }

    @Override
    public boolean onBack() {
        // Closing the drawer and the child's own back handling can both happen on one press; the
        // result is true if either acted. Only the chat and files tabs are asked. Example: drawer
        // open on the chat tab with chat returning false still returns true.
        boolean handled = false;

        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawers();
            handled = true;
        }

        if(mSelectedTab == TAB_CHAT){
            if (chatFragment != null) {
                handled = chatFragment.onBackPressed() || handled;
            }
        } else if(mSelectedTab == TAB_FILES) {
            if (filesFragment != null) {
                handled = filesFragment.onBackPressed() || handled;
            }
        }

        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // takePhoto and takeVideo lock rotation, so a cancelled or failed capture unlocks it here.
        // The success path unlocks it in handlePhotoTaken and handleVideoTaken instead.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == AppDefs.REQUEST_CODE_TAKE_PHOTO || requestCode == AppDefs.REQUEST_CODE_TAKE_VIDEO) {
                AndroidUtils.lockScreenRotation(false, getActivity());
            }
            return;
        }

        // start to handle PageSource
        PageSourceHelper.onActivityResult(getActivity(), this, requestCode, resultCode, intent);
    }

    /**
     * Wraps a fixed list of views already in the layout. instantiateItem returns a view without
     * adding it to the container, and destroyItem removes nothing.
     */
    private static class ViewPagerAdapter extends PagerAdapter {

        private List<View> views;

        public ViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        /**
         * Returns -1 when the view is not one of the pages.
         */
        public int indexOf(View view) {
            return views.indexOf(view);
        }

        /**
         * Returns null only for a null or empty list. An out-of-range position on a non-empty list
         * throws from List.get.
         */
        public View getViewAt(int position) {
            if (views != null && !views.isEmpty()) {
                return views.get(position);
            }
            return null;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getCount() {
            return views.size();
        }

        /**
         * A page object is the view itself, so plain identity is enough.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * The presenter may handle the invite itself. Otherwise a two-member conversation with
     * enable_create_binder on opens invite type 1, passing the existing members. Anything else
     * opens type 10 for conversations and 4 for other binders, limited to org members when the
     * binder is restricted.
     */
    @Override
    public void addTeamMembers(BinderObject binderObject) {
        if (!mPresenter.handleInviteMembers()) {
            if (binderObject.isConversation() && binderObject.getMemberCount() == 2 && Flaggr.getInstance().isEnabled(R.bool.enable_create_binder)) {
                Bundle args = new Bundle();
                args.putInt("invite_type", 1);
                BinderObjectVO binderObjectVO = new BinderObjectVO();
                binderObjectVO.copyFrom(binderObject);
                args.putParcelable("invite_add_existing_members_by_binder_object_vo", Parcels.wrap(binderObjectVO));
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.INVITE_ACTIVITY), args);
            } else {
                Bundle args = new Bundle();
                args.putInt("invite_type", binderObject.isConversation() ? 10 : 4);
                args.putBoolean("org_member_only", binder != null && binder.isRestricted());
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.INVITE_ACTIVITY), args);
            }
        }
    }

    /**
     * Call back when user try to take the photo from camera, record the video,
     * import the photos or videos in the Conversation Feature.
     */
    private void takePhoto() {
        // Rotation stays locked until handlePhotoTaken or a non-OK result in onActivityResult
        // unlocks it. The result goes to getFragmentCallee().
        logger.debug("takePhoto()");
        AndroidUtils.lockScreenRotation(true, getActivity());
        CameraUtil.takePhoto(getFragmentCallee(), AppDefs.REQUEST_CODE_TAKE_PHOTO);
    }

    private void takeVideo() {
        // Same rotation lock as takePhoto; handleVideoTaken or a non-OK result releases it.
        logger.debug("takeVideo()");
        AndroidUtils.lockScreenRotation(true, getActivity());
        CameraUtil.takeVideo(getFragmentCallee(), AppDefs.REQUEST_CODE_TAKE_VIDEO);
    }

    /**
     * true opens the in-app multi-photo picker with REQUEST_CODE_PICK_PHOTOS; false opens the
     * single-photo picker with REQUEST_CODE_PICK_PHOTO. Both results go to getFragmentCallee().
     */
    private void pickPhotos(boolean useBelrazoGallery) {
        logger.debug("pickPhotos()");
        if (useBelrazoGallery) {
            GalleryUtil.pickPhotos(getActivity(), getFragmentCallee(), AppDefs.REQUEST_CODE_PICK_PHOTOS);
        } else {
            GalleryUtil.pickPhoto(getFragmentCallee(), AppDefs.REQUEST_CODE_PICK_PHOTO);
        }
    }


    private void pickVideos() {
        logger.debug("pickVideos()");
        GalleryUtil.pickVideos(getFragmentCallee(), AppDefs.REQUEST_CODE_PICK_VIDEOS);
    }


    /**
     * Shows the binder chooser for the current binder.
     */
    private void showSelectBinder() {
        // Without a binder nothing opens. The chooser shows files, hides the current binder and
        // binder creation, and carries the import-pages action. It also gets the source binder id
        // and the wrapped binder and folder from this fragment's arguments.
        if (binder == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("sourceBoardId", binder.getBinderId());
        args.putBoolean("show_files", true);
        args.putBoolean("show_create_binder", false);
        args.putBoolean("show_current_binder", false);
        args.putInt("action_id", ActionEvent.ACTION_IMPORT_BINDER_PAGES);
        args.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));
        args.putParcelable("BinderFolderVO", getArguments().getParcelable("BinderFolderVO"));
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                SelectBinderFragment.class.getName(), args, "select_binder_fragment");
    }

    @Override
    public void onBinderFileCreatedSuccess(BinderFile file) {
        // Open the new file in the page view when its first page is of type 0.
        if (file != null && file.getFirstPage() != null) {
            if (file.getFirstPage().getType() == 0) {
                // Navigator takes a BinderObject, so the binder id is wrapped in a new one that
                // shadows the binder field.
                BinderObject binder = new BinderObject();
                binder.setObjectId(this.binder.getBinderId());
                Navigator.navigateToPageView(getActivity(), binder, file);
            }
        }
    }

    @Override
    public void onBinderFileCreatedFailed(int code, String message) {

    }

    @Override
    public void showLargerFileUploadAlert() {
        // Shows the large-file import warning as a plain alert with no listener.
        MXAlertDialog.showAlert(getActivity(), getString(R.string.Importing_is_in_progress_Large_files_or_slow_network_connection_may_cause_longer_time_to_complete_this_operation), null);
    }

    @Override
    public void onPostExecute(Message msg) {
        // PageSourceHelper calls this with the processed result; it is handed straight to the
        // dispatcher.
        handleProcessorMessage(msg);
    }

    /**
     * Dispatches the results delivered by the image processor.
     */
    @SuppressWarnings("unchecked")
    private void handleProcessorMessage(Message msg) {
        ImageProcessor.BitmapInfo pic;
        ImageProcessor.BelrazoClipInfo clip;
        List<ImageProcessor.BitmapInfo> pics;

        switch (msg.what) {
            case AppDefs.MSG_PROCESS_BITMAP_COMPLETED:
                Bundle data = msg.getData();
                if (data == null) {
                    return;
                }
                if (msg.arg1 == 4) {
                    clip = (ImageProcessor.BelrazoClipInfo) msg.obj;
                    handleVideoPicked(clip);
                } else if (msg.arg1 == 5) {
                    clip = (ImageProcessor.BelrazoClipInfo) msg.obj;
                    handleVideoTaken(clip);
                } else if (msg.arg1 == 1) {
                    pic = (ImageProcessor.BitmapInfo) msg.obj;
                    handlePhotoTaken(pic);
                } else if (msg.arg1 == 2) {
                    pics = (List<ImageProcessor.BitmapInfo>) msg.obj;
                    handlePhotosPicked(pics);
                } else if (msg.arg1 == 8) {
                    pic = (ImageProcessor.BitmapInfo) msg.obj;
                    handleLocationResult(pic);
                }
                break;
            default:
                break;
        }

    }

    /**
     * A null result stops here. The folder is used only for files requests, so chat or a missing
     * REQUEST_FROM passes a null folder to the presenter.
     */
    private void handleVideoPicked(ImageProcessor.BelrazoClipInfo info) {
        if (info == null) {
            return;
        }
        logger.debug("onPickVideos() - succeed");
        String uploadFrom = getUploadFrom();
        BinderFolder folder = null;
        if ("FILES".equals(uploadFrom)) {
            folder = getCurrentFolder();
        }
        if (mPresenter != null) {
            mPresenter.createVideoFile(info, folder);
        }
    }

    /**
     * Same folder rule as handleVideoPicked; the presenter creates a video file from the captured
     * clip.
     */
    private void handleVideoTaken(ImageProcessor.BelrazoClipInfo info) {
        // Screen rotation is unlocked before the null check, so a failed capture still releases
        // the lock taken in takeVideo() and takePhoto().
        AndroidUtils.lockScreenRotation(false, getActivity());
        if (info == null) {
            return;
        }
        logger.debug("onTakeVideo() succeed");
        String uploadFrom = getUploadFrom();
        BinderFolder folder = null;
        if ("FILES".equals(uploadFrom)) {
            folder = getCurrentFolder();
        }

        if (mPresenter != null) {
            mPresenter.createVideoFile(info, folder);
        }
    }

    /**
     * Unlocks rotation before the null check, so the lock from takePhoto is released even when no
     * image came back.
     */
    private void handlePhotoTaken(ImageProcessor.BitmapInfo info) {
        AndroidUtils.lockScreenRotation(false, getActivity());
        if (info == null) {
            return;
        }
        logger.debug("onTakePhoto() succeed");

        String uploadFrom = getUploadFrom();
        BinderFolder folder = null;
        if ("FILES".equals(uploadFrom)) {
            folder = getCurrentFolder();
        }

        if (mPresenter != null) {
            mPresenter.createImageFile(info, folder);
        }
    }

    /**
     * A null list logs and stops. Exactly one picture goes through createImageFile, and any other
     * size goes through createImageFiles. Example: an empty list still reaches createImageFiles.
     */
    private void handlePhotosPicked(List<ImageProcessor.BitmapInfo> pics) {
        logger.debug("onPickPhotos()");
        if (pics == null) {
            logger.error("Invalid parameters pics=" + pics);
            return;
        }

        BinderFolder folder = null;
        String uploadFrom = getUploadFrom();
        if ("FILES".equals(uploadFrom)) {
            folder = getCurrentFolder();
        }

        if (pics.size() == 1) {
            ImageProcessor.BitmapInfo info = pics.get(0);
            if (mPresenter != null) {
                mPresenter.createImageFile(info, folder);
            }
        } else {
            if (mPresenter != null) {
                mPresenter.createImageFiles(pics, folder);
            }
        }
    }

    /**
     * Returns null when there are no arguments or when no upload entry stored REQUEST_FROM.
     */
    private String getUploadFrom() {
        if (super.getArguments() == null) {
            return null;
        }
        return super.getArguments().getString("REQUEST_FROM");
    }

    /**
     * Returns null when no BinderFolderVO is in the arguments; otherwise it unwraps the folder
     * stored by onFileEntryClick or by the caller.
     */
    private BinderFolder getCurrentFolder() {
        BinderFolder folder = null;
        if (super.getArguments().containsKey("BinderFolderVO")) {
            BinderFolderVO vo = Parcels.unwrap(super.getArguments().getParcelable("BinderFolderVO"));
            folder = vo.toBinderFolder();
        }
        return folder;
    }

    @Override
    public void checkLargeFileToAlert(String path) {
        // Passes the file path and the large-file message to MXFileUtil, which decides whether to
        // warn.
        MXFileUtil.checkLargeFileToAlert(path, ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Importing_is_in_progress_Large_files_or_slow_network_connection_may_cause_longer_time_to_complete_this_operation));
    }

    @Override
    public void showBinderSetting(boolean visible) {
        // Called by the presenter; does nothing before the view exists.
        if (moreButton != null) {
            moreButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Call back when user try to show the binder settings menu
     */
    private void showBinderSettings() {

        // Without a binder nothing opens. A registered SDK settings callback takes precedence.
        // Otherwise conversations and other binders open different settings fragments with
        // distinct tags, both started with the same timeline arguments.
        if (binder == null) {
            return;
        }

        if (MXUICustomizer.getOnBinderSettingsClickedCallback() != null) {
            MXUICustomizer.getOnBinderSettingsClickedCallback().OnBinderSettingsClicked(binder.getBinderId());
            return;
        }

        Bundle args = AbsBinderSettingsFragment.getStartArgumentsForTimeline(binder);
        if (binder.isConversation()) {
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    ConversationSettingsFragment.class.getName(), args, "conversation_settings");
        } else {
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    BinderSettingsFragment.class.getName(), args, "binder_settings");
        }
    }

    @Override
    public void openTodo(BinderTodo todo) {
        onTaskClick(todo);
    }

    public void onTaskClick(BinderTodo task) {
        ActionEvent actionEvent = new ActionEvent(ActionEvent.ACTION_OPEN_TODO_DETAIL);
        actionEvent.setTag(task);

        Bundle bundle = new Bundle();
        bundle.putInt("arg_start_from_tag", 2);
        actionEvent.setArguments(bundle);

        BusProvider.getInstance().post(actionEvent);

        if(drawerLayout != null) {
            drawerLayout.openDrawer(GravityCompat.END);
        }
    }

    @Override
    public void openTodoActivities(BinderTodo todo) {
        Bundle bundle = new Bundle();
        bundle.putString("todo_id", todo.getId());
        bundle.putString("todo_object_id", todo.getObjectId());
        bundle.putString("binder_id", todo.getBinderId());
        bundle.putBoolean("openKeyboard", false);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), TodoCommentsFragment.class.getName(), bundle);
    }

    /**
     * Opens the task if it belongs to this binder
     * @param task the task to open
     */
    @Override
    public void switchToTodo(BinderTodo task) {
        // Opens only a task whose binder id matches this binder; a null task or binder, or another
        // binder's task, just logs a warning.
        if(task != null && binder != null && task.getBinderId().equals(binder.getBinderId())) {
            onTaskClick(task);
        } else {
            logger.warn("scrollToFeed: not this binder, skip!");
        }
    }

    @Override
    public void onClose() {
        if (AndroidUtils.isPhone(getActivity())) {
            getActivity().finish();
        }
    }

    /**
     * Public form of currentViewIndex: the logical tab of the visible page, or TAB_NONE (-1)
     * before the view exists.
     */
    public int getCurrentTabItem(){
        return currentViewIndex();
    }

    /**
     * Returns -1 (TAB_NONE) before the view exists. Otherwise it returns the tab of the page the
     * pager shows, not mSelectedTab.
     */
    protected int currentViewIndex(){
        if (viewPager == null || pagerAdapter == null) {
            return -1;
        }
        View page = pagerAdapter.getViewAt(viewPager.getCurrentItem());
        for (int tab = TAB_CHAT; tab <= TAB_MEET; tab++) {
            if (page != null && page.getId() == containerIdOf(tab)) {
                return tab;
            }
        }
        return TAB_NONE;
    }

    /** The pager page that holds a tab; the pages present and their order depend on branding and flags. */
    private static int containerIdOf(int tab) {
        switch (tab) {
            case TAB_FILES:
                return R.id.files_container;
            case TAB_TODO:
                return R.id.todo_container;
            case TAB_MEET:
                return R.id.meet_container;
            default:
                return R.id.chat_container;
        }
    }

    /**
     * Defaults to chat when there are no arguments or the target-view key is absent.
     */
    private int getTargetTab() {
        if (getArguments() == null) {
            return TAB_CHAT;
        }
        return getArguments().getInt("@BELRAZO_BINDER_TARGET_VIEW@", TAB_CHAT);
    }

    public void updateWithArgs(Bundle extras) {
        if (extras == null) {
            logger.error("updateWithArgs extras is null");
            return;
        }

        int viewIndex = extras.getInt("@BELRAZO_BINDER_TARGET_VIEW@");

        selectTab(viewIndex);

        BinderFeedVO feedVO = Parcels.unwrap(extras.getParcelable("BinderFeedVO"));
        if (feedVO != null) {
            BinderFeed feed = feedVO.toBinderFeed();
            ActionEvent evt = new ActionEvent(feed, ActionEvent.ACTION_SCROLL_TO_FEED);
            BusProvider.getInstance().post(evt);
        }

        BinderTodoVO todoVO = Parcels.unwrap(extras.getParcelable("BinderTodoVO"));
        if (todoVO != null) {
            BinderTodo mCurrentTodo =  todoVO.toBinderTodo();
            if (mCurrentTodo != null) {
                onTaskClick(mCurrentTodo);
            }
        }

        if(chatFragment != null) {
            if(extras.containsKey("extra_open_in_binder")) {
                getArguments().putParcelable("extra_open_in_binder", extras.getParcelable("extra_open_in_binder"));
            }
            chatFragment.checkOpenIn();
        }

    }

    /**
     * Any host other than BinderActivity counts as standalone. This changes the inflater theme,
     * the back button branch and the expand icon.
     */
    private boolean isStandaloneLayout() {
        return !(getActivity() instanceof BinderActivity);
    }

    /**
     * A null result logs and stops. The folder is used only for files requests, and the default
     * file name comes from BinderPageUtil for this location.
     */
    private void handleLocationResult(ImageProcessor.BitmapInfo location) {
        logger.debug("onGeoLocation()");
        if (location == null) {
            logger.error("Invalid parameters location=" + location);
            return;
        }

        String uploadFrom = getUploadFrom();
        BinderFolder folder = null;
        if ("FILES".equals(uploadFrom)) {
            folder = getCurrentFolder();
        }

        String defaultName = BinderPageUtil.getGeoLocationFileDefaultName(location, getActivity());
        if (mPresenter != null) {
            mPresenter.createLocationFile(location, folder, defaultName);
        }
    }

    private void openLocation() {
        logger.debug("openLocation()");
        // A true result from the check leads to a permission request, so true is treated as not
        // granted. When a rationale is due, nothing is shown; this logs and asks again, and the
        // location screen opens after a grant.
        if (AndroidUtils.isPermissionDenied(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                logger.info("Request <ACCESS_FINE_LOCATION> permission");
                super.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        AppDefs.REQUEST_CODE_ACCESS_FINE_LOCATION_PERMISSION);
            } else {
                super.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        AppDefs.REQUEST_CODE_ACCESS_FINE_LOCATION_PERMISSION);
            }
            return;
        }
        // The location screen reports back to getFragmentCallee() with REQUEST_CODE_LOCATION, and
        // the result comes through onActivityResult and PageSourceHelper.
        UIDevice.showAdaptiveUIForResult(getActivity(), getFragmentCallee(), AppDefs.REQUEST_CODE_LOCATION, Navigator.getActivity(Navigator.STACK_ACTIVITY), LocationFragment.class.getName(), null, null);
    }

    /**
     * Runs only when the SDK meet callback is set, and passes it the binder id (null without a
     * binder) and this fragment. The Handler posts to the current thread's looper, so the meet
     * button's listener is attached after the current event finishes. A tap on the
     * already-selected meet button then notifies again, and each call replaces that listener.
     */
    private void notifyMeetTabSelected() {
        if (MXUICustomizer.getMeetTabSelectedCallback() != null) {
            String binderId = null;
            if (binder != null) {
                binderId = binder.getBinderId();
            }
            MXUICustomizer.getMeetTabSelectedCallback().onMeetTabSelectedCallback(binderId, this);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    meetRadioButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mSelectedTab == TAB_MEET) {
                                notifyMeetTabSelected();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Sends the unselected event only when the callback is set and the current tab is not meet, so
     * meet is never reported as unselected while it is selected.
     */
    private void notifyMeetTabUnselected() {
        if (MXUICustomizer.getMeetTabSelectedCallback() != null && (mSelectedTab != TAB_MEET)) {
            String binderId = null;
            if (binder != null) {
                binderId = binder.getBinderId();
            }
            MXUICustomizer.getMeetTabSelectedCallback().onMeetTabUnSelectedCallback(binderId);
        }
    }

    /**
     * Opens the local file explorer, asking for the storage permission first
     */
    protected void openLocalStorage() {
        logger.debug("openLocalStorage()");
        // Same flow as openLocation(). After a grant, onRequestPermissionsResult calls this
        // method again.
        if (AndroidUtils.isPermissionDenied(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                logger.info("Request <READ_EXTERNAL_STORAGE> permission");
                super.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        AppDefs.REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION);
            } else {
                super.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        AppDefs.REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION);
            }
            return;
        }

        // Missing arguments are treated as an empty bundle. The explorer gets REQUEST_FROM and,
        // for files requests only, the current folder.
        Bundle args = new Bundle();
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        String uploadFrom = bundle.getString("REQUEST_FROM");
        args.putString("REQUEST_FROM", uploadFrom);
        if (!"CHAT".equals(uploadFrom) && "FILES".equals(uploadFrom)) {
            args.putParcelable("BinderFolderVO", bundle.getParcelable("BinderFolderVO"));
        }
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                LocalFileExplorerFragment.class.getName(), args);
    }

    @Override
    public void switchToChatTab(){
        // Checking the chat button fires onCheckedChanged and then selectTab(TAB_CHAT), which
        // moves the pager. If chat is already checked, RadioGroup.check changes nothing and no
        // event fires.
        tabRadioGroup.check(R.id.btn_chat);
    }

    /**
     * Returns the parent fragment if there is one, otherwise this fragment.
     */
    private Fragment getFragmentCallee() {
        // Camera, gallery, location and web note results are sent to this callee, so when this
        // fragment is nested, the parent receives those activity results.
        Fragment callee = this;
        Fragment parent = getParentFragment();
        if (parent != null) {
            callee = parent;
        }
        return callee;
    }

}
