package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.pageview.AbsActionPanel;
import com.belrazo.binder.ui.pageview.OnActionPanelListener;

public class LiveSharingActionPanel extends AbsActionPanel {
	private ImageButton pageSnapButton;
	private ImageButton pageDeleteButton;
	public interface OnMeetActionPanelEventListener {
		void onDoneButtonClicked(View button);

		void onColorSelectButtonClicked(View button);

		void onAnnotationStarted(int annotationType);

		void onAnnotationToolSelected(int drawMode);

		void onAnnotationStopped();

		void onStrokeSizeChanged(int id, int strokeSize);

		void onDeleteButtonClicked(View button);

		void onColorPicked(int color);

		void onUndoButtonClicked(View button);

		void onRedoButtonClicked(View button);

		void onSnapButtonClicked(View button);

		void onToolSelectedClicked(View button);

		void onStrokeSizeWindowClosed();

		void onAnnotationClicked();

		void onLaserPointerClicked(View button, boolean isSelected);

		void onWebPageEditStarted();

        boolean isWebNotePage();

        void onMoreButtonClicked(View button);

		void onAnnotationToolsShow(boolean isShow);
	}

    /**
     * Target of every forwarded event; while it is null, each forward is skipped.
     */
    private OnMeetActionPanelEventListener actionEventListener;

    public void setOnActionEventListener(OnMeetActionPanelEventListener listener)
    {
        this.actionEventListener = listener;
    }

	public LiveSharingActionPanel(Context context) {
		super(context);
	}

    public LiveSharingActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveSharingActionPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	/**
	 * Returns false to the base panel's auto-hide check.
	 */
	@Override
	protected boolean isAutoHidden() {
		return false;
	}

	/**
	 * The adapter is a field initialised during construction, so it is already non-null when it is
	 * passed here, ahead of super.onFinishInflate.
	 */
	@Override
	protected void onFinishInflate() {
		setOnActionPanelEventListener(actionPanelListener);
		super.findViewById(R.id.MX_PageDetail_Secondary1);
		super.onFinishInflate();
		// The buttons are looked up only after the layout is inflated. A snap click goes to the
		// base class's mOnActionPanelEventListener; when that holds the adapter below, its
		// onPageSnapClick becomes onSnapButtonClicked.
		pageSnapButton = (ImageButton) super.findViewById(R.id.page_snap);
		pageSnapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mOnActionPanelEventListener != null) {
					mOnActionPanelEventListener.onPageSnapClick(view);
				}
			}
		});

		// A delete click reaches onPageDeleteClick, which the adapter maps to
		// onDeleteButtonClicked.
		pageDeleteButton = (ImageButton) super.findViewById(R.id.detail_page_delete);
		pageDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveSharingActionPanel.this.mOnActionPanelEventListener.onPageDeleteClick(v);
            }
        });
	}

	@Override
	protected void onActionPanelShown() {
		super.onActionPanelShown();
	}

	/**
	 * Calls made before onFinishInflate find the button null and are ignored; hiding uses GONE, so
	 * the button also gives up its layout space.
	 */
	public void showPageSnapButton(boolean bShown) {
		if (pageSnapButton != null)
			pageSnapButton.setVisibility(bShown ? View.VISIBLE : View.GONE);
	}

	public void showPageDeleteButton(boolean bShown) {
		if (pageDeleteButton != null)
			pageDeleteButton.setVisibility(bShown ? View.VISIBLE : View.GONE);
	}

	/**
	 * Adapter from the generic panel events to the meeting listener. Several names change on the
	 * way: onPageDoneClick becomes onDoneButtonClicked, undo becomes onUndoButtonClicked and
	 * onMoreToolsClick becomes onMoreButtonClicked.
	 */
	private OnActionPanelListener actionPanelListener = new OnActionPanelListener() {
		@Override
		public void onPageDoneClick(View button) {
			if (actionEventListener != null)
				actionEventListener.onDoneButtonClicked(button);
		}

		@Override
		public void onPageSelectedColorClick(View button) {
			if (actionEventListener != null)
				actionEventListener.onColorSelectButtonClicked(button);
		}

		@Override
		public void onAnnotationStarted(int annotationType) {
			if (actionEventListener != null)
				actionEventListener.onAnnotationStarted(annotationType);
		}

		@Override
		public void onAnnotationToolSelected(int drawMode) {
			if (actionEventListener != null)
				actionEventListener.onAnnotationToolSelected(drawMode);
		}

		@Override
		public void onAnnotationStopped() {
			if (actionEventListener != null)
				actionEventListener.onAnnotationStopped();
		}

		@Override
		public void onStrokeSizeChanged(int selectedColor, int strokeSize) {
			if (actionEventListener != null)
				actionEventListener.onStrokeSizeChanged(selectedColor, strokeSize);
		}

		@Override
		public void onPageDeleteClick(View button) {
			if (actionEventListener != null)
				actionEventListener.onDeleteButtonClicked(button);
		}

		@Override
		public void onColorPicked(int selectedColor) {
			if (actionEventListener != null)
				actionEventListener.onColorPicked(selectedColor);
		}

		@Override
		public void undo(View button) {
			if (actionEventListener != null)
				actionEventListener.onUndoButtonClicked(button);
		}

		@Override
		public void redo(View button) {
			if (actionEventListener != null)
				actionEventListener.onRedoButtonClicked(button);
		}

		@Override
		public void onPageSnapClick(View button) {
            if (actionEventListener != null)
                actionEventListener.onSnapButtonClicked(button);
		}

		@Override
		public void onPageSelectedToolClick(View button) {
			if (actionEventListener != null)
				actionEventListener.onToolSelectedClicked(button);
		}

		@Override
		public void onStrokeSizeWindowClosed() {
			if (actionEventListener != null)
				actionEventListener.onStrokeSizeWindowClosed();
		}

		@Override
		public void onPageAnnotationClick() {
            if (actionEventListener != null)
                actionEventListener.onAnnotationClicked();
		}

		@Override
		public void onLaserPointerClick(View button, boolean isSelected) {
			if (actionEventListener != null)
				actionEventListener.onLaserPointerClicked(button, isSelected);
		}

		@Override
		public void onWebPageEditStarted() {
			if (actionEventListener != null)
				actionEventListener.onWebPageEditStarted();
		}

        // The only forward that returns a value: the meeting listener decides whether the current
        // page is a web note, and the answer is false when no listener is set.
        @Override
        public boolean isWebNote() {
            if(actionEventListener != null)
                return actionEventListener.isWebNotePage();
            return false;
        }

        // The recording callbacks are left empty, so recording events from the base panel stop
        // here.
        @Override
        public void onResumeRec() {
        }

        @Override
        public void onPauseRec() {
        }

        @Override
        public void onStopRec(View button) {
        }

        @Override
        public void onMoreToolsClick(View button) {
            if(actionEventListener != null)
                actionEventListener.onMoreButtonClicked(button);
        }

		@Override
		public void onAnnotationToolsShow(boolean isShow) {
			if (actionEventListener != null)
				actionEventListener.onAnnotationToolsShow(isShow);
		}

		@Override
		public void onPageRecordClick(View button) {

		}

		@Override
		public void onPageTodoClick(View button) {

		}

		@Override
		public void onPageCommentsClick(View button) {

		}

		@Override
		public void onTitleBarClick(View button) {
		}

		@Override
		public void onPageMoreClick(View button) {

		}

		@Override
		public void onPageCloseClick(View button) {

		}
	};


}
