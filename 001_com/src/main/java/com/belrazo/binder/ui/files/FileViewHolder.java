/*
 * Renders one row or tile of the file list and turns taps into listener callbacks or selection
 * toggles. FilesAdapter creates each holder with the shared MultiSelector, the current view mode
 * and a listener, then calls bind for each position. bind stores the DecoratedFile that onClick
 * and setGroupBackgroundColor later read, and onClick ignores taps until that first bind. The
 * checkbox, info, cancel, progress and comment views are shown or hidden again on every bind, from
 * the selector state and the item's progress, because a recycled holder still carries the state of
 * its previous item. Thumbnails are loaded through Glide with a per-page signature.
 */
package com.belrazo.binder.ui.files;

import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PageThumbKey;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BitmapBorderTransformation;
import com.squareup.picasso.Transformation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileViewHolder extends SwappingHolder implements View.OnClickListener {
    private static Transformation borderTransformation = new BitmapBorderTransformation();

    private final static Logger LOG = LoggerFactory.getLogger(FileViewHolder.class);
    private final TextView titleView;
    private final ImageView infoButton;
    private final CheckBox checkBox;
    private final TextView detailsView;
    private final ImageView groupIndicator;
    private final ProgressBar uploadProgress;
    private final TextView commentCountView;
    private final ImageView webIndicator;
    private final ImageView cancelButton;
    private final ImageView mediaPlayButton;
    public final ImageView icon;
    public final ImageView thumbnail;
    /**
     * These two flags decide whether files and folders may show a checkbox and be selected. A
     * folder that is not selectable opens through onFileCellClick when tapped.
     */
    private final boolean fileSelectable;
    private final boolean folderSelectable;

    /**
     * Holds the item from the last bind. It is null before the first bind, and onClick returns
     * early while it is null.
     */
    private DecoratedFile file;
    /**
     * Captured when the holder is built, so a holder keeps the mode it was created with.
     */
    private FilesAdapter.FileViewMode viewMode;
    private FilesAdapter.OnFileItemClickListener itemListener;

    /**
     * Delegates with folders not selectable and files selectable.
     */
    public FileViewHolder(View itemView, MultiSelector multiSelector,
                          FilesAdapter.FileViewMode viewMode, FilesAdapter.OnFileItemClickListener listener,
                          View.OnCreateContextMenuListener contextMenuListener) {
        this(itemView, multiSelector, viewMode, false, listener);
    }

    public FileViewHolder(View itemView, MultiSelector multiSelector,
                          FilesAdapter.FileViewMode viewMode, boolean folderSelectable,
                          FilesAdapter.OnFileItemClickListener listener) {
        this(itemView, multiSelector, viewMode, folderSelectable, true, listener);
    }
    /**
     * The whole item view gets this holder as its click listener. Taps on the info and cancel
     * buttons arrive here too and are told apart by view id in onClick.
     */
    public FileViewHolder(View itemView, MultiSelector multiSelector,
                          FilesAdapter.FileViewMode viewMode, boolean folderSelectable, boolean fileSelectable,
                          FilesAdapter.OnFileItemClickListener listener) {
        super(itemView, multiSelector);
        this.viewMode = viewMode;
        this.folderSelectable = folderSelectable;
        this.fileSelectable = fileSelectable;
        this.itemListener = listener;
        itemView.setOnClickListener(this);

        // Layouts differ by view type, so any of these lookups may return null. Every view except
        // the title is null-checked before it is used.
        titleView = (TextView) itemView.findViewById(R.id.tv_name);
        icon = (ImageView) itemView.findViewById(R.id.iv_icon);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
        infoButton = (ImageView) itemView.findViewById(R.id.iv_info);
        if (infoButton != null) {
            infoButton.setOnClickListener(this);
        }
        detailsView = (TextView) itemView.findViewById(R.id.tv_details);
        groupIndicator = (ImageView) itemView.findViewById(R.id.group_indicator_container);
        uploadProgress = (ProgressBar) itemView.findViewById(R.id.pb_uploading);
        commentCountView = (TextView) itemView.findViewById(R.id.tv_page_comments);
        if (commentCountView != null) {
            // Tints the comment badge background with the branding colour filter.
            commentCountView.getBackground().setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        }
        webIndicator = (ImageView) itemView.findViewById(R.id.web_indicator);
        cancelButton = (ImageView) itemView.findViewById(R.id.iv_cancel);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }
        mediaPlayButton = (ImageView) itemView.findViewById(R.id.iv_media_play);
    }

    public void setSubtitle(CharSequence subtitle) {
        if (detailsView != null) {
            detailsView.setText(subtitle);
        }
    }

    /**
     * Fills every view from the given item. position is the adapter position, used to read the
     * checked state from the selector.
     */
    public void bind(DecoratedFile file, int position) {
        this.file = file;
        Object src = this.file.getSource();

        if (viewMode == FilesAdapter.FileViewMode.LIST) {
            titleView.setText(file.getName());
            // The list subtitle is the localized modified-time text. For a BinderFile with an
            // original resource, a middle-dot separator and the formatted content length follow
            // it.
            StringBuffer buf = new StringBuffer();
            buf.append(ApplicationDelegate.getString(R.string.Modified,
                    AndroidUtils.formatFileModifiedTime(ApplicationDelegate.getContext(), file.getUpdatedTime())));
            if (src instanceof BinderFile) {
                BinderResource res = ((BinderFile) src).getOriginalResource();
                if (res != null)
                    buf.append(String.format("\u30FB%s",
                            Formatter.formatFileSize(ApplicationDelegate.getContext(), res.getContentLength())));
            }
            setSubtitle(buf.toString());
        } else {
            titleView.setText(file.getName());
            // in TILE view the subtitle is shown only for multi-page files
            int type = getItemViewType();
            if (detailsView != null) {
                detailsView.setVisibility(type == FilesAdapter.ITEM_VIEW_TYPE_GROUP ? View.VISIBLE : View.GONE);
            }
        }

        // A folder checkbox shows only when folders are selectable and selection mode is on. A
        // file checkbox also needs the item's progress to be done and files to be selectable.
        if (checkBox != null) {
            if (file.isFolder()) {
                checkBox.setVisibility(folderSelectable && mMultiSelector.isSelectable()? View.VISIBLE : View.GONE);
            } else {
                boolean isVisible = mMultiSelector.isSelectable();
                if (!file.isProgressDone()) {
                    isVisible = false;
                }
                checkBox.setVisibility(isVisible && fileSelectable ? View.VISIBLE : View.GONE);
            }
            // The tick comes from the selector and not from the view, so a recycled checkbox does
            // not keep the previous item's state.
            checkBox.setChecked(mMultiSelector.isSelected(position, 0L));
        }

        if (infoButton != null) {
            boolean isGone = mMultiSelector.isSelectable();
            if (!file.isProgressDone()) {
                isGone = true;
            }
            // show info button only outside selection mode and when progress is done
            infoButton.setVisibility(isGone ? View.GONE : View.VISIBLE);
        }

        if (mediaPlayButton != null) {
            // The media play overlay appears only once the item's progress is done.
            mediaPlayButton.setVisibility(file.isProgressDone() ? View.VISIBLE : View.GONE);
        }

        // Folders get a static indicator, with the large variant outside TILE mode. Other items
        // load their page thumbnail into the icon view and the thumbnail view, where the layout
        // has them.
        if (file.isFolder()) {
            if (icon != null) {
                icon.setImageResource(viewMode == FilesAdapter.FileViewMode.TILE ? R.drawable.file_folder_indicator : R.drawable.file_folder_indicator_large);
            }
        } else {
            if (icon != null) {
                loadThumbnail(icon, true);
            }
            if (thumbnail != null)
                loadThumbnail(thumbnail, false);

            // Page type 20 selects the note indicator and type 60 the web indicator. Other types
            // set no image here.
            if (webIndicator != null) {
                BinderPage page = this.file.getPage();
                if (page != null) {
                    if (page.getType() == 20) {
                        webIndicator.setImageResource(R.drawable.note_indicator);
                    } else if (page.getType() == 60) {
                        webIndicator.setImageResource(R.drawable.web_indicator);
                    }
                }
            }
        }

        if (uploadProgress != null) {
            // The progress value is cast to int. The bar and the cancel button are visible only
            // while an upload is running.
            uploadProgress.setProgress((int) file.getTotalProgress());
            uploadProgress.setVisibility(file.isFileUploading() ? View.VISIBLE : View.GONE);
        }

        if (cancelButton != null) {
            cancelButton.setVisibility(file.isFileUploading() ? View.VISIBLE : View.GONE);
        }

        if (commentCountView != null) {
            // This reads the checkbox visibility set earlier in bind, so this block must stay
            // after the checkbox block. A visible checkbox hides the comment badge.
            boolean selectable = (checkBox != null &&
                    checkBox.getVisibility() == View.VISIBLE);
            if (selectable) {
                commentCountView.setVisibility(View.GONE);
            } else {
                // The comment count comes from a BinderFile's first page or from a BinderPage
                // itself. A count of zero, or no page at all, hides the badge.
                BinderPage page = null;
                if (src instanceof BinderFile) {
                    page = ((BinderFile)src).getFirstPage();
                } else if (src instanceof BinderPage) {
                    page = (BinderPage) src;
                }
                if (page != null && page.getCommentCount() > 0) {
                    commentCountView.setVisibility(View.VISIBLE);
                    commentCountView.setText(String.valueOf(page.getCommentCount()));
                } else {
                    commentCountView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (file == null)
            return;

        int id = v.getId();
        if (id == R.id.iv_info) {
            if (itemListener != null) {
                itemListener.onFileInfoClick(infoButton, super.getLayoutPosition(), getItemId());
            }
            return;
        } else if (id == R.id.iv_cancel) {
            if (itemListener != null) {
                itemListener.onFileUploadCanceled(itemView, super.getLayoutPosition(), getItemId());
            }
            return;
        }

        if (file.isFolder() && !folderSelectable) {
            if (itemListener != null) {
                itemListener.onFileCellClick(itemView, super.getLayoutPosition(), getItemId());
            }
            return;
        }

        if (mMultiSelector.tapSelection(this)) {
            if (checkBox != null) {
                checkBox.setChecked(super.isActivated());
            }
            if (itemListener != null) {
                itemListener.onFileCellSelected(itemView, super.getLayoutPosition(), getItemId(), super.isActivated());
            }
        } else if(itemListener != null) {
            itemListener.onFileCellClick(itemView, super.getLayoutPosition(), getItemId());
        }
    }

    /**
     * Picks a colour by cycling through AppDefs.GROUP_PAGE_COLORS: with 4 colours, index 5 gives
     * colour 1. index must be non-negative. The colour is stored on the bound item and painted on
     * the group indicator.
     */
    public void setGroupBackgroundColor(int index) {
        int color = AppDefs.GROUP_PAGE_COLORS[index % AppDefs.GROUP_PAGE_COLORS.length];
        if (file != null)
            file.setFlagColor(color);

        if (groupIndicator != null) {
            groupIndicator.setBackgroundColor(color);
        }
    }

    /**
     * With no page, the item gets an unknown-file placeholder, the bigger one in TILE mode. Page
     * type 0 gets a whiteboard holder drawable built from the page. Any other page is loaded by
     * Glide from the BinderPage object.
     */
    private void loadThumbnail(ImageView img, boolean isCenterCrop) {
        BinderPage page = file.getPage();
        if (page == null) {
            if (viewMode == FilesAdapter.FileViewMode.TILE) {
                img.setImageResource(R.drawable.files_unknown_big);
            } else {
                img.setImageResource(R.drawable.file_unknownfile);
            }
        } else if (page.getType() == 0) {
            img.setImageDrawable(BinderPageUtil.createWhiteboardHolder(page));
        } else {

            RequestBuilder requestBuilder = Glide.with(ApplicationDelegate.getContext())
                    .asDrawable()
                    .load(page);
            RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE);
            // The PageThumbKey signature becomes part of Glide's cache key, so a page whose key
            // changes is loaded again instead of coming from the cache. The image is
            // center-cropped and cross-faded in.
            requestBuilder.apply(RequestOptions.signatureOf(PageThumbKey.obtain(page)).centerCrop()).transition(DrawableTransitionOptions.withCrossFade()).into(img);
        }
    }
}
