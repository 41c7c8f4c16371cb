/*
 * Typed access to one Intent that is used in both directions. The Context constructor targets the
 * picker activity for startActivityForResult. The Intent constructor wraps the returned data, so
 * the getters read what the picker stored through the setters under the same keys.
 */
package com.belrazo.binder.ui.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.common.Navigator;

import java.util.ArrayList;
import java.util.List;

/**
 * The intent of the multi-image picker (Navigator's MULTI_IMAGE_PICKER_ACTIVITY): built from a
 * Context to start it, or wrapped around its result to read the picked images (as Uri strings)
 * and whether they are to be sent at original size.
 */
public class ChoosePhotosActivityIntentWrapper {
    /**
     * Package-private keys shared by the setters and getters, so both sides of the exchange must
     * go through this class.
     */
    static final String EXTRA_ASSET_PATH_LIST = "asset_path_list";
    static final String EXTRA_ORIGINAL_SIZE = "original_size";

    private final Intent intent;

    public ChoosePhotosActivityIntentWrapper(Context context) {
        intent = new Intent(context, Navigator.getActivity(Navigator.MULTI_IMAGE_PICKER_ACTIVITY));
    }

    public ChoosePhotosActivityIntentWrapper(Intent data) {
        // A null result Intent becomes an empty one, so the getters return an empty list and false
        // instead of failing.
        intent = data != null ? data : new Intent();
    }

    public void startActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public void startActivityForResult(Fragment fragment, int requestCode) {
        // In this form the result goes to the fragment's onActivityResult rather than the
        // activity's.
        fragment.startActivityForResult(intent, requestCode);
    }

    public List<String> getAssetPathList() {
        ArrayList<String> paths = intent.getStringArrayListExtra(EXTRA_ASSET_PATH_LIST);
        // A missing extra gives a new empty list, so callers never receive null.
        return paths != null ? paths : new ArrayList<String>();
    }

    public void setAssetPathList(ArrayList<String> paths) {
        intent.putStringArrayListExtra(EXTRA_ASSET_PATH_LIST, paths);
    }

    public boolean isOriginalSize() {
        // Returns false when the extra is absent.
        return intent.getBooleanExtra(EXTRA_ORIGINAL_SIZE, false);
    }

    public void setOriginalSize(boolean originalSize) {
        intent.putExtra(EXTRA_ORIGINAL_SIZE, originalSize);
    }

    public Intent getIntent() {
        return intent;
    }
}
