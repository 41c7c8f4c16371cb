/*
 * Tests the category picker screen: creating a category through its dialog, and renaming one from
 * a long-press menu. Each test signs up a fresh user, and the picker is hosted in MXStackActivity
 * by fragment class name. Dialogs are answered by finding their fragment by tag, typing into its
 * text field and pressing the positive button. Results are checked by reading the stored
 * categories back through UserCategoriesInteractorImpl.
 */
package com.belrazo.binder.ui.category;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.TestSupport;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Pick, create and rename categories from the category picker. */
@RunWith(RobolectricTestRunner.class)
public class CategoryPickerTest {

    /**
     * Holds, in order, the sources of the id-130 events received from the bus; it fills only while
     * the test instance is registered.
     */
    private final List<Object> picked = new ArrayList<>();

    /**
     * Otto calls this for each ActionEvent posted while the instance is registered; events with
     * other ids are ignored.
     */
    @Subscribe
    public void onEvent(ActionEvent event) {
        if (event.getId() == 130) {
            picked.add(event.getSource());
        }
    }

    @Before
    public void signIn() {
        TestSupport.signUp(TestSupport.email("cat"), "Ann");
    }

    @After
    public void signOut() {
        TestSupport.signOut();
    }

    /**
     * Uses literal extra keys for the fragment class and arguments, with an empty bundle as the
     * arguments.
     */
    private static MXStackActivity openPicker() {
        Intent intent = new Intent(ApplicationDelegate.getContext(), MXStackActivity.class);
        intent.putExtra("primary_fragment_clazz", SelectCategoryBaseFragment.class.getName());
        intent.putExtra("primary_fragment_args", new Bundle());
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static List<UserCategory> categories() {
        UserCategoriesInteractorImpl interactor = new UserCategoriesInteractorImpl();
        interactor.init(null);
        // Initializes the interactor with null, then returns the stored categories once the
        // callback delivers them.
        return TestSupport.await((Interactor.Callback<List<UserCategory>> cb) -> interactor.retrieveCategories(cb));
    }

    /**
     * The dialog must already be showing under the tag; the method types the text into
     * R.id.editText, confirms with the positive button and idles.
     */
    private static void answer(MXStackActivity activity, String tag, String text) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((EditText) dialog.getDialog().findViewById(R.id.editText)).setText(text);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void createdCategoryIsStoredAndPicked() {
        // Registers for this test only and unregisters in finally, so a failed assertion still
        // leaves this instance off the bus.
        BusProvider.getInstance().register(this);
        try {
            MXStackActivity picker = openPicker();
            // The right image button opens the "create_new_category" dialog that answer fills in.
            picker.findViewById(R.id.btn_right_image).performClick();
            ShadowLooper.idleMainLooper();
            answer(picker, "create_new_category", "Clients");

            // Exactly one picked event must arrive, carrying the new UserCategory, and the
            // category must also be stored.
            assertEquals(1, picked.size());
            assertEquals("Clients", ((UserCategory) picked.get(0)).getName());
            List<String> names = new ArrayList<>();
            for (UserCategory c : categories()) {
                names.add(c.getName());
            }
            assertTrue(names.contains("Clients"));
        } finally {
            BusProvider.getInstance().unregister(this);
        }
    }

    @Test
    public void longPressOnACategoryRenamesIt() {
        TestSupport.await((Interactor.Callback<UserCategory> cb) -> new UserCategoriesInteractorImpl().createCategory("Vendors", cb));
        MXStackActivity picker = openPicker();
        ListView list = (ListView) picker.findViewById(R.id.tableView);
        int row = -1;
        // row ends as the last adapter position whose item is a UserCategory named "Vendors", or
        // -1 when there is none.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof UserCategory && "Vendors".equals(((UserCategory) item).getName())) {
                row = i;
            }
        }
        // ListView creates child views only on layout, so a tall 480 by 4000 layout gives rows
        // further down a child to press.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        // Child views are indexed from the first visible position, so the adapter row is shifted
        // by it before the lookup.
        assertTrue(list.showContextMenuForChild(list.getChildAt(row - list.getFirstVisiblePosition())));
        ShadowLooper.idleMainLooper();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        // The first context-menu item opens the "rename_category" dialog, which is answered next.
        items.performItemClick(null, 0, items.getAdapter().getItemId(0));
        ShadowLooper.idleMainLooper();
        answer(picker, "rename_category", "Suppliers");

        List<String> names = new ArrayList<>();
        for (UserCategory c : categories()) {
            names.add(c.getName());
        }
        assertTrue(names.contains("Suppliers"));
    }
}
