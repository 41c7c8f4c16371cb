/*
 * Adapter for a dropdown of place suggestions. The filter's worker-thread step asks the subclass
 * for places that match the typed text, and its main-thread step swaps those places into the
 * adapter's list. Picking a row writes the place's title into the box, or its address when it has
 * no title.
 */
package com.belrazo.binder.ui.location;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions for the location search box. The host's location service (from
 * LocationServiceFactory) supplies the concrete adapter and answers a typed query with places;
 * this base class runs that query off the main thread as the box's filter and shows the results.
 */
public abstract class AbsPlaceAutocompleteAdapter extends ArrayAdapter<MXPlace> implements Filterable {

    public AbsPlaceAutocompleteAdapter(Context context) {
        // Starts empty with the platform's one-line dropdown row, which shows each MXPlace through
        // its toString.
        super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<MXPlace>());
    }

    /**
     * The places that match the query, asked by the filter on a worker thread; an empty list
     * when none match.
     */
    protected abstract List<MXPlace> getAutocomplete(CharSequence constraint);

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint, as when the box is cleared, skips the lookup. A null answer
                // from the subclass counts as no matches, so count is never read from null.
                List<MXPlace> places = constraint == null ? null : getAutocomplete(constraint);
                if (places == null) {
                    places = new ArrayList<>();
                }
                results.values = places;
                results.count = places.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Change notifications are held off so that clear and addAll don't each redraw the
                // list. The single notifyDataSetChanged below redraws once and turns auto-notify
                // back on.
                setNotifyOnChange(false);
                clear();
                if (results != null && results.values != null) {
                    addAll((List<MXPlace>) results.values);
                }
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                if (resultValue instanceof MXPlace) {
                    MXPlace place = (MXPlace) resultValue;
                    return place.getTitle() != null ? place.getTitle() : place.getAddress();
                }
                return super.convertResultToString(resultValue);
            }
        };
    }
}
