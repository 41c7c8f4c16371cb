/*
 * Resolves the app's branding colors, color filters, a selected-item badge and product wording
 * from organization tags, falling back to resource defaults. One lazily created shared instance
 * holds all state; until initialize() runs, the interactor is null and every default color is 0.
 * Each color getter re-reads its tag on every call, parses it with Color.parseColor and rebuilds
 * its cached ColorFilter or Drawable only when the resolved color differs from the last one.
 * Wording tags hold JSON maps from language to text, which getBrandingString uses to fill {{...}}
 * placeholders; cleanup() clears them and marks them dirty so the next substitution reloads them.
 */
package com.belrazo.binder.ui.branding;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.interactor.BrandingInteractor;
import com.belrazo.binder.model.interactor.BrandingInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.utils.ColorUtils;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.UIDevice;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every tag-based color getter follows the same steps: read the tag unless offline branding is on
 * or the interactor is null, use a default for a null or empty value, and otherwise parse the
 * text.
 */
public class OrgBranding {
    private static final Logger logger = LoggerFactory.getLogger(OrgBranding.class);

    private static OrgBranding instance;

    /**
     * When true, no getter consults the interactor, so colors come only from resource defaults and
     * wording tags are never read. It is set once in initialize from a feature flag.
     */
    private boolean offlineBrandingEnabled;
    /**
     * Read by isNavCustomizeEnabled only when tags are not read, that is, in offline mode or
     * before an interactor exists.
     */
    private boolean navCustomizeEnabled;

    /**
     * Created in initialize. While it is null, every getter behaves as in offline mode. cleanup
     * calls its cleanup but keeps the reference.
     */
    private BrandingInteractor brandingInteractor;

    /** Default values if no customization attribute in the tag */
    private int defaultBrandingColor;
    private int defaultBrandingForegroundColor;
    private int defaultMeetColor;
    private int defaultMeetForegroundColor;
    private int defaultFavoriteColor;
    private int defaultNavBgColor;
    private int defaultNavFgColor;

    /** Custom color */
    private int brandingColor;
    private int brandingForegroundColor;
    private int meetColor;
    private int meetForegroundColor;
    private int favoriteColor;
    private int errorColor;
    private int navBgColor;
    private int navFgColor;
    /**
     * Each cached filter is rebuilt by its getter only when the resolved color differs from the
     * matching last* field below, so unchanged tags return the same object.
     */
    private ColorFilter brandingColorFilter;
    private ColorFilter brandingForegroundColorFilter;
    private ColorFilter lightBrandingColorFilter;
    private ColorFilter favoriteColorFilter;
    private ColorFilter meetColorFilter;
    private ColorFilter meetForegroundColorFilter;
    private ColorFilter navFgColorFilter;
    /**
     * Fixed filter. The multiply 0xFF000000 zeroes every RGB channel and the add 0x888888 sets
     * each channel to 0x88, so any pixel becomes mid gray while keeping its own alpha.
     */
    private ColorFilter disabledColorFilter = new LightingColorFilter(0xFF000000, 0x888888);

    /**
     * The badge bitmap that getSelectedDrawable caches. It is redrawn only when the branding color
     * differs from lastSelectedColor.
     */
    private Drawable selectedDrawable;

    /** Tracks last value so we can detect a change. */
    private String lastBinderWording;
    private String lastBindersWording;
    private String lastMeetWording;
    /**
     * Each last*Color belongs to exactly one filter or drawable getter. B_Branding_Color is
     * therefore compared separately for the plain filter, the light filter and the selected badge,
     * and each cache can change on its own.
     */
    private int lastBrandingColor;
    private int lastBrandingForegroundColor;
    private int lastLightBrandingColor;
    private int lastFavoriteColor;
    private int lastMeetColor;
    private int lastMeetForegroundColor;
    private int lastNavFgColor;
    private int lastSelectedColor;
    /**
     * Set by loadDefaultWording. language is the only key getBrandingString looks up, while the
     * get*Wording methods take the language as a parameter.
     */
    private String applicationName;
    private String language;
    /**
     * Resource wording used by getBrandingString when a map has no entry for the current language.
     */
    private String binderWord;
    private String bindersWord;
    private String meetWord;
    /** Custom wording keyed by language */
    private Map<String, String> binderWordings = new HashMap<>();

    /**
     * Filled from W_Binders and W_Meet, in the same way binderWordings is filled from W_Binder.
     */
    private Map<String, String> bindersWordings = new HashMap<>();
    private Map<String, String> meetWordings = new HashMap<>();

    /**
     * Set only by cleanup. getBrandingString reloads all three maps while it is true and then
     * clears it; the get*Wording methods reload on every call regardless.
     */
    private boolean wordingDirty;

    /**
     * Private, so getInstance is the only way to obtain the object. Nothing is read from resources
     * until initialize runs.
     */
    private OrgBranding() {}

    /**
     * Reads both feature flags, caches the default colors, creates a new interactor and then loads
     * wording. Calling it again replaces the interactor and rereads everything.
     */
    public void initialize() {

        offlineBrandingEnabled = Flaggr.getInstance().isEnabled(R.bool.enable_offline_branding);
        navCustomizeEnabled = Flaggr.getInstance().isEnabled(R.bool.enable_navbar_customize);

        defaultBrandingColor = ApplicationDelegate.getColor(R.color.mxColorPrimary);
        defaultBrandingForegroundColor = ApplicationDelegate.getColor(R.color.mxCommon8);
        defaultMeetColor = ApplicationDelegate.getColor(R.color.mxColorMeet);
        defaultMeetForegroundColor = ApplicationDelegate.getColor(R.color.mxColorMeetFg);
        defaultFavoriteColor = ApplicationDelegate.getColor(R.color.mxColorFavorite);
        defaultNavBgColor = ApplicationDelegate.getColor(R.color.mxColorNavBg);
        defaultNavFgColor = ApplicationDelegate.getColor(R.color.mxColorNavFg);

        brandingInteractor = new BrandingInteractorImpl();
        // Order matters: the loaders read tags only through a non-null interactor, so wording
        // loaded before the interactor is created would stay empty.
        loadDefaultWording();
        loadAllWording();
    }

    /**
     * Refreshes the fallback wording, application name and the language used by getBrandingString.
     * The parsed wording maps are not touched.
     */
    public void loadDefaultWording() {
        applicationName = ApplicationDelegate.getApplicationName();
        language = ApplicationDelegate.getLanguage();
        binderWord = ApplicationDelegate.getOrigString(R.string._Binder_);
        bindersWord = ApplicationDelegate.getOrigString(R.string._Binders_);
        meetWord = ApplicationDelegate.getOrigString(R.string._Meet_);
    }

    //
    // Singleton
    //
    public static OrgBranding getInstance() {
        // Double-checked creation. The unlocked check skips the monitor once the object exists,
        // and the check inside the block keeps two threads that both saw null from creating two
        // instances.
        if (instance != null) {
            return instance;
        }

        synchronized (OrgBranding.class) {
            if (instance == null) {
                instance = new OrgBranding();
            }
            return instance;
        }
    }

    /**
     * @return custom color of branding. it is based on the tag value:
     * B_Branding_Color
     */
    public int getBrandingColor() {
        String value = null;

        // Passing "" as the default makes an absent tag and an empty one look the same, so both
        // fall back to defaultBrandingColor.
        if (!offlineBrandingEnabled && brandingInteractor != null) {
            value = brandingInteractor.getTagValue("B_Branding_Color", "");
        }

        logger.debug("getBrandingColor(), tag value: {}", value);

        int brandingColor = 0;
        if (TextUtils.isEmpty(value)) {
            brandingColor = defaultBrandingColor;
        } else {
            // For example, "#1E88E5" parses to 0xFF1E88E5. Text that Color.parseColor cannot read
            // throws IllegalArgumentException out of this getter.
            brandingColor = Color.parseColor(value);
        }
        // The result is stored either way. The return value is always the freshly resolved color,
        // not an older cached one.
        if (brandingColor != this.brandingColor) {
            this.brandingColor = brandingColor;
        }
        return this.brandingColor;
    }

    /**
     * Get branding foreground color. It is based on the tag value:
     * B_Branding_FgColor
     */
    public int getBrandingForegroundColor() {
        String value = null;

        // Same resolution as getBrandingColor, applied to B_Branding_FgColor with
        // defaultBrandingForegroundColor.
        if (!offlineBrandingEnabled && brandingInteractor != null) {
            value = brandingInteractor.getTagValue("B_Branding_FgColor", "");
        }

        logger.debug("getBrandingForegroundColor(), tag value: {}", value);

        int brandingFgColor = 0;
        if (TextUtils.isEmpty(value)) {
            brandingFgColor = defaultBrandingForegroundColor;
        } else {
            brandingFgColor = Color.parseColor(value);
        }
        if (brandingFgColor != this.brandingForegroundColor) {
            this.brandingForegroundColor = brandingFgColor;
        }
        return this.brandingForegroundColor;
    }

    /**
     * @return custom color of Meet. It is based on the tag value:
     * B_Meet_Color
     */
    public int getMeetColor() {
        String value = null;

        // Same resolution as getBrandingColor, applied to B_Meet_Color.
        if (!offlineBrandingEnabled && brandingInteractor != null) {
            value = brandingInteractor.getTagValue("B_Meet_Color", "");
        }

        logger.debug("getMeetColor(), tag value: {}", value);

        int meetColor = 0;
        if (TextUtils.isEmpty(value)) {
            meetColor = defaultMeetColor;
        } else {
            meetColor = Color.parseColor(value);
        }
        if (meetColor != this.meetColor) {
            this.meetColor = meetColor;
        }
        return this.meetColor;
    }

    /**
     * @return custom foreground color of Meet. It is based on the tag value:
     * B_Meet_FgColor
     */
    public int getMeetForegroundColor() {
        String value = null;

        // Same resolution as getBrandingColor, applied to B_Meet_FgColor.
        if (!offlineBrandingEnabled && brandingInteractor != null) {
            value = brandingInteractor.getTagValue("B_Meet_FgColor", "");
        }

        logger.debug("getMeetForegroundColor(), tag value: {}", value);

        int meetFgColor = 0;
        if (TextUtils.isEmpty(value)) {
            meetFgColor = defaultMeetForegroundColor;
        } else {
            meetFgColor = Color.parseColor(value);
        }
        if (meetFgColor != this.meetForegroundColor) {
            this.meetForegroundColor = meetFgColor;
        }
        return this.meetForegroundColor;
    }

    /**
     * Get favorite color. It is based on the tag value:
     * B_Favorite_Color
     */
    public int getFavoriteColor() {
        String value = null;

        // Same resolution as getBrandingColor, applied to B_Favorite_Color.
        if (!offlineBrandingEnabled && brandingInteractor != null) {
            value = brandingInteractor.getTagValue("B_Favorite_Color", "");
        }

        logger.debug("getFavoriteColor(), tag value: {}", value);

        int favoriteColor = 0;
        if (TextUtils.isEmpty(value)) {
            favoriteColor = defaultFavoriteColor;
        } else {
            favoriteColor = Color.parseColor(value);
        }
        if (favoriteColor != this.favoriteColor) {
            this.favoriteColor = favoriteColor;
        }
        return this.favoriteColor;
    }

    public int getErrorColor() {
        // A zero errorColor counts as unset, and the danger color resource is fetched on each such
        // call.
        if (errorColor == 0) {
            return ApplicationDelegate.getColor(R.color.mxColorDanger);
        }
        return errorColor;
    }

    public boolean isNavCustomizeEnabled() {

        // Only the exact text "1" enables customization. A missing tag defaults to "0", and any
        // other text also counts as off. The flag decides only when tags are not read.
        if (!offlineBrandingEnabled && brandingInteractor != null) {
            //check B_Mobile_Customize_NavBar first
            String customizeValue = brandingInteractor.getTagValue("B_Mobile_Customize_NavBar", "0");
            logger.debug("Customize tag value: {}", customizeValue);
            return "1".equals(customizeValue);
        } else {
            return navCustomizeEnabled;
        }
    }

    /**
     * nav bar background color. It is based on the tag value:
     * B_Mobile_NavBar_BgColor
     */
    public int getNavBgColor() {
        String value = null;

        if (!offlineBrandingEnabled && brandingInteractor != null) {
            value = brandingInteractor.getTagValue("B_Mobile_NavBar_BgColor",
                    "");
        }

        logger.debug("getNavBgColor(), tag value: {}", value);

        int newValue = 0;
        // if not navCustomizeEnabled, return default color directly
        if (!isNavCustomizeEnabled()) {
            newValue = defaultNavBgColor;
        } else if (TextUtils.isEmpty(value)) {
            //use branding color as default if navCustomizeEnabled is true
            newValue = getBrandingColor();
        } else {
            newValue = Color.parseColor(value);
        }

        if (newValue != this.navBgColor) {
            this.navBgColor = newValue;
        }
        return this.navBgColor;
    }

    /**
     * nav forground color. It is based on the tag value:
     * B_Mobile_NavBar_FgColor
     */
    public int getNavFgColor() {
        String value = null;

        if (!offlineBrandingEnabled && brandingInteractor != null) {
            value = brandingInteractor.getTagValue("B_Mobile_NavBar_FgColor",
                    "");
        }

        logger.debug("getNavFgColor(), tag value: {}", value);

        int newValue = 0;
        // if not navCustomizeEnabled, return default color directly
        if (!isNavCustomizeEnabled()) {
            newValue = defaultNavFgColor;
        } else if (TextUtils.isEmpty(value)) {
            //use branding foreground color as default if navCustomizeEnabled is true
            newValue = getBrandingForegroundColor();
        } else {
            newValue = Color.parseColor(value);
        }

        if (newValue != this.navFgColor) {
            this.navFgColor = newValue;
        }
        return this.navFgColor;
    }

    /**
     * @return a ColorFilter of branding color
     */
    public ColorFilter getBrandingColorFilter() {
        String value = null;

        if (!offlineBrandingEnabled && brandingInteractor != null) {
            value = brandingInteractor.getTagValue("B_Branding_Color", "");
        }

        logger.debug("getBrandingColorFilter(), tag value: {}", value);

        // Detect a change, and if changed, invalidate cached values
        int brandingColor = 0;
        if (TextUtils.isEmpty(value)) {
            brandingColor = defaultBrandingColor;
        } else {
            brandingColor = Color.parseColor(value);
        }
        if (brandingColor != lastBrandingColor) {
            lastBrandingColor = brandingColor;
            // LightingColorFilter multiplies each RGB channel by the mul color and adds the add
            // color. With mul 0xFF000000 every RGB channel becomes the branding color's, while
            // alpha is untouched, so an icon turns into a flat branding-colored silhouette.
            brandingColorFilter = new LightingColorFilter(0xFF000000, brandingColor);
        }
        return brandingColorFilter;
    }

    /**
     * @return a ColorFilter of branding foreground color
     */
    public ColorFilter getBrandingForegroundColorFilter() {
        String value = null;

        if (!offlineBrandingEnabled && brandingInteractor != null) {
            value = brandingInteractor.getTagValue("B_Branding_FgColor", "");
        }

        logger.debug("getBrandingForegroundColor(), tag value: {}", value);

        // Detect a change, and if changed, invalidate cached values
        int brandingFgColor = 0;
        if (TextUtils.isEmpty(value)) {
            brandingFgColor = defaultBrandingForegroundColor;
        } else {
            brandingFgColor = Color.parseColor(value);
        }
        if (brandingFgColor != lastBrandingForegroundColor) {
            lastBrandingForegroundColor = brandingFgColor;
            brandingForegroundColorFilter = new LightingColorFilter(0xFF000000, brandingFgColor);
        }
        return brandingForegroundColorFilter;
    }

    /**
     * @return a ColorFilter that is a light version of branding color
     */
    public ColorFilter getLightBrandingColorFilter() {
        String value = null;

        if (!offlineBrandingEnabled && brandingInteractor != null) {
            value = brandingInteractor.getTagValue("B_Branding_Color", "");
        }

        logger.debug("getLightBrandingColorFilter(), tag value: {}", value);

        // Detect a change, and if changed, invalidate cached values
        int brandingColor = 0;
        if (TextUtils.isEmpty(value)) {
            brandingColor = defaultBrandingColor;
        } else {
            brandingColor = Color.parseColor(value);
        }
        if (brandingColor != lastLightBrandingColor) {
            lastLightBrandingColor = brandingColor;
            // Uses the same B_Branding_Color tag as getBrandingColorFilter, but the added color is
            // ColorUtils.lighter(brandingColor, 0.7f), cached under lastLightBrandingColor.
            lightBrandingColorFilter = new LightingColorFilter(0xFF000000,
                    ColorUtils.lighter(brandingColor, 0.7f));
        }
        return lightBrandingColorFilter;
    }

    /**
     * This method is to get the ColorFilter when the element is disabled.
     * 
     * @return the ColorFilter
     */
    public ColorFilter getDisabledColorFilter() {
        // Never rebuilt. Every call returns the same gray filter.
        return disabledColorFilter;
    }

    /**
     * @return a ColorFilter of favorite color.
     */
    public ColorFilter getFavoriteColorFilter() {
        String value = null;

        if (!offlineBrandingEnabled && brandingInteractor != null) {
            value = brandingInteractor.getTagValue("B_Favorite_Color", "");
        }

        logger.debug("getFavoriteColorFilter(), tag value: {}", value);

        // Detect a change, and if changed, invalidate cached values
        int favoriteColor = 0;
        if (TextUtils.isEmpty(value)) {
            favoriteColor = defaultFavoriteColor;
        } else {
            favoriteColor = Color.parseColor(value);
        }
        // Same change detection as getBrandingColorFilter, keyed on its own last value.
        if (favoriteColor != lastFavoriteColor) {
            lastFavoriteColor = favoriteColor;
            favoriteColorFilter = new LightingColorFilter(0xFF000000, favoriteColor);
        }
        return favoriteColorFilter;
    }

    /**
     * @return a ColorFilter of Meet color.
     */
    public ColorFilter getMeetColorFilter() {
        String value = null;

        if (!offlineBrandingEnabled && brandingInteractor != null) {
            value = brandingInteractor.getTagValue("B_Meet_Color", "");
        }

        logger.debug("getMeetColorFilter(), tag value: {}", value);

        // Detect a change, and if changed, invalidate cached values
        int meetColor = 0;
        if (TextUtils.isEmpty(value)) {
            meetColor = defaultMeetColor;
        } else {
            meetColor = Color.parseColor(value);
        }
        // Same change detection as getBrandingColorFilter, applied to the Meet color.
        if (meetColor != lastMeetColor) {
            lastMeetColor = meetColor;
            meetColorFilter = new LightingColorFilter(0xFF000000, meetColor);
        }
        return meetColorFilter;
    }

    /**
     * @return a ColorFilter of Meet foreground color.
     */
    public ColorFilter getMeetForegroundColorFilter() {
        String value = null;

        if (!offlineBrandingEnabled && brandingInteractor != null) {
            value = brandingInteractor.getTagValue("B_Meet_FgColor", "");
        }

        logger.debug("getMeetForegroundColorFilter(), tag value: {}", value);

        // Detect a change, and if changed, invalidate cached values
        int meetFgColor = 0;
        if (TextUtils.isEmpty(value)) {
            meetFgColor = defaultMeetForegroundColor;
        } else {
            meetFgColor = Color.parseColor(value);
        }
        // Same change detection as getBrandingColorFilter, applied to the Meet foreground color.
        if (meetFgColor != lastMeetForegroundColor) {
            lastMeetForegroundColor = meetFgColor;
            meetForegroundColorFilter = new LightingColorFilter(0xFF000000, meetFgColor);
        }
        return meetForegroundColorFilter;
    }

    /**
     * nav foreground color filter. It is based on the tag value:
     * B_Mobile_NavBar_FgColor
     */
    public ColorFilter getNavFgColorFilter() {
        String value = null;

        if (!offlineBrandingEnabled && brandingInteractor != null) {
            value = brandingInteractor.getTagValue("B_Mobile_NavBar_FgColor",
                    "");
        }

        logger.debug("getNavFgColor(), tag value: {}", value);

        int newValue = 0;
        // Resolves the color exactly as getNavFgColor does, but caches the filter under
        // lastNavFgColor instead of storing navFgColor.
        if (!isNavCustomizeEnabled()) {
            newValue = defaultNavFgColor;
        } else if (TextUtils.isEmpty(value)) {
            //use branding foreground color as default if navCustomizeEnabled is true
            newValue = getBrandingForegroundColor();
        } else {
            newValue = Color.parseColor(value);
        }

        // Detect a change, and if changed, invalidate cached values
        if (newValue != lastNavFgColor) {
            lastNavFgColor = newValue;
            navFgColorFilter = new LightingColorFilter(0xFF000000, lastNavFgColor);
        }
        return navFgColorFilter;
    }

    /**
     * @return Drawable to represent the selected item
     */
    public Drawable getSelectedDrawable() {
        String value = null;

        if (!offlineBrandingEnabled && brandingInteractor != null) {
            value = brandingInteractor.getTagValue("B_Branding_Color", "");
        }

        logger.debug("getBrandingColor(), tag value: {}", value);

        int brandingColor = 0;
        if (TextUtils.isEmpty(value)) {
            brandingColor = defaultBrandingColor;
        } else {
            brandingColor = Color.parseColor(value);
        }

        // Detect a change, and if changed, invalidate cached values
        if (brandingColor != lastSelectedColor) {
            lastSelectedColor = brandingColor;
            // Draw the drawable
            float density = UIDevice.getDensity(ApplicationDelegate.getContext());
            // The badge is laid out on an 88-unit grid scaled by density/2. At density 2.0 the
            // factor is 1 and the bitmap is 88x88 px. At 3.0 it is 1.5, giving 132x132 px with
            // radius 31.5 px.
            float factor = density / 2;

            Bitmap bitmap = Bitmap.createBitmap((int) (88 * factor), (int) (88 * factor),
                    Bitmap.Config.ARGB_8888);
            // Starts fully transparent, so the corners outside the circle stay clear.
            bitmap.eraseColor(0);

            Canvas canvas = new Canvas(bitmap);

            int x = (int) (44 * factor);
            int y = (int) (44 * factor);
            float r = 21 * factor;

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3 * factor);
            paint.setColor(0xFFFFFFFF);

            // The white stroke is centered on radius r and spreads 1.5 units to each side. The
            // fill drawn next covers its inner half, leaving a white ring 1.5 units wide around
            // the colored disc.
            canvas.drawCircle(x, y, r, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(brandingColor);

            canvas.drawCircle(x, y, r, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3 * factor);
            paint.setColor(0xFFFFFFFF);

            // Two white strokes form a tick, in unscaled units from (34,42) down to (44,53) and
            // then up to (58,31). Round caps smooth the shared corner.
            canvas.drawLine(34 * factor, 42 * factor, 44 * factor, 53 * factor, paint);
            canvas.drawLine(44 * factor, 53 * factor, 58 * factor, 31 * factor, paint);

            // Passing the app resources gives the drawable a target density taken from the
            // display.
            selectedDrawable =
                    new BitmapDrawable(ApplicationDelegate.getContext().getResources(), bitmap);
        }
        return selectedDrawable;
    }

    public String getBinderWording(String language) {
        // Reloading is cheap when the tag text is unchanged or empty. A missing or empty entry for
        // the language falls back to the localized R.string.Binder, not to the binderWord that
        // getBrandingString uses.
        loadBinderWording();
        String wording = binderWordings.get(language);
        if (TextUtils.isEmpty(wording)) {
            return ApplicationDelegate.getString(R.string.Binder);
        } else {
            return wording;
        }
    }

    public String getBindersWording(String language) {
        // Same lookup as getBindersWording's siblings, for W_Binders with R.string.Binders as the
        // fallback.
        loadBindersWording();
        String wording = bindersWordings.get(language);
        if (TextUtils.isEmpty(wording)) {
            return ApplicationDelegate.getString(R.string.Binders);
        } else {
            return wording;
        }
    }

    public String getMeetWording(String language) {
        // Same lookup for W_Meet, with R.string.Meet as the fallback.
        loadMeetWording();
        String wording = meetWordings.get(language);
        if (TextUtils.isEmpty(wording)) {
            return ApplicationDelegate.getString(R.string.Meet);
        } else {
            return wording;
        }
    }

    public String getBrandingString(String source) {
        String newString = source;
        // Only strings containing "{{" are processed; any other source is returned as given. A
        // null source throws NullPointerException here.
        if (source.indexOf("{{") > -1) {
            // Only reload wording if branding is dirty
            if (wordingDirty) {
                loadAllWording();
                wordingDirty = false;
            }

            // A placeholder takes the map entry for the current language whenever the key exists,
            // even if its text is empty, and the resource wording otherwise. For example, with
            // language "en" and W_Binder {"en":"Workspace"}, "Open {{Binder}}" becomes "Open
            // Workspace". The order of the replacements does not matter, because "{{Binder}}"
            // never appears inside "{{Binders}}".
            newString =
                    newString.replace("{{Binder}}",
                            (binderWordings.containsKey(language) ? binderWordings.get(language)
                                    : binderWord));
            newString =
                    newString.replace("{{Binders}}",
                            (bindersWordings.containsKey(language) ? bindersWordings.get(language)
                                    : bindersWord));
            newString =
                    newString.replace("{{Meet}}", (meetWordings.containsKey(language) ? meetWordings
                            .get(language) : meetWord));
            // {{Belrazo}} is always replaced with the application name, whatever the branding tags
            // say.
            newString = newString.replace("{{Belrazo}}", applicationName);
        }
        return newString;
    }

    public void cleanup() {
        // Releases the interactor's state and forgets the parsed wording. Clearing the last*
        // strings forces the next load to reparse even identical tag text, and wordingDirty makes
        // getBrandingString trigger that load. Cached colors and filters are kept.
        if (brandingInteractor != null) {
            brandingInteractor.cleanup();
        }
        binderWordings.clear();
        bindersWordings.clear();
        meetWordings.clear();
        meetWordings.clear();
        lastBinderWording = null;
        lastBindersWording = null;
        lastMeetWording = null;
        wordingDirty = true;
    }

    /**
     * Parses W_Binder, a JSON object from language to text, into binderWordings. For example,
     * {"en":"Workspace","de":"Arbeitsbereich"} yields two entries, and optString turns a
     * non-string value such as 5 into "5". An empty tag or offline mode keeps the map already
     * loaded.
     */
    private void loadBinderWording() {
        String value = null;

        if (!offlineBrandingEnabled && brandingInteractor != null) {
            value = brandingInteractor.getTagValue("W_Binder", "");
        }

        logger.debug("loadBinderWording(), tag value: {}", value);

        if (!TextUtils.isEmpty(value) && !TextUtils.equals(value, lastBinderWording)) {
            // wording has changed, parse it again
            lastBinderWording = value;
            // Cleared before parsing, so a string that fails to parse leaves the map empty.
            // lastBinderWording already holds that string, so it is not parsed again until the tag
            // changes or cleanup runs.
            binderWordings.clear();
            try {
                JSONObject wording = new JSONObject(value);
                Iterator<String> iterator = wording.keys();
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        binderWordings.put(key, wording.optString(key));
                    }
                }
            } catch (JSONException e) {
                // Parse errors are only printed. Callers then get the resource fallback wording,
                // because the map has no entries.
                e.printStackTrace();
            }
        }
    }

    /**
     * Same steps as loadBinderWording, applied to the W_Binders tag and bindersWordings.
     */
    private void loadBindersWording() {
        String value = null;

        if (!offlineBrandingEnabled && brandingInteractor != null) {
            value = brandingInteractor.getTagValue("W_Binders", "");
        }

        logger.debug("loadBindersWording(), tag value: {}", value);

        if (!TextUtils.isEmpty(value) && !TextUtils.equals(value, lastBindersWording)) {
            // wording has changed, parse it again
            lastBindersWording = value;
            bindersWordings.clear();
            try {
                JSONObject wording = new JSONObject(value);
                Iterator<String> iterator = wording.keys();
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        bindersWordings.put(key, wording.optString(key));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same steps as loadBinderWording, applied to the W_Meet tag and meetWordings.
     */
    private void loadMeetWording() {
        String value = null;

        if (!offlineBrandingEnabled && brandingInteractor != null) {
            value = brandingInteractor.getTagValue("W_Meet", "");
        }

        logger.debug("loadMeetWording(), tag value: {}", value);

        if (!TextUtils.isEmpty(value) && !TextUtils.equals(value, lastMeetWording)) {
            // wording has changed, parse it again
            lastMeetWording = value;
            meetWordings.clear();
            try {
                JSONObject wording = new JSONObject(value);
                Iterator<String> iterator = wording.keys();
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        meetWordings.put(key, wording.optString(key));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from initialize, and from getBrandingString after cleanup has marked the wording
     * dirty.
     */
    private void loadAllWording() {
        loadBinderWording();
        loadBindersWording();
        loadMeetWording();
    }
}
