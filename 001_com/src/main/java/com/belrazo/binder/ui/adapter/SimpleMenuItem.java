/*
 * Holds the data for one menu row: a label given either as a string resource id or as text, an
 * optional detail text, a disclosure flag, a position type, an id and a padding resource.
 * Constructors that take no disclosure argument set it to true, while the no-argument constructor
 * leaves every field at zero, false or null.
 */
package com.belrazo.binder.ui.adapter;

public class SimpleMenuItem {
    protected int mStringResId;

    protected boolean mDisclosure;

    protected CharSequence mProvidedLabel;

    protected CharSequence mProvidedDetail;

    protected int mId;

    protected int mPositionType;

    private int paddingResource = 0;

    public void setPaddingResource(int resid) {
        this.paddingResource = resid;
    }

    public int getPaddingResource() {
        return paddingResource;
    }

    public SimpleMenuItem() {
    }

    /**
     * Label from a string resource, with disclosure turned on.
     */
    public SimpleMenuItem(int resId, int type) {
        this(resId, true, type);
    }

    public SimpleMenuItem(CharSequence text, int type) {
        this(text, true, type);
    }

    public SimpleMenuItem(int resId, boolean disclosure, int type) {
        mStringResId = resId;
        mDisclosure = disclosure;
        mPositionType = type;
    }

    public SimpleMenuItem(CharSequence text, boolean disclosure, int type) {
        mProvidedLabel = text;
        mDisclosure = disclosure;
        mPositionType = type;
    }

    /**
     * Delegates with disclosure true; note that the four-argument form takes type before
     * disclosure.
     */
    public SimpleMenuItem(int resId, CharSequence detailText, int type) {
        this(resId, detailText, type, true);
    }

    public SimpleMenuItem(CharSequence labelText, CharSequence detailText, int type) {
        mProvidedLabel = labelText;
        mProvidedDetail = detailText;
        mDisclosure = true;
        mPositionType = type;
    }

    public SimpleMenuItem(int resId, CharSequence detailText, int type, boolean disclosure) {
        mStringResId = resId;
        mProvidedDetail = detailText;
        mDisclosure = disclosure;
        mPositionType = type;
    }

    /**
     * Returns the detail text, the same field the detail constructors and setProvidedValue write.
     */
    public CharSequence getProvidedValue() {
        return mProvidedDetail;
    }

    /**
     * Returns this so calls can be chained, unlike setProvidedLabel.
     */
    public SimpleMenuItem setProvidedValue(CharSequence value) {
        mProvidedDetail = value;
        return this;
    }

    public CharSequence getProvidedLabel() {
        return mProvidedLabel;
    }

    public void setProvidedLabel(CharSequence value) {
        mProvidedLabel = value;
    }

    public int getStringResId() {
        return mStringResId;
    }

    public boolean isDisclosure() {
        return mDisclosure;
    }

    public void setDisclosure(boolean disclosure) {
        this.mDisclosure = disclosure;
    }

    public int getType() {
        return mPositionType;
    }

    public void setType(int type) {
        this.mPositionType = type;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

}
