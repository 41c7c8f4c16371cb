/*
 * Runs a location picker screen with a map area from a pluggable location provider, a list of
 * nearby places, a search box with autocomplete, and an action bar with Cancel and Send. onCreate
 * builds a LocationPresenterImpl and hands it to the provider. The provider reports places,
 * progress and file paths to that presenter, which forwards them to this fragment through
 * LocationView once onViewCreated has registered it. User actions go the other way: list taps,
 * searches and Send call the provider directly. One ListView switches between placeAdapter and
 * searchListAdapter depending on whether search mode is showing, and mSelectPlace holds the place
 * that is returned as the result.
 */
package com.belrazo.binder.ui.location;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.LocationServiceFactory;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.provider.LocationServiceProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocationFragment extends MvpFragment<LocationPresenter> implements View.OnClickListener, MXActivity.IBackPressedListener, SimpleBarConfigurationFactory, LocationView {
    private static Logger logger = LoggerFactory.getLogger(LocationFragment.class);

    private ListView listView;
    private ActionBarView actionBar;
    public TextView mSelectAddressTv;
    private PlaceListAdapter placeAdapter;
    /**
     * Starts as an empty place so setAddressText can read it before anything is chosen. It is
     * replaced by list taps and setPlace, and it is the place closeForResult returns.
     */
    public MXPlace mSelectPlace = new MXPlace();

    /**
     * Icon shown beside the label for the device's current position, while mThisDrawable is the
     * pin shown for any other picked place.
     */
    private Drawable currentLocationDrawable;
    public Drawable mThisDrawable;
    private ImageButton myLocationButton;

    private RelativeLayout mapViewLayout;
    public AutoCompleteTextView mSearchEd;
    /**
     * Holds keyword search results, and is placed on the same ListView as placeAdapter only while
     * search mode is showing.
     */
    public PlaceListAdapter searchListAdapter;
    public ProgressBar mProgressLoading;

    /**
     * Stays null when the application has no location service factory, which is why every provider
     * call in this class is guarded.
     */
    private LocationServiceProvider locationProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter has to exist before the provider is created, because the provider is
        // initialized with it a few lines below.
        mPresenter = new LocationPresenterImpl();
        mPresenter.initialize(null);

        LocationServiceFactory locationServiceFactory = ApplicationDelegate.getInstance()
                .getLocationServiceFactory();
        if (locationServiceFactory != null) {
            locationProvider = locationServiceFactory.getLocationProvider();
            locationProvider.initialize(mPresenter);
            locationProvider.onCreate(this, savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        // Each lifecycle callback goes to the provider before the fragment's own super call.
        if (locationProvider != null) {
            locationProvider.onResume(this);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (locationProvider != null) {
            locationProvider.onPause(this);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (locationProvider != null) {
            locationProvider.onStop(this);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (locationProvider != null) {
            locationProvider.onDestroy(this);
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Unlike the other lifecycle hooks, onViewCreated reaches the provider after super has
        // run.
        if (locationProvider != null) {
            locationProvider.onViewCreated(this, view, savedInstanceState);
        }

        currentLocationDrawable = getResources().getDrawable(R.drawable.location_current_position);
        // setCompoundDrawables draws a drawable at its own bounds, so both icons get bounds from
        // their minimum size here; without them the icons would have no size.
        currentLocationDrawable.setBounds(0, 0, currentLocationDrawable.getMinimumWidth(), currentLocationDrawable.getMinimumHeight());
        mThisDrawable = getResources().getDrawable(R.drawable.location_pin_2);
        mThisDrawable.setBounds(0, 0, mThisDrawable.getMinimumWidth(), mThisDrawable.getMinimumHeight());
        mSelectAddressTv = (TextView) view.findViewById(R.id.tv_map_select_address);
        mSelectAddressTv.setText(getString(R.string.current_location));
        mapViewLayout = (RelativeLayout) view.findViewById(R.id.rl_map_view_layout);
        mSearchEd = (AutoCompleteTextView) view.findViewById(R.id.et_map_search);
        mSearchEd.setOnClickListener(this);
        mSearchEd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed. An empty keyword starts no search
                // and just hides the spinner.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyWord = mSearchEd.getText().toString();
                    if (!TextUtils.isEmpty(keyWord)) {
                        searchPlaceByKeyWord(keyWord);
                    } else {
                        mProgressLoading.setVisibility(View.GONE);
                    }
                    return true;
                }
                return false;
            }
        });
        mSearchEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box hides any spinner that is still showing.
                if (s.toString().length() == 0) {
                    mProgressLoading.setVisibility(View.GONE);
                }
            }
        });
        // autoTextItemClickListener is a field initializer, so it already exists by the time this
        // line runs.
        mSearchEd.setOnItemClickListener(autoTextItemClickListener);
        searchListAdapter = new PlaceListAdapter(getActivity());
        listView = (ListView) view.findViewById(R.id.map_poi_list);
        mProgressLoading = (ProgressBar) view.findViewById(R.id.map_progress_loading);
        placeAdapter = new PlaceListAdapter(getActivity());
        listView.setAdapter(placeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                logger.debug("onItemClick position:" + position);
                if(locationProvider != null) {
                    locationProvider.notifyItemClick();
                }
                // The action bar is hidden only in search mode, so actionBar.isShown tells which
                // adapter the tapped position belongs to.
                if (actionBar.isShown()) {
                    // In the nearby list, the tapped row becomes the checked row and the map moves
                    // to it.
                    placeAdapter.selectPosition = position;
                    placeAdapter.notifyDataSetChanged();
                    mSelectPlace = placeAdapter.getItem(position);
                    animateTo(mSelectPlace);
                    setAddressText();
                } else {
                    // In search mode, the result's address is trimmed and the map moves to the
                    // result. Closing search then puts placeAdapter back on the list.
                    mSelectPlace = searchListAdapter.getItem(position);
                    mSelectPlace.setAddress(mSelectPlace.getAddress().trim());
                    animateTo(mSelectPlace);
                    setAddressText();
                    showSearchUI(false);
                }
            }
        });

        myLocationButton = (ImageButton) view.findViewById(R.id.mx_my_location);
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the label to the current-location text and icon before asking the
                // provider to move the map.
                mSelectAddressTv.setText(getString(R.string.current_location));
                mSelectAddressTv.setCompoundDrawables(currentLocationDrawable, null, null, null);
                animateToCurrentLocation();
            }
        });

        // The view is registered with the presenter last, after every widget the presenter's calls
        // touch has been found.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (locationProvider != null) {
            locationProvider.onActivityResult(this, requestCode,
                    resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the search box enters search mode; the keyboard's search action is handled
        // separately in onViewCreated.
        if (id == R.id.et_map_search) {
            showSearchUI(true);
        }
    }

    @Override
    public void showList(boolean show) {
        // The list and the my-location button are shown or hidden together.
        if (show) {
            listView.setVisibility(View.VISIBLE);
            myLocationButton.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
            myLocationButton.setVisibility(View.GONE);
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                // actionBar is set only here, when the host runs this configuration. Until then it
                // is null, which showSearchUI checks for.
                actionBar = actionbar;
                String title = null;
                if (TextUtils.isEmpty(title))
                    title = getString(R.string.Location);
                actionbar.showRightButtonAsBold(R.string.Send);
                actionbar.showLeftButtonAsNormal(R.string.Cancel);
                actionbar.setTitle(title);
                actionbar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        // Cancel closes the screen with no result, while Send starts the snapshot
                        // flow.
                        if (id == R.id.btn_left_text) {
                            UIDevice.destroyAdaptiveUI(getActivity());
                        } else if (id == R.id.btn_right_text) {
                            onSendClicked();
                        }
                    }
                });
            }
        };
    }

    @Override
    public void setListItems(ArrayList<MXPlace> places) {
        if (placeAdapter == null) {
            return;
        }
        // Replaces the nearby list and marks row 0 as checked; for example, three new places show
        // the check on the first one.
        placeAdapter.selectPosition = 0;
        placeAdapter.clear();
        placeAdapter.addAll(places);
    }

    public void add(MXPlace place) {
        if (placeAdapter == null) {
            return;
        }
        // Appending a place also moves the check back to row 0.
        placeAdapter.selectPosition = 0;
        placeAdapter.add(place);
    }

    @Override
    public void clearListItems() {
        if (placeAdapter == null) {
            return;
        }
        placeAdapter.selectPosition = 0;
        placeAdapter.clear();
    }

    /**
     * Move center point to location of MXPlace
     *
     * @param mxPlace MXPlace to move to
     */
    public void animateTo(MXPlace mxPlace) {
        if (locationProvider != null) {
            locationProvider.animateTo(mxPlace);
        }
    }

    public void animateToCurrentLocation() {
        if (locationProvider != null) {
            locationProvider.animateToCurrentLocation();
        }
    }

    public void searchPlaceByKeyWord(String keyword) {
        if (locationProvider != null) {
            locationProvider.searchPlaceByKeyWord(keyword);
        }
    }

    /**
     * Handles the Send button by requesting a snapshot
     */
    private void onSendClicked() {
        getSnapshot();
    }

    public void getSnapshot() {
        // Nothing comes back from this call. The screen closes with a result only when
        // closeForResult is later called on this view.
        if (locationProvider != null) {
            locationProvider.getSnapshot();
        }
    }

    /**
     * Closes the UI, returning the place as result
     */
    public void destroyAdaptiveUIForResult(MXPlace place) {
        Intent i = new Intent();
        Bundle bundle = new Bundle();
        // The place travels as a Serializable extra under the key "place", which is what MXPlace
        // implementing Serializable allows.
        bundle.putSerializable("place", place);
        i.putExtras(bundle);
        UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_OK, i);
    }

    @Override
    public boolean onBack() {
        // The map layout is hidden only while searching. A back press in search mode therefore
        // leaves search mode and is consumed, and otherwise false lets the host handle the press.
        if (!mapViewLayout.isShown()) {
            showSearchUI(false);
            return true;
        }
        return false;
    }

    public void showSearchUI(boolean show) {
        // Search mode hides the action bar and map and points the shared ListView at
        // searchListAdapter.
        if (show) {
            if (actionBar != null) {
                actionBar.setVisibility(View.GONE);
            }
            if (mapViewLayout != null) {
                mapViewLayout.setVisibility(View.GONE);
            }
            listView.setAdapter(searchListAdapter);
            mProgressLoading.setVisibility(View.GONE);
        } else {
            // Leaving search mode restores the nearby list, empties the box, hides the keyboard
            // and drops old results, so the next search starts from an empty list.
            if (actionBar != null) {
                actionBar.setVisibility(View.VISIBLE);
            }
            if (mapViewLayout != null) {
                mapViewLayout.setVisibility(View.VISIBLE);
            }
            listView.setAdapter(placeAdapter);
            mSearchEd.setText("");
            AndroidUtils.hideSoftKeyboard(getActivity(), mSearchEd);
            searchListAdapter.clear();
            mProgressLoading.setVisibility(View.GONE);
        }
    }

    public void OnItemClickAutoTextView(int position) {
        // The position goes to the provider first. Then the label is refreshed from mSelectPlace
        // and search mode is closed.
        if (locationProvider != null) {
            locationProvider.OnItemClickAutoTextView(position);
        }
        setAddressText();
        showSearchUI(false);
    }

    /**
     * Listens for item clicks on AutoTextView items
     */
    private AdapterView.OnItemClickListener autoTextItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            OnItemClickAutoTextView(position);
        }
    };

    @Override
    public void setPlace(MXPlace place, boolean isUpdateUI, boolean isCurrent) {
        // The place is always stored. The label changes only when isUpdateUI is set, and then it
        // shows a fixed current-location or this-location text rather than the place's name.
        mSelectPlace = place;

        if (isUpdateUI) {
            if (isCurrent) {
                showCurrentLocationText();
            } else {
                showThisLocationText();
            }
        }
    }

    @Override
    public void setAddressText() {
        // Always uses the pin icon. The text is a non-blank title, else a non-blank address, else
        // the this-location string; for example, a title of only spaces with a non-blank address
        // shows the address.
        mSelectAddressTv.setCompoundDrawables(mThisDrawable, null, null, null);

        if (!TextUtils.isEmpty(mSelectPlace.getTitle()) && !TextUtils.isEmpty(mSelectPlace.getTitle().trim())) {
            mSelectAddressTv.setText(mSelectPlace.getTitle());
        } else if (!TextUtils.isEmpty(mSelectPlace.getAddress()) && !TextUtils.isEmpty(mSelectPlace.getAddress().trim())) {
            mSelectAddressTv.setText(mSelectPlace.getAddress());
        } else {
            mSelectAddressTv.setText(getString(R.string.this_location));
        }
    }

    public void showCurrentLocationText() {
        // The null check makes this a no-op before onViewCreated has found the label.
        if (mSelectAddressTv != null) {
            mSelectAddressTv.setText(getString(R.string.current_location));
            mSelectAddressTv.setCompoundDrawables(currentLocationDrawable, null, null, null);
        }
    }

    public void showThisLocationText() {
        if (mSelectAddressTv != null) {
            mSelectAddressTv.setText(getString(R.string.this_location));
            mSelectAddressTv.setCompoundDrawables(mThisDrawable, null, null, null);
        }
    }

    @Override
    public void showProgress() {
        if (mProgressLoading != null) {
            mProgressLoading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if (mProgressLoading != null) {
            mProgressLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void setFilePath(String originalPath, String thumbnailPath) {
        // The paths are stored on the current mSelectPlace, so they go out with it if
        // closeForResult follows.
        if (mSelectPlace != null) {
            mSelectPlace.setOriginalPath(originalPath);
            mSelectPlace.setThumbnailPath(thumbnailPath);
        }
    }

    @Override
    public void closeForResult() {
        if (mSelectPlace != null) {
            destroyAdaptiveUIForResult(mSelectPlace);
        }
    }

    @Override
    public void setAutoCompleteAdapter(AbsPlaceAutocompleteAdapter adapter) {
        // A null adapter is ignored, and any previous adapter stays in place.
        if (mSearchEd != null && adapter != null) {
            mSearchEd.setAdapter(adapter);
        }
    }

    @Override
    public void setSearchResultListItems(ArrayList<MXPlace> places) {
        // A null list leaves the current results unchanged; otherwise the results are replaced,
        // not appended.
        if (searchListAdapter != null && places != null) {
            searchListAdapter.clear();
            searchListAdapter.addAll(places);
        }
    }
}
