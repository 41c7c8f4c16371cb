/*
 * Shows the live meeting as a small square overlay window that the user can drag and that snaps to
 * one of eight screen anchors. After inflation it builds the window layout parameters, wires the
 * child views and hands itself to a presenter. The presenter's show and set calls then replace the
 * content with a peer avatar, the meet id, a sharing message or a live page view. setVisibility
 * adds the view to or removes it from the WindowManager, and attached tracks that state for
 * showSdkBubble and the drag code. Drags on the mask view go through handleTouch, and the anchor
 * chosen on release is kept in a static field; the annotation and progress callbacks do nothing
 * here.
 */
package com.belrazo.binder.ui.meet.floating;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.binder.ui.page.PageContainerProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.Size;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.Indicator;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeetFloatViewImpl extends FrameLayout
        implements View.OnClickListener, IPageControl, MeetFloatingView {
    private static final Logger logger = LoggerFactory.getLogger(MeetFloatViewImpl.class);

    /**
     * Anchor codes kept in orientation: getGravityForOrientation maps each to a window gravity,
     * getViewOrigin maps each to a top-left screen point, and computeOrientation returns only
     * these eight values.
     */
    public static final int FLOATING_ORIENTATION_NE = 0;
    public static final int FLOATING_ORIENTATION_NW = 1;
    public static final int FLOATING_ORIENTATION_W = 2;
    public static final int FLOATING_ORIENTATION_SW = 3;
    public static final int FLOATING_ORIENTATION_SE = 4;
    public static final int FLOATING_ORIENTATION_E = 5;
    public static final int FLOATING_ORIENTATION_S = 6;
    public static final int FLOATING_ORIENTATION_N = 7;

    private Animation recAnimation;
    private View recIndicationView;
    private TextView topicView;
    private Indicator chatBadgeView;
    private ImageView audioStateView;
    private FrameLayout pageContainerLayout;
    private WindowManager windowManager;
    private WindowManager.LayoutParams floatLayoutParams;
    private FrameLayout.LayoutParams avatarLayoutParams;
    private ViewGroup briefView;
    private ImageView avatarView;
    private WindowManager.LayoutParams maskLayoutParams;
    /**
     * True while this view sits in the WindowManager. setVisibility(VISIBLE) and
     * onAttachedToWindow set it, removal and detach clear it, and every updateViewLayout call is
     * made only while it is true.
     */
    private boolean attached = false;
    /**
     * Whether the window is widened by 37dp for the SDK bubble; it is recorded even while detached
     * so onAttachedToWindow can apply it later.
     */
    private boolean sdkBubbleShown = false;
    /**
     * Static, so the anchor from the last drag is shared by every instance and a newly inflated
     * view opens where the previous one was left; it starts at NE, the top right corner.
     */
    private static int orientation = FLOATING_ORIENTATION_NE;

    private MeetFloatingPresenter presenter;

    public MeetFloatViewImpl(Context context) {
        super(context);
        initPresenter();
    }

    public MeetFloatViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPresenter();
    }

    public MeetFloatViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPresenter();
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Side of the square window: the shorter screen side divided by 3 on phones or 4 on tablets,
     * e.g. 1080x1920 gives 1080 / 3 = 360 and a 1600x2560 tablet gives 1600 / 4 = 400.
     */
    private int calcViewWidth() {
        Size screenSize = UIDevice.getScreenSize(getContext());
        logger.debug("calcMyViewWidthByScreenSize screenSize=" + screenSize);
        int div = 3;
        if (AndroidUtils.isTablet(getContext())) {
            div = 4;
        }
        if (screenSize.width > screenSize.height) {
            return (int) screenSize.height / div;
        } else {
            return (int) screenSize.width / div;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();

        windowManager = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE));
        // Calls the superclass directly so the overridden setVisibility, which adds or removes the
        // window, is skipped; the view starts hidden and outside the WindowManager.
        super.setVisibility(GONE);

        // The constructor arguments are overwritten below, where type, flags, width and height are
        // all set explicitly.
        floatLayoutParams =
                new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 0x0004);
        floatLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        floatLayoutParams.format = 1;
        // Not focusable and not touch modal, so touches outside the square pass through to
        // whatever is underneath.
        floatLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Height equals width, so the window is square; the 37dp bubble extension only widens it.
        int width = calcViewWidth();
        floatLayoutParams.width = width;
        if (sdkBubbleShown) {
            floatLayoutParams.width += UIDevice.dip2px(getContext(), 37);
        }
        floatLayoutParams.height = width;
        floatLayoutParams.x = 0;
        floatLayoutParams.y = 0;
        // x and y stay 0 because the position comes entirely from the gravity of the saved anchor.
        floatLayoutParams.gravity = getGravityForOrientation(orientation);

        // Content views in the page container are laid out as width x width squares with 2px
        // margins.
        avatarLayoutParams = new FrameLayout.LayoutParams(width, width);
        avatarLayoutParams.setMargins(2, 2, 2, 2);

        // Full-screen parameters that also ignore touches (FLAG_NOT_TOUCHABLE).
        maskLayoutParams =
                new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 0x0004);
        maskLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        maskLayoutParams.format = 1;
        maskLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        maskLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        maskLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        // attached is still false here, so this only records the flag and returns without touching
        // the window.
        showSdkBubble(false);

        // Must run after initViews, because the presenter's refresh calls the show methods, which
        // use the views found there.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String errorMsg) {

    }

    @Override
    public void setRecordingState(MxSession.RecordingStatus state) {
        logger.info("setRecordingState(), state={}", state);
        // The indicator is hidden first and shown again only for Started; Paused, Stopped, null or
        // any other state leave it GONE.
        if (recIndicationView != null) {
            recIndicationView.setVisibility(View.GONE);
            if (state == MxSession.RecordingStatus.Started) {
                recIndicationView.setVisibility(View.VISIBLE);
            } else if (state == MxSession.RecordingStatus.Paused) {
                recIndicationView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showPeerAvatar(SessionRoster peer) {
        // A null peer leaves the current content on screen.
        if (peer == null) {
            logger.warn("showPeerAvatar(), <peer> cannot be null");
            return;
        }

        // Clears any page view and previous avatar before adding a new ImageView, so at most one
        // avatar is in the container.
        removeBriefView();
        removeAvatarView();
        topicView.setVisibility(View.GONE);
        avatarView = new ImageView(getContext());
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String path = null;
        if (peer != null) {
            path = peer.getAvatar2x();
        }
        MXImageLoader.loadRosterAvatar(avatarView, path);
        // Uses the square avatarLayoutParams built in onFinishInflate.
        if (pageContainerLayout != null) {
            pageContainerLayout.addView(avatarView, avatarLayoutParams);
        }
    }

    @Override
    public void showMeetId(String sessionKey) {
        removeBriefView();
        removeAvatarView();
        // With a null or empty key the brief and avatar views are still removed, but the topic
        // view keeps its previous text and visibility.
        if (topicView != null && !TextUtils.isEmpty(sessionKey)) {
            topicView.setText(BinderUtil.formatSessionNumber(sessionKey));
            topicView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showFrameBorder(boolean withBorder) {

    }

    @Override
    public void showSharingPage(BinderPage page) {
        logger.debug("showSharingPage()");
        // Nothing changes when there is no page or no container.
        if (page == null || pageContainerLayout == null) {
            return;
        }
        topicView.setVisibility(View.GONE);
        removeAvatarView();
        briefView = null;

        briefView = createPageView(getContext(), page);
        // Empties the container completely, avatar included; if createPageView returned null, the
        // container stays empty.
        pageContainerLayout.removeAllViews();
        if (briefView != null) {
            pageContainerLayout.addView(briefView, avatarLayoutParams);
        }
    }

    @Override
    public void showAudioStatus(SessionRoster roster) {
        // Icon choice: null roster means off; in VoIP it is muted or on; in the telephony channel
        // it is the phone icon; otherwise off. VoIP is checked first, so a roster in both channels
        // shows the VoIP icon.
        if (roster == null) {
            audioStateView.setImageResource(R.drawable.liveshare_float_audio_off_indicator);
        } else {
            if (roster.isInVoipChannel()) {
                if (roster.isVoipMuted()) {
                    audioStateView.setImageResource(R.drawable.liveshare_float_audio_muted_indicator);
                } else {
                    audioStateView.setImageResource(R.drawable.liveshare_float_audio_on_indicator);
                }
            } else if (roster.isInTelephonyChannel()) {
                audioStateView.setImageResource(R.drawable.liveshare_float_phone_on_indicator);
            } else {
                audioStateView.setImageResource(R.drawable.liveshare_float_audio_off_indicator);
            }
        }
    }

    @Override
    public void setChatBadge(int unreadMessageCount) {
        if (chatBadgeView != null) {
            chatBadgeView.setNumber(unreadMessageCount);
        }
    }

    @Override
    public void showSharingMessage(int resId) {
        removeBriefView();
        removeAvatarView();
        if (topicView != null) {
            topicView.setText(resId);
            topicView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMeetEnd() {
        // Removes the overlay only while the manager reports float mode; otherwise the meet end is
        // ignored here.
        if (MeetFloatingViewMgr.getInstance().isFloatMode()) {
            MeetFloatingViewMgr.getInstance().removeViews();
        }
    }

    /**
     * The field is cleared as well, so later show calls start with no page view.
     */
    public void removeBriefView() {
        if (pageContainerLayout != null) {
            pageContainerLayout.removeView(briefView);
        }
        briefView = null;
    }

    public void removeAvatarView() {
        if (pageContainerLayout != null) {
            pageContainerLayout.removeView(avatarView);
        }
        avatarView = null;
    }

    @Override
    public void showSelectContextMenu(
            RectF rectF, ShapeDrawStyle shapeDrawStyle, boolean isMultipleSelect) {

    }

    @Override
    public void hideSelectContextMenu() {

    }

    @Override
    public void setUndoEnabled(boolean enabled) {

    }

    @Override
    public void setRedoEnabled(boolean enabled) {

    }

    @Override
    public void pickImage() {

    }

    @Override
    public void setShapeDrawTool(ShapeDrawStyle shapeDrawStyle) {

    }

    @Override
    public void showStrokeSettingButton(Integer color, float width) {

    }

    @Override
    public void editSignature() {

    }

    @Override
    public String getSignaturePath() {
        return null;
    }

    @Override
    public void createAudioBubble(BubbleTagData bubbleTagData) {

    }

    @Override
    public void editAudioBubble(BubbleTagData bubbleTagData) {

    }

    @Override
    public void showBubblePlayIndicator(boolean isShow, RectF rectF) {

    }

    @Override
    public void showBubbleText(
            String text,
            float x,
            float y,
            Integer fontColor,
            float fontSize,
            Integer strokeColor,
            float strokeWidth,
            Typeface typeface) {

    }

    @Override
    public void showTextStyleSelectView(TextTagData textTagData, float x, float y) {

    }

    @Override
    public void hideTextStyleSelectView() {

    }

    @Override
    public void onLaserPointerMoved(String pageId, long px, long py) {

    }

    @Override
    public void onLaserPointerCleared(String pageId) {

    }

    @Override
    public void showActionPanel() {

    }

    private void initViews() {
        topicView = (TextView) findViewById(R.id.tv_meet_topic);
        pageContainerLayout = (FrameLayout) findViewById(R.id.fl_page_container);
        // The bubble gets a click listener, but onClick acts only on the mask id, so bubble taps
        // do nothing there.
        findViewById(R.id.fl_meet_bubble).setOnClickListener(this);
        chatBadgeView = (Indicator) findViewById(R.id.iv_chat_state);
        chatBadgeView.setIndicatorIcon(R.drawable.liveshare_float_chat_indicator);
        audioStateView = (ImageView) findViewById(R.id.iv_audio_state);

        // The chat badge and audio icon are hidden when the feature config has no chat or no VOIP;
        // they are still updated later, just not visible.
        if (!MXUIFeatureConfig.hasChat()) {
            chatBadgeView.setVisibility(GONE);
        }
        if (!MXUIFeatureConfig.hasVOIP()) {
            audioStateView.setVisibility(GONE);
        }

        recAnimation =
                AnimationUtils.loadAnimation(
                        ApplicationDelegate.getContext(), R.anim.rec_indication_anim);
        recIndicationView = super.findViewById(R.id.iv_rec_indication);
        View maskView = findViewById(R.id.layout_mask);
        // Passes raw screen coordinates because the window moves during a drag, so coordinates
        // relative to the view would shift under the finger.
        maskView.setOnTouchListener(
                new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return handleTouch(event.getAction(), event.getRawX(), event.getRawY());
                    }
                });
        // A tap reaches this listener only because handleTouch returns false for ACTION_DOWN and
        // for an ACTION_UP within touch slop; a drag returns true on MOVE and UP, so no click
        // fires and no switch to full screen happens.
        maskView.setOnClickListener(this);
    }

    /**
     * Re-runs the presenter's full refresh for this view.
     */
    public void updateView() {
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    /**
     * The 37dp widening is applied to the live window only when attached; otherwise
     * onAttachedToWindow reapplies it from the saved flag.
     */
    public void showSdkBubble(boolean bShow) {
        sdkBubbleShown = bShow;
        if (!attached) {
            return;
        }
        int width = calcViewWidth();
        if (sdkBubbleShown) {
            // The comparisons with the base width make repeated calls harmless; e.g. base 360px
            // and 37dp = 111px at density 3: true gives 471, true again stays 471, false goes back
            // to 360.
            if (floatLayoutParams.width <= width) {
                floatLayoutParams.width += UIDevice.dip2px(getContext(), 37);
            }
        } else {
            if (floatLayoutParams.width > width) {
                floatLayoutParams.width -= UIDevice.dip2px(getContext(), 37);
            }
        }
        windowManager.updateViewLayout(this, floatLayoutParams);
    }

    /**
     * Sets the badge and applies the same audio icon rules as showAudioStatus in a single call.
     */
    public void updateIndicator(SessionRoster myRoster, int msgCnt) {
        if (chatBadgeView != null) {
            chatBadgeView.setNumber(msgCnt);
        }

        if (myRoster == null) {
            audioStateView.setImageResource(R.drawable.liveshare_float_audio_off_indicator);
        } else {
            if (myRoster.isInVoipChannel()) {
                if (myRoster.isVoipMuted()) {
                    audioStateView.setImageResource(R.drawable.liveshare_float_audio_muted_indicator);
                } else {
                    audioStateView.setImageResource(R.drawable.liveshare_float_audio_on_indicator);
                }
            } else if (myRoster.isInTelephonyChannel()) {
                audioStateView.setImageResource(R.drawable.liveshare_float_phone_on_indicator);
            } else {
                audioStateView.setImageResource(R.drawable.liveshare_float_audio_off_indicator);
            }
        }
    }

    /**
     * VISIBLE adds the window once, guarded by attached. Any other value removes it only if it was
     * visible and attached, so a change from GONE to INVISIBLE does nothing to the window.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            if (!attached) {
                windowManager.addView(this, floatLayoutParams);
                attached = true;
            }
        } else {
            if (briefView != null) {
                if (briefView instanceof PageContainer) {
                }
            }

            // Read before super.setVisibility updates the state, so this is the visibility before
            // the change.
            if (getVisibility() == View.VISIBLE) {
                if (attached) {
                    windowManager.removeView(this);
                    attached = false;
                }
                showFrameBorder(false);
            }
        }
        super.setVisibility(visibility);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public void onAttachedToWindow() {
        // Set before showSdkBubble, which returns early while attached is false.
        attached = true;
        if (getVisibility() == View.VISIBLE) {
            showSdkBubble(sdkBubbleShown);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        logger.debug("onDetachedFromWindow()");
        attached = false;
        // The presenter forgets this view and unregisters from the meet bus, so no further events
        // reach it.
        if (presenter != null) {
            presenter.onViewDestroy();
            presenter.cleanup();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        logger.debug("onSizeChanged height={}", getHeight());
        if (getVisibility() == View.VISIBLE) {
            if (w != 0) {
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the mask view triggers this; it switches the meeting to full screen.
        if (id == R.id.layout_mask) {
            MeetFloatingViewMgr.getInstance().switchToFullScreen();
        }
    }

    /**
     * Raw screen position of the current gesture's first down, compared on release against touch
     * slop; 0 means not recorded yet.
     */
    private int downRawX = 0;
    private int downRawY = 0;
    /**
     * Finger position minus the window's top-left at touch down, kept so the window follows the
     * finger without jumping.
     */
    int touchOffsetX = 0;
    int touchOffsetY = 0;

    /**
     * Example: NE anchor, 1080px-wide screen, 360px window gives origin x 720; a down at raw (800,
     * 100) gives offset (80, 100).
     */
    private void recordTouchOffset(int startRawX, int startRawY) {
        Point startP = getViewOrigin();
        touchOffsetX = startRawX - startP.x;
        touchOffsetY = startRawY - startP.y;
    }

    /**
     * Returns true for MOVE and for an UP after a real drag, which consumes the gesture; DOWN and
     * tap-sized UPs return false so the view can still detect a click.
     */
    private boolean handleTouch(int action, float rawX, float rawY) {
        boolean handled = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                {
                    recordTouchOffset((int) rawX, (int) rawY);

                    logger.debug("myLps=" + getLayoutParams());
                    // Switches to top-left gravity so that x and y act as absolute screen offsets
                    // during the drag; the window is not updated until the first MOVE.
                    floatLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;

                    // Recorded only when zero, i.e. at the start of a gesture; both values are
                    // reset on every UP.
                    if (downRawX == 0) {
                        downRawX = (int) rawX;
                    }
                    if (downRawY == 0) {
                        downRawY = (int) rawY;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                {
                    int mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    int diffX = Math.abs((int) rawX - downRawX);
                    int diffY = Math.abs((int) rawY - downRawY);
                    // A movement below touch slop counts as a tap. It returns unhandled and keeps
                    // the old gravity, and downRawX/Y are reset for the next gesture.
                    if (diffX < mTouchSlop && diffY < mTouchSlop) {
                        downRawY = 0;
                        downRawX = 0;
                        break;
                    }
                    handled = true;

                    // The new anchor comes from the window's current top-left, and zeroing x and y
                    // snaps the window onto that anchor's edge or corner.
                    orientation = computeOrientation(floatLayoutParams.x, floatLayoutParams.y);
                    floatLayoutParams.gravity = getGravityForOrientation(orientation);
                    WindowManager.LayoutParams lp = floatLayoutParams;
                    floatLayoutParams.y = 0;
                    lp.x = 0;

                    if (attached && getVisibility() == View.VISIBLE) {
                        windowManager.updateViewLayout(this, floatLayoutParams);
                    }
                    downRawY = 0;
                    downRawX = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                {
                    // Continuing the example offset (80, 100), a finger at raw (500, 600) puts the
                    // window's top-left at (420, 500).
                    floatLayoutParams.x = (int) (rawX) - touchOffsetX;
                    floatLayoutParams.y = (int) (rawY) - touchOffsetY;
                    if (attached && getVisibility() == View.VISIBLE) {
                        windowManager.updateViewLayout(this, floatLayoutParams);
                    }
                    handled = true;
                }
                break;
            default:
                break;
        }
        return handled;
    }

    private int getGravityForOrientation(int orientation) {
        switch (orientation) {
            case FLOATING_ORIENTATION_NE:
                return Gravity.TOP | Gravity.RIGHT;
            case FLOATING_ORIENTATION_NW:
                return Gravity.LEFT | Gravity.TOP;
            case FLOATING_ORIENTATION_W:
                return Gravity.LEFT | Gravity.CENTER_VERTICAL;
            case FLOATING_ORIENTATION_SW:
                return Gravity.LEFT | Gravity.BOTTOM;
            case FLOATING_ORIENTATION_SE:
                return Gravity.RIGHT | Gravity.BOTTOM;
            case FLOATING_ORIENTATION_E:
                return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            case FLOATING_ORIENTATION_S:
                return Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            case FLOATING_ORIENTATION_N:
                return Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            // Any unknown code gets the same top-left gravity as NW.
            default:
                return Gravity.LEFT | Gravity.TOP;
        }
    }

    /**
     * In portrait the left or right half is chosen first, then a vertical band; in landscape the
     * top or bottom half first, then a horizontal band. So portrait never yields N or S, and
     * landscape never yields W or E.
     */
    private int computeOrientation(int x, int y) {
        int orientation = FLOATING_ORIENTATION_NE;
        Size screenSize = UIDevice.getScreenSize(getContext());
        boolean isLandscape = screenSize.width > screenSize.height;
        long width = getWidth();
        long height = getHeight();
        if (!isLandscape) {
            if (x < screenSize.width / 2) {
                // x and y are the window's top-left, not its centre. Example: portrait 1080x1920
                // with height 360 gives bands at 960-180-90 = 690 and 960+180+90 = 1230, so
                // top-left (420, 500) gives NW and (420, 800) gives W.
                if (y < screenSize.height / 2 - height / 2 - height / 4) {
                    orientation = FLOATING_ORIENTATION_NW;
                } else if (y > screenSize.height / 2 + height / 2 + height / 4) {
                    orientation = FLOATING_ORIENTATION_SW;
                } else {
                    orientation = FLOATING_ORIENTATION_W;
                }
            } else {
                if (y < screenSize.height / 2 - height / 2 - height / 4) {
                    orientation = FLOATING_ORIENTATION_NE;
                } else if (y > screenSize.height / 2 + height / 2 + height / 4) {
                    orientation = FLOATING_ORIENTATION_SE;
                } else {
                    orientation = FLOATING_ORIENTATION_E;
                }
            }
        } else {
            // Example: landscape 1920x1080 with width 360 splits x at 960-180-90 = 690 and
            // 960+180+90 = 1230, so top-left (1300, 200) gives NE.
            if (y < screenSize.height / 2) {
                if (x < screenSize.width / 2 - width / 2 - width / 4) {
                    orientation = FLOATING_ORIENTATION_NW;
                } else if (x > screenSize.width / 2 + width / 2 + width / 4) {
                    orientation = FLOATING_ORIENTATION_NE;
                } else {
                    orientation = FLOATING_ORIENTATION_N;
                }
            } else {
                if (x < screenSize.width / 2 - width / 2 - width / 4) {
                    orientation = FLOATING_ORIENTATION_SW;
                } else if (x > screenSize.width / 2 + width / 2 + width / 4) {
                    orientation = FLOATING_ORIENTATION_SE;
                } else {
                    orientation = FLOATING_ORIENTATION_S;
                }
            }
        }
        return orientation;
    }

    /**
     * Top-left screen point of the window when it sits at the saved anchor with x and y at 0,
     * which holds after every drag release; NW and unknown codes give (0, 0).
     */
    private Point getViewOrigin() {
        int width = getWidth();
        int height = getHeight();
        Size screenSize = UIDevice.getScreenSize(getContext());
        Point orgP = new Point(0, 0);
        switch (orientation) {
            case FLOATING_ORIENTATION_NW:
                break;
            case FLOATING_ORIENTATION_NE:
                orgP.x = (int) screenSize.width - width;
                break;
            case FLOATING_ORIENTATION_N:
                orgP.x = (int) screenSize.width / 2 - width / 2;
                break;
            case FLOATING_ORIENTATION_W:
                orgP.y = (int) screenSize.height / 2 - height / 2;
                break;
            case FLOATING_ORIENTATION_E:
                orgP.y = (int) screenSize.height / 2 - height / 2;
                orgP.x = (int) screenSize.width - width;
                break;
            case FLOATING_ORIENTATION_SW:
                orgP.y = (int) screenSize.height - height;
                break;
            case FLOATING_ORIENTATION_S:
                orgP.y = (int) screenSize.height - height;
                orgP.x = (int) screenSize.width / 2 - width / 2;
                break;
            case FLOATING_ORIENTATION_SE:
                orgP.y = (int) screenSize.height - height;
                orgP.x = (int) screenSize.width - width;
                break;
            default:
                break;
        }
        return orgP;
    }

    /**
     * The presenter registers on the meet bus right away, but it has no view until onFinishInflate
     * calls onViewCreate, so events before then are dropped.
     */
    private void initPresenter() {
        presenter = new MeetFloatingPresenterImpl();
        presenter.initialize(null);
    }

    private ViewGroup createPageView(Context context, BinderPage page) {
        int type = page.getType();
        // 80 is the page type of a screen sharing page
        if (type == 80) {
            // A screen-share page becomes a live view from the provider only while a meet is in
            // progress and screen sharing has started; otherwise it falls through to the page
            // container factory with the same type.
            if (LiveMeetManager.getInst().isMeetInProgress()
                    && LiveMeetManager.getInst().isScreenSharingStarted()) {
                MxScreenShareProvider screenShareProvider =
                        LiveMeetManager.getInst().getScreenShareProvider();
                ViewGroup view = null;
                if (null != screenShareProvider) {
                    view = screenShareProvider.createScreenShareView(getContext());
                }
                // Null when no screen share provider is available, which leaves the page container
                // empty.
                return view;
            }
        }
        // Sets the field directly, and the caller assigns the same result again; the factory's
        // view is expected to be a PageContainer, because it is cast without a check.
        briefView = PageContainerProvider.getPageContainerFactory().create(getContext(), type);
        if (briefView != null) {
            ((PageContainer) briefView).setPageControl(this);
            // The page is stored as the view's tag, and this view is the page control, so its
            // empty annotation callbacks receive the page's requests.
            briefView.setTag(page);
        }

        return briefView;
    }
}
