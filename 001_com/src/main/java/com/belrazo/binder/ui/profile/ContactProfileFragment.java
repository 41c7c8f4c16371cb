/*
 * Member profile used for contacts. It offers removal from contacts unless the
 * show_remove_from_contacts argument is false. Tapping list group 1 opens a confirmation dialog
 * tagged remove_contact_confirm_dlg, and confirming it asks the presenter to remove the contact.
 * onClickPositive acts only on a dialog carrying that tag.
 */
package com.belrazo.binder.ui.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.AlertDialogFragment;

public class ContactProfileFragment extends MemberProfileFragment {
    public static final String ARG_SHOW_REMOVE_FROM_CONTACTS = "show_remove_from_contacts";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean isRemoveFromContactsVisible() {
        // Missing arguments and a missing key both default to showing the removal option. The base
        // onCreate reads this once and passes it to the shared binder adapter.
        if (getArguments() == null) {
            return true;
        }

        return getArguments().getBoolean(ARG_SHOW_REMOVE_FROM_CONTACTS, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ExpandableListView) super.getListView()).setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Group 1 is treated as the remove action. Returning false still lets the list run
                // its default group expand and collapse handling.
                if (groupPosition == 1) {
                    confirmRemoveContact();
                }
                return false;
            }
        });
    }


    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        // The tag string must match the one passed to showDialog below. Removal runs only while
        // the presenter exists, and a successful removal closes the screen through
        // onRemoveSuccess.
        if ("remove_contact_confirm_dlg".equals(tag) && mPresenter != null) {
            mPresenter.removeContact();
        }
    }


    private void confirmRemoveContact() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.do_you_want_to_delete_the_contact);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);

        super.showDialog(builder.create(), "remove_contact_confirm_dlg");
    }
}
