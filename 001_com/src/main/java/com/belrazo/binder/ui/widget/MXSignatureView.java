/*
 * Captures a handwritten signature as timed touch points, draws them as variable-width cubic
 * Bezier segments into an offscreen bitmap, and can crop that bitmap to the inked area. The public
 * touch callbacks, which the view does not call itself, feed points through addPoint into
 * pendingPoints, and each complete four-point group is drawn at once. segmentIndex marks where the
 * next group starts, while lastWidth and lastVelocity carry thickness from one segment to the
 * next. onTouchEnd pads the stroke to whole segments and moves it into allPoints, which
 * getAllPoints exposes and which rebuildStroke and initWithPoints replay through the same path.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class MXSignatureView extends View {
    private static final String TAG = "MXSignatureView";

    /**
     * Canvas over bitmap. drawCurve creates both lazily on first draw, and onDetachedFromWindow
     * drops them. While canvas is null, clear() returns without doing anything.
     */
    private Canvas canvas;
    private Bitmap bitmap;
    /**
     * Index in pendingPoints of the next segment's start point. It advances by 3 because
     * neighbouring segments share their joining point, and it resets to 0 whenever a stroke is
     * committed.
     */
    private int segmentIndex = 0;
    /**
     * allPoints holds finished strokes, each closed by a point flagged as end. pendingPoints holds
     * the stroke still being drawn.
     */
    private ArrayList<MXSignatureBezier.MXSignaturePoint> allPoints = new ArrayList<MXSignatureBezier.MXSignaturePoint>();
    private ArrayList<MXSignatureBezier.MXSignaturePoint> pendingPoints = new ArrayList<MXSignatureBezier.MXSignaturePoint>();

    private Paint paint;
    /**
     * Base width: a segment's drawn width is this value divided by the smoothed velocity, clamped
     * to the range 1 to 20.
     */
    private float strokeWidth = 15;
    private int strokeColor = Color.BLUE;

    // Cache touch info.
    private float lastTouchX;
    private float lastTouchY;

    // Cache width and velocity.
    private float lastWidth = clampWidth(strokeWidth);
    /**
     * lastWidth is the width at the end of the previous segment, so each new segment starts at the
     * width the last one ended with. lastVelocity feeds a running average of speed.
     */
    private float lastVelocity = 3;


    public MXSignatureView(Context context) {
        this(context, null);
    }

    public MXSignatureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXSignatureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusable(true);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        lastTouchX = lastTouchY = Float.NaN;

        strokeWidth = 5;
    }

    public int getStrokeColor() {
        return this.strokeColor;
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
        rebuildStroke();
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
        rebuildStroke();
    }

    public float getStrokeWidth() {
        return this.strokeWidth;
    }

    public ArrayList<MXSignatureBezier.MXSignaturePoint> getAllPoints() {
        return this.allPoints;
    }

    /**
     * Replays saved points, such as those from getAllPoints, after applying colour and width; each
     * of those setters first rebuilds the existing allPoints. The end flag is read before
     * addPoint, so a stroke is committed even if addPoint drops its end point as a repeat. Points
     * after the last end flag stay pending.
     */
    public void initWithPoints(ArrayList<MXSignatureBezier.MXSignaturePoint> points, int strokeColor, int strokeWidth) {
        setStrokeColor(strokeColor);
        setStrokeWidth(strokeWidth);

        for (MXSignatureBezier.MXSignaturePoint p : points) {
            boolean isEndPoint = p.isEndPoint();
            addPoint(p);
            if (isEndPoint) {
                allPoints.addAll(pendingPoints);
                pendingPoints.clear();

                segmentIndex = 0;
            }
        }
    }

    /**
     * Erases both point lists and the bitmap pixels. It does nothing until a canvas exists, and a
     * canvas exists only after something has been drawn.
     */
    public void clear() {
        if (canvas == null) {
            return;
        }

        allPoints.clear();
        pendingPoints.clear();
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        dirty = true;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Frees the bitmap. On reattach onDraw finds it null and replays allPoints to redraw.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            canvas = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Returns a new bitmap cropped to the committed points plus padding. It returns null when
     * nothing has been drawn or no stroke has been committed, because pending points are not
     * counted.
     */
    public Bitmap getSignatureBitmap() {
        if (bitmap != null) {
            RectF rect = getValidRect();
            if (rect == null || rect.isEmpty()) {
                return null;
            }
            return Bitmap.createBitmap(bitmap, (int) rect.left, (int) rect.top, (int) rect.width(), (int) rect.height());
        } else {
            return null;
        }
    }

    private RectF getValidRect() {
        if (allPoints.size() == 0) {
            return null;
        }
        // Bounds start at the opposite extremes (width and height as minimums, 0 as maximums), so
        // any point inside the view replaces them.
        float minX = getWidth();
        float maxX = 0;
        float minY = getHeight();
        float maxY = 0;
        for (MXSignatureBezier.MXSignaturePoint p : allPoints) {
            if (minX > p.x) {
                minX = p.x;
            }

            if (maxX < p.x) {
                maxX = p.x;
            }

            if (minY > p.y) {
                minY = p.y;
            }

            if (maxY < p.y) {
                maxY = p.y;
            }
        }

        // The drawn line can be up to 20 px wide around its centre-line points, hence the 10 px
        // margin, which is then clipped to the view. Points spanning x 5 to 120 in a 200 px wide
        // view give left 0 and right 130.
        final int padding = 10;
        minX -= padding;
        maxX += padding;
        minY -= padding;
        maxY += padding;
        if (minX < 0) {
            minX = 0;
        }
        if (maxX > getWidth()) {
            maxX = getWidth();
        }
        if (minY < 0) {
            minY = 0;
        }
        if (maxY > getHeight()) {
            maxY = getHeight();
        }
        return new RectF(minX, minY, maxX, maxY);
    }

    private void rebuildStroke() {
        // A copy is needed because allPoints is emptied before the replay and filled again as each
        // end point commits.
        ArrayList<MXSignatureBezier.MXSignaturePoint> points = new ArrayList<MXSignatureBezier.MXSignaturePoint>();
        points.addAll(allPoints);
        clear();
        // clear() returns early while no canvas exists, so allPoints is emptied here as well.
        allPoints.clear();

        for (MXSignatureBezier.MXSignaturePoint p : points) {
            boolean isEndPoint = p.isEndPoint();
            addPoint(p);
            if (isEndPoint) {
                allPoints.addAll(pendingPoints);
                pendingPoints.clear();

                segmentIndex = 0;
            }
        }
    }

    private void drawPendingBezier() {
        // A segment needs four pending points starting at segmentIndex. With 7 points and
        // segmentIndex 3 it uses indices 3 to 6; segmentIndex then becomes 6 and waits for three
        // more points.
        if (pendingPoints.size() >= 4 && 4 + segmentIndex <= pendingPoints.size()) {
            MXSignatureBezier.MXSignaturePoint startPoint = pendingPoints.get(0 + segmentIndex);
            MXSignatureBezier.MXSignaturePoint controlPoint1 = pendingPoints.get(1 + segmentIndex);
            MXSignatureBezier.MXSignaturePoint controlPoint2 = pendingPoints.get(2 + segmentIndex);
            MXSignatureBezier.MXSignaturePoint endPoint = pendingPoints.get(3 + segmentIndex);

            final MXSignatureBezier bezier = new MXSignatureBezier(startPoint, controlPoint1, controlPoint2, endPoint);
            bezier.setColor(strokeColor);

            // Velocity is averaged half-and-half with the previous segment's, and faster movement
            // gives a thinner line. With strokeWidth 5 and a velocity of 0.5 px/ms the width is
            // 10; a velocity of 0.1 would give 50, clamped to 20.
            float velocity = 0.5f * endPoint.velocityFrom(startPoint) + 0.5f * lastVelocity;
            float width = clampWidth(strokeWidth / velocity);
            drawCurve(bezier, lastWidth, width);

            invalidate();

            // Update the properties of the last (first) point.
            lastWidth = width;
            lastVelocity = velocity;
            segmentIndex += 3;

            dirty = false;
        } else if (pendingPoints.size() > 0) {
            MXSignatureBezier.MXSignaturePoint startPoint = pendingPoints.get(0);
            MXSignatureBezier.MXSignaturePoint controlPoint1 = startPoint;
            MXSignatureBezier.MXSignaturePoint controlPoint2 = startPoint;
            MXSignatureBezier.MXSignaturePoint endPoint = startPoint;
            final MXSignatureBezier bezier = new MXSignatureBezier(startPoint, controlPoint1, controlPoint2, endPoint);

            float velocity = startPoint.velocityFrom(endPoint);
            float width = clampWidth(strokeWidth / velocity);
            drawCurve(bezier, lastWidth, width);

            invalidate();
        }
    }

    private void drawCurve(MXSignatureBezier curve, final float lastWidth, final float newWidth) {
        // Skipped before layout, because a bitmap cannot be created with a zero dimension.
        // onDraw's replay draws committed points later.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }

        if (bitmap == null) {
            // The bitmap is sized to the view at first draw and is not resized afterwards.
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
        curve.draw(canvas, paint, lastWidth, newWidth);
    }

    private void addPoint(MXSignatureBezier.MXSignaturePoint newPoint) {
        MXSignatureBezier.MXSignaturePoint last = null;
        if (pendingPoints.size() > 0) {
            last = pendingPoints.get(pendingPoints.size() - 1);
            // A new point is kept only if both its position and its timestamp differ from the last
            // pending point. Either way, drawPendingBezier runs afterwards.
            if ((last.x != newPoint.x || last.y != newPoint.y) && last.time != newPoint.time) {
                pendingPoints.add(newPoint);
            }
        } else {
            pendingPoints.add(newPoint);
        }
        drawPendingBezier();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Onscreen drawing only copies the offscreen bitmap. When the bitmap is missing but
        // strokes exist, they are replayed to rebuild it, and the replay's invalidate triggers
        // another onDraw.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        } else {
            if (allPoints.size() > 0) {
                rebuildStroke();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whatever size the parent offers and ignores the measure mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    boolean dirty;

    /**
     * Starts a stroke at the touch position and asks the parent not to intercept, so an enclosing
     * scroll view cannot take the gesture.
     */
    public boolean onTouchBegin(MotionEvent event) {
        Log.d(TAG, "onTouchBegin totalPoints=" + pendingPoints.size());

        lastTouchX = event.getX();
        lastTouchY = event.getY();
        MXSignatureBezier.MXSignaturePoint point = new MXSignatureBezier.MXSignaturePoint(lastTouchX, lastTouchY, event.getEventTime(), true, false);
        addPoint(point);
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    public boolean onTouchMove(MotionEvent event) {
        drawPendingBezier();

        // Batched historical samples are added in order before the current position, so fast moves
        // keep all their sampled positions.
        for (int j = 0; j < event.getHistorySize(); j++) {
            MXSignatureBezier.MXSignaturePoint point2 = new MXSignatureBezier.MXSignaturePoint(event.getHistoricalX(j), event.getHistoricalY(j), event.getHistoricalEventTime(j), false, false);
            addPoint(point2);
        }

        MXSignatureBezier.MXSignaturePoint point = new MXSignatureBezier.MXSignaturePoint(event.getX(), event.getY(), event.getEventTime(), false, false);
        addPoint(point);
        return true;
    }

    public boolean onTouchEnd(MotionEvent event) {
        final int totalPoints = pendingPoints.size();
        // Pad the stroke so it ends on a complete cubic segment.
        int pointGroups = (totalPoints - 1) / 3;
        if (totalPoints > pointGroups * 3 + 1) {
            pointGroups++;
        }
        int expectedPoints = pointGroups * 3 + 1;
        if (totalPoints == 1) {
            expectedPoints = 4;
        }

        final int missPoints = expectedPoints - pendingPoints.size();
        Log.d(TAG, "onTouchEnd totalPoints=" + totalPoints + " missPoints=" + missPoints + " expectedPoints=" + expectedPoints);
        // The stroke is already whole segments, so the last point is just flagged as the stroke
        // end.
        if (missPoints == 0) {
            MXSignatureBezier.MXSignaturePoint endPoint = pendingPoints.get(totalPoints - 1);
            endPoint.setEndPoint();
        } else {
            for (int i = 0; i < missPoints; i++ ) {
                boolean isEndPoint = i == missPoints -1;
                // Padding points sit 1, 2, 3 and so on px diagonally from the lift-off position,
                // with timestamps that many ms later, so they differ from one another in position
                // and time. Only the last one carries the end flag that replay uses.
                MXSignatureBezier.MXSignaturePoint dummyPoint = new MXSignatureBezier.MXSignaturePoint(event.getX() +  i + 1, event.getY() + i + 1, event.getEventTime() + i + 1, false, isEndPoint);
                addPoint(dummyPoint);
            }
        }

        // Commits the stroke. lastWidth and lastVelocity are not reset, so the next stroke starts
        // from this stroke's final width.
        lastTouchX = lastTouchY = 0;
        allPoints.addAll(pendingPoints);
        pendingPoints.clear();
        segmentIndex = 0;
        // Lets the parent intercept touches again.
        getParent().requestDisallowInterceptTouchEvent(false);
        return true;
    }

    /**
     * Keeps drawn widths within 1 to 20 px.
     */
    private float clampWidth(float width) {
        if (width > 20.0) {
            width = 20;
        }
        if (width < 1) {
            width = 1;
        }
        return width;
    }
}
