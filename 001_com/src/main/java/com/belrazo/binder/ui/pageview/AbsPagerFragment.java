/*
 * Abstract base for a screen that pages through a binder's pages and files. It also acts as the
 * page control behind their annotation tools. onCreate rebuilds the opened page or file, its
 * folder and the binder from saved state or the arguments. onCreateView then tags the pager with
 * them and binds a CorePagerAdapter. Page selection updates lastFile and may show a toast with the
 * file name. Popups anchored to the decor view carry annotation commands and styling to the
 * fragment the adapter reports as primary. Image, signature and audio-bubble screens return
 * through onActivityResult, which hands each result to that same primary fragment.
 */
package com.belrazo.binder.ui.pageview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.coderhour.tooltip.TooltipPopupWindow;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.widget.OutlinedTextView;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.binder.ui.pager.CorePagerAdapter;
import com.belrazo.binder.ui.pager.CorePagerVO;
import com.belrazo.binder.ui.pager.CorePagerView;
import com.belrazo.binder.ui.pageview.annotation.bubble.BubblesEditFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.BubblesFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.TagsEditFragment;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureFragment;
import com.belrazo.binder.ui.pageview.annotation.widget.TextStyleSelectView;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderPageVO;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbsPagerFragment extends MXFragment implements ViewPager.OnPageChangeListener,
        View.OnClickListener, IPageControl, BinderPager.OnPageContainerListener, CorePagerView.OnCorePagerListener {
    /**
     * Shared by every instance. It posts the delayed file-name toast to the thread that first
     * loaded this class.
     */
    private static Logger log = LoggerFactory.getLogger(AbsPagerFragment.class);

    private static Handler handler = new Handler();

    protected BinderPager mPager;
    protected CorePagerAdapter mPagerAdapter;

    /**
     * Holds only the object id taken from the "binderId" argument. hasWritePermission reads its
     * access type.
     */
    protected BinderObject mBinder;
    private BinderFolder currentFolder;
    /**
     * The page or file the pager opened on. onCreate sets it, and pagerVO carries it to the pager
     * through its tag.
     */
    protected EntityBase mOpenedPage;

    private DataSetObserver dataSetObserver;
    private CorePagerVO pagerVO;
    private Toast fileNameToast;
    /**
     * File of the most recently selected page. showFileNameToast compares it with the newly
     * selected file before onPageSelected replaces it.
     */
    private BinderFile lastFile;
    private boolean editingMode;

    private Button bringToFrontButton;
    private Button editButton;
    private View bringToFrontDivider;
    private View editDivider;

    private PopupWindow playIndicatorPopup;
    private PopupWindow textStylePopup;
    private TooltipPopupWindow selectContextPopup;
    private TooltipPopupWindow bubbleTextPopup;
    private View selectContextView;
    private ImageView playIndicatorView;

    /**
     * True only while a signature editor, opened when no signature path was stored, is awaiting
     * its result. It decides whether the returned signature is also placed on the page as an
     * image.
     */
    private boolean signaturePending = false;

    /**
     * Top-left screen position of the text style popup. It is set when the popup is shown and
     * changed while the user drags it.
     */
    private int textStyleX;
    private int textStyleY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs only with arguments. Without them pagerVO stays null, and so does the pager tag set
        // in onCreateView.
        super.onCreate(savedInstanceState);
        log.debug("onCreate()");
        if (getArguments() != null) {
            pagerVO = new CorePagerVO();

            Object entityVo = null;
            BinderFile latestFile = null;
            if (savedInstanceState != null) {
                // A saved "entity" takes precedence over the argument. After recreation the pager
                // reopens at the page that was being viewed, not the one first passed in.
                entityVo = Parcels.unwrap(savedInstanceState.getParcelable("entity"));
            }

            if (entityVo == null) {
                entityVo = Parcels.unwrap(getArguments().getParcelable("entity"));
            }

            // The entity is rebuilt from only its item id and object id. The folder then comes
            // from the file: a page's own file, or the file entity itself.
            if (entityVo instanceof BinderPageVO) {
                mOpenedPage = new BinderPage();
                mOpenedPage.setId(((BinderPageVO) entityVo).getItemId());
                mOpenedPage.setObjectId(((BinderPageVO) entityVo).getObjectId());

                latestFile = ((BinderPage) mOpenedPage).getFile();
            } else if (entityVo instanceof BinderFileVO) {
                mOpenedPage = new BinderFile();
                mOpenedPage.setId(((BinderFileVO) entityVo).getItemId());
                mOpenedPage.setObjectId(((BinderFileVO) entityVo).getObjectId());

                latestFile = (BinderFile) mOpenedPage;
            }

            if (latestFile != null) {
                currentFolder = latestFile.getParent();
            }

            mBinder = new BinderObject();
            mBinder.setObjectId(getArguments().getString("binderId"));

            pagerVO.setOpenedPage(mOpenedPage);
            pagerVO.setOpenedFolder(currentFolder);
            pagerVO.setBinder(mBinder);
        }

        // Forwards adapter data changes to onDataSetChanged, which subclasses may override. It is
        // registered in onCreateView and removed in onDestroyView, so each view lifetime adds it
        // once.
        dataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                AbsPagerFragment.this.onDataSetChanged();
            }

        };
    }

    /**
     * Lets callers run the selection logic, the file-name toast and the lastFile update, for a
     * position without a scroll event.
     */
    public void notifyPageSelected(int index) {
        onPageSelected(index);
    }

    public void notifyPagerEmpty() {
    }

    @Override
    public void onDestroyView() {
        if (mPagerAdapter != null) {
            mPagerAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPager != null) {
            int position = mPager.getCurrentItem();
            EntityBase entity = null;
            if (mPagerAdapter != null) {
                entity = mPagerAdapter.getPage(position);
                if (entity instanceof BinderPage) {
                    BinderPageVO vo = new BinderPageVO();
                    vo.copyFrom((BinderPage) entity);
                    outState.putParcelable("entity", Parcels.wrap(vo));
                } else if (entity instanceof BinderFile) {
                    BinderFileVO vo = new BinderFileVO();
                    vo.copyFrom((BinderFile) entity);
                    outState.putParcelable("entity", Parcels.wrap(vo));
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        log.debug("onDestroy()");
        super.onDestroy();
        // Removes the pager's views and this fragment as its page listener. Every popup still
        // showing is then dismissed and dropped, so none outlives the fragment.
        if (mPager != null) {
            mPager.removeAllViews();
            mPager.removeOnPageChangeListener(this);
        }
        if (selectContextPopup != null && selectContextPopup.isShowing()) {
            selectContextPopup.dismiss();
            selectContextPopup = null;
        }
        if (textStylePopup != null && textStylePopup.isShowing()) {
            textStylePopup.dismiss();
            textStylePopup = null;
        }
        if (bubbleTextPopup != null && bubbleTextPopup.isShowing()) {
            bubbleTextPopup.dismiss();
            bubbleTextPopup = null;
        }
        if (playIndicatorPopup != null && playIndicatorPopup.isShowing()) {
            playIndicatorPopup.dismiss();
            playIndicatorPopup = null;
        }
    }

    /**
     * Never returns null. Without an adapter the result is a new empty list.
     */
    public List<EntityBase> getPages() {
        if (mPagerAdapter == null) {
            return new ArrayList<>();
        }
        return mPagerAdapter.getPages();
    }

    /**
     * Subclasses supply the layout, and it must contain a BinderPager with id pager, or
     * onCreateView throws.
     */
    protected abstract int getLayoutResId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.debug("onCreateView()");
        mRootView = inflater.inflate(getLayoutResId(), container, false);
        mPager = (BinderPager) mRootView.findViewById(R.id.pager);

        if (mPager == null) {
            throw new IllegalStateException("No pager component found!");
        }

        // This fragment listens to the pager in three ways: core pager events, page container
        // events and page changes.
        mPager.setOnCorePagerListener(this);
        mPager.setOnPageContainerListener(this);

        mPager.addOnPageChangeListener(this);
        mPager.setOffscreenPageLimit(0);
        // The pager receives the VO that onCreate built, holding the opened entity, its folder and
        // the binder.
        mPager.setTag(pagerVO);
        mPagerAdapter = new CorePagerAdapter(super.getChildFragmentManager());
        mPagerAdapter.setPageControl(this);
        // After recreation the child manager can restore PageFragments that the new adapter did
        // not create. Each one is given this control again so its callbacks still reach this
        // fragment.
        if (getChildFragmentManager().getFragments() != null) {
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if (fragment instanceof PageFragment) {
                    ((PageFragment) fragment).setPageControl(this);
                }
            }
        }
        mPagerAdapter.registerDataSetObserver(dataSetObserver);
        mPager.setAdapter(mPagerAdapter);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        log.debug("onViewCreated()");
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Returns the adapter's current primary item cast to PageFragment. Every annotation command
     * and result below goes through it.
     */
    public PageFragment getPrimaryFragment() {
        return (PageFragment) mPagerAdapter.getPrimaryItem();
    }

    /**
     * Get current opened page
     *
     * @return - the current page, or null if no pager adapter is set.
     */
    public EntityBase getCurrentPage() {
        // Without a pager the position is -1, and that value still reaches the adapter when one
        // exists.
        int pos = getCurrentItem();
        if (mPagerAdapter != null) {
            return mPagerAdapter.getPage(pos);
        } else {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons in the select-context popup route to the matching action on the primary page
        // fragment. Ids not listed are ignored.
        if (v.getId() == R.id.btnBringToFront) {
            getPrimaryFragment().bringSelectedElementToFront();
        } else if (v.getId() == R.id.btnEdit) {
            getPrimaryFragment().editSelectedElement();
        } else if (v.getId() == R.id.btnDelete) {
            getPrimaryFragment().deleteSelectedElement();
        } else if (v.getId() == R.id.btnDone) {
            getPrimaryFragment().doneSelectedElement();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        log.debug("onPageSelected(), position={}", position);
        // The toast check runs before lastFile is replaced, because it compares the new page's
        // file with the previous one.
        showFileNameToast(position);
        if (mPagerAdapter != null) {
            EntityBase entity = mPagerAdapter.getPage(position);
            lastFile = getFile(entity);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onSingleTapConfirmed(MotionEvent e) {

    }

    @Override
    public void onPlayVideo(String videoUrl, String title) {

    }

    @Override
    public void onPlayAudio(String audioUrl) {

    }

    protected void onDataSetChanged() {
    }

    /**
     * Returns -1 when there is no pager yet. getPagePosition uses the same value when there is no
     * adapter.
     */
    protected int getCurrentItem() {
        if (mPager != null) {
            return mPager.getCurrentItem();
        } else {
            return -1;
        }
    }

    protected void setCurrentItem(int item) {
        if (mPager != null) {
            mPager.setCurrentItem(item, false);
        }
    }

    /**
     * Write access is granted only when the binder's access type is exactly 200 or 300. Any other
     * value, or no binder, gives false.
     */
    protected boolean hasWritePermission() {
        if (mBinder == null) {
            return false;
        } else {
            return mBinder.getAccessType() == 200
                    || mBinder.getAccessType() == 300;
        }
    }

    /**
     * The toast appears only when the selection moves to a different file and a neighbouring
     * position belongs to that same file. For example, with pages [A1, A2, B1, B2], moving from A2
     * to B1 gives current B, last A, next B2, so "B" is shown. Moving from B1 to B2 keeps the same
     * file and cancels any toast still showing.
     */
    private void showFileNameToast(int currentPos) {
        if (mPagerAdapter == null) {
            return;
        }

        int preIndex = currentPos - 1;
        // Asks the adapter for positions one before and one after. getFile returns null for
        // anything that is neither a page nor a file.
        EntityBase preEntity = mPagerAdapter.getPage(preIndex);
        BinderFile preFile = getFile(preEntity);
        int nextIndex = currentPos + 1;
        EntityBase nextEntity = mPagerAdapter.getPage(nextIndex);
        BinderFile nextFile = getFile(nextEntity);
        BinderFile currentFile = null;
        EntityBase currentEntity = mPagerAdapter.getPage(currentPos);
        currentFile = getFile(currentEntity);

        if (currentFile != null && !currentFile.equals(lastFile)) {
            if ((preFile != null && preFile.equals(currentFile)) || (nextFile != null && nextFile.equals(currentFile))) {
                final String fileName = currentFile.getName();
                if (!TextUtils.isEmpty(fileName)) {
                    // Showing is delayed 300 ms. One Toast is created and then reused with new
                    // text, so rapid page changes replace the message rather than stacking toasts.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (fileNameToast == null) {
                                fileNameToast = Toast.makeText(ApplicationDelegate.getContext(), fileName, Toast.LENGTH_LONG);
                                fileNameToast.setGravity(Gravity.CENTER, 0, 0);
                            } else {
                                fileNameToast.setText(fileName);
                            }
                            fileNameToast.show();
                        }
                    }, 300);
                }
            }
        } else {
            if (lastFile != null && (lastFile.equals(currentFile))) {
                if (fileNameToast != null) {
                    fileNameToast.cancel();
                }
            }
        }
    }

    /**
     * Maps a page to its owning file and a file to itself. Any other entity, or null, gives null.
     */
    protected BinderFile getFile(EntityBase entity) {
        if (entity instanceof BinderPage) {
            return ((BinderPage) entity).getFile();
        } else if (entity instanceof BinderFile) {
            return (BinderFile) entity;
        }
        return null;
    }

    protected int getPagePosition(EntityBase page) {
        if (mPagerAdapter != null) {
            return mPagerAdapter.getPagePosition(page);
        }
        return -1;
    }

    protected boolean isEditingMode() {
        return editingMode;
    }

    /**
     * Only records the flag that isEditingMode returns. Subclasses can override it to react.
     */
    protected void onEditMode(boolean isEditing) {
        editingMode = isEditing;
    }

    @Override
    public void showSelectContextMenu(RectF screenScaleRect, final ShapeDrawStyle style, boolean isMultipleSelect) {
        // The content view is inflated once and its buttons are wired to onClick. Later calls
        // reuse it and only change which buttons are visible.
        if (selectContextView == null) {
            selectContextView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_annotation_select_context_control, null);
            selectContextView.findViewById(R.id.btnDelete).setOnClickListener(this);
            selectContextView.findViewById(R.id.btnDone).setOnClickListener(this);
            bringToFrontDivider = selectContextView.findViewById(R.id.btnBringToFrontSplit);
            editDivider = selectContextView.findViewById(R.id.btnEditSplit);
            bringToFrontButton = (Button) selectContextView.findViewById(R.id.btnBringToFront);
            editButton = (Button) selectContextView.findViewById(R.id.btnEdit);
            bringToFrontButton.setOnClickListener(this);
            editButton.setOnClickListener(this);
        }
        // A call while the menu is already showing does nothing, so its position and buttons stay
        // as they were.
        if (selectContextPopup != null && selectContextPopup.isShowing()) {
            return;
        }

        log.debug("showSelectContextMenu called with: rectF = {}, shapeDrawStyle = {}, isMultipleSelect = {}", screenScaleRect, style, isMultipleSelect);
        // Signature, text and audio-bubble shapes get both Bring to Front and Edit. Other shapes
        // get no Edit, and they lose Bring to Front too when several elements are selected.
        if (style == ShapeDrawStyle.Signature || style == ShapeDrawStyle.Text || style == ShapeDrawStyle.AudioBubble) {
            bringToFrontButton.setVisibility(View.VISIBLE);
            bringToFrontDivider.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            editDivider.setVisibility(View.VISIBLE);
        } else {
            bringToFrontButton.setVisibility(isMultipleSelect ? View.GONE : View.VISIBLE);
            bringToFrontDivider.setVisibility(isMultipleSelect ? View.GONE : View.VISIBLE);
            editButton.setVisibility(View.GONE);
            editDivider.setVisibility(View.GONE);
        }
        // The popup is built here only when the field is null, and its anchor rectangle is fixed
        // at that moment. hideSelectContextMenu clears the field, so a show after a hide uses the
        // new rectangle.
        if (selectContextPopup == null) {
            selectContextPopup = new TooltipPopupWindow(selectContextView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                    .LayoutParams.WRAP_CONTENT).setWindowPosition(4).setRectF(toScreenRect(screenScaleRect))
                    .setBackgroundColor(Color.BLACK);
        }
        selectContextPopup.show(getActivity().getWindow().getDecorView());
    }

    @Override
    public void hideSelectContextMenu() {
        // Dismisses and drops the popup only if it is showing, so the next show builds a new one.
        if (selectContextPopup != null && selectContextPopup.isShowing()) {
            log.debug("hideSelectContextMenu()");
            selectContextPopup.dismiss();
            selectContextPopup = null;
        }
    }

    public void setUndoEnabled(boolean enabled) {

    }

    public void setRedoEnabled(boolean enabled) {

    }

    @Override
    public void pickImage() {
        // When isPermissionDenied returns true, the permission is requested with code 2 on both
        // branches. onRequestPermissionsResult then calls pickImage again once the permission is
        // granted.
        if (AndroidUtils.isPermissionDenied(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                log.info("Request <READ_EXTERNAL_STORAGE> permission");
                super.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        2);
            } else {
                super.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            // Opens a content picker for any image type. The chosen item returns to
            // onActivityResult under ANNOTATION_PICK_IMAGE_REQUEST_CODE.
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("image/*");
            startActivityForResult(i, AppDefs.ANNOTATION_PICK_IMAGE_REQUEST_CODE);
        }
    }

    @Override
    public void setShapeDrawTool(ShapeDrawStyle shapeDrawStyle) {

    }

    @Override
    public void showStrokeSettingButton(Integer defaultColor, float defaultWidth) {

    }

    @Override
    public void editSignature() {
        // Marks the request as pending only when no signature is stored yet. onActivityResult then
        // places the new signature on the page. Editing an existing signature saves it without
        // adding an image.
        if (getSignaturePath() == null) {
            signaturePending = true;
        }
        UIDevice.showAdaptiveUIForResult(getActivity(), this, AppDefs.ANNOTATION_EDIT_SIGNATURE_REQUEST_CODE, Navigator.getActivity(Navigator.STACK_ACTIVITY), SignatureFragment.class.getName(), null);
    }

    @Override
    public String getSignaturePath() {
        // Reads the stored signature path from global settings under "KEY_SIGNATURE_PATH". Null
        // means none has been saved.
        return GlobalSettings.read("KEY_SIGNATURE_PATH", null);
    }

    @Override
    public void createAudioBubble(BubbleTagData bubbleTagData) {
        log.debug("createAudioBubble() called with: bubbleTagData = [" + bubbleTagData + "]");
        // The bubble data travels under "BubbleTagData". onActivityResult reads the edited copy
        // back from the result intent under the same key.
        Bundle bundle = new Bundle();
        bundle.putParcelable("BubbleTagData", bubbleTagData);
        UIDevice.showAdaptiveUIForResult(getActivity(), this, AppDefs.ANNOTATION_EDIT_AUDIO_BUBBLE_REQUEST_CODE, Navigator.getActivity(Navigator.STACK_ACTIVITY), BubblesFragment.class.getName(), bundle, BubblesFragment.class.getName());
    }

    public void editAudioBubble(BubbleTagData bubbleTagData) {
        log.debug("editAudioBubble() called with: bubbleTagData = [" + bubbleTagData + "]");
        Bundle bundle = new Bundle();
        bundle.putParcelable("BubbleTagData", bubbleTagData);
        // mIsBubble chooses the bubble editor or the tag editor. Both report back under the same
        // audio-bubble request code.
        Class clz = bubbleTagData.mIsBubble ? BubblesEditFragment.class : TagsEditFragment.class;
        UIDevice.showAdaptiveUIForResult(getActivity(), this, AppDefs.ANNOTATION_EDIT_AUDIO_BUBBLE_REQUEST_CODE, Navigator.getActivity(Navigator.STACK_ACTIVITY), clz.getName(), bundle, clz.getName());
    }

    public void showBubblePlayIndicator(boolean show, RectF rect) {
        log.debug("showBubblePlayIndicator() called with: isShow = [" + show + "], rectF = [" + rect + "]");

        // The indicator is a square of this dimension. It is used for the image view's size and
        // for centering.
        int playIndicatorSize = (int) getResources().getDimension(R.dimen.audio_play_indicator_size);

        // The popup and its image view are built on first use and reused. A hide call therefore
        // works only after at least one earlier call has built them.
        if (playIndicatorPopup == null) {
            playIndicatorView = new ImageView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(playIndicatorSize, playIndicatorSize);
            playIndicatorView.setLayoutParams(layoutParams);
            playIndicatorView.getLayoutParams().height = playIndicatorSize;
            playIndicatorView.getLayoutParams().width = playIndicatorSize;
            playIndicatorView.setImageResource(R.drawable.audio_play_indicator);
            playIndicatorView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            playIndicatorPopup = new PopupWindow(playIndicatorView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Assumes audio_play_indicator is an animation drawable. It starts and stops with the
        // popup.
        AnimationDrawable frameAnimation = (AnimationDrawable) playIndicatorView.getDrawable();


        if (show) {
            // Centres the indicator on the rectangle. For example, a 48 px indicator gives an
            // offset of 24, so a screen centre of (300, 600) puts its top-left corner at (276,
            // 576).
            int offset = playIndicatorSize / 2;
            RectF screenRect = toScreenRect(rect);
            playIndicatorPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, (int) screenRect.centerX() - offset, (int) screenRect.centerY() - offset);
            frameAnimation.start();
        } else {
            frameAnimation.stop();
            playIndicatorPopup.dismiss();
        }

    }

    @Override
    public void showBubbleText(String text, float x, float y, Integer fontColor, float fontSize, Integer strokeColor, float strokeWidth, Typeface typeface) {
        log.debug("showBubbleText() called with: text = [" + text + "], x = [" + x + "], y = [" + y + "], fontColor = [" + fontColor + "], fontSize = [" + fontSize + "], strokeColor = [" + strokeColor + "], strokeWidth = [" + strokeWidth + "], typeface = [" + typeface + "]");

        // Builds a fresh outlined label each time, inside a vertical LinearLayout used as the
        // tooltip content.
        LinearLayout linearLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        OutlinedTextView textView = new OutlinedTextView(getActivity(), fontColor, fontSize, strokeColor, strokeWidth, typeface);
        textView.setText(text);
        linearLayout.addView(textView, params);

        // A zero-size rectangle at (x, y) anchors the tooltip to a single point. Unlike the
        // select-context menu, x and y are used without toScreenRect.
        bubbleTextPopup = new TooltipPopupWindow(linearLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                .LayoutParams.WRAP_CONTENT).setWindowPosition(4).setRectF(new RectF(x, y, x, y)).setBackgroundColorResource(R.color.white).setOutsideTouchableChain(true);
        bubbleTextPopup.show(getActivity().getWindow().getDecorView());
        // The pager stays dimmed while the text is shown, and the dismiss listener undims it
        // however the popup closes.
        mPager.dimBackground(true);
        bubbleTextPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPager.dimBackground(false);
            }
        });
    }

    @Override
    public void showTextStyleSelectView(final TextTagData textTagData, float x, float y) {
        log.debug("showTextStyleSelectView() called with: textTagData = [" + textTagData + "], x = [" + x + "], y = [" + y + "]");

        TextStyleSelectView textStyleSelectView = new TextStyleSelectView(getActivity());
        textStyleSelectView.hideAlignButton();
        // Lets the user drag the style popup around
        textStyleSelectView.setOnTouchListener(new View.OnTouchListener() {
            // The difference between the popup origin and the raw touch point, captured on
            // ACTION_DOWN.
            float dX;
            float dY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Keeps the grab point fixed under the finger. With the popup at x 100 and
                        // a touch at raw x 130, dX is -30, so a move to 180 places the popup at
                        // 150.
                        dX = textStyleX - event.getRawX();
                        dY = textStyleY - event.getRawY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        textStyleX = (int) (event.getRawX() + dX);
                        textStyleY = (int) (event.getRawY() + dY);
                        textStylePopup.update(textStyleX, textStyleY, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        break;

                    default:
                        break;
                }
                // Consuming every event, ACTION_DOWN included, is what lets the following
                // ACTION_MOVE events reach this listener.
                return true;
            }
        });

        textStyleSelectView.setTextTagData(textTagData);
        // An unspecified measure gives the view's natural size, which centres the popup before it
        // is laid out.
        textStyleSelectView.measure(0, 0);
        textStyleSelectView.setListener(new TextStyleSelectView.TextStyleListener() {
            @Override
            public void onFont(String font) {


                // Each style change edits the shared TextTagData in place and pushes the whole
                // object to the primary fragment.
                textTagData.mFontName = font;
                getPrimaryFragment().setTextTagData(textTagData);
            }

            @Override
            public void onFontBold(boolean isBold) {
                textTagData.mIsFontBold = isBold;
                getPrimaryFragment().setTextTagData(textTagData);
            }

            @Override
            public void onFontItalic(boolean isItalic) {
                textTagData.mIsFontItalic = isItalic;
                getPrimaryFragment().setTextTagData(textTagData);
            }

            @Override
            public void onFontColor(int color) {
                textTagData.mFontColor = color;
                getPrimaryFragment().setTextTagData(textTagData);
            }

            @Override
            public void onOutlineColor(int color) {
                textTagData.mOutlineColor = color;
                getPrimaryFragment().setTextTagData(textTagData);
            }

            @Override
            public void onAlign(String align) {
                textTagData.mAlign = align;
                getPrimaryFragment().setTextTagData(textTagData);
            }

            @Override
            public void onTextEditDone() {
                getPrimaryFragment().doneEditText();
            }

            @Override
            public void onFontSizeSmaller() {
                // Each tap changes the size by one unit and sends it at once.
                textTagData.mFontSize--;
                getPrimaryFragment().setTextTagData(textTagData);
            }

            @Override
            public void onFontSizeBigger() {
                textTagData.mFontSize++;
                getPrimaryFragment().setTextTagData(textTagData);
            }
        });

        // Centres the popup on x with its bottom edge at y. For a 200 by 80 view at (400, 500),
        // the origin is (300, 420).
        textStyleX = (int) x - textStyleSelectView.getMeasuredWidth() / 2;
        textStyleY = (int) y - textStyleSelectView.getMeasuredHeight();
        // The field is replaced on every call. hideTextStyleSelectView dismisses only the most
        // recent popup.
        textStylePopup = new PopupWindow(textStyleSelectView, LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textStylePopup.setOutsideTouchable(false);
        textStylePopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, textStyleX, textStyleY);
    }

    public void hideTextStyleSelectView() {
        log.debug("hideTextStyleSelectView() called with: ");
        // Safe to call repeatedly, because it clears the field after dismissing.
        if (textStylePopup != null) {
            textStylePopup.dismiss();
            textStylePopup = null;
        }
    }

    @Override
    public void onLaserPointerMoved(String owner, long x, long y) {

    }

    @Override
    public void onLaserPointerCleared(String owner) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, and any result that is not OK, are ignored here apart
        // from the super call.
        if (requestCode == AppDefs.ANNOTATION_PICK_IMAGE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // A null path is only logged, and nothing is added.
                String path = AndroidUtils.getPathForAnnotationImage(getContext(), data);
                if (path != null) {
                    getPrimaryFragment().addImage(path);
                } else {
                    log.error("The image path is null when add image annotation.");
                }
            }
        } else if (requestCode == AppDefs.ANNOTATION_EDIT_SIGNATURE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The signature is added as an image only for a request marked pending, and only
                // if a path now exists. The pending flag is cleared only on that path.
                if (signaturePending && getSignaturePath() != null) {
                    getPrimaryFragment().addImage(getSignaturePath());
                    signaturePending = false;
                }
                getPrimaryFragment().onSignatureSaved();
            }
        } else if (requestCode == AppDefs.ANNOTATION_EDIT_AUDIO_BUBBLE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The edited bubble data comes back under the same "BubbleTagData" key used to
                // open the editor.
                getPrimaryFragment().onAudioBubbleSaved((BubbleTagData) data.getParcelableExtra("BubbleTagData"));
            }
        }
    }

    /**
     * Works on a copy and shifts only top and bottom by the primary fragment's on-screen y; x is
     * unchanged. For example, top 100 with the fragment at y 200 becomes 300.
     */
    private RectF toScreenRect(RectF rectF) {
        RectF screenRect = new RectF(rectF);
        int[] pos = new int[2];
        getPrimaryFragment().getLocationOnScreen(pos);
        screenRect.top += pos[1];
        screenRect.bottom += pos[1];
        return screenRect;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        switch (requestCode) {
            // Matches the request code used in pickImage. The picker is opened again only when the
            // first result is a grant.
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage();
                }
                break;
            }
        }
    }
}
