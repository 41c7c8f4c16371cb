/*
 * Draws a bitmap clipped to a rounded rectangle or an oval, optionally with a stroked border whose
 * color follows the drawable's state. The bitmap is painted through a BitmapShader. Whenever the
 * bounds or the scale type change, updateShaderMatrix recomputes borderRect, innerBounds and the
 * shader matrix from viewBounds, so draw only has to stroke borderRect and fill innerBounds. The
 * static fromDrawable helpers convert other drawables. State lists pass through unchanged,
 * transition layers are converted one by one, and an AsyncDrawable's loading task is carried over
 * so getAsyncTask still finds it.
 */
package com.belrazo.binder.ui.drawable;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView.ScaleType;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * custom RoundedDrawable/CircularDrawable with border color. 1) support
 * RoundDrawable which with border color 2) Support StateListDrawable 3)
 * Support transition.
 */
public class RoundedDrawable extends Drawable {
    private static Logger logger = LoggerFactory.getLogger(RoundedDrawable.class);

    /**
     * Fallback border color, used when no color list is given and when the list has no entry for
     * the current state.
     */
    public static final int DEFAULT_BORDER_COLOR = Color.BLACK;

    /**
     * viewBounds holds the last bounds from onBoundsChange; innerBounds is the area the image
     * fills, inside the border.
     */
    private final RectF viewBounds = new RectF();
    private final RectF innerBounds = new RectF();

    private final BitmapShader shader;
    private final int bitmapWidth;
    private final int bitmapHeight;
    /**
     * The bitmap's own rectangle, used as the source when mapping the image into the view.
     */
    private final RectF bitmapRect = new RectF();

    /**
     * The rectangle the border stroke is centered on, inset by half the stroke width at the end of
     * updateShaderMatrix.
     */
    private final RectF borderRect = new RectF();

    private final Paint fillPaint;
    private final Paint borderPaint;

    private float cornerRadius;
    private boolean oval = false;

    private float borderWidth;
    private ColorStateList borderColors;

    private ScaleType scaleType = ScaleType.FIT_XY;
    /**
     * Weak, so this drawable does not keep its loading task alive; null when built without a task.
     */
    private final WeakReference<AsyncTask<Object, Void, BitmapDrawable>> taskReference;

    /**
     * Maps bitmap pixels to canvas coordinates for the shader; it stays identity until the first
     * bounds change.
     */
    private final Matrix shaderMatrix = new Matrix();

    public RoundedDrawable(Bitmap bitmap, float cornerRadius, int borderWidth, ColorStateList borderColors) {
	this(bitmap, cornerRadius, borderWidth, borderColors, false);
    }

    /**
     * CLAMP tiling extends the edge pixels rather than repeating the image if the matrix leaves
     * part of the area uncovered.
     */
    public RoundedDrawable(Bitmap bitmap, float cornerRadius, int borderWidth, ColorStateList borderColors,
	    boolean bOval) {
	taskReference = null;
	this.oval = bOval;
	this.borderWidth = borderWidth;
	this.borderColors = borderColors != null ? borderColors : ColorStateList.valueOf(DEFAULT_BORDER_COLOR);
	bitmapWidth = bitmap.getWidth();
	bitmapHeight = bitmap.getHeight();
	bitmapRect.set(0, 0, bitmapWidth, bitmapHeight);
	this.cornerRadius = cornerRadius;
	shader = new BitmapShader(bitmap, TileMode.CLAMP, TileMode.CLAMP);
	shader.setLocalMatrix(shaderMatrix);

	fillPaint = new Paint();
	fillPaint.setStyle(Paint.Style.FILL);
	fillPaint.setAntiAlias(true);
	fillPaint.setShader(shader);

	borderPaint = new Paint();
	borderPaint.setStyle(Paint.Style.STROKE);
	borderPaint.setAntiAlias(true);
	// The starting border color comes from the drawable's current state.
	borderPaint.setColor(this.borderColors.getColorForState(getState(), DEFAULT_BORDER_COLOR));
	borderPaint.setStrokeWidth(borderWidth);
    }

    /**
     * Same setup as the other constructor, but it keeps a weak reference to the task that produced
     * the bitmap.
     */
    public RoundedDrawable(Bitmap bitmap, float cornerRadius, int borderWidth, ColorStateList borderColors,
	    boolean bOval, AsyncTask<Object, Void, BitmapDrawable> asyncTask) {
	taskReference = new WeakReference<AsyncTask<Object, Void, BitmapDrawable>>(asyncTask);
	this.oval = bOval;
	this.borderWidth = borderWidth;
	this.borderColors = borderColors != null ? borderColors : ColorStateList.valueOf(DEFAULT_BORDER_COLOR);
	bitmapWidth = bitmap.getWidth();
	bitmapHeight = bitmap.getHeight();
	bitmapRect.set(0, 0, bitmapWidth, bitmapHeight);
	this.cornerRadius = cornerRadius;
	shader = new BitmapShader(bitmap, TileMode.CLAMP, TileMode.CLAMP);
	shader.setLocalMatrix(shaderMatrix);

	fillPaint = new Paint();
	fillPaint.setStyle(Paint.Style.FILL);
	fillPaint.setAntiAlias(true);
	fillPaint.setShader(shader);

	borderPaint = new Paint();
	borderPaint.setStyle(Paint.Style.STROKE);
	borderPaint.setAntiAlias(true);
	borderPaint.setColor(this.borderColors.getColorForState(getState(), DEFAULT_BORDER_COLOR));
	borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    public boolean isStateful() {
	// The framework only sends state changes that matter, and only the border color depends on
	// state.
	return borderColors.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
	// States with no match give 0 (transparent) here, while the constructors fall back to black.
	// Returning true asks for a redraw.
	int newColor = borderColors.getColorForState(state, 0);
	if (borderPaint.getColor() != newColor) {
	    borderPaint.setColor(newColor);
	    return true;
	} else {
	    return super.onStateChange(state);
	}
    }

    public void setScaleType(ScaleType scaleType) {
	// Null is treated as FIT_XY. The geometry is recomputed only when the type actually changes.
	if (scaleType == null) {
	    scaleType = ScaleType.FIT_XY;
	}
	if (this.scaleType != scaleType) {
	    this.scaleType = scaleType;
	    updateShaderMatrix();
	}
    }

    public ScaleType getScaleType() {
	return scaleType;
    }

    /**
     * Derives all three geometry fields from viewBounds and scaleType. In CENTER, CENTER_CROP and
     * FIT_XY the border follows the view edges. In CENTER_INSIDE and the FIT modes it hugs the
     * scaled image instead.
     */
    private void updateShaderMatrix() {
	float scale;
	float dx;
	float dy;
	borderRect.set(viewBounds);
	innerBounds.set(borderWidth, borderWidth, borderRect.width() - borderWidth, borderRect.height() - borderWidth);
	switch (scaleType) {
	case CENTER:
	    // Start with no scaling, just translation
	    borderRect.set(viewBounds);
	    innerBounds.set(borderWidth, borderWidth, borderRect.width() - borderWidth, borderRect.height()
		    - borderWidth);

	    shaderMatrix.set(null);
	    // Centers the unscaled bitmap, rounded to whole pixels. Example: inner width 100 and
	    // bitmap width 60 give dx = (int)(20 + 0.5) = 20.
	    dx = (int) ((innerBounds.width() - bitmapWidth) * 0.5f + 0.5f);
	    dy = (int) ((innerBounds.height() - bitmapHeight) * 0.5f + 0.5f);

	    shaderMatrix.setTranslate(dx, dy);
	    break;

	case CENTER_CROP:
	    borderRect.set(viewBounds);
	    innerBounds.set(borderWidth, borderWidth, borderRect.width() - borderWidth, borderRect.height()
		    - borderWidth);

	    shaderMatrix.set(null);

	    dx = 0;
	    dy = 0;

	    // Set scale and translation to fill the view bounds with the whole
	    // image
	    if (bitmapWidth * innerBounds.height() > innerBounds.width() * bitmapHeight) {
		scale = innerBounds.height() / bitmapHeight;
		dx = (innerBounds.width() - bitmapWidth * scale) * 0.5f;
	    } else {
		scale = innerBounds.width() / bitmapWidth;
		dy = (innerBounds.height() - bitmapHeight * scale) * 0.5f;
	    }

	    shaderMatrix.setScale(scale, scale);
	    // The border width is added so the cropped image starts inside the border.
	    shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);
	    break;

	case CENTER_INSIDE:
	    // CENTER_INSIDE only ever scales down. Example: a 400x200 bitmap in a 200x200 view gives
	    // scale = min(0.5, 1) = 0.5, dx = 0 and dy = (200 - 100) * 0.5 = 50.
	    shaderMatrix.set(null);

	    // Start with reference scaling of 1
	    scale = 1;

	    // Scale down the reference scaling if necessary so that the image
	    // is entirely inside view bounds
	    if (bitmapWidth > viewBounds.width() || bitmapHeight > viewBounds.height()) {
		scale = Math.min(viewBounds.width() / bitmapWidth, viewBounds.height() / bitmapHeight);
	    }

	    dx = (int) ((viewBounds.width() - bitmapWidth * scale) * 0.5f + 0.5f);
	    dy = (int) ((viewBounds.height() - bitmapHeight * scale) * 0.5f + 0.5f);

	    shaderMatrix.setScale(scale, scale);
	    shaderMatrix.postTranslate(dx, dy);

	    // The border takes the rectangle the image would occupy. The image is then refitted into
	    // the area inside that border, so it shrinks by the border width on each side instead of
	    // being covered by it.
	    borderRect.set(bitmapRect);
	    shaderMatrix.mapRect(borderRect);
	    innerBounds.set(borderRect.left + borderWidth, borderRect.top + borderWidth, borderRect.right - borderWidth,
		    borderRect.bottom - borderWidth);
	    shaderMatrix.setRectToRect(bitmapRect, innerBounds, ScaleToFit.FILL);
	    break;

	case FIT_CENTER:
	    borderRect.set(bitmapRect);
	    // CENTER keeps the aspect ratio while fitting; the mapped bitmap rectangle becomes the
	    // border, and the image is stretched to fill innerBounds inside it.
	    shaderMatrix.setRectToRect(bitmapRect, viewBounds, ScaleToFit.CENTER);
	    shaderMatrix.mapRect(borderRect);
	    innerBounds.set(borderRect.left + borderWidth, borderRect.top + borderWidth, borderRect.right - borderWidth,
		    borderRect.bottom - borderWidth);
	    shaderMatrix.setRectToRect(bitmapRect, innerBounds, ScaleToFit.FILL);
	    break;

	case FIT_END:
	    borderRect.set(bitmapRect);
	    // Same as FIT_CENTER, but the image is aligned to the right or bottom edge.
	    shaderMatrix.setRectToRect(bitmapRect, viewBounds, ScaleToFit.END);
	    shaderMatrix.mapRect(borderRect);
	    innerBounds.set(borderRect.left + borderWidth, borderRect.top + borderWidth, borderRect.right - borderWidth,
		    borderRect.bottom - borderWidth);
	    shaderMatrix.setRectToRect(bitmapRect, innerBounds, ScaleToFit.FILL);
	    break;

	case FIT_START:
	    borderRect.set(bitmapRect);
	    // Same as FIT_CENTER, but the image is aligned to the left or top edge.
	    shaderMatrix.setRectToRect(bitmapRect, viewBounds, ScaleToFit.START);
	    shaderMatrix.mapRect(borderRect);
	    innerBounds.set(borderRect.left + borderWidth, borderRect.top + borderWidth, borderRect.right - borderWidth,
		    borderRect.bottom - borderWidth);
	    shaderMatrix.setRectToRect(bitmapRect, innerBounds, ScaleToFit.FILL);
	    break;

	case FIT_XY:
	default:
	    // Stretches the image to the view inside the border, ignoring its aspect ratio.
	    borderRect.set(viewBounds);
	    innerBounds.set(0.0f + borderWidth, 0.0f + borderWidth, borderRect.width() - borderWidth,
		    borderRect.height() - borderWidth);
	    shaderMatrix.set(null);
	    shaderMatrix.setRectToRect(bitmapRect, innerBounds, ScaleToFit.FILL);
	    break;
	}

	// A stroke is centered on its path, so insetting by half its width keeps the whole stroke
	// inside the bounds. A width of 4 gives an inset of 2 per side.
	borderRect.inset(borderWidth / 2, borderWidth / 2);

	// Reapplies the matrix, because it was modified after it was last set on the shader.
	shader.setLocalMatrix(shaderMatrix);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
	super.onBoundsChange(bounds);
	// The geometry must be recomputed before the next draw, since every rectangle derives from
	// viewBounds.
	viewBounds.set(bounds);
	updateShaderMatrix();
    }

    @Override
    public void draw(Canvas canvas) {
	// The border is drawn first and the image on top of it.
	if (oval) {
	    // draw oval image
	    if (borderWidth > 0) {
		canvas.drawOval(borderRect, borderPaint);
		canvas.drawOval(innerBounds, fillPaint);
	    } else {
		canvas.drawOval(innerBounds, fillPaint);
	    }
	} else {
	    if (borderWidth > 0) {
		canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint);
		// The inner radius is reduced by the border width so the inner curve follows the outer
		// one. Example: radius 10 with border 4 gives 6, and it never goes below 0.
		canvas.drawRoundRect(innerBounds, Math.max(cornerRadius - borderWidth, 0),
			Math.max(cornerRadius - borderWidth, 0), fillPaint);
	    } else {
		canvas.drawRoundRect(innerBounds, cornerRadius, cornerRadius, fillPaint);
	    }
	}
    }

    @Override
    public int getOpacity() {
	// Always translucent, because the corners outside the shape stay transparent.
	return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
	// Alpha and the color filter apply only to the image, not to the border.
	fillPaint.setAlpha(alpha);
	invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
	fillPaint.setColorFilter(cf);
	invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
	// The intrinsic size is the bitmap's, so views that wrap their content size to the image.
	return bitmapWidth;
    }

    @Override
    public int getIntrinsicHeight() {
	return bitmapHeight;
    }

    /**
     * A BitmapDrawable yields the bitmap it holds. Any other drawable is rendered into a new
     * ARGB_8888 bitmap at its intrinsic size. A drawable without a positive width and height gives
     * null. Rendering resets the source drawable's bounds.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
	if (drawable instanceof BitmapDrawable) {
	    return ((BitmapDrawable) drawable).getBitmap();
	}

	Bitmap bitmap = null;
	int width = drawable.getIntrinsicWidth();
	int height = drawable.getIntrinsicHeight();
	if (width > 0 && height > 0) {
	    bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
	    Canvas canvas = new Canvas(bitmap);
	    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	    drawable.draw(canvas);
	}
	return bitmap;
    }

    /**
     * Shorthand for a plain rounded rectangle with no border.
     */
    public static Drawable fromDrawable(Drawable drawable, float radius) {
	return fromDrawable(drawable, radius, 0, ColorStateList.valueOf(DEFAULT_BORDER_COLOR), false);
    }

    public static Drawable fromDrawable(Drawable drawable, float radius, int borderWidth,
	    ColorStateList borderColorList, boolean bOval) {
	// State lists are returned untouched, and a null input comes back as null at the end.
	if (drawable instanceof StateListDrawable) {
	    return drawable;
	}
	if (drawable != null) {
	    if (drawable instanceof TransitionDrawable) {
		TransitionDrawable td = (TransitionDrawable) drawable;
		// The new TransitionDrawable has the same number of layers, in the same order.
		int num = td.getNumberOfLayers();
		Drawable[] drawableList = new Drawable[num];
		for (int i = 0; i < num; i++) {
		    Drawable d = td.getDrawable(i);
		    Bitmap layerBitmap = d instanceof ColorDrawable ? null : drawableToBitmap(d);
		    // Color layers, and layers that give no bitmap, are kept as they are. Every other layer
		    // becomes its own rounded bitmap with the same settings.
		    if (layerBitmap == null) {
			drawableList[i] = d;
		    } else {
			drawableList[i] = new RoundedDrawable(layerBitmap, radius, borderWidth,
				borderColorList, bOval);
		    }
		}
		return new TransitionDrawable(drawableList);
	    }
	    Bitmap bm = drawableToBitmap(drawable);
	    if (bm != null) {
		RoundedDrawable tmp = null;
		// The task moves to the new drawable so code looking for an in-flight load on the view
		// still finds it.
		if (drawable instanceof AsyncDrawable) {
		    tmp = new RoundedDrawable(bm, radius, borderWidth, borderColorList, bOval,
			    ((AsyncDrawable) drawable).getAsyncTask());
		} else {
		    tmp = new RoundedDrawable(bm, radius, borderWidth, borderColorList, bOval);
		}
		return tmp;
	    } else {
		// If no bitmap can be made, the original drawable is returned unchanged.
		logger.warn("Failed to create bitmap from drawable!");
	    }
	}
	return drawable;
    }

    public AsyncTask<Object, Void, BitmapDrawable> getAsyncTask() {
	// Null both when no task was given and when the task has been garbage-collected.
	return taskReference == null ? null : taskReference.get();
    }

    public float getCornerRadius() {
	return cornerRadius;
    }

    public float getBorderWidth() {
	return borderWidth;
    }

    public int getBorderColor() {
	// Returns the list's default color, not the color for the current state.
	return borderColors.getDefaultColor();
    }

    public ColorStateList getBorderColors() {
	return borderColors;
    }

    public boolean isOval() {
	return oval;
    }

    /**
     * Takes effect on the next draw, because the radius is read only in draw.
     */
    public void setCornerRadius(float cornerRadius) {
	this.cornerRadius = cornerRadius;
    }

    public void setBorderWidth(int borderWidth) {
	this.borderWidth = borderWidth;
	borderPaint.setStrokeWidth(this.borderWidth);
    }

    public void setBorderColor(int borderColor) {
	setBorderColors(ColorStateList.valueOf(borderColor));
    }

    public void setBorderColors(ColorStateList borderColors) {
	// Null gives a transparent list here, unlike the constructors, which default to black. The
	// color for the current state is applied immediately.
	this.borderColors = borderColors != null ? borderColors : ColorStateList.valueOf(0);
	borderPaint.setColor(this.borderColors.getColorForState(getState(), DEFAULT_BORDER_COLOR));
    }

    public void setOval(boolean oval) {
	this.oval = oval;
    }
}
