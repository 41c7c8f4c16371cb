/*
 * Backs a RecyclerView of folders and files, each wrapped in a DecoratedFile, under a folder
 * section header and a file section header. Callers fill the list with add, reload, update and
 * remove; sort then orders it as folder header, folders, file header, files. getItemViewType picks
 * a layout from the item kind, the list or tile mode and, for tiles, the page count or first page
 * type, and onCreateViewHolder inflates that layout. One MultiSelector holds the selection for all
 * holders. multiPageFileIds is rebuilt during binding and gives each multi-page file an index that
 * picks its group colour.
 */
package com.belrazo.binder.ui.files;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class FilesAdapter extends RecyclerView.Adapter<FileViewHolder> {

    /**
     * FileViewHolder.onClick raises these callbacks. position is the holder's layout position and
     * id is its item id.
     */
    public interface OnFileItemClickListener {
        void onFileCellClick(View view, int position, long id);

        void onFileInfoClick(View view, int position, long id);

        void onFileCellSelected(View view, int position, long id, boolean isSelect);

        void onFileUploadCanceled(View view, int position, long id);
    }

    /**
     * Tile view types, chosen from a file's page count or its page type. The literals 8 and 9 in
     * getItemViewType stand for folder tiles and for list rows of non-folder items.
     */
    public final static int ITEM_VIEW_TYPE_MEDIA = 3;
    public final static int ITEM_VIEW_TYPE_IMAGE = 4;
    public final static int ITEM_VIEW_TYPE_WEB = 5;
    public final static int ITEM_VIEW_TYPE_WHITEBOARD = 6;
    public final static int ITEM_VIEW_TYPE_GROUP = 7;

    /**
     * ITEM_ID_FOLDERS is the view type of both section headers. ITEM_ID_FILES is the view type of
     * folders in LIST mode.
     */
    public final static int ITEM_ID_FOLDERS = 1;
    public final static int ITEM_ID_FILES = 2;
    public final static int ITEM_ID_FOLDER = 3;
    public final static int ITEM_ID_FILE = 4;

    public enum FileViewMode {
        TILE,
        LIST
    }

    /**
     * Ranks items as folder header, folders, file header, files. Items of the same rank compare
     * equal, and Collections.sort is stable, so they keep their insertion order. For example,
     * [fileA, folderX, fileSection, folderSection] sorts to [folderSection, folderX, fileSection,
     * fileA].
     */
    public static Comparator<DecoratedFile> FILE_COMPARATOR = new Comparator<DecoratedFile>() {
        @Override
        public int compare(DecoratedFile t1, DecoratedFile t2) {
            return compareItems(t1, t2);
        }

        public int compareItems(DecoratedFile f1, DecoratedFile f2) {
            // The folder header sorts before everything. The file header sorts after the other
            // header and after folders, but before plain files.
            if (f1.isSection()) {
                if (f1.isFolder()) {
                    return -1;
                } else {
                    if (f2.isSection()) {
                        return 1;
                    }
                    if (f2.isFolder()) {
                        return 1;
                    }
                    return -1;
                }
            }
            // Mirrors the case above, with f2 as the header.
            if (f2.isSection()) {
                if (f2.isFolder()) {
                    return 1;
                }
                if (f1.isSection()) {
                    return -1;
                }
                if (f1.isFolder()) {
                    return -1;
                }
                return 1;
            }

            // Plain items: folders come before files.
            if (f1.isFolder()) {
                if (f2.isFolder()) {
                    return 0;
                }
                return -1;
            }
            if (f2.isFolder()) {
                return 1;
            }
            return 0;
        }
    };

    // Operating Data
    private List<DecoratedFile> files = new ArrayList<>();
    private FileViewMode viewMode = FileViewMode.LIST;
    private MultiSelector multiSelector = new MultiSelector();

    /**
     * These fields are static, so building any adapter replaces the header objects for every
     * instance. add and remove look the headers up with contains and remove.
     */
    private static DecoratedFile folderSection = null;
    private static DecoratedFile fileSection = null;

    //Listeners
    private final OnFileItemClickListener itemClickListener;
    private final View.OnCreateContextMenuListener contextMenuListener;

    /**
     * Ids of BinderFiles with more than one page, in list order as of the last rebuild. An id's
     * index selects the group colour. reload and sort clear this list so the next bind rebuilds
     * it.
     */
    private List<String> multiPageFileIds = new ArrayList<>();

    public FilesAdapter(OnFileItemClickListener listener, View.OnCreateContextMenuListener contextMenuListener) {
        this.itemClickListener = listener;
        this.contextMenuListener = contextMenuListener;

        folderSection = DecoratedFile.newSection(ApplicationDelegate.getString(R.string.Folders), true);

        fileSection = DecoratedFile.newSection(ApplicationDelegate.getString(R.string.Files), false);
        super.setHasStableIds(false);
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case ITEM_ID_FOLDERS:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_file_list_section, parent, false);
                break;
            case ITEM_ID_FILES:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_folder_list_view, parent, false);
                break;
            case ITEM_VIEW_TYPE_GROUP:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_multi_pages_file, parent, false);
                applyItemLayoutParams(parent.getContext(), view);
                break;
            case ITEM_VIEW_TYPE_MEDIA:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_media_file, parent, false);
                applyItemLayoutParams(parent.getContext(), view);
                break;
            case ITEM_VIEW_TYPE_IMAGE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_image_file, parent, false);
                applyItemLayoutParams(parent.getContext(), view);
                break;
            case ITEM_VIEW_TYPE_WEB:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_web_file, parent, false);
                applyItemLayoutParams(parent.getContext(), view);
                break;
            case ITEM_VIEW_TYPE_WHITEBOARD:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_whiteboard_file, parent, false);
                applyItemLayoutParams(parent.getContext(), view);
                break;
            case 8:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_folder_tile_view, parent, false);
                break;
            case 9:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_file_list_view, parent, false);
                break;
        }

        FileViewHolder holder = new FileViewHolder(view, multiSelector, viewMode, itemClickListener, contextMenuListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        if (files == null)
            return;

        DecoratedFile file = files.get(position);
        if (file == null)
            return;

        holder.bind(file, position);

        int viewType = holder.getItemViewType();

        // The id list is rebuilt only while it is empty, so after reload or sort the first bind
        // scans the whole list once. Ids are collected in list order, so the second multi-page
        // file found gets index 1.
        if (multiPageFileIds.isEmpty()) {
            for (DecoratedFile f: files) {
                Object obj = f.getSource();
                if (obj instanceof BinderFile) {
                    BinderFile group = (BinderFile) obj;
                    if (group.getPageCount() > 1) {
                        multiPageFileIds.add(group.getId());
                    }
                }
            }
        }

        if (viewType == FilesAdapter.ITEM_VIEW_TYPE_GROUP) {
            Object src = file.getSource();
            if (src instanceof BinderFile) {
                StringBuffer buf = new StringBuffer();

                BinderResource res = ((BinderFile) src).getOriginalResource();
                if (res != null) {
                    buf.append(Formatter.formatFileSize(ApplicationDelegate.getContext(), res.getContentLength()));
                }

                int count = getFilePageCount((BinderFile) src);
                if (count > 1) {
                    if (buf.length() > 0) buf.append("\u30FB");
                    buf.append(ApplicationDelegate.getString(R.string._Pages, count));
                }

                holder.setSubtitle(buf.toString());

                // A file whose id is not in the list gets no group colour here.
                int index = multiPageFileIds.indexOf(((BinderFile) src).getId());
                if (index != -1) {
                    holder.setGroupBackgroundColor(index);
                }
            }
        }
    }

    /**
     * Only TILE mode reaches the page checks, because LIST mode returns 9 for every non-folder
     * item. For example, in TILE mode a BinderFile with 3 pages is a group. A one-page file uses
     * its first page's type, a BinderPage uses its own type, and an item with no page falls back
     * to the image layout.
     */
    public int getItemViewType(int position) {
        DecoratedFile f = files.get(position);
        if (f.isSection()) {
            return FilesAdapter.ITEM_ID_FOLDERS;
        }
        if (f.isFolder()) {
            return viewMode == FileViewMode.LIST ? FilesAdapter.ITEM_ID_FILES : 8;
        }

        if (viewMode == FileViewMode.LIST) {
            return 9;
        }

        BinderPage page = null;
        EntityBase source = f.getSource();
        if (source instanceof BinderFile) {
            if (getFilePageCount((BinderFile) source) > 1) {
                return ITEM_VIEW_TYPE_GROUP;
            }
            page = ((BinderFile) source).getFirstPage();
        } else if (source instanceof BinderPage) {
            page = (BinderPage) source;
        }

        if (page == null)
            return FilesAdapter.ITEM_VIEW_TYPE_IMAGE;
        return getViewTypeForPage(page);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Returns the wrapper of the given file, or null if it is not in the list.
     */
    public DecoratedFile getItem(BinderFile pageGroup) {
        for (DecoratedFile i : files) {
            if (i.isSame(pageGroup)) {
                return i;
            }
        }
        return null;
    }

    /**
     * A full refresh happens only when the mode really changes. The refresh makes getItemViewType
     * return the new mode's types, so new layouts are inflated.
     */
    public void setFileViewMode(FileViewMode mode) {
        if (viewMode != mode) {
            viewMode = mode;
            super.notifyDataSetChanged();
        }
    }

    /**
     * Leaving selection mode clears every selection before the selector is switched off. The full
     * refresh then redraws the checkboxes and info buttons, which bind derives from the selector.
     */
    public void setSelectable(boolean newValue) {
        if (multiSelector != null && multiSelector.isSelectable() != newValue) {
            if (!newValue) {
                multiSelector.clearSelections();
            }
            multiSelector.setSelectable(newValue);
            super.notifyDataSetChanged();
        }
    }

    /**
     * Selects every position whose item reports its progress as done, passing getItemId as the id.
     * Items still in progress stay unselected.
     */
    public void selectAll() {
        int total = getItemCount();
        for (int i = 0; i < total; i++) {
            if (multiSelector != null && getItem(i).isProgressDone()) {
                multiSelector.setSelected(i, getItemId(i), true);
            }
        }
    }

    public boolean hasSelectedItems() {
        if (multiSelector != null) {
            List<Integer> positions = multiSelector.getSelectedPositions();
            return positions != null && !positions.isEmpty();
        }
        return false;
    }

    /**
     * Maps the selected positions back to items and keeps only plain files, skipping folders and
     * section headers. The returned list may be empty but is never null.
     */
    public List<BinderFile> getSelectedFiles() {
        List<BinderFile> files = new ArrayList<BinderFile>();
        if (multiSelector != null) {
            List<Integer> positions = multiSelector.getSelectedPositions();
            if (positions != null) {
                for (int pos : positions) {
                    DecoratedFile file = this.files.get(pos);
                    if (!file.isFolder() && !file.isSection()) {
                        files.add((BinderFile) file.getSource());
                    }
                }
            }
        }
        return files;
    }

    /**
     * Takes the last entry of the selector's position list, so "last" follows that list's order. A
     * folder or header at that position gives null.
     */
    public BinderFile getLastSelectedFile() {
        if (multiSelector != null && files != null) {
            List<Integer> positions = multiSelector.getSelectedPositions();
            if (positions != null && !positions.isEmpty()) {
                Integer lastIndex = positions.get(positions.size() - 1);
                if (lastIndex != -1) {
                    DecoratedFile file = files.get(lastIndex);
                    if (!file.isFolder() && !file.isSection()) {
                        return (BinderFile) file.getSource();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the item right after currentPage only when that neighbour is a plain file. Null
     * comes back when currentPage is last, when a folder or header follows it, or when it is not
     * in the list.
     */
    public BinderFile getNextFile(BinderFile currentPage) {
        BinderFile nextPage = null;

        if (currentPage != null && files != null) {
            DecoratedFile currentFile = getItem(currentPage);
            if (currentFile != null) {
                int currentPageIndex = files.indexOf(currentFile);

                if (currentPageIndex + 1 < files.size()) {
                    DecoratedFile nextFile = files.get(currentPageIndex + 1);
                    if (nextFile != null && !nextFile.isFolder() && !nextFile.isSection()) {
                        nextPage = (BinderFile) nextFile.getSource();
                    }
                }
            }
        }
        return nextPage;
    }

    public boolean isHeader(int position) {
        if (position >= files.size()) {
            return false;
        }
        DecoratedFile f = files.get(position);
        return f.isSection();
    }

    /**
     * A null or empty list leaves the current contents untouched. Otherwise the list is replaced
     * and sorted, the multi-page ids are dropped for a lazy rebuild, and all rows refresh.
     */
    public void reload(List<DecoratedFile> files) {
        if (this.files != null && files != null && !files.isEmpty()) {
            this.files.clear();
            this.files.addAll(files);
            Collections.sort(this.files, FILE_COMPARATOR);
            multiPageFileIds.clear();
            super.notifyDataSetChanged();
        }
    }

    public void clear() {
        if (files != null) {
            files.clear();
        }
    }

    public DecoratedFile getItem(int position) {
        if (files != null && position >= 0 && position < files.size()) {
             return files.get(position);
        }
        return null;
    }

    /**
     * The folder header is added once, with the first folder. Items are appended unsorted, so sort
     * must be called to move them into place.
     */
    public void add(BinderFolder folder) {
        if (!files.contains(folderSection)) {
            files.add(folderSection);
        }
        files.add(DecoratedFile.wrap(folder));
    }

    /**
     * Removes only the first matching entry. When no real folder remains, the folder header is
     * removed too.
     */
    public void remove(BinderFolder folder) {
        Iterator<DecoratedFile> itor = files.iterator();
        while (itor.hasNext()) {
            DecoratedFile i = itor.next();
            if (i != null && i.isSame(folder)) {
                itor.remove();
                break;
            }
        }

        if (!hasFolderItems()) {
            files.remove(folderSection);
        }
    }

    /**
     * The file header is added once, with the first file. The wrapper is appended unsorted and
     * returned so the caller can change it.
     */
    public DecoratedFile add(BinderFile file) {
        if (!files.contains(fileSection)) {
            files.add(fileSection);
        }

        DecoratedFile wrapper = DecoratedFile.wrap(file);
        files.add(wrapper);
        return wrapper;
    }

    public void update(BinderFolder folder) {
        super.notifyDataSetChanged();
    }

    /**
     * Returns the wrapper that holds file, or null if there is none. All rows refresh in either
     * case.
     */
    public DecoratedFile update(BinderFile file) {
        DecoratedFile wrapper = null;

        Iterator<DecoratedFile> itor = files.iterator();
        while (itor.hasNext()) {
            DecoratedFile i = itor.next();
            if (i != null && i.isSame(file)) {
                wrapper = i;
                break;
            }
        }

        super.notifyDataSetChanged();
        return wrapper;
    }

    /**
     * Also removes the file's id from multiPageFileIds. This shifts the index, and so the colour,
     * of every later multi-page file at the next bind.
     */
    public void remove(BinderFile file) {
        Iterator<DecoratedFile> itor = files.iterator();
        while (itor.hasNext()) {
            DecoratedFile i = itor.next();
            if (i != null && i.isSame(file)) {
                itor.remove();
                multiPageFileIds.remove(file.getId());
                break;
            }
        }

        if (!hasFiles()) {
            files.remove(fileSection);
        }
    }

    public void sort() {
        Collections.sort(files, FILE_COMPARATOR);
        multiPageFileIds.clear();
        super.notifyDataSetChanged();
    }

    private int getFilePageCount(BinderFile file) {
        if (file == null)
            return 0;

        return file.getPageCount();
    }

    /**
     * Section headers are left out explicitly, so only a real folder counts.
     */
    private boolean hasFolderItems() {
        for (DecoratedFile f : files) {
            if (f != null && f.isFolder() && !f.isSection()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasFiles() {
        if (files == null)
            return false;

        for (DecoratedFile f : files) {
            if (f != null && !f.isFolder() && !f.isSection()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps page type codes to tile layouts; for example, type 40 gives the media layout. Codes not
     * listed here fall back to the image layout.
     */
    private int getViewTypeForPage(BinderPage page) {
        int type = page.getType();
        switch (type) {
            case 60:
            case 20:
                return ITEM_VIEW_TYPE_WEB;
            case 30:
            case 40:
            case 70:
                return ITEM_VIEW_TYPE_MEDIA;
            case 0:
                return ITEM_VIEW_TYPE_WHITEBOARD;
            case 10:
            case 50:
                return ITEM_VIEW_TYPE_IMAGE;
        }

        return ITEM_VIEW_TYPE_IMAGE;
    }

    /**
     * Tablet tiles get a fixed size of 196 by 233 density-scaled pixels. Phone tiles split the
     * screen width into two columns: a 1080-pixel-wide screen gives (1080 - 5 * 8) / 2 = 520 px
     * wide and 520 * 1.1887755 ≈ 618 px high.
     */
    private void applyItemLayoutParams(Context context, View itemView) {
        final int COLUMN_SPACING = 5; // in pixel
        final int WIDTH;
        final int HEIGHT;

        if (AndroidUtils.isTablet(context)) {
            WIDTH = (int) (196 * UIDevice.getDensity(context));
            // aspect ratio is 0.84
            HEIGHT = (int) (233 * UIDevice.getDensity(context));
        } else {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            WIDTH = (screenWidth - COLUMN_SPACING * 8)/2;
            // aspect ratio is 0.84
            HEIGHT = (int) (WIDTH * 1.1887755f);
        }

        itemView.setLayoutParams(new GridLayoutManager.LayoutParams(WIDTH, HEIGHT));
    }
}
