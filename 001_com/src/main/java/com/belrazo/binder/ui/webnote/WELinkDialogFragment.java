package com.belrazo.binder.ui.webnote;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.belrazo.binder.R;

public class WELinkDialogFragment extends DialogFragment implements View.OnClickListener {

    private EditText urlEditText;
    private EditText titleEditText;

    private WEditorFragment editorFragment;

    /**
     * The editor fragment is held in a field and also set as the target fragment, so a dialog
     * recreated by the system can get it back from the target fragment.
     */
    public static WELinkDialogFragment newInstance(WEditorFragment editorFragment) {
        WELinkDialogFragment linkDialogFragment = new WELinkDialogFragment();
        linkDialogFragment.editorFragment = editorFragment;
        linkDialogFragment.setTargetFragment(editorFragment, 0);
        return linkDialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().setTitle(getString(R.string.insert_link));
        View view = inflater.inflate(R.layout.fragment_we_link_dialog, container);
        urlEditText = (EditText) view.findViewById(R.id.cw_et_link_url);
        urlEditText.setHint(getString(R.string.URL) + "(" + getString(R.string.Required) + ")");
        titleEditText = (EditText) view.findViewById(R.id.cw_et_link_title);
        Button cancelBtn = (Button) view.findViewById(R.id.cw_btn_cancel);
        Button insertBtn = (Button) view.findViewById(R.id.cw_btn_insert);
        // Starts disabled because the URL field starts empty; the watcher below turns it on.
        insertBtn.setEnabled(false);
        cancelBtn.setOnClickListener(this);
        insertBtn.setOnClickListener(this);

        urlEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text made only of whitespace counts as empty, so "   " keeps the button
                // disabled.
                if (!TextUtils.isEmpty(s) && s.toString().trim().length() > 0) {
                    insertBtn.setEnabled(true);
                } else {
                    insertBtn.setEnabled(false);
                }
            }
        });

        return view;
    }

    @Override
    public void onClick(View v) {
        String url = urlEditText.getText().toString();
        if (!url.trim().toLowerCase().startsWith("http")) {
            url = "http://" + url.trim();
        }
        switch (v.getId()) {
            case R.id.cw_btn_insert:
                // The field is empty after the system recreates the dialog, so the editor is taken
                // from the target fragment set in newInstance.
                if (editorFragment == null) {
                    editorFragment = (WEditorFragment) getTargetFragment();
                }
                editorFragment.insertLink(url, TextUtils.htmlEncode(titleEditText.getText().toString()));
                break;
        }
        // Runs for every click, so cancel and insert both dismiss the dialog.
        dismiss();
    }
}
