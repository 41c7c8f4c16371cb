package com.belrazo.binder.ui.category;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.squareup.otto.Subscribe;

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

    private final List<Object> picked = new ArrayList<>();

    @Subscribe
    public void onEvent(ActionEvent event) {
        if (event.getId() == 130) {
            picked.add(event.getSource());
        }
    }

    @Before
    public void signIn() {
        // A meet left running by an earlier test would refuse the log-out.
        if (com.belrazo.binder.ui.meet.LiveMeetManager.getInst().isMeetInProgress()) {
            com.belrazo.binder.ui.meet.LiveMeetManager.getInst().leaveOrEndMeet(null);
        }
        if (ApplicationDelegate.isLoggedIn()) {
            MyProfileInteractorImpl.getInstance().logout(null);
        }
        final boolean[] done = {false};
        new LoginInteractorImpl().register("cat." + System.nanoTime() + "@example.com", "Ann", "Lee", "secret12", "UTC",
                new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        done[0] = true;
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                    }
                });
        assertTrue(done[0]);
    }

    private static MXStackActivity openPicker() {
        Intent intent = new Intent(ApplicationDelegate.getContext(), MXStackActivity.class);
        intent.putExtra("primary_fragment_clazz", SelectCategoryBaseFragment.class.getName());
        intent.putExtra("primary_fragment_args", new Bundle());
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static List<UserCategory> categories() {
        final List<UserCategory> out = new ArrayList<>();
        UserCategoriesInteractorImpl interactor = new UserCategoriesInteractorImpl();
        interactor.init(null);
        interactor.retrieveCategories(new Interactor.Callback<List<UserCategory>>() {
            @Override
            public void onCompleted(List<UserCategory> response) {
                out.addAll(response);
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
        return out;
    }

    private static void answer(MXStackActivity activity, String tag, String text) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((EditText) dialog.getDialog().findViewById(R.id.editText)).setText(text);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void createdCategoryIsStoredAndPicked() {
        BusProvider.getInstance().register(this);
        try {
            MXStackActivity picker = openPicker();
            picker.findViewById(R.id.btn_right_image).performClick();
            ShadowLooper.idleMainLooper();
            answer(picker, "create_new_category", "Clients");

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
        List<UserCategory> box = new ArrayList<>();
        new UserCategoriesInteractorImpl().createCategory("Vendors", new Interactor.Callback<UserCategory>() {
            @Override
            public void onCompleted(UserCategory response) {
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
        MXStackActivity picker = openPicker();
        ListView list = (ListView) picker.findViewById(R.id.tableView);
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof UserCategory && "Vendors".equals(((UserCategory) item).getName())) {
                row = i;
            }
        }
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        assertTrue(list.showContextMenuForChild(list.getChildAt(row - list.getFirstVisiblePosition())));
        ShadowLooper.idleMainLooper();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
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
