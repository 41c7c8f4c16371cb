/*
 * Draws a draggable, resizable selection box over a bounded area and reports the chosen rectangle
 * to a listener. setBounds must be called first: it fixes the area and clears the box. The next
 * press builds eight handle balls through initRect, with even indices as corners and odd ones as
 * side midpoints, running counterclockwise from the top-left. onTouchEvent picks the handle under
 * a press, or else the whole box, and on each move rewrites the Point objects that corners and
 * balls share, then redraws. The listener hears onStartMove on each press and onSelected after
 * initRect and on each release.
 */
package com.belrazo.binder.ui.webclip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.R;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RectDrawView extends View {
    private static Logger logger = LoggerFactory.getLogger(RectDrawView.class);

    /**
     * Handle positions in ball order. initRect hands these same Point objects to the balls, so
     * moving a ball also moves its entry here, which onDraw reads.
     */
    Point[] corners = new Point[8];

    // id handed to the next created ball; reset to 0 by the constructors and by initRect
    static int nextBallId = -1;

    public static class ColorBall {
        Bitmap bitmap;
        Point point;
        /**
         * Taken from the static counter at construction. initRect resets the counter to 0 first,
         * so each id equals the ball's index in balls, and onTouchEvent relies on that when it
         * uses the id as a list index.
         */
        int id = RectDrawView.nextBallId++;

        Context context;

        /**
         * Keeps the given Point by reference, so setX and setY write through to the caller's
         * point.
         */
        public ColorBall(Context context, int resource, Point point) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resource);
            this.context = context;
            this.point = point;
        }

        public int getWidthOfBall() {
            return bitmap.getWidth();
        }

        public int getHeightOfBall() {
            return bitmap.getHeight();
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public int getX() {
            return point.x;
        }

        public int getY() {
            return point.y;
        }

        public int getID() {
            return id;
        }

        public void setX(int x) {
            point.x = x;
        }

        public void setY(int y) {
            point.y = y;
        }

    }

    public interface OnRectSelectedListener {

        /**
         * Called with the currently selected rectangle
         *
         * @param r the selected rectangle
         */
        void onSelected(Rect r);

        /**
         * Called when a drag of the rectangle or a boundary starts
         */
        void onStartMove();
    }

    private OnRectSelectedListener listener;

    public void setOnRectSelectedListener(OnRectSelectedListener onRectSelectedListener) {
        listener = onRectSelectedListener;
    }

    private ArrayList<ColorBall> balls = new ArrayList<>();
    /**
     * Index into balls of the handle being dragged, or -1 while the whole box is dragged.
     */
    private int selectedBall = 0;
    Paint paint;
    Canvas canvas;

    private Rect bounds;

    public int ballWidth;
    public int ballHeight;

    public RectDrawView(Context context) {
        super(context);
        paint = new Paint();
        setFocusable(true);
        canvas = new Canvas();
        nextBallId = 0;
    }

    public RectDrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        nextBallId = 0;
    }

    public RectDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        setFocusable(true);
        canvas = new Canvas();
        nextBallId = 0;
    }

    /**
     * Measures the ball bitmap and shifts the area by half a ball, so bounds applies to ball
     * top-left positions rather than centers. Clearing corners stops onDraw from drawing and makes
     * the next press rebuild the box.
     */
    public void setBounds(Rect r) {
        Bitmap mBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ball);
        ballWidth = mBitmap.getWidth();
        ballHeight = mBitmap.getHeight();

        // minus radius of ball in each side
        bounds = new Rect(r.left - ballWidth / 2, r.top - ballHeight / 2, r.right - ballWidth / 2,
                r.bottom - ballWidth / 2);

        for (int i = 0; i < corners.length; i++) {
            corners[i] = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Nothing is drawn until initRect has filled all eight corners.
        if (corners[7] == null)
            return;

        int left = corners[0].x;
        int top = corners[0].y;
        int right = corners[0].x;
        int bottom = corners[0].y;

        // Takes the bounding box of all eight handles, so the drawn rectangle stays upright even
        // when corners are dragged past each other.
        for (int i = 1; i < corners.length; i++) {
            left = (left > corners[i].x) ? corners[i].x : left;
            top = (top > corners[i].y) ? corners[i].y : top;
            right = (right < corners[i].x) ? corners[i].x : right;
            bottom = (bottom < corners[i].y) ? corners[i].y : bottom;
        }

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);

        paint.setColor(Color.parseColor("#AADB1255"));
        paint.setStrokeWidth(2);
        // Adds half a ball to move from ball top-left to ball center. The outline is drawn first,
        // then the same rectangle is filled with the same color at a lower alpha.
        canvas.drawRect(left + balls.get(0).getWidthOfBall() / 2,
                top + balls.get(0).getWidthOfBall() / 2,
                right + balls.get(4).getWidthOfBall() / 2,
                bottom + balls.get(4).getWidthOfBall() / 2,
                paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#55DB1255"));
        paint.setStrokeWidth(0);
        canvas.drawRect(left + balls.get(0).getWidthOfBall() / 2,
                top + balls.get(0).getWidthOfBall() / 2,
                right + balls.get(4).getWidthOfBall() / 2,
                bottom + balls.get(4).getWidthOfBall() / 2,
                paint);

        paint.setColor(Color.BLUE);
        paint.setTextSize(18);
        paint.setStrokeWidth(0);
        // Balls are drawn last so they sit on top of the box.
        for (int ballcntr = 0; ballcntr < balls.size(); ballcntr++) {
            ColorBall ball = balls.get(ballcntr);
            canvas.drawBitmap(ball.getBitmap(), ball.getX(), ball.getY(), paint);
        }

    }

    /**
     * Edges are mid points of the corners
     */
    private void centerEdgeBalls() {
        // Only odd indices are sides, and each is set to the midpoint of its two neighbours; for
        // example, ball 3 takes the mean of balls 2 and 4. The % 8 wrap assumes exactly eight
        // balls.
        for (int i = 0; i < balls.size(); i++) {
            if (i % 2 == 1) {

                ColorBall pointLeft = balls.get((i + 7) % 8); // left corner
                ColorBall pointRight = balls.get((i + 1) % 8); // right corner
                ColorBall point = balls.get(i);

                point.setX((pointLeft.getX() + pointRight.getX()) / 2);
                point.setY((pointLeft.getY() + pointRight.getY()) / 2);
            }
        }

    }

    /**
     * initialize the 8 balls on the rectangle view
     */
    public void initRect() {
        // Places the box over the middle half of the area. With bounds.right 800 and bounds.bottom
        // 600 this gives left 200, right 600, top 150, bottom 450, and side midpoints at x 400 and
        // y 300.
        int left = bounds.right / 4;
        int top = bounds.bottom / 4;
        int right = (bounds.right / 4) * 3;
        int bottom = (bounds.bottom / 4) * 3;

        corners[0] = new Point();
        corners[0].x = left;
        corners[0].y = top;

        corners[1] = new Point();
        corners[1].x = left;
        corners[1].y = bottom / 2 + top / 2;

        corners[2] = new Point();
        corners[2].x = left;
        corners[2].y = bottom;

        corners[3] = new Point();
        corners[3].x = right / 2 + left / 2;
        corners[3].y = bottom;

        corners[4] = new Point();
        corners[4].x = right;
        corners[4].y = bottom;

        corners[5] = new Point();
        corners[5].x = right;
        corners[5].y = bottom / 2 + top / 2;

        corners[6] = new Point();
        corners[6].x = right;
        corners[6].y = top;

        corners[7] = new Point();
        corners[7].x = right / 2 + left / 2;
        corners[7].y = top;

        // Clearing the list and resetting the counter keeps ball ids equal to their indices each
        // time initRect runs again.
        balls.clear();
        nextBallId = 0;
        for (Point pt : corners) {
            balls.add(new ColorBall(getContext(), R.drawable.ball, pt));
        }

        invalidate();

        // Reports the new box right away, before any drag happens.
        notifySelected();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int eventAction = event.getAction();

        int X = (int) event.getX();
        int Y = (int) event.getY();

        switch (eventAction) {

            case MotionEvent.ACTION_DOWN:
                notifyStartMove();

                // With no box yet, either on first use or after setBounds, the box is built and
                // this press starts a whole-box drag.
                if (corners[0] == null) {
                    initRect();
                    // The new box is dragged as a whole from this press.
                    selectedBall = -1;
                    lastTouchX = X;
                    lastTouchY = Y;
                } else {
                    selectedBall = -1;

                    // Searches from the highest index down and stops at the first hit, so where
                    // balls overlap the later one wins. A hit means a distance of less than one
                    // ball width from the point computed here.
                    for (int ballcntr = balls.size() - 1; ballcntr >= 0; ballcntr--) {
                        ColorBall ball = balls.get(ballcntr);
                        int centerX = ball.getX() + ball.getWidthOfBall();
                        int centerY = ball.getY() + ball.getHeightOfBall();
                        paint.setColor(Color.CYAN);

                        double radCircle = Math
                                .sqrt((double) (((centerX - X) * (centerX - X)) + (centerY - Y)
                                        * (centerY - Y)));

                        if (radCircle < ball.getWidthOfBall()) {

                            selectedBall = ball.getID();
                            invalidate();
                            break;
                        }
                        invalidate();
                    }

                    // A press that misses every handle drags the whole box, so the first delta is
                    // measured from this press.
                    if (selectedBall == -1) {
                        lastTouchX = X;
                        lastTouchY = Y;
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:

                // Clamping keeps a dragged handle inside bounds.
                if (X < bounds.left) {
                    X = bounds.left;
                }
                if (X > bounds.right) {
                    X = bounds.right;
                }

                if (Y < bounds.top) {
                    Y = bounds.top;
                }
                if (Y > bounds.bottom) {
                    Y = bounds.bottom;
                }

                if (selectedBall > -1) {

                    ColorBall ball = balls.get(selectedBall);
                    ball.setX(X);
                    ball.setY(Y);

                    // An even index is a corner. For ball 0 (top-left), (10-0)%8 = 2 picks
                    // bottom-left, which shares its x, and (6-0)%8 = 6 picks top-right, which
                    // shares its y. For ball 4 the same steps give 6 and 2. The side balls are
                    // then recentred.
                    if ((selectedBall % 2) == 0) {

                        // it's corner
                        logger.debug("Corner move");
                        // the opposite corner point of this corner of which X coordinate should
                        // reset.
                        int oppositePoint = (10 - selectedBall) % 8;
                        balls.get(oppositePoint).setX(X);
                        // the opposite corner point of this corner of which Y coordinate should
                        // reset.
                        oppositePoint = (6 - selectedBall) % 8;
                        balls.get(oppositePoint).setY(Y);
                        centerEdgeBalls();
                    } else {

                        // Indices 1 and 5 (selectedBall % 4 == 1) are the left and right sides,
                        // while 3 and 7 are the bottom and top. In each case the neighbours at
                        // (i+7)%8 and (i+1)%8 are that side's corners; for example, side 5 moves
                        // balls 4 and 6.
                        logger.debug("No Corner move");

                        // it's a side;
                        // just support vertical or horizontal middle point move

                        if (selectedBall % 4 == 1) {
                            // a left or right side: move the x of its two corners.
                            balls.get((selectedBall + 7) % 8).setX(X);
                            balls.get((selectedBall + 1) % 8).setX(X);
                        } else {

                            // a top or bottom side: move the y of its two corners.
                            balls.get((selectedBall + 7) % 8).setY(Y);
                            balls.get((selectedBall + 1) % 8).setY(Y);
                        }

                        centerEdgeBalls();
                    }

                    paint.setColor(Color.CYAN);
                    invalidate();
                } else {

                    // For a whole-box drag, the delta is measured from the last event, and the
                    // last touch is updated even when the move is refused.
                    int movedBy_X = X - lastTouchX;
                    int movedBy_Y = Y - lastTouchY;

                    lastTouchX = X;
                    lastTouchY = Y;

                    // The move is all or nothing: if any ball would leave bounds, no ball moves
                    // for this event.
                    boolean moveIt = true;
                    for (ColorBall cb : balls) {
                        int x = cb.getX() + movedBy_X;
                        int y = cb.getY() + movedBy_Y;
                        if (x < bounds.left || x > bounds.right || y < bounds.top
                                || y > bounds.bottom) {
                            moveIt = false;
                            break;
                        }
                    }

                    if (moveIt == true) {
                        for (ColorBall cb : balls) {
                            cb.setX(cb.getX() + movedBy_X);
                            cb.setY(cb.getY() + movedBy_Y);
                        }
                    }
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:
                // On release, the final box is reported.
                notifySelected();
                break;

        }
        invalidate();
        // Returning true consumes the press, so the view keeps receiving the move and release
        // events that follow.
        return true;
    }

    /**
     * Last touch position, used for whole-box drag deltas; it is set on a press and on each
     * whole-box move.
     */
    private int lastTouchX;

    private int lastTouchY;

    private void notifySelected() {
        // The rectangle runs from the center of ball 0 to the center of ball 4, which are the
        // top-left and bottom-right handles as laid out by initRect.
        if (listener != null) {
            // offset by half the ball size to get the ball centers.
            Rect r = new Rect(
                    balls.get(0).getX() + ballWidth / 2,
                    balls.get(0).getY() + ballHeight / 2,
                    balls.get(4).getX() + ballWidth / 2,
                    balls.get(4).getY() + ballHeight / 2);
            logger.debug("selected: " + r);
            listener.onSelected(r);
        }
    }

    private void notifyStartMove() {
        if (listener != null) {
            listener.onStartMove();
        }
    }
}
