/*
 * Fills a CorePagerAdapter with a folder's entries and keeps them in step with the binder.
 * setAdapter reads the CorePagerVO from the tag and replaces any previous interactor with one
 * bound to the binder, with this view as its change callback. It then loads with the opened page
 * as target. Each load fetches the folder's files, flattens them into entries on the main thread,
 * picks the position to show and reports it. Every file or page change reloads and keeps the
 * current entry; folder events are ignored.
 */
package com.belrazo.binder.ui.pager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A ViewPager over the pages of a binder folder. Once a CorePagerAdapter is set, the pages of the
 * folder's files (a file without pages is one entry itself) are loaded for the CorePagerVO in the
 * view's tag, the opened page is shown, and the list follows the binder's changes.
 */
public class CorePagerView extends ViewPager implements BinderFileFolderInteractor.OnBinderFileFolderCallback {
    private static final Logger logger = LoggerFactory.getLogger(CorePagerView.class);

    public interface OnCorePagerListener {
        /** The entry at position is shown after a load (the pager reports no selection then). */
        void notifyPageSelected(int position);

        /** The folder holds nothing to show any more. */
        void notifyPagerEmpty();
    }

    /**
     * Main-thread handler: retrieval results are posted through it, and onDetachedFromWindow drops
     * any that are still pending.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnCorePagerListener onCorePagerListener;
    private BinderFileFolderInteractor interactor;
    private BinderFolder folder;

    public CorePagerView(Context context) {
        super(context);
    }

    public CorePagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCorePagerListener(OnCorePagerListener listener) {
        this.onCorePagerListener = listener;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof CorePagerAdapter && getTag() instanceof CorePagerVO) {
            CorePagerVO vo = (CorePagerVO) getTag();
            // Without a binder nothing is loaded, and any earlier interactor is kept.
            if (vo.getBinder() == null) {
                return;
            }
            // The earlier interactor is released first, so a second setAdapter does not leave two
            // loaders reporting to this view.
            releaseInteractor();
            folder = vo.getOpenedFolder();
            interactor = new BinderFileFolderInteractorImpl();
            // Registers this view for the binder's change callbacks below.
            interactor.init(vo.getBinder(), this);
            load(vo.getOpenedPage());
        }
    }

    /** Loads the folder's entries and shows target, or the entry shown before when it is null. */
    private void load(final EntityBase target) {
        // Loads are ignored after release and before a binder has been set.
        if (interactor == null) {
            return;
        }
        interactor.retrieveSubFiles(folder, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(final List<BinderFile> files) {
                // show touches the adapter and the pager, so it is posted to the main thread
                // whatever thread the callback runs on.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        show(files, target);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                // On error the entries already shown stay as they are.
                logger.error("retrieveSubFiles(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    private void show(List<BinderFile> files, EntityBase target) {
        if (!(getAdapter() instanceof CorePagerAdapter)) {
            return;
        }
        CorePagerAdapter adapter = (CorePagerAdapter) getAdapter();
        // Captured before setPages replaces the list, so a reload can find the same entry in the
        // new one.
        EntityBase shown = target != null ? target : adapter.getPage(getCurrentItem());
        List<EntityBase> entries = new ArrayList<>();
        if (files != null) {
            for (BinderFile file : files) {
                // Example: file A with pages p1 and p2, then file B with no pages, gives the
                // entries p1, p2, B.
                List<BinderPage> pages = file.getPages();
                if (pages == null || pages.isEmpty()) {
                    entries.add(file);
                } else {
                    entries.addAll(pages);
                }
            }
        }
        adapter.setPages(entries);
        if (entries.isEmpty()) {
            if (onCorePagerListener != null) {
                onCorePagerListener.notifyPagerEmpty();
            }
            return;
        }
        int position = adapter.getPagePosition(shown);
        // A file opened as a whole shows its first page.
        if (position < 0 && shown instanceof BinderFile) {
            position = adapter.getPagePosition(((BinderFile) shown).getFirstPage());
        }
        if (position < 0) {
            // The last fallback keeps the current index within the new list: current item 5 with 3
            // entries gives 2.
            position = Math.min(Math.max(getCurrentItem(), 0), entries.size() - 1);
        }
        // Jumps to the position without animation.
        setCurrentItem(position, false);
        if (onCorePagerListener != null) {
            onCorePagerListener.notifyPageSelected(position);
        }
    }

    private void reload() {
        // A null target keeps the entry that was current.
        load(null);
    }

    private void releaseInteractor() {
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        releaseInteractor();
        // Cleared after release, so a result already posted cannot update a detached pager.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void onBinderFilesCreated(List<BinderFile> files) {
        // Every file and page change reloads the whole folder.
        reload();
    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> files) {
        reload();
    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> files) {
        reload();
    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder folder) {
        reload();
    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> pages) {
        reload();
    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> pages) {
        reload();
    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> pages) {
        reload();
    }

    @Override
    public void onBinderPageOrderUpdated() {
        reload();
    }

    @Override
    public void onBinderFoldersCreated(List<BinderFolder> folders) {
    }

    @Override
    public void onBinderFoldersUpdated(List<BinderFolder> folders) {
    }

    @Override
    public void onBinderFoldersDeleted(List<BinderFolder> folders) {
    }
}
