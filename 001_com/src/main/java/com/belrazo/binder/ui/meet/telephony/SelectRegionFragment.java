/*
 * Lets the user pick which call-in location to dial. The starting selection arrives in the
 * arguments from DialInFragment. The list comes from SelectRegionPresenterImpl through
 * setListItems. A tap returns the picked location and number to the caller as an OK result before
 * the screen closes.
 */
package com.belrazo.binder.ui.meet.telephony;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.meetsdk.MxSession;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A fragment that presents a list of available region for current meeting.
 */
public class SelectRegionFragment extends MXFragment implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        SimpleBarConfigurationFactory,
        SelectRegionView {

    private static final Logger LOG = LoggerFactory.getLogger(SelectRegionFragment.class);

    private ListView listView;
    private DialInListAdapter adapter;

    private SelectRegionPresenter presenter;
    /**
     * The current selection from the caller, used only to place the adapter's check icon.
     */
    private String location;
    private String number;

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        // The bar shows the region title and a right-hand Cancel button, with no left button.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.country_or_region);
                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Cancel);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments bundle that DialInFragment builds; these keys match its EXTRA_KEY
        // constants.
        location = (String)super.getArguments().get("extra_key_location");
        number = (String)super.getArguments().get("extra_key_number");

        presenter = new SelectRegionPresenterImpl();
        presenter.initialize(null);
    }

    @Override
    public void onDestroy() {
        // The presenter is released only here, matching its creation in onCreate; onDestroyView
        // only detaches the view.
        if (null != presenter) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_region, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView =(ListView) mRootView.findViewById(android.R.id.list);
        // A new adapter is built each time the view is created, and the presenter fills it once
        // just below.
        adapter = new DialInListAdapter(getActivity(), location, number);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Attach after the adapter exists, because the presenter calls setListItems straight away.
        if (null != presenter) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {

        if (null != presenter) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void setListItems(List<MxSession.PhoneNumberInfo> phoneNumberInfos) {
        // Skipped when called before onViewCreated has built the adapter.
        if (null != adapter) {
            adapter.addAll(phoneNumberInfos);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Closes through destroyAdaptiveUI rather than destroyAdaptiveUIForResult, so no selection
        // is sent back.
        if (id == R.id.btn_right_text) {
            closeAdaptiveUI();
        }
    }

    private void closeAdaptiveUI() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped entry's location and number go back under the same keys that
        // DialInFragment.onActivityResult reads.
        MxSession.PhoneNumberInfo number = adapter.getItem(position);

        Intent i = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("extra_key_location", number.location);
        bundle.putString("extra_key_number", number.number);
        i.putExtras(bundle);

        // RESULT_OK is what DialInFragment requires before it applies the selection.
        UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_OK, i);
    }
}
