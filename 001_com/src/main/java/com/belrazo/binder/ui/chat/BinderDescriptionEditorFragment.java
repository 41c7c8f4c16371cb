/*
 * Shows an edit dialog filled with a description passed through newInstance. On Done it hands the
 * edited text to the ChatPresenter set with setChatPresenter. The presenter is a plain field and
 * is not kept in the arguments, so a fragment the system recreates has none. Done then only hides
 * the keyboard.
 */
package com.belrazo.binder.ui.chat;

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
    private ChatPresenter presenter;

    /**
     * The old text goes into the arguments Bundle, so it survives recreation, unlike the
     * presenter.
     */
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
        View contentView = inflater.inflate(R.layout.dialog_with_edit, null);
        final EditText editView = (EditText) contentView.findViewById(R.id.editText);
        // At least six visible lines, so a multi-line description is easy to edit.
        editView.setMinLines(6);
        // The default "" also covers a null oldText, because Bundle.getString returns the default
        // for an explicit null value.
        String content = super.getArguments().getString(ARG_DESCRIPTION, "");
        editView.setText(content);
        // Puts the cursor after the last character, for example at 3 for "abc", so typing appends.
        if (!TextUtils.isEmpty(content)) {
            editView.setSelection(content.length());
        }
        builder.setView(contentView);
        builder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Without a presenter the edit is dropped silently.
                if (presenter != null) {
                    presenter.updateDescription(editView.getText().toString());
                }

                UIDevice.hideSoftKeyboard(getActivity(), editView);
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                UIDevice.hideSoftKeyboard(getActivity(), editView);
            }
        });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    public void setChatPresenter(ChatPresenter presenter) {
        this.presenter = presenter;
    }
}
