/*
 * Decides which import entries appear and keeps them in step with the "apps" preferences file.
 * onViewCreate builds a feature table from the branding mask, feature flags and the partner cloud
 * provider. It then takes entries either from the stored "ids" list or, when that list is empty,
 * from every enabled feature, writing that list back. It optionally appends the more entry and
 * pushes the list to the view. Once initialize has registered the presenter, any later change to
 * "ids" edits the same list in place and pushes it again while a view is attached. cleanup must
 * follow initialize to unregister.
 */
package com.belrazo.binder.ui.importer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;

import com.belrazo.binder.R;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.vo.FileImportEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileImportPresenterImpl implements
        SharedPreferences.OnSharedPreferenceChangeListener, FileImportPresenter {
    private static final Logger LOG = LoggerFactory.getLogger(FileImportPresenterImpl.class);

    private Context context;
    private FileImportView view;
    /**
     * The same list object is passed to the view, which sorts it in place, so its order may differ
     * from the order in which entries were added.
     */
    private List<FileImportEntry> entries;

    public FileImportPresenterImpl(Context context) {
        this.context = context;
        this.entries = new ArrayList<>();
    }

    @Override
    public void initialize(Void data) {
        // Registration is tied to the "apps" file; cleanup must use the same name to remove it.
        SharedPreferences pref = context.getSharedPreferences("apps",
                Context.MODE_PRIVATE);
        if (pref != null) {
            pref.registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void cleanup() {
        SharedPreferences pref = context.getSharedPreferences("apps",
                Context.MODE_PRIVATE);
        if (pref != null) {
            pref.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onViewCreate(FileImportView view) {
        this.view = view;

        // Clearing first means a repeated onViewCreate does not duplicate entries.
        this.entries.clear();

        int mask = Branding.getInstance().getAddFileFeatureMask();
        // Each entry id maps to whether it is enabled. An id that is never put, such as desktop
        // when its flag is off, reads back as false from features.get.
        SparseBooleanArray features = new SparseBooleanArray();
        // Each entry is enabled by one bit of the mask. For example, mask 0x8 | 0x2 enables note
        // and gallery, and local storage is added regardless.
        features.put(FileImportPresenter.ENTRY_ID_NOTE,        (mask & 0x8) != 0);
        features.put(FileImportPresenter.ENTRY_ID_WHITEBOARD,  (mask & 0x1) != 0);
        features.put(FileImportPresenter.ENTRY_ID_LOCAL_SD,    true);  // always on!
        features.put(FileImportPresenter.ENTRY_ID_GALLERY,     (mask & 0x2) != 0);
        features.put(FileImportPresenter.ENTRY_ID_CAMERA,      (mask & 0x4) != 0);
        features.put(FileImportPresenter.ENTRY_ID_WEB,         (mask & 0x2000) != 0);
        if (Flaggr.getInstance().isEnabled(R.bool.file_import_entry_desktop)) {
            features.put(FileImportPresenter.ENTRY_ID_DESKTOP, (mask & 0x10) != 0);
        }
        if (Flaggr.getInstance().isEnabled(R.bool.file_import_entry_location)) {
            features.put(FileImportPresenter.ENTRY_ID_GEO_LOCATION,  (mask & 0x4000) != 0);
        }
        features.put(FileImportPresenter.ENTRY_ID_BINDER_PAGE, (mask & 0x20) != 0);


        PartnerServiceFactory factory = ApplicationDelegate.getInstance().getPartnerServiceFactory();
        if (factory != null) {
            CloudStorageServiceProvider provider = factory.getCloudStorageProvider();
            if (provider != null) {
                List<FileImportEntry> extEntries = provider.getExtEntries();
                if (extEntries != null) {
                    // Cloud entries are added only for ids that the provider reports. Kuaipan
                    // needs no mask bit, and any other id is ignored.
                    for (FileImportEntry entry : extEntries) {
                        switch (entry.getId()) {
                            case FileImportPresenter.ENTRY_ID_DROPBOX:
                                features.put(FileImportPresenter.ENTRY_ID_DROPBOX, (mask & 0x200) != 0);
                                break;

                            case FileImportPresenter.ENTRY_ID_KUAIPAN:
                                features.put(FileImportPresenter.ENTRY_ID_KUAIPAN, true);
                                break;

                            case FileImportPresenter.ENTRY_ID_GDRIVE:
                                features.put(FileImportPresenter.ENTRY_ID_GDRIVE, (mask & 0x800) != 0);
                                break;
                        }
                    }
                }
            }
        }

        SharedPreferences pref = context.getSharedPreferences("apps",
                Context.MODE_PRIVATE);
        if (pref != null) {
            String content = pref.getString("ids", "");
            // When an id list is stored, it decides both which entries appear and their order. An
            // id still needs an enabled feature and an available feature to be added. Each piece
            // must parse as an integer, otherwise Integer.valueOf throws.
            if (StringUtils.isNotEmpty(content)) {
                String[] arrIds = content.split(";");
                for (String strId : arrIds) {
                    int id = Integer.valueOf(strId);
                    if (features.get(id) && isFeatureAvailable(id)) {
                        entries.add(new FileImportEntry(id, false));
                    }
                }
            }
            else {
                // With nothing stored, enabled and available features are taken in ascending key
                // order, since SparseBooleanArray keeps its keys sorted. With mask 0x8 | 0x2 and
                // all features available, this yields "0;2;3;". The trailing ";" is harmless,
                // because split drops trailing empty strings.
                StringBuffer ids = new StringBuffer();
                for (int i = 0; i < features.size(); i++) {
                    if (features.valueAt(i) && isFeatureAvailable(features.keyAt(i))) {
                        entries.add(new FileImportEntry(features.keyAt(i), false));

                        // update the app preference.
                        ids.append(features.keyAt(i));
                        ids.append(";");
                    }
                }

                LOG.debug("onViewCreate(), ids={}", ids);
                // Only a non-empty list is written, so with no enabled features the next call goes
                // through this default path again.
                if (ids.length() > 0) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("ids", ids.toString());
                    // Because this presenter is registered on the same file, this write also
                    // reaches onSharedPreferenceChanged, which reconciles the list against the ids
                    // just stored.
                    editor.commit();
                }
            }
        }

        // The more entry needs branding support plus either a registered click listener or the
        // flag, and it is appended after the sorted-by-preference entries.
        if (Branding.getInstance().hasMore() &&
                (MXUICustomizer.getMoreButtonClickListener() != null
                        || Flaggr.getInstance().isEnabled(R.bool.file_import_entry_more))) {
            entries.add(FileImportEntry.MORE);
        }

        // view must be non-null here, because it is the argument just stored.
        this.view.setListItems(this.entries);
    }

    @Override
    public void onViewDestroy() {
        // Once the view is detached, preference changes still update the entries but are no longer
        // pushed.
        this.view = null;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        LOG.debug("onSharedPreferenceChanged(), key={}", key);

        // Only the "ids" key matters; changes to other keys in the same file are logged and
        // ignored.
        if ("ids".equals(key)) {
            String content = sharedPreferences.getString(key, "");
            if (StringUtils.isNotEmpty(content)) {
                String[] arrIds = content.split(";");
                if (arrIds != null) {
                    // remove FileImportEntry item which not exist in app preference.
                    for (Iterator<FileImportEntry> itor = entries.iterator(); itor.hasNext(); ) {
                        FileImportEntry file = itor.next();
                        int id = file.getId();
                        if (id == ENTRY_ID_MORE)
                            continue;

                        boolean found = false;
                        for (String strId : arrIds) { // search from app preference.
                            if (id == Integer.valueOf(strId)) {
                                found = true;
                                break;
                            }
                        }

                        if (!found) {
                            itor.remove();
                        }
                    }

                    // add FileImportEntry item which not exist.
                    for (String strId : arrIds) {
                        int id = Integer.valueOf(strId);
                        FileImportEntry entry = new FileImportEntry(id, false);
                        if (!entries.contains(entry) && isFeatureAvailable(id)) {
                            entries.add(entry);
                        }
                    }
                }
            }
            else {
                // An empty stored list removes every entry except more.
                for (Iterator<FileImportEntry> itor = entries.iterator(); itor.hasNext(); ) {
                    FileImportEntry file = itor.next();
                    if (file.getId() != ENTRY_ID_MORE) { // retain the entry more.
                        itor.remove();
                    }
                }
            }

            if (this.view != null) {
                this.view.setListItems(entries);
            }
        }
    }

    private boolean isFeatureAvailable(int addFeatureId) {
        // Consults the feature config for seven fixed ids. Desktop, location, cloud and more
        // entries, like any other id, count as available.
        switch (addFeatureId) {
            case FileImportPresenter.ENTRY_ID_NOTE:
                return MXUIFeatureConfig.hasAddNote();

            case FileImportPresenter.ENTRY_ID_WHITEBOARD:
                return MXUIFeatureConfig.hasAddWhiteBoard();

            case FileImportPresenter.ENTRY_ID_LOCAL_SD:
                return MXUIFeatureConfig.hasAddFromLocalSD();

            case FileImportPresenter.ENTRY_ID_GALLERY:
                return MXUIFeatureConfig.hasAddFromGallery();

            case FileImportPresenter.ENTRY_ID_CAMERA:
                return MXUIFeatureConfig.hasAddFromCamera();

            case FileImportPresenter.ENTRY_ID_WEB:
                return MXUIFeatureConfig.hasAddFromWebClip();

            case FileImportPresenter.ENTRY_ID_BINDER_PAGE:
                return MXUIFeatureConfig.hasAddFromBinderPage();

            default:
                return true;
        }
    }
}
