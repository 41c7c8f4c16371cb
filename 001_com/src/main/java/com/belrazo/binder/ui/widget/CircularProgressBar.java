/*
 * Progress bar drawn as a ring: a filled disc, a full background ring and a progress arc running
 * clockwise from the top, with an optional centered title and subtitle. init reads colors, texts,
 * the shadow flag and stroke width from styled attributes. onMeasure fixes the square the ring is
 * drawn in, and onDraw reads progress and max from the base ProgressBar. animateProgressTo steps
 * the progress with an animator, and the synchronized setters change state and then invalidate to
 * redraw.
 */
package com.belrazo.binder.ui.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import com.belrazo.binder.R;

/**
 * ProgressBar with circle UI
 */
public class CircularProgressBar extends android.widget.ProgressBar {

    private String title = "";
    private String subTitle = "";
    /**
     * Stroke width in pixels, overwritten in init by the cpb_strokeWidth attribute with the same
     * default of 20.
     */
    private int strokeWidth = 20;
    /**
     * Square the disc and rings are drawn in, set in onMeasure with a 20 px margin on every side.
     */
    private final RectF bounds = new RectF();
    private final Paint progressPaint = new Paint();
    private final Paint backgroundPaint = new Paint();
    private final Paint titlePaint = new Paint();
    private final Paint subTitlePaint = new Paint();
    private final Paint centerPaint = new Paint();
    private boolean hasShadow = true;
    private int shadowColor = Color.BLACK;

    public CircularProgressBar(Context context) {
        super(context);
        init(null, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public void init(AttributeSet attrs, int style) {
        // Forces software rendering for this view, which the shadow layers set on the paints rely
        // on.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        TypedArray attributes = getContext().obtainStyledAttributes(attrs,
                R.styleable.CircularProgressBar, style, 0);

        Resources res = getResources();

        hasShadow = attributes.getBoolean(R.styleable.CircularProgressBar_cpb_hasShadow, true);
        // Each color attribute is read as a string and parsed with Color.parseColor, which throws
        // IllegalArgumentException on an unrecognized value; a missing attribute falls back to the
        // matching default color resource.
        String color = attributes.getString(R.styleable.CircularProgressBar_cpb_progressColor);
        if (color == null) {
            progressPaint.setColor(res.getColor(R.color.circular_progress_default_progress));
        } else {
            progressPaint.setColor(Color.parseColor(color));
        }

        color = attributes.getString(R.styleable.CircularProgressBar_cpb_backgroundColor);
        if (color == null) {
            backgroundPaint.setColor(res.getColor(R.color.circular_progress_default_background));
        } else {
            backgroundPaint.setColor(Color.parseColor(color));
        }

        color = attributes.getString(R.styleable.CircularProgressBar_cpb_titleColor);
        if (color == null) {
            titlePaint.setColor(res.getColor(R.color.circular_progress_default_title));
        } else {
            titlePaint.setColor(Color.parseColor(color));
        }

        color = attributes.getString(R.styleable.CircularProgressBar_cpb_subtitleColor);
        if (color == null) {
            subTitlePaint.setColor(res.getColor(R.color.circular_progress_default_subtitle));
        } else {
            subTitlePaint.setColor(Color.parseColor(color));
        }

        // A missing title or subtitle attribute keeps the empty default, which onDraw treats as
        // nothing to draw.
        String title = attributes.getString(R.styleable.CircularProgressBar_cpb_title);
        if (title != null) {
            this.title = title;
        }

        String subTitle = attributes.getString(R.styleable.CircularProgressBar_cpb_subtitle);
        if (subTitle != null) {
            this.subTitle = subTitle;
        }

        strokeWidth = attributes.getInt(R.styleable.CircularProgressBar_cpb_strokeWidth, 20);
        // Recycled after the last attribute read, so every get call has to stay above this line.
        attributes.recycle();

        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        // The same width on both ring paints keeps the progress arc exactly over the background
        // ring; with the default 20, half the stroke (10 px) reaches outside the bounds, inside
        // the 20 px margin from onMeasure.
        progressPaint.setStrokeWidth(strokeWidth);

        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);

        centerPaint.setAntiAlias(true);
        centerPaint.setColor(getContext().getResources().getColor(R.color.mxCommon4));

        // Text sizes are raw pixels, not scaled for screen density.
        titlePaint.setTextSize(60);
        titlePaint.setStyle(Paint.Style.FILL);
        titlePaint.setAntiAlias(true);
        titlePaint.setTypeface(Typeface.create("Roboto-Thin", Typeface.NORMAL));
        titlePaint.setShadowLayer(0.1f, 0, 1, Color.GRAY);

        subTitlePaint.setTextSize(20);
        subTitlePaint.setStyle(Paint.Style.FILL);
        subTitlePaint.setAntiAlias(true);
        subTitlePaint.setTypeface(Typeface.create("Roboto-Thin", Typeface.BOLD));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Disc behind the rings, with a radius of half the bounds width.
        canvas.drawCircle(bounds.centerX(), bounds.centerX(), bounds.width() / 2, centerPaint);
        canvas.drawArc(bounds, 0, 360, false, backgroundPaint);

        final int progress = getProgress();
        float scale = 0;
        // Progress maps to a sweep angle, so progress 25 of max 100 gives 90 degrees; a max of 0
        // leaves the sweep at 0 instead of dividing by zero.
        if (getMax() > 0) {
            scale = (float) progress / (float) getMax() * 360;
        }

        if (hasShadow) {
            progressPaint.setShadowLayer(3.0f, 0.0f, 1.0f, shadowColor);
        }

        // Start angle 270 is the top of the circle, since Canvas angles start at 3 o'clock and
        // grow clockwise.
        canvas.drawArc(bounds, 270, scale, false, progressPaint);

        if (!TextUtils.isEmpty(title)) {
            //draw title on center
            int xPos = (int) (getMeasuredWidth() / 2 - titlePaint.measureText(title) / 2);
            int yPos = (getMeasuredHeight() / 2);
            // Ascent is negative and descent positive, so this is the ascent height minus the
            // descent; ascent -56 and descent 15 give 41.
            float titleHeight = Math.abs(titlePaint.descent() + titlePaint.ascent());
            // With no subtitle, the baseline moves down half the text height so the title sits
            // vertically centered. With a subtitle, the title baseline stays at the middle and the
            // subtitle goes one title height lower.
            if (TextUtils.isEmpty(subTitle)) {
                yPos += titleHeight / 2;
            }

            canvas.drawText(title, xPos, yPos, titlePaint);

            if (!TextUtils.isEmpty(subTitle)) {
                yPos += titleHeight;
                xPos = (int) (getMeasuredWidth() / 2 - subTitlePaint.measureText(subTitle) / 2);
                canvas.drawText(subTitle, xPos, yPos, subTitlePaint);
            }
        }

        super.onDraw(canvas);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        final int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int min = Math.min(width, height);
        // The view is a square whose side is the smaller dimension plus 40; 200 wide by 300 high
        // gives 240 by 240, with bounds from 20 to 220.
        super.setMeasuredDimension(min + 40, min + 40);
        bounds.set(20, 20, min + 20, min + 20);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        invalidate();
    }

    /**
     * Set the progress to a specific value
     * use this method instead of setProgress() to show animation progress
     */
    public void animateProgressTo(int start, int end, final ProgressAnimationListener listener) {

        // A start of 0 leaves the current progress as it is until the first animator update.
        if (start != 0) {
            setProgress(start);
        }

        // Runs from start to end over 1.5 seconds with linear timing; the update listener below
        // turns each animated float into an int and applies it.
        ObjectAnimator progressBarAnimator = ObjectAnimator.ofFloat(this, "animateProgress",
                start, end);
        progressBarAnimator.setDuration(1500);

        progressBarAnimator.setInterpolator(new LinearInterpolator());
        progressBarAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Applies the exact end value, so the bar finishes on end whatever value the last
                // truncated update applied.
                setProgress(end);
                if (listener != null) {
                    listener.onAnimationFinish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        progressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = ((Float) animation.getAnimatedValue()).intValue();
                // Only whole-number changes are applied and reported, so the listener is not
                // called on every frame with a repeated value.
                if (progress != getProgress()) {
                    Log.d("CircularProgressBar", progress + "");
                    setProgress(progress);
                    if (listener != null) {
                        listener.onAnimationProgress(progress);
                    }
                }
            }
        });
        progressBarAnimator.start();
    }

    /**
     * Callbacks from animateProgressTo: start when the animator starts, progress for each integer
     * value applied, finish after the end value has been set.
     */
    public interface ProgressAnimationListener {
        public void onAnimationStart();

        public void onAnimationFinish();

        public void onAnimationProgress(int progress);
    }


    // Synchronized setters; each one triggers a redraw
    public synchronized void setTitle(String title) {
        // Null is accepted; onDraw uses TextUtils.isEmpty, which treats null like an empty string.
        this.title = title;
        invalidate();
    }

    public synchronized void setSubTitle(String subtitle) {
        this.subTitle = subtitle;
        invalidate();
    }

    public synchronized void setSubTitleColor(int color) {
        this.subTitlePaint.setColor(color);
        invalidate();
    }

    public synchronized void setTitleColor(int color) {
        this.titlePaint.setColor(color);
        invalidate();
    }

    public synchronized void setHasShadow(boolean hasShadow) {
        this.hasShadow = hasShadow;
        invalidate();
    }

    /**
     * Color of the progress arc shadow, applied on the next draw while hasShadow is true.
     */
    public synchronized void setShadow(int shadowColor) {
        this.shadowColor = shadowColor;
        invalidate();
    }

    public String getTitle() {
        return title;
    }

    public boolean getHasShadow() {
        return hasShadow;
    }

}
