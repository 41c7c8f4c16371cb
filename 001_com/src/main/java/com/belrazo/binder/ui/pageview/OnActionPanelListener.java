/*
 * Callbacks the action panel sends to its host for page, annotation, stroke, color and recording
 * controls. Most of them pass the tapped View.
 */
package com.belrazo.binder.ui.pageview;

import android.view.View;

public interface OnActionPanelListener {
	void onStrokeSizeWindowClosed();
	void onPageSelectedToolClick(View v);
	void onPageAnnotationClick();
	void onLaserPointerClick(View v, boolean show);
	void onWebPageEditStarted();
	boolean isWebNote();
	void onTitleBarClick(View v);
	void onPageMoreClick(View v);
	void onPageDeleteClick(View v);
	void onPageTodoClick(View v);
	/**
	 * Receives the new stroke size together with the one it replaces.
	 */
	void onStrokeSizeChanged(int newValue, int preValue);
	void onAnnotationToolsShow(boolean show);
	void onPageCloseClick(View v);
	void onPageDoneClick(View v);
	void onAnnotationStarted(int tool);
	void onAnnotationStopped();
	void onPageRecordClick(View v);
	void onPageCommentsClick(View v);
	void onAnnotationToolSelected(int tool);
	void onPageSelectedColorClick(View v);
	void onPageSnapClick(View v);
	/**
	 * PageDetailActionPanel calls this from its done button, which onRecPaused makes visible.
	 */
	void onStopRec(View v);
	void onPauseRec();
	void onResumeRec();
	void undo(View v);
	void redo(View v);
	void onColorPicked(int color);
	void onMoreToolsClick(View v);
}
