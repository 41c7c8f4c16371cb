/*
 * A dialog fragment that shows one editable topic field and reports its text to a listener when
 * Done is tapped. On first creation the field is seeded from the "topic" argument, and after
 * recreation it is seeded from Icepick-restored state. onSaveInstanceState copies the field's live
 * text into mTopic before saving, so edits in progress survive recreation. Both buttons hide the
 * soft keyboard.
 */
package com.belrazo.binder.ui.conversation.meetoption;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.UIDevice;

import icepick.Icepick;
import icepick.State;

public class EditMeetTopicDialog extends DialogFragment {

    private EditText topicInput;
    private OnEditTopicListener topicListener;

    public static EditMeetTopicDialog newInstance(String topic) {
        EditMeetTopicDialog dlg = new EditMeetTopicDialog();
        Bundle args = new Bundle();
        args.putString("topic", topic);
        dlg.setArguments(args);
        return dlg;
    }

    /**
     * The listener is not part of the saved state, so a recreated dialog reports nothing until
     * this is called again.
     */
    public void setOnEditTopicListener(OnEditTopicListener l) {
        topicListener = l;
    }

    @State
    String mTopic;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restore must run before populateTopic so the restored text, not an empty value, goes
        // into the field.
        Icepick.restoreInstanceState(this, savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.Topic);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        topicInput = (EditText)inflater.inflate(R.layout.edit_meet_topic, null);

        // Arguments are read only on first creation; otherwise a recreated dialog would revert to
        // the original topic and drop the user's edits.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            if (args != null) {
                mTopic = args.getString("topic");
            }
        }

        populateTopic();

        builder.setView(topicInput);
        builder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener is optional, and the keyboard is hidden either way.
                if (topicListener != null) {
                    topicListener.onMeetTopicChanged(topicInput.getText().toString());
                }
                UIDevice.hideSoftKeyboard(getActivity(), topicInput);
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UIDevice.hideSoftKeyboard(getActivity(), topicInput);
            }
        });
        return builder.create();
    }

    private void populateTopic() {
        // A null or empty topic leaves the field with whatever text the layout gives it.
        if (topicInput != null && !TextUtils.isEmpty(mTopic)) {
            topicInput.setText(mTopic);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Refreshes mTopic from the field so text typed since creation is what gets saved; this
        // depends on onCreateDialog having created topicInput.
        mTopic = topicInput.getText().toString();
        Icepick.saveInstanceState(this, outState);
    }

    public interface OnEditTopicListener{
        void onMeetTopicChanged(String topic);
    }
}
