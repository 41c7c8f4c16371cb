/*
 * Copies files, measures file sizes and warns through an alert dialog when a file, or a group of
 * files, exceeds a fixed size limit. Sizes come from FileInputStream.available, and a missing file
 * counts as size 0 or is skipped.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * this is for file utility functions
 */
public class MXFileUtil {


    public static void copyFile(String fromF,String toF)
    {

        File fFrom = new File(fromF);
        // A missing source returns silently; copy errors are only printed.
        if(!fFrom.exists())
        {
            return ;
        }
        File fTo = new File(toF);

        try {
            FileUtils.copyFile(fFrom,fTo);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    /**
     * 2 * 1024 * 1024 = 2097152 bytes; a size must be strictly greater than this to count as
     * large.
     */
    public static int THESHOLD_LARGE_FILE=2*1024*1024;
    //if the available size is larger than this, show an alert dialog for it
    public static void checkLargeFileToAlert(String thisFilePath,Context outerContext,String largerFileToast)
    {
        File f = new File(thisFilePath);
        if(!f.exists())
        {
            return ;
        }
        FileInputStream fi = null;
        try {
            fi = new FileInputStream(f);
            // The alert is shown with no listener, so its button only closes the dialog.
            if(fi.available()>THESHOLD_LARGE_FILE)
            {
                MXAlertDialog.showAlert(outerContext,largerFileToast,null);
            }
            fi.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean  isFilesSizeLarger(List<String> multprathts)
    {
        int totaSize = 0;
        // Sums into an int; for example two files of 1.5 MiB give 3 MiB, which exceeds the limit,
        // so the result is true.
        for(String thisPath:multprathts){
            totaSize+=getFileSize(thisPath);
        }
        return totaSize>THESHOLD_LARGE_FILE;
    }
    public static int getFileSize(String myPath)
    {
        File f = new File(myPath);
        if(!f.exists())
        {
            // A missing path adds nothing to a total, and a read error also leaves the result at
            // 0.
            return 0;
        }
        FileInputStream fi = null;
        int fileSize = 0;
        try {
            fi = new FileInputStream(f);
            fileSize = fi.available();
            fi.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileSize;
    }
}
