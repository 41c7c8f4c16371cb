/*
 * Backs the file chooser's list with a flat items list that mixes section headers, folder entries
 * and file entries, each wrapped as a DecoratedFile. add inserts the shared "Folders" or "Files"
 * header the first time its kind appears, and remove drops the folder header once no real folder
 * remains. sort and reload order everything with FilesAdapter.FILE_COMPARATOR and then rebind.
 * getItemViewType maps rows to header, folder or file layouts, and every holder is a list-mode
 * FileViewHolder sharing one MultiSelector and click listener. Checked files are also kept in a
 * separate selectedFiles list, which setSelectedFilesByPosition maintains apart from the selector.
 */
package com.belrazo.binder.ui.chooser.file;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestBuilder;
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

public class SelectFilesAdapter extends RecyclerView.Adapter<FileViewHolder> {
    /**
     * Grid view types that onCreateViewHolder inflates with a fixed thumbnail height.
     * getItemViewType in this adapter yields 1 for a section, 2 for a folder and 9 for a file.
     */
    public static final int ITEM_VIEW_TYPE_MEDIA = 3;
    public static final int ITEM_VIEW_TYPE_IMAGE = 4;
    public static final int ITEM_VIEW_TYPE_WEB = 5;
    public static final int ITEM_VIEW_TYPE_WHITEBOARD = 6;
    public static final int ITEM_VIEW_TYPE_GROUP = 7;

    public static final int ITEM_ID_FOLDERS = 1;
    public static final int ITEM_ID_FILES = 2;

    /**
     * Static, so every adapter instance shares these header objects and each constructor call
     * replaces them. add and remove find them in items with contains and remove.
     */
    private static DecoratedFile folderSection, fileSection;

    private final RequestBuilder<Drawable> thumbnailBuilder;

    /**
     * Headers and entries in display order once sorted; getItemViewType, onBindViewHolder and
     * isHeader index straight into it.
     */
    private List<DecoratedFile> items = new ArrayList<>();

    private MultiSelector selector = new MultiSelector();
    /**
     * Files in the order they were checked; isFileSelected keeps the same file from being added
     * twice.
     */
    private List<DecoratedFile> selectedFiles = new ArrayList<>();

    private FilesAdapter.OnFileItemClickListener itemClickListener;

    /**
     * 构造函数
     *
     * @param listener 文件项点击的监听器
     */
    public SelectFilesAdapter(FilesAdapter.OnFileItemClickListener listener, RequestBuilder<Drawable> thumbBuilder) {
        this.itemClickListener = listener;
        // These assignments go to the static fields through this.
        this.folderSection = DecoratedFile.newSection(ApplicationDelegate.getString(R.string.Folders), true);
        this.fileSection = DecoratedFile.newSection(ApplicationDelegate.getString(R.string.Files), false);
        thumbnailBuilder = thumbBuilder;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        // Types 1, 2, 8 and 9 keep the layout's own size, while types 3 to 7 are resized by
        // applyItemSize to the thumbnail height.
        switch (viewType) {
            case 1:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_file_list_section, parent, false);
                break;
            case 2:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_list_view, parent, false);
                break;
            case SelectFilesAdapter.ITEM_VIEW_TYPE_MEDIA:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_media_file, parent, false);
                applyItemSize(parent.getContext(), itemView);
                break;
            case SelectFilesAdapter.ITEM_VIEW_TYPE_IMAGE:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_image_file, parent, false);
                applyItemSize(parent.getContext(), itemView);
                break;
            case SelectFilesAdapter.ITEM_VIEW_TYPE_WEB:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_web_file, parent, false);
                applyItemSize(parent.getContext(), itemView);
                break;
            case SelectFilesAdapter.ITEM_VIEW_TYPE_WHITEBOARD:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_whiteboard_file, parent, false);
                applyItemSize(parent.getContext(), itemView);
                break;
            case SelectFilesAdapter.ITEM_VIEW_TYPE_GROUP:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_multi_pages_file, parent, false);
                applyItemSize(parent.getContext(), itemView);
                break;
            case 8:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_tile_view, parent, false);
                break;
            case 9:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_file_list_view, parent, false);
                break;
        }
        // Every holder gets the same selector and listener and is created in LIST mode, whatever
        // layout was inflated.
        FileViewHolder holder = new FileViewHolder(itemView, selector, FilesAdapter.FileViewMode.LIST, false, itemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        DecoratedFile file = items.get(position);
        holder.bind(file, position);
    }

    @Override
    public int getItemViewType(int position) {
        DecoratedFile item = items.get(position);
        if (item.isSection()) {
            return 1;
        } else if (item.isFolder()) {
            return 2;
        } else {
            return 9;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 设置是否可以多选或多选
     *
     * @param newValue 是否多选
     */
    public void setSelectable(boolean newValue) {
        // Acts only on a real change. Turning selection off clears the selector's marks first, and
        // the full rebind lets visible holders pick up the new mode. selectedFiles itself is not
        // touched here.
        if (selector != null && selector.isSelectable() != newValue) {
            if (!newValue) {
                selector.clearSelections();
            }

            selector.setSelectable(newValue);
            super.notifyDataSetChanged();
        }
    }

    /**
     * 根据指定的位置选择文件
     *
     * @param position 选择位置
     * @param selected 是否被选中
     * @return 选中的文件列表
     */
    public List<DecoratedFile> setSelectedFilesByPosition(int position, boolean selected) {
        // items.get throws IndexOutOfBoundsException for a bad position, unlike getItem.
        DecoratedFile file = items.get(position);
        // Entries without a source and folders are never added, and re-checking an already
        // selected file adds nothing. Every path returns the adapter's own list rather than a
        // copy.
        if (selected) {
            if (file == null || file.getSource() == null) {
                return this.selectedFiles;
            }
            if (file.isFolder()) {
                //如果是文件夹的话不做选择
                return this.selectedFiles;
            }
            if (!isFileSelected(file)) {
                this.selectedFiles.add(file);
            }
        } else {
            if (isFileSelected(file)) {
                deselectFile(file);
            }
        }
        return this.selectedFiles;
    }

    /**
     * 得到已经选中的文件列表
     *
     * @return [文件列表]
     */
    public List<DecoratedFile> getSelectedFiles() {
        return this.selectedFiles;
    }

    // check the file is selected or not
    private boolean isFileSelected(DecoratedFile file) {
        if (this.selectedFiles != null) {
            for (DecoratedFile selectFile : this.selectedFiles) {
                // A match is either the same wrapper object or one whose isSame accepts the
                // candidate's source, so two different wrappers can count as the same selection.
                if (selectFile == file || selectFile.isSame(file.getSource())) {
                    return true;
                }
            }
        }
        return false;
    }

    // deselect the file
    private void deselectFile(DecoratedFile file) {
        if (this.selectedFiles != null) {
            // Removing inside the for-each is followed at once by break, which stops iteration
            // before the list is touched again. Only the first match is removed.
            for (DecoratedFile selectFile : this.selectedFiles) {
                if (selectFile == file || selectFile.isSame(file.getSource())) {
                    this.selectedFiles.remove(selectFile);
                    break;
                }
            }
        }
    }

    /**
     * 文件项是否为 HEADER
     * @param position 文件项所属位置
     * @return true 为 HEADER， false 不为 HEADER
     */
    public boolean isHeader(int position) {
        DecoratedFile item = items.get(position);
        return item.isSection();
    }


    /**
     * 重新加载文件列表
     * @param data  [文件列表]
     */
    public void reload(List<DecoratedFile> data) {
        // Null or empty data leaves the current items in place rather than clearing them.
        // Otherwise the data is copied in, sorted in place and rebound.
        if (items == null || data == null || data.isEmpty()) {
            return;
        }
        items.clear();
        items.addAll(data);
        Collections.sort(items, FilesAdapter.FILE_COMPARATOR);
        super.notifyDataSetChanged();
    }

    /**
     * 清空所有的文件列表信息
     */
    public void clear() {
        // Neither items nor the selector change triggers a notify, and selectedFiles survives.
        // Callers follow with add and sort, and sort notifies.
        if (items != null) {
            items.clear();
        }

        if (selector != null) {
            selector.clearSelections();
        }
    }

    /**
     * 得到指定位置的文件项内容
     *
     * @param position 文件项位置
     * @return [文件]
     */
    public DecoratedFile getItem(int position) {
        // Bounds-checked, so the fragment's click and divider callbacks get null instead of an
        // exception for an out-of-range position.
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * 添加文件夹
     *
     * @param folder 文件夹
     */
    public void add(BinderFolder folder) {
        // Each header is added once, just before the first entry of its kind. New rows stay
        // unsorted and unannounced to the RecyclerView until sort is called.
        if (!items.contains(folderSection)) {
            items.add(folderSection);
        }
        items.add(DecoratedFile.wrap(folder));
    }

    /**
     * 添加文件
     *
     * @param file 文件
     */
    public void add(BinderFile file) {
        if (!items.contains(fileSection)) {
            items.add(fileSection);
        }
        items.add(DecoratedFile.wrap(file));
    }

    /**
     * 删除文件夹
     *
     * @param folder 文件夹
     */
    public void remove(BinderFolder folder) {
        // Matches the wrapped source by identity and removes only the first hit. If that was the
        // last real folder, the Folders header goes too; for example, items [Folders, A, Files, x]
        // minus A becomes [Files, x]. No notify is sent.
        Iterator<DecoratedFile> itor = items.iterator();
        while (itor.hasNext()) {
            DecoratedFile item = itor.next();
            if (item != null && item.getSource() == folder) {
                itor.remove();
                break;
            }
        }
        if (!hasFolders()) {
            items.remove(folderSection);
        }
    }


    public void sort() {
        Collections.sort(items, FilesAdapter.FILE_COMPARATOR);
        super.notifyDataSetChanged();
    }

    private void applyItemSize(Context context, View itemView) {
        // Row height is entry 1 of the thumbnail size array times screen density, truncated to
        // int. If that entry were 120 at density 2.0, the row would be 240 px tall.
        final float density = UIDevice.getDensity(context);
        int height;
        if (AndroidUtils.isTablet(context)) {
            height = (int) (AppDefs.PAGE_THUMBNAIL_LARGE_SIZE[1] * density);
        } else {
            height = (int) (AppDefs.PAGE_THUMBNAIL_SMALL_SIZE[1] * density);
        }
        itemView.setLayoutParams(new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    private boolean hasFolders() {
        for (DecoratedFile item : items) {
            // The !isSection check keeps a header from counting as a folder, so the Folders header
            // alone does not keep itself alive.
            if (item != null && item.isFolder() && !item.isSection()) {
                return true;
            }
        }
        return false;
    }
}
