/*
 * Backs the page chooser grid with one flat list of DecoratedFile items: a folders header, the
 * folder tiles, a files header, then the file thumbnails. Callers clear the list, add folders and
 * files, then call sort, which puts the headers in place and notifies the RecyclerView.
 * getItemViewType picks a layout from the item kind and, for files, from the first page's type.
 * onCreateViewHolder sizes page thumbnails for the screen, and onBindViewHolder numbers files by
 * their distance from the files header.
 */
package com.belrazo.binder.ui.chooser.file;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.FilesAdapter;
import com.belrazo.binder.ui.files.MultiSelector;
import com.belrazo.binder.ui.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectPageAdapter extends RecyclerView.Adapter<PageSelectViewHolder> {

    /**
     * Types 1 to 4 are page thumbnail layouts sized by applyItemSize; the header (5) and the small
     * folder tile (6) keep their inflated layout params.
     */
    public final static int ITEM_VIEW_TYPE_MEDIA = 1;
    public final static int ITEM_VIEW_TYPE_IMAGE = 2;
    public final static int ITEM_VIEW_TYPE_WEB = 3;
    public final static int ITEM_VIEW_TYPE_WHITEBOARD = 4;
    public final static int ITEM_VIEW_TYPE_HEADER = 5;
    public final static int ITEM_VIEW_TYPE_FOLDER_SMALL = 6;

    /**
     * Fixed ids that getItemId returns for the two section headers.
     */
    public final static int ITEM_ID_FOLDERS = 1;
    public final static int ITEM_ID_FILES = 2;


    private List<DecoratedFile> items = new ArrayList<>();
    private MultiSelector multiSelector = new MultiSelector();
    private final OnPreviewClickListener previewClickListener;
    private final FilesAdapter.OnFileItemClickListener fileItemClickListener;
    /**
     * Both header objects are static and therefore shared by every adapter instance. Each
     * constructor replaces them, and add and onBindViewHolder find the headers by looking these
     * objects up in items.
     */
    private static DecoratedFile folderHeader;
    private static DecoratedFile fileHeader;

    public interface OnPreviewClickListener {
        void onPreviewClick(DecoratedFile preview);
    }

    /**
     * Stable ids are turned on here, so getItemId must give each item a distinct id.
     */
    public SelectPageAdapter(OnPreviewClickListener previewClickListener, FilesAdapter.OnFileItemClickListener fileItemClickListener) {
        this.previewClickListener = previewClickListener;
        this.fileItemClickListener = fileItemClickListener;
        this.multiSelector.setSelectable(false);
        folderHeader = DecoratedFile.newSection(ApplicationDelegate.getString(R.string.Folders),true);
        fileHeader = DecoratedFile.newSection(ApplicationDelegate.getString(R.string.Files),false);
        super.setHasStableIds(true);
    }

    /**
     * position must be within items; ArrayList.get throws otherwise. The grid span lookup uses
     * this to make headers span the full row.
     */
    public boolean isHeader(int position) {
        DecoratedFile f = items.get(position);
        return f.isSection();
    }

    @Override
    public PageSelectViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View itemView = null;

        switch (type) {
            case ITEM_VIEW_TYPE_MEDIA: {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_grid_item_media, parent, false);
                applyItemSize(parent.getContext(), itemView);
                break;
            }

            case ITEM_VIEW_TYPE_IMAGE: {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_grid_item_image, parent, false);
                applyItemSize(parent.getContext(), itemView);
                break;
            }

            case ITEM_VIEW_TYPE_WEB: {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_grid_item_web, parent, false);
                applyItemSize(parent.getContext(), itemView);
                break;
            }

            case ITEM_VIEW_TYPE_WHITEBOARD: {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_grid_item_whiteboard, parent, false);
                applyItemSize(parent.getContext(), itemView);
                break;
            }
            case ITEM_VIEW_TYPE_HEADER: {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_file_list_section, parent, false);
                break;
            }
            case ITEM_VIEW_TYPE_FOLDER_SMALL:{
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_tile_view, parent, false);
                break;
            }
        }


        PageSelectViewHolder holder = new PageSelectViewHolder(itemView, multiSelector, previewClickListener, fileItemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(PageSelectViewHolder viewholder, int position) {

        final DecoratedFile f = items.get(position);
        viewholder.bind(f);
        if (!f.isFolder()) {
            int fileHeaderPosition = items.indexOf(fileHeader);
            if (fileHeaderPosition != -1) {
                viewholder.setPageNumber(position - fileHeaderPosition);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        DecoratedFile page = items.get(position);
        if (page == null)
            return ITEM_VIEW_TYPE_IMAGE;

        if(page.isSection()) {
            return ITEM_VIEW_TYPE_HEADER;
        }

        if(page.isFolder()) {
            return  ITEM_VIEW_TYPE_FOLDER_SMALL;
        }

        Object source = page.getSource();
        if (source instanceof BinderFile) {
            return getFileViewType((BinderFile) source);
        }
        return ITEM_VIEW_TYPE_IMAGE;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Adds the folders header lazily on the first folder, so an empty folder list produces no
     * header. It does not notify the RecyclerView; sort does that.
     */
    public void add(BinderFolder folder) {
        if(!items.contains(folderHeader)) {
            items.add(folderHeader);
        }

        items.add(DecoratedFile.wrap(folder));
    }

    /**
     * Same as the folder variant: the files header appears only once at least one file is added.
     */
    public void add(BinderFile file) {

        if(!items.contains(fileHeader)) {
            items.add(fileHeader);
        }

        items.add(DecoratedFile.wrap(file));
    }

    @Override
    public long getItemId(int position) {
        if (items == null)
            return super.getItemId(position);


        DecoratedFile f = items.get(position);
        if(f.isSection()) {
            return f.isFolder() ? ITEM_ID_FOLDERS : ITEM_ID_FILES;
        }

        Object src = f.getSource();
        if (src instanceof BinderFolder) {
            return ((BinderFolder) src).getSequence();
        }

        if (src instanceof BinderFile) {
            return ((BinderFile) src).getSequence();
        }

        if (src instanceof BinderPage) {
            return ((BinderPage) src).getSequence();
        }

        return super.getItemId(position);
    }

    /**
     * Does not notify the RecyclerView; setListItems relies on the sort call that follows to
     * refresh the grid.
     */
    public void clear() {
        if (this.items != null) {
            this.items.clear();
        }
    }

    /**
     * Returns null for an out-of-range position instead of throwing, so click handlers can pass
     * positions through unchecked.
     */
    public DecoratedFile getItem(int position) {
        if (items == null || position < 0 || position >= items.size())
            return null;

        return items.get(position);
    }

    /**
     * Reorders the list around the headers and then refreshes the whole grid. This is the only
     * method here that notifies the RecyclerView of changes.
     */
    public void sort() {
        Collections.sort(this.items, sectionComparator);
        super.notifyDataSetChanged();
    }

    private Comparator<DecoratedFile>  sectionComparator = new Comparator<DecoratedFile>() {
        @Override
        public int compare(DecoratedFile f1, DecoratedFile f2) {
            return compareSections(f1, f2);
        }

        // A section whose isFolder is true sorts before everything. The other section sorts after
        // the other section and after folders, and before non-folder items. For example, [folder
        // header, folder A, files header, file B] keeps that order, with the files header staying
        // between A and B.
        public int compareSections(DecoratedFile f1, DecoratedFile f2) {

            if(f1.isSection()) {
                if(f1.isFolder()) {
                    return -1;
                } else if(f2.isSection()) {
                    return 1;
                } else if(f2.isFolder()) {
                    return 1;
                } else {
                    return -1;
                }

            } else if(f2.isSection()) {
                if(f2.isFolder()) {
                    return 1;
                } else if(f1.isSection()) {
                    return -1;
                } else if(f1.isFolder()) {
                    return -1;
                } else {
                    return 1;
                }

            } else {

                // Two ordinary items compare equal; Collections.sort is stable, so folders and
                // files keep the order they were added in.
                return 0;
            }


        }
    };

    /**
     * A file without a first page, or whose page type is not listed in the switch, falls back to
     * the image layout.
     */
    private int getFileViewType(BinderFile file) {
        BinderPage page = file.getFirstPage();
        if (page == null) {
            return ITEM_VIEW_TYPE_IMAGE;
        }

        // maps the first page's type to the grid item layout
        int type = page.getType();
        switch (type) {
            case 0: {
                return ITEM_VIEW_TYPE_WHITEBOARD;
            }

            case 10:
            case 50: {
                return ITEM_VIEW_TYPE_IMAGE;
            }

            case 20:
            case 60: {
                return ITEM_VIEW_TYPE_WEB;
            }

            case 30:
            case 40:
            case 70: {
                return ITEM_VIEW_TYPE_MEDIA;
            }
        }

        return ITEM_VIEW_TYPE_IMAGE;
    }

    /**
     * GridLayoutManager.LayoutParams takes pixels. Tablets use a fixed 196 x 233 size. On phones,
     * a 1080-pixel-wide screen gives width (1080 - 40) / 2 = 520 and height (int)(520 * 1.1887755)
     * = 618.
     */
    private void applyItemSize(Context context, View itemView) {
        int width = 0;
        int height = 0;

        if (AndroidUtils.isTablet(context)) {
            width = 196;
            height = 233;
        } else {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            width = (screenWidth - 40) / 2; // 20 is the margin
            height = (int)(width * 1.1887755f); // height = width * 291/245;
        }

        itemView.setLayoutParams(new GridLayoutManager.LayoutParams(width, height));
    }
}
