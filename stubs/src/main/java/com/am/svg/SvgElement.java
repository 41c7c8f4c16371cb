// Stand-in for com.am.svg.SvgElement (an SVG library, not served by any registry): one drawable
// SVG element (a shape as a Path, a line of text or a picture) with its paints and transform.
package com.am.svg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class SvgElement {
    private final Path path;
    private final String text;
    private final float textX;
    private final float textY;
    private final Paint fill;
    private final Paint stroke;
    private final Matrix matrix;
    private Bitmap picture;
    private RectF bounds;

    /** A shape; a null paint means that part is not drawn. */
    public SvgElement(Path path, Paint fill, Paint stroke, Matrix matrix) {
        this(path, null, 0, 0, fill, stroke, matrix);
    }

    /** A line of text whose baseline starts at (x, y). */
    public SvgElement(String text, float x, float y, Paint fill, Paint stroke, Matrix matrix) {
        this(null, text, x, y, fill, stroke, matrix);
    }

    /** A picture drawn into bounds. */
    public SvgElement(Bitmap picture, RectF bounds, Matrix matrix) {
        this(null, null, 0, 0, null, null, matrix);
        this.picture = picture;
        this.bounds = bounds;
    }

    private SvgElement(Path path, String text, float x, float y, Paint fill, Paint stroke, Matrix matrix) {
        this.path = path;
        this.text = text;
        this.textX = x;
        this.textY = y;
        this.fill = fill;
        this.stroke = stroke;
        this.matrix = matrix;
    }

    public void draw(Canvas canvas) {
        int saved = canvas.save();
        if (matrix != null && !matrix.isIdentity()) {
            canvas.concat(matrix);
        }
        if (path != null) {
            if (fill != null) {
                canvas.drawPath(path, fill);
            }
            if (stroke != null) {
                canvas.drawPath(path, stroke);
            }
        } else if (text != null) {
            if (fill != null) {
                canvas.drawText(text, textX, textY, fill);
            }
            if (stroke != null) {
                canvas.drawText(text, textX, textY, stroke);
            }
        } else if (picture != null) {
            canvas.drawBitmap(picture, null, bounds, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        canvas.restoreToCount(saved);
    }
}
