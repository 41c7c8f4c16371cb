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
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterableArrayAdapterTest {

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

    /**
     * The filter works on its own thread and posts its result to the main looper.
     */
    private static void awaitCount(NamesAdapter adapter, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (adapter.getCount() != count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void filterShowsMatchesAndItemsAddedMeanwhileAfterTheNextFilter() throws Exception {
        NamesAdapter adapter = new NamesAdapter(RuntimeEnvironment.getApplication());
        adapter.addAll(Arrays.asList("Alice", "Bob", "Malik"));

        adapter.setFilterString("LI");
        adapter.filter();
        awaitCount(adapter, 2);
        assertEquals(2, adapter.getCount());
        assertEquals("Alice", adapter.getItem(0));
        assertEquals("Malik", adapter.getItem(1));

        // Added while filtered: kept with all items, shown once the filter runs again.
        adapter.add("Celine");
        assertEquals(2, adapter.getCount());
        adapter.setFilterString("");
        adapter.filter();
        awaitCount(adapter, 4);
        assertEquals(4, adapter.getCount());
    }
}
