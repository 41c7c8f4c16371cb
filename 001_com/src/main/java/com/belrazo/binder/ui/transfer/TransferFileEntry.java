/*
 * Plain mutable record for one entry a transfer source lists: a file, folder or drive. It carries
 * the name, path, size, modification text, MIME type, thumbnail and download-link data, plus the
 * source's own entry object.
 */
package com.belrazo.binder.ui.transfer;

public class TransferFileEntry {

    public static enum FileEntryType {
        ENTRY_FILE,
        ENTRY_FOLDER,
        ENTRY_DRIVE
    };

    public String mFileName;
    public boolean mIsDir;
    public String mPath;
    public FileEntryType mType;
    public String mModified;
    public long mSize;
    public boolean mHasThumbnail;
    public boolean mRequestThumbnail;
    public String mThumbnail;
    public String mMimeType;

    public Object mOriginalEntry;

    public boolean mIsSupportingDownload;
    public String mDownloadLink;

    public String mDownloadThumbnailLink;

    public boolean isDir() {
        return this.mIsDir;
    }
}
