/*
 * Supplies the cells for one grid page of import entries, each a label with its icon drawn above
 * the text. Entries are copied into the adapter once at construction and never changed afterwards;
 * FileImportPagerAdapter builds one adapter per page. Cells are recycled through a view holder
 * kept in the view's tag. Fixed entry ids get a built-in icon and string. Other ids are resolved
 * through the partner cloud storage provider, and the cell is blanked when nothing matches, which
 * is how padding entries appear empty.
 */
package com.belrazo.binder.ui.importer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.vo.FileImportEntry;

import java.util.ArrayList;
import java.util.List;

public class FileImportAdapter extends BaseAdapter {

    /**
     * Caches the label so that a recycled cell needs no second findViewById lookup.
     */
    static class ViewHolder {
        TextView label;
    }

    /**
     * Holds the adapter's own list of references, so later adds or removes on the caller's list do
     * not change this page.
     */
    private List<FileImportEntry> entries = new ArrayList<>();

    /**
     * data must not be null, because addAll throws on null.
     */
    public FileImportAdapter(List<FileImportEntry> data) {
        entries.clear();
        entries.addAll(data);
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    /**
     * The entry id is also the item id that GridView passes to FileImportFragment.onItemClick,
     * which compares it with the FileImportPresenter ENTRY_ID constants.
     */
    @Override
    public long getItemId(int position) {
        FileImportEntry item = entries.get(position);
        return item.getId();
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        // A cell is inflated only when there is no recycled view, and the new holder is stored in
        // the tag so that later reuse reaches the else branch.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(),
                    R.layout.layout_addview_gridview_cell, null);
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.ItemText);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FileImportEntry item = entries.get(position);
        int id = item.getId();
        // Each branch sets both the top compound drawable (the second argument) and the text,
        // because a recycled cell still shows whatever the previous entry set.
        switch (id) {
            case FileImportPresenter.ENTRY_ID_NOTE:
                holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_add_note, 0, 0);
                holder.label.setText(R.string.Note);
                break;

            case FileImportPresenter.ENTRY_ID_WHITEBOARD:
                holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_add_newpage, 0, 0);
                holder.label.setText(R.string.Whiteboard);
                break;

            case FileImportPresenter.ENTRY_ID_LOCAL_SD:
                holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_add_local_sd, 0, 0);
                holder.label.setText(R.string.Local);
                break;

            case FileImportPresenter.ENTRY_ID_GALLERY:
                holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_add_gallery, 0, 0);
                holder.label.setText(R.string.Gallery);
                break;

            case FileImportPresenter.ENTRY_ID_CAMERA:
                holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_add_photo, 0, 0);
                holder.label.setText(R.string.Camera);
                break;

            case FileImportPresenter.ENTRY_ID_WEB:
                holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_add_browser, 0, 0);
                holder.label.setText(R.string.web);
                break;

            case FileImportPresenter.ENTRY_ID_DESKTOP:
                holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_add_desktop, 0, 0);
                holder.label.setText(R.string.Desktop);
                break;

            case FileImportPresenter.ENTRY_ID_GEO_LOCATION:
                holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_add_location, 0, 0);
                holder.label.setText(R.string.Location);
                break;

            case FileImportPresenter.ENTRY_ID_BINDER_PAGE:
                holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_add_binderpage, 0, 0);
                holder.label.setText(R.string.Binder);
                break;

            case FileImportPresenter.ENTRY_ID_DROPBOX:
                holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cloud_dropbox, 0, 0);
                holder.label.setText(R.string.Dropbox);
                break;

            case FileImportPresenter.ENTRY_ID_MORE:
                holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_add_more, 0, 0);
                holder.label.setText(R.string.More);
                break;

            // Ids without a fixed case here, such as ENTRY_ID_KUAIPAN or ENTRY_ID_GDRIVE, are
            // looked up through the provider, and both the icon and the label resource must be
            // non-zero to be used.
            default:
                boolean handled = false;
                PartnerServiceFactory factory = ApplicationDelegate.getInstance().getPartnerServiceFactory();
                if (factory != null) {
                    CloudStorageServiceProvider provider = factory.getCloudStorageProvider();
                    if (provider != null) {
                        int iconRes = provider.getIconRes(item);
                        int labelRes = provider.getLabelRes(item);
                        if (iconRes != 0 && labelRes != 0) {
                            holder.label.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
                            holder.label.setText(labelRes);
                            handled = true;
                        }
                    }
                }

                // Clearing both the drawable and the text keeps padding cells and unresolved ids
                // blank instead of showing a recycled cell's content.
                if (!handled) {
                    holder.label.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.label.setText(null);
                }
                break;
        }

        return convertView;
    }
}
