/*
 * Holds only the static palette and cannot be instantiated. AnnotationLayer falls back to index 3
 * as its pen colour until one is chosen.
 */
package com.belrazo.binder.ui.annotation.model;

/**
 * Shared annotation settings: the color palette the tools pick their colors from.
 */
public final class AnnotationDataMgr {
    /**
     * Dark gray, navy, red, blue, orange, green, yellow, violet.
     */
    public static final int[] COLORS = new int[]{0xff202020, 0xff333366, 0xffFF0000, 0xff0066DE,
            0xffFF9900, 0xff00CC00, 0xffFFFF00, 0xff8B00FF};

    private AnnotationDataMgr() {
    }
}
