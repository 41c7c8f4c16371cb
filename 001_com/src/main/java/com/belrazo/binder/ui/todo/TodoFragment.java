/*
 * Builds a binder's to-do page from a binder passed in its arguments: a list of to-dos and, only
 * when that binder can be written to, a creation panel. Both children get the same arguments;
 * after recreation they are found again by container instead of being added. When the creation
 * panel exists, the list fragment is set as its sort-button click listener.
 */
package com.belrazo.binder.ui.todo;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.todo.creation.TodoCreationFragment;
import com.belrazo.binder.ui.todo.list.TodoListFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;

import org.parceler.Parcels;

public class TodoFragment extends MXFragment {

    private TodoListFragment listFragment;
    private TodoCreationFragment creationFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_todo, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The arguments must hold a Parcels-wrapped binder value under this key; it is read on
        // every view creation, even when the children are restored.
        Parcelable uservoParcelable = getArguments().getParcelable("UserBinderVO");
        UserBinderVO userbindervo = Parcels.unwrap(uservoParcelable);
        UserBinder binder = userbindervo.toUserBinder();

        if(savedInstanceState == null) {
            listFragment = new TodoListFragment();
            FragmentUtil.addFragmentById(getChildFragmentManager(), listFragment, getArguments(), R.id.todo_list_container);

            if (binder.canWrite()) {
                creationFragment = new TodoCreationFragment();
                FragmentUtil.addFragmentById(getChildFragmentManager(), creationFragment, getArguments(), R.id.todo_creation_container);
            }
        } else {
            listFragment = (TodoListFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.todo_list_container);
            // Gives null here if the binder was read-only on first creation, and the null check
            // below relies on that.
            creationFragment = (TodoCreationFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.todo_creation_container);
        }
        if (creationFragment != null) {
            // Runs in both branches so a restored panel is also connected to the current list
            // fragment.
            creationFragment.setIvSortOnClickListener(listFragment);
        }
    }

    public TodoListFragment getTodoListFragment() {
        return listFragment;
    }
}
