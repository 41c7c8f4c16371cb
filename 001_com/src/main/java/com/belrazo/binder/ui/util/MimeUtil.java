/*
 * Classifies files by extension. It takes the extension from a name, maps it to a MIME type
 * through Android's MimeTypeMap, and checks it against fixed lists of image types and of types
 * that can become pages. Every check lowercases with Locale.US, so case does not matter.
 */
package com.belrazo.binder.ui.util;

import android.webkit.MimeTypeMap;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * File-type checks by file extension.
 */
public class MimeUtil {
    private static final Set<String> IMAGE_TYPES = new HashSet<>(Arrays.asList(
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif"));

    /**
     * The types that can be turned into pages: images, documents, slides, sheets, text and web
     * pages.
     */
    private static final Set<String> PAGE_TYPES = new HashSet<>(Arrays.asList(
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif", "tif", "tiff",
            "pdf", "doc", "docx", "rtf", "odt", "ppt", "pptx", "pps", "ppsx", "odp",
            "xls", "xlsx", "ods", "csv", "txt", "htm", "html", "key", "pages", "numbers", "svg"));

    /**
     * The text after the last dot of the name, or "" when there is none.
     */
    public static String getExtension(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        // E.g. "scan.PDF" gives "PDF", while "notes" and "notes." both give "".
        if (dot < 0 || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1);
    }

    /**
     * The MIME type for the file name's extension, or "application/octet-stream" when unknown.
     */
    public static String getMimeType(String name) {
        // Lowercased, so "PHOTO.JPG" is looked up as "jpg".
        String ext = getExtension(name).toLowerCase(Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type != null ? type : "application/octet-stream";
    }

    /**
     * Expects a bare extension; a whole name such as "a.jpg" gives false.
     */
    public static boolean isImageFile(String ext) {
        return ext != null && IMAGE_TYPES.contains(ext.toLowerCase(Locale.US));
    }

    /**
     * Takes an extension or a whole file name.
     */
    public static boolean isSupportFiletypeInBelrazoPageResource(String extOrName) {
        if (extOrName == null) {
            return false;
        }
        // Any dot means a name: ".pdf" and "a.pdf" both give "pdf", and "file." gives an extension
        // that is not listed.
        String ext = extOrName.indexOf('.') >= 0 ? getExtension(extOrName) : extOrName;
        return PAGE_TYPES.contains(ext.toLowerCase(Locale.US));
    }
}
