/*
 * An empty class whose @Index annotation names one Glide module class, listed by its fully
 * qualified name.
 */
package com.bumptech.glide.annotation.compiler;

@Index(
        modules = "com.teldafen.opensdk.mobile.host.common.YYGlideLibraryModule"
)
public class GlideIndexer_GlideModule_com_teldafen_opensdk_mobile_host_common_YYGlideLibraryModule {
}
