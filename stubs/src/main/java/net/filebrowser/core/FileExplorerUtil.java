// Stand-in for net.filebrowser.core.FileExplorerUtil (a file-browser library, not served by any
// registry): where browsing starts, and which folder the explorer on screen shows.
package net.filebrowser.core;

import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public final class FileExplorerUtil {
    private static File sCurrentDir;

    private FileExplorerUtil() {
    }

    static File getRootDir() {
        return Environment.getExternalStorageDirectory();
    }

    static void setCurrentDir(File dir) {
        sCurrentDir = dir;
    }

    /** Whether the explorer on screen shows a folder below the root, so back can go up. */
    public static boolean canNavigateBack() {
        File root = getRootDir();
        return sCurrentDir != null && root != null
                && !sCurrentDir.getAbsoluteFile().equals(root.getAbsoluteFile())
                && sCurrentDir.getAbsolutePath().startsWith(root.getAbsolutePath());
    }

    /** The visible entries of dir: folders first, then files, each by name ignoring case. */
    static ArrayList<FileItem> list(File dir) {
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return !file.isHidden();
            }
        });
        ArrayList<FileItem> items = new ArrayList<FileItem>();
        if (files == null) {
            return items;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        for (File file : files) {
            items.add(new FileItem(file));
        }
        return items;
    }
}
