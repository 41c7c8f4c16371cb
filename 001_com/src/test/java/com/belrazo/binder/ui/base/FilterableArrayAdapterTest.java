/*
 * Checks that FilterableArrayAdapter narrows its shown items to those that match the filter
 * string. Items added while a filter is active stay hidden until filter runs again. The test
 * drives setFilterString, then filter, then reads getCount and getItem.
 */
package com.belrazo.binder.ui.base;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterableArrayAdapterTest {

    /**
     * Supplies a blank View per row and binds nothing, so only the adapter's filtering is
     * exercised.
     */
    private static class NamesAdapter extends FilterableArrayAdapter<String> {
        NamesAdapter(Context context) {
            super(context);
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent, int resource) {
            return new View(context);
        }

        @Override
        protected void bindView(View view, Context context, int position) {
        }
    }

    @Test
    public void filterShowsMatchesAndItemsAddedMeanwhileAfterTheNextFilter() throws Exception {
        NamesAdapter adapter = new NamesAdapter(RuntimeEnvironment.getApplication());
        adapter.addAll(Arrays.asList("Alice", "Bob", "Malik"));

        // The uppercase "LI" still matches "Alice" and "Malik" but not "Bob", so matching ignores
        // case.
        adapter.setFilterString("LI");
        // Robolectric runs the filtering in turn, on the calling thread: nothing is left to wait for.
        adapter.filter();
        assertEquals(2, adapter.getCount());
        assertEquals("Alice", adapter.getItem(0));
        assertEquals("Malik", adapter.getItem(1));

        // Added while filtered: kept with all items, shown once the filter runs again.
        adapter.add("Celine");
        // "Celine" also contains "li", yet the count stays 2 because added items reach the shown
        // list only when filter runs again; with an empty string all four then show.
        assertEquals(2, adapter.getCount());
        adapter.setFilterString("");
        adapter.filter();
        assertEquals(4, adapter.getCount());
    }
}
