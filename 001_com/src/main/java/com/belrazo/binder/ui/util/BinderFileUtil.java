/*
 * Reports whether any page of a file has page elements. It asks the supplied data provider for
 * each page's element list in order and stops at the first non-empty one.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.ui.files.PageElementsDataProvider;

import java.util.List;

public class BinderFileUtil {

    /**
     * if the file has annotations
     *
     * @param file BinderFile
     */
    public static boolean hasAnnotations(PageElementsDataProvider dataProvider, BinderFile file) {
        if (dataProvider == null) {
            return false;
        }

        if (file == null) {
            return false;
        }

        // A file with a null page list, or with pages that all return empty lists, yields false;
        // each returned list must be non-null.
        List<BinderPage> pages = file.getPages();
        if (pages != null) {
            for (BinderPage page : pages) {
                List<BinderPageElement> pageElements = dataProvider.getPageElements(page);
                if (pageElements.size() > 0) { // found annotation
                    return true;
                }
            }
        }

        return false;
    }
}
