package com.belrazo.binder.ui.todo.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PageThumbKey;
import com.belrazo.binder.ui.util.BinderPageUtil;

import java.util.ArrayList;
import java.util.List;

public class TodoAttachmentAdapter extends BaseAdapter {

    /**
     * Holds attachments only, without the header, so adapter position p maps to index p - 1 here.
     */
    private List<BinderReference> items = new ArrayList<>();

    /**
     * Read only when the header row is bound; changing it does not refresh the list on its own.
     */
    private boolean readOnly;

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * isCompleted is queried on every bind of the header row and of each file row, so its answer
     * can change between binds.
     */
    public interface OnActionsListener {
        void onAddFileClick(View view);

        void onItemClicked(BinderPage pageFile);

        void onItemClicked(BinderFile pageFile);

        boolean isCompleted();
    }

    private OnActionsListener actionsListener;

    public TodoAttachmentAdapter(OnActionsListener listener) {
        this.actionsListener = listener;
    }

    public void add(BinderReference ref) {
        // Duplicates are judged by equals, so adding an equal reference a second time changes
        // nothing and triggers no refresh.
        if (!items.contains(ref)) {
            items.add(ref);
            notifyDataSetChanged();
        }
    }

    public void remove(BinderReference ref) {
        // The list is refreshed even when the reference was not present.
        items.remove(ref);
        notifyDataSetChanged();
    }

    public void addAll(List<BinderReference> refs) {
        // Replaces the whole list rather than appending to it; passing null leaves only the header
        // row.
        items.clear();
        if (refs != null) {
            items.addAll(refs);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra row for the header, so an empty list still gives a count of 1.
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (items == null) {
            return null;
        }
        // Example: position 0 gives index -1 and returns null for the header; with 2 items,
        // position 2 gives index 1 (the last item) and position 3 gives index 2, which returns
        // null.
        int index = position - 1;
        return index>=0 && index < items.size()? items.get(index) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused without inflating again. Its tag holds the holder that
        // matches its row type, because getItemViewType and getViewTypeCount keep header rows and
        // file rows apart.
        if (convertView == null) {
            convertView = createView(parent.getContext(), position, parent);
        }
        bindView(convertView, parent.getContext(), position);
        return convertView;
    }

    private void bindView(View view, Context context, final int position) {

        int viewType = getItemViewType(position);

        switch (viewType) {
            case 0: {
                FileViewHolder holder = (FileViewHolder) view.getTag();
                // recycled views must point at the item they now show
                holder.position = position;

                final BinderReference ref = (BinderReference)getItem(position);
                // A reference with no files returns here before the thumbnail or the name is set,
                // so a recycled row keeps what it showed before.
                if (ref.getFiles()==null || ref.getFiles().isEmpty()) return;

                EntityBase refFile = ref.getFiles().get(0);
                String name = null;

                if (refFile!=null) {
                    BinderPage pageFile = null;
                    if (refFile instanceof BinderFile) {
                        BinderFile file = (BinderFile) refFile;
                        pageFile = file.getFirstPage();
                        name = file.getName();
                    } else if (refFile instanceof BinderPage) {
                        pageFile = (BinderPage) refFile;
                        name = pageFile.getName();
                    }

                    // pageFile stays null for a BinderFile without a first page and for any entity
                    // that is neither a BinderFile nor a BinderPage; both show the unknown-file
                    // icon.
                    if (pageFile==null) {
                        holder.fileThumbImageView.setImageResource(R.drawable.file_unknownfile);
                    } else if (pageFile.getType() == 0) {
                        // whiteboard page
                        holder.fileThumbImageView.setImageDrawable(BinderPageUtil.createWhiteboardHolder(pageFile));
                    } else {
                        // Disk caching is turned off for this load, and the request carries a
                        // signature obtained from PageThumbKey for this page. The unknown-file
                        // icon shows until the image arrives, and then it cross-fades in.
                        Glide.with(ApplicationDelegate.getContext()).asDrawable().load(pageFile)
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).signature(PageThumbKey.obtain(pageFile)).centerCrop().placeholder(R.drawable.file_unknownfile))
                                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                                .into(holder.fileThumbImageView);
                    }

                    // An empty name falls back to a default derived from the page, which may be
                    // null at this point.
                    if (TextUtils.isEmpty(name)) {
                        name = BinderPageUtil.getDefaultFileName(pageFile);
                    }
                } else {
                    holder.fileThumbImageView.setImageResource(R.drawable.file_unknownfile);
                }

                if (!TextUtils.isEmpty(name)) {
                    holder.fileNameTextView.setText(name);
                } else {
                    holder.fileNameTextView.setText("");
                }
                holder.fileNameTextView.setEnabled(!actionsListener.isCompleted());
            } break;
            case 1: {
                // In read-only mode the whole header row is disabled as well as its text.
                view.setEnabled(!readOnly);
                HeaderViewHolder holder = (HeaderViewHolder)view.getTag();
                if (holder.addFileTextView != null && actionsListener != null) {
                    if (readOnly) {
                        holder.addFileTextView.setEnabled(false);
                    } else {
                        holder.addFileTextView.setEnabled(!actionsListener.isCompleted());
                    }
                }
            } break;
            default:
                break;
        }
    }

    private View createView(Context context, int position, ViewGroup parent) {
        View view = null;
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0: {
                // Inflating with a null parent means the root element's layout_ attributes from
                // the XML are not applied.
                view = LayoutInflater.from(context).inflate(R.layout.task_attachment_file, null);
                // Every file row shares the same click listeners, which find their item through
                // the holder's position in the view tag.
                FileViewHolder holder = new FileViewHolder(view, fileClickListener, fileLongClickListener);
                holder.position = position;
                view.setTag(holder);
            } break;
            case 1: {
                view = LayoutInflater.from(context).inflate(R.layout.task_attachment_file_header, null);
                HeaderViewHolder holder = new HeaderViewHolder(view, addFileClickListener);
                view.setTag(holder);
            } break;
            default:
                break;
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position is a file row.
        int viewType = 0; // files
        if (position == 0) {
            viewType = 1; //header
        }
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, so the list view keeps a separate recycling pool for header rows and file
        // rows.
        return 2;
    }

    public class FileViewHolder extends ItemViewHolder {

        /**
         * The thumbnail and name fields come from ItemViewHolder; the caller stores this holder as
         * the view's tag.
         */
        public FileViewHolder(View view, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            super();
            this.fileThumbImageView = view.findViewById(R.id.iv_file_thumbnail);
            this.fileNameTextView = view.findViewById(R.id.tv_file_name);
            view.setOnClickListener(clickListener);
            view.setOnLongClickListener(longClickListener);
        }
    }

    private static class HeaderViewHolder {
        public TextView addFileTextView;
        public ImageView thumbnailImageView;

        public HeaderViewHolder(View view, View.OnClickListener clickListener) {
            this.addFileTextView = view.findViewById(R.id.add_file_text_view);
            view.setOnClickListener(clickListener);
            this.thumbnailImageView = view.findViewById(R.id.iv_file_thumbnail);
        }
    }

    private static class ItemViewHolder {
        /**
         * Holds the adapter position, which counts the header, so it can be passed to getItem
         * directly.
         */
        public int position;

        public ImageView fileThumbImageView;

        public TextView fileNameTextView;
    }

    private final View.OnClickListener addFileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (actionsListener != null) {
                actionsListener.onAddFileClick(v);
            }
        }
    };

    private final View.OnClickListener fileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the row's position when the tap happens; bindView updates it on each rebind,
            // so it always matches the item currently shown.
            FileViewHolder holder = (FileViewHolder)v.getTag();
            BinderReference ref = (BinderReference)getItem(holder.position);
            if (ref!=null && ref.getFiles()!=null && !ref.getFiles().isEmpty()) {
                EntityBase refFile = ref.getFiles().get(0);

                if (refFile != null && actionsListener != null) {
                    if (refFile instanceof BinderFile) {
                        actionsListener.onItemClicked((BinderFile) refFile);
                    } else if (refFile instanceof BinderPage) {
                        actionsListener.onItemClicked((BinderPage)refFile);
                    }
                }
            }
        }
    };

    private final View.OnLongClickListener fileLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returns false, so a long press is reported as not handled and consumes nothing.
            return false;
        }
    };
}
