/*
 * Shows a page being shared in a live meeting, with an annotation action panel and a small
 * presenting-video frame placed over it. The panel reports user actions to actionPanelListener.
 * That listener translates them into calls on the meet SDK annotation tool provider, reached
 * through LiveMeetManager's file presenting provider, and also passes start, tool and end events
 * to an optional OnLiveSharingEventListener. The video frame's margins change as annotation
 * starts, as the tool tray opens or closes, and as annotation stops. The motion listener and the
 * pending-attach flag only take effect in onViewCreated if they are set before it runs. Editing a
 * web note downloads the page's vector file, reads it into a string and opens the web editor with
 * that content.
 */
package com.belrazo.binder.ui.meet;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.video.E_AVVideoWindowMode;
import com.belrazo.binder.ui.meet.video.main.MXMainScreenView;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolsFragment;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.binder.ui.widget.ProgressBar;
import com.belrazo.meetsdk.AnnotationToolProvider;
import com.belrazo.meetsdk.AnnotationToolProvider.AnnotationToolType;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.fileshare.MxAnnotationToolProvider;
import com.belrazo.meetsdk.fileshare.MxAnnotationToolProvider.MxAnnotationType;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbsLiveSharingFragment extends MXFragment {
    private static final Logger logger = LoggerFactory.getLogger(AbsLiveSharingFragment.class);

    /**
     * Null until onViewCreated inflates the panel from its stub, which is why the public setters
     * check it before use.
     */
    private LiveSharingActionPanel actionPanel;
    private ProgressBar progressBar;
    private LiveMeetFragmentContainer liveMeetContainer;
    private MXVideoFrame videoFrame;
    /**
     * Set through setNeedAttachVideoWindow and read only in onViewCreated, so a value set after
     * the view exists does nothing until the next view is created.
     */
    private boolean attachVideoWindowPending = false;

    /**
     * Optional host callback; every use is null-checked, and without it page capability checks
     * report false.
     */
    private OnLiveSharingEventListener sharingListener;
    /**
     * Applied to the container only in onViewCreated, so it must be set before the view is
     * created.
     */
    private LiveMeetFragmentContainer.MotionEventListener motionListener;

    /**
     * This flag and annotationActive together pick the video frame placement: raised when both are
     * true, normal when only annotationActive is true.
     */
    private boolean annotationToolsShown;
    private boolean annotationActive;

    private int pageButtonMargin;
    /**
     * Static cache shared by all instances; zero means not yet measured, so the drawable's bitmap
     * width is read only once per process.
     */
    private static int annotationRectWidth = 0; // px

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.debug("PageViewFragment onCreateView");
        // Stores the inflated layout in mRootView, which is inherited from MXFragment.
        mRootView = inflater.inflate(R.layout.fragment_liveshare_view, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before refreshAnnotationToolbar at the end of this method, because the toolbar
        // refresh does nothing while actionPanel is null.
        initActionPanel(view);

        progressBar = (ProgressBar) view.findViewById(R.id.pb_binder_loading);
        progressBar.setVisibility(View.GONE);

        liveMeetContainer = (LiveMeetFragmentContainer) view.findViewById(R.id.fl_pager_holder);
        videoFrame = (MXVideoFrame) view.findViewById(R.id.video_container_presenting);
        // Hands over a listener that was registered before the view existed; one registered later
        // is only stored.
        if (motionListener != null) {
            liveMeetContainer.setMotionEventListener(motionListener);
        }
        videoFrame.disableClickListener();
        // The page's annotations, drawn by any member, show without choosing a tool.
        if (LiveMeetManager.getInst().getFilePresentingProvider() != null) {
            ((MxAnnotationToolProvider) LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider()).attachTo(liveMeetContainer);
        }

        pageButtonMargin = ApplicationDelegate.getDimen(R.dimen.page_detail_button_margin);
        // Example: a selected-rect bitmap 40 px wide stores 40 here, and placeVideoFrame then adds
        // that 40 to the bottom margin.
        if (annotationRectWidth == 0) {
            annotationRectWidth =
                    ((BitmapDrawable) ApplicationDelegate
                            .getDrawable(R.drawable.annotation_rect_selected))
                            .getBitmap()
                            .getWidth();
        }

        // Completes a video attach that was requested before the frame view could be found.
        if (attachVideoWindowPending) {
            checkVideoPresentMode();
        }

        refreshAnnotationToolbar();

    }

    @Override
    public void onDestroyView() {
        // A non-empty frame means the shared main screen view was attached here, so its owner is
        // cleared before this view goes away.
        if (videoFrame != null && videoFrame.getChildCount() != 0) {
            if (null != LiveMeetManager.getInst().getVideoScreenView()) {
                LiveMeetManager.getInst().getVideoScreenView().setOwnerView(null);
            }
        }

        super.onDestroyView();
    }

    /**
     * Returns early before the view is created or when no main screen view exists. With a joined
     * video session it attaches the shared screen view to this frame in presenting mode and resets
     * the frame's margins; otherwise it hides the frame.
     */
    public void checkVideoPresentMode() {
        if (videoFrame == null) {
            return;
        }
        MXMainScreenView mainScreenView = LiveMeetManager.getInst().getVideoScreenView();
        if (null == mainScreenView) {
            return;
        }

        if (LiveMeetManager.getInst().isVideoSessionJoined()) {
            videoFrame.setVisibility(View.VISIBLE);
            mainScreenView.setOwnerView(videoFrame);
            mainScreenView.setVideoWindowMode(E_AVVideoWindowMode.kAVVideoWindowModePresenting);
            restoreVideoFrame();
        } else {
            videoFrame.setVisibility(View.GONE);
        }
    }


    /**
     * Changes only the bottom margin and keeps the other three; it does nothing before the view is
     * created. Later calls to the placement methods replace this value.
     */
    public void refreshVideoUIByBottomMargin(int bottomMargin) {
        if (videoFrame != null) {
            FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
            lps.setMargins(lps.leftMargin, lps.topMargin, lps.rightMargin, bottomMargin);
            videoFrame.setLayoutParams(lps);
        }
    }

    public void setNeedAttachVideoWindow(boolean needAttach) {
        attachVideoWindowPending = needAttach;
    }


    public void setUndoEnabled(boolean isEnabled) {
        if (actionPanel != null) {
            actionPanel.setUndoEnabled(isEnabled);
        }
    }

    public void setRedoEnabled(boolean isEnabled) {
        if (actionPanel != null) {
            actionPanel.setRedoEnabled(isEnabled);
        }
    }

    private void initActionPanel(View view) {
        inflateActionPanel(view);
    }

    /**
     * Each view from onCreateView brings a fresh ViewStub, and a stub can be inflated only once,
     * so this runs once per view.
     */
    private void inflateActionPanel(View view) {
        boolean isAttendee;
        isAttendee = LiveMeetManager.getInst().isAttendee();

        ViewStub stub = (ViewStub) view.findViewById(R.id.MX_ActionPanel_Stub);
        stub.setLayoutResource(R.layout.live_sharing_action_panel);
        View root = stub.inflate();
        actionPanel = (LiveSharingActionPanel) root.findViewById(R.id.MX_PageDetail_ActionPanel);

        // Pen defaults to size 4 with palette entry 3; highlight and arrow both default to size 9
        // with palette entry 6.
        actionPanel.setDefaultPenSize(4);
        actionPanel.setDefaultPenColor(AnnotationDataMgr.COLORS[3]);

        actionPanel.setDefaultHighlightSize(9);
        actionPanel.setDefaultHighlightColor(AnnotationDataMgr.COLORS[6]);

        actionPanel.setDefaultArrowSize(9);
        actionPanel.setDefaultArrowColor(AnnotationDataMgr.COLORS[6]);

        actionPanel.setOnActionEventListener(actionPanelListener);

        // INVISIBLE keeps the panel's layout space but hides it from attendees when participant
        // annotation is turned off.
        if (!MXUIFeatureConfig.hasAnnotateOfParticipants() && isAttendee) {
            actionPanel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Presenters get delete but no snap. Other members get snap only if clipping the meet screen
     * is enabled, and never get delete. The branch-specific annotation-button calls are followed
     * in every case by one that uses the current page's own capabilities.
     */
    public void refreshAnnotationToolbar() {
        if (actionPanel != null) {

            if (LiveMeetManager.getInst().isPresenter()) {
                actionPanel.showPageSnapButton(false);
                actionPanel.showPageDeleteButton(true);
                actionPanel.showPageAnnotationButton(true, true);

            } else {
                if (MXUIFeatureConfig.hasClipMeetScreen()) {
                    actionPanel.showPageSnapButton(true);
                } else {
                    actionPanel.showPageSnapButton(false);
                }

                actionPanel.showPageDeleteButton(false);
                if (LiveMeetManager.getInst().isFileSharingStarted()) {
                    actionPanel.showPageAnnotationButton(true, true);
                } else {
                    actionPanel.showPageAnnotationButton(false, false);
                }
            }

            actionPanel.showPageAnnotationButton(isPageAnnotatable(),
                    isPageLaserPointerCapable());
        }
    }

    /**
     * Like the other element actions below, this delegates to the tool provider of the file being
     * presented; the cast requires that provider to be the MxAnnotationToolProvider
     * implementation.
     */
    public void addImageAnnotation(String filepath) {
        MxAnnotationToolProvider provide = (MxAnnotationToolProvider) LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider();
        provide.addImage(filepath);
    }

    public void saveSignature() {
        MxAnnotationToolProvider provide = (MxAnnotationToolProvider) LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider();
        provide.saveSignature();
    }

    public void saveAudioBubble(BubbleTagData data) {
        MxAnnotationToolProvider provide = (MxAnnotationToolProvider) LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider();
        provide.saveAudioBubble(data);
    }

    /**
     * The provider writes its result into the caller's array instead of returning it.
     */
    public void getLocationOnScreen(int loc[]) {
        MxAnnotationToolProvider provide = (MxAnnotationToolProvider) LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider();
        provide.getLocationOnScreen(loc);
    }

    public void bringSelectedElementToFront() {
        MxAnnotationToolProvider provide = (MxAnnotationToolProvider) LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider();
        provide.bringSelectedElementToFront();
    }

    public void editSelectedElement() {
        MxAnnotationToolProvider provide = (MxAnnotationToolProvider) LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider();
        provide.editSelectedElement();
    }

    public void deleteSelectedElement() {
        MxAnnotationToolProvider provide = (MxAnnotationToolProvider) LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider();
        provide.deleteSelectedElement();
    }

    public void doneSelectedElement() {
        MxAnnotationToolProvider provide = (MxAnnotationToolProvider) LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider();
        provide.doneSelectedElement();
    }

    /**
     * False when there is no sharing listener or no current page; otherwise the page decides.
     */
    private boolean isPageAnnotatable() {
        if (sharingListener != null) {
            BinderPage sharingPage = sharingListener.getCurrentPage();
            if (sharingPage == null)
                return false;
            return sharingPage.canBeAnnotated();
        }
        return false;
    }

    /**
     * Same fallbacks as isPageAnnotatable, but it asks whether the page allows a laser pointer.
     */
    private boolean isPageLaserPointerCapable() {
        if (sharingListener != null) {
            BinderPage sharingPage = sharingListener.getCurrentPage();
            if (sharingPage == null)
                return false;
            return sharingPage.canHaveLaserPointer();
        }

        return false;
    }

    private LiveSharingActionPanel.OnMeetActionPanelEventListener actionPanelListener =
            new LiveSharingActionPanel.OnMeetActionPanelEventListener() {
                @Override
                public void onDoneButtonClicked(View v) {
                    logger.debug("onDoneButtonClicked");
                }

                @Override
                public void onAnnotationToolsShow(boolean isShow) {
                    annotationToolsShown = isShow;
                    if (annotationActive) {
                        if (!annotationToolsShown) {
                            placeVideoFrame();
                        } else {
                            placeVideoFrameRaised();
                        }
                    }
                }

                @Override
                public void onColorSelectButtonClicked(View v) {
                    logger.debug("onColorSelectButtonClicked");
                }

                @Override
                public void onAnnotationStarted(int id) {
                    logger.debug("onAnnotationStarted");
                    // Set before the placement choice below so that later tray show/hide events
                    // also move the frame.
                    annotationActive = true;
                    if (sharingListener != null) {
                        sharingListener.onAnnotationStarted();
                    }
                    if (!annotationToolsShown) {
                        placeVideoFrame();
                    } else {
                        placeVideoFrameRaised();
                    }
                }

                @Override
                public void onAnnotationToolSelected(int id) {
                    logger.debug("onAnnotationToolSelected id=" + id);
                    // The panel maps each tool button id to a drawing style. An id without an
                    // entry gives null, which matches no branch and leaves the type as None.
                    ShapeDrawStyle style = actionPanel.mAnnotationBtnIdShapeDrawStyleMap.get(id);
                    MxAnnotationType type = MxAnnotationType.None;
                    if (style == ShapeDrawStyle.Points) {
                        type = MxAnnotationType.Handwriting;
                    } else if (style == ShapeDrawStyle.Highlight) {
                        type = MxAnnotationType.Highlight;
                    } else if (style == ShapeDrawStyle.Line) {
                        type = MxAnnotationType.Line;
                    } else if (style == ShapeDrawStyle.Rect) {
                        type = MxAnnotationType.RoundRect;
                    } else if (style == ShapeDrawStyle.ArrowLine) {
                        type = MxAnnotationType.Arrow;
                    } else if (style == ShapeDrawStyle.Eraser) {
                        type = MxAnnotationType.Eraser;
                    } else if (style == ShapeDrawStyle.LaserPointer) {
                        type = MxAnnotationType.LaserPointer;
                    } else if (style == ShapeDrawStyle.Ellipse) {
                        type = MxAnnotationType.Ellipse;
                    } else if (style == ShapeDrawStyle.Select) {
                        type = MxAnnotationType.Select;
                    } else if (style == ShapeDrawStyle.Text) {
                        type = MxAnnotationType.Text;
                    } else if (style == ShapeDrawStyle.Image) {
                        type = MxAnnotationType.Image;
                    } else if (style == ShapeDrawStyle.Signature) {
                        type = MxAnnotationType.Signature;
                    } else if (style == ShapeDrawStyle.AudioBubble) {
                        type = MxAnnotationType.AudioBubble;
                    } else if (style == ShapeDrawStyle.VoiceTag) {
                        type = MxAnnotationType.VoiceTag;
                    }

                    MxAnnotationToolProvider provide = (MxAnnotationToolProvider) LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider();
                    provide.setAnnotationType(type);
                    // Reattaches the provider to the container after the type changes, the same
                    // call onViewCreated makes when a presenting provider exists.
                    provide.attachTo(liveMeetContainer);

                    if (sharingListener != null) {
                        sharingListener.onAnnotationToolSelected();
                    }

                    if (actionPanel != null) {
                        actionPanel.switchToAnnotationTray();
                    }
                }

                @Override
                public void onAnnotationStopped() {
                    logger.debug("onAnnotationStopped");
                    // Clearing this flag stops onAnnotationToolsShow from moving the frame until
                    // annotation starts again.
                    annotationActive = false;
                    if (sharingListener != null) {
                        sharingListener.onAnnotationEnded();
                    }
                    // Resets the provider's tool to None so touches no longer draw, then puts the
                    // frame back in its default place.
                    LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider().setToolType(AnnotationToolType.None);

                    restoreVideoFrame();
                }

                @Override
                public void onStrokeSizeChanged(int selectedToolResId, int newStrokeSize) {
                    logger.debug("onStrokeSizeChanged");
                    // Applies the size to the provider's single pen setting whatever tool id is
                    // reported.
                    LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider().setPenSize(newStrokeSize);
                }

                @Override
                public void onDeleteButtonClicked(View v) {
                    logger.debug("onDeleteButtonClicked");
                    MXAlertDialog.showConfirmDialog(getContext(),
                            null,
                            getString(R.string.Do_you_want_to_delete_the_current_page),
                            R.string.Delete,
                            new MXAlertDialog.OnConfirmDialogListener() {
                                @Override
                                public void onConfirmed() {

                                    // Deletes the current page only after the user confirms; both
                                    // the result and the failure are ignored here.
                                    LiveMeetManager.getInst().getFilePresentingProvider().deleteCurrentPage(new ApiCallback<Boolean>() {
                                        @Override
                                        public void onCompleted(Boolean result) {

                                        }

                                        @Override
                                        public void onFailed(SessionError error) {

                                        }
                                    });

                                }

                                @Override
                                public void onCancelled() {

                                }
                            });
                }

                @Override
                public void onColorPicked(int selectedColor) {
                    logger.debug("onColorPicked");
                    // Like the stroke size, the color goes to the provider's pen setting and does
                    // not depend on the selected tool.
                    LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider().setPenColor(selectedColor);
                }

                @Override
                public void onUndoButtonClicked(View v) {
                    logger.debug("onUndoButtonClicked");
                    // Acts on the shared UndoRedoManager singleton, not on state held by this
                    // fragment.
                    UndoRedoManager.getInstance().undo();
                }

                @Override
                public void onRedoButtonClicked(View v) {
                    logger.debug("onRedoButtonClicked");
                    UndoRedoManager.getInstance().redo();
                }

                @Override
                public void onSnapButtonClicked(View v) {
                    logger.debug("onSnapButtonClicked");
                    if (sharingListener != null) {
                        sharingListener.onSnapClick();
                    }
                }

                @Override
                public void onToolSelectedClicked(View v) {
                    logger.debug("onToolSelectedClicked");
                }

                @Override
                public void onStrokeSizeWindowClosed() {
                    logger.debug("onStrokeSizeWindowClosed");
                }

                @Override
                public void onAnnotationClicked() {
                    logger.debug("onAnnotationClicked");
                }

                @Override
                public void onLaserPointerClicked(View v, boolean checked) {
                    logger.debug("onLaserPointerClicked");
                    if (checked) {
                        final AnnotationToolType type = AnnotationToolType.LaserPointer;
                        LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider().setToolType(type);

                        if (sharingListener != null) {
                            sharingListener.onAnnotationToolSelected();
                        }
                    } else {
                        final AnnotationToolType type = AnnotationToolType.None;
                        LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider().setToolType(type);

                        if (sharingListener != null) {
                            sharingListener.onAnnotationEnded();
                        }
                    }

                }

                @Override
                public void onWebPageEditStarted() {
                    logger.debug("onWebPageEditStarted");
                    if (sharingListener != null) {
                        BinderPage page = sharingListener.getCurrentPage();
                        // editWebPage returns without action for a null page, so no extra check is
                        // needed here.
                        editWebPage(page);
                    }
                }

                @Override
                public boolean isWebNotePage() {
                    logger.debug("isWebNotePage");
                    if (sharingListener != null) {
                        BinderPage page = sharingListener.getCurrentPage();
                        // True only when a current page exists and its type code equals 20.
                        return page != null && page.getType() == 20;
                    } else {
                        return false;
                    }
                }

                @Override
                public void onMoreButtonClicked(View v) {
                    logger.debug("onMoreButtonClicked");
                    // Opens ToolsFragment through the adaptive UI helper, using the activity that
                    // Navigator tracks for the stack.
                    UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), ToolsFragment.class.getName(), null);
                }

            };


    /**
     * getCurrentPage supplies the page for the capability checks, the web-note test and web
     * editing; the other methods receive annotation and snap events.
     */
    public interface OnLiveSharingEventListener {

        public void onAnnotationStarted();

        public void onAnnotationToolSelected();

        public void onAnnotationEnded();

        public void onSnapClick();

        public BinderPage getCurrentPage();
    }

    public void setOnLiveSharingEventListener(OnLiveSharingEventListener listener) {
        sharingListener = listener;
    }


    public void setMotionEventListener(LiveMeetFragmentContainer.MotionEventListener listener) {
        motionListener = listener;
    }

    private void editWebPage(final BinderPage page) {
        // Returns silently for a null page or a page whose source document name is missing or ends
        // in .eml or .html. A download error is only logged, so the editor is not opened in that
        // case.
        if (page == null) return;
        String docName = page.getOriginalDocumentName();
        // Only pages with a known, non-email/non-html source document are editable here
        if (docName == null || docName.endsWith(".eml") || docName.endsWith(".html")) {
            return;
        }

        page.downloadVectorPath(new EntityBase.OnDownloadListener() {

            @Override
            public void onProgressUpdate(String id, long current, long total) {
            }

            @Override
            public void onError(String id, int errorCode, String message) {
                logger.error("downloadVectorPath(), errorCode={}, errorMessage={}", errorCode, message);
            }

            @Override
            public void onComplete(String id, String path) {
                logger.info("downloadVectorPath(), result={}", path);
                String content = readVectorContent(path);
                openWebEditor(page, content);
            }
        });
    }

    /**
     * Returns null for a null or empty path. On a read error it logs and returns whatever was read
     * so far, which may be an empty string.
     */
    private String readVectorContent(String vectorPath) {
        if (StringUtils.isEmpty(vectorPath)) {
            logger.warn("readWebContent(), <vectorPath> is empty!");
            return null;
        }
        StringBuilder data = new StringBuilder();
        BufferedReader bufferReader = null;
        try {
            bufferReader = new BufferedReader(new InputStreamReader(new FileInputStream(vectorPath), "UTF-8"));
            String readString = bufferReader.readLine();
            // readLine drops line terminators, so the lines are joined directly: a file holding
            // "a", a line break, then "b" gives "ab".
            while (readString != null) {
                data.append(readString);
                readString = bufferReader.readLine();
            }
            bufferReader.close();
        } catch (IOException ex) {
            logger.error("readWebContent()", ex);
        } finally {
            if (bufferReader != null) {
                try {
                    bufferReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return data.toString();
    }

    private void openWebEditor(BinderPage page, String content) {
        // Locks the web editor for this page before opening it.
        LiveMeetManager.getInst().lockWebEditor(page, true);

        BinderPageVO pageVO = new BinderPageVO();
        pageVO.setItemId(page.getId());
        pageVO.setObjectId(page.getObjectId());
        Fragment requestFragment = null;
        // Opens the editor for the parent fragment when this fragment is nested and for itself
        // otherwise, passing the fixed value 302 together with the page name, the content and a VO
        // carrying the page's item and object ids.
        if (getParentFragment() == null) {
            requestFragment = this;
        } else {
            requestFragment = getParentFragment();
        }
        WEditorFragment.editWebNote(getActivity(), requestFragment,
                302,
                BinderPageUtil.getPageName(page), content, pageVO);
    }

    /**
     * Requires the view to be created. Keeps the frame at the bottom right, clear of the page
     * buttons: with a margin of 16 and a rect width of 40, the right margin is 16 and the bottom
     * margin is 16*2+40=72.
     */
    private void placeVideoFrame() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        layoutParams.setMargins(0, 0, pageButtonMargin, pageButtonMargin * 2 + annotationRectWidth);
        videoFrame.setLayoutParams(layoutParams);
    }

    /**
     * Used while the tool tray is shown, it moves the frame both left and up: with margin 16 and
     * width 40, the right margin is 16*2+40=72 and the bottom margin is 16*3+40=88.
     */
    private void placeVideoFrameRaised() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        layoutParams.setMargins(0, 0, pageButtonMargin * 2 + annotationRectWidth, pageButtonMargin * 3 + annotationRectWidth);
        videoFrame.setLayoutParams(layoutParams);
    }

    /**
     * Gives the same gravity and margins as placeVideoFrame. It also overwrites any bottom margin
     * set by refreshVideoUIByBottomMargin.
     */
    private void restoreVideoFrame() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        layoutParams.setMargins(0, 0, pageButtonMargin, pageButtonMargin * 2 + annotationRectWidth);
        videoFrame.setLayoutParams(layoutParams);
    }


}
