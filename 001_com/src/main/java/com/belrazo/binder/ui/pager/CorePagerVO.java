/*
 * A plain holder of the pager's input; CorePagerView reads it from its tag when an adapter is set,
 * so it must be set as the tag first.
 */
package com.belrazo.binder.ui.pager;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;

/**
 * What a page pager shows, set as the pager's tag: the binder, the folder whose files' pages are
 * paged through (null: the binder's root) and the page or file opened first.
 */
public class CorePagerVO {
    private BinderObject binder;
    private BinderFolder openedFolder;
    /**
     * Either a page or a file; a file opened as a whole is shown at its first page.
     */
    private EntityBase openedPage;

    public BinderObject getBinder() {
        return binder;
    }

    public void setBinder(BinderObject binder) {
        this.binder = binder;
    }

    public BinderFolder getOpenedFolder() {
        return openedFolder;
    }

    public void setOpenedFolder(BinderFolder openedFolder) {
        this.openedFolder = openedFolder;
    }

    public EntityBase getOpenedPage() {
        return openedPage;
    }

    public void setOpenedPage(EntityBase openedPage) {
        this.openedPage = openedPage;
    }
}
