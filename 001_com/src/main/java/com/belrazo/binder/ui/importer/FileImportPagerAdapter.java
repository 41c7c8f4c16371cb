/*
 * Turns a flat list of import entries into ViewPager pages, each a four-column grid backed by its
 * own FileImportAdapter. reload slices the list into chunks of eight and pads the last chunk with
 * FileImportEntry.EMPTY, so every page has a full two-row grid. Grid views are inflated on demand
 * in instantiateItem, and every page shares the click listener given at construction. Returning
 * POSITION_NONE makes a reload rebuild all visible pages.
 */
package com.belrazo.binder.ui.importer;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.vo.FileImportEntry;
import com.belrazo.binder.ui.widget.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FileImportPagerAdapter extends PagerAdapter implements IconPagerAdapter {
    private static final int MAX_ROWS = 2;
    private static final int NUM_COLUMNS = 4;
    /**
     * Despite its name, this is the number of cells per page: 2 × 4 = 8.
     */
    private static final int MAX_COLUMNS = MAX_ROWS * NUM_COLUMNS;

    private List<FileImportAdapter> pages = new ArrayList<>();
    private AdapterView.OnItemClickListener itemClickListener;

    public FileImportPagerAdapter(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void reload(List<FileImportEntry> entries) {
        // A null list leaves the current pages unchanged, while an empty list clears them, giving
        // zero pages.
        if (entries == null) {
            return;
        }

        pages.clear();
        // For example, 11 entries give ceil(11 / 8.0) = 2 pages, and 8 entries give exactly 1.
        int pageNum = (int)Math.ceil(entries.size() * 1.0 / MAX_COLUMNS);
        for (int i = 0; i < pageNum; i++) {
            List<FileImportEntry> adapterData = new ArrayList<>();
            for (int j = 0; j < MAX_COLUMNS; j++) {
                // The source index is i * 8 + j. With 11 entries, page 1 takes indices 8 to 10 and
                // skips 11 to 15.
                if (((i * MAX_ROWS) * NUM_COLUMNS + j) < entries.size() ) {
                    adapterData.add(entries.get(((i * MAX_ROWS) * NUM_COLUMNS + j)));
                }
            }
            addPage(adapterData, MAX_COLUMNS);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone forces ViewPager to destroy and re-instantiate pages after
        // notifyDataSetChanged, so reloaded entries appear.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final GridView gridView = (GridView) View.inflate(container.getContext(),
                R.layout.layout_addview_gridview,
                null);
        gridView.setNumColumns(NUM_COLUMNS);
        // position indexes pages directly, so it must stay below getCount().
        gridView.setAdapter(pages.get(position));
        gridView.setOnItemClickListener(itemClickListener);

        container.addView(gridView);
        return gridView;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getIconResId(int index) {
        // Every page uses the same indicator icon.
        return R.drawable.add_page_indicator;
    }

    private void addPage(List<FileImportEntry> adapterData, int maxNum) {
        // Pads with EMPTY, for example 5 padding cells for a page holding 3 entries, so the last
        // grid keeps the full 2 × 4 layout.
        if (adapterData.size() < maxNum) {
            int i;
            for (i = adapterData.size(); i < maxNum; i++) {
                adapterData.add(FileImportEntry.EMPTY);
            }
        }
        FileImportAdapter adapter = new FileImportAdapter(adapterData);
        pages.add(adapter);
    }
}
