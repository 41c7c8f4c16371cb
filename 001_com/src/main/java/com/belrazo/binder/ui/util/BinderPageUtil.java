/*
 * Static helpers that classify pages by integer type code and turn pages into drawable output. The
 * capability checks each compare getType() against a fixed set of codes, while isReady and
 * isDrawable gate rendering. renderPage produces a white or decoded background bitmap and passes
 * it to drawPageWithAnnotations, which draws each element's SVG through drawElement. The location
 * helpers parse a "geo_location" JSON tag and read its "address" entry.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.TextUtils;

import com.am.svg.SvgElement;
import com.am.svg.SvgImage;
import com.am.svg.parser.SvgParser;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.task.ImageProcessor;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Binder Page Util
 *
 */
public class BinderPageUtil {
    private static Logger logger = LoggerFactory.getLogger(BinderPageUtil.class);

    private BinderPageUtil() {
    }

    /**
     * Builds a white rectangle sized like the page and scaled to fit MAX_IMG_SIZE_PAGE_THUMBNAIL,
     * read as [width, height]; a null page gives null.
     */
    public static Drawable createWhiteboardHolder(BinderPage page) {
        if (page == null) {
            return null;
        }
        ShapeDrawable content = new ShapeDrawable(new RectShape());
        content.setPadding(new Rect());
        int width = (int) page.getWidth();
        int height = (int) page.getHeight();
        // A page whose truncated width or height is zero or negative gets only the white paint,
        // with no intrinsic size.
        if (height > 0 && width > 0) {
            // set ratio on width and height
            if (height < AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[1]
                    && width < AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[0]) {
                content.setIntrinsicWidth(width);
                content.setIntrinsicHeight(height);
            } else if (height / width
                    > AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[1]
                    / AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[0]) {
                // Taken when the integer ratio height/width exceeds the bound's integer ratio.
                // With a 300x400 bound, a 600x1200 page gives 2 > 1, so the result is 400 high and
                // 400*600/1200 = 200 wide.
                content.setIntrinsicWidth(
                        AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[1] * width / height);
                content.setIntrinsicHeight(AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[1]);
            } else {
                // Here width is pinned to the bound and height is scaled. With a 300x400 bound, a
                // 900x600 page gives 0 > 1 false, so the result is 300 wide and 300*600/900 = 200
                // high.
                content.setIntrinsicWidth(AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[0]);
                content.setIntrinsicHeight(
                        AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[0] * height / width);
            }
        }
        content.getPaint().setColor(Color.WHITE);

        return content;
    }

    /**
     * Check file if support showing annotation
     *
     * @param page BinderPage
     */
    public static boolean isAnnotationAvailable(BinderPage page) {
        if (page == null) {
            return false;
        }
        int pageType = page.getType();
        // Every code except these six allows annotation, so unknown codes count as available.
        boolean isAvailable = !(pageType == 70
                || pageType == 40 || pageType == 60
                || pageType == 30 || pageType == 80
                || pageType == 90);
        return isAvailable;
    }

    /**
     * Check file if support laser or not
     *
     * @param page BinderPage
     */
    public static boolean isLaserAvailable(BinderPage page) {
        if (page == null) {
            return false;
        }
        int pageType = page.getType();
        // Uses the same exclusions as isAnnotationAvailable plus 20, so laser is never available
        // where annotation is not.
        boolean isAvailable =
                !(pageType == 70 || pageType == 40
                        || pageType == 60
                        || pageType == 20 || pageType == 30
                        || pageType == 80
                        || pageType == 90);
        return isAvailable;
    }

    /**
     * True only for a non-empty list in which every page passes the single-page canSaveToAlbum
     * check; a null or empty list gives false.
     */
    public static boolean canSaveToAlbum(List<BinderPage> pages) {
        if (pages == null || pages.size() == 0) {
            return false;
        }

        for (BinderPage page : pages) {
            if (!canSaveToAlbum(page)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Only type 90 yields an address, taken from the JSON in the "geo_location" tag. Missing tags,
     * an empty tag or unparsable JSON are logged and give null.
     */
    public static String getGeoLocationAddress(BinderPage page) {
        if (page == null) {
            return null;
        }
        int type = page.getType();
        if (type == 90) {
            Map<String, String> pageTags = page.getPageTags();
            if (pageTags == null) {
                logger.error("page.getPageTags() null ");
                return null;
            }
            String geoLocation = pageTags.get("geo_location");
            if (TextUtils.isEmpty(geoLocation)) {
                logger.error("getLocation() geoLocation null ");
                return null;
            }

            Map<String, Object> map = JSONUtil.parse(geoLocation);
            if (map == null) {
                logger.error("getLocation() map null ");
                return null;
            }

            return (String) map.get("address");
        }

        return null;
    }

    /**
     * Codes 20 and 70 share the Note string; any other code, or a null page, gives an empty
     * string.
     */
    public static String getDefaultFileName(BinderPage page) {
        if (page == null) {
            return "";
        }
        String fileName = "";
        int type = page.getType();
        if (type == 60) {
            fileName = ApplicationDelegate.getString(R.string.Web_Page);
        } else if (type == 0) {
            fileName = ApplicationDelegate.getString(R.string.Whiteboard);
        } else if (type == 20) {
            fileName = ApplicationDelegate.getString(R.string.Note);
        } else if (type == 10) {
            fileName = ApplicationDelegate.getString(R.string.Image_File);
        } else if (type == 30) {
            fileName = ApplicationDelegate.getString(R.string.Video_File);
        } else if (type == 50) {
            fileName = ApplicationDelegate.getString(R.string.PDF_File);
        } else if (type == 70) {
            fileName = ApplicationDelegate.getString(R.string.Note);
        }
        return fileName;
    }

    /**
     * Does nothing when getGeoLocationAddress finds no address, which is the case for any type
     * other than 90.
     */
    public static void onCopyAddress(BinderPage page) {
        if (page == null) {
            return;
        }
        String address = getGeoLocationAddress(page);
        if (address == null) {
            return;
        }
        ClipboardUtil.copyToClipboard(ApplicationDelegate.getContext(), address);
        UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
    }

    public static boolean canRotate(BinderPage page) {
        if (page == null) {
            return false;
        }
        int pageType = page.getType();
        // The seven listed codes cannot rotate; all other codes, including 10, 50 and 90, can.
        boolean isRotatable =
                !(pageType == 70 || pageType == 0
                        || pageType == 40
                        || pageType == 60 || pageType == 20
                        || pageType == 30 || pageType == 80);
        return isRotatable;
    }

    /**
     * if the file can save to device
     *
     * @param page BinderPage
     */
    public static boolean canSaveToAlbum(BinderPage page) {
        if (page == null) {
            return false;
        }
        int type = page.getType();
        // Every code outside these five, unknown ones included, returns false.
        if (type == 10 || type == 30
                || type == 70 || type == 50
                || type == 0) {
            return true;
        }
        return false;
    }

    public static boolean hasElements(BinderPage page) {
        if (page == null) {
            return false;
        }
        return page.getElementCount() > 0;
    }

    /**
     * A page takes its owning file's name and a file its own name; other entities, or a page
     * without a file, give null.
     */
    public static String getPageName(EntityBase entity) {
        if (entity == null) {
            return null;
        }
        String pageName = null;
        if (entity instanceof BinderPage) {
            BinderFile file = ((BinderPage) entity).getFile();
            if (file != null) {
                pageName = file.getName();
            }
        } else if (entity instanceof BinderFile) {
            pageName = ((BinderFile) entity).getName();
        }
        return pageName;
    }

    // render page to bitmap
    public static Bitmap renderPage(PageElementsDataProvider dataProvider, BinderPage page,
                                    boolean drawAnnotation) {
        // Returns null if either argument is null; annotations are added only when drawAnnotation
        // is set and the type allows it.
        if (dataProvider == null) {
            return null;
        }

        if (page == null) {
            return null;
        }

        Bitmap bitmap = null;
        // Type 0 has no background image, so a bitmap of the page's truncated size is filled
        // white. A non-positive size makes createBitmap throw, and the catch turns that into null.
        if (page.getType() == 0) {
            try {
                bitmap = Bitmap.createBitmap((int) page.getWidth(), (int) page.getHeight(),
                        Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE); // clear to white
                drawPageWithAnnotations(bitmap, dataProvider, page, drawAnnotation);
            } catch (Throwable t) {
                logger.error("Error when draw image.{}", t);
                bitmap = null;
            }
        } else {
            // Other types need a non-empty background path and isReady to pass, otherwise null is
            // returned. Any decode or drawing failure, out-of-memory errors included, also yields
            // null.
            String path = page.getBackgroundPath();
            if (!TextUtils.isEmpty(path) && isReady(page)) {
                try {
                    // decode image
                    bitmap = ImageResizer.decodeFile(path, (int) page.getWidth(),
                            (int) page.getHeight(), true);
                    drawPageWithAnnotations(bitmap, dataProvider, page, drawAnnotation);
                } catch (Throwable t) {
                    logger.error("Error when draw image.{}", t);
                    bitmap = null;
                }
            }
        }
        return bitmap;
    }

    private static void drawPageWithAnnotations(Bitmap bitmap,
                                                PageElementsDataProvider dataProvider, BinderPage page, boolean drawAnnotation) {
        if (bitmap == null) {
            return;
        }

        if (page == null || dataProvider == null) {
            return;
        }
        // Draw page with annotations
        Canvas canvas = new Canvas(bitmap);
        // Elements are drawn only for the codes isDrawable accepts. They are drawn in list order,
        // so later elements paint over earlier ones.
        if (isDrawable(page) && drawAnnotation) {
            List<BinderPageElement> elements = dataProvider.getPageElements(page);
            if (elements != null) {
                for (BinderPageElement e : elements) {
                    drawElement(canvas, e);
                }
            }
        }

        // The rotation is reduced modulo 360, so 450 becomes 90 and 360 becomes 0 and is skipped.
        // Java's remainder keeps the sign, so -90 stays -90.
        long rotation = page.getRotation();
        // adjust the rotation degree
        rotation = rotation % 360;
        if (rotation != 0) { // NOT rotate 0 or 360
            canvas.rotate(rotation);
        }
    }

    /**
     * Parses the element's own SVG markup afresh on each call and draws every shape it contains.
     */
    private static void drawElement(Canvas canvas, BinderPageElement element) {
        if (element == null) {
            return;
        }

        try {
            SvgImage svgImage = SvgParser.parse(element.getSvgTag()); // parse svg tag
            List<SvgElement> svgElement = svgImage.getElements();
            for (SvgElement e : svgElement) {
                e.draw(canvas);
            }
        } catch (XmlPullParserException e) {
            // A malformed or unreadable tag is printed and that element is skipped; the caller
            // then moves on to the next element.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * is file completed from server
     *
     * @param page BinderPage
     */
    public static boolean isReady(BinderPage page) {
        if (null == page) {
            return false;
        }

        String path = null;
        int type = page.getType();
        // Types 10 and 50 need a background path, and types 20, 30, 40 and 70 need a vector path.
        // Any other code needs no download and counts as ready.
        switch (type) {
            case 10:
            case 50:
                path = page.getBackgroundPath();
                return !org.apache.commons.lang3.StringUtils.isEmpty(path);
            case 20:
            case 30:
            case 40:
            case 70:
                path = page.getVectorPath();
                if (path == null || path.isEmpty()) {
                    return false;
                } else {
                    return true;
                }
            default:
                // no resource download
                return true;
        }
    }

    /**
     * page can draw annotation or not
     *
     * @param page
     */
    public static boolean isDrawable(BinderPage page) {
        if (null == page) {
            return false;
        }
        // Only codes 0, 10 and 50 accept drawn annotations; renderPage checks this before painting
        // elements.
        int type = page.getType();
        switch (type) {
            case 0:
            case 10:
            case 50:
                return true;
            default:
                return false;
        }
    }

    /**
     * True only for a non-empty list whose pages all share one type code; a null or empty list
     * gives false.
     */
    public static boolean canOpenIn(List<BinderPage> pages) {
        if (pages == null) {
            return false;
        }

        if (pages.size() == 0) {
            return false;
        }

        boolean canOpenIn = true;
        // -1 means no type has been seen yet. For the types 10, 10, 50, the stored 10 mismatches
        // at the third page and the method returns false.
        int type = -1;
        for (BinderPage page : pages) {
            if (type == -1) {
                type = page.getType();
            } else {
                if (type != page.getType()) {
                    canOpenIn = false;
                    break;
                }
            }
        }
        return canOpenIn;
    }

    public static boolean hasAnnotations(PageElementsDataProvider dataProvider,
                                         List<BinderPage> pages) {
        if (dataProvider == null) {
            return false;
        }

        if (pages == null) {
            return false;
        }

        for (int i = 0; i < pages.size(); i++) {
            if (hasAnnotations(dataProvider, pages.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * check page has annotation or not
     *
     * @param page BinderPage
     */
    public static boolean hasAnnotations(PageElementsDataProvider dataProvider, BinderPage page) {
        if (dataProvider == null) {
            return false;
        }
        if (page == null) {
            return false;
        }

        // The provider's list must be non-null because size() is called on it directly; a single
        // element counts as an annotation.
        List<BinderPageElement> pageElements = dataProvider.getPageElements(page);
        if (pageElements.size() > 0) { // found annotation
            return true;
        }
        return false;
    }

    /**
     * Falls back to the localized Location string in square brackets when the tag, its JSON or the
     * address is missing or empty; info.tags must be non-null.
     */
    public static String getGeoLocationFileDefaultName(ImageProcessor.BitmapInfo info, Context context) {
        String name = null;
        String geoData = info.tags.get("geo_location");
        if (geoData != null) {
            Map<String, Object> map = JSONUtil.parse(geoData);
            if (map != null) {
                name = (String) map.get("address");
            }
        }

        if (TextUtils.isEmpty(name)) {
            name = "[" + context.getString(R.string.Location) + "]";
        }
        return name;
    }
}
