/*
 * Shows the to-do list together with a detail fragment inside a drawer layout that is locked
 * closed against swipes. On first creation it adds the list and detail child fragments to their
 * containers; after recreation it finds the restored ones instead. The list fragment receives the
 * drawer's events and the detail fragment is handed the drawer layout itself. Back closes an open
 * end-side drawer and reports that it was handled, otherwise the activity goes back as usual.
 */
package com.belrazo.binder.ui.todo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.binder.ui.todo.list.TodoListFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

public class MyTodoFragment extends MXFragment implements
        View.OnClickListener, MXActivity.IBackPressedListener,SimpleBarConfigurationFactory {

    private TodoListFragment listFragment;
    private DrawerLayout drawerLayout;
    private TodoDetailFragment detailFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_task_list, container, false);
        return mRootView;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The left text button tears down the adaptive UI of the hosting activity; other clicks do
        // nothing.
        if(id == R.id.btn_left_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        drawerLayout = (DrawerLayout)view.findViewById(R.id.drawer_layout);
        // Locked closed, so swipe gestures cannot open the drawer and only code can.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Must run after the drawer lookup, since setupChildFragments hands drawerLayout to both
        // children.
        setupChildFragments(savedInstanceState);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRoot) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.My_To_Do);
                actionbar.showDefaultBackButton(R.string.Back);
            }
        };
    }

    private void setupChildFragments(Bundle savedInstanceState) {
        if(savedInstanceState == null) {
            listFragment = new TodoListFragment();
            FragmentUtil.addFragmentById(getChildFragmentManager(), listFragment, null, R.id.todo_list_container);
        } else {
            listFragment = (TodoListFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.todo_list_container);
        }
        // Set in both branches so a restored list fragment is wired to the newly created drawer
        // view too.
        drawerLayout.setDrawerListener(listFragment);

        if(savedInstanceState == null) {
            detailFragment = new TodoDetailFragment();
            Bundle arguments = new Bundle();
            // Passes a start-from value of 1 on first creation only; after recreation the restored
            // detail fragment keeps its saved arguments.
            arguments.putInt("arg_start_from_tag", 1);
            FragmentUtil.addFragmentById(getChildFragmentManager(), detailFragment, arguments, R.id.todo_details);
        } else {
            detailFragment = (TodoDetailFragment)FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.todo_details);
        }
        detailFragment.setDrawerLayoutContainer(drawerLayout);
    }

    @Override
    public boolean onBack() {
        // A true result tells the activity Back was consumed. drawerLayout is null until the view
        // exists, so Back falls through then.
        if(drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawers();
            return true;
        }
        return false;
    }
}
