// Stand-in for net.filebrowser.core.FileItem (a file-browser library, not served by any
// registry): one entry of a folder listing.
package net.filebrowser.core;

import java.io.File;

public class FileItem {
    public String filePath;
    public String fileName;
    public boolean isDir;
    public long fileSize;

    public FileItem(File file) {
        filePath = file.getAbsolutePath();
        fileName = file.getName();
        isDir = file.isDirectory();
        fileSize = isDir ? 0 : file.length();
    }
}
