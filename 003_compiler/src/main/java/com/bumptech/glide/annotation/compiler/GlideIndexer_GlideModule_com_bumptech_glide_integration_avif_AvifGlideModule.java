package com.bumptech.glide.annotation.compiler;

/** Index entry that records the AVIF GlideModule for the annotation processor. */
@Index(modules = {"com.bumptech.glide.integration.avif.AvifGlideModule"})
public class
    GlideIndexer_GlideModule_com_bumptech_glide_integration_avif_AvifGlideModule {}
