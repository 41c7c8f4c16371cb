package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.uitableview.adapter.UITableViewInternalAccessoryListener;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.model.AccessoryType;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

/**
 * Base for cells with an optional accessory image. The cell is its own click listener and reports
 * taps with the current indexPath.
 */
public abstract class AbsUITableCellView extends UITableItemView implements View.OnClickListener {

	protected ImageView accessoryView;
	protected OnCellClickListener onCellClickListener;

	public AbsUITableCellView(Context context, IndexPath indexPath) {
		super(context, indexPath);
		// Registers the cell itself. Replacing the listener through setOnClickListener would stop
		// onCellClickListener from being called.
		super.setOnClickListener(this);
	}

	public void setOnCellClickListener(OnCellClickListener onCellClickListener) {
		this.onCellClickListener = onCellClickListener;
	}

	@Override
	public void onClick(View v) {
		if (onCellClickListener != null) {
			onCellClickListener.onCellClick(v, indexPath);
		}
	}
	
	@Override
	protected void initChildViews() {
		// The layout may lack R.id.accessory. The setAccessory overloads use accessoryView without
		// a null check, so they need a layout that has one.
		accessoryView = (ImageView) findViewById(R.id.accessory);

		setDefaultBackgroundColor();

		// Posted so it runs after layout, when getHitRect returns real bounds. The hit area grows
		// by 30 px on each side.
		if (accessoryView != null) {
			// increase hit area of accessory image view
			post(getTouchDelegateAction(this, accessoryView, 30, 30, 30, 30));
		}
	}

	/**
	 * NONE hides the view. A value with no case below is shown with its previous image.
	 */
	public void setAccessory(AccessoryType accessory) {
		if (accessory == AccessoryType.NONE) {
			accessoryView.setVisibility(View.GONE);
		} else {
            accessoryView.setVisibility(View.VISIBLE);
            switch (accessory) {
				case CHECKMARK:
					accessoryView.setImageResource(R.drawable.acessory_checkmark);
					break;
				case DISCLOSURE:
					accessoryView.setImageResource(R.drawable.accessory_disclosure);
					break;
				default:
					break;
			}
		}
	}

    /**
     * A null drawable hides the accessory instead of showing an empty view.
     */
    public void setAccessory(Drawable drawable) {
        if (drawable == null) {
            accessoryView.setVisibility(View.GONE);
        } else {
            accessoryView.setVisibility(View.VISIBLE);
            accessoryView.setImageDrawable(drawable);
        }
    }

    /**
     * Resource id 0 means no accessory and hides the view.
     */
    public void setAccessory(int resId) {
        if (resId == 0) {
            accessoryView.setVisibility(View.GONE);
        } else {
            accessoryView.setVisibility(View.VISIBLE);
            accessoryView.setImageResource(resId);
        }
    }

    @Override
    public void setInternalAccessoryListener(final UITableViewInternalAccessoryListener internalAccessoryListener) {
		// A null listener leaves any click handlers already on the accessory in place but still
		// clears the stored field.
		if (internalAccessoryListener != null) {
			if (accessoryView != null) {
				accessoryView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// indexPath is read at tap time, so a later setIndexPath is reflected.
						internalAccessoryListener.onCellAccessoryClick(view, indexPath);
					}
				});
                accessoryView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        return internalAccessoryListener.onCellAccessoryLongClick(view, indexPath);
                    }
                });
			}
		}

        this.internalAccessoryListener = internalAccessoryListener;
    }

	@Override
	public void setIndexPath(IndexPath indexPath) {
		super.setIndexPath(indexPath);
		// Reapplies the stored line colors whenever the row's position changes.
		setBackgroundColor(this.colorLineDefault, this.colorLinePressed);
	}

	/**
	 * Build {@link Runnable} which will be executed on the main thread of the given {@link View} to update {@link TouchDelegate} to increase the given
	 * view touch hit area.
	 *
     *
	 * @param parent
	 *            the parent {@link View} of the target view
	 * @param delegate
	 *            the target {@link View} which touch hit area will be increased
	 * @param top increase hit area top in px 
	 * @param bottom increase hit area bottom in px 
	 * @param left increase hit area left in px
	 * @param right increase hit area right in px
	 * @return a runnable
	 * 
	 */
	protected static Runnable getTouchDelegateAction(final View parent, final View delegate,
                                                     final int top, final int bottom, final int left, final int right) {
		return new Runnable() {
			@Override
			public void run() {
				Rect bounds = new Rect();
				// Hit rect is in parent coordinates, which TouchDelegate expects. This holds only
				// when delegate is a direct child of parent.
				delegate.getHitRect(bounds);

				// Extend the Rect to increase the touch area
				bounds.top -= Math.max(0, top);
				bounds.bottom += Math.max(0, bottom);
				bounds.left -= Math.max(0, left);
				bounds.right += Math.max(0, right);

				// Negative amounts count as 0, so the area only grows. Example: a hit rect of
				// (100,10)-(124,34) grown by 30 each way becomes (70,-20)-(154,64).
				TouchDelegate touchDelegate = new TouchDelegate(bounds, delegate);
				// A view holds one TouchDelegate, so this replaces any the parent already had.
				parent.setTouchDelegate(touchDelegate);
			}
		};
	}
}
