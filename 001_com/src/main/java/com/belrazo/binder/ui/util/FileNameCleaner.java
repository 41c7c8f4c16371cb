/*
 * Strips the characters not allowed in file names and keeps the rest in order.
 */
package com.belrazo.binder.ui.util;

/**
 * Makes text safe to use as a file name.
 */
public class FileNameCleaner {
    private static final String ILLEGAL = "\"*/:<>?\\|";

    /**
     * Drops the characters that file systems do not allow in names (control characters and
     * " * / : < > ? \ |).
     */
    public static String cleanFileName(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder cleaned = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Below 32 are control characters and 127 is DEL; e.g. "a:b?.txt" becomes "ab.txt".
            if (c >= 32 && c != 127 && ILLEGAL.indexOf(c) < 0) {
                cleaned.append(c);
            }
        }
        return cleaned.toString();
    }
}
