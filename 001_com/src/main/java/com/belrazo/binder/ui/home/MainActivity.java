/*
 * Hosts the signed-in home screen. It combines a ViewPager switched by tab buttons, a toolbar of
 * shortcuts, and a dispatcher for intents that ask to open, create or search binders, start
 * private chats or start calls. Each entry point first confirms the user is logged in; otherwise
 * it hands off to login and finishes. Tab presses flow through selectTab and onCheckedChanged to a
 * HomePresenter, which receives this activity as its HomeView. Requests to open a binder converge
 * on intentToOpenBinder, which reads a target-view number from the extras and either embeds the
 * binder in the page-0 fragment on tablets or navigates to a chat screen. Static factories build
 * the intents that onNewIntent later dispatches on by action.
 */
package com.belrazo.binder.ui.home;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUserActionExceededCallback;
import com.belrazo.binder.sdk.OpenChatEventListener;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.notification.MXNotificationHandler;
import com.belrazo.binder.ui.search.FavoritesFragment;
import com.belrazo.binder.ui.search.MentionsFragment;
import com.belrazo.binder.ui.settings.EmailVerificationActivity;
import com.belrazo.binder.ui.settings.ProfileActivity;
import com.belrazo.binder.ui.share.MXSchemeHandler;
import com.belrazo.binder.ui.share.OpenInHelper;
import com.belrazo.binder.ui.share.ShareReceiveHelper;
import com.belrazo.binder.ui.todo.MyTodoActivity;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;
import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Besides the HomeView role, the activity is registered in onCreate as the global
 * OpenChatEventListener, so search and open-in results are routed back into its own
 * intentToOpenBinder.
 */
public class MainActivity extends MXActivity implements View.OnClickListener, TabHost.OnTabChangeListener, RadioGroup.OnCheckedChangeListener, OpenChatEventListener, HomeView {
    private static Logger logger = LoggerFactory.getLogger(MainActivity.class);

    /**
     * Action strings that onNewIntent compares against to pick a handler; the getStartIntentFor
     * factories below set them.
     */
    public static final String ACTION_CREATE_BINDER = "com.belrazo.action.CREATE_BINDER";
    public static final String ACTION_CREATE_PRIVATE_CHAT = "com.belrazo.action.CREATE_PRIVATE_CHAT";
    public static final String ACTION_START_CALL = "com.belrazo.action.START_CALL";

    public static final String ACTION_OPEN_BINDER = "com.belrazo.action.OPEN_BINDER";
    public static final String ACTION_OPEN_SEARCHED_BINDER = "com.belrazo.action.OPEN_SEARCHED_BINDER";

    /**
     * EXTRA_CATEGORY_SEQUENCE is written by getStartIntentForPrivateChat only when the sequence is
     * positive.
     */
    public static final String EXTRA_PEER_EMAIL = "peer_email";
    public static final String EXTRA_PEER_USER_ID = "peer_user_id";
    public static final String EXTRA_CATEGORY_SEQUENCE = "category_sequence";

    /**
     * Written by getStartIntentForSearch and read back by handleOpenSearchedBinder, which renames
     * them to the keys the open-binder path expects.
     */
    public static final String EXTRA_SEARCHED_BINDER_VO = "searched_binder_vo";
    public static final String EXTRA_SEARCHED_BINDER_ID = "searched_binder_id";
    public static final String EXTRA_SEARCHED_BINDER_TAB = "searched_binder_tab";
    public static final String EXTRA_SEARCHED_FEED_VO = "searched_feed_vo";
    public static final String EXTRA_SEARCHED_TODO_VO = "searched_todo_vo";

    /**
     * Set by getStartIntentForFirstUserExperience, whose intent carries no action and therefore
     * reaches the generic handler chain at the end of onNewIntent.
     */
    public static final String EXTRA_SHOW_INVITE_CONTACTS_FOR_FIRST_USER = "show_invite_contacts_for_first_user";

    public static final String EXTRA_TOPIC_FOR_CREATE_BINDER = "topic_for_create_binder";
    public static final String EXTRA_COVER_PATH_FOR_CREATE_BINDER = "cover_path_create_binder";
    public static final String EXTRA_INVITEE_VO = "invitee_vo";
    public static final String EXTRA_ORG_MEMBER_ONLY = "org_member_only";

    /**
     * True only during the two-second window after a first back press, when a second press exits;
     * onResume also clears it.
     */
    private boolean backPressedOnce = false;
    /**
     * Created when the activity is constructed, so the reset runnable posted in onBackPressed runs
     * on the main thread that owns backPressedOnce.
     */
    private Handler backHandler = new Handler();

    private ViewPager viewPager;
    private TabContentAdapter tabAdapter;

    private HomePresenter presenter;

    private MXAvatarImageView avatarView;
    private RadioButton timelineButton;
    private RadioButton meetButton;
    private RadioButton contactsButton;
    private RadioButton categoriesButton;
    private RadioButton settingsButton;
    /**
     * Maps each tab button's view id to the button; only buttons actually found in the layout are
     * added, so selectTab iterates just those.
     */
    private SparseArray<RadioButton> tabButtons = new SparseArray<RadioButton>();
    private TextView badgeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Login is checked after setContentView but before any view lookup; on failure the method
        // returns early, leaving viewPager, tabAdapter and presenter null, which is why later
        // methods such as onDestroy test presenter for null.
        logger.info("onCreate() begin");
        super.onCreate(savedInstanceState);
        super.getWindow().setFormat(PixelFormat.RGBA_8888);
        super.setContentView(R.layout.activity_belrazo_main);
        // Registering this activity makes handleOpenSearchedBinder and onActivityResult route
        // their binder-opening requests back to intentToOpenBinder here.
        MXUICustomizer.setOpenChatEventListener(this);
        if (!checkLoginState()) {
            return;
        }

        viewPager = (ViewPager) super.findViewById(R.id.tabContent);
        // setCurrentTab uses page indexes 0 to 4, so a limit of 4 keeps every other page alive
        // once created instead of rebuilding fragments on each tab switch.
        viewPager.setOffscreenPageLimit(4);
        tabAdapter = new TabContentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(tabAdapter);

        initTabButtons();
        initToolbarButtons();

        // The presenter is created after initTabButtons has already run selectTab, so that first
        // onCheckedChanged finds presenter null and skips openTab; the pager simply starts on page
        // 0.
        presenter = new HomePresenterImpl();
        presenter.initialize(null);
        presenter.onViewCreate(this);

        // The launch intent is processed only on first creation; after a configuration change
        // savedInstanceState is non-null, so a notification, share or open-in request is not
        // handled a second time.
        if (savedInstanceState == null) {
            // check new notification received
            MXNotificationHandler.process(this, getIntent());
            OpenInHelper.selectBinder(this, AppDefs.REQUEST_CODE_OPEN_IN, getIntent());
            ShareReceiveHelper.selectBinder(this, AppDefs.REQUEST_CODE_OPEN_IN, getIntent());
            // When the scheme handler consumes the intent, the activity's intent is cleared so
            // later getIntent calls, such as the one in checkLoginState, no longer see the
            // consumed request.
            if (MXSchemeHandler.process(this, super.getIntent())) {
                super.setIntent(null);
            }
        }

        // Each limit event becomes a confirm dialog whose Upgrade button opens billing; storage
        // and chat-member events show nothing, and cancel does nothing in every case.
        MXUICustomizer.setUserActionExceededCallback(new MXUserActionExceededCallback() {

            @Override
            public void onMeetExpired(String meetId, long maxDuration) {
                MXAlertDialog.showConfirmDialog(getApplicationContext(),
                        null,
                        ApplicationDelegate.getString(R.string.your_has_ended_to_remove_limitations_upgrade_your_plan),
                        R.string.Upgrade, new MXAlertDialog.OnConfirmDialogListener() {

                            @Override
                            public void onConfirmed() {
                                Navigator.navigateToBilling(getApplicationContext());

                            }

                            @Override
                            public void onCancelled() {

                            }
                        });

            }

            @Override
            public void onMeetWillExpired(String meetId, long remainTime, long maxDuration) {
                // PrettyTime is anchored at the epoch so the millisecond count can be formatted as
                // a plain duration: remainTime 120000 is the date two minutes after the reference
                // and renders as a duration such as two minutes.
                PrettyTime prettyTime = new PrettyTime(new Date(0L));
                String remainStr = prettyTime.formatDuration(new Date(remainTime));
                MXAlertDialog.showConfirmDialog(getApplicationContext(),
                        null,
                        ApplicationDelegate.getString(R.string.your_will_end_in_to_continue_your_upgrade_your_plan, remainStr),
                        R.string.Upgrade, new MXAlertDialog.OnConfirmDialogListener() {

                            @Override
                            public void onConfirmed() {
                                Navigator.navigateToBilling(getApplicationContext());

                            }

                            @Override
                            public void onCancelled() {

                            }
                        });

            }

            @Override
            public void onStorageExceeded() {

            }

            @Override
            public void onNumberOfChatMemberExceeded() {

            }

            @Override
            public void onNumberOfMeetMemberExceeded(long maxNumber) {
                MXAlertDialog.showConfirmDialog(getApplicationContext(),
                        null,
                        ApplicationDelegate.getString(R.string.to_invite_more_than_x_participants_upgrade_your_plan, maxNumber),
                        R.string.Upgrade, new MXAlertDialog.OnConfirmDialogListener() {

                            @Override
                            public void onConfirmed() {
                                Navigator.navigateToBilling(getApplicationContext());
                            }

                            @Override
                            public void onCancelled() {
                            }
                        });

            }

            @Override
            public void onSizeOfFileExceeded(String message, long fileSize) {
                // Integer division truncates toward zero: 5242880 bytes gives 5, and a 1.5 MB file
                // gives 1, so the message shows whole megabytes rounded down.
                int size = (int) (fileSize / 1024 / 1024);
                MXAlertDialog.showConfirmDialog(getApplicationContext(),
                        null,
                        ApplicationDelegate.getString(R.string.to_upload_a_file_larger_than_upgrade_your_plan, "" + size),
                        R.string.Upgrade, new MXAlertDialog.OnConfirmDialogListener() {

                            @Override
                            public void onConfirmed() {
                                Navigator.navigateToBilling(getApplicationContext());

                            }

                            @Override
                            public void onCancelled() {

                            }
                        });

            }

            @Override
            public void onChatHistoryExceeded(long oldestTime) {
                // Converts milliseconds to whole days by dividing by 86400000: 604800000 gives 7,
                // and anything under one day gives 0.
                int days = (int) (oldestTime / (1000 * 24 * 60 * 60));
                MXAlertDialog.showConfirmDialog(getApplicationContext(),
                        null,
                        ApplicationDelegate.getString(R.string.to_view_history_older_than_x_days_upgrade_your_plan, days),
                        R.string.Upgrade, new MXAlertDialog.OnConfirmDialogListener() {

                            @Override
                            public void onConfirmed() {
                                Navigator.navigateToBilling(getApplicationContext());
                            }

                            @Override
                            public void onCancelled() {

                            }
                        });

            }

            @Override
            public void onSessionDurationExceededWhenSchedule(long maxScheduledTime) {
                // Same epoch-anchored formatting as onMeetWillExpired, here applied to the longest
                // allowed scheduled session.
                PrettyTime prettyTime = new PrettyTime(new Date(0L));
                String limitStr = prettyTime.formatDuration(new Date(maxScheduledTime));
                MXAlertDialog.showConfirmDialog(getApplicationContext(),
                        null,
                        ApplicationDelegate.getString(R.string.to_schedule_longer_than_upgrade_your_plan, limitStr),
                        R.string.Upgrade, new MXAlertDialog.OnConfirmDialogListener() {

                            @Override
                            public void onConfirmed() {
                                Navigator.navigateToBilling(getApplicationContext());
                            }

                            @Override
                            public void onCancelled() {

                            }
                        });
            }

            @Override
            public void onNumberOfMeetMemberExceededWhenJoinMeet(String meetSessionKey, long maxNumber) {
                // The binder behind the meet is fetched asynchronously so the dialog can offer a
                // message to its owner; on error no dialog appears.
                LiveMeetManager.getInst().retrieveMeetBinder(meetSessionKey, new Interactor.Callback<UserBinder>() {
                    @Override
                    public void onCompleted(UserBinder userBinder) {
                        showHostContactDialog(userBinder);
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {

                    }

                    public void showHostContactDialog(final UserBinder userBinder) {
                        MXAlertDialog.showConfirmDialog(getApplicationContext(),
                                null,
                                ApplicationDelegate.getString(R.string.you_cannot_join_this_because_it_has_reached_the_maximum_participant_limit_please_contact_the_host_fo, maxNumber),
                                R.string.Send_Message_To_Host, new MXAlertDialog.OnConfirmDialogListener() {
                                    @Override
                                    public void onConfirmed() {
                                        // The invitee list holds exactly one id, the binder
                                        // owner's, so confirming opens a new private chat with the
                                        // host alone.
                                        BinderMember binderOwner = userBinder.getInnerBinder().getOwner();
                                        String binderOwnerUid = binderOwner.getUserId();
                                        InviteesVO invitees = new InviteesVO();
                                        List<String> ids = new ArrayList<>();
                                        ids.add(binderOwnerUid);
                                        invitees.setUserIds(ids);
                                        Navigator.navigateToNewPrivateChat(MainActivity.this, invitees);
                                    }

                                    @Override
                                    public void onCancelled() {

                                    }
                                });
                    }
                });
            }
        });
        logger.info("onCreate() end");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset so a back press made before leaving the screen cannot count as the first half of a
        // double press after returning.
        backPressedOnce = false;

        // The sign-up flag takes priority and is cleared right after the verification screen is
        // opened, so that screen appears once per sign-up; in that case the group-invitation check
        // waits for a later resume.
        if (ApplicationDelegate.isFromSingUp()) {
            showEmailVerification();
            ApplicationDelegate.setFromSingUp(false);
        } else if (ApplicationDelegate.isOnUserGroupStatesChanged()) {
            String invitedOrgId = ApplicationDelegate.getInvitedOrgId();
            String invitedOrgName = ApplicationDelegate.getInvitedOrgName();
            // Both the id and the name must be non-empty; otherwise the flags are left set and the
            // check repeats on the next resume.
            if (!TextUtils.isEmpty(invitedOrgId) && !TextUtils.isEmpty(invitedOrgName)) {
                BinderUtil.showBizGroupInvitationIfNeeded(this, ApplicationDelegate.getInstance().getInvitedOrgId(),
                        ApplicationDelegate.getInstance().getInvitedOrgName());
                // The flag and stored invitation are cleared only after the prompt is requested,
                // so each invitation is offered once.
                ApplicationDelegate.setOnUserGroupStatesChanged(false);
                ApplicationDelegate.setInvitedOrgId(null);
                ApplicationDelegate.setInvitedOrgName(null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is null when onCreate returned early after a failed login check.
        if (null != presenter) {
            presenter.onViewDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Converts a button id to the presenter's tab id: timeline 1, meet 4, contacts 6,
        // categories 3, settings 5; an unknown id stays -1 and is still passed to openTab.
        // selectTab calls this with a null group.
        int tabId = -1;
        if (checkedId == R.id.btn_timeline) {
            tabId = 1;
        } else if (checkedId == R.id.btn_meet) {
            tabId = 4;
        } else if (checkedId == R.id.btn_contacts) {
            tabId = 6;
        } else if (checkedId == R.id.btn_categories) {
            tabId = 3;
        } else if (checkedId == R.id.btn_settings) {
            tabId = 5;
        }

        if (null != presenter) {
            presenter.openTab(tabId);
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // HomeView implementations
    // /////////////////////////////////////////////////////////////////////////
    @Override
    public void setCurrentTab(int tabId, Bundle extras) {
        // Translates presenter tab ids to pager indexes: 1 to 0, 4 to 1, 6 to 2, 3 to 3 and 5 to
        // 4, so the page order is timeline, meet, contacts, categories, settings; unknown ids
        // leave the page unchanged. The false argument switches without a scroll animation.
        switch (tabId) {
            case 1:
                viewPager.setCurrentItem(0, false);
                break;
            case 3:
                viewPager.setCurrentItem(3, false);
                break;
            case 4:
                viewPager.setCurrentItem(1, false);
                break;
            case 5:
                viewPager.setCurrentItem(4, false);
                break;
            case 6:
                viewPager.setCurrentItem(2, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        // The tag must match the one passed to showDialog in showLogoutConfirm; positive clicks
        // from other dialogs are ignored.
        String tag = dialog.getTag();
        if ("logout_confirm_fragment".equals(tag)) {
            if (null != presenter) {
                presenter.logoutConfirmed();
            }
        }
    }

    @Override
    public void showLogoutConfirm() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
        builder.setMessage(R.string.Are_you_sure_you_want_to_Logout);
        builder.setPositiveButton(R.string.Logout, this);
        builder.setNegativeButton(R.string.Cancel);
        // The dialog is registered under the tag that onClickPositive checks to recognise the
        // logout confirmation.
        super.showDialog(builder.create(), "logout_confirm_fragment");
    }

    @Override
    public void showLoginView() {
        // Passing null means no pending intent is carried to the login screen, unlike
        // checkLoginState, which forwards the current intent.
        Navigator.navigateToLoginAfterSignedOut(this, null);
    }


    /**
     * Builds the intent that onNewIntent hands to handleCreatePrivateChat; CLEAR_TOP removes
     * activities stacked above an existing MainActivity so the request reaches it.
     */
    public static Intent getStartIntentForPrivateChat(Context context,
                                                      InviteesVO inviteesVO,
                                                      Long categorySequence) {

        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(ACTION_CREATE_PRIVATE_CHAT);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle extras = new Bundle();
        extras.putParcelable(InviteesVO.KEY, inviteesVO);
        intent.putExtras(extras);
        if (context instanceof Application) {
            // if context is a application context, we need add FLAG_ACTIVITY_NEW_TASK
            // else it will throw an exception
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The sequence is unboxed for the comparison; zero or a negative value leaves the extra
        // out entirely.
        if (categorySequence > 0) {
            intent.putExtra(EXTRA_CATEGORY_SEQUENCE, categorySequence);
        }
        return intent;
    }

    /**
     * Only the invitees are carried; handleStartCall later passes just their emails to the
     * presenter.
     */
    public static Intent getStartIntentForVoiceCall(Context context,
                                                    InviteesVO inviteesVO) {

        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(ACTION_START_CALL);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle extras = new Bundle();
        extras.putParcelable(InviteesVO.KEY, inviteesVO);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * Entities are copied into value objects and wrapped with Parcels, each added only when
     * non-null; handleOpenSearchedBinder later moves them under the keys the open-binder path
     * reads, and tab becomes the target-view number (1 timeline, 2 tablet-or-chat, anything else
     * default).
     */
    public static Intent getStartIntentForSearch(Context context, UserBinder binder, String binderId, int tab, BinderFeed searchedFeed, BinderTodo searchedTodo) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(MainActivity.ACTION_OPEN_SEARCHED_BINDER);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(MainActivity.EXTRA_SEARCHED_BINDER_ID, binderId);
        intent.putExtra(MainActivity.EXTRA_SEARCHED_BINDER_TAB, tab);
        Bundle extras = new Bundle();
        if (binder != null) {
            UserBinderVO binderVo = new UserBinderVO();
            binderVo.copyFrom(binder);
            extras.putParcelable(MainActivity.EXTRA_SEARCHED_BINDER_VO, Parcels.wrap(binderVo));
        }

        if (searchedFeed != null) {
            BinderFeedVO feedVo = new BinderFeedVO();
            feedVo.copyFrom(searchedFeed);
            extras.putParcelable(MainActivity.EXTRA_SEARCHED_FEED_VO, Parcels.wrap(feedVo));
        }

        if (searchedTodo != null) {
            BinderTodoVO todoVo = new BinderTodoVO();
            todoVo.copyFrom(searchedTodo);
            extras.putParcelable(MainActivity.EXTRA_SEARCHED_TODO_VO, Parcels.wrap(todoVo));
        }
        intent.putExtras(extras);
        return intent;
    }

    /**
     * The wrapped copy goes under the literal key UserBinderVO, which onNewIntent unwraps before
     * calling intentToOpenBinder with the intent's extras.
     */
    public static Intent getStartIntentForOpenBinder(Context context, UserBinder userBinder) {
        Intent intent = new Intent(context, MainActivity.class);
        UserBinderVO networkBinderVO = new UserBinderVO();
        networkBinderVO.copyFrom(userBinder);
        intent.setAction(MainActivity.ACTION_OPEN_BINDER);
        intent.putExtra("UserBinderVO", Parcels.wrap(networkBinderVO));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent getStartIntentForCreateBinder(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(MainActivity.ACTION_CREATE_BINDER);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * No action and no flags are set, so onNewIntent routes this intent to the notification,
     * open-in, share and scheme handlers.
     */
    public static Intent getStartIntentForFirstUserExperience(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_SHOW_INVITE_CONTACTS_FOR_FIRST_USER, true);
        return intent;
    }

    /**
     * A given intent is copied and retargeted at this class, keeping its action and extras;
     * addFlags is used rather than setFlags so flags already on it survive.
     */
    public static Intent getStartIntentForTimeline(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, MainActivity.class);
        } else {
            intent = new Intent(intent);
            intent.setClass(context, MainActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public void onTabChanged(String tabId) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!checkLoginState()) {
            return;
        }
        // Each recognised action returns after its handler except ACTION_OPEN_BINDER, which falls
        // through to the generic handlers below.
        String action = intent.getAction();
        if (ACTION_OPEN_BINDER.equals(action)) {
            UserBinderVO userBinderVO = Parcels.unwrap(intent.getParcelableExtra("UserBinderVO"));
            if (userBinderVO != null) {
                intentToOpenBinder(userBinderVO.toUserBinder(), intent.getExtras());
            }
        } else if (ACTION_CREATE_PRIVATE_CHAT.equals(action)) {
            handleCreatePrivateChat(intent);
            return;
        } else if (ACTION_CREATE_BINDER.equals(action)) {
            if (null != presenter) {
                presenter.createBinder(intent.getExtras());
            }
            return;
        } else if (ACTION_OPEN_SEARCHED_BINDER.equals(action)) {
            handleOpenSearchedBinder(intent);
            return;
        } else if (ACTION_START_CALL.equals(action)) {
            handleStartCall(intent);
            return;
        }
        // Intents with no recognised action, including first-user-experience and timeline intents,
        // are offered to each of these handlers in turn.
        MXNotificationHandler.process(this, intent);
        OpenInHelper.selectBinder(this, AppDefs.REQUEST_CODE_OPEN_IN, intent);
        ShareReceiveHelper.selectBinder(this, AppDefs.REQUEST_CODE_OPEN_IN, intent);
        MXSchemeHandler.process(this, intent);
    }

    public void hideDrawLayout(boolean hide) {
    }

    @Override
    public void intentToOpenBinder(String binderId, Bundle extras) {
        // A wrapped binder in the extras is preferred over loading by id; it is removed before
        // forwarding, so the bundle passed on no longer carries the value object.
        if (extras.containsKey("UserBinderVO")) {
            UserBinderVO userBinderVO = Parcels.unwrap(extras.getParcelable("UserBinderVO"));
            extras.remove("UserBinderVO");
            if (userBinderVO != null) {
                UserBinder userBinder = userBinderVO.toUserBinder();
                if (userBinder != null) {
                    intentToOpenBinder(userBinder, extras);
                    return;
                }
            }
        }

        // Reached when no usable wrapped binder was present; the presenter loads the binder by id
        // with the same extras.
        if (null != presenter) {
            presenter.loadUserBinder(binderId, extras);
        }
    }

    @Override
    public void intentToOpenBinder(UserBinder userBinder, Bundle extras) {
        // With no extras the binder opens in the default way with target view 0, and
        // switchToNewBinder is not set.
        if (extras == null) {
            extras = new Bundle();
            extras.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
            openBinderDefault(userBinder, extras);
            return;
        }
        extras.putBoolean("switchToNewBinder", true);
        // getInt yields 0 when the key is absent, so a bundle without a target view takes the
        // default branch.
        int targetView = extras.getInt("@BELRAZO_BINDER_TARGET_VIEW@");
        switch (targetView) {
            case 1:
                openBinderInTimeline(userBinder, extras);
                return;
            case 2:
                openBinderInTabletOrChat(userBinder, extras);
                return;
            default:
                openBinderDefault(userBinder, extras);
                return;
        }
    }

    private void openBinderDefault(UserBinder binder, Bundle extras) {
        // On a tablet showing page 0, the binder is embedded in that page's fragment, which is
        // assumed to be a BindersFragment; on any other page or on a phone it opens as a chat.
        if (AndroidUtils.isTablet(this)) {
            if (viewPager.getCurrentItem() == 0) {
                Fragment f = tabAdapter.getFragment(0);
                if (f != null) {
                    ((BindersFragment) f).switchToView(binder, extras);
                }
            } else {
                openBinderInChat(binder, extras);
            }
        } else {
            openBinderInChat(binder, extras);
        }
    }

    /**
     * Navigator receives a value-object copy of the binder together with the caller's extras.
     */
    private void openBinderInChat(UserBinder binder, Bundle extras) {
        UserBinderVO binderVO = new UserBinderVO();
        binderVO.copyFrom(binder);
        Navigator.navigateToChat(this, binderVO, extras);
    }

    /**
     * Target view 2 from intentToOpenBinder; it reaches the same outcome as openBinderDefault.
     */
    private void openBinderInTabletOrChat(UserBinder binder, Bundle extras) {
        // The same page test as openBinderDefault: on a tablet, the embedded view is used only
        // when page 0 is showing.
        if (AndroidUtils.isTablet(this) && viewPager.getCurrentItem() == 0) {
            Fragment f = tabAdapter.getFragment(0);
            if (f != null) {
                ((BindersFragment) f).switchToView(binder, extras);
            }
        } else {
            openBinderInChat(binder, extras);
        }
    }

    /**
     * Target view 1: a tablet first switches to the timeline page so the binder is shown embedded
     * there; a phone opens it as a chat.
     */
    private void openBinderInTimeline(UserBinder binder, Bundle extras) {
        if (AndroidUtils.isTablet(this)) {
            // selectTab reaches the pager only through the presenter's openTab, so the page switch
            // depends on that call.
            if (viewPager.getCurrentItem() != 0) {
                selectTab(R.id.btn_timeline);
            }
            Fragment f = tabAdapter.getFragment(0);
            if (f != null) {
                ((BindersFragment) f).switchToView(binder, extras);
            }
        } else {
            openBinderInChat(binder, extras);
        }
    }

    @Override
    public void onBackPressed() {
        // On a tablet's first page, the embedded binder view gets the first chance to consume
        // back; a true result stops all further handling.
        if (AndroidUtils.isTablet(this) && viewPager.getCurrentItem() == 0) {
            BindersFragment fragment = null;
            Fragment f = tabAdapter.getFragment(0);
            if (f != null) fragment = ((BindersFragment) f);

            boolean ret = false;
            if (fragment != null) ret = fragment.onBack();

            if (ret == true) {
                // consumed
                //return not call super
                return;
            }
        }

        // The double-press exit applies only when the device setting asks for it and no live meet
        // is running; otherwise back behaves normally.
        if (UIDevice.isExitOnBackPressed() && !LiveMeetManager.isMeetInProgress()) {
            //if last onback in 2 seconds, exit
            if (backPressedOnce) {
                super.onBackPressed();
                // After the normal back handling, the whole process is ended rather than just this
                // activity.
                android.os.Process.killProcess(android.os.Process.myPid());
                return;
            }

            //first time, just popup toast and return not call super
            backPressedOnce = true;
            UIDevice.showShortToast(this, R.string.Please_click_BACK_again_to_exit);
            // Clears the flag after 2000 ms, so a second press must come within two seconds of the
            // first to exit.
            backHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);


        } else {
            super.onBackPressed();
        }
    }

    /**
     * The whole intent goes to the presenter, which reads the invitees and any category sequence
     * from it.
     */
    private void handleCreatePrivateChat(Intent intent) {
        if (intent == null) {
            return;
        }
        if (null != presenter) {
            presenter.startPrivateChat(intent);
        }
    }

    /**
     * Reads the invitees stored under InviteesVO.KEY by getStartIntentForVoiceCall; nothing starts
     * if they are absent.
     */
    private void handleStartCall(Intent intent) {
        Bundle extras = intent.getExtras();
        InviteesVO inviteesVO = extras.getParcelable(InviteesVO.KEY);
        if (null != presenter && null != inviteesVO) {
            presenter.startAdhocMeet(inviteesVO.getEmails());
        }
    }

    /**
     * The binder passes through a UserBinderVO copy and back before navigation; openBinder below
     * does exactly the same.
     */
    @Override
    public void startConversation(UserBinder userBinder) {
        UserBinderVO binderVO = new UserBinderVO();
        binderVO.copyFrom(userBinder);
        Navigator.navigateToBinder(this, binderVO.toUserBinder());
    }

    @Override
    public void openBinder(UserBinder userBinder) {
        UserBinderVO binderVO = new UserBinderVO();
        binderVO.copyFrom(userBinder);
        Navigator.navigateToBinder(this, binderVO.toUserBinder());
    }

    // /////////////////////////////////////////////////////////////////////////
    // View.OnClickListener implementations
    // /////////////////////////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {
        // Only toolbar buttons and the avatar reach this listener; tab buttons have their own
        // listeners that call selectTab.
        int viewId = v.getId();
        if (viewId == R.id.global_search_button) {
            Navigator.navigateToGlobalSearch(this);
        } else if (viewId == R.id.btn_mentionme) {
            showMentions();
        } else if (viewId == R.id.avatar) {
            showProfile();
        } else if (viewId == R.id.btn_favorite) {
            showFavorites();
        } else if (viewId == R.id.btn_todo) {
            showTodo();
        }
    }

    private void handleOpenSearchedBinder(Intent intent) {
        // Nothing happens unless an open-chat listener is registered; onCreate registers this
        // activity.
        if (MXUICustomizer.getOpenChatEventListener() != null) {
            String binderId = intent.getStringExtra(MainActivity.EXTRA_SEARCHED_BINDER_ID);
            int tab = intent.getIntExtra(MainActivity.EXTRA_SEARCHED_BINDER_TAB, 0);
            Bundle bundle = new Bundle();
            bundle.putInt("@BELRAZO_BINDER_TARGET_VIEW@", tab);
            Bundle extras = intent.getExtras();
            if (extras.containsKey(MainActivity.EXTRA_SEARCHED_FEED_VO)) {
                bundle.putParcelable("BinderFeedVO", extras.getParcelable(MainActivity.EXTRA_SEARCHED_FEED_VO));
            }
            if (extras.containsKey(MainActivity.EXTRA_SEARCHED_TODO_VO)) {
                bundle.putParcelable("BinderTodoVO", extras.getParcelable(MainActivity.EXTRA_SEARCHED_TODO_VO));
            }
            // Under the UserBinderVO key, intentToOpenBinder can open the binder directly instead
            // of asking the presenter to load it by id.
            if (extras.containsKey(MainActivity.EXTRA_SEARCHED_BINDER_VO)) {
                bundle.putParcelable("UserBinderVO", extras.getParcelable(MainActivity.EXTRA_SEARCHED_BINDER_VO));
            }
            MXUICustomizer.getOpenChatEventListener().intentToOpenBinder(binderId, bundle);
        }
    }

    /**
     * Returns null without showing anything when the message is empty; otherwise the dialog is
     * already shown, and YES opens a new private chat with the given invitees.
     */
    public static AlertDialog showLeaveMessageDialog(final Context context, String message, final InviteesVO invitees) {
        AlertDialog diag = null;

        if (!TextUtils.isEmpty(message)) {
            diag = new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(context.getString(R.string.YES), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Navigator.navigateToNewPrivateChat(context, invitees);
                        }
                    })
                    .setNegativeButton(context.getString(R.string.NO), new DialogInterface.OnClickListener() {
                        // do nothing – it will be dismissed anyway
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
        return diag;
    }

    @Override
    public void navigateToMeet(String meetSessionKey) {
        Bundle bundle = new Bundle();
        Navigator.navigateToMeet(this, null);
    }

    @Override
    public void showAvatar(UserObject user) {
        // Both checks are needed: the avatar view is missing when the layout lacks it, and the
        // user may not be loaded yet.
        if (user != null && avatarView != null)
            avatarView.setAvatarPicture2x(user.getPicture2x(), UserNameUtil.getInitials(user));
    }

    @Override
    public void onBadgeChanged(int badge) {
        // The badge view is optional in the layout; the count is shown as plain text, so 0
        // displays as 0.
        if (null != badgeView)
            badgeView.setText(String.valueOf(badge));
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // private methods
    // ///////////////////////////////////////////////////////////////////////////////

    private void initTabButtons() {
        // Each tab button is wired only if the layout contains it. The method ends by selecting
        // the timeline tab, which during onCreate updates the check states but cannot reach the
        // not-yet-created presenter.
        timelineButton = (RadioButton) super.findViewById(R.id.btn_timeline);
        if (null != timelineButton) {
            tabButtons.put(R.id.btn_timeline, timelineButton);
            timelineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(R.id.btn_timeline);
                }
            });
        }

        badgeView = (TextView) super.findViewById(R.id.tv_badge);

        meetButton = (RadioButton) super.findViewById(R.id.btn_meet);
        if (null != meetButton) {
            tabButtons.put(R.id.btn_meet, meetButton);
            meetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(R.id.btn_meet);
                }
            });
        }

        contactsButton = (RadioButton) super.findViewById(R.id.btn_contacts);
        if (null != contactsButton) {
            tabButtons.put(R.id.btn_contacts, contactsButton);
            contactsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(R.id.btn_contacts);
                }
            });
        }

        categoriesButton = (RadioButton) super.findViewById(R.id.btn_categories);
        if (null != categoriesButton) {
            tabButtons.put(R.id.btn_categories, categoriesButton);
            categoriesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(R.id.btn_categories);
                }
            });
        }

        settingsButton = (RadioButton) super.findViewById(R.id.btn_settings);
        if (null != settingsButton) {
            tabButtons.put(R.id.btn_settings, settingsButton);
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(R.id.btn_settings);
                }
            });
        }

        // default to timeline tab
        selectTab(R.id.btn_timeline);
    }

    /**
     * Check states are set by hand, so exactly one registered button ends up checked; the
     * presenter is then notified through onCheckedChanged only if the requested id belongs to a
     * registered button.
     */
    private void selectTab(int tabViewId) {

        if (null == tabButtons) {
            logger.warn("selectTab(), tabs are not initialized!!");
            return;
        }

        // update checked state of all tab buttons
        int count = tabButtons.size();
        // SparseArray gives index-based access, so keyAt and valueAt walk the map without
        // allocating an iterator.
        for (int i = 0; i < count; i++) {
            RadioButton button = tabButtons.valueAt(i);
            if (null != button) {
                int viewId = tabButtons.keyAt(i);
                if (viewId == tabViewId) {
                    button.setChecked(true);
                } else {
                    button.setChecked(false);
                }
            }
        }

        // get the selected tab
        RadioButton selectedTab = tabButtons.get(tabViewId);
        if (null != selectedTab) {
            onCheckedChanged(null, tabViewId);
        }
    }

    /**
     * initialize toolbar buttons of the home screen
     */
    private void initToolbarButtons() {
        // Each toolbar control shares this activity's onClick, which dispatches on view id;
        // controls missing from the layout are skipped.
        Button globalSearchButton = (Button) super.findViewById(R.id.global_search_button);
        if (null != globalSearchButton) {
            globalSearchButton.setOnClickListener(this);
        }

        Button mentionButton = (Button) super.findViewById(R.id.btn_mentionme);
        if (null != mentionButton) {
            mentionButton.setOnClickListener(this);
        }

        Button favoriteButton = (Button) super.findViewById(R.id.btn_favorite);
        if (null != favoriteButton) {
            favoriteButton.setOnClickListener(this);
        }

        Button myTodoButton = (Button) super.findViewById(R.id.btn_todo);
        if (null != myTodoButton) {
            myTodoButton.setOnClickListener(this);
        }

        avatarView = (MXAvatarImageView) super.findViewById(R.id.avatar);
        if (null != avatarView) {
            avatarView.setOnClickListener(this);
        }
    }

    /**
     * open mentions view
     */
    private void showMentions() {
        // Both mentions and favorites receive the current user's ids through buildUserArgs;
        // mentions also gets global_search_from set to 1.
        Bundle args = buildUserArgs();
        args.putInt("global_search_from", 1);
        Navigator.navigateToStack(this, MentionsFragment.class, args);
    }

    /**
     * open favorite binders view
     */
    private void showFavorites() {
        Bundle args = buildUserArgs();
        Navigator.navigateToStack(this, FavoritesFragment.class, args);
    }

    /**
     * start the my todo view
     */
    private void showTodo() {
        UIDevice.showAdaptiveUI(this, MyTodoActivity.class, null, null, true);
    }

    /**
     * start the profile view
     */
    private void showProfile() {
        UIDevice.showAdaptiveUI(this, ProfileActivity.class);
    }

    /**
     * Only the item id and object id of the current user are copied into the value object, which
     * is wrapped with Parcels under the key entity.
     */
    private Bundle buildUserArgs() {
        UserObject entity = MyProfileInteractorImpl.getInstance().getCurrentUser();
        Bundle args = new Bundle();
        UserObjectVO userObjectVO = new UserObjectVO();
        userObjectVO.setItemId(entity.getId());
        userObjectVO.setObjectId(entity.getObjectId());
        args.putParcelable("entity", Parcels.wrap(userObjectVO));
        return args;
    }

    private void showEmailVerification() {
        Bundle extras = new Bundle();
        // Tells the verification screen it was opened after sign-up; onResume calls this only
        // while the sign-up flag is set.
        extras.putInt("extra_email_verify_from", AppDefs.TYPE_EMAIL_VERIFY_FROM_SIGN_UP);
        EmailVerificationActivity.open(this, extras);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent extras) {
        // Handles the binder chosen by the open-in or share picker started with
        // REQUEST_CODE_OPEN_IN in onCreate or onNewIntent; other results only go to the
        // superclass.
        if (requestCode == AppDefs.REQUEST_CODE_OPEN_IN && resultCode == RESULT_OK) {

            if (MXUICustomizer.getOpenChatEventListener() != null) {
                // The chosen binder arrives wrapped under extra_open_in_binder; it is re-wrapped
                // under UserBinderVO so intentToOpenBinder opens it directly with target view 0,
                // the default placement.
                final UserBinderVO userBinderVO = Parcels.unwrap(extras.getExtras().getParcelable("extra_open_in_binder"));
                if (userBinderVO != null) {
                    Bundle bundle = extras.getExtras();
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
                    bundle.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
                    MXUICustomizer.getOpenChatEventListener().intentToOpenBinder(userBinderVO.toUserBinder().getBinderId(), bundle);
                }

            }
        }

        // Called in every case, so fragments and other request codes still receive their results.
        super.onActivityResult(requestCode, resultCode, extras);
    }

    /**
     * Returns false after sending the user to login with the current intent and finishing this
     * activity; callers must stop at once because the views and presenter are not set up.
     */
    private boolean checkLoginState() {
        boolean isLoggedIn = ApplicationDelegate.isLoggedIn();
        logger.debug("checkUserState(), logged in: {}", isLoggedIn);
        if (!isLoggedIn) {
            Navigator.navigateToLoginAfterSignedOut(this, getIntent());
            super.finish();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the pager index from 0 to 4, not the presenter tab ids that setCurrentTab accepts.
     */
    public int getCurrentTab() {
        return viewPager.getCurrentItem();
    }

}
