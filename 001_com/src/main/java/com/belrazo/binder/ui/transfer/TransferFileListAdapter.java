/*
 * Fills a file-browser list with TransferFileEntry rows. newView inflates a row and caches its
 * child views in a ViewHolder tag, and bindView fills that holder according to the entry type.
 * Folders and drives show a fixed icon and a disclosure arrow. Files show size and modification
 * text, plus either a Glide-loaded thumbnail or an icon chosen from the MIME type. Thumbnails are
 * requested as TransferGetThumbnailTask models built from the TransferAPI and app folder given to
 * the constructor, using one shared Glide request template.
 */
package com.belrazo.binder.ui.transfer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.adapter.FileBrowserAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;

public class TransferFileListAdapter extends FileBrowserAdapter<TransferFileEntry> {

    private TransferAPI transferApi = null;
    private String appFolder = null;
    /**
     * Built once and reused for every row: no disk caching, center crop and a cross-fade, tied to
     * the application context.
     */
    RequestBuilder<Drawable> thumbnailRequest = null;

    public TransferFileListAdapter(Context context, TransferAPI api, String appFolder, TransferFileListFragment fragment) {
        super(context);
        transferApi = api;
        this.appFolder = appFolder;

        thumbnailRequest = Glide.with(ApplicationDelegate.getContext()).asDrawable()
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).centerCrop())
                .transition(DrawableTransitionOptions.withCrossFade());
    }

    protected static class ViewHolder {
        public LinearLayout mLayoutEntry;
        public ImageView mIcon;
        public TextView mTextView1;
        public TextView mTextView2;
        public ImageView mDisclosure;
    }

    @Override
    protected void bindView(View view, Context context, int position) {

        // Expects a view from newView, whose tag holds the ViewHolder, and an entry with mType
        // set, since a null type makes the switch throw.
        TransferFileEntry fileEntry = getItem(position);

        ViewHolder viewHolder = (ViewHolder) view.getTag();

        viewHolder.mLayoutEntry.setBackgroundResource(R.drawable.list_cell_bg);

        String text = "";

        switch(fileEntry.mType) {

            case ENTRY_FOLDER:
                text = "";
                viewHolder.mIcon.setImageResource(R.drawable.folder);
                viewHolder.mTextView1.setText(fileEntry.mFileName);
                viewHolder.mTextView2.setText(text);
                viewHolder.mDisclosure.setVisibility(View.VISIBLE);
                viewHolder.mTextView2.setVisibility(View.GONE);
                break;
            case ENTRY_FILE:
                text = String.format("%s, %s", Formatter.formatFileSize(ApplicationDelegate.getContext(), fileEntry.mSize), fileEntry.mModified);
                viewHolder.mTextView1.setText(fileEntry.mFileName);
                viewHolder.mTextView2.setText(text);
                viewHolder.mTextView2.setVisibility(View.VISIBLE);
                viewHolder.mDisclosure.setVisibility(View.GONE);
                if(fileEntry.mHasThumbnail) {

                    // A fresh task per bind serves as the Glide model, and into() on a recycled
                    // icon view replaces the request previously bound to it.
                    TransferGetThumbnailTask task = new TransferGetThumbnailTask(transferApi, fileEntry, appFolder);
                    thumbnailRequest.load(task).into(viewHolder.mIcon);

                } else {
                    viewHolder.mIcon.setImageResource(getFileIcon(fileEntry));
                }
                break;
            case ENTRY_DRIVE:
                text = "";
                viewHolder.mIcon.setImageResource(R.drawable.driver);
                viewHolder.mTextView1.setText(fileEntry.mFileName);
                viewHolder.mTextView2.setText(text);
                viewHolder.mDisclosure.setVisibility(View.VISIBLE);
                viewHolder.mTextView2.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup viewGroup, int layoutId) {

        View v = null;

        ViewHolder viewHolder = new ViewHolder();

        // Always inflates the same row layout without a parent. The found views are stored in the
        // tag so that bindView needs no lookups.
        v = LayoutInflater.from(context).inflate(R.layout.row_file_entry, null);
        viewHolder.mLayoutEntry = (LinearLayout)v.findViewById(R.id.layout_entry);
        viewHolder.mIcon = (ImageView)v.findViewById(R.id.iv_icon_left);
        viewHolder.mTextView1 = (TextView)v.findViewById(android.R.id.text1);
        viewHolder.mTextView2 = (TextView)v.findViewById(android.R.id.text2);
        viewHolder.mDisclosure = (ImageView)v.findViewById(R.id.iv_disclosure);
        v.setTag(viewHolder);

        return v;
    }

    /**
     * Sets mThumbnail to null on thumbnail-bearing entries whose value is exactly the empty
     * string; null and non-empty values stay as they are.
     */
    public void resetThumbnailDownloadState() {

        for(int i = 0; i < getCount(); i++) {

            if (getItem(i).mHasThumbnail && getItem(i).mThumbnail != null && getItem(i).mThumbnail.equals("")) {
                getItem(i).mThumbnail = null;
            }
        }
    }

    /**
     * mMimeType must be non-null, and it is lowercased first, so "Application/PDF" still matches
     * "pdf". Checks run in order and the first substring match wins: "application/vnd.ms-excel"
     * gets the Excel icon and "video/mp4" the video icon. Anything unmatched, such as
     * "application/octet-stream", gets the generic file icon.
     */
    private int getFileIcon(TransferFileEntry file) {

        String mimeType = file.mMimeType.toLowerCase();

        if (mimeType.contains("video")) return R.drawable.file_video;
        else if (mimeType.contains("audio")) return R.drawable.file_audio;
        else if (mimeType.contains("image/")) return R.drawable.file_image;
        else if (mimeType.contains("text")) return R.drawable.file_text;
        else if (mimeType.contains("zip")) return R.drawable.file_zip;
        else if (mimeType.contains("powerpoint")) return R.drawable.file_ppoint;
        else if (mimeType.contains("msword")) return R.drawable.file_word;
        else if (mimeType.contains("ms-excel")) return R.drawable.file_excel;
        else if (mimeType.contains("pdf")) return R.drawable.file_pdf;
        else return R.drawable.file;
    }
}
