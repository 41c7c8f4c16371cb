/*
 * Shows the import entries as swipeable pages of icon grids, either embedded or as a
 * bottom-anchored dialog chosen by an argument. The fragment owns a FileImportPresenterImpl for
 * its whole lifetime. The presenter is created and initialized in onCreate, bound to the view in
 * onViewCreated, detached in onDestroyView and cleaned up in onDestroy. The presenter pushes
 * entries through setListItems, which sorts them and rebuilds the pager pages. A tap on a cell
 * reaches onItemClick with the entry id. Gallery and camera first open a popup to pick photo or
 * video. Every path hands the id, the tapped view and the arguments Bundle (with the current
 * folder packed in) to the registered listener. Except for the more entry, each path also posts an
 * ActionEvent on the bus.
 */
package com.belrazo.binder.ui.importer;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.FileImportEntry;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.IconPageIndicator;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.parceler.Parcels;

public class FileImportFragment extends DialogFragment implements AdapterView.OnItemClickListener, FileImportView {
    /**
     * Boolean argument that selects dialog presentation, read by isShownAsDialog.
     */
    public static final String ARG_SHOW_AS_DIALOG = "show_as_dialog";

    /**
     * Key under which onSaveInstanceState records whether the title bar was visible.
     */
    public static final String EXTRA_SHOW_ADD_BUTTON = "show_add_button";

    private ViewPager viewPager;

    private IconPageIndicator indicator;

    private FileImportPagerAdapter pagerAdapter;

    private OnFileImportEntryListener listener;

    /**
     * Folder packed into the arguments on each click, and omitted when null.
     */
    private BinderFolder currentFolder = null;

    private FileImportPresenter presenter;

    private View addPageTitlebar;

    /**
     * Shortcut that creates the embedded (non-dialog) form.
     */
    public static FileImportFragment newInstance(OnFileImportEntryListener delegate) {
        return newInstance(delegate, false);
    }

    /**
     * The listener is kept in a plain field and not in the arguments Bundle, so a fragment that
     * the system recreates has no listener until setOnFileImportEntryListener is called again.
     */
    public static FileImportFragment newInstance(OnFileImportEntryListener delegate, boolean showAsDialog) {
        FileImportFragment f = new FileImportFragment();
        f.setOnFileImportEntryListener(delegate);

        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_AS_DIALOG, showAsDialog);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is applied only in dialog mode, and it must be set in onCreate, before the
        // dialog is built.
        if (isShownAsDialog()) {
            setStyle(DialogFragment.STYLE_NO_TITLE, 16973939);
        }

        // initialize only registers for preference changes; the entry list is built later, in
        // onViewCreated, once a view exists to receive it.
        presenter = new FileImportPresenterImpl(ApplicationDelegate.getContext());
        presenter.initialize(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reapplied on every start: dims the screen behind to 0.6, makes the dialog full width and
        // content height, clears the window background so only the layout shows, and sets the
        // enter and exit animation style.
        if (isShownAsDialog()) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.6f;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setWindowAnimations(R.style.DialogAnimation);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_addview_viewpager, container, false);
        if (isShownAsDialog()) {
            // Uses getDialog(), so it relies on the dialog already existing when the view is
            // created in dialog mode.
            setupDialogWindow();
        }

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = (ViewPager) view.findViewById(R.id.vp_mainview);
        // The fragment itself is the click listener that each grid page is given.
        pagerAdapter = new FileImportPagerAdapter(FileImportFragment.this);
        viewPager.setAdapter(pagerAdapter);
        indicator = (IconPageIndicator) view.findViewById(R.id.addview_indicator);
        indicator.setViewPager(viewPager);
        viewPager.setCurrentItem(0);

        addPageTitlebar = view.findViewById(R.id.add_page_titlebar);
        // The title bar and its button are shown only in dialog mode, where the button closes the
        // dialog.
        addPageTitlebar.setVisibility(isShownAsDialog() ? View.VISIBLE : View.GONE);

        final CheckableImageButton btnAddPage = (CheckableImageButton) view.findViewById(R.id.btn_add_page);
        btnAddPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // This must come after the pager adapter and indicator are assigned, because onViewCreate
        // calls setListItems synchronously and that method skips any null target.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showError(String errorMsg) {
    }

    @Override
    public void setListItems(List<FileImportEntry> entries) {

        // Sorts the caller's list in place by ascending id, so the order of an ids preference such
        // as "5;0;3" turns into 0, 3, 5 on screen. Because the presenter passes its own list, its
        // list is reordered too.
        Collections.sort(entries, comparator);

        if (pagerAdapter != null) {
            // reload splits the entries into fixed-size pages; notifyDataSetChanged then makes
            // ViewPager recreate them, because the adapter reports POSITION_NONE.
            pagerAdapter.reload(entries);
            pagerAdapter.notifyDataSetChanged();
        }

        if (indicator != null) {
            // The indicator is refreshed separately so that its page count matches the rebuilt
            // pages.
            indicator.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches the view before teardown so that later preference changes do not push items
        // into a destroyed pager.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // Unregisters the preference listener and drops the presenter; the null checks
            // elsewhere rely on the field being null after this point.
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (addPageTitlebar != null) {
            boolean isVisible = addPageTitlebar.getVisibility() == View.VISIBLE;
            outState.putBoolean(EXTRA_SHOW_ADD_BUTTON, isVisible);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        Bundle args = getArguments();
        // Any folder from an earlier click is removed first, so a null currentFolder leaves no
        // stale folder in the arguments.
        if (args.containsKey("BinderFolderVO"))
            args.remove("BinderFolderVO");
        if (currentFolder != null)
        {
            BinderFolderVO vo = new BinderFolderVO();
            vo.copyFrom(currentFolder);
            args.putParcelable("BinderFolderVO", Parcels.wrap(vo));
        }
        // id is the entry id from FileImportAdapter.getItemId, not the grid position.
        if (id == FileImportPresenter.ENTRY_ID_GALLERY) {
            PopupMenu popup = new PopupMenu(getActivity(), view);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    ActionEvent e = new ActionEvent(ActionEvent.ACTION_ADD_BUTTON_CLICKED);
                    //Pass the arguments, including the current folder
                    e.setArguments(getArguments());
                    BusProvider.getInstance().post(e);
                    if (listener != null) {
                        int entryId = 0;
                        if (item.getItemId() == R.id.photo) {
                            entryId = FileImportPresenter.ENTRY_ID_CHOOSE_PHOTO;
                        } else if (item.getItemId() == R.id.video) {
                            entryId = FileImportPresenter.ENTRY_ID_CHOOSE_VIDEO;
                        }
                        listener.onFileEntryClick(entryId, view, getArguments());
                    }
                    return false;
                }
            });
            popup.inflate(R.menu.menu_addview_gallery);
            popup.show();
        } else if (id == FileImportPresenter.ENTRY_ID_CAMERA) {
            PopupMenu popup = new PopupMenu(getActivity(), view);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Same flow as the gallery popup, with take-photo and take-video ids.
                    ActionEvent e = new ActionEvent(ActionEvent.ACTION_ADD_BUTTON_CLICKED);
                    //Pass the arguments, including the current folder
                    e.setArguments(getArguments());
                    BusProvider.getInstance().post(e);

                    if (listener != null) {
                        int entryId = 0;
                        if (item.getItemId() == R.id.take_photo) {
                            entryId = FileImportPresenter.ENTRY_ID_TAKE_PHOTO;
                        } else if (item.getItemId() == R.id.take_video) {
                            entryId = FileImportPresenter.ENTRY_ID_TAKE_VIDEO;
                        }
                        listener.onFileEntryClick(entryId, view, getArguments());
                    }
                    return false;
                }
            });
            popup.inflate(R.menu.menu_addview_camera);
            popup.show();
        } else {
            // The more entry skips the bus event but still reaches the listener below.
            if (id != FileImportPresenter.ENTRY_ID_MORE) {
                ActionEvent e = new ActionEvent(ActionEvent.ACTION_ADD_BUTTON_CLICKED);
                //Pass the arguments, including the current folder
                e.setArguments(getArguments());
                BusProvider.getInstance().post(e);
            }

            if (listener != null) {
                // The cast to int is exact, because item ids come from int entry ids.
                listener.onFileEntryClick((int) id, view, getArguments());
            }
        }
    }

    public void setCurrentFolder(BinderFolder folder) {
        this.currentFolder = folder;
    }

    public void setOnFileImportEntryListener(OnFileImportEntryListener delegate) {
        this.listener = delegate;
    }

    public interface OnFileImportEntryListener {
        public void onFileEntryClick(int entryID, View view, Bundle args);
    }

    /**
     * Without arguments, for example when the fragment is not created through newInstance, it is
     * treated as embedded.
     */
    private boolean isShownAsDialog() {
        if (super.getArguments() == null) {
            return false;
        }

        return super.getArguments().getBoolean(ARG_SHOW_AS_DIALOG);
    }

    private void setupDialogWindow() {
        // Anchors the dialog at the bottom and centers it horizontally; the attributes are read
        // and written back unchanged.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams params = window.getAttributes();
        window.setAttributes(params);
    }

    private Comparator<FileImportEntry> comparator = new Comparator<FileImportEntry>() {
        // Null entries sort first, and the rest sort by ascending id, with equal ids returning 0.
        public int compare(FileImportEntry arg1, FileImportEntry arg2) {
            if (arg1 == null)
                return -1;
            if (arg2 == null)
                return 1;
            if (arg1.getId() > arg2.getId())
                return 1;
            else if (arg1.getId() < arg2.getId())
                return -1;
            else if (arg1.getId() == arg2.getId())
                return 0;
            else
                return 0;
        }
    };
}
