/*
 * Describes one bubble or tag on an annotated page, adding its kind, shape, text and voice to the
 * text style of TextTagData. An editor works on a copy and calls checkDataChangedWithOldData
 * against the original to decide whether anything visible changed. Parceling writes its own fields
 * and then the inherited TextTagData fields in one fixed order, which the Parcel constructor reads
 * back exactly.
 */
package com.belrazo.binder.ui.annotation.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A speech bubble or a tag placed on a page: its kind and shape (image resource and its index,
 * flipped or not), its text or recorded voice, and the text style it inherits. Passed between
 * the page and the bubble editors in a Bundle, so it is Parcelable.
 */
public class BubbleTagData extends TextTagData implements Parcelable {
    /**
     * True for a speech bubble, false for a tag.
     */
    public boolean mIsBubble;
    /**
     * True when a recording at mVoicePath belongs to the bubble; AnnotationLayer shows its Voice
     * label when the text is empty.
     */
    public boolean mIsVoice;
    /**
     * AnnotationLayer stores this as data-flip and reads it back when a bubble is edited.
     */
    public boolean mIsFlip;
    /**
     * For a tag, AnnotationLayer uses 1 to 4 to choose the word shown before the text; 0 or an
     * index out of range shows none.
     */
    public int mResIndex;
    public int mResId;
    public String mTextString;
    public String mVoicePath;
    /**
     * Set by checkDataChangedWithOldData.
     */
    public boolean mIsDataChanged;

    public BubbleTagData(boolean isBubble) {
        this.mIsBubble = isBubble;
    }

    /**
     * Compares this edited copy with the data it was edited from and records whether anything a
     * reader would see differs.
     */
    public boolean checkDataChangedWithOldData(BubbleTagData old) {
        // A null old always counts as changed. The colours are boxed Integers, so they are
        // compared with the null-aware equal, because == would compare references. Texts use
        // TextUtils.equals for the same null safety. For example, an old colour of null against a
        // new colour of 0xff0066DE differs, so this returns true.
        mIsDataChanged = old == null
                || mIsVoice != old.mIsVoice
                || mIsFlip != old.mIsFlip
                || mResIndex != old.mResIndex
                || mResId != old.mResId
                || !TextUtils.equals(mTextString, old.mTextString)
                || !TextUtils.equals(mVoicePath, old.mVoicePath)
                || !TextUtils.equals(mFontName, old.mFontName)
                || mIsFontBold != old.mIsFontBold
                || mIsFontItalic != old.mIsFontItalic
                || mFontSize != old.mFontSize
                || !equal(mFontColor, old.mFontColor)
                || !equal(mOutlineColor, old.mOutlineColor)
                || !TextUtils.equals(mAlign, old.mAlign);
        return mIsDataChanged;
    }

    private static boolean equal(Integer a, Integer b) {
        // Two nulls are equal; a null and a value are not.
        return a == null ? b == null : a.equals(b);
    }

    protected BubbleTagData(Parcel in) {
        // Booleans travel as ints 1 and 0, and any non-zero value reads back as true.
        mIsBubble = in.readInt() != 0;
        mIsVoice = in.readInt() != 0;
        mIsFlip = in.readInt() != 0;
        mResIndex = in.readInt();
        mResId = in.readInt();
        mTextString = in.readString();
        mVoicePath = in.readString();
        mIsDataChanged = in.readInt() != 0;
        mFontName = in.readString();
        mIsFontBold = in.readInt() != 0;
        mIsFontItalic = in.readInt() != 0;
        mFontSize = in.readFloat();
        // readValue keeps an unset colour null, which a plain readInt could not do.
        mFontColor = (Integer) in.readValue(Integer.class.getClassLoader());
        mOutlineColor = (Integer) in.readValue(Integer.class.getClassLoader());
        // The order here must match writeToParcel field for field; a mismatch would shift every
        // later value.
        mStrokeWidth = in.readFloat();
        mAlign = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mIsBubble ? 1 : 0);
        dest.writeInt(mIsVoice ? 1 : 0);
        dest.writeInt(mIsFlip ? 1 : 0);
        dest.writeInt(mResIndex);
        dest.writeInt(mResId);
        dest.writeString(mTextString);
        dest.writeString(mVoicePath);
        dest.writeInt(mIsDataChanged ? 1 : 0);
        dest.writeString(mFontName);
        dest.writeInt(mIsFontBold ? 1 : 0);
        dest.writeInt(mIsFontItalic ? 1 : 0);
        dest.writeFloat(mFontSize);
        dest.writeValue(mFontColor);
        dest.writeValue(mOutlineColor);
        dest.writeFloat(mStrokeWidth);
        dest.writeString(mAlign);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BubbleTagData> CREATOR = new Creator<BubbleTagData>() {
        @Override
        public BubbleTagData createFromParcel(Parcel in) {
            return new BubbleTagData(in);
        }

        @Override
        public BubbleTagData[] newArray(int size) {
            return new BubbleTagData[size];
        }
    };
}
