/*
 * Abstract RelativeLayout that runs a page viewer's toolbars. After inflation it finds its buttons
 * and panels, registers itself as their click or checked listener, and maps annotation button ids
 * to ShapeDrawStyle values. Each click goes through onClick, which dispatches by view id to
 * handlers. Most of them switch visibility between the main toolbar, the annotation tool list and
 * the annotation tray with its palette and stroke popup, then forward the event to the
 * OnActionPanelListener. Shared state covers annotationStarted, the recording flags, and per-tool
 * colors and sizes, where zero means "use the default". A presenter is created in each
 * constructor, gets onViewCreate at the end of onFinishInflate, and is torn down on detach, while
 * an idle Handler toggles the panel after MAX_DURATION unless the pending message is cancelled.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolEntry;
import com.belrazo.binder.ui.util.AnimationHelper;
import com.belrazo.binder.ui.widget.ColorButton;

import it.sephiroth.android.library.widget.HListView;

import java.util.List;
import java.util.Observable;

public abstract class AbsActionPanel extends RelativeLayout implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, ActionPanelView {

    /**
     * The only message code mIdleHandler reacts to. It is queued once, delayed, in
     * onFinishInflate, and removed again by hideOnIdle, showActionPanel, onActionPanelHidden,
     * onRecordClick and by checking the laser pointer.
     */
    public static final int MSG_ON_IDLE = 1;
    /*
     * idle time out, millis
     */
    public static final int MAX_DURATION = 2000;
    /**
     * Both buttons start disabled in onFinishInflate, and only setUndoEnabled / setRedoEnabled
     * change that afterwards.
     */
    private ImageButton undoButton, redoButton;

    /**
     * java.util.Observable only notifies when its changed flag is set, so setChanged must come
     * before notifyObservers; the flag is cleared again by the notify call. Observers receive the
     * new stroke size boxed as an Integer.
     */
    private class ToolSizeObservable extends Observable {
        public void notifySize(int size) {
            super.setChanged();
            super.notifyObservers(size);
        }
    }

    /**
     * Observers are the seven palette ColorButtons and selectedColorButton, added in
     * onFinishInflate. They are all removed in onDetachedFromWindow, so a view that is re-attached
     * gets no size updates until it is inflated again.
     */
    private ToolSizeObservable toolSizeObservable = new ToolSizeObservable();
    /**
     * Palette colors as ARGB ints. Index i fills the (i+1)-th color button, and index 6 is also
     * the initial fill of selectedColorButton.
     */
    public static final int[] COLORS = new int[] { -14671840, -13421722, -65536, -16750882, -26368, -16724992, -256 };
    /**
     * Set only through onRecStarted/onRecStopped. While it is true, the visibility methods also
     * tell mCallback whether to show the recording indicator.
     */
    private boolean recStarted;
    /**
     * Only onRecPaused/onRecResumed/onRecStarted/onRecStopped change it; showPageAnnotationButton
     * reads it to hide the laser button while paused.
     */
    private boolean recPaused;
    protected ImageButton mBtnPageAnnotation;

    /* stroke settings */
    private int defaultPenColor, defaultHighlightColor;
    /**
     * Defaults come from the public setters and are used whenever the matching current value is
     * still 0, both for the stroke popup's initial slider position and for selectedColorButton.
     */
    private int defaultPenSize, defaultHighlightSize;
    private int defaultArrowColor, defaultArrowSize;
    /**
     * Current pen size. It is 0 until the stroke slider first reports a value; after that it is
     * progress + 1, so at least 1.
     */
    private int penSize;
    /**
     * Current pen color, written from onColorButtonClick while the draw tool is selected. 0 is
     * treated as "not chosen yet" and replaced by defaultPenColor.
     */
    private int penColor;
    private int highlightColor;
    private int highlightSize;
    /**
     * Size shared by all four shape tools (arrow, line, oval, rectangle), because isShapeToolResId
     * groups their drawables together.
     */
    private int arrowSize;
    /**
     * Color shared by the same four shape tools. Like the other colors, 0 means the default is
     * used instead.
     */
    private int arrowColor;
    /**
     * Holds the tool radio buttons. Child order carries meaning: moveChildToEnd puts the most
     * recently clicked tool last, and selectLastActiveTool picks the last active child.
     */
    private RadioGroup annotationButtonGroup;
    /**
     * Color palette. It is visible only while applyAnnotationMode(true) is in effect; the other
     * mode switches hide it.
     */
    private RadioGroup colorButtonGroup;
    protected View mMainToolbar;
    private ImageButton closeButton;
    private Button doneButton;
    private TextView pageTitleView;
    /**
     * Shows the drawable of the current tool once switchToAnnotationTray runs. onSelectedToolClick
     * clears its image with resource 0 and hides it.
     */
    private ImageButton selectedToolButton;
    /**
     * Mirrors the current tool's color and stroke size. It starts hidden and is shown only for
     * tools that isDrawingToolSelected accepts.
     */
    private ColorButton selectedColorButton;
    private RadioButton drawButton;
    private RadioButton highlightButton;
    private RadioButton signatureButton;
    private RadioButton pictureButton;
    private RadioButton arrowButton;
    private RadioButton eraserButton;
    private RadioButton textButton;
    private RadioButton lineButton;
    private RadioButton ovalButton;
    private RadioButton rectangleButton;
    private RadioButton selectToolButton;
    private RadioButton bubbleButton;
    private ImageButton annotationMoreButton;
    private ColorButton color1Button;
    private ColorButton color2Button;
    private ColorButton color3Button;
    private ColorButton color4Button;
    private ColorButton color5Button;
    private ColorButton color6Button;
    private ColorButton color7Button;

    /**
     * Laser pointer toggle. It works through OnCheckedChangeListener rather than click, and
     * stopAnnotation, switchToAnnotationTray and showPageAnnotationButton(…, false) uncheck it.
     */
    protected CheckBox mBtnLaserPoint;
    /**
     * Its visibility is what isActionPanelShown reports, so the toggle logic treats it as the
     * "panel shown" flag.
     */
    private View primaryPanel;
    private View secondaryPanel1;
    private View secondaryPanel2;
    /**
     * Hidden while the stroke size popup is open, and restored when the popup is dismissed.
     */
    private View secondary3Panel;
    private View undoRedoPanel;
    private View pageTitlePanel;
    /**
     * Its visibility acts as a mode flag: VISIBLE means the tool list is on screen, and
     * isAnnotationBarShown, onSingleTap and updateToolVisibility branch on it.
     */
    private ScrollView annotationToolbar;
    /**
     * May be null. Each use in this class checks it for null first.
     */
    protected OnActionPanelListener mOnActionPanelEventListener;
    /**
     * May be null. It is used only to show or hide the recording indicator, and only while
     * recStarted is true.
     */
    protected ActionPanelCallback mCallback;
    /**
     * Built lazily on the first click of selectedColorButton and set back to null on an outside
     * touch. A dismissal by outside touch therefore rebuilds the slider for whatever tool is
     * selected next time.
     */
    private PopupWindow strokeSizePopup;
    /**
     * Becomes true the first time switchToAnnotationTray runs with a selected tool, and false in
     * stopAnnotation. While true, non-forced calls to toggleActionPanelState do nothing.
     */
    private boolean annotationStarted;
    /**
     * While true, onActionPanelShown keeps the main toolbar hidden, and onFinishInflate does not
     * schedule the idle hide.
     */
    private boolean thumbnailsExpanded;
    private View thumbnailsView;
    private ImageButton closeThumbnailsButton;
    private HListView pageThumbList;

    private LinearLayout fontMenuLayout;
    private ImageButton fontStyleButton1,
            fontStyleButton2,
            fontStyleButton3,
            fontStyleButton4,
            fontStyleButton5;
    private Button fontDoneButton;

    /**
     * Created in every constructor, so it exists before onFinishInflate calls onViewCreate. It is
     * set to null after cleanup on detach.
     */
    private ActionPanelPresenter presenter;

    /**
     * The list last passed to setActiveTools, with view ids already filled in by
     * setViewIdForTools. A null or empty list makes selectLastActiveTool do nothing.
     */
    private List<ToolEntry> activeTools;

    /**
     * Button id → drawing style, filled in onFinishInflate. setShapeDrawTool uses it in reverse to
     * find the button for a style.
     */
    public SparseArray<ShapeDrawStyle> mAnnotationBtnIdShapeDrawStyleMap = new SparseArray<ShapeDrawStyle>();
    /**
     * A Handler built with no Looper binds to the Looper of the thread that creates the view. It
     * also carries the runnables that position the stroke popup and undo its effects on dismiss.
     */
    protected Handler mIdleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_ON_IDLE:
                // hideOnIdle toggles the panel rather than forcing it hidden.
                hideOnIdle();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Each constructor creates the presenter right after the superclass call, so the presenter is
     * ready before the inflated children are looked up.
     */
    public AbsActionPanel(Context context) {
        super(context);
        initPresenter();
    }

    public AbsActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPresenter();
    }

    public AbsActionPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPresenter();
    }

    /**
     * initialize gets the view's Context here; the view itself is only handed over later, in
     * onViewCreate.
     */
    private void initPresenter() {
        presenter = new ActionPanelPresenterImpl();
        presenter.initialize(getContext());
    }

    /**
     * Subclasses can return false to stop the idle hide. It is consulted only once, at the end of
     * onFinishInflate.
     */
    protected boolean isAutoHidden() {
        return true;
    }

    /**
     * Because toggleActionPanelState flips state, this hides the panel only when it is shown and
     * no annotation is running. Removing the message afterwards drops any duplicate that is still
     * queued.
     */
    private void hideOnIdle() {
        toggleActionPanelState(false);
        mIdleHandler.removeMessages(MSG_ON_IDLE);
    }

    /**
     * get single tap message
     */
    public void onSingleTap() {
        // The toggle can already switch from the tool list to the tray: if the bar is visible and
        // a tool is selected, switchToAnnotationTray hides the bar. The bar is still visible below
        // only if annotation had already started (the toggle returned early) or no visible tool is
        // selected (switchToAnnotationTray returned early).
        toggleActionPanelState(false);
        boolean showAnnotationToolbar = (annotationToolbar != null && annotationToolbar.getVisibility() == View.VISIBLE);
        if (showAnnotationToolbar) {
            // With every tool button hidden there is nothing to switch to, so the more button's
            // click path (onMoreButtonClick → onMoreToolsClick) runs instead. Otherwise the tray
            // switch is forced.
            if (!hasVisibleTool()) {
                // if no tool is visible, trigger the more tools button
                if (annotationMoreButton != null) {
                    annotationMoreButton.performClick();
                }
            } else {
                // switch back to the annotation tray
                switchToTrayIfShown(true);
            }
        }
    }

    /**
     * Replaces any earlier listener; null turns off all forwarding, since every call site checks
     * for null.
     */
    public void setOnActionPanelEventListener(OnActionPanelListener l) {
        mOnActionPanelEventListener = l;
    }

    public void setCallback(ActionPanelCallback callback) {
        mCallback = callback;
    }

    /**
     * Stored only; it affects selectedColorButton the next time the draw tool is shown while
     * penColor is still 0.
     */
    public void setDefaultPenColor(int color) {
        this.defaultPenColor = color;
    }

    /**
     * Unlike the size setters, this notifies no observers; onColorButtonClick updates
     * selectedColorButton directly.
     */
    private void setPenColor(int color) {
        this.penColor = color;
    }

    public void setDefaultHighlightColor(int color) {
        this.defaultHighlightColor = color;
    }

    private void setHighlightColor(int color) {
        this.highlightColor = color;
    }

    /**
     * Also the fallback the stroke slider starts at, as defaultPenSize - 1, while penSize is still
     * 0.
     */
    public void setDefaultPenSize(int size) {
        this.defaultPenSize = size;
    }

    public void showTextFontMenu(boolean visible) {
        if (null == fontMenuLayout) {
            return;
        }
    }
    /**
     * Stores the size and pushes it to every registered ColorButton, so the palette reflects the
     * new stroke size.
     */
    private void setPenSize(int size) {
        this.penSize = size;
        toolSizeObservable.notifySize(size);
    }

    public void setDefaultHighlightSize(int size) {
        this.defaultHighlightSize = size;
    }

    /**
     * Same notification as setPenSize, so all color buttons show the highlight size after it
     * changes.
     */
    private void setHighlightSize(int size) {
        this.highlightSize = size;
        toolSizeObservable.notifySize(size);
    }

    public void setDefaultArrowColor(int color) {
        this.defaultArrowColor = color;
    }

    public void setDefaultArrowSize(int size) {
        this.defaultArrowSize = size;
    }

    /**
     * Shared by all four shape tools; observers receive the value just as for pen and highlight
     * sizes.
     */
    private void setArrowSize(int size) {
        this.arrowSize = size;
        toolSizeObservable.notifySize(size);
    }

    /**
     * Takes the drawable id returned by getSelectedToolResId, not a view id. For example, the oval
     * tool yields annotation_oval_selected, which returns true here and routes that tool's color
     * and size into arrowColor/arrowSize.
     */
    private boolean isShapeToolResId(int toolResId) {
        return toolResId == R.drawable.annotation_arrow_selected || toolResId == R.drawable.annotation_line_selected
                || toolResId == R.drawable.annotation_oval_selected
                || toolResId == R.drawable.annotation_rect_selected;
    }

    /**
     * Runs once the layout's children exist, so every findViewById below can find them. The
     * presenter is told about the view last, after all listeners are in place.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.primaryPanel = super.findViewById(R.id.MX_PageDetail_Primary);
        this.secondaryPanel1 = super.findViewById(R.id.MX_PageDetail_Secondary1);
        secondaryPanel2 = super.findViewById(R.id.MX_PageDetail_Secondary2);
        // The second and third secondary panels start hidden; switchToAnnotationTray and
        // onActionPanelShown make them visible later.
        if (secondaryPanel2 != null) {
            secondaryPanel2.setVisibility(View.GONE);
        }
        secondary3Panel = super.findViewById(R.id.MX_PageDetail_Secondary3);
        if (secondary3Panel != null) {
            secondary3Panel.setVisibility(View.GONE);
        }
        // initFontMenu needs this field assigned first, because it returns at once when the layout
        // is missing.
        fontMenuLayout = (LinearLayout) super.findViewById(R.id.ll_text_font_menu);
        initFontMenu();
        closeThumbnailsButton = (ImageButton) super.findViewById(R.id.btn_close_thumbnails);
        if (closeThumbnailsButton != null) {
            closeThumbnailsButton.setOnClickListener(this);
        }

        thumbnailsView = super.findViewById(R.id.page_detail_thumbnails);
        if (thumbnailsView != null) {
            thumbnailsView.setVisibility(View.GONE);
        }
        // Single choice mode lets only one page thumbnail be checked at a time.
        pageThumbList = (HListView) super.findViewById(R.id.list_page_thumbnails);
        if (pageThumbList != null) {
            pageThumbList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        mMainToolbar = super.findViewById(R.id.page_detail_main_toolbar);
        if (mMainToolbar != null) {
            mMainToolbar.setVisibility(View.VISIBLE);
        }

        mBtnPageAnnotation = (ImageButton) super.findViewById(R.id.page_annotation);
        this.mBtnPageAnnotation.setVisibility(View.VISIBLE);
        if (this.mBtnPageAnnotation != null) {
            this.mBtnPageAnnotation.setOnClickListener(this);
        }

        mBtnLaserPoint = (CheckBox) super.findViewById(R.id.page_detail_laser_point);
        if (mBtnLaserPoint != null) {
            // The laser entry is added only when the checkbox exists, unlike the tool entries
            // below, which are added whether or not their buttons were found.
            mAnnotationBtnIdShapeDrawStyleMap.put(R.id.page_detail_laser_point, ShapeDrawStyle.LaserPointer);
            mBtnLaserPoint.setOnCheckedChangeListener(this);
        }

        doneButton = (Button) super.findViewById(R.id.page_annotation_done);
        if (this.doneButton != null) {
            this.doneButton.setOnClickListener(this);
        }

        closeButton = (ImageButton) super.findViewById(R.id.page_detail_close);
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }

        // The group's own checked listener does nothing; tool changes are handled by each button's
        // click listener, which leads to onToolClick.
        annotationButtonGroup = (RadioGroup) super.findViewById(R.id.annotation_button_group);
        if (this.annotationButtonGroup != null) {
            this.annotationButtonGroup.setOnCheckedChangeListener(this);
        }

        // Starts hidden, so the tool list is not in the "shown" state until showAnnotationToolbar
        // runs.
        annotationToolbar = (ScrollView) super.findViewById(R.id.annotation_buttons);
        if (this.annotationToolbar != null) {
            this.annotationToolbar.setVisibility(View.GONE);
        }

        colorButtonGroup = (RadioGroup) super.findViewById(R.id.color_button_group);
        if (this.colorButtonGroup != null) {
            this.colorButtonGroup.setVisibility(View.GONE);
        }

        // Each tool block follows the same pattern: the button id is mapped to its drawing style
        // unconditionally, and a click listener is attached only when the button exists.
        drawButton = (RadioButton) super.findViewById(R.id.annotation_draw);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_draw, ShapeDrawStyle.Points);
        if (drawButton != null) {
            drawButton.setOnClickListener(this);
        }

        highlightButton = (RadioButton) super.findViewById(R.id.annotation_highlight);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_highlight, ShapeDrawStyle.Highlight);
        if (highlightButton != null) {
            highlightButton.setOnClickListener(this);
        }

        bubbleButton = (RadioButton) super.findViewById(R.id.annotation_bubble);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_bubble, ShapeDrawStyle.AudioBubble);
        if (bubbleButton != null) {
            bubbleButton.setOnClickListener(this);
        }

        signatureButton = (RadioButton) super.findViewById(R.id.annotation_signature);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_signature, ShapeDrawStyle.Signature);
        if (signatureButton != null) {
            signatureButton.setOnClickListener(this);
        }

        pictureButton = (RadioButton) super.findViewById(R.id.annotation_picture);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_picture, ShapeDrawStyle.Image);
        if (pictureButton != null) {
            pictureButton.setOnClickListener(this);
        }

        arrowButton = (RadioButton) super.findViewById(R.id.annotation_arrow);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_arrow, ShapeDrawStyle.ArrowLine);
        if (arrowButton != null) {
            arrowButton.setOnClickListener(this);
        }

        selectToolButton = (RadioButton) super.findViewById(R.id.annotation_selecttool);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_selecttool, ShapeDrawStyle.Select);
        if (selectToolButton != null) {
            selectToolButton.setOnClickListener(this);
        }

        eraserButton = (RadioButton) super.findViewById(R.id.annotation_eraser);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_eraser, ShapeDrawStyle.Eraser);
        if (eraserButton != null) {
            eraserButton.setOnClickListener(this);
        }

        textButton = (RadioButton) super.findViewById(R.id.annotation_text);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_text, ShapeDrawStyle.Text);
        if (textButton != null) {
            textButton.setOnClickListener(this);
        }

        lineButton = (RadioButton) super.findViewById(R.id.annotation_line);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_line, ShapeDrawStyle.Line);
        if (lineButton != null) {
            lineButton.setOnClickListener(this);
        }

        ovalButton = (RadioButton) super.findViewById(R.id.annotation_oval);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_oval, ShapeDrawStyle.Ellipse);
        if (ovalButton != null) {
            ovalButton.setOnClickListener(this);
        }

        rectangleButton = (RadioButton) super.findViewById(R.id.annotation_rectangle);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_rectangle, ShapeDrawStyle.Rect);
        if (rectangleButton != null) {
            rectangleButton.setOnClickListener(this);
        }

        // Its click is forwarded as onMoreToolsClick; onSingleTap also triggers it when no tool is
        // visible.
        annotationMoreButton = (ImageButton) super.findViewById(R.id.annotation_more);
        if (annotationMoreButton != null) {
            annotationMoreButton.setOnClickListener(this);
        }

        pageTitleView = (TextView) super.findViewById(R.id.txt_page_title);
        if (pageTitleView != null) {
            pageTitleView.setOnClickListener(this);
        }

        // Hidden until a tool is chosen; clicking it goes back from the tray to the tool list.
        selectedToolButton = (ImageButton) super.findViewById(R.id.page_detail_selected_tool);
        if (selectedToolButton != null) {
            selectedToolButton.setVisibility(View.GONE);
            selectedToolButton.setOnClickListener(this);
        }

        // Also registered as a size observer, so it follows stroke size changes just like the
        // palette buttons.
        selectedColorButton = (ColorButton) super.findViewById(R.id.page_detail_selected_color);
        if (selectedColorButton != null) {
            // default to the last color of the palette.
            selectedColorButton.setFilledColor(COLORS[6]);
            selectedColorButton.setVisibility(View.GONE);
            selectedColorButton.setOnClickListener(this);
            toolSizeObservable.addObserver(selectedColorButton);
        }

        this.pageTitlePanel = super.findViewById(R.id.page_title_panel);

        this.undoRedoPanel = super.findViewById(R.id.undo_redo_panel);
        if (this.undoRedoPanel != null) {
            this.undoRedoPanel.setVisibility(View.GONE);
        }

        // The redo button is looked up and wired only when the undo button exists.
        undoButton = (ImageButton) super.findViewById(R.id.page_detail_undo);
        if (undoButton != null) {
            undoButton.setOnClickListener(this);
            undoButton.setEnabled(false);

            redoButton = (ImageButton) super.findViewById(R.id.page_detail_redo);
            redoButton.setOnClickListener(this);
            redoButton.setEnabled(false);
        }

        // The seven palette buttons take COLORS[0] to COLORS[6] in order, each routes clicks to
        // onColorButtonClick, and each observes stroke size changes.
        color1Button = (ColorButton) super.findViewById(R.id.page_detail_color_1);
        if (color1Button != null) {
            color1Button.setOnClickListener(this);
            color1Button.setFilledColor(COLORS[0]);
            toolSizeObservable.addObserver(color1Button);
        }

        color2Button = (ColorButton) super.findViewById(R.id.page_detail_color_2);
        if (color2Button != null) {
            color2Button.setOnClickListener(this);
            color2Button.setFilledColor(COLORS[1]);
            toolSizeObservable.addObserver(color2Button);
        }

        color3Button = (ColorButton) super.findViewById(R.id.page_detail_color_3);
        if (color3Button != null) {
            color3Button.setOnClickListener(this);
            color3Button.setFilledColor(COLORS[2]);
            toolSizeObservable.addObserver(color3Button);
        }

        color4Button = (ColorButton) super.findViewById(R.id.page_detail_color_4);
        if (color4Button != null) {
            color4Button.setOnClickListener(this);
            color4Button.setFilledColor(COLORS[3]);
            toolSizeObservable.addObserver(color4Button);
        }

        color5Button = (ColorButton) super.findViewById(R.id.page_detail_color_5);
        if (color5Button != null) {
            color5Button.setOnClickListener(this);
            color5Button.setFilledColor(COLORS[4]);
            toolSizeObservable.addObserver(color5Button);
        }

        color6Button = (ColorButton) super.findViewById(R.id.page_detail_color_6);
        if (color6Button != null) {
            color6Button.setOnClickListener(this);
            color6Button.setFilledColor(COLORS[5]);
            toolSizeObservable.addObserver(color6Button);
        }

        color7Button = (ColorButton) super.findViewById(R.id.page_detail_color_7);
        if (color7Button != null) {
            color7Button.setOnClickListener(this);
            color7Button.setFilledColor(COLORS[6]);
            toolSizeObservable.addObserver(color7Button);
        }

        // Queues the first auto-hide MAX_DURATION ms after inflation; hideOnIdle then toggles the
        // panel.
        if (isAutoHidden()) {
            if (!thumbnailsExpanded) {
                mIdleHandler.sendEmptyMessageDelayed(MSG_ON_IDLE, MAX_DURATION);
            }
        }

        // presenter is null only after onDetachedFromWindow, so this holds for a freshly
        // constructed view.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void setActiveTools(List<ToolEntry> tools) {
        setViewIdForTools(tools);
        activeTools = tools;
        updateToolVisibility(tools);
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

    /**
     * Hides the font menu at start and routes its buttons to onClick.
     */
    private void initFontMenu() {
        if (fontMenuLayout == null) {
            return;
        }
        fontMenuLayout.setVisibility(View.GONE);
        //font style buttons
        fontStyleButton1 = (ImageButton) super.findViewById(R.id.btn_font_bold);
        if (null != fontStyleButton1) {
            fontStyleButton1.setOnClickListener(this);
        }
        fontStyleButton2 = (ImageButton) super.findViewById(R.id.btn_font_bold);
        if (null != fontStyleButton2) {
            fontStyleButton2.setOnClickListener(this);
        }
        fontStyleButton3 = (ImageButton) super.findViewById(R.id.btn_font_bold);
        if (null != fontStyleButton3) {
            fontStyleButton3.setOnClickListener(this);
        }
        fontStyleButton4 = (ImageButton) super.findViewById(R.id.btn_font_bold);
        if (null != fontStyleButton4) {
            fontStyleButton4.setOnClickListener(this);
        }
        fontStyleButton5 = (ImageButton) super.findViewById(R.id.btn_font_bold);
        if (null != fontStyleButton5) {
            fontStyleButton5.setOnClickListener(this);
        }
        fontDoneButton = (Button) super.findViewById(R.id.btn_font_done);
        if (null != fontDoneButton) {
            fontDoneButton.setOnClickListener(this);
        }
    }

    /**
     * Exposes the thumbnail list so callers can attach an adapter and item handling.
     */
    public HListView getPageThumbListView() {
        return pageThumbList;
    }

    /**
     * Clears the expanded flag before animating the thumbnails away, so later calls to
     * onActionPanelShown show the main toolbar again.
     */
    protected void resetThumbnailListView() {
        thumbnailsExpanded = false;
        showThumbnailsView(false);
    }

    /**
     * Showing slides the strip to translation 0; hiding slides it down by its own height and
     * passes GONE as the final visibility. For example, a strip 120 px tall moves down 120 px.
     * Before the first layout, getHeight is 0, so hiding does not move it.
     */
    public void showThumbnailsView(boolean visible) {
        if (thumbnailsView != null) {
            int translate = thumbnailsView.getHeight();
            if (visible) {
                AnimationHelper.translateY(thumbnailsView, 0, View.VISIBLE);
            } else {
                AnimationHelper.translateY(thumbnailsView, translate, View.GONE);
            }
        }
    }

    /**
     * Dropping observers stops size pushes to the color buttons. The presenter gets onViewDestroy
     * before cleanup and is then cleared, so later code sees no presenter.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        toolSizeObservable.deleteObservers();
        if (presenter != null) {
            presenter.onViewDestroy();
            presenter.cleanup();
            presenter = null;
        }
    }

    /**
     * Does nothing when there is no tool group. Whether the tool list is showing is read before
     * any visibility changes below.
     */
    private void updateToolVisibility(List<ToolEntry> tools) {
        if (this.annotationButtonGroup == null) {
            return;
        }
        boolean showAnnotationToolbar = (annotationToolbar != null && annotationToolbar.getVisibility() == View.VISIBLE);

        // With no tools, every tool button is hidden, and the done button's click path runs, which
        // notifies onPageDoneClick and then calls stopAnnotation.
        if (tools == null || tools.isEmpty()) {
            int childCount = this.annotationButtonGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = this.annotationButtonGroup.getChildAt(i);
                child.setVisibility(View.GONE);
            }
            // done button click
            if (doneButton != null) {
                doneButton.performClick();
            }
        } else {
            // make sure the selected tool is visible
            if (showAnnotationToolbar) {
                // automatically select the last active tool if annotation
                // toolbar is shown.
                selectLastActiveTool();
                this.showAnnotationToolbar();
            }
        }
    }

    /**
     * Each child becomes visible exactly when isToolActive says so. The last active child in group
     * order is checked and clicked, and since clicked tools are moved to the end, that is the most
     * recently used active tool. Example: [draw, text, eraser] with draw and text active leaves
     * eraser hidden, checks text, and onToolClick turns the order into [draw, eraser, text].
     */
    public void selectLastActiveTool() {
        if (activeTools == null || activeTools.isEmpty()) {
            return;
        }
        if (annotationButtonGroup != null) {
            View findView = null;
            int childCount = annotationButtonGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = this.annotationButtonGroup.getChildAt(i);
                boolean isActive = isToolActive(child, activeTools);
                child.setVisibility(isActive ? View.VISIBLE : View.GONE);
                if (isActive) {
                    findView = child;
                }
            }
            // select the last visible view
            if (findView instanceof Checkable) {
                ((Checkable) findView).setChecked(true);
                onToolClick(findView);
            }
        }
    }

    /**
     * Returns the isActive flag of the first entry whose view id matches. A button with no entry
     * counts as inactive, and entries with view id -1 match no button.
     */
    private boolean isToolActive(View view, List<ToolEntry> tools) {
        for (ToolEntry tool : tools) {
            if (view.getId() == tool.getViewId()) {
                return tool.isActive();
            }
        }
        return false;
    }

    /**
     * True from the first tray switch with a selected tool until stopAnnotation.
     */
    public boolean isAnnotationStarted() {
        return annotationStarted;
    }

    /**
     * Reports the tool list's visibility; false when the list view was not found.
     */
    public boolean isAnnotationBarShown() {
        if (this.annotationToolbar == null) {
            return false;
        }
        return this.annotationToolbar.getVisibility() == View.VISIBLE;
    }

    /**
     * Only the laser pointer is handled. Unchecking it does not schedule a new idle hide. The
     * listener call is posted to a new Handler on the current thread's Looper, so it runs after
     * this check change has finished dispatching, with the button and the checked state captured
     * now.
     */
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.page_detail_laser_point) {
            // The laser takes every touch on the page, so switching it on cancels the pending
            // auto-hide: the tap that brings the bars back would never arrive.
            if (isChecked) {
                mIdleHandler.removeMessages(MSG_ON_IDLE);
            }
            if (mOnActionPanelEventListener != null) {
                final CompoundButton btn = buttonView;
                new Handler().post(new Runnable() {
                    public void run() {
                        mOnActionPanelEventListener
                                .onLaserPointerClick(btn, isChecked);
                    };

                });
            }
        }
    }

    /**
     * Dispatches on view id; ids not listed fall through without action, apart from the font check
     * after the chain, which runs for every click.
     */
    public void onClick(View view) {
        int id = view.getId();
        // Starts annotation without a preset tool, so the last active tool may be selected
        // automatically.
        if (id == R.id.page_annotation) {
            annotationButtonPressed();
        } else if (id == R.id.page_annotation_done) {
            if (this.mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onPageDoneClick(view);
            }
            stopAnnotation();
        } else if (id == R.id.page_detail_close) {
            onCloseClick(view);
        } else if (id == R.id.page_record) {
            onRecordClick(view);
        } else if (id == R.id.page_detail_selected_tool) {
            onSelectedToolClick(view);
        } else if (id == R.id.annotation_highlight
                || id == R.id.annotation_bubble
                || id == R.id.annotation_signature
                || id == R.id.annotation_picture
                || id == R.id.annotation_arrow
                || id == R.id.annotation_line
                || id == R.id.annotation_oval
                || id == R.id.annotation_rectangle
                || id == R.id.annotation_selecttool
                || id == R.id.annotation_eraser
                || id == R.id.annotation_text
                || id == R.id.annotation_draw) {
            onToolClick(view);
        } else if (id == R.id.page_detail_selected_color) {
            onSelectedColorClick(view);
        } else if (id == R.id.page_detail_color_1) {
            onColorButtonClick(view);
        } else if (id == R.id.page_detail_color_2) {
            onColorButtonClick(view);
        } else if (id == R.id.page_detail_color_3) {
            onColorButtonClick(view);
        } else if (id == R.id.page_detail_color_4) {
            onColorButtonClick(view);
        } else if (id == R.id.page_detail_color_5) {
            onColorButtonClick(view);
        } else if (id == R.id.page_detail_color_6) {
            onColorButtonClick(view);
        } else if (id == R.id.page_detail_color_7) {
            onColorButtonClick(view);
        } else if (id == R.id.txt_page_title) {
            onTitleClick(view);
        } else if (id == R.id.page_detail_undo) {
            onUndoClick(view);
        } else if (id == R.id.page_detail_redo) {
            onRedoClick(view);
        } else if (id == R.id.btn_close_thumbnails) {
            collapseThumbnailsView();
        } else if (id == R.id.annotation_more) {
            onMoreButtonClick(view);
        }
        // Runs for every click, whichever branch above matched.
        onFontButtonClick(view);
    }

    /**
     * Only forwards the event; any tool list change is left to the listener.
     */
    private void onMoreButtonClick(View view) {
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onMoreToolsClick(view);
        }
    }

    private void onFontButtonClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_font_bold || id == R.id.btn_font_done) {

        }
    }

    /**
     * undo clicked
     *
     * @param view
     */
    private void onUndoClick(View view) {
        // Forwards to the listener; whether undo is possible is reflected only through
        // setUndoEnabled.
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.undo(view);
        }
    }

    /**
     * redo clicked
     *
     * @param view
     */
    private void onRedoClick(View view) {
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.redo(view);
        }
    }

    /**
     * title clicked
     *
     * @param view
     */
    private void onTitleClick(View view) {
        // Forwards the title tap; the panel itself does not change.
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onTitleBarClick(view);
        }
    }

    /**
     * color button clicked
     *
     * @param view
     */
    private void onColorButtonClick(View view) {
        // Leaves palette mode: the palette is hidden, the first secondary panel comes back, and
        // the clicked button moves to the end of the palette.
        if (colorButtonGroup != null) {
            colorButtonGroup.setVisibility(View.GONE);
        }
        // show secondary panel
        if (secondaryPanel1 != null) {
            this.secondaryPanel1.setVisibility(View.VISIBLE);
        }
        // set the clicked color as selected
        moveChildToEnd(colorButtonGroup, view);

        // make the selected color visible
        int color = ((ColorButton) view).getFilledColor();
        // The color is stored for the current tool's drawable id: pen, highlight, or the field
        // shared by the shapes. For eraser, text or other tools nothing is stored, but the color
        // still goes to selectedColorButton and the listener.
        int toolResId = getSelectedToolResId();
        if (toolResId == R.drawable.annotation_draw_selected) {
            setPenColor(color);
        } else if (toolResId == R.drawable.annotation_highlight_selected) {
            setHighlightColor(color);
        } else if (isShapeToolResId(toolResId)) {
            arrowColor = color;
        }
        // selectedColorButton takes the clicked button's color and stroke size. invalidate forces
        // a redraw with the new values.
        if (selectedColorButton != null) {
            selectedColorButton.setVisibility(View.VISIBLE);
            selectedColorButton.setFilledColor(color);
            if (view instanceof ColorButton) {
                selectedColorButton.setStrokeSize(((ColorButton) view).getStrokeSize());
            }
            selectedColorButton.invalidate();
        }
        // inform the color selection
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onColorPicked(color);
        }
    }

    /**
     * -2 is WRAP_CONTENT for both width and height. The ColorDrawable has alpha 0, so the
     * background is transparent. The popup does not take focus but reports outside touches, which
     * reach the touch interceptor as ACTION_OUTSIDE.
     */
    protected PopupWindow createPopupWindow(View view, View.OnTouchListener listener) {
        PopupWindow popupWindow = new PopupWindow(view, -2, -2);
        ColorDrawable dw = new ColorDrawable(0x00EEEEEE);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(listener);
        return popupWindow;
    }

    /**
     * selected color clicked
     *
     * @param view
     */
    private void onSelectedColorClick(final View view) {
        // The listener hears first. applyAnnotationMode(true) then shows the palette and hides the
        // first secondary panel, the main toolbar and the tool list.
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onPageSelectedColorClick(view);
        }
        applyAnnotationMode(true);
        // Finds the palette button whose color equals the clicked one and moves it to the end.
        // Every palette child is cast to ColorButton. If no button matches, for example when the
        // shown color is a default not in COLORS, the order is kept.
        if (view instanceof ColorButton) {
            int color = ((ColorButton) view).getFilledColor();
            // move the clicked color button to the end of color tray
            final int childCount = colorButtonGroup.getChildCount();
            int matchIndex = 0;
            View moveView = null;
            for (matchIndex = 0; matchIndex < childCount; matchIndex++) {
                ColorButton child = (ColorButton) colorButtonGroup.getChildAt(matchIndex);
                if (color == child.getFilledColor()) {
                    moveView = child;
                    break;
                }
            }
            if (null != moveView && matchIndex >= 0 && matchIndex < colorButtonGroup.getChildCount()) {
                moveChildToEnd(colorButtonGroup, moveView);
            }
        }
        // show size menu
        if (strokeSizePopup == null) {
            View strokeWin = View.inflate(getContext(), R.layout.page_detail_set_stroke_size, null);
            final TextView txtSliderSize = (TextView) strokeWin.findViewById(R.id.stroke_value);
            final int toolResId = getSelectedToolResId();

            SeekBar seekBar = (SeekBar) strokeWin.findViewById(R.id.seek_stroke_size);
            SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress 0 maps to size 1, so a size is never 0 and never falls back to a
                    // default. For tools outside draw, highlight and shapes, the label and
                    // listener are still updated but nothing is stored.
                    if (toolResId == R.drawable.annotation_draw_selected) {
                        setPenSize(progress + 1);
                    } else if (toolResId == R.drawable.annotation_highlight_selected) {
                        setHighlightSize(progress + 1);
                    } else if (isShapeToolResId(toolResId)) {
                        setArrowSize(progress + 1);
                    }

                    txtSliderSize.setText(String.valueOf(progress + 1));
                    if (mOnActionPanelEventListener != null) {
                        mOnActionPanelEventListener.onStrokeSizeChanged(toolResId, progress + 1);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            };
            // The listener is attached before setProgress below, so the initial position can
            // already reach onProgressChanged and store the size.
            seekBar.setOnSeekBarChangeListener(listener);

            // The slider starts at the stored size minus one, or the default minus one while
            // nothing is stored. Example: penSize 0 with defaultPenSize 5 gives progress 4, which
            // the label shows as 5.
            if (toolResId == R.drawable.annotation_draw_selected) {
                if (penSize == 0) {
                    seekBar.setProgress(defaultPenSize - 1);
                } else {
                    seekBar.setProgress(penSize - 1);
                }
            } else if (toolResId == R.drawable.annotation_highlight_selected) {
                if (highlightSize == 0) {
                    seekBar.setProgress(defaultHighlightSize - 1);
                } else {
                    seekBar.setProgress(highlightSize - 1);
                }
            } else if (isShapeToolResId(toolResId)) {
                if (arrowSize == 0) {
                    seekBar.setProgress(defaultArrowSize - 1);
                } else {
                    seekBar.setProgress(arrowSize - 1);
                }
            }

            // An outside touch dismisses the popup and forgets it, so the next click builds a new
            // one. Returning false leaves the event unconsumed.
            View.OnTouchListener outsideTouchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        if (strokeSizePopup != null) {
                            strokeSizePopup.dismiss();
                            strokeSizePopup = null;
                        }
                    }
                    return false;
                }
            };
            strokeSizePopup = createPopupWindow(strokeWin, outsideTouchListener);

            // Undoing is posted to the idle handler rather than run inside dismiss:
            // secondary3Panel comes back, applyAnnotationMode(false) hides the palette and
            // restores the first secondary panel, and then the listener is told.
            PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mIdleHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (null != secondary3Panel) {
                                secondary3Panel.setVisibility(View.VISIBLE);
                            }
                            applyAnnotationMode(false);

                            if (null != mOnActionPanelEventListener) {
                                mOnActionPanelEventListener.onStrokeSizeWindowClosed();
                            }
                        }
                    });
                }
            };
            strokeSizePopup.setOnDismissListener(dismissListener);
        }
        // show the popup window next to the clicked button
        mIdleHandler.post(new Runnable() {
            @Override
            public void run() {
                int[] xy = new int[2];
                view.getLocationOnScreen(xy);
                int[] xy1 = new int[2];
                colorButtonGroup.getLocationOnScreen(xy1);
                Resources resources = getResources();
                resources.getDimensionPixelSize(R.dimen.page_detail_stroke_slider_width);
                int height = resources.getDimensionPixelSize(R.dimen.page_detail_stroke_slider_height);
                int margin = resources.getDimensionPixelSize(R.dimen.page_detail_button_margin);
                // x puts the popup just right of the palette column, and y centres it on the
                // clicked button. Example: palette left 10, button width 60, margin 8 gives x =
                // 78; button top 400, button height 60, slider height 100 gives y = 400 + 30 - 50
                // = 380.
                int x = xy1[0] + view.getWidth() + margin;
                int y = xy[1] + view.getHeight() / 2 - height / 2;
                // Gravity 0 places the popup at the given screen coordinates; the third secondary
                // panel stays hidden while it is open.
                strokeSizePopup.showAtLocation(view, 0, x, y);

                if (null != secondary3Panel) {
                    secondary3Panel.setVisibility(View.GONE);
                }
            }
        });

    }

    public boolean isRecStarted() {
        return recStarted;
    }

    public boolean isRecPause() {
        return recPaused;
    }

    /**
     * Starting a recording clears any pause and hides the title panel.
     */
    public void onRecStarted() {
        this.recStarted = true;
        this.recPaused = false;
        if (this.pageTitlePanel != null) {
            this.pageTitlePanel.setVisibility(View.GONE);
        }
    }

    public void onRecStopped() {
        this.recStarted = false;
        this.recPaused = false;
        // The title comes back only when no annotation is in progress, since annotating keeps it
        // hidden.
        if (!this.annotationStarted && this.pageTitlePanel != null) {
            this.pageTitlePanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the flag changes; the laser button's visibility is updated the next time
     * showPageAnnotationButton runs.
     */
    public void onRecPaused() {
        this.recPaused = true;
    }

    public void onRecResumed() {
        this.recPaused = false;
    }

    /**
     * record/stop button clicked
     *
     * @param view
     */
    private void onRecordClick(View view) {
        // Cancelling the pending auto-hide keeps the panel on screen while the listener handles
        // the record click.
        mIdleHandler.removeMessages(MSG_ON_IDLE);
        if (this.mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onPageRecordClick(view);
        }
    }

    /**
     * close button clicked
     *
     * @param view
     */
    private void onCloseClick(View view) {
        if (this.mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onPageCloseClick(view);
        }
    }

    /**
     * Does nothing when the layout has no title view.
     */
    public void setPageTitle(String title) {
        if (null != this.pageTitleView) {
            this.pageTitleView.setText(title);
        }
    }

    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    /**
     * resId is a tool button's view id, with 0 meaning "no preset tool"; a non-zero value checks
     * that button first.
     */
    public void annotationStartWithTool(int resId, boolean notifyCallback) {
        if (resId != 0) {
            annotationButtonGroup.check(resId);
        }

        // Web notes only get onWebPageEditStarted; none of the panel changes below happen for
        // them.
        if (this.mOnActionPanelEventListener != null && this.mOnActionPanelEventListener.isWebNote()) {
            this.mOnActionPanelEventListener.onWebPageEditStarted();
        } else {
            if (this.secondaryPanel1 != null) {
                this.secondaryPanel1.setVisibility(View.GONE);
            }
            if (mOnActionPanelEventListener != null) {
                this.mOnActionPanelEventListener.onPageAnnotationClick();
            }
            // Only before annotation has started and without a preset tool is the last active tool
            // chosen. That goes through onToolClick and switchToAnnotationTray, which starts
            // annotation and hides the tool list; the next call shows the list again, so the final
            // state is the tool list with that tool checked.
            if (!annotationStarted && resId == 0) {
                selectLastActiveTool();
            }
            this.showAnnotationToolbar();

            // Reports the checked tool's view id; RadioGroup returns -1 when nothing is checked.
            if (notifyCallback && mOnActionPanelEventListener != null && annotationButtonGroup != null) {
                mOnActionPanelEventListener.onAnnotationStarted(annotationButtonGroup.getCheckedRadioButtonId());
            }
        }
    }

    /**
     * Variant that always notifies onAnnotationStarted; setShapeDrawTool uses the two-argument
     * form to skip that.
     */
    public void annotationStartWithTool(int resId) {
        annotationStartWithTool(resId, true);
    }
    /**
     * annotate button pressed
     */
    protected void annotationButtonPressed() {
        annotationStartWithTool(0);
    }

    public void stopAnnotation() {
        // The done button is hidden, and the title panel returns only when no recording is
        // running.
        annotationStarted = false;
        doneButton.setVisibility(View.GONE);
        if (this.pageTitlePanel != null && !isRecStarted()) {
            this.pageTitlePanel.setVisibility(View.VISIBLE);
        }

        // Unchecking fires onCheckedChanged only if the laser was checked, in which case the
        // listener gets onLaserPointerClick(false).
        if (mBtnLaserPoint != null) {
            mBtnLaserPoint.setChecked(false);
        }

        if (this.selectedColorButton != null) {
            this.selectedColorButton.setVisibility(View.GONE);
        }

        if (this.selectedToolButton != null) {
            this.selectedToolButton.setVisibility(View.GONE);
        }

        // Undo/redo and the selected tool/color buttons are hidden, while the first secondary
        // panel is shown for the non-annotating layout.
        if (this.undoRedoPanel != null) {
            this.undoRedoPanel.setVisibility(View.GONE);
        }

        if (this.secondaryPanel1 != null) {
            this.secondaryPanel1.setVisibility(View.VISIBLE);
        }

        if (this.undoRedoPanel != null) {
            this.undoRedoPanel.setVisibility(View.GONE);
        }

        // go back to initial state
        restoreToolbar();

        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onAnnotationStopped();
        }
    }

    /**
     * Brings back the main toolbar and hides the tool list and palette.
     * onAnnotationToolsShow(false) is sent only when the tool list was actually visible.
     */
    private void restoreToolbar() {

        if (this.mMainToolbar != null) {
            mMainToolbar.setVisibility(View.VISIBLE);
        }
        if (annotationToolbar != null
                && annotationToolbar.getVisibility() != View.GONE) {
            annotationToolbar.setVisibility(View.GONE);
            if (null != mOnActionPanelEventListener) {
                mOnActionPanelEventListener.onAnnotationToolsShow(false);
            }
        }
        if (this.colorButtonGroup != null) {
            this.colorButtonGroup.setVisibility(View.GONE);
        }

        // While recording, the indicator is hidden whenever the main toolbar is restored.
        if (mCallback != null && recStarted) {
            mCallback.showRecIndicator(false);
        }

    }

    /**
     * Shows the tool list in place of the main toolbar. The listener call, the scroll and hiding
     * the secondary panels happen only when the list was not already visible.
     */
    private void showAnnotationToolbar() {
        if (this.mMainToolbar != null) {
            mMainToolbar.setVisibility(View.GONE);
        }
        if (annotationToolbar != null
                && annotationToolbar.getVisibility() != View.VISIBLE) {
            annotationToolbar.setVisibility(View.VISIBLE);
            // Scrolling is posted so it runs after the list has been laid out. Scrolling to the
            // bottom reveals the last child, which is the most recently clicked tool.
            annotationToolbar.post(new Runnable() {
                @Override
                public void run() {
                    annotationToolbar.fullScroll(View.FOCUS_DOWN);
                }
            });
            if (null != mOnActionPanelEventListener) {
                mOnActionPanelEventListener.onAnnotationToolsShow(true);
            }
            if (this.secondaryPanel1 != null) {
                this.secondaryPanel1.setVisibility(View.GONE);
            }
            if (this.secondaryPanel2 != null) {
                this.secondaryPanel2.setVisibility(View.GONE);
            }
            if (this.secondary3Panel != null) {
                this.secondary3Panel.setVisibility(View.GONE);
            }

        }

        // The palette is hidden even when the tool list was already showing.
        if (this.colorButtonGroup != null) {
            this.colorButtonGroup.setVisibility(View.GONE);
        }
    }

    // show/hide color tray and change record indicator visibility.
    private void applyAnnotationMode(boolean bShown) {

        // true enters palette mode: first secondary panel gone, palette visible, recording
        // indicator hidden. false reverses these three. The main toolbar and tool list are hidden
        // in both cases, and the listener hears onAnnotationToolsShow(false) only when the list
        // was visible.
        if (this.secondaryPanel1 != null) {
            this.secondaryPanel1.setVisibility(bShown ? View.GONE : View.VISIBLE);
        }
        if (mMainToolbar != null) {
            mMainToolbar.setVisibility(View.GONE);
        }

        if (annotationToolbar != null
                && annotationToolbar.getVisibility() != View.GONE) {
            annotationToolbar.setVisibility(View.GONE);
            if (null != mOnActionPanelEventListener) {
                mOnActionPanelEventListener.onAnnotationToolsShow(false);
            }
        }

        if (this.colorButtonGroup != null) {
            this.colorButtonGroup.setVisibility(bShown ? View.VISIBLE : View.GONE);
        }
        if (mCallback != null && recStarted) {
            mCallback.showRecIndicator(!bShown);
        }
    }

    /**
     * tool button clicked
     *
     * @param view
     */
    private void onSelectedToolClick(View view) {
        // if annotation bar has been shown, switch to the annotation tray
        if (annotationToolbar.getVisibility() == View.VISIBLE) {
            // The tray switch returns early when no visible tool is checked, which leaves the tool
            // list as it is.
            switchToAnnotationTray();
            return;
        }

        // hide first secondary panel
        if (this.secondaryPanel1 != null) {
            this.secondaryPanel1.setVisibility(View.GONE);
        }
        // hide second secondary panel
        if (this.secondaryPanel2 != null) {
            this.secondaryPanel2.setVisibility(View.GONE);
        }

        // The listener is told before the selected tool and color buttons are hidden and the tool
        // list is shown.
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onPageSelectedToolClick(view);
        }
        // hide selected tool/color
        if (this.selectedToolButton != null) {
            // Resource 0 clears the image, so a stale tool icon cannot show if the button becomes
            // visible before a new tool is set.
            this.selectedToolButton.setVisibility(View.GONE);
            this.selectedToolButton.setImageResource(0);
        }

        if (this.selectedColorButton != null) {
            this.selectedColorButton.setVisibility(View.GONE);
        }

        this.showAnnotationToolbar();
    }

    /**
     * Moves from the tool list to the tray for the checked tool. It requires a visible, checked
     * tool and does nothing otherwise.
     */
    public void switchToAnnotationTray() {
        final int toolResId = getSelectedToolResId();
        if (toolResId == 0) {
            // nothing to do, can't find tool.
            return;
        }

        // Entering annotation the first time shows the done button, hides the title, and turns off
        // the laser pointer; later calls skip this.
        if (annotationStarted == false) {
            annotationStarted = true;

            doneButton.setVisibility(View.VISIBLE);

            if (this.pageTitlePanel != null) {
                this.pageTitlePanel.setVisibility(View.GONE);
            }

            if (mBtnLaserPoint != null) {
                mBtnLaserPoint.setChecked(false);
            }
        }

        if (mOnActionPanelEventListener != null && annotationButtonGroup != null) {
        }

        // Both toolbars and the palette are hidden, and undo/redo plus every panel are shown.
        // While recording, the indicator is shown.
        if (this.mMainToolbar != null) {
            mMainToolbar.setVisibility(View.GONE);
        }
        if (annotationToolbar != null
                && annotationToolbar.getVisibility() != View.GONE) {
            annotationToolbar.setVisibility(View.GONE);
            if (null != mOnActionPanelEventListener) {
                mOnActionPanelEventListener.onAnnotationToolsShow(false);
            }
        }

        if (this.colorButtonGroup != null) {
            this.colorButtonGroup.setVisibility(View.GONE);
        }

        if (this.undoRedoPanel != null) {
            this.undoRedoPanel.setVisibility(View.VISIBLE);
        }

        if (mCallback != null && recStarted) {
            mCallback.showRecIndicator(true);
        }

        if (this.primaryPanel != null) {
            this.primaryPanel.setVisibility(View.VISIBLE);
        }
        if (this.secondaryPanel1 != null) {
            this.secondaryPanel1.setVisibility(View.VISIBLE);
        }
        if (this.secondaryPanel2 != null) {
            this.secondaryPanel2.setVisibility(View.VISIBLE);
        }
        if (this.secondary3Panel != null) {
            this.secondary3Panel.setVisibility(View.VISIBLE);
        }

        // make the selected tool visible
        if (selectedToolButton != null) {
            selectedToolButton.setVisibility(View.VISIBLE);
            selectedToolButton.setImageResource(toolResId);
        }

        // update selected color/size
        if (selectedColorButton != null) {
            // For each tool family the stored color and size are used, or the defaults while they
            // are still 0. Example: draw tool with penColor 0 fills defaultPenColor, and with
            // penSize 3 sets stroke size 3.
            if (toolResId == R.drawable.annotation_draw_selected) {
                if (penColor == 0) {
                    selectedColorButton.setFilledColor(defaultPenColor);
                } else {
                    selectedColorButton.setFilledColor(penColor);
                }

                if (penSize == 0) {
                    selectedColorButton.setStrokeSize(defaultPenSize);
                } else {
                    selectedColorButton.setStrokeSize(penSize);
                }
            } else if (toolResId == R.drawable.annotation_highlight_selected) {
                if (highlightColor == 0) {
                    selectedColorButton.setFilledColor(defaultHighlightColor);
                } else {
                    selectedColorButton.setFilledColor(highlightColor);
                }

                if (highlightSize == 0) {
                    selectedColorButton.setStrokeSize(defaultHighlightSize);
                } else {
                    selectedColorButton.setStrokeSize(highlightSize);
                }
            } else if (toolResId == R.drawable.annotation_arrow_selected
                    || toolResId == R.drawable.annotation_line_selected
                    || toolResId == R.drawable.annotation_oval_selected
                    || toolResId == R.drawable.annotation_rect_selected) {

                if (arrowColor == 0) {
                    selectedColorButton.setFilledColor(defaultArrowColor);
                } else {
                    selectedColorButton.setFilledColor(arrowColor);
                }

                if (arrowSize == 0) {
                    selectedColorButton.setStrokeSize(defaultArrowSize);
                } else {
                    selectedColorButton.setStrokeSize(arrowSize);
                }
            }

            // Only the six tools that isDrawingToolSelected accepts show the color button; the
            // values above are still set for the others.
            selectedColorButton.setVisibility(this.isDrawingToolSelected() ? View.VISIBLE : View.GONE);

            // notify listener once again in order the change the tool
            if (mOnActionPanelEventListener != null) {
                // Resending color and size makes the listener apply the values of the newly
                // selected tool rather than those of the previous one.
                mOnActionPanelEventListener.onColorPicked(selectedColorButton.getFilledColor());
                mOnActionPanelEventListener.onStrokeSizeChanged(toolResId,
                        selectedColorButton.getStrokeSize());
            }
        }
        // Repeats the earlier indicator call, after the listener notifications.
        if (mCallback != null && recStarted) {
            mCallback.showRecIndicator(true);
        }
    }

    /**
     * The laser button shows only when requested and no recording is paused. When it is not
     * requested it is also unchecked, which notifies the listener if it was on.
     */
    public void showPageAnnotationButton(boolean showAnnotation, boolean showLaserPointer) {
        if (mBtnPageAnnotation != null) {
            mBtnPageAnnotation.setVisibility(showAnnotation ? View.VISIBLE : View.GONE);
        }
        if (mBtnLaserPoint != null) {
            mBtnLaserPoint.setVisibility(showLaserPointer && !isRecPause() ? View.VISIBLE : View.GONE);

            if (!showLaserPointer) {
                mBtnLaserPoint.setChecked(false);
            }
        }

    }

    /**
     * Converts the checked tool button to its "selected" drawable id. That id is the tool key for
     * sizes, colors and onStrokeSizeChanged. It returns 0 without a group, when every tool is
     * hidden, or when nothing or an unknown id is checked.
     */
    private int getSelectedToolResId() {
        if (annotationButtonGroup == null || !this.hasVisibleTool()) {
            return 0;
        }
        final int checkId = annotationButtonGroup.getCheckedRadioButtonId();

        if (checkId == R.id.annotation_highlight) {
            return R.drawable.annotation_highlight_selected;
        } else if (checkId == R.id.annotation_picture) {
            return R.drawable.annotation_picture_selected;
        } else if (checkId == R.id.annotation_arrow) {
            return R.drawable.annotation_arrow_selected;
        } else if (checkId == R.id.annotation_selecttool) {
            return R.drawable.annotation_selecttool_selected;
        } else if (checkId == R.id.annotation_eraser) {
            return R.drawable.annotation_eraser_selected;
        } else if (checkId == R.id.annotation_text) {
            return R.drawable.annotation_text_selected;
        } else if (checkId == R.id.annotation_bubble) {
            return R.drawable.annotation_text_speech_bubble_selected;
        } else if (checkId == R.id.annotation_signature) {
            return R.drawable.annotation_signature_selected;
        } else if (checkId == R.id.annotation_line) {
            return R.drawable.annotation_line_selected;
        } else if (checkId == R.id.annotation_oval) {
            return R.drawable.annotation_oval_selected;
        } else if (checkId == R.id.annotation_rectangle) {
            return R.drawable.annotation_rect_selected;
        } else if (checkId == R.id.annotation_draw) {
            return R.drawable.annotation_draw_selected;
        }
        // return nothing by default
        return 0;
    }

    /**
     * Returns true only for draw, highlight, arrow, line, oval and rectangle, the tools with a
     * color and stroke size. Unlike getSelectedToolResId, it does not check whether any tool is
     * visible.
     */
    private boolean isDrawingToolSelected() {
        if (this.annotationButtonGroup == null) {
            return false;
        }
        final int checkId = annotationButtonGroup.getCheckedRadioButtonId();
        return (checkId == R.id.annotation_draw)
                || (checkId == R.id.annotation_highlight)
                || (checkId == R.id.annotation_arrow)
                || (checkId == R.id.annotation_line)
                || (checkId == R.id.annotation_oval)
                || (checkId == R.id.annotation_rectangle);
    }

    /**
     * tool button clicked.
     *
     * @param view
     */
    private void onToolClick(View view) {
        // move the clicked tool to the end of the group before notifying the owner
        moveChildToEnd(this.annotationButtonGroup, view);

        // The listener learns the clicked view id before the tray switch updates the selected tool
        // and color buttons.
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onAnnotationToolSelected(view.getId());
        }

        switchToAnnotationTray();
    }

    /**
     * set the child as the selected one
     *
     * @param view
     */
    private void moveChildToEnd(RadioGroup group, View view) {
        // group must be non-null and view one of its children. Example: children [A, B, C] with A
        // clicked become [B, C, A]. The last child is left in place.
        final int endIndex = group.getChildCount() - 1;
        int index = group.indexOfChild(view);
        if (view != null && index != endIndex) {
            // move the clicked button to the end of the group
            group.removeView(view);
            group.addView(view);
        }
    }

    /**
     * Reads primaryPanel's visibility, so the "shown" state follows that one panel.
     */
    public boolean isActionPanelShown() {
        return this.primaryPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Cancels the auto-hide before showing, so the panel stays until something else hides it.
     */
    protected void showActionPanel() {
        mIdleHandler.removeMessages(MSG_ON_IDLE);
        onActionPanelShown();
    }

    /**
     * forceShown always shows. Otherwise nothing happens during annotation. A visible tool list is
     * first turned into the tray, and only when that does not apply is the panel flipped, using
     * the visibility read before any switch.
     */
    protected void toggleActionPanelState(boolean forceShown) {
        if (forceShown) {
            onActionPanelShown();
            return;
        }

        // just return if annotation tray is shown.
        if (annotationStarted) {
            return;
        }
        boolean bShown = isActionPanelShown();

        // first switch back to annotation tray if possible.
        boolean bAnnotationTraySwitched = switchToTrayIfShown(false);

        if (!bAnnotationTraySwitched) {
            // if annotation tray can't be switched back, then show/hide action
            // panel.
            if (bShown) {
                onActionPanelHidden();
            } else {
                onActionPanelShown();
            }
        }
    }

    public void enableIdleHandler(boolean enabled) {
    }

    /**
     * Returns whether a switch was attempted, even if switchToAnnotationTray then returned early
     * for lack of a selected tool.
     */
    private boolean switchToTrayIfShown(boolean forceSwitch) {
        boolean bShowTray = forceSwitch || this.isAnnotationBarShown();
        if (bShowTray) {
            // if action bar shown, just switch to annotation tray.
            switchToAnnotationTray();
        }
        return bShowTray;
    }

    /**
     * The main toolbar stays hidden while thumbnails are expanded. The second secondary panel
     * appears only during annotation, and the recording indicator is hidden because the panel now
     * covers it.
     */
    protected void onActionPanelShown() {
        if (this.mMainToolbar != null && !this.thumbnailsExpanded) {
            mMainToolbar.setVisibility(View.VISIBLE);
        }
        if (this.primaryPanel != null) {
            this.primaryPanel.setVisibility(View.VISIBLE);
        }
        if (this.secondaryPanel1 != null) {
            this.secondaryPanel1.setVisibility(View.VISIBLE);
        }
        if (this.secondaryPanel2 != null) {
            this.secondaryPanel2.setVisibility(this.annotationStarted ? View.VISIBLE : View.GONE);
        }
        if (this.secondary3Panel != null) {
            this.secondary3Panel.setVisibility(View.VISIBLE);
        }
        if (this.thumbnailsView != null && this.thumbnailsExpanded) {
            this.thumbnailsView.setVisibility(View.VISIBLE);
        }
        if (mCallback != null && recStarted) {
            mCallback.showRecIndicator(false);
        }
    }

    /**
     * Cancels the auto-hide and hides every panel, including expanded thumbnails. While recording,
     * the indicator is shown in their place.
     */
    protected void onActionPanelHidden() {
        mIdleHandler.removeMessages(MSG_ON_IDLE);
        if (this.mMainToolbar != null) {
            mMainToolbar.setVisibility(View.GONE);
        }
        if (this.thumbnailsView != null && this.thumbnailsExpanded) {
            this.thumbnailsView.setVisibility(View.GONE);
        }
        if (this.primaryPanel != null) {
            this.primaryPanel.setVisibility(View.GONE);
        }
        if (this.secondaryPanel1 != null) {
            this.secondaryPanel1.setVisibility(View.GONE);
        }
        if (this.secondaryPanel2 != null) {
            this.secondaryPanel2.setVisibility(View.GONE);
        }
        if (this.secondary3Panel != null) {
            this.secondary3Panel.setVisibility(View.GONE);
        }
        if (mCallback != null && recStarted) {
            mCallback.showRecIndicator(true);
        }
    }

    /**
     * The flag set here also keeps onActionPanelShown from showing the main toolbar over the
     * thumbnails.
     */
    protected void expandThumbnailsView() {
        this.thumbnailsExpanded = true;
        if (this.mMainToolbar != null) {
            mMainToolbar.setVisibility(View.GONE);
        }
        if (this.thumbnailsView != null) {
            this.thumbnailsView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Resets the flag and swaps the thumbnails back for the main toolbar without animation, unlike
     * showThumbnailsView.
     */
    protected void collapseThumbnailsView() {
        this.thumbnailsExpanded = false;
        if (this.mMainToolbar != null) {
            mMainToolbar.setVisibility(View.VISIBLE);
        }
        if (this.thumbnailsView != null) {
            this.thumbnailsView.setVisibility(View.GONE);
        }
    }

    /**
     * Ignored when the layout has no undo button.
     */
    public void setUndoEnabled(boolean isEnabled) {
        if (undoButton != null) {
            undoButton.setEnabled(isEnabled);
        }
    }

    public void setRedoEnabled(boolean isEnabled) {
        if (redoButton != null) {
            redoButton.setEnabled(isEnabled);
        }
    }

    /**
     * Finds the first button id mapped to the style and starts annotation with it, without sending
     * onAnnotationStarted. A style with no entry does nothing.
     */
    public void setShapeDrawTool(ShapeDrawStyle style) {
        int idx = mAnnotationBtnIdShapeDrawStyleMap.indexOfValue(style);
        if (idx != -1) {
            annotationStartWithTool(mAnnotationBtnIdShapeDrawStyleMap.keyAt(idx), false);
        }
    }

    /**
     * True as soon as one tool button is VISIBLE; false with no group or when all tools are
     * hidden.
     */
    private boolean hasVisibleTool() {
        if (this.annotationButtonGroup == null) {
            return false;
        }
        int childCount = this.annotationButtonGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = this.annotationButtonGroup.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    // maps the tool type ids to their annotation buttons
    private void setViewIdForTools(List<ToolEntry> tools) {
        // Tool type ids 0–11 each select one tool button, for example id 6 gives the highlight
        // button. Any other id gets -1, which matches no button, so that tool stays hidden.
        if (tools != null) {
            for (ToolEntry tool : tools) {
                switch (tool.getId()) {
                case 0: {
                    tool.setViewId(R.id.annotation_draw);
                    break;
                }
                case 1: {
                    tool.setViewId(R.id.annotation_text);
                    break;
                }
                case 2: {
                    tool.setViewId(R.id.annotation_rectangle);
                    break;
                }
                case 3: {
                    tool.setViewId(R.id.annotation_arrow);
                    break;
                }
                case 4: {
                    tool.setViewId(R.id.annotation_signature);
                    break;
                }
                case 5: {
                    tool.setViewId(R.id.annotation_eraser);
                    break;
                }
                case 6: {
                    tool.setViewId(R.id.annotation_highlight);
                    break;
                }
                case 7: {
                    tool.setViewId(R.id.annotation_bubble);
                    break;
                }
                case 8: {
                    tool.setViewId(R.id.annotation_picture);
                    break;
                }
                case 9: {
                    tool.setViewId(R.id.annotation_oval);
                    break;
                }
                case 10: {
                    tool.setViewId(R.id.annotation_line);
                    break;
                }
                case 11: {
                    tool.setViewId(R.id.annotation_selecttool);
                    break;
                }
                default: {
                    tool.setViewId(-1);
                    break;
                }
                }
            }
        }
    }

}
