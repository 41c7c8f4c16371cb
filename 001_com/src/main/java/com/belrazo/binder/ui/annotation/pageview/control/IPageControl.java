/*
 * The interface an AnnotationLayer uses to reach its host screen. The layer calls it as tools are
 * tapped, text is styled, bubbles are played and the undo history changes. Only getSignaturePath
 * returns a value to the layer.
 */
package com.belrazo.binder.ui.annotation.pageview.control;

import android.graphics.RectF;
import android.graphics.Typeface;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;

/**
 * What the annotation layer of a page asks of the screen that hosts it: menus, pickers, editors,
 * the undo and redo buttons and the laser pointer.
 */
public interface IPageControl {
    void showSelectContextMenu(RectF rect, ShapeDrawStyle style, boolean isMultipleSelect);

    void hideSelectContextMenu();

    /**
     * AnnotationLayer calls this and setRedoEnabled after every change, undo or redo, with the
     * shared UndoRedoManager's state.
     */
    void setUndoEnabled(boolean enabled);

    void setRedoEnabled(boolean enabled);

    void pickImage();

    void setShapeDrawTool(ShapeDrawStyle shapeDrawStyle);

    void showStrokeSettingButton(Integer color, float width);

    void editSignature();

    /**
     * Null when there is no signature yet; AnnotationLayer then calls editSignature instead of
     * placing one.
     */
    String getSignaturePath();

    void createAudioBubble(BubbleTagData bubbleTagData);

    void editAudioBubble(BubbleTagData bubbleTagData);

    void showBubblePlayIndicator(boolean isShow, RectF rect);

    /**
     * x and y are screen coordinates at the top centre of the tapped bubble; the colours may be
     * null when none was chosen.
     */
    void showBubbleText(String text, float x, float y, Integer fontColor, float fontSize,
            Integer strokeColor, float strokeWidth, Typeface typeface);

    /**
     * x and y are the screen coordinates where the text box was placed.
     */
    void showTextStyleSelectView(TextTagData textTagData, float x, float y);

    void hideTextStyleSelectView();

    void onLaserPointerMoved(String pageId, long x, long y);

    void onLaserPointerCleared(String pageId);

    void showActionPanel();
}
