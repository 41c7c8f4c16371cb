/*
 * Draws a user avatar as a picture, a text of initials, or a default image, with an optional
 * presence badge placed on its rim. The constructors build three stacked children once; the avatar
 * setters then switch which of the picture and initials is visible. On each measure pass the
 * picture and initials are forced to one square side taken from the view's own size, and the badge
 * is sized and placed from that side. A shape change forces an immediate re-measure so the new
 * corner radius takes effect.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.Scheme;
import com.belrazo.binder.ui.util.MXImageLoader;

public class MXAvatarImageView extends FrameLayout {

	public final static int AVATAR_BORDER_COLOR_WHITE = 0xFFFFFFFF;
	public final static int AVATAR_BORDER_COLOR_GRAY = 0xFFDDDDDD;

	public final static int SHAPE_CIRCLE = 0;
	public final static int SHAPE_ROUNDED_RECT = 1;

	/**
	 * Picture layer; added first, so the initials and the badge are drawn over it.
	 */
	private RoundedImageView avatarImageView;
	private TextView initialAvatarView;
	/**
	 * Presence badge, hidden until showPresence(true).
	 */
	protected ImageView mIndicatorView;

	private int shapeType = SHAPE_CIRCLE;

	public MXAvatarImageView(final Context context) {
		super(context);
		initViews(context);
	}

	public MXAvatarImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * Builds the children in drawing order: picture, initials, badge; FrameLayout draws later
	 * children on top.
	 */
	private void initViews(final Context context) {
		// 1. Add user avatar first
		avatarImageView = new RoundedImageView(context);
		FrameLayout.LayoutParams avatarParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		avatarImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		super.addView(avatarImageView, avatarParams);
		avatarImageView.setBorderColor(AVATAR_BORDER_COLOR_WHITE);
		avatarImageView.setBorderWidth(2);

		// 2. Add user initial avatar
		initialAvatarView = (TextView) LayoutInflater.from(context).inflate(
				R.layout.avatar_initial, null);

		FrameLayout.LayoutParams initialParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		super.addView(initialAvatarView, initialParams);

		// 3. Add indicator view
		mIndicatorView = new ImageView(context);
		mIndicatorView.setVisibility(View.GONE);
		// Must run after mIndicatorView is created, because setIndicatorImageResource uses the
		// field directly.
		setIndicatorImageResource(R.drawable.presence_indicator_online);
		FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		indicatorParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		super.addView(mIndicatorView, indicatorParams);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Padding is counted twice from the left and top sides alone, so this assumes equal
		// padding on opposite sides; e.g. 60x48 with 4px padding gives 52x40 and a side of 40.
		int parent_width = getMeasuredWidth() - getPaddingLeft() * 2;
		int parent_height = getMeasuredHeight() - getPaddingTop() * 2;
		int avatar_size = Math.min(parent_width, parent_height);

		// A zero height, e.g. from a parent that gives no height, would make the side zero, so the
		// width is used alone.
		if (parent_height == 0) {
			avatar_size = parent_width;
		}

		
		if (avatarImageView != null) {
			switch (shapeType) {
			case SHAPE_CIRCLE:
				avatarImageView.measure(
						MeasureSpec.makeMeasureSpec(avatar_size,
								MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(avatar_size,
								MeasureSpec.EXACTLY));
				// Half the side turns the square into a circle, e.g. side 40 gives radius 20.
				avatarImageView.setCornerRadius(avatar_size / 2);
				break;
			case SHAPE_ROUNDED_RECT:
				// The picture is not re-measured here, so it keeps the size set by super.onMeasure
				// with a fixed 6px corner.
				avatarImageView.setCornerRadius(6);
				break;
			}

		}
		
		// Runs before the initials are sized, and needs the measured size that super.onMeasure has
		// just set.
		setOnlineType();
		
		if(initialAvatarView!=null) {
			// Resizes the initials through its layout params and measures them at once, so the
			// square size shows on this layout pass.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) initialAvatarView.getLayoutParams();
			params.width = avatar_size;
			params.height = avatar_size;
			initialAvatarView.measure(MeasureSpec.makeMeasureSpec(avatar_size, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(avatar_size, MeasureSpec.EXACTLY));
		}
	}

	/**
	 * Sizes and places the badge at the 45-degree point of the avatar circle. Worked example, side
	 * 100: radius 50, badge w = 50 - 40*sin = 21; right and bottom margins = 50 - 35 - half the
	 * badge's last measured width. Unlike onMeasure, padding is not removed from this side.
	 */
	protected void setOnlineType() {

		int parent_width = super.getMeasuredWidth();
		int parent_height = super.getMeasuredHeight();

		int avatar_size = Math.min(parent_width, parent_height);


		if(mIndicatorView != null) {
			int radius = avatar_size / 2;
			double rad = 0.7853981633974483;
			int w = (int) (avatar_size * 0.5F - avatar_size * 0.4F * Math.sin(rad));
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mIndicatorView.getLayoutParams();
			params.width = w;
			params.height = w;

			// Read from the previous measure pass, so the margins settle only after a later pass;
			// it is 0 on the first pass.
			int radiusIndicator = mIndicatorView.getMeasuredWidth() / 2;
			int rightMargin = radius
					- (int) (radius * Math.cos(rad)) - radiusIndicator;
			int bottomMargin = radius
					- (int) (radius * Math.sin(rad)) - radiusIndicator;
			params.setMargins(0, 0, rightMargin, bottomMargin);
		}
	}

	/**
	 * Re-measures at once with the current measured size so onMeasure applies the new corner
	 * radius; before the first layout that size is 0x0.
	 */
	public void setShapeType(int type) {
		boolean changed = (shapeType != type);
		shapeType = type;
		if (changed) {
			int parent_width = getMeasuredWidth();
			int parent_height = getMeasuredHeight();
			super.measure(MeasureSpec.makeMeasureSpec(parent_width,
					MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(parent_height,
							MeasureSpec.EXACTLY));
		}
	}

	public RoundedImageView getAvatarView() {
		return avatarImageView;
	}

	public void setIndicatorImageResource(int resId) {
		mIndicatorView.setImageResource(resId);
	}
	
	public void setIndicatorColorFilter(ColorFilter colorFilter) {
		mIndicatorView.setColorFilter(colorFilter);
	}
	
	/** Set avatar to image view */
	public void setAvatarPicture(String path, String prefix_text) {
		setAvatarPicture(path, prefix_text, false);
	}
	
	/**
	 * The original flag is passed on but not read by applyAvatar.
	 */
	public void setAvatarPicture(String path, String prefix_text, boolean original) {
		applyAvatar(path, prefix_text, R.drawable.user_default_avatar, original);
	}
	
	public void setAvatarPicture2x(String path, String prefix_text) {
		setAvatarPicture2x(path, prefix_text, false);
	}
	
	public void setAvatarPicture2x(String path, String prefix_text, boolean original) {
		applyAvatar(path, prefix_text, R.drawable.user_default_avatar, original);
	}
	
	public void setAvatarPictureResource(int resId) {
		setAvatarPictureResource(resId, null);
	}

	/**
	 * A resId of 0 hides the picture, and an empty or null prefix_text hides the initials;
	 * otherwise both can show together.
	 */
	public void setAvatarPictureResource(int resId, String prefix_text) {

		if (avatarImageView != null) {
			avatarImageView.setImageResource(resId);
			avatarImageView.setVisibility(resId == 0 ? View.GONE : View.VISIBLE);
		}

		if (TextUtils.isEmpty(prefix_text)) {
			if (initialAvatarView != null) {
			    initialAvatarView.setVisibility(View.GONE);
			}
		} else {
			if (initialAvatarView != null) {
				 initialAvatarView.setVisibility(View.VISIBLE);
			     initialAvatarView.setText(prefix_text);
			}
		}
	}

	/**
	 * Picks one of three states: a non-empty path loads the file and hides the initials; an empty
	 * path with initials shows only the initials; an empty path without initials shows the default
	 * drawable.
	 */
	private void applyAvatar(String path, String prefix_text, int default_image_resource, boolean original) {

		if (TextUtils.isEmpty(path)) {
			if (TextUtils.isEmpty(prefix_text)) {
				if (avatarImageView != null) {
					avatarImageView.setImageResource(default_image_resource);
					avatarImageView.setVisibility(View.VISIBLE);
				}
				if (initialAvatarView != null) {
				    initialAvatarView.setVisibility(View.GONE);
				}
			} else {
				if (avatarImageView != null) {
					// Clears the old drawable as well as hiding the view.
					avatarImageView.setImageResource(0);
					avatarImageView.setVisibility(View.GONE);
				}
				if (initialAvatarView != null) {
					initialAvatarView.setVisibility(View.VISIBLE);
				    initialAvatarView.setText(prefix_text);
				}
			}

		} else {
			
			if (avatarImageView != null) {
				avatarImageView.setVisibility(View.VISIBLE);
				// The path is wrapped as a file URI before it is loaded.
				MXImageLoader.loadAvatar(avatarImageView,
						Scheme.FILE.wrap(path));
			}

			if (initialAvatarView != null) {
			    initialAvatarView.setVisibility(View.GONE);
			}
		}
	}
	
	/** Load avatar from a file path; an empty path is ignored */
	public void setAvatarPicture(String path) {

		if (!TextUtils.isEmpty(path)) {
			
			if (avatarImageView != null) {

				avatarImageView.setVisibility(View.VISIBLE);
				MXImageLoader.loadAvatar(avatarImageView,
						Scheme.FILE.wrap(path));
			}

			// The initials are left as they are when the path is empty.
			if (initialAvatarView != null) {
			    initialAvatarView.setVisibility(View.GONE);
			}
		}

	}

	public void showPresence(boolean bShow) {

		if (mIndicatorView != null) {
			mIndicatorView.setVisibility(bShow ? View.VISIBLE : View.GONE);
		}

	}

	/**
	 * A width of zero or less leaves both the border width and the border color unchanged.
	 */
	public void setBorder(int width, int color) {
		if (width > 0) {
			avatarImageView.setBorderWidth(width);
			avatarImageView.setBorderColor(color);
		}
	}

	public void setBorderWidth(int pixel) {
		if (avatarImageView != null) {
			avatarImageView.setBorderWidth(pixel);
		}
	}
    
	public void setCornerRadius(int pixel) {
		if (avatarImageView != null) {
			avatarImageView.setCornerRadius(pixel);
		}
	}
	
	
}
