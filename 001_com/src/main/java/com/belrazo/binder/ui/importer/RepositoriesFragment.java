/*
 * Shows a list of file import sources, each row with an icon, label and on/off switch, and lets
 * the user choose which are active. The presenter is created and given the partner service factory
 * in onCreate. Once the view exists, onViewCreated installs the adapter and asks the presenter to
 * build the list, which comes back through setListItems. Tapping a row flips that entry's active
 * flag in memory only. The view with id btn_right_text gathers the active entries, has the
 * presenter save them, then calls UIDevice.destroyAdaptiveUI. The presenter is detached in
 * onDestroyView, then cleaned up and dropped in onDestroy.
 */
package com.belrazo.binder.ui.importer;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.FileImportEntry;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;
import java.util.List;

public class RepositoriesFragment extends MXListFragment implements View.OnClickListener, SimpleBarConfigurationFactory, RepositoriesView {

    /**
     * Set in onViewCreated, before the presenter is asked to fill the list through setListItems.
     */
    private EntryAdapter adapter;
    /**
     * Created in onCreate and set to null in onDestroy, so the other methods check it for null
     * before use.
     */
    private RepositoriesPresenter presenter;

    /**
     * Each row view carries a ViewHolder in its tag; newView creates it and bindView reads it
     * back, so recycled rows skip the view lookups.
     */
    private static class EntryAdapter extends EnhancedArrayAdapter<FileImportEntry> {

        public EntryAdapter(Context context) {
            super(context);
        }

        /**
         * Uses the entry's own id as the row id, so the id that onListItemClick receives is the
         * entry id, not the position.
         */
        @Override
        public long getItemId(int position) {
            FileImportEntry cell = super.getItem(position);
            return cell.getId();
        }

        @Override
        protected void bindView(View convertView, Context context, int position) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            FileImportEntry item = super.getItem(position);
            holder.bind(item);
        }

        /**
         * Inflates row_app without a parent and stores a fresh ViewHolder as its tag for bindView
         * to use; the position and type arguments are not read.
         */
        @Override
        protected View newView(Context context, int position, ViewGroup parent,
                               int type_position) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.row_app, null);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
            return convertView;
        }

        private static class ViewHolder {

            public ImageView icon;

            public TextView label;

            public SwitchCompat toggle;

            public ViewHolder(View itemView) {
                icon = (ImageView) itemView.findViewById(R.id.icon);
                label = (TextView) itemView.findViewById(R.id.text);
                toggle = (SwitchCompat) itemView.findViewById(R.id.switch_app_state);
            }

            /**
             * Ids 0 to 8 map to fixed drawable and string resources, and any other id asks the
             * cloud storage provider for both. In every case the switch mirrors the entry's active
             * flag.
             */
            public void bind(FileImportEntry item) {

                int id = item.getId();
                switch (id) {
                    case 0:
                        icon.setImageResource(R.drawable.menu_add_note);
                        label.setText(R.string.Note);
                        break;
                    case 1:
                        icon.setImageResource(R.drawable.menu_add_newpage);
                        label.setText(R.string.Whiteboard);
                        break;
                    case 2:
                        icon.setImageResource(R.drawable.menu_add_local_sd);
                        label.setText(R.string.Local);
                        break;
                    case 3:
                        icon.setImageResource(R.drawable.menu_add_gallery);
                        label.setText(R.string.Gallery);
                        break;
                    case 4:
                        icon.setImageResource(R.drawable.menu_add_photo);
                        label.setText(R.string.Camera);
                        break;
                    case 5:
                        icon.setImageResource(R.drawable.menu_add_browser);
                        label.setText(R.string.web);
                        break;
                    case 6:
                        icon.setImageResource(R.drawable.menu_add_desktop);
                        label.setText(R.string.Desktop);
                        break;
                    case 7:
                        icon.setImageResource(R.drawable.menu_add_location);
                        label.setText(R.string.Location);
                        break;
                    case 8:
                        icon.setImageResource(R.drawable.menu_add_binderpage);
                        label.setText(R.string.Binder);
                        break;
                    default:
                        // Extension entries take their icon and label from the cloud storage provider
                        boolean handled = false;
                        PartnerServiceFactory factory = ApplicationDelegate.getInstance().getPartnerServiceFactory();
                        if (null != factory) {
                            CloudStorageServiceProvider provider = factory.getCloudStorageProvider();
                            if (null != provider) {
                                int iconRes = provider.getIconRes(item);
                                int labelRes = provider.getLabelRes(item);
                                // Both resources must be nonzero; if either is 0, the row falls
                                // through to the cleared state below.
                                if (iconRes != 0 && labelRes != 0) {
                                    icon.setImageResource(iconRes);
                                    label.setText(labelRes);
                                    handled = true;
                                }
                            }
                        }
                        // Rows are recycled, so without clearing, a reused view would keep the
                        // previous entry's icon and text.
                        if (!handled) {
                            icon.setImageResource(0);
                            label.setText(null);
                        }
                        break;
                }
                toggle.setChecked(item.isActive());
            }
        }
    }


    /**
     * The presenter gets the application context and the partner service factory here, before any
     * view exists, so it is ready when onViewCreated calls it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new RepositoriesPresenterImpl(ApplicationDelegate.getContext());
        presenter.initialize(ApplicationDelegate.getInstance().getPartnerServiceFactory());
    }

    @Override
    public void onClick(View v) {
        // Only the btn_right_text view is handled. It gathers active entries in list order: with
        // rows for ids 0, 2 and 3 where only 2 and 3 are switched on, save receives the entries
        // for 2 and 3.
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            List<FileImportEntry> activeEntries = new ArrayList<FileImportEntry>();
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                FileImportEntry item = adapter.getItem(i);
                if (item != null && item.isActive()) {
                    activeEntries.add(item);
                }
            }
            if (presenter != null) {
                presenter.save(activeEntries);
            }
            // Called whether or not a presenter was there to save the list.
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    /**
     * Called by the presenter from onViewCreate. The items are appended to whatever the adapter
     * already holds, and a null or empty list leaves it unchanged.
     */
    @Override
    public void setListItems(List<FileImportEntry> items) {
        if (items != null && !items.isEmpty()) {
            adapter.addAll(items);
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean forFragment) {
        // The forFragment flag is not read; the same configuration is built on every call.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Repositories);
                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Done);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mRootView belongs to the base class. Passing false for attachToRoot leaves adding the
        // view to the container to the framework.
        mRootView = inflater.inflate(R.layout.fragment_repositories, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before presenter.onViewCreate, because the presenter calls
        // setListItems synchronously and that call adds to this adapter.
        adapter = new EntryAdapter(getActivity());
        super.getListView().setAdapter(adapter);
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches the view from the presenter before the base class tears the view down, so the
        // presenter keeps no reference to a dead view.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // Nulling the presenter afterwards makes any later onClick or lifecycle call skip it.
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Flips the flag on the entry object itself and redraws the list so the switch follows.
        // For example, an inactive entry at position 1 becomes active and its switch turns on.
        // Nothing is stored until save is called from onClick.
        if (adapter != null) {
            FileImportEntry item = adapter.getItem(position);
            if (item != null) {
                final boolean active = item.isActive();
                item.setActive(!active);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
