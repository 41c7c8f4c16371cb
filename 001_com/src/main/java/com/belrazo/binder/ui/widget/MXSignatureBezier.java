/*
 * Renders one cubic Bezier segment of a handwritten stroke as a run of dots whose width moves from
 * a start width to an end width. It also defines the timed point type that the signature view
 * feeds into it. The constructor fixes the number of dots from the length of the control polygon.
 * draw samples the curve that many times on the caller's Canvas and Paint, restores the paint's
 * stroke width afterwards, and leaves its colour set to this segment's colour.
 */
package com.belrazo.binder.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;

public class MXSignatureBezier {

    private MXSignaturePoint startPoint;
    private MXSignaturePoint endPoint;

    private MXSignaturePoint controlPointOne;
    private MXSignaturePoint controlPointTwo;
    private int sampleCount;
    private int color;

    public MXSignatureBezier(MXSignaturePoint startPoint, MXSignaturePoint controlP1, MXSignaturePoint controlP2, MXSignaturePoint endPoint) {
        this.startPoint = startPoint;
        this.controlPointOne = controlP1;
        this.controlPointTwo = controlP2;
        this.endPoint = endPoint;

        float s = startPoint.distanceTo(controlP1);
        float c = controlP1.distanceTo(controlP2);
        float e = controlP2.distanceTo(endPoint);

        // Gives about one dot per unit of control-polygon length, truncated. For legs of 3.5, 4.2
        // and 2.9 the sum 10.6 gives 10 dots. A segment whose four points coincide gets 0 dots,
        // and draw then paints nothing.
        this.sampleCount = (int) (s + c + e);
    }

    public void draw(final Canvas canvas, final Paint paint, final float startWidth, final float endWidth) {
        final float originStrokeWidth = paint.getStrokeWidth();
        final float widthDelta = endWidth - startWidth;
        // t runs from 0 up to but not including 1, so the end point itself is never sampled.
        for (int i = 0; i < sampleCount; i++) {
            final float t = (float) i / sampleCount;
            final float tt = t * t;
            final float ttt = tt * t;
            final float u = 1.0f - t;
            final float uu = u * u;
            final float uuu = uu * u;

            // Cubic Bernstein form: (1-t)^3 P0 + 3(1-t)^2 t P1 + 3(1-t) t^2 P2 + t^3 P3, applied
            // to x here and to y below.
            float x = uuu * startPoint.x;
            x += 3 * uu * t * getControlPointOne().x;
            x += 3 * u * tt * getControlPointTwo().x;
            x += ttt * endPoint.x;

            float y = uuu * startPoint.y;
            y += 3 * uu * t * getControlPointOne().y;
            y += 3 * u * tt * getControlPointTwo().y;
            y += ttt * endPoint.y;

            paint.setColor(getColor());
            // Width follows t cubed, so it stays near startWidth for most of the segment and
            // reaches toward endWidth only near the end. At t = 0.5 just an eighth of the change
            // is applied.
            paint.setStrokeWidth(startWidth + ttt * widthDelta);

            canvas.drawPoint(x, y, paint);
        }
        // Only the stroke width is restored; the colour set above stays on the shared paint.
        paint.setStrokeWidth(originStrokeWidth);
    }

    public int getColor() {
        return color;
    }

    public MXSignaturePoint getControlPointOne() {
        return controlPointOne;
    }

    public MXSignaturePoint getControlPointTwo() {
        return controlPointTwo;
    }

    public void setColor(int newColor) {
        color = newColor;
    }

    public static class MXSignaturePoint {
        public float x;
        public float y;
        public long time;
        /**
         * Flags for the first and last point of a stroke. The signature view reads the end flag to
         * close a stroke when it replays points.
         */
        private boolean beginPoint;
        private boolean endPoint;

        public void setBeginPoint(){
            beginPoint = true;
        }

        public boolean isBeginPoint(){
            return beginPoint;
        }

        public void setEndPoint() {
            endPoint = true;
        }

        public boolean isEndPoint() {
            return endPoint;
        }

        public MXSignaturePoint(float x, float y, long time,boolean isBegin, boolean isEnd) {
            this.x = x;
            this.y = y;
            this.time = time;
            this.beginPoint = isBegin;
            this.endPoint = isEnd;

            if (this.endPoint){
                this.endPoint = true;
            }
        }

        protected float distanceTo(MXSignaturePoint point) {
            float dx = this.x - point.x;
            float dy = this.y - point.y;
            return (float) Math.sqrt(dx * dx + dy * dy);
        }

        public float velocityFrom(MXSignaturePoint previous) {
            // Distance divided by elapsed time. MXSignatureView fills time from MotionEvent times,
            // so the result is pixels per millisecond.
            return distanceTo(previous) / (time - previous.time);
        }
    }
}
