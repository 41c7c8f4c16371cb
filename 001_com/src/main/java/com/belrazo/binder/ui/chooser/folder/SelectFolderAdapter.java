/*
 * Backs a RecyclerView that shows a flat mix of section headers, folder rows and file rows held in
 * items. Rows arrive either one at a time through add, which inserts the matching header once, or
 * all at once through reload. sort orders the rows with FilesAdapter.FILE_COMPARATOR. Ids derived
 * from each source's sequence give every row a stable id. A single MultiSelector, shared with
 * every view holder, tracks the chosen positions, and getSelectedItems maps those positions back
 * to folders and files.
 */
package com.belrazo.binder.ui.chooser.folder;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.FileViewHolder;
import com.belrazo.binder.ui.files.FilesAdapter;
import com.belrazo.binder.ui.files.MultiSelector;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SelectFolderAdapter extends RecyclerView.Adapter<FileViewHolder> {

    public static final int ITEM_VIEW_TYPE_MEDIA = 3, ITEM_VIEW_TYPE_IMAGE = 4, ITEM_VIEW_TYPE_WEB = 5,
            ITEM_VIEW_TYPE_WHITEBOARD = 6, ITEM_VIEW_TYPE_GROUP = 7;

    /**
     * Ids for the headers, and tags for the rows; tags 3 and 4 fit in the three low bits that
     * getItemId leaves free.
     */
    public static final int ITEM_ID_FOLDERS = 1, ITEM_ID_FILES = 2, ITEM_ID_FOLDER = 3, ITEM_ID_FILE = 4;

    private List<DecoratedFile> items = new ArrayList<>();
    /**
     * One selector is handed to every holder created, so the selection state lives in the adapter
     * rather than in individual rows.
     */
    private MultiSelector selector = new MultiSelector();

    /**
     * These fields are static, so each new adapter replaces the header objects for all instances;
     * add and remove look them up in items.
     */
    private static DecoratedFile foldersSection, filesSection;

    private FilesAdapter.OnFileItemClickListener fileClickListener;

    public SelectFolderAdapter(FilesAdapter.OnFileItemClickListener clickListener) {
        fileClickListener = clickListener;
        foldersSection = DecoratedFile.newSection(ApplicationDelegate.getString(R.string.Folders), true);
        filesSection = DecoratedFile.newSection(ApplicationDelegate.getString(R.string.Files), false);
        // Stable ids require getItemId to give each row a unique, unchanging id.
        super.setHasStableIds(true);
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Cases 1, 2 and 9 are the values getItemViewType returns. Thumbnail layouts also get a
        // fixed height from sizeItemView.
        switch (viewType) {
        case 1: { // section header
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_file_list_section, parent, false);
        }
            break;
        case 2: { // folder row
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_list_view, parent, false);
        }
            break;
        case ITEM_VIEW_TYPE_MEDIA:
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_media_file, parent, false);
            sizeItemView(parent.getContext(), view);
            break;
        case ITEM_VIEW_TYPE_IMAGE:
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_image_file, parent, false);
            sizeItemView(parent.getContext(), view);
            break;
        case ITEM_VIEW_TYPE_WEB:
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_web_file, parent, false);
            sizeItemView(parent.getContext(), view);
            break;
        case ITEM_VIEW_TYPE_WHITEBOARD:
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_whiteboard_file, parent, false);
            sizeItemView(parent.getContext(), view);
            break;
        case ITEM_VIEW_TYPE_GROUP:
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_multi_pages_file, parent, false);
            sizeItemView(parent.getContext(), view);
            break;
        case 8: { // folder tile
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_tile_view, parent, false);
        }
            break;
        case 9: { // file row
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_file_list_view, parent, false);
        }
            break;
        default:
            break;
        }
        // Every holder uses LIST mode with the shared selector and click listener.
        FileViewHolder holder = new FileViewHolder(view, selector, FilesAdapter.FileViewMode.LIST, false, false,
                fileClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        DecoratedFile file = items.get(position);
        holder.bind(file, position);
    }

    @Override
    public int getItemViewType(int position) {
        DecoratedFile file = items.get(position);
        // The section check must come first, because the folders header also reports isFolder.
        if (file.isSection()) {
            return 1;
        } else if (file.isFolder()) {
            return 2;
        }
        return 9;
    }

    /**
     * Headers get fixed ids (1 folders, 2 files); every other row gets its source's sequence, which
     * stays the same across reloads, tagged as folder or file in the low bits.
     */
    @Override
    public long getItemId(int position) {
        if (items == null) {
            return super.getItemId(position);
        }
        DecoratedFile file = items.get(position);
        if (file.isSection()) {
            return file.isFolder() ? ITEM_ID_FOLDERS : ITEM_ID_FILES;
        }

        // Example: a folder with sequence 5 gives (5 << 3) | 3 = 43, and a file with sequence 5
        // gives 44. Sequence 0, or a source of neither type, gives 3 or 4, never the header ids 1
        // or 2.
        Object src = file.getSource();
        long sequence = src instanceof BinderFolder ? ((BinderFolder) src).getSequence()
                : src instanceof BinderFile ? ((BinderFile) src).getSequence() : 0;
        return (sequence << 3) | (file.isFolder() ? ITEM_ID_FOLDER : ITEM_ID_FILE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setSelectable(boolean newValue) {
        // Acts only on a real change. Turning selection off clears the chosen positions first;
        // then every row is rebound.
        if (selector != null && selector.isSelectable() != newValue) {
            if (!newValue) {
                selector.clearSelections();
            }
            selector.setSelectable(newValue);
            super.notifyDataSetChanged();
        }
    }

    /**
     * Returns files at index 0 and folders at index 1, in the selector's position order. Positions
     * index straight into items, so they must refer to the current list.
     */
    public List[] getSelectedItems() {
        List<BinderFile> files = new ArrayList<>();
        List<BinderFolder> folders = new ArrayList<>();
        if (selector != null) {
            List<Integer> list = selector.getSelectedPositions();
            if (list != null) {
                for (int pos : list) {
                    DecoratedFile file = items.get(pos);
                    if(file.isFolder()) {
                        folders.add((BinderFolder) file.getSource());
                    } else {
                        files.add((BinderFile) file.getSource());
                    }
                }
            }
        }
        return new List[] { files, folders };
    }

    public boolean isHeader(int position) {
        DecoratedFile file = items.get(position);
        return file.isSection();
    }

    public void reload(List<DecoratedFile> files) {
        // A null or empty list is ignored and the previous rows stay. Otherwise the contents are
        // copied into items, sorted, and every row is rebound.
        if (items != null && files != null && !files.isEmpty()) {
            items.clear();
            items.addAll(files);
            Collections.sort(items, FilesAdapter.FILE_COMPARATOR);
            super.notifyDataSetChanged();
        }
    }

    /**
     * Sends no change notification; the caller must refresh the RecyclerView.
     */
    public void clear() {
        if (items != null) {
            items.clear();
        }
    }

    public DecoratedFile getItem(int position) {
        if (items == null) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Adds the folders header before the first folder row. This neither sorts nor notifies, so
     * call sort afterwards.
     */
    public void add(BinderFolder folder) {
        if (!items.contains(foldersSection)) {
            items.add(foldersSection);
        }
        items.add(DecoratedFile.wrap(folder));
    }

    /**
     * Follows the same pattern with the files header. Since this class has no removal for files,
     * that header stays until clear or reload.
     */
    public void add(BinderFile file) {
        if(!items.contains(filesSection)){
            items.add(filesSection);
        }
        items.add(DecoratedFile.wrap(file));
    }

    /**
     * Matches by source identity and removes only the first match. If no folder rows remain, the
     * folders header goes too. No notification is sent.
     */
    public void remove(BinderFolder folder) {
        Iterator<DecoratedFile> itor = items.iterator();
        DecoratedFile item;
        while (itor.hasNext()) {
            item = itor.next();
            if (item != null && item.getSource() == folder) {
                itor.remove();
                break;
            }
        }

        if(!hasFolders()){
            items.remove(foldersSection);
        }
    }

    public void sort(){
        Collections.sort(items, FilesAdapter.FILE_COMPARATOR);
        super.notifyDataSetChanged();
    }

    /**
     * Skips section rows, since the folders header is itself flagged as a folder.
     */
    private boolean hasFolders(){
        for(DecoratedFile file : items){
            if(file != null && file.isFolder() && !file.isSection()){
                return true;
            }
        }
        return false;
    }

    /**
     * Height is the second entry of the thumbnail size scaled by screen density: for example, an
     * entry of 100 at density 2.0 gives 200 pixels. Tablets use the large size, and the width
     * fills the parent.
     */
    private void sizeItemView(Context context, View itemView) {
        float density = UIDevice.getDensity(context);
        int height;
        if (AndroidUtils.isTablet(context)) {
            height = (int) (AppDefs.PAGE_THUMBNAIL_LARGE_SIZE[1] * density);
        } else {
            height = (int) (AppDefs.PAGE_THUMBNAIL_SMALL_SIZE[1] * density);
        }

        itemView.setLayoutParams(new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }
}
