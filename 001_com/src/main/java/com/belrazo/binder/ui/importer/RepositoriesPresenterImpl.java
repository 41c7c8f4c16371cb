/*
 * Builds the list of import entries from a branding feature mask and the cloud storage provider's
 * extension entries, marks the ones saved earlier as active, and stores the user's choice. Saved
 * state lives in the private "apps" preferences under "ids", as a list of entry ids each followed
 * by a semicolon. initialize must run before onViewCreate for extension entries from the stored
 * factory to be appended. onViewDestroy drops the view reference.
 */
package com.belrazo.binder.ui.importer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.vo.FileImportEntry;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RepositoriesPresenterImpl implements RepositoriesPresenter {
    private static final Logger logger = LoggerFactory.getLogger(RepositoriesPresenterImpl.class);

    /**
     * Used only to open the preferences file in onViewCreate and save; the fragment passes the
     * application context.
     */
    private final Context context;

    /**
     * Set by initialize. When it is null, no extension entries are appended in onViewCreate.
     */
    private PartnerServiceFactory serviceFactory;

    private RepositoriesView view;


    public RepositoriesPresenterImpl(Context context) {
        this.context = context;
    }


    @Override
    public void initialize(PartnerServiceFactory data) {
        this.serviceFactory = data;
    }

    @Override
    public void cleanup() {

    }

    @Override
    public void onViewCreate(RepositoriesView view) {
        this.view = view;

        // Each of ids 0 to 8 takes one bit of the mask, except id 2, which is always enabled. For
        // example, mask 0x9 enables ids 0 and 1 as well as 2.
        int mask = Branding.getInstance().getAddFileFeatureMask();
        // Entry id -> whether the branding mask enables it
        SparseBooleanArray features = new SparseBooleanArray();
        features.put(0, (mask & 8) != 0);
        features.put(1, (mask & 1) != 0);
        features.put(2, true);
        features.put(3, (mask & 2) != 0);
        features.put(4, (mask & 4) != 0);
        features.put(5, (mask & 0x2000) != 0);
        features.put(6, (mask & 0x10) != 0);
        features.put(7, (mask & 0x4000) != 0);
        features.put(8, (mask & 0x20) != 0);
        // Ids 9 to 11 get a key only if the provider, read here from the application delegate,
        // lists an extension with that id. Other extension ids get no key and so read as false
        // below.
        PartnerServiceFactory factory = ApplicationDelegate.getInstance().getPartnerServiceFactory();
        if (null != factory) {
            CloudStorageServiceProvider provider = factory.getCloudStorageProvider();
            if (null != provider) {
                List<FileImportEntry> entries = provider.getExtEntries();
                if (null != entries) {
                    for (FileImportEntry entry : entries) {
                        switch(entry.getId()) {
                            case 9:
                                features.put(9, (mask & 0x200) != 0);
                                break;
                            case 10:
                                features.put(10, true);
                                break;
                            case 11:
                                features.put(11, (mask & 0x800) != 0);
                                break;
                        }
                    }
                }
            }
        }

        // SparseBooleanArray keeps its keys sorted, so entries come out in ascending id order and
        // all inactive; disabled ids are skipped.
        List<FileImportEntry> entries = new ArrayList<FileImportEntry>();
        for (int i = 0; i < features.size(); i++) {
            if (features.valueAt(i)) {
                entries.add(new FileImportEntry(features.keyAt(i), false));
            }
        }

        // An extension entry from the initialized factory is appended only when its id was enabled
        // above and entries.contains does not already report it.
        if (null != serviceFactory) {
            CloudStorageServiceProvider cloudStorageProvider = serviceFactory.getCloudStorageProvider();
            if (null != cloudStorageProvider) {
                List<FileImportEntry> extensions = cloudStorageProvider.getExtEntries();
                if (null != extensions && !extensions.isEmpty()) {
                    for (FileImportEntry entry : extensions) {
                        if (features.get(entry.getId())) {
                            if (!entries.contains(entry)) {
                                entries.add(entry);
                            }
                        }
                    }
                }
            }
        }

        // Restores earlier choices. For example, "2;5;" splits into "2" and "5" because split
        // drops the trailing empty piece, and the first entry with each id is marked active. Ids
        // with no matching entry are ignored, and a token that is not a number throws
        // NumberFormatException.
        SharedPreferences pref = context.getSharedPreferences("apps", Context.MODE_PRIVATE);
        if (null != pref) {
            String content = pref.getString("ids", "");
            if (StringUtils.isNotEmpty(content)) {
                String[] arrIds = content.split(";");
                for (String strId : arrIds) {
                    for (FileImportEntry entry : entries) {
                        if (entry.getId() == Integer.valueOf(strId)) {
                            entry.setActive(true);
                            break;
                        }
                    }
                }
            }
        }
        // The view was stored at the top of this method. This synchronous call fills the
        // fragment's adapter.
        view.setListItems(entries);
    }


    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void save(List<FileImportEntry> activeEntries) {
        SharedPreferences pref = context.getSharedPreferences("apps", Context.MODE_PRIVATE);
        if (null != pref && null != activeEntries) {
            SharedPreferences.Editor editor = pref.edit();
            // Only entries still flagged active are written, each id followed by ";", so ids 2 and
            // 5 give "2;5;". An empty list stores "", which onViewCreate reads as nothing active,
            // and a null list writes nothing.
            StringBuffer ids = new StringBuffer();
            for (FileImportEntry entry : activeEntries) {
                if (entry.isActive()) {
                    ids.append(entry.getId()).append(";");
                }
            }
            logger.debug("save(), ids = {}", ids);
            editor.putString("ids", ids.toString());
            editor.commit();
        }
    }
}
