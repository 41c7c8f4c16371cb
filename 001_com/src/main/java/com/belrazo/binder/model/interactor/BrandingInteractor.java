/*
 * Declares the reads of the org's branding tags, with one getter per known tag that falls back to
 * a default.
 */
package com.belrazo.binder.model.interactor;

/**
 * The branding tags of the signed-in user's org (name -> value).
 */
public interface BrandingInteractor extends Interactor {

    /** The tag's value, or defaultValue when the org has no such tag. */
    String getTagValue(String name, String defaultValue);

    /** The tag's value as a number, or defaultValue when the org has no such tag or it is no number. */
    int getTagValue(String name, int defaultValue);

    /** True when the user's org has any branding tag. */
    boolean hasBranding();

    /**
     * True when the Hide_Belrazo_Logo tag parses to a number other than 0.
     */
    boolean isHideBelrazoLogo();

    /** The path of the org's clip watermark image, "" when none. */
    String getBrandingClipWaterMarkPath();

    /** The path of the org's default binder cover, "" when none. */
    String getBrandingBinderCoverPath();

    /**
     * Does nothing in BrandingInteractorImpl.
     */
    void cleanup();
}
