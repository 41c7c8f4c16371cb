/*
 * Loads images into ImageViews through Picasso, with presets for avatars, page thumbnails and
 * binder covers. Each preset picks default drawables and a maximum size from AppDefs, then funnels
 * into the path-based load. That load wraps the path with Scheme.FILE and adds error and
 * placeholder drawables only when their ids are non-zero. It can also skip the memory cache or
 * apply a Transformation. Resizing happens only when requested, and then the scale type chooses
 * centerInside, centerCrop or a plain resize. A parallel pair of load methods takes a Uri instead,
 * and every request uses the application context from ApplicationDelegate.
 */
package com.belrazo.binder.ui.util;

import android.net.Uri;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.common.Scheme;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * this class used to load image by {@link Picasso}
 * 
 */
public class MXImageLoader {

    private static Logger logger = LoggerFactory.getLogger(MXImageLoader.class);

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private MXImageLoader() {
    }

    /**
     * Avatar load that keeps Picasso's memory cache enabled; the three-argument overload does the
     * work.
     */
    public static void loadAvatar(ImageView imageView, String local_path) {
        loadAvatar(imageView, local_path, false);
    }

    /**
     * Like loadAvatar, but shows the attendee avatar drawable as both placeholder and error,
     * resized to the user-avatar bounds with the memory cache in use.
     */
    public static void loadRosterAvatar(ImageView imageView, String local_path) {
        load(local_path,
                R.drawable.meet_attendees_avatar,
                R.drawable.meet_attendees_avatar,
                AppDefs.MAX_IMG_SIZE_USER_AVATAR[0],
                AppDefs.MAX_IMG_SIZE_USER_AVATAR[1],
                imageView,
                false,
                true);
    }

    /**
     * Resizes the avatar to fit inside MAX_IMG_SIZE_USER_AVATAR, with index 0 as width and index 1
     * as height. Falls back to the default user avatar both while loading and on failure.
     */
    public static void loadAvatar(ImageView imageView, String local_path,
                                  boolean skipMemoryCache) {
        load(local_path,
             R.drawable.user_default_avatar,
             R.drawable.user_default_avatar,
             AppDefs.MAX_IMG_SIZE_USER_AVATAR[0],
             AppDefs.MAX_IMG_SIZE_USER_AVATAR[1],
             imageView,
             skipMemoryCache, 
             true);
    }
    
    /**
     * Passes the same drawables and bounds as loadAvatar, so the result matches it; the memory
     * cache stays enabled here.
     */
    public static void loadAvatar2x(ImageView imageView, String local_path) {
        loadAvatar2x(imageView, local_path, false); 
    }
    
    public static void loadAvatar2x(ImageView imageView, String local_path, boolean skipMemoryCache) {
        load(local_path,
                R.drawable.user_default_avatar,
                R.drawable.user_default_avatar,
                AppDefs.MAX_IMG_SIZE_USER_AVATAR[0],
                AppDefs.MAX_IMG_SIZE_USER_AVATAR[1],
                imageView,
                skipMemoryCache, 
                true);
    }

    public static void loadResource(ImageView imageView, int resId) {
        loadResource(imageView, resId, false);
    }

    /**
     * Loads a drawable resource rather than a file, with no resize, placeholder or error drawable.
     */
    public static void loadResource(ImageView imageView, int resId, boolean skipMemoryCache) {
        RequestCreator creator = Picasso.with(ApplicationDelegate.getInstance().getApplication())
                .load(resId);
        if (skipMemoryCache) {
            creator.skipMemoryCache();
        }
        creator.into(imageView);
    }

    /**
     * Thumbnail with no placeholder, no error drawable and no resize, so the image is decoded at
     * its source size.
     */
    public static void loadPageThumbnail(ImageView imageView, String local_path) {
        loadPageThumbnail(imageView, local_path, false, false);
    }

    /**
     * bResize is a boxed Boolean that is unboxed when passed on, so a null value throws
     * NullPointerException.
     */
    public static void loadPageThumbnail(ImageView imageView, String local_path, Boolean bResize) {
        loadPageThumbnail(imageView, local_path, false, bResize);
    }

    /**
     * Derives resize behaviour from the view's scale type: CENTER_CROP, FIT_XY and CENTER_INSIDE
     * turn resizing on, and any other type loads the image unresized.
     */
    public static void loadPageThumbnail(ImageView imageView, String local_path,
            ScaleType scaleType, Transformation transformation) {
        boolean bResize = false;
        if (scaleType == ScaleType.CENTER_CROP || scaleType == ScaleType.FIT_XY
                || scaleType == ScaleType.CENTER_INSIDE) {
            bResize = true;
        }
        // Only CENTER_CROP switches to the square bounds. FIT_XY resizes to exactly
        // MAX_IMG_SIZE_PAGE_THUMBNAIL, while FIT_CENTER skips resizing and its scale type plays no
        // further part.
        boolean isSquare = (scaleType == ScaleType.CENTER_CROP);
        int thumbnailWidth = isSquare ? AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL_SQURE[0] : AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[0];
        int thumbnailHeight = isSquare ? AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL_SQURE[1] : AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[1];
        // Zero ids mean neither a placeholder nor an error drawable is set.
        load(local_path, 0, 0, thumbnailWidth, thumbnailHeight, imageView, false,
                bResize, transformation, scaleType);
    }

    /**
     * defaultResId goes in the placeholder position, so it shows only while loading. With
     * errorResId 0 no drawable is set for failures, and the image is not resized.
     */
    public static void loadPageThumbnail(ImageView imageView, String local_path,
            int defaultResId) {
        load(local_path,
                0,
                defaultResId,
                AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[0],
                AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[1],
                imageView,
                false,
                false);
    }

    public static void loadPageThumbnail(ImageView imageView, String local_path,
            boolean skipMemoryCache, boolean bResize) {
        load(local_path,
                0,
                0,
                AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[0],
                AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[1],
                imageView,
                skipMemoryCache, 
                bResize);
    }

    /**
     * Team binders fall back to the team cover and others to the home default thumbnail; the
     * memory cache stays on.
     */
    public static void loadBigBinderCover(ImageView imageView, String local_path,
                                          boolean bTeamBinder) {
        loadBigBinderCover(imageView, local_path, bTeamBinder, false);
    }

    public static void loadBigBinderCover(ImageView imageView, String local_path,
                                          boolean bTeamBinder, boolean skipMemoryCache) {
        // The same drawable serves as error and placeholder, and the cover is always resized to
        // fit inside MAX_IMG_SIZE_BINDER_COVER.
        load(local_path,
             bTeamBinder ? R.drawable.default_team_cover
                     : R.drawable.home_default_thumb_image,
             bTeamBinder ? R.drawable.default_team_cover
                     : R.drawable.home_default_thumb_image,
             AppDefs.MAX_IMG_SIZE_BINDER_COVER[0], 
             AppDefs.MAX_IMG_SIZE_BINDER_COVER[1],
             imageView,
             skipMemoryCache, 
             true);
    }

    public static void loadSmallBinderCover(ImageView imageView, String local_path,
                                            boolean bTeamBinder) {
        loadSmallBinderCover(imageView, local_path, bTeamBinder, false);
    }

    public static void loadSmallBinderCover(ImageView imageView, String local_path,
                                            boolean bTeamBinder, boolean skipMemoryCache) {
        // Same as the big cover except that team binders get the team thumbnail drawable; the
        // bounds are the same binder-cover constants.
        load(local_path,
             bTeamBinder ? R.drawable.home_team_thumb_image
                     : R.drawable.home_default_thumb_image,
             bTeamBinder ? R.drawable.home_team_thumb_image
                     : R.drawable.home_default_thumb_image,
             AppDefs.MAX_IMG_SIZE_BINDER_COVER[0],
             AppDefs.MAX_IMG_SIZE_BINDER_COVER[1],
             imageView, 
             skipMemoryCache, 
             true);
    }

    /**
     * Convenience form: memory cache used and resizing on, and through the next overload the scale
     * type becomes CENTER_INSIDE.
     */
    public static void load(String local_path, int errorResId, int placeholderResId, int targetWidth,
            int targetHeight, ImageView imageView) {
        load(local_path, errorResId, placeholderResId, targetWidth, targetHeight, imageView, false,
                true);
    }

    /**
     * Fixes the scale type to CENTER_INSIDE, so a resize keeps the aspect ratio and fits within
     * the target box.
     */
    public static void load(String local_path, int errorResId, int placeholderResId, int targetWidth,
            int targetHeight, ImageView target, boolean skipMemoryCache, boolean bResize) {
        load(local_path, errorResId, placeholderResId, targetWidth, targetHeight, target,
                skipMemoryCache, bResize, ScaleType.CENTER_INSIDE);
    }

    public static void load(String local_path, int errorResId, int placeholderResId, int targetWidth,
            int targetHeight, ImageView target, boolean skipMemoryCache, boolean bResize, ScaleType scaleType) {
        load(local_path, errorResId, placeholderResId, targetWidth, targetHeight, target,
                skipMemoryCache, bResize, null, scaleType);
    }

    /**
     * Main path-based load, where every other path overload ends.
     */
    public static void load(String local_path, int errorResId, int placeholderResId, int targetWidth,
            int targetHeight, ImageView target, boolean skipMemoryCache, boolean bResize,
            Transformation transformation, ScaleType scaleType) {
        // A null target only logs an error; no Picasso request is made.
        if (target == null) {
            logger.error("target is null");
            return;
        }

        // The path is wrapped by Scheme.FILE and the result is handed to Picasso as the image
        // source.
        RequestCreator creator = Picasso.with(ApplicationDelegate.getInstance().getApplication())
                .load(Scheme.FILE.wrap(local_path));

        // Resource id 0 means none, so callers pass 0 to leave out the error or placeholder
        // drawable.
        if (errorResId != 0) {
            creator.error(errorResId);
        }
        if (placeholderResId != 0) {
            creator.placeholder(placeholderResId);
        }
        if (skipMemoryCache) {
            creator.skipMemoryCache();
        }
        if (transformation != null) {
            creator.transform(transformation);
        }
        // targetWidth and targetHeight matter only here. centerInside keeps the aspect ratio
        // within the box, centerCrop fills the box and crops the overflow, and the FIT_XY branch
        // resizes to the exact box, distorting the image if the ratios differ.
        if (bResize) {
            if (scaleType == ScaleType.CENTER_INSIDE) {
                creator.resize(targetWidth, targetHeight).centerInside().into(target);
            }
            else if(scaleType == ScaleType.CENTER_CROP) {
                creator.resize(targetWidth, targetHeight).centerCrop().into(target);
            }
            else if (scaleType == ScaleType.FIT_XY) {
                creator.resize(targetWidth, targetHeight).into(target);
            }
        } else {
            // Without resizing, Picasso decodes at the source size and the scale type is not
            // consulted.
            creator.into(target);
        }
    }

    /**
     * Uri counterpart of the path overloads, with no transformation.
     */
    public static void load(Uri uri, int errorResId, int placeholderResId, int targetWidth,
            int targetHeight, ImageView target, boolean skipMemoryCache, boolean resized,
            ScaleType scaleType) {
        load(uri, errorResId, placeholderResId, targetWidth, targetHeight, target,
                skipMemoryCache, resized, null, scaleType);
    }

    /**
     * Same steps as the path-based load, except the Uri goes to Picasso as is and the
     * transformation is registered first.
     */
    public static void load(Uri uri, int errorResId, int placeholderResId, int targetWidth,
            int targetHeight, ImageView target, boolean skipMemoryCache, boolean resized,
            Transformation transformation, ScaleType scaleType) {
        if (target == null) {
            logger.error("target is null");
            return;
        }

        RequestCreator creator = Picasso.with(ApplicationDelegate.getInstance().getApplication()).load(uri);
        // When uri is null, Picasso makes no request and into() only sets the placeholder.
        if (transformation != null) {
            creator.transform(transformation);
        }

        if (errorResId != 0) {
            creator.error(errorResId);
        }
        if (placeholderResId != 0) {
            creator.placeholder(placeholderResId);
        }
        if (skipMemoryCache) {
            creator.skipMemoryCache();
        }
        if (resized) {
            if (scaleType == ScaleType.CENTER_INSIDE) {
                creator.resize(targetWidth, targetHeight).centerInside().into(target);
            }
            else if(scaleType == ScaleType.CENTER_CROP) {
                creator.resize(targetWidth, targetHeight).centerCrop().into(target);
            }
            else if (scaleType == ScaleType.FIT_XY) {
                creator.resize(targetWidth, targetHeight).into(target);
            }
        } else {
            creator.into(target);
        }
    }

    /**
     * Minimal Uri load with no placeholder, error drawable, resize or transformation.
     */
    public static void load(ImageView imageView, Uri uri, boolean skipMemoryCache) {
        RequestCreator creator = Picasso.with(ApplicationDelegate.getInstance().getApplication())
                .load(uri);
        if (skipMemoryCache) {
            creator.skipMemoryCache();
        }
        creator.into(imageView);
    }
}
