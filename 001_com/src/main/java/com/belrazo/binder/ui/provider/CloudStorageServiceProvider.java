/*
 * Delegate that lists extra file import entries, gives each an icon and label resource, and starts
 * a file chooser for an entry id with extra Bundle arguments.
 */
package com.belrazo.binder.ui.provider;

import android.content.Context;
import android.os.Bundle;

import com.belrazo.binder.ui.base.ViewDelegate;
import com.belrazo.binder.ui.vo.FileImportEntry;

import java.util.List;

public interface CloudStorageServiceProvider extends ViewDelegate {
    void startFileChooser(final Context context, int entry_id, Bundle bundle);

    List<FileImportEntry> getExtEntries();
    int getIconRes(FileImportEntry entry);
    int getLabelRes(FileImportEntry entry);
}
