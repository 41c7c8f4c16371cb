package com.bumptech.glide.annotation.compiler;

/** Indexes the OkHttp integration library's GlideModule for annotation processing. */
@Index(modules = {"com.bumptech.glide.integration.okhttp.OkHttpLibraryGlideModule"})
public class GlideIndexer_GlideModule_com_bumptech_glide_integration_okhttp_OkHttpLibraryGlideModule
    {}
