/*
 * Wraps one pager entry in a fragment that survives view rebuilds. The entry is stored in the
 * arguments as object id, item id and a file flag, and rebuilt in onCreate as an empty BinderFile
 * or BinderPage with those ids. Annotation settings are kept in fields, so they reach the layer
 * both when set while a view exists and when onCreateView builds one later. Editing ends through
 * doneEdit, which saves the layer's work through the page view. The screen triggers it, and so do
 * losing primary status and destroying the view while a tool is still chosen.
 */
package com.belrazo.binder.ui.page;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.AnnotationLayer;
import com.belrazo.binder.ui.pager.BinderPager;

/**
 * One entry of the page pager: a page (or a file without pages) shown in a page view from
 * PageContainerProvider. The annotation state the screen sets on it (tool, colour, stroke width,
 * text style) goes to the page view's AnnotationLayer, and what is drawn is saved when editing is
 * done. An added image is put on the page as an annotation too.
 */
public class PageFragment extends Fragment {
    private static final String ARG_OBJECT_ID = "objectId";
    private static final String ARG_ITEM_ID = "itemId";
    private static final String ARG_IS_FILE = "isFile";

    private EntityBase page;
    private IPageControl pageControl;
    private boolean primary;
    private boolean editing;
    private ShapeDrawStyle annotationTool;
    private int color;
    private float strokeWidth;
    private TextTagData textTagData;
    private BubbleTagData audioBubble;

    public static PageFragment newInstance(EntityBase page) {
        PageFragment fragment = new PageFragment();
        Bundle args = new Bundle();
        // Only the ids and the file flag go into the arguments, so the system can recreate the
        // fragment; no other field of the entity is carried.
        args.putString(ARG_OBJECT_ID, page.getObjectId());
        args.putString(ARG_ITEM_ID, page.getId());
        args.putBoolean(ARG_IS_FILE, page instanceof BinderFile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A missing argument bundle leaves page null, which onCreateView treats as an entry
            // that is not a page.
            page = args.getBoolean(ARG_IS_FILE) ? new BinderFile() : new BinderPage();
            page.setObjectId(args.getString(ARG_OBJECT_ID));
            page.setId(args.getString(ARG_ITEM_ID));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Files and a null page use type -1.
        int type = page instanceof BinderPage ? ((BinderPage) page).getType() : -1;
        ViewGroup view = PageContainerProvider.getPageContainerFactory().create(getContext(), type);
        // The control is handed to the view when it is made; setPageControl passes on later
        // changes.
        if (view instanceof PageContainer) {
            ((PageContainer) view).setPageControl(pageControl);
        }
        if (view instanceof PageContainerView) {
            PageContainerView pageView = (PageContainerView) view;
            // The listener comes from the pager that hosts the view, so any other container leaves
            // taps and media unreported.
            if (container instanceof BinderPager) {
                pageView.setOnPageContainerListener(((BinderPager) container).getOnPageContainerListener());
            }
            // The page is set before the tool because setAnnotationTool hands saved elements to
            // the layer only when a BinderPage is already set.
            pageView.setPage(page);
            AnnotationLayer layer = pageView.getAnnotationLayer();
            pageView.setAnnotationTool(annotationTool);
            // Colour and width stored before the view existed are applied now; before any setColor
            // or setStrokeWidth call they are 0.
            layer.setColor(color);
            layer.setStrokeWidth(strokeWidth);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // A page closed or rebuilt while a tool is still chosen keeps what was drawn on it.
        if (annotationTool != null) {
            // doneEdit clears annotationTool, so this save runs once per edit; it runs before
            // super, while getView still returns the page view.
            doneEdit();
        }
        super.onDestroyView();
    }

    public EntityBase getPage() {
        return page;
    }

    private PageContainerView getPageView() {
        // Null before onCreateView, after onDestroyView, or when the factory gave another kind of
        // view.
        return getView() instanceof PageContainerView ? (PageContainerView) getView() : null;
    }

    private AnnotationLayer getAnnotationLayer() {
        return getPageView() == null ? null : getPageView().getAnnotationLayer();
    }

    public void setPageControl(IPageControl pageControl) {
        this.pageControl = pageControl;
        if (getView() instanceof PageContainer) {
            ((PageContainer) getView()).setPageControl(pageControl);
        }
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
        // A page that leaves the screen stops being edited.
        if (!primary && editing) {
            doneEdit();
        }
    }

    public void startEdit() {
        // Only marks the page as being edited, so that losing primary status ends the edit; the
        // tool is set separately.
        editing = true;
    }

    public void doneEdit() {
        editing = false;
        // The fields are cleared first, so a view rebuilt later starts without a tool.
        annotationTool = null;
        textTagData = null;
        PageContainerView pageView = getPageView();
        if (pageView != null) {
            // Saves only if the page's elements had been handed to the layer; either way the tool
            // is removed from it.
            pageView.saveAnnotations();
        }
        if (pageControl != null) {
            pageControl.hideSelectContextMenu();
            pageControl.hideTextStyleSelectView();
        }
    }

    public void setAnnotationTool(ShapeDrawStyle tool) {
        // Stored even without a view, so onCreateView applies it later.
        this.annotationTool = tool;
        if (getPageView() != null) {
            getPageView().setAnnotationTool(tool);
        }
    }

    public void setColor(int color) {
        this.color = color;
        if (getAnnotationLayer() != null) {
            getAnnotationLayer().setColor(color);
        }
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        if (getAnnotationLayer() != null) {
            getAnnotationLayer().setStrokeWidth(strokeWidth);
        }
    }

    public void addImage(String path) {
        PageContainerView pageView = getPageView();
        if (pageView != null) {
            pageView.addImage(path);
        }
    }

    public void onSignatureSaved() {
        if (pageControl != null) {
            pageControl.hideSelectContextMenu();
        }
    }

    public void onAudioBubbleSaved(BubbleTagData bubbleTagData) {
        // The bubble is added to the layer only if the view exists; the field keeps the last one.
        this.audioBubble = bubbleTagData;
        if (getAnnotationLayer() != null) {
            getAnnotationLayer().addBubble(bubbleTagData);
        }
    }

    public void setTextTagData(TextTagData textTagData) {
        this.textTagData = textTagData;
        if (getAnnotationLayer() != null) {
            getAnnotationLayer().setTextTagData(textTagData);
        }
    }

    public void doneEditText() {
        textTagData = null;
        if (getAnnotationLayer() != null) {
            // Ends the text being typed in the layer, then hides the style picker.
            getAnnotationLayer().finishText();
        }
        if (pageControl != null) {
            pageControl.hideTextStyleSelectView();
        }
    }

    /** The select menu's buttons act on the item selected on the page, then the menu closes. */
    public void bringSelectedElementToFront() {
        if (getAnnotationLayer() != null) {
            getAnnotationLayer().bringSelectedToFront();
        }
        closeSelectMenu();
    }

    public void editSelectedElement() {
        // Unlike the other actions, which close the menu after acting, this one closes it before
        // editing starts.
        closeSelectMenu();
        if (getAnnotationLayer() != null) {
            getAnnotationLayer().editSelected();
        }
    }

    public void deleteSelectedElement() {
        if (getAnnotationLayer() != null) {
            getAnnotationLayer().deleteSelected();
        }
        closeSelectMenu();
    }

    public void doneSelectedElement() {
        if (getAnnotationLayer() != null) {
            getAnnotationLayer().deselect();
        }
        closeSelectMenu();
    }

    private void closeSelectMenu() {
        if (pageControl != null) {
            pageControl.hideSelectContextMenu();
        }
    }

    public void showOriginalImage() {
        PageContainerView pageView = getPageView();
        if (pageView != null) {
            pageView.showOriginal();
        }
    }

    public void hideSvgLayer() {
        PageContainerView pageView = getPageView();
        if (pageView != null) {
            // Draws the page without its annotations until the view's setAnnotationsShown(true) is
            // called.
            pageView.setAnnotationsShown(false);
        }
    }

    public void getLocationOnScreen(int[] location) {
        if (getView() != null) {
            // Leaves location unchanged when there is no view.
            getView().getLocationOnScreen(location);
        }
    }
}
