/*
 * Defines the presenter contract for the import grid and the entry ids shared by the presenter,
 * adapters and fragment. The ids are used as item ids, as sort keys, as the values stored in the
 * "ids" preference and as keys of the presenter's feature table.
 */
package com.belrazo.binder.ui.importer;

import com.belrazo.binder.ui.base.MvpPresenter;

public interface FileImportPresenter extends MvpPresenter<FileImportView, Void> {
    /**
     * The values have no number 16. Because the fragment sorts by id, the more entry, at 17, comes
     * after every id defined here.
     */
    public final int ENTRY_ID_INVALID             = -1;
    public final int ENTRY_ID_NOTE                = 0;
    public final int ENTRY_ID_WHITEBOARD          = 1;
    public final int ENTRY_ID_LOCAL_SD            = 2;
    public final int ENTRY_ID_GALLERY             = 3;
    public final int ENTRY_ID_CAMERA              = 4;
    public final int ENTRY_ID_WEB                 = 5;
    public final int ENTRY_ID_DESKTOP             = 6;
    public final int ENTRY_ID_GEO_LOCATION        = 7;
    public final int ENTRY_ID_BINDER_PAGE         = 8;
    public final int ENTRY_ID_DROPBOX             = 9;
    public final int ENTRY_ID_KUAIPAN             = 10;
    public final int ENTRY_ID_GDRIVE              = 11;
    public final int ENTRY_ID_CHOOSE_PHOTO        = 12;
    public final int ENTRY_ID_CHOOSE_VIDEO        = 13;
    public final int ENTRY_ID_TAKE_PHOTO          = 14;
    public final int ENTRY_ID_TAKE_VIDEO          = 15;
    public final int ENTRY_ID_MORE                = 17;
}
