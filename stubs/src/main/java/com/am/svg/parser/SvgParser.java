// Stand-in for com.am.svg.parser.SvgParser (an SVG library, not served by any registry): parses
// an SVG document or fragment into an SvgImage. It reads the shapes (path, line, rect, circle,
// ellipse, polyline, polygon), text, images given as base64 data URIs, groups with inherited
// presentation attributes or style, and transforms (matrix, translate, scale, rotate, skewX, skewY).
// Elliptical arcs become lines.
package com.am.svg.parser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Base64;
import android.util.Xml;

import com.am.svg.SvgElement;
import com.am.svg.SvgImage;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * parse makes one XmlPullParser pass over the input wrapped in a g element and keeps two stacks
 * that every start tag pushes and every end tag pops. One holds a style map: a copy of the
 * parent's, plus this element's attributes and then its inline style declarations. The other holds
 * a matrix: the parent's, with this element's transform pre-concatenated. Shapes and base64 images
 * become elements at their start tag. Text is gathered until the closing text tag and drawn with
 * the style and matrix taken at its start. Paints are built from the merged style, so children
 * inherit fill, stroke, opacity and font size.
 */
public final class SvgParser {
    private static final Pattern NUMBER = Pattern.compile("[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");
    private static final Pattern TRANSFORM = Pattern.compile("(\\w+)\\s*\\(([^)]*)\\)");

    private SvgParser() {
    }

    public static SvgImage parse(String svg) throws XmlPullParserException, IOException {
        SvgImage image = new SvgImage();
        if (svg == null) {
            return image;
        }
        // A fragment may hold several top-level elements, so it is read inside a wrapper group.
        String body = svg.trim().replaceFirst("^<\\?xml[^>]*\\?>", "").replaceAll("<!DOCTYPE[^>]*>", "");
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<g>" + body + "</g>"));

        Deque<Map<String, String>> styles = new ArrayDeque<Map<String, String>>();
        Deque<Matrix> matrices = new ArrayDeque<Matrix>();
        styles.push(new HashMap<String, String>());
        matrices.push(new Matrix());
        String textTag = null;
        Map<String, String> textStyle = null;
        Matrix textMatrix = null;
        float textX = 0;
        float textY = 0;
        StringBuilder text = new StringBuilder();

        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                Map<String, String> style = new HashMap<String, String>(styles.peek());
                readStyle(parser, style);
                Matrix matrix = new Matrix(matrices.peek());
                String transform = parser.getAttributeValue(null, "transform");
                if (transform != null) {
                    matrix.preConcat(parseTransform(transform));
                }
                styles.push(style);
                matrices.push(matrix);
                String name = parser.getName();
                if ("text".equals(name)) {
                    textTag = name;
                    textStyle = style;
                    textMatrix = matrix;
                    textX = number(parser, "x");
                    textY = number(parser, "y");
                    text.setLength(0);
                } else if ("image".equals(name)) {
                    Bitmap picture = picture(parser);
                    if (picture != null) {
                        float x = number(parser, "x");
                        float y = number(parser, "y");
                        float width = parser.getAttributeValue(null, "width") != null ? number(parser, "width") : picture.getWidth();
                        float height = parser.getAttributeValue(null, "height") != null ? number(parser, "height") : picture.getHeight();
                        image.getElements().add(new SvgElement(picture, new RectF(x, y, x + width, y + height), matrix));
                    }
                } else {
                    Path path = shape(parser, name);
                    if (path != null) {
                        image.getElements().add(new SvgElement(path, fillPaint(style), strokePaint(style), matrix));
                    }
                }
            } else if (event == XmlPullParser.TEXT && textTag != null) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                if ("text".equals(parser.getName()) && textTag != null) {
                    String value = text.toString().trim();
                    if (!value.isEmpty()) {
                        Paint fill = fillPaint(textStyle);
                        Paint stroke = strokePaint(textStyle);
                        textPaint(fill, textStyle);
                        textPaint(stroke, textStyle);
                        image.getElements().add(new SvgElement(value, textX, textY, fill, stroke, textMatrix));
                    }
                    textTag = null;
                }
                styles.pop();
                matrices.pop();
            }
        }
        return image;
    }

    private static void readStyle(XmlPullParser parser, Map<String, String> style) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            style.put(parser.getAttributeName(i), parser.getAttributeValue(i).trim());
        }
        String inline = parser.getAttributeValue(null, "style");
        if (inline != null) {
            for (String declaration : inline.split(";")) {
                int colon = declaration.indexOf(':');
                if (colon > 0) {
                    style.put(declaration.substring(0, colon).trim(), declaration.substring(colon + 1).trim());
                }
            }
        }
    }

    private static Path shape(XmlPullParser parser, String name) {
        Path path = new Path();
        if ("path".equals(name)) {
            String d = parser.getAttributeValue(null, "d");
            if (d == null) {
                return null;
            }
            pathData(d, path);
        } else if ("line".equals(name)) {
            path.moveTo(number(parser, "x1"), number(parser, "y1"));
            path.lineTo(number(parser, "x2"), number(parser, "y2"));
        } else if ("rect".equals(name)) {
            float x = number(parser, "x");
            float y = number(parser, "y");
            RectF rect = new RectF(x, y, x + number(parser, "width"), y + number(parser, "height"));
            float rx = number(parser, "rx");
            float ry = parser.getAttributeValue(null, "ry") != null ? number(parser, "ry") : rx;
            if (rx > 0 || ry > 0) {
                path.addRoundRect(rect, rx, ry > 0 ? ry : rx, Path.Direction.CW);
            } else {
                path.addRect(rect, Path.Direction.CW);
            }
        } else if ("circle".equals(name)) {
            path.addCircle(number(parser, "cx"), number(parser, "cy"), number(parser, "r"), Path.Direction.CW);
        } else if ("ellipse".equals(name)) {
            float cx = number(parser, "cx");
            float cy = number(parser, "cy");
            float rx = number(parser, "rx");
            float ry = number(parser, "ry");
            path.addOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), Path.Direction.CW);
        } else if ("polyline".equals(name) || "polygon".equals(name)) {
            List<Float> points = numbers(parser.getAttributeValue(null, "points"));
            for (int i = 0; i + 1 < points.size(); i += 2) {
                if (i == 0) {
                    path.moveTo(points.get(i), points.get(i + 1));
                } else {
                    path.lineTo(points.get(i), points.get(i + 1));
                }
            }
            if ("polygon".equals(name)) {
                path.close();
            }
        } else {
            return null;
        }
        return path;
    }

    /** The picture of an image element whose href is a base64 data URI, or null. */
    private static Bitmap picture(XmlPullParser parser) {
        String href = parser.getAttributeValue(null, "href");
        if (href == null) {
            href = parser.getAttributeValue(null, "xlink:href");
        }
        int comma = href == null ? -1 : href.indexOf(',');
        if (comma < 0 || !href.startsWith("data:") || !href.substring(0, comma).endsWith(";base64")) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(href.substring(comma + 1), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Reads SVG path data (commands M L H V C S Q T A Z, absolute and relative) into path. */
    static void pathData(String d, Path path) {
        Matcher m = Pattern.compile("([MmLlHhVvCcSsQqTtAaZz])([^MmLlHhVvCcSsQqTtAaZz]*)").matcher(d);
        float x = 0, y = 0, startX = 0, startY = 0, ctrlX = 0, ctrlY = 0;
        char previous = ' ';
        while (m.find()) {
            char cmd = m.group(1).charAt(0);
            List<Float> a = numbers(m.group(2));
            boolean rel = Character.isLowerCase(cmd);
            char upper = Character.toUpperCase(cmd);
            if (upper == 'Z') {
                path.close();
                x = startX;
                y = startY;
                previous = upper;
                continue;
            }
            int i = 0;
            do {
                float ox = rel ? x : 0;
                float oy = rel ? y : 0;
                switch (upper) {
                    case 'M':
                        if (i + 1 >= a.size()) { i = a.size(); break; }
                        x = ox + a.get(i);
                        y = oy + a.get(i + 1);
                        if (i == 0) {
                            path.moveTo(x, y);
                            startX = x;
                            startY = y;
                        } else {
                            path.lineTo(x, y);
                        }
                        i += 2;
                        break;
                    case 'L':
                        if (i + 1 >= a.size()) { i = a.size(); break; }
                        x = ox + a.get(i);
                        y = oy + a.get(i + 1);
                        path.lineTo(x, y);
                        i += 2;
                        break;
                    case 'H':
                        if (i >= a.size()) { break; }
                        x = ox + a.get(i++);
                        path.lineTo(x, y);
                        break;
                    case 'V':
                        if (i >= a.size()) { break; }
                        y = oy + a.get(i++);
                        path.lineTo(x, y);
                        break;
                    case 'C':
                        if (i + 5 >= a.size()) { i = a.size(); break; }
                        ctrlX = ox + a.get(i + 2);
                        ctrlY = oy + a.get(i + 3);
                        path.cubicTo(ox + a.get(i), oy + a.get(i + 1), ctrlX, ctrlY, ox + a.get(i + 4), oy + a.get(i + 5));
                        x = ox + a.get(i + 4);
                        y = oy + a.get(i + 5);
                        i += 6;
                        break;
                    case 'S': {
                        if (i + 3 >= a.size()) { i = a.size(); break; }
                        boolean smooth = previous == 'C' || previous == 'S';
                        float c1x = smooth ? 2 * x - ctrlX : x;
                        float c1y = smooth ? 2 * y - ctrlY : y;
                        ctrlX = ox + a.get(i);
                        ctrlY = oy + a.get(i + 1);
                        x = ox + a.get(i + 2);
                        y = oy + a.get(i + 3);
                        path.cubicTo(c1x, c1y, ctrlX, ctrlY, x, y);
                        previous = 'S';
                        i += 4;
                        break;
                    }
                    case 'Q':
                        if (i + 3 >= a.size()) { i = a.size(); break; }
                        ctrlX = ox + a.get(i);
                        ctrlY = oy + a.get(i + 1);
                        x = ox + a.get(i + 2);
                        y = oy + a.get(i + 3);
                        path.quadTo(ctrlX, ctrlY, x, y);
                        i += 4;
                        break;
                    case 'T': {
                        if (i + 1 >= a.size()) { i = a.size(); break; }
                        boolean smooth = previous == 'Q' || previous == 'T';
                        ctrlX = smooth ? 2 * x - ctrlX : x;
                        ctrlY = smooth ? 2 * y - ctrlY : y;
                        x = ox + a.get(i);
                        y = oy + a.get(i + 1);
                        path.quadTo(ctrlX, ctrlY, x, y);
                        previous = 'T';
                        i += 2;
                        break;
                    }
                    case 'A':
                        if (i + 6 >= a.size()) { i = a.size(); break; }
                        x = ox + a.get(i + 5);
                        y = oy + a.get(i + 6);
                        path.lineTo(x, y);
                        i += 7;
                        break;
                    default:
                        i = a.size();
                        break;
                }
                if (upper != 'S' && upper != 'T') {
                    previous = upper;
                }
            } while (i < a.size());
        }
    }

    static Matrix parseTransform(String value) {
        Matrix result = new Matrix();
        Matcher m = TRANSFORM.matcher(value);
        while (m.find()) {
            String op = m.group(1);
            List<Float> a = numbers(m.group(2));
            Matrix step = new Matrix();
            if ("matrix".equals(op) && a.size() >= 6) {
                step.setValues(new float[] {a.get(0), a.get(2), a.get(4), a.get(1), a.get(3), a.get(5), 0, 0, 1});
            } else if ("translate".equals(op) && a.size() >= 1) {
                step.setTranslate(a.get(0), a.size() > 1 ? a.get(1) : 0);
            } else if ("scale".equals(op) && a.size() >= 1) {
                step.setScale(a.get(0), a.size() > 1 ? a.get(1) : a.get(0));
            } else if ("rotate".equals(op) && a.size() >= 1) {
                if (a.size() >= 3) {
                    step.setRotate(a.get(0), a.get(1), a.get(2));
                } else {
                    step.setRotate(a.get(0));
                }
            } else if ("skewX".equals(op) && a.size() >= 1) {
                step.setSkew((float) Math.tan(Math.toRadians(a.get(0))), 0);
            } else if ("skewY".equals(op) && a.size() >= 1) {
                step.setSkew(0, (float) Math.tan(Math.toRadians(a.get(0))));
            }
            result.preConcat(step);
        }
        return result;
    }

    private static Paint fillPaint(Map<String, String> style) {
        String fill = style.containsKey("fill") ? style.get("fill") : "black";
        Integer color = color(fill);
        if (color == null) {
            return null;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(withOpacity(color, style, "fill-opacity"));
        return paint;
    }

    private static Paint strokePaint(Map<String, String> style) {
        Integer color = color(style.get("stroke"));
        if (color == null) {
            return null;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(withOpacity(color, style, "stroke-opacity"));
        paint.setStrokeWidth(style.containsKey("stroke-width") ? firstNumber(style.get("stroke-width"), 1) : 1);
        String cap = style.get("stroke-linecap");
        if ("round".equals(cap)) {
            paint.setStrokeCap(Paint.Cap.ROUND);
        } else if ("square".equals(cap)) {
            paint.setStrokeCap(Paint.Cap.SQUARE);
        }
        String join = style.get("stroke-linejoin");
        if ("round".equals(join)) {
            paint.setStrokeJoin(Paint.Join.ROUND);
        } else if ("bevel".equals(join)) {
            paint.setStrokeJoin(Paint.Join.BEVEL);
        }
        return paint;
    }

    private static void textPaint(Paint paint, Map<String, String> style) {
        if (paint == null) {
            return;
        }
        paint.setTextSize(style.containsKey("font-size") ? firstNumber(style.get("font-size"), 16) : 16);
        String anchor = style.get("text-anchor");
        if ("middle".equals(anchor)) {
            paint.setTextAlign(Paint.Align.CENTER);
        } else if ("end".equals(anchor)) {
            paint.setTextAlign(Paint.Align.RIGHT);
        }
    }

    private static int withOpacity(int color, Map<String, String> style, String key) {
        float alpha = Color.alpha(color) / 255f;
        if (style.containsKey("opacity")) {
            alpha *= firstNumber(style.get("opacity"), 1);
        }
        if (style.containsKey(key)) {
            alpha *= firstNumber(style.get(key), 1);
        }
        alpha = Math.max(0, Math.min(1, alpha));
        return (Math.round(alpha * 255) << 24) | (color & 0x00FFFFFF);
    }

    /** The colour of an SVG paint value, or null for none (or a value that is not a colour). */
    static Integer color(String value) {
        if (value == null || value.isEmpty() || "none".equals(value) || "transparent".equals(value)) {
            return null;
        }
        try {
            if (value.startsWith("#") && value.length() == 4) {
                char r = value.charAt(1), g = value.charAt(2), b = value.charAt(3);
                return Color.parseColor("#" + r + r + g + g + b + b);
            }
            if (value.startsWith("rgb")) {
                List<Float> c = numbers(value);
                boolean percent = value.contains("%");
                if (c.size() >= 3) {
                    int r = Math.round(percent ? c.get(0) * 2.55f : c.get(0));
                    int g = Math.round(percent ? c.get(1) * 2.55f : c.get(1));
                    int b = Math.round(percent ? c.get(2) * 2.55f : c.get(2));
                    return Color.rgb(r, g, b);
                }
                return null;
            }
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static float number(XmlPullParser parser, String name) {
        return firstNumber(parser.getAttributeValue(null, name), 0);
    }

    private static float firstNumber(String value, float fallback) {
        List<Float> n = numbers(value);
        return n.isEmpty() ? fallback : n.get(0);
    }

    static List<Float> numbers(String value) {
        List<Float> result = new ArrayList<Float>();
        if (value != null) {
            Matcher m = NUMBER.matcher(value);
            while (m.find()) {
                result.add(Float.parseFloat(m.group()));
            }
        }
        return result;
    }
}
