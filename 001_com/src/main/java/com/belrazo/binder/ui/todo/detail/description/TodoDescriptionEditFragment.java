/*
 * Shows or edits the note of a to-do. When the user may write and the to-do is not completed, the
 * view switcher shows an editor filled with the note; otherwise it shows read-only text. The
 * presenter is created and bound to the to-do in onCreate, then attached to this fragment in
 * onViewCreated once the widgets are set up. On the right-hand bar button (labelled Done), trimmed
 * text that differs from the stored note goes to the presenter, which calls closeView after a
 * successful save; every other path closes at once.
 */
package com.belrazo.binder.ui.todo.detail.description;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.todo.detail.TodoDetailSubFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

public class TodoDescriptionEditFragment extends TodoDetailSubFragment<TodoDescriptionEditPresenter> implements View.OnClickListener, SimpleBarConfigurationFactory, TodoDescriptionEditView {
    private EditText commentEdit;

    private TextView commentText;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The presenter must exist and hold the to-do before onViewCreated attaches this fragment
        // to it.
        mPresenter = new TodoDescriptionEditPresenterImpl();
        mPresenter.initialize(mBinderTodo);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept because onViewCreated casts it to ViewSwitcher and requests focus on
        // it, so the layout's root must be a ViewSwitcher.
        mRootView = inflater.inflate(R.layout.fragment_task_comment_edit, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        commentEdit = (EditText) view.findViewById(R.id.et_comment);
        commentText = (TextView) view.findViewById(R.id.tv_comment);
        // The root view switches between the read-only text (child 0) and the editor (child 1)
        if (mCanWrite && !mBinderTodo.isCompleted()) {
            if (commentEdit != null) {
                String comment = mBinderTodo.getNote();
                // An empty note only focuses the editor; otherwise the text is filled in and the
                // cursor is placed at the end, e.g. "Buy milk" puts it at index 8.
                if (TextUtils.isEmpty(comment)) {
                    commentEdit.requestFocus();
                } else {
                    commentEdit.setText(comment);
                    commentEdit.setSelection(comment.length());
                    mRootView.requestFocus();
                    commentEdit.requestFocus();
                }
            }
            ((ViewSwitcher) view).setDisplayedChild(1);
        } else {
            commentText.setText(mBinderTodo.getNote());
            ((ViewSwitcher) view).setDisplayedChild(0);
        }

        // Attaching comes last, after the displayed child and text are already set.
        mPresenter.onViewCreate(this);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean root) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Add_description);
                actionbar.showLeftButtonAsNormal(R.string.Close);
                actionbar.showRightButtonAsBold(R.string.Done);
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left_text:
                closeView();
                break;
            case R.id.btn_right_text:
                // This is the same test as in onViewCreated, so in read-only mode there is no
                // edited text to save.
                if (!mCanWrite || mBinderTodo.isCompleted()) {
                    closeView();
                    return;
                }
                // Trimming means that "  Call Bob " against a stored "Call Bob" counts as
                // unchanged and only closes the view.
                String newComment = commentEdit.getText().toString().trim();
                if (!TextUtils.equals(newComment, mBinderTodo.getNote())) {
                    // The view stays open here; the presenter closes it once the update succeeds,
                    // or shows the error otherwise.
                    mPresenter.updateNote(newComment);
                } else {
                    closeView();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void closeView() {
        // This is also called by the presenter after a save.
        UIDevice.destroyAdaptiveUI(getActivity());
    }
}
