package com.belrazo.binder.ui.files;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.vo.UserBinderVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The Files tab of a binder, from the binder screen the app opens, with the model and its server behind. */
@RunWith(RobolectricTestRunner.class)
public class FilesJobsTest {

    static <T> T sync(java.util.function.Consumer<Interactor.Callback<T>> call) {
        final List<T> out = new ArrayList<>();
        final String[] err = {null};
        call.accept(new Interactor.Callback<T>() {
            @Override
            public void onCompleted(T response) {
                out.add(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                err[0] = errorCode + " " + message;
            }
        });
        if (err[0] != null) throw new AssertionError(err[0]);
        assertEquals(1, out.size());
        return out.get(0);
    }

    static UserBinder signUpWithBinder(String binderName) {
        String email = "files." + UUID.randomUUID() + "@example.com";
        sync((Interactor.Callback<Void> cb) -> new LoginInteractorImpl().register(email, "Ann", "Lee", "secret12", "UTC", cb));
        return sync((Interactor.Callback<UserBinder> cb) -> new UserBindersInteractorImpl().createBinder(binderName, cb));
    }

    static BinderFileFolderInteractorImpl fileModel(UserBinder ub) {
        BinderObject binder = new BinderObject();
        binder.setObjectId(ub.getBinderId());
        BinderFileFolderInteractorImpl model = new BinderFileFolderInteractorImpl();
        model.init(binder, null);
        return model;
    }

    static BinderFile whiteboard(UserBinder ub, BinderFolder folder, String name) {
        BinderObject binder = new BinderObject();
        binder.setObjectId(ub.getBinderId());
        FileImportInteractorImpl importer = new FileImportInteractorImpl();
        importer.init(binder);
        return sync((Interactor.Callback<BinderFile> cb) -> importer.createWhiteboardFile(folder, 800, 600, name, cb));
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Hosts the Files tab with the arguments BinderFragment hands it (its own "UserBinderVO" args). The binder
     * screen itself cannot host it yet: fragment_conversation lacks todo_details and real tab containers.
     */
    static FilesFragment openFilesTab(UserBinder ub) {
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(ub);
        Bundle args = new Bundle();
        args.putParcelable("UserBinderVO", Parcels.wrap(vo));
        Intent intent = new Intent(ApplicationDelegate.getContext(), MXStackActivity.class);
        intent.putExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_CLAZZ, FilesFragment.class.getName());
        intent.putExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_ARGS, args);
        intent.putExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_TAG, "files_fragment");
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        FilesFragment files = (FilesFragment) activity.getSupportFragmentManager().findFragmentByTag("files_fragment");
        assertNotNull(files);
        layout(activity.getWindow().getDecorView());
        return files;
    }

    static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();
    }

    /** The names of the folder and file rows the list shows, sections left out. */
    static List<String> names(View root) {
        RecyclerView list = (RecyclerView) root.findViewById(R.id.recyclerView);
        FilesAdapter adapter = (FilesAdapter) list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            DecoratedFile item = adapter.getItem(i);
            if (!item.isSection()) out.add(item.getName());
        }
        return out;
    }

    @Before
    public void signOut() {
        if (ApplicationDelegate.isLoggedIn()) {
            MyProfileInteractorImpl.getInstance().logout(null);
        }
    }

    @Test
    public void browseListsFoldersAndFilesAndOpensAFolder() {
        UserBinder ub = signUpWithBinder("Plans");
        BinderFileFolderInteractorImpl model = fileModel(ub);
        BinderFolder drafts = sync((Interactor.Callback<BinderFolder> cb) -> model.createFolder("Drafts", null, cb));
        whiteboard(ub, null, "Budget");
        whiteboard(ub, drafts, "Sketch");

        FilesFragment files = openFilesTab(ub);
        View root = files.getView();
        assertEquals(java.util.Arrays.asList("Drafts", "Budget"), names(root));
        assertTrue(texts(root.findViewById(R.id.recyclerView)).contains("Drafts"));

        ((RecyclerView) root.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(java.util.Arrays.asList("Sketch"), names(root));
        root.findViewById(R.id.btn_back_to_parent).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(java.util.Arrays.asList("Drafts", "Budget"), names(root));
    }
}
