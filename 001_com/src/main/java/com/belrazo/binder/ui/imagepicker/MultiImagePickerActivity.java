/*
 * Queries the media store for image ids, newest first, turns each id into a content Uri and shows
 * the Uris as a multiple-choice grid of square thumbnails. The images list is filled once in
 * onCreate before the adapter is made, and the adapter is built on that same list, so a grid
 * position is also an index into images. The grid itself keeps the checked positions, and a tap
 * only redraws the cells so that the dimming follows. Done copies the checked Uris as strings, in
 * grid order, together with the original-size box into the result. Cancel returns RESULT_CANCELED
 * with no data.
 */
package com.belrazo.binder.ui.imagepicker;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick several images from the device's media store. The result (RESULT_OK) is
 * read with ChoosePhotosActivityIntentWrapper: the picked images as content Uri strings and the
 * "original size" choice.
 */
public class MultiImagePickerActivity extends MXActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private GridView gridView;
    private CheckBox originalSizeBox;
    /**
     * Only loadImages adds to this list, and it runs once. The adapter reads the same list, so
     * positions and indexes always agree.
     */
    private final List<Uri> images = new ArrayList<Uri>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_multi_image_picker);

        gridView = (GridView) findViewById(R.id.grid_images);
        originalSizeBox = (CheckBox) findViewById(R.id.cb_original_size);
        findViewById(R.id.btn_done).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        // Fills images before the adapter is created on it, so the grid has every row at its first
        // layout.
        loadImages();
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        gridView.setAdapter(new ThumbnailAdapter());
        gridView.setOnItemClickListener(this);
    }

    private void loadImages() {
        Uri base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Only the _ID column is asked for, so index 0 of each row is the id. When the query
        // returns null the method returns early and the grid stays empty.
        Cursor c = getContentResolver().query(base, new String[]{MediaStore.Images.Media._ID},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                images.add(ContentUris.withAppendedId(base, c.getLong(0)));
            }
        } finally {
            // Closed in finally, so a failing row read still releases the cursor.
            c.close();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid keeps the checked state; only the cell's look follows it.
        ((ArrayAdapter<?>) gridView.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_done) {
            ArrayList<String> picked = new ArrayList<String>();
            // The array is keyed by grid position. Example: checking cells 0 and 3 sends the Uris
            // of the newest and the fourth-newest image. A null array picks nothing, so Done then
            // returns an empty list.
            SparseBooleanArray checked = gridView.getCheckedItemPositions();
            for (int i = 0; i < images.size(); i++) {
                if (checked != null && checked.get(i)) {
                    picked.add(images.get(i).toString());
                }
            }
            ChoosePhotosActivityIntentWrapper result =
                    new ChoosePhotosActivityIntentWrapper(new Intent());
            result.setAssetPathList(picked);
            result.setOriginalSize(originalSizeBox.isChecked());
            setResult(RESULT_OK, result.getIntent());
            finish();
        } else if (id == R.id.btn_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private class ThumbnailAdapter extends ArrayAdapter<Uri> {
        ThumbnailAdapter() {
            super(MultiImagePickerActivity.this, 0, images);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = (ImageView) convertView;
            if (view == null) {
                view = new ImageView(getContext());
                int size = getResources().getDimensionPixelSize(R.dimen.image_picker_cell_size);
                view.setLayoutParams(new AbsListView.LayoutParams(size, size));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // Read back from the layout params, so a recycled cell reuses the size it was given
            // when it was first made.
            int size = view.getLayoutParams().width;
            // Picasso loads into the recycled view, resized and cropped to the square cell, so a
            // cell never shows a full-size bitmap.
            Picasso.with(getContext()).load(getItem(position)).resize(size, size).centerCrop()
                    .into(view);
            // Picked images are dimmed.
            view.setAlpha(gridView.isItemChecked(position) ? 0.5f : 1f);
            return view;
        }
    }
}
