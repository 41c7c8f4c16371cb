/*
 * A mutable value holder for one video clip: three file paths, a width and height, a start time, a
 * length and a name, each read and written through plain getters and setters. Nothing is checked
 * or set at construction, so the strings start as null and the numbers as zero until a setter
 * runs.
 */
package com.belrazo.binder.ui.vo;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class VideoClipVO {

    /**
     * Paths are stored exactly as given; no setter checks that a file exists or that a value is
     * non-null.
     */
    private String mPath;
    private String mBackgroundPath;
    private String mThumbnailPath;
    private int mWidth;
    private int mHeight;
    private long mStartTime;
    private long mLength;
    private String mName;

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public String getBackgroundPath() {
        return mBackgroundPath;
    }

    public void setBackgroundPath(String backgroundPath) {
        this.mBackgroundPath = backgroundPath;
    }

    public String getThumbnailPath() {
        return mThumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.mThumbnailPath = thumbnailPath;
    }

    /**
     * @return the mWidth
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * @param width the mWidth to set
     */
    public void setWidth(int width) {
        this.mWidth = width;
    }

    /**
     * @return the mHeight
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * @param height the mHeight to set
     */
    public void setHeight(int height) {
        this.mHeight = height;
    }

    /**
     * @return the mStartTime
     */
    public long getStartTime() {
        return mStartTime;
    }

    /**
     * @param startTime the mStartTime to set
     */
    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    /**
     * @return the mLength
     */
    public long getLength() {
        return mLength;
    }

    /**
     * @param length the mLength to set
     */
    public void setLength(long length) {
        this.mLength = length;
    }

    /**
     * @return the mName
     */
    public String getName() {
        return mName;
    }

    /**
     * @param name the mName to set
     */
    public void setName(String name) {
        this.mName = name;
    }

    @Override
    public String toString() {
        // Uses the commons-lang ToStringBuilder default style, which lists every field under its
        // field name, nulls included, so all eight values show in one line.
        return new ToStringBuilder(this)
                .append("mPath", mPath)
                .append("mBackgroundPath", mBackgroundPath)
                .append("mThumbnailPath", mThumbnailPath)
                .append("mWidth", mWidth)
                .append("mHeight", mHeight)
                .append("mStartTime", mStartTime)
                .append("mLength", mLength)
                .append("mName", mName)
                .toString();
    }

}
