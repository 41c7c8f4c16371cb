// Stand-in for the file-browser library's FileViewInteractionHub (net.filebrowser.core, not
// served by any registry): the folder an explorer shows, its listing and the files picked in it.
package net.filebrowser.core;

import java.io.File;
import java.util.ArrayList;

public class FileViewInteractionHub {
    private final FileExplorerBaseFragment mFragment;
    private File mCurrentDir;
    private ArrayList<FileItem> mItems = new ArrayList<FileItem>();
    private final ArrayList<FileItem> mSelected = new ArrayList<FileItem>();

    FileViewInteractionHub(FileExplorerBaseFragment fragment, File startDir) {
        mFragment = fragment;
        open(startDir);
    }

    File getCurrentDir() {
        return mCurrentDir;
    }

    ArrayList<FileItem> getItems() {
        return mItems;
    }

    public ArrayList<FileItem> getSelectedFileList() {
        return new ArrayList<FileItem>(mSelected);
    }

    boolean isSelected(FileItem item) {
        return indexOfSelected(item) >= 0;
    }

    /** A folder opens; a file is picked, or dropped from the picked files when it already was. */
    void onItemClick(FileItem item) {
        if (item.isDir) {
            open(new File(item.filePath));
            return;
        }
        int index = indexOfSelected(item);
        if (index >= 0) {
            mSelected.remove(index);
        } else {
            mSelected.add(item);
        }
        mFragment.onSelectionChanged(getSelectedFileList());
    }

    /** Goes up one folder; false when already at the root. */
    public boolean onBackPressed() {
        File root = FileExplorerUtil.getRootDir();
        File parent = mCurrentDir != null ? mCurrentDir.getParentFile() : null;
        if (parent == null || mCurrentDir.getAbsoluteFile().equals(root.getAbsoluteFile())) {
            return false;
        }
        open(parent);
        return true;
    }

    private void open(File dir) {
        mCurrentDir = dir;
        FileExplorerUtil.setCurrentDir(dir);
        mItems = FileExplorerUtil.list(dir);
        mFragment.onFolderChanged();
    }

    private int indexOfSelected(FileItem item) {
        for (int i = 0; i < mSelected.size(); i++) {
            if (mSelected.get(i).filePath.equals(item.filePath)) {
                return i;
            }
        }
        return -1;
    }
}
