/*
 * Binds one DecoratedFile into a page-selection grid cell and decides what a tap on that cell
 * does. The constructor looks up each child view, any of which may be absent from the inflated
 * layout, and hides the checkbox, new badge, play button and info icon up front. bind stores the
 * file and, depending on the holder's view type, loads a thumbnail. onClick then reads that stored
 * file to choose between the folder-click listener and the preview listener. Until bind has run,
 * taps do nothing, because onClick returns early while no file is stored.
 */
package com.belrazo.binder.ui.chooser.file;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.FilesAdapter;
import com.belrazo.binder.ui.files.MultiSelector;
import com.belrazo.binder.ui.files.SwappingHolder;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.MXImageLoader;

public class PageSelectViewHolder extends SwappingHolder implements View.OnClickListener {
    private final FilesAdapter.OnFileItemClickListener fileItemClickListener;
    private final SelectPageAdapter.OnPreviewClickListener previewClickListener;

    private final TextView pageInfo;
    private final CheckBox pageSelected;
    private final TextView pageComments;
    private final TextView newIndicator;

    private final ImageView thumbnail;
    private final ImageView webIndicator;
    private final ImageView mediaPlay;
    private final ImageView mediaIcon;

    private final TextView name;
    private final ImageView info;

    private DecoratedFile file;

    /**
     * Initial this ViewHolder
     *
     * @param itemView The view of item layout
     */
    public PageSelectViewHolder(View itemView, MultiSelector multiSelector, SelectPageAdapter.OnPreviewClickListener previewClickListener, FilesAdapter.OnFileItemClickListener fileItemClickListener) {
        super(itemView, multiSelector);

        this.previewClickListener = previewClickListener;
        this.fileItemClickListener = fileItemClickListener;

        // Registering on the whole item view makes the entire cell the tap target, and onClick
        // decides what the tap means.
        itemView.setOnClickListener(this);

        // init view holder
        pageInfo = (TextView) itemView.findViewById(R.id.tv_page_info);

        pageSelected = (CheckBox) itemView.findViewById(R.id.iv_page_selected);
        // findViewById returns null when the layout has no view with that id, so each optional
        // child is null-checked here and again in the bind methods.
        if (pageSelected != null) {
            pageSelected.setVisibility(View.GONE);
        }

        pageComments = (TextView) itemView.findViewById(R.id.tv_page_comments);

        newIndicator = (TextView) itemView.findViewById(R.id.iv_new_indicator);
        if (newIndicator != null) {
            newIndicator.setVisibility(View.GONE);
        }

        thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
        webIndicator = (ImageView) itemView.findViewById(R.id.web_indicator);

        mediaPlay = (ImageView) itemView.findViewById(R.id.iv_media_play);
        if (mediaPlay != null) {
            mediaPlay.setVisibility(View.GONE);
        }

        mediaIcon = (ImageView) itemView.findViewById(R.id.media_icon);

        name = (TextView) itemView.findViewById(R.id.tv_name);

        info = (ImageView) itemView.findViewById(R.id.iv_info);
        if (info != null) {
            info.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (file == null) {
            return;
        }
        // Folders go to the file-item listener with the adapter position and item id. A folder
        // falls through to the preview branch when no file-item listener is set. Any other entry
        // opens a preview only when its source is a BinderFile.
        if (file.isFolder() && fileItemClickListener != null) {
            fileItemClickListener.onFileCellClick(itemView, getPosition(), getItemId());
        } else if (previewClickListener != null) {
            Object source = file.getSource();
            if (source instanceof BinderFile) {
                previewClickListener.onPreviewClick(file);
            }
        }
    }

    public void bind(DecoratedFile file) {
        if (file == null) {
            return;
        }
        this.file = file;

        // View type 1 gets the thumbnail plus the play image, types 2 to 4 get only the thumbnail,
        // and any other type shows just the name.
        int itemViewType = this.getItemViewType();
        switch (itemViewType) {
            case 1:
                bindMediaPlayer();
                break;
            case 2:
            case 3:
            case 4:
                bindThumbnail();
                break;
        }

        if (name != null) {
            name.setText(this.file.getName());
        }
    }

    /**
     * Shows the number as plain decimal text, so 3 becomes "3".
     */
    public void setPageNumber(int number) {
        if (pageInfo != null) {
            pageInfo.setText(String.valueOf(number));
        }
    }

    private void bindMediaPlayer() {
        bindThumbnail();
        if (mediaPlay != null) {
            // The tag carries the bound file, so code reading this view's tag can tell which file
            // the play image belongs to.
            mediaPlay.setTag(this.file);
            mediaPlay.setImageResource(R.drawable.play_button);
        }
        if (mediaIcon != null) {
            mediaIcon.setVisibility(View.GONE);
        }
    }

    private void bindThumbnail() {
        if (file == null) {
            return;
        }
        String path = this.file.getThumbnailPath();
        if (thumbnail != null) {
            // With no thumbnail path, a BinderFile gets a whiteboard placeholder built from its
            // first page. Other sources leave the image view as it was, which can be a previous
            // file's image since holders are reused.
            if (TextUtils.isEmpty(path)) {
                Object source = this.file.getSource();
                if (source instanceof BinderFile) {
                    thumbnail.setImageDrawable(BinderPageUtil.createWhiteboardHolder(((BinderFile) source).getFirstPage()));
                }
            } else {
                MXImageLoader.loadPageThumbnail(thumbnail, path);
            }
        }
    }
}
