/*
 * Binds one binder page into a grid cell of MultiPagesAdapter and turns taps into either selection
 * changes or preview clicks. Child views are looked up once in the constructor. Most of them are
 * null-checked, since each view type inflates a different layout. bind first runs setup for the
 * holder's view type, where every type loads the thumbnail and media pages also show a play
 * button. It then syncs the checkbox and the 1-based page label with the shared selector.
 */
package com.belrazo.binder.ui.files;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.MXImageLoader;

public class PageViewHolder extends SwappingHolder implements View.OnClickListener {

    /**
     * Set by bind and passed to the listener in onClick; it is null until the first bind.
     */
    private BinderPage page;
    private final MultiPagesAdapter.OnPreviewClickListener previewListener;

    private final CheckBox selectedCheck;
    private final TextView pageInfoText;
    private final TextView commentsText;
    private final TextView newIndicator;
    private final ImageView thumbnailView;
    private final ImageView webIndicator;
    private final ImageView mediaPlayButton;
    private final ImageView mediaIcon;

    public PageViewHolder(View itemView, MultiSelector multiSelector, MultiPagesAdapter.OnPreviewClickListener listener) {
        super(itemView, multiSelector);
        this.previewListener = listener;
        // The whole cell is the tap target; clicks are routed through onClick below.
        itemView.setOnClickListener(this);

        pageInfoText = (TextView) itemView.findViewById(R.id.tv_page_info);
        selectedCheck = (CheckBox) itemView.findViewById(R.id.iv_page_selected);
        commentsText = (TextView) itemView.findViewById(R.id.tv_page_comments);
        newIndicator = (TextView) itemView.findViewById(R.id.iv_new_indicator);
        // This line has no null check, so every page layout must contain the new-indicator view.
        newIndicator.setVisibility(View.GONE);
        thumbnailView = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
        webIndicator = (ImageView) itemView.findViewById(R.id.web_indicator);

        mediaPlayButton = (ImageView) itemView.findViewById(R.id.iv_media_play);
        // Only some layouts include a play button. It starts hidden and bindMediaPage is the only
        // place that shows it.
        if (mediaPlayButton != null) {
            mediaPlayButton.setVisibility(View.GONE);
        }
        mediaIcon = (ImageView) itemView.findViewById(R.id.media_icon);
    }

    @Override
    public void onClick(View v) {
        // When tapSelection returns true, the tap counts as a selection toggle and the checkbox
        // and listener get the holder's activated state. Otherwise the tap is a plain preview
        // click.
        if(mMultiSelector.tapSelection(this)) {
            if(selectedCheck != null) {
                selectedCheck.setChecked(super.isActivated());
            }

            if(previewListener != null) {
                previewListener.onPreviewSelected(this.page, super.isActivated());
            }
        } else {
            if(previewListener != null) {
                previewListener.onPreviewClick(this.page);
            }
        }
    }

    public void bind(BinderPage pg) {
        this.page = pg;
        // This is the type RecyclerView recorded when the holder was created, so it matches
        // MultiPagesAdapter.getItemViewType for this cell.
        int viewType = getItemViewType();
        switch (viewType) {
            case MultiPagesAdapter.ITEM_VIEW_TYPE_IMAGE: {
                bindImagePage();
                break;
            }
            case MultiPagesAdapter.ITEM_VIEW_TYPE_WEB: {
                bindWebPage();
                break;
            }
            case MultiPagesAdapter.ITEM_VIEW_TYPE_MEDIA: {
                bindMediaPage();
                break;
            }
            case MultiPagesAdapter.ITEM_VIEW_TYPE_WHITEBOARD: {
                bindWhiteboard();
                break;
            }

        }

        // set show multi select mode
        if (selectedCheck != null) {
            selectedCheck.setVisibility(mMultiSelector.isSelectable() ? View.VISIBLE : View.GONE);
            // The selector is queried by position with an id of 0.
            selectedCheck.setChecked(mMultiSelector.isSelected(this.getPosition(), 0));
        }

        if (pageInfoText != null) {
            // The label is 1-based: position 0 shows "1", position 4 shows "5".
            pageInfoText.setText(String.valueOf(this.getPosition() + 1));
        }

    }

    private void bindImagePage() {
        loadThumbnail();
    }

    private void bindWhiteboard() {
        loadThumbnail();
    }

    private void bindWebPage() {
        loadThumbnail();
    }

    private void bindMediaPage() {
        loadThumbnail();
        if (mediaPlayButton != null) {
            mediaPlayButton.setTag(this.page);
            mediaPlayButton.setImageResource(R.drawable.play_button);
            mediaPlayButton.setVisibility(View.VISIBLE);
        }
        if(mediaIcon != null) {
            // The generic media icon is hidden because the play button is shown in its place.
            mediaIcon.setVisibility(View.GONE);
        }
    }

    private void loadThumbnail() {
        if (page == null) {
            return;
        }
        String thumb_path = page.getThumbnailPath();
        if (thumbnailView != null) {
            // A null or empty thumbnail path gets a placeholder drawable built from the page.
            // Otherwise the image loader fetches the thumbnail into the view.
            if(TextUtils.isEmpty(thumb_path)) {
                thumbnailView.setImageDrawable(BinderPageUtil.createWhiteboardHolder(page));
            } else {
                MXImageLoader.loadPageThumbnail(thumbnailView, thumb_path);
            }
        }
    }


}
