/*
 * Shows a dialog for editing a binder's description, prefilled with the text stored by
 * newInstance. Done sends the edited text to the target fragment's updateDescription, so the
 * target must be a BinderSettingsFragment, set with setTargetFragment before the dialog is shown.
 * Both buttons hide the soft keyboard.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.UIDevice;

public class BinderDescriptionEditorFragment extends DialogFragment {
    public static final String ARG_DESCRIPTION = "description";

    public static BinderDescriptionEditorFragment newInstance(String oldText) {
        BinderDescriptionEditorFragment frag = new BinderDescriptionEditorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DESCRIPTION, oldText);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.Edit);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_with_edit, null);
        final EditText editView = (EditText) view.findViewById(R.id.editText);
        editView.setMinLines(6);
        // Arguments always exist when the fragment comes from newInstance. A null old text is
        // stored under the key, so the empty default does not replace it.
        String content = super.getArguments().getString(ARG_DESCRIPTION, "");
        editView.setText(content);
        // Moves the cursor to the end of the existing text; empty text is skipped.
        if (!TextUtils.isEmpty(content))
            editView.setSelection(content.length());
        builder.setView(view);

        builder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ((BinderSettingsFragment) getTargetFragment()).updateDescription(editView.getText().toString());

                // The keyboard is hidden after the text is handed to the target, which is the same
                // cleanup the Cancel button does.
                UIDevice.hideSoftKeyboard(getActivity(), editView);
            }
        });

        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                UIDevice.hideSoftKeyboard(getActivity(), editView);
            }
        });

        return builder.create();
    }
}
