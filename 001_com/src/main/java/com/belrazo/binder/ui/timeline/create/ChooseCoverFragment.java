/*
 * Lets the user pick a binder cover from three sources, and hands each choice to the target
 * fragment instead of keeping it. Template covers come from a static map of names to raw
 * resources. onViewCreated collects the tagged ImageViews in a table, wires each one to copy its
 * resource to a PNG file and pass the file's path to the target's onActivityResult.
 * loadCoverImages then builds Picasso requests off the main thread and binds them to those views.
 * The two other rows open a binder and page chooser or the system image picker, and both report to
 * the target fragment; the picker first checks the storage-read permission.
 */
package com.belrazo.binder.ui.timeline.create;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChooseCoverFragment extends MXFragment implements View.OnClickListener, SimpleBarConfigurationFactory {
    private final static Logger logger = LoggerFactory.getLogger(ChooseCoverFragment.class);

    /**
     * Keys must equal the tag strings on the template ImageViews. A tag missing from this map
     * still gets a listener, but clicking it does nothing. The map is static, filled once when the
     * class loads, and shared by all instances.
     */
    private static Map<String, Integer> coverResIds;
    static {
        // Entries are grouped by category prefix and numbered within each group. A new cover needs
        // a raw resource, an entry here and an ImageView whose tag matches the key.
        coverResIds = new HashMap<String, Integer>();
        coverResIds.put("binder_cover_group1", R.raw.binder_cover_group1);

        coverResIds.put("binder_cover_educations1", R.raw.binder_cover_educations1);
        coverResIds.put("binder_cover_educations2", R.raw.binder_cover_educations2);
        coverResIds.put("binder_cover_educations3", R.raw.binder_cover_educations3);
        coverResIds.put("binder_cover_educations4", R.raw.binder_cover_educations4);
        coverResIds.put("binder_cover_educations5", R.raw.binder_cover_educations5);
        coverResIds.put("binder_cover_educations6", R.raw.binder_cover_educations6);

        coverResIds.put("binder_cover_projects1", R.raw.binder_cover_projects1);
        coverResIds.put("binder_cover_projects2", R.raw.binder_cover_projects2);
        coverResIds.put("binder_cover_projects3", R.raw.binder_cover_projects3);

        coverResIds.put("binder_cover_sales1", R.raw.binder_cover_sales1);
        coverResIds.put("binder_cover_sales2", R.raw.binder_cover_sales2);
        coverResIds.put("binder_cover_sales3", R.raw.binder_cover_sales3);

        coverResIds.put("binder_cover_marketing1", R.raw.binder_cover_marketing1);
        coverResIds.put("binder_cover_marketing2", R.raw.binder_cover_marketing2);
        coverResIds.put("binder_cover_marketing3", R.raw.binder_cover_marketing3);
        coverResIds.put("binder_cover_marketing4", R.raw.binder_cover_marketing4);
        coverResIds.put("binder_cover_marketing5", R.raw.binder_cover_marketing5);
        coverResIds.put("binder_cover_marketing6", R.raw.binder_cover_marketing6);

        coverResIds.put("binder_cover_constructions1", R.raw.binder_cover_constructions1);
        coverResIds.put("binder_cover_constructions2", R.raw.binder_cover_constructions2);
        coverResIds.put("binder_cover_constructions3", R.raw.binder_cover_constructions3);

        coverResIds.put("binder_cover_geo1", R.raw.binder_cover_geo1);
        coverResIds.put("binder_cover_geo2", R.raw.binder_cover_geo2);
        coverResIds.put("binder_cover_geo3", R.raw.binder_cover_geo3);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_choose_cover, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both option rows send their clicks to this fragment's onClick, which tells them apart by
        // view id.
        View vChooseFromBinders = view.findViewById(R.id.layout_choose_from_binder);
        vChooseFromBinders.setOnClickListener(this);

        View vChooseFromPhotos = view.findViewById(R.id.layout_choose_from_photos);
        vChooseFromPhotos.setOnClickListener(this);

        // Holds only the ImageViews with a non-empty tag; these are the views that later receive
        // images.
        List<ImageView> imageViewList = new ArrayList<>();
        ViewGroup tlCovers = (ViewGroup) view.findViewById(R.id.tl_cover_templates);
        // Looks only at direct TableRow children of the table and their direct ImageView children;
        // any other view or deeper nesting is skipped.
        for (int i = 0; i < tlCovers.getChildCount(); ++i) {
            View child = tlCovers.getChildAt(i);
            if (child instanceof TableRow) {
                TableRow tr = (TableRow)child;
                for (int j = 0; j < tr.getChildCount(); ++j) {
                    View td = tr.getChildAt(j);
                    if (td instanceof ImageView) {
                        String name = (String)td.getTag();
                        // An untagged cell gets neither a click listener nor an image.
                        if (TextUtils.isEmpty(name)) {
                            continue;
                        }
                        imageViewList.add((ImageView)td);
                        td.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tag is read again at click time, and the map check guards
                                // against tags with no resource.
                                String name = (String)v.getTag();
                                if (name != null && coverResIds.containsKey(name)) {
                                    // With no target fragment set, a template click has no effect.
                                    Fragment target = getTargetFragment();
                                    if (target != null) {
                                        Intent intent = new Intent();
                                        int resId = coverResIds.get(name);
                                        // Copies the raw resource under the file name "<tag>.png",
                                        // e.g. binder_cover_geo2.png, with "cover_images" as the
                                        // last argument. A null or empty path means nothing is
                                        // delivered.
                                        String path = AndroidUtils.copyDrawableTo(ApplicationDelegate.getContext(),
                                                resId, String.format("%s.png", name), "cover_images");
                                        if (!TextUtils.isEmpty(path)) {
                                            intent.setData(Uri.parse(path));
                                            // Calls the target's onActivityResult directly with
                                            // RESULT_OK and the templates request code, so the
                                            // target handles a template choice the same way it
                                            // handles a real activity result. This fragment is not
                                            // popped here.
                                            getTargetFragment().onActivityResult(AppDefs.REQUEST_CODE_CHOOSE_FROM_TEMPLATES, Activity.RESULT_OK, intent);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }

        // Runs after every listener is attached; the images load while the views are already
        // clickable.
        loadCoverImages(imageViewList);
    }

    private void loadCoverImages(final List<ImageView> imageViewList) {
        // An empty list only logs an error, and no background task is started.
        if (imageViewList == null || imageViewList.isEmpty()) {
            logger.error("loadCoverImages(), no cover templates.");
            return;
        }

        // doInBackground builds a request for every cover, and onPostExecute, on the main thread,
        // binds each request to its ImageView by tag.
        AsyncTask<Void, Integer, Map<String, RequestCreator>> task = new AsyncTask<Void, Integer, Map<String, RequestCreator>>() {

            @Override
            protected Map<String, RequestCreator> doInBackground(Void... params) {
                return cacheCoverImages(params);
            }

            @Override
            protected void onPostExecute(Map<String, RequestCreator> result) {
                showCoverImages(result);
            }

            protected Map<String, RequestCreator> cacheCoverImages(Void... params) {
                logger.debug("loadCoverImages(), begin caching...");
                Map<String, RequestCreator> creators = new HashMap<String, RequestCreator>();
                // Builds one creator per map entry rather than per view, so covers that have no
                // ImageView get a creator too. Each creator shows the placeholder drawable until
                // its image is ready.
                for (String name: coverResIds.keySet()) {
                    int resId = coverResIds.get(name);
                    RequestCreator creator = Picasso.with(ApplicationDelegate.getContext()).load(resId);
                    creator.placeholder(R.drawable.cover_image_place_holder);
                    creators.put(name, creator);
                }
                logger.debug("loadCoverImages(), cache done.");
                return creators;
            }

            protected void showCoverImages(Map<String, RequestCreator> creators) {
                // A null result skips binding entirely.
                if (creators == null) {
                    return;
                }

                logger.debug("loadCoverImages(), begin showing into views...");
                // If the fragment has been detached by the time the task finishes, the views are
                // left untouched.
                if (!isDetached()) {
                    for (ImageView v : imageViewList) {
                        String tag = (String) v.getTag();
                        if (tag == null) {
                            continue;
                        }

                        RequestCreator creator = creators.get(tag);
                        // into() starts the actual image load for the view, and the placeholder
                        // shows until the load completes.
                        creator.into(v);
                    }
                }
                logger.debug("loadCoverImages(), show done");
            }
        };
        task.execute();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The bar's back button pops this fragment off the activity.
        if (R.id.btn_left_text == id) {
            UIDevice.popFragment(getActivity());
        } else if (R.id.layout_choose_from_binder == id) {
            showBinderChooser();
        } else if (R.id.layout_choose_from_photos == id) {
            pickFromPhotos();
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Choose_Cover);
                actionbar.showDefaultBackButton(R.string.Back);
                actionbar.hideRightButton();
            }
        };
    }

    /**
     * Opens SelectBinderFragment in a stack activity for a result. The result goes to the target
     * fragment, not to this one, under REQUEST_CODE_CHOOSE_FROM_OTHER_BINDER. The arguments set
     * page_choice_mode to 1, hide the create-binder and current-binder entries, and show pages.
     */
    private void showBinderChooser() {
        Bundle bundle = new Bundle();
        bundle.putInt("page_choice_mode", 1);
        bundle.putBoolean("show_create_binder", false);
        bundle.putBoolean("show_current_binder", false);
        bundle.putBoolean("show_pages", true);
        UIDevice.showAdaptiveUIForResult(getActivity(), getTargetFragment(), AppDefs.REQUEST_CODE_CHOOSE_FROM_OTHER_BINDER,
                Navigator.getActivity(Navigator.STACK_ACTIVITY),
                SelectBinderFragment.class.getName(), bundle, "select_binder_fragment");
    }

    private void pickFromPhotos() {
        // Only in the true branch does this ask for the permission; a false result falls through
        // to the picker. When a rationale should be shown, it asks again without an explanation.
        if (AndroidUtils.isPermissionDenied(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Should we show an explanation?
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // The fragment's own requestPermissions is used, so the answer arrives in this
                // fragment's onRequestPermissionsResult.
                super.requestPermissions(
                        new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE },
                        AppDefs.REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION);
            } else {
                super.requestPermissions(
                        new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE },
                        AppDefs.REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION);
            }
            // Returns without opening the picker; a granted answer comes back through
            // onRequestPermissionsResult, which calls this method again.
            return;
        }

        // Asks for any image type, and starts the picker from the target fragment, so the chosen
        // image reaches the target's onActivityResult with REQUEST_CODE_CHOOSE_PHOTO.
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");
        getTargetFragment().startActivityForResult(i, AppDefs.REQUEST_CODE_CHOOSE_PHOTO);
    }

    /**
     * Only a first result of PERMISSION_GRANTED re-enters pickFromPhotos, which now passes the
     * check and opens the picker. A denial or an empty result array ends the flow silently, and
     * other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case AppDefs.REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickFromPhotos();
                }
            }
            break;
        }
    }
}
