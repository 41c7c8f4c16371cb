// Stand-in for the embedding host's map and location service (a map view, place search and a map
// snapshot). It answers from the device's LocationManager: the place is the last location any of its
// providers knows; a search finds nothing, as no place directory is behind it; the snapshot is a plain
// picture with a pin in the middle. Built with 001_com, whose interfaces it implements.
package com.stubs.host;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.ui.app.LocationServiceFactory;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.location.LocationPresenter;
import com.belrazo.binder.ui.location.MXPlace;
import com.belrazo.binder.ui.provider.LocationServiceProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Each getLocationProvider call returns a new Provider with its own presenter and context, set by
 * initialize and onCreate; getSnapshot and animateToCurrentLocation use both, so those two calls
 * must come first. onResume runs animateToCurrentLocation, which offers the newest fix as the only
 * list item and as the chosen place. getSnapshot writes a 640x400 PNG to the cache folder, passes
 * its path to the presenter and then closes for a result; if the write fails, neither call is
 * made.
 */
public class HostLocationService implements LocationServiceFactory {

    @Override
    public LocationServiceProvider getLocationProvider() {
        return new Provider();
    }

    static class Provider implements LocationServiceProvider {
        private LocationPresenter presenter;
        private Context context;

        @Override
        public void initialize(LocationPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onCreate(LocationFragment fragment, Bundle savedInstanceState) {
            context = fragment.getActivity().getApplicationContext();
        }

        @Override
        public void onViewCreated(LocationFragment fragment, View view, Bundle savedInstanceState) {
        }

        @Override
        public void onResume(LocationFragment fragment) {
            animateToCurrentLocation();
        }

        @Override
        public void onPause(LocationFragment fragment) {
        }

        @Override
        public void onStop(LocationFragment fragment) {
        }

        @Override
        public void onDestroy(LocationFragment fragment) {
        }

        @Override
        public void onActivityResult(LocationFragment fragment, int requestCode, int resultCode, Intent data) {
        }

        @Override
        public void OnItemClickAutoTextView(int position) {
        }

        @Override
        public void getSnapshot() {
            File file = new File(context.getCacheDir(), "map_" + System.currentTimeMillis() + ".png");
            Bitmap bitmap = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.rgb(0xE5, 0xE3, 0xDF));
            Paint pin = new Paint(Paint.ANTI_ALIAS_FLAG);
            pin.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
            canvas.drawCircle(320, 200, 16, pin);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                return;
            }
            presenter.setFilePath(file.getAbsolutePath(), file.getAbsolutePath());
            presenter.closeForResult();
        }

        @Override
        public void animateToCurrentLocation() {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location last = null;
            for (String name : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(name);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            if (last == null) {
                return;
            }
            MXPlace place = new MXPlace();
            place.setLatitude(last.getLatitude());
            place.setLongitude(last.getLongitude());
            place.setAddress(String.format(Locale.US, "%.5f, %.5f", last.getLatitude(), last.getLongitude()));
            ArrayList<MXPlace> places = new ArrayList<>();
            places.add(place);
            presenter.setListItems(places);
            presenter.setPlace(place, true, true);
        }

        @Override
        public void animateTo(MXPlace place) {
        }

        @Override
        public void searchPlaceByKeyWord(String keyword) {
            presenter.setSearchResultListItems(new ArrayList<MXPlace>());
            presenter.hideProgress();
        }

        @Override
        public void notifyItemClick() {
        }
    }
}
