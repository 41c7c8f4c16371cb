/*
 * Draws and edits annotations over a page picture and keeps them as SVG tag strings. Touches are
 * mapped from view coordinates into the picture's pixels through pictureToView, so every stored
 * coordinate is in bitmap pixels, and onDraw maps them back. items holds both saved elements,
 * which have an id, and new ones, which do not. Every add, remove, reorder or bubble replacement
 * records an undo action on the shared UndoRedoManager and refreshes the host's undo and redo
 * buttons. Hits are found by drawing each item into a small probe bitmap around the point. take
 * hands over what changed and resets everything.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.am.svg.SvgElement;
import com.am.svg.parser.SvgParser;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.annotation.pageview.widget.OutlinedEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The drawing layer over a page picture. While a tool is chosen, a drag draws a stroke or shape in
 * the tool's colour and width and the eraser takes off what it touches; a tap with the signature,
 * text, bubble or picture tool asks the page's control for what that tool offers, and a tap with
 * the select tool selects what it touches and opens the select menu for it. What is drawn
 * is kept as SVG tags in the picture's pixels, the form a page element is saved in, until it is
 * taken to be saved; the saved elements it is given can be erased too. Each change is recorded for
 * undo and redo.
 */
public class AnnotationLayer extends FrameLayout {
    private static final Logger logger = LoggerFactory.getLogger(AnnotationLayer.class);

    /** How far from the touch, in the picture's pixels, the eraser takes ink off and the select tool selects. */
    private static final int ERASER_REACH = 12;

    /**
     * A bubble or tag is a group that holds its data: bubble or tag, kind, direction, text and its
     * voice as a data URI; in it, its box and what it shows.
     */
    private static final String BUBBLE = "<g data-bubble=";
    /**
     * Reads back what addBubble wrote: group 1 is bubble or tag, 2 the kind index, 3 flip, 4 the
     * escaped text, and 5 the base64 voice when present. It depends on the exact attribute order
     * addBubble writes, so changing that format breaks reading saved bubbles.
     */
    private static final Pattern BUBBLE_DATA = Pattern.compile(
            "^<g data-bubble=\"(\\w+)\" data-index=\"(\\d+)\" data-flip=\"(\\w+)\" data-text=\"([^\"]*)\"(?: data-voice=\"data:[^,]*,([^\"]*)\")?>");
    /** The word a tag of each kind shows (a plain text or voice tag shows none). */
    private static final int[] TAG_WORDS = {0, R.string.Good, R.string.Warning, R.string.Question, R.string.Like};

    /**
     * One drawn or shown annotation. It has no equals, so undo actions, indexOf and remove find
     * items by reference.
     */
    private static class Item {
        final String svgTag;
        /** The saved element shown, or null for what is drawn now. */
        final String elementId;

        Item(String svgTag, String elementId) {
            this.svgTag = svgTag;
            this.elementId = elementId;
        }
    }

    private final ImageView picture;
    /**
     * Drawing order: later items are drawn over earlier ones and are hit first.
     */
    private final List<Item> items = new ArrayList<>();
    /**
     * Ids of every saved element given by addSaved, kept even after erasing, so take can tell
     * which ones are no longer shown.
     */
    private final List<String> savedIds = new ArrayList<>();
    /**
     * Points of the current drag in picture pixels, cleared on down, up and cancel.
     */
    private final List<float[]> points = new ArrayList<>();
    /**
     * Distance in view pixels beyond which a touch counts as a drag rather than a tap.
     */
    private final int touchSlop;
    private IPageControl pageControl;
    private ShapeDrawStyle tool;
    /**
     * A value of 0 means not sent yet; see color().
     */
    private int color;
    private float width;
    private float downX;
    private float downY;
    private boolean moved;
    /**
     * The open text box, or null when none is open; startText keeps at most one.
     */
    private OutlinedEditText textEdit;
    private TextTagData textTagData;
    /**
     * The top-left point of the text being typed, in picture pixels; its first baseline is placed
     * one font size lower.
     */
    private float[] textAt;
    /**
     * The picture-pixel point for the next bubble from the editor; null once placed, so a repeated
     * addBubble does nothing.
     */
    private float[] bubbleAt;
    /** The bubble whose editor is open, replaced by what the editor gives back. */
    private Item bubbleEdited;
    /**
     * The one voice playing; it is released when another starts or the view is detached.
     */
    private MediaPlayer player;
    /**
     * Set only by a tap with the Select tool, and cleared by each action taken on it.
     */
    private Item selected;
    /**
     * The finger's position in view coordinates, not picture pixels, because the dot is drawn
     * after the picture mapping is undone.
     */
    private float[] laser;

    public AnnotationLayer(Context context, ImageView picture) {
        super(context);
        this.picture = picture;
        // A FrameLayout skips onDraw by default; without this the annotations would never be
        // drawn.
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPageControl(IPageControl pageControl) {
        this.pageControl = pageControl;
    }

    /** The tool a touch uses; null: touches pass to the page. */
    public void setTool(ShapeDrawStyle tool) {
        this.tool = tool;
    }

    /** The action panel sends the chosen tool's colour and width each time a tool is chosen. */
    public void setColor(int color) {
        this.color = color;
    }

    public void setStrokeWidth(float width) {
        this.width = width;
    }

    /** Until the panel has sent them, the pen's defaults: blue, 4. */
    private int color() {
        // A colour value of exactly 0 is taken as unset, so it can never act as a pen colour.
        return color != 0 ? color : AnnotationDataMgr.COLORS[3];
    }

    private float width() {
        return width > 0 ? width : 4;
    }

    private boolean drawsStroke() {
        // The tools whose drag leaves a stroke. A drag with any other tool, apart from the eraser,
        // adds nothing.
        return tool == ShapeDrawStyle.Points || tool == ShapeDrawStyle.Highlight || tool == ShapeDrawStyle.Line
                || tool == ShapeDrawStyle.ArrowLine || tool == ShapeDrawStyle.Rect || tool == ShapeDrawStyle.Ellipse;
    }

    /** The page's picture shown, or null. */
    private Bitmap pictureBitmap() {
        Drawable drawable = picture.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** Maps the picture's pixels to this view (the picture fills it as its ImageView shows it). */
    private Matrix pictureToView() {
        // Starts from the ImageView's own image matrix and adds its position and padding. The
        // pre-scale covers a drawable whose intrinsic size differs from its bitmap's: a
        // 200-pixel-wide bitmap shown at an intrinsic 100 gets 0.5, so coordinates stay in bitmap
        // pixels.
        Matrix matrix = new Matrix(picture.getImageMatrix());
        matrix.postTranslate(picture.getLeft() + picture.getPaddingLeft(), picture.getTop() + picture.getPaddingTop());
        Drawable drawable = picture.getDrawable();
        Bitmap bitmap = pictureBitmap();
        if (bitmap != null) {
            matrix.preScale(drawable.getIntrinsicWidth() / (float) bitmap.getWidth(),
                    drawable.getIntrinsicHeight() / (float) bitmap.getHeight());
        }
        return matrix;
    }

    private float[] toPicture(float x, float y) {
        Matrix inverse = new Matrix();
        // The mapping is rebuilt on each call, so it follows any new layout or image matrix. If
        // the matrix cannot be inverted, inverse stays the identity.
        pictureToView().invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false with no tool lets the touch reach the views below, such as the page
        // itself.
        if (tool == null) {
            return false;
        }
        if (tool == ShapeDrawStyle.LaserPointer) {
            // The pointer shows where the finger is, until it lifts; the pager must not swipe meanwhile.
            int action = event.getActionMasked();
            // The dot disappears and the pager may swipe again only on the gesture's last event.
            boolean lifted = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
            laser = lifted ? null : new float[]{event.getX(), event.getY()};
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(!lifted);
            }
            invalidate();
            return true;
        }
        // Stored points are in picture pixels, while the slop test below uses raw view
        // coordinates, so a tap is judged by how far the finger moved on screen.
        float[] point = toPicture(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The pager must not take a drag on the page as a swipe.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                downX = event.getX();
                downY = event.getY();
                moved = false;
                points.clear();
                points.add(point);
                break;
            case MotionEvent.ACTION_MOVE:
                // Once moved is set it stays set for the gesture, so coming back near the start
                // still counts as a drag.
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    moved = true;
                }
                points.add(point);
                // The eraser works as the finger goes, taking off at most one item per event.
                if (tool == ShapeDrawStyle.Eraser) {
                    erase(point);
                }
                break;
            case MotionEvent.ACTION_UP:
                points.add(point);
                if (tool == ShapeDrawStyle.Eraser) {
                    erase(point);
                } else if (moved && drawsStroke()) {
                    add(stroke());
                } else if (!moved) {
                    tap(event.getX(), event.getY(), point);
                }
                points.clear();
                break;
            case MotionEvent.ACTION_CANCEL:
                points.clear();
                break;
            default:
                break;
        }
        // A redraw after every event lets the stroke in progress follow the finger.
        invalidate();
        return true;
    }

    private void tap(float x, float y, float[] point) {
        if (pageControl == null) {
            return;
        }
        // With no signature yet, the host is asked to make one and nothing is placed; a later tap
        // places it once the host has a path.
        if (tool == ShapeDrawStyle.Signature) {
            String path = pageControl.getSignaturePath();
            if (path == null) {
                pageControl.editSignature();
            } else {
                addImage(path, point);
            }
        } else if (tool == ShapeDrawStyle.Text) {
            startText(x, y, point);
        } else if (tool == ShapeDrawStyle.AudioBubble) {
            // The point is kept until addBubble. Clearing bubbleEdited makes the editor's result a
            // new bubble rather than a replacement.
            bubbleAt = point;
            bubbleEdited = null;
            pageControl.createAudioBubble(new BubbleTagData(true));
        } else if (tool == ShapeDrawStyle.Image) {
            pageControl.pickImage();
        } else if (tool == ShapeDrawStyle.Select) {
            // The menu's kind is read from the start of the tag: a bubble group, a text element,
            // or anything else as Select.
            int index = hit(point);
            selected = index < 0 ? null : items.get(index);
            pageControl.hideSelectContextMenu();
            if (selected != null) {
                // The rect has no size; it only marks the tap point for placing the menu.
                pageControl.showSelectContextMenu(new RectF(x, y, x, y), selected.svgTag.startsWith(BUBBLE) ? ShapeDrawStyle.AudioBubble
                        : selected.svgTag.startsWith("<text") ? ShapeDrawStyle.Text : ShapeDrawStyle.Select, false);
            }
        }
    }

    /** Takes the selected item off the page. */
    public void deleteSelected() {
        // contains covers a selection already removed since it was selected, for example by undo
        // or the eraser.
        if (items.contains(selected)) {
            remove(items.indexOf(selected));
        }
        selected = null;
    }

    /** Draws the selected item over the others; a saved one is saved anew, as the latest. */
    public void bringSelectedToFront() {
        final Item item = selected;
        final int index = items.indexOf(item);
        selected = null;
        if (index < 0) {
            return;
        }
        // A fresh Item with no element id takes the old one's place. take then reports it as a new
        // tag and the old saved id as erased, which is how a saved element is moved to the top.
        final Item front = new Item(item.svgTag, null);
        items.remove(index);
        items.add(front);
        record(new UndoRedoManager.Action() {
            @Override
            public void undo() {
                items.remove(front);
                // min keeps the index in range if later changes have shortened the list.
                items.add(Math.min(index, items.size()), item);
                changed();
            }

            @Override
            public void redo() {
                // Redo takes the original out by reference and appends the same front object
                // again.
                items.remove(item);
                items.add(front);
                changed();
            }
        });
    }

    /**
     * Takes the selected text off the page to be typed again where it was, in its size and colour;
     * a selected bubble or tag opens in its editor, whose result takes its place.
     */
    public void editSelected() {
        Item item = selected;
        selected = null;
        // The bubble stays on the page until the editor returns. Its top left comes from the first
        // x and y attributes, which belong to the bubble's rect, because the escaped data-text
        // cannot hold a quote.
        if (items.contains(item) && item.svgTag.startsWith(BUBBLE)) {
            bubbleEdited = item;
            bubbleAt = new float[]{attribute(item.svgTag, "x"), attribute(item.svgTag, "y")};
            pageControl.editAudioBubble(bubble(item.svgTag));
            return;
        }
        if (!items.contains(item) || !item.svgTag.startsWith("<text")) {
            return;
        }
        // The text is removed as an undoable step before the box opens; finishing the text adds it
        // back as a new item.
        remove(items.indexOf(item));
        float size = attribute(item.svgTag, "font-size");
        // The stored y is the baseline, one font size below the top that startText expects. For
        // example, y 150 with font-size 42 gives a top of 108.
        float[] at = {attribute(item.svgTag, "x"), attribute(item.svgTag, "y") - size};
        // startText needs the view point to place the box and the picture point to store the text.
        float[] view = at.clone();
        pictureToView().mapPoints(view);
        startText(view[0], view[1], at);
        textTagData.mFontSize = size;
        // Only a six-digit fill colour is recognised; the outline, font and bold or italic style
        // go back to the defaults.
        Matcher fill = Pattern.compile(" fill=\"(#[0-9A-Fa-f]{6})\"").matcher(item.svgTag);
        if (fill.find()) {
            textTagData.mFontColor = Color.parseColor(fill.group(1));
        }
        setTextTagData(textTagData);
        // The body runs from the first closing bracket to the last closing text tag. Multi-line
        // text was written as consecutive text elements, so each boundary between them becomes a
        // newline again.
        String text = item.svgTag.substring(item.svgTag.indexOf('>') + 1, item.svgTag.lastIndexOf("</text>")).replaceAll("</text><text[^>]*>", "\n");
        textEdit.setText(htmlDecode(text));
    }

    /** The text that TextUtils.htmlEncode escaped, as it was. */
    private static String htmlDecode(String text) {
        // &amp; is decoded last, so text that held a literal &lt; (escaped as &amp;lt;) comes back
        // as &lt; rather than as a bracket.
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&#39;", "'").replace("&quot;", "\"").replace("&amp;", "&");
    }

    private static float attribute(String tag, String name) {
        // The leading space stops a longer name ending the same way from matching; for example,
        // the rect's rx is not taken for x. An absent or non-numeric attribute gives 0.
        Matcher matcher = Pattern.compile(" " + name + "=\"([-0-9.]+)\"").matcher(tag);
        return matcher.find() ? Float.parseFloat(matcher.group(1)) : 0;
    }

    public void deselect() {
        selected = null;
    }

    /**
     * Puts a picture on the page, its top left at the point given in the picture's pixels, or
     * centred for none; one larger than the page is shrunk to fit it.
     */
    public void addImage(String path, float[] at) {
        // A file that cannot be decoded adds nothing.
        Bitmap image = BitmapFactory.decodeFile(path);
        if (image == null) {
            return;
        }
        Bitmap page = pictureBitmap();
        if (page != null) {
            // The scale never exceeds 1, so small pictures keep their size. For example, a 2000 by
            // 1000 image on a 1000 by 1500 page scales by min(1, 0.5, 1.5) = 0.5 to 1000 by 500,
            // placed at (0, 500) when no point is given.
            float scale = Math.min(1, Math.min(page.getWidth() / (float) image.getWidth(), page.getHeight() / (float) image.getHeight()));
            // max 1 keeps a very thin image from scaling to zero pixels, which createScaledBitmap
            // rejects.
            image = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
                    Math.max(1, Math.round(image.getHeight() * scale)), true);
            if (at == null) {
                at = new float[]{(page.getWidth() - image.getWidth()) / 2f, (page.getHeight() - image.getHeight()) / 2f};
            }
        }
        // With no page picture, the image keeps its size and goes to the given point or the top
        // left.
        if (at == null) {
            at = new float[2];
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The picture is embedded whole as a base64 PNG data URI, so the tag no longer needs the
        // file.
        add(new Item(String.format(Locale.US, "<image x=\"%.1f\" y=\"%.1f\" width=\"%d\" height=\"%d\" href=\"data:image/png;base64,%s\"/>",
                at[0], at[1], image.getWidth(), image.getHeight(), Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)), null));
    }

    private void startText(float x, float y, float[] point) {
        // Any text box already open is committed first, so only one exists at a time.
        finishText();
        textAt = point;
        textTagData = new TextTagData();
        // The text starts in the pen colour chosen for the tool.
        textTagData.mFontColor = color();
        textEdit = new OutlinedEditText(getContext());
        textEdit.setBackgroundColor(0);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // In a FrameLayout the margins act as an offset from the layer's top left, placing the box
        // at the tapped view point.
        params.leftMargin = (int) x;
        params.topMargin = (int) y;
        addView(textEdit, params);
        textEdit.requestFocus();
        setTextTagData(textTagData);
        int[] location = new int[2];
        getLocationOnScreen(location);
        // The style picker is placed in screen coordinates: the layer's screen position plus the
        // tap.
        pageControl.showTextStyleSelectView(textTagData, location[0] + x, location[1] + y);
    }

    /** The style of the text being typed. */
    public void setTextTagData(TextTagData data) {
        // Ignored when no text is being typed. The style is shown on the box now and used for the
        // stored text when finishText runs.
        if (textEdit == null || data == null) {
            return;
        }
        textTagData = data;
        textEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, data.mFontSize);
        textEdit.setTypeface(data.getTypeface());
        // A null colour leaves the box's current colour as it is.
        if (data.mFontColor != null) {
            textEdit.setFontColor(data.mFontColor);
        }
        if (data.mOutlineColor != null) {
            textEdit.setOutlineColor(data.mOutlineColor);
        }
        textEdit.setStrokeWidth(data.mStrokeWidth);
    }

    /** Puts the typed text on the page; nothing is added for an empty text. */
    public void finishText() {
        if (textEdit == null) {
            return;
        }
        // Surrounding whitespace is dropped, so a text of only spaces counts as empty.
        String text = textEdit.getText().toString().trim();
        removeView(textEdit);
        textEdit = null;
        if (!text.isEmpty()) {
            // textAt is the top, so the first baseline goes one font size below it, the step
            // editSelected reverses.
            add(text(text, textAt[0], textAt[1] + textTagData.mFontSize, textTagData, null));
        }
    }

    /**
     * Puts the bubble made by the bubble editor where the bubble tool was tapped, or in place of the
     * bubble edited, with its data and its voice.
     */
    public void addBubble(BubbleTagData data) {
        if (bubbleAt == null || data == null) {
            return;
        }
        // -1 when no bubble was being edited, or when it has since left the list; the result is
        // then added as a new bubble.
        final int edited = items.indexOf(bubbleEdited);
        bubbleEdited = null;
        float size = data.mFontSize;
        String text = label(data);
        String[] lines = text.split("\n");
        int longest = 0;
        for (String line : lines) {
            longest = Math.max(longest, line.length());
        }
        // The box size is estimated from character counts. For example, size 42 and a longest line
        // of 10 characters give a width of max(168, 10 × 42 × 0.6 + 42) = 294, and two lines give
        // a height of (0.8 + 2.4) × 42 = 134.4.
        float width = Math.max(4 * size, longest * size * 0.6f + size);
        RectF box = new RectF(bubbleAt[0], bubbleAt[1], bubbleAt[0] + width, bubbleAt[1] + (0.8f + 1.2f * lines.length) * size);
        // The whole voice file goes into the tag; a file that cannot be read leaves the bubble
        // without a voice.
        String voice = data.mVoicePath == null ? null : read(data.mVoicePath);
        // This writes the attributes in the order BUBBLE_DATA expects. The text is escaped so its
        // quotes cannot end the attribute. The frame's stroke uses the font colour, or the pen
        // colour when none is set.
        String frame = String.format(Locale.US, "%s\"%b\" data-index=\"%d\" data-flip=\"%b\" data-text=\"%s\"%s>"
                        + "<rect x=\"%.1f\" y=\"%.1f\" width=\"%.1f\" height=\"%.1f\" rx=\"%.1f\" fill=\"#FFFFFF\" stroke=\"%s\" stroke-width=\"2\"/>",
                BUBBLE, data.mIsBubble, data.mResIndex, data.mIsFlip, TextUtils.htmlEncode(data.mTextString == null ? "" : data.mTextString),
                voice == null ? "" : " data-voice=\"data:audio/3gpp;base64," + voice + "\"",
                box.left, box.top, box.width(), box.height(), size / 2, hex(data.mFontColor == null ? color() : data.mFontColor));
        // Cleared before the item is built, so a repeated call without a new tap does nothing.
        bubbleAt = null;
        // Any text elements follow the rect inside the group, indented half a size, with the first
        // baseline 1.4 sizes below the box top; the group is closed here.
        final Item bubble = new Item((text.isEmpty() ? frame : text(text, box.left + size / 2, box.top + 1.4f * size, data, frame).svgTag) + "</g>", null);
        if (edited < 0) {
            add(bubble);
            return;
        }
        // An edited bubble is replaced in place, so it keeps its drawing order, and the swap is
        // recorded for undo.
        final Item item = items.set(edited, bubble);
        record(new UndoRedoManager.Action() {
            @Override
            public void undo() {
                items.set(edited, item);
                changed();
            }

            @Override
            public void redo() {
                items.set(edited, bubble);
                changed();
            }
        });
    }

    /** What a bubble shows: its text; a tag's word before it; "Voice" for a voice alone. */
    private String label(BubbleTagData data) {
        // For example, a tag with index 2 and text "fix" shows the Warning string, a colon and
        // fix. A voice-only bubble with empty text shows the Voice string.
        String text = data.mTextString == null ? "" : data.mTextString.trim();
        if (!data.mIsBubble && data.mResIndex > 0 && data.mResIndex < TAG_WORDS.length) {
            String word = getResources().getString(TAG_WORDS[data.mResIndex]);
            text = text.isEmpty() ? word : word + ": " + text;
        }
        return text.isEmpty() && data.mIsVoice ? getResources().getString(R.string.Voice) : text;
    }

    /** The file's bytes in base64, or null. */
    private static String read(String path) {
        // The whole file is read at once, and try-with-resources closes it on success or failure.
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] bytes = new byte[(int) file.length()];
            file.readFully(bytes);
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (IOException e) {
            logger.error("read(), path={}", path, e);
            return null;
        }
    }

    /** The bubble or tag a tag holds, its voice written to a file to be played or edited. */
    private BubbleTagData bubble(String svgTag) {
        // Null when the tag does not start in the form addBubble writes, since the pattern is
        // anchored at the start.
        Matcher matcher = BUBBLE_DATA.matcher(svgTag);
        if (!matcher.find()) {
            return null;
        }
        BubbleTagData data = new BubbleTagData(Boolean.parseBoolean(matcher.group(1)));
        data.mResIndex = Integer.parseInt(matcher.group(2));
        data.mIsFlip = Boolean.parseBoolean(matcher.group(3));
        data.mTextString = htmlDecode(matcher.group(4));
        // The font size and colour come from the first text element in the group; a bubble without
        // text keeps the defaults.
        int text = svgTag.indexOf("<text");
        if (text >= 0) {
            data.mFontSize = attribute(svgTag.substring(text), "font-size");
            Matcher fill = Pattern.compile(" fill=\"(#[0-9A-Fa-f]{6})\"").matcher(svgTag.substring(text));
            if (fill.find()) {
                data.mFontColor = Color.parseColor(fill.group(1));
            }
        }
        if (matcher.group(5) != null) {
            data.mIsVoice = true;
            // The file name comes from the hash of the base64 text, so the same voice maps to the
            // same cache file and is overwritten rather than added again.
            File voice = new File(getContext().getCacheDir(), "voice" + Integer.toHexString(matcher.group(5).hashCode()) + ".3gp");
            try (FileOutputStream out = new FileOutputStream(voice)) {
                out.write(Base64.decode(matcher.group(5), Base64.DEFAULT));
                data.mVoicePath = voice.getAbsolutePath();
            } catch (IOException e) {
                logger.error("bubble(), voice={}", voice, e);
            }
        }
        return data;
    }

    /**
     * A tap on a saved bubble or tag while no tool is in use shows its text and plays its voice,
     * the play indicator over it while it plays; false when there is none there.
     */
    public boolean tapBubble(float x, float y, List<BinderPageElement> saved) {
        // Only the saved elements passed in are tested, not what is being drawn now.
        if (pageControl == null || saved == null) {
            return false;
        }
        List<Item> bubbles = new ArrayList<>();
        for (BinderPageElement element : saved) {
            if (element.getSvgTag() != null && element.getSvgTag().startsWith(BUBBLE)) {
                bubbles.add(new Item(element.getSvgTag(), element.getId()));
            }
        }
        // Later saved bubbles are hit first, since they are drawn on top.
        int index = hit(bubbles, toPicture(x, y));
        if (index < 0) {
            return false;
        }
        String tag = bubbles.get(index).svgTag;
        BubbleTagData data = bubble(tag);
        // The first x, y, width and height in the tag belong to the bubble's rect; the box is then
        // mapped to view coordinates.
        final RectF box = new RectF(attribute(tag, "x"), attribute(tag, "y"), 0, 0);
        box.right = box.left + attribute(tag, "width");
        box.bottom = box.top + attribute(tag, "height");
        pictureToView().mapRect(box);
        int[] location = new int[2];
        getLocationOnScreen(location);
        pageControl.showBubbleText(label(data), location[0] + box.centerX(), location[1] + box.top, data.mFontColor,
                data.mFontSize, data.mOutlineColor, data.mStrokeWidth, data.getTypeface());
        // Any earlier voice is stopped and its indicator hidden before the new one starts.
        if (player != null) {
            player.release();
            pageControl.showBubblePlayIndicator(false, box);
        }
        player = null;
        if (data.mVoicePath == null) {
            return true;
        }
        // try-with-resources closes the stream after start; the player works from the descriptor
        // it was given.
        try (FileInputStream in = new FileInputStream(data.mVoicePath)) {
            final MediaPlayer playing = new MediaPlayer();
            playing.setDataSource(in.getFD());
            playing.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    // Only the current player clears the field and the indicator, so a voice
                    // replaced earlier does not hide the new one's indicator.
                    if (player == playing) {
                        player = null;
                        pageControl.showBubblePlayIndicator(false, box);
                    }
                }
            });
            // prepare blocks until the file is ready; a failure is logged, and the tap still
            // counts as handled.
            playing.prepare();
            playing.start();
            player = playing;
            pageControl.showBubblePlayIndicator(true, box);
        } catch (IOException | RuntimeException e) {
            logger.error("tapBubble(), voice={}", data.mVoicePath, e);
        }
        return true;
    }

    /** A voice still playing when the page goes stops. */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releasing the player here ends playback, so it does not outlive the page.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private Item text(String text, float x, float baseline, TextTagData data, String before) {
        // Each line becomes its own text element, with the baseline 1.2 sizes lower each time. The
        // recursion builds the first line and passes it as the prefix for the rest. For example,
        // size 40 and baseline 100 give two lines at 100 and 148.
        int end = text.indexOf('\n');
        if (end >= 0) {
            return text(text.substring(end + 1), x, baseline + 1.2f * data.mFontSize, data, text(text.substring(0, end), x, baseline, data, before).svgTag);
        }
        StringBuilder tag = new StringBuilder(before == null ? "" : before);
        // Locale.US keeps a dot as the decimal mark, which SVG needs and which the attribute
        // pattern reads back.
        tag.append(String.format(Locale.US, "<text x=\"%.1f\" y=\"%.1f\" font-size=\"%.1f\" fill=\"%s\"",
                x, baseline, data.mFontSize, hex(data.mFontColor == null ? 0xff000000 : data.mFontColor)));
        if (data.mOutlineColor != null) {
            tag.append(String.format(Locale.US, " stroke=\"%s\" stroke-width=\"%.1f\"",
                    hex(data.mOutlineColor), data.mStrokeWidth));
        }
        // The text is HTML-escaped so markup characters in it cannot break the tag; htmlDecode
        // reverses this.
        tag.append('>').append(TextUtils.htmlEncode(text)).append("</text>");
        return new Item(tag.toString(), null);
    }

    /** The stroke or shape of the points drawn, as an SVG tag. */
    private Item stroke() {
        // Needs at least one point. Callers use it only after a drag, or with more than one point.
        float[] first = points.get(0);
        float[] last = points.get(points.size() - 1);
        float width = width();
        String paint = String.format(Locale.US,
                " fill=\"none\" stroke=\"%s\" stroke-width=\"%.1f\" stroke-linecap=\"round\" stroke-linejoin=\"round\"%s/>",
                hex(color()), width, tool == ShapeDrawStyle.Highlight ? " stroke-opacity=\"0.5\"" : "");
        // Rect and ellipse use only the box spanned by the first and last points, not the points
        // in between.
        RectF bounds = new RectF(first[0], first[1], first[0], first[1]);
        bounds.union(last[0], last[1]);
        StringBuilder tag = new StringBuilder();
        // Freehand and highlight keep every point; highlight is the same line at half opacity.
        if (tool == ShapeDrawStyle.Points || tool == ShapeDrawStyle.Highlight) {
            tag.append("<polyline points=\"");
            for (float[] p : points) {
                tag.append(String.format(Locale.US, "%.1f,%.1f ", p[0], p[1]));
            }
            tag.append('"');
        } else {
            if (tool == ShapeDrawStyle.Rect) {
                tag.append(String.format(Locale.US, "<rect x=\"%.1f\" y=\"%.1f\" width=\"%.1f\" height=\"%.1f\"",
                        bounds.left, bounds.top, bounds.width(), bounds.height()));
            } else if (tool == ShapeDrawStyle.Ellipse) {
                tag.append(String.format(Locale.US, "<ellipse cx=\"%.1f\" cy=\"%.1f\" rx=\"%.1f\" ry=\"%.1f\"",
                        bounds.centerX(), bounds.centerY(), bounds.width() / 2, bounds.height() / 2));
            } else {
                tag.append(String.format(Locale.US, "<path d=\"M%.1f,%.1f L%.1f,%.1f",
                        first[0], first[1], last[0], last[1]));
                if (tool == ShapeDrawStyle.ArrowLine) {
                    // Two barbs at the end, 30 degrees off the line, four widths long.
                    double angle = Math.atan2(last[1] - first[1], last[0] - first[0]);
                    // For example, a line going right (angle 0) with width 4 gets barbs 16 long,
                    // ending up-left and down-left of the end point.
                    float barb = 4 * width;
                    for (double side : new double[]{Math.PI / 6, -Math.PI / 6}) {
                        tag.append(String.format(Locale.US, " M%.1f,%.1f L%.1f,%.1f", last[0], last[1],
                                last[0] - barb * Math.cos(angle + side), last[1] - barb * Math.sin(angle + side)));
                    }
                }
                tag.append('"');
            }
        }
        // The shared paint attributes close the tag, so every shape is an outline in the pen
        // colour and width.
        return new Item(tag.append(paint).toString(), null);
    }

    private static String hex(int color) {
        // Alpha is dropped and only the low 24 bits are written; for example, 0xff0066DE becomes
        // #0066DE.
        return String.format("#%06X", color & 0xFFFFFF);
    }

    private void add(final Item item) {
        // The item is added before recording; record then redraws and refreshes the undo buttons.
        items.add(item);
        record(new UndoRedoManager.Action() {
            @Override
            public void undo() {
                // Undo and redo find the item by reference, so they still work after other items
                // have moved around it; redo appends it at the end.
                items.remove(item);
                changed();
            }

            @Override
            public void redo() {
                items.add(item);
                changed();
            }
        });
    }

    /** Takes off the latest item with ink within the eraser's reach of the point. */
    private void erase(float[] point) {
        int index = hit(point);
        if (index >= 0) {
            remove(index);
        }
    }

    /** The index of the latest item with ink within the eraser's reach of the point, or -1. */
    private int hit(float[] point) {
        return hit(items, point);
    }

    private static int hit(List<Item> items, float[] point) {
        // The probe is a 25 by 25 pixel square centred on the point.
        int size = 2 * ERASER_REACH + 1;
        int[] pixels = new int[size * size];
        // Newest first, so the item drawn on top is the one hit.
        for (int i = items.size() - 1; i >= 0; i--) {
            final Item item = items.get(i);
            Bitmap probe = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(probe);
            // Shifting the canvas puts the point at the probe's centre before the item is drawn.
            canvas.translate(ERASER_REACH - point[0], ERASER_REACH - point[1]);
            draw(canvas, item.svgTag);
            probe.getPixels(pixels, 0, size, 0, 0, size, size);
            probe.recycle();
            boolean inked = false;
            // Any non-transparent pixel counts, so a bubble's filled rect is hit anywhere inside
            // it, while an outline shape is hit only near its line.
            for (int pixel : pixels) {
                inked |= pixel != 0;
            }
            if (inked) {
                return i;
            }
        }
        return -1;
    }

    private void remove(final int index) {
        // The item and its index are kept so undo puts it back in place, clamped to the list's
        // current size.
        final Item item = items.remove(index);
        record(new UndoRedoManager.Action() {
            @Override
            public void undo() {
                items.add(Math.min(index, items.size()), item);
                changed();
            }

            @Override
            public void redo() {
                items.remove(item);
                changed();
            }
        });
    }

    private void record(UndoRedoManager.Action action) {
        // Every layer shares one UndoRedoManager instance, and the action is recorded after its
        // change has been made.
        UndoRedoManager.getInstance().record(action);
        changed();
    }

    private void changed() {
        invalidate();
        if (pageControl != null) {
            pageControl.setUndoEnabled(UndoRedoManager.getInstance().canUndo());
            pageControl.setRedoEnabled(UndoRedoManager.getInstance().canRedo());
        }
    }

    /** Shows a saved element of the page, which can then be erased. */
    public void addSaved(String elementId, String svgTag) {
        // Saved items are not recorded for undo, because the page already has them.
        items.add(new Item(svgTag, elementId));
        // The id is also kept outside items, so erasing the item leaves a trace for take.
        savedIds.add(elementId);
        invalidate();
    }

    /**
     * Hands over what is to be saved: the tags of what was drawn and the ids of the saved elements
     * erased; then forgets all it shows and its undo and redo.
     */
    public void take(List<String> newTags, List<String> erasedIds) {
        // Text still being typed is committed first, so it is among the new tags.
        finishText();
        // For example, saved ids a and b with only b still shown give erased a, and a new stroke
        // goes to newTags. Both lists are added to, not replaced.
        erasedIds.addAll(savedIds);
        for (Item item : items) {
            if (item.elementId == null) {
                newTags.add(item.svgTag);
            } else {
                erasedIds.remove(item.elementId);
            }
        }
        items.clear();
        savedIds.clear();
        selected = null;
        // The undo history is cleared because its actions refer to items that are now gone.
        UndoRedoManager.getInstance().clear();
        changed();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Items are drawn in picture pixels through the picture's mapping. The canvas is then
        // restored for the laser dot, which is in view coordinates.
        int saved = canvas.save();
        canvas.concat(pictureToView());
        List<String> tags = new ArrayList<>();
        for (Item item : items) {
            tags.add(item.svgTag);
        }
        // The stroke in progress is drawn as a preview, using the same tag builder that adds it on
        // lift.
        if (points.size() > 1 && drawsStroke()) {
            tags.add(stroke().svgTag);
        }
        for (String tag : tags) {
            draw(canvas, tag);
        }
        canvas.restoreToCount(saved);
        if (laser != null && tool == ShapeDrawStyle.LaserPointer) {
            Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
            dot.setColor(Color.RED);
            // The dot's radius is 6 density-independent pixels, scaled by the screen density.
            canvas.drawCircle(laser[0], laser[1], 6 * getResources().getDisplayMetrics().density, dot);
        }
    }

    private static void draw(Canvas canvas, String svgTag) {
        try {
            // Each tag is parsed again on every draw. A tag that fails is logged and skipped, so
            // one bad item does not stop the others from drawing.
            for (SvgElement element : SvgParser.parse(svgTag).getElements()) {
                element.draw(canvas);
            }
        } catch (Exception e) {
            logger.error("draw(), tag={}", svgTag, e);
        }
    }
}
