/*
 * Hosts a to-do's activity list, a comment box with @-mention suggestions, and an edit/delete menu
 * for recent comments. onCreate creates the presenter and gives it the to-do. onViewCreated builds
 * an empty adapter and the input widgets, then calls the presenter's onViewCreate, which later
 * pushes feeds through showActivities and mentionable people through setMentionedMemberList.
 * Sending, editing and deleting comments are passed to the presenter; the list itself changes only
 * when the presenter calls showActivities again. Screen rotation is locked while the fragment is
 * resumed.
 */
package com.belrazo.binder.ui.todo.detail.comment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.todo.detail.TodoDetailSubFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TodoCommentsFragment extends TodoDetailSubFragment<TodoCommentsPresenter>
        implements View.OnClickListener, View.OnLongClickListener, SimpleBarConfigurationFactory,
        TodoCommentsView {

    private static Logger logger = LoggerFactory.getLogger(TodoCommentsFragment.class);
    /**
     * Boolean argument key; when true, the comment box takes focus and the soft keyboard opens
     * once the activity is created.
     */
    public static final String ARG_OPEN_KEYBOARD = "openKeyboard";

    private TodoActivitiesAdapter activitiesAdapter;

    private ListView listView;
    private EmojiconAutoMentionedTextView commentInput;
    private View sendLayout;
    private MentionedPeopleAdapter mentionAdapter;

    /**
     * The presenter is built and initialized here, before any view exists, because onViewCreated
     * later calls its onViewCreate. The mention adapter starts with no people.
     */
    @Override
    public void onCreate(Bundle saveInstance) {
        logger.debug("onCreate");
        super.onCreate(saveInstance);
        mentionAdapter = new MentionedPeopleAdapter(getActivity(), new ArrayList<>());
        mPresenter = new TodoCommentsPresenterImpl();
        mPresenter.initialize(mBinderTodo);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Missing arguments and a missing key both count as false.
     */
    private boolean shouldOpenKeyboard() {
        if (super.getArguments() == null) {
            return false;
        }
        return super.getArguments().getBoolean(ARG_OPEN_KEYBOARD, false);
    }

    @Override
    public void onDestroy() {
        logger.debug("onDestroy");
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_task_comments, container, false);
        return mRootView;
    }

    /**
     * The adapter must be assigned before mPresenter.onViewCreate at the end, because the
     * presenter's results arrive through showActivities, which uses activitiesAdapter.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        logger.debug("onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setDivider(null);
        List<BinderFeed> comments = null;
        if (mBinderTodo != null) {

        }
        if (comments == null) {
            comments = new ArrayList<>();
        }
        // The fragment itself is passed as the long-click listener, so onLongClick below handles
        // presses on editable comments.
        activitiesAdapter = new TodoActivitiesAdapter(comments, getActivity(), this);
        listView.setAdapter(activitiesAdapter);

        final Button btnSend = (Button) view.findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });

        commentInput = (EmojiconAutoMentionedTextView) view.findViewById(R.id.edt_send_comment);
        commentInput.setAdapter(mentionAdapter);
        // Each filtering pass forwards the typed text to the mention adapter as its filter string.
        commentInput.setOnAutoMentionedListener(
                new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
                    @Override
                    public void onPerformFiltering(CharSequence text) {
                        if (mentionAdapter != null) {
                            mentionAdapter.setFilterString(text.toString());
                        }
                    }
                });

        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button is hidden whenever the box is empty, including right after
                // sendComment clears it.
                if (btnSend != null) {
                    btnSend.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        sendLayout = view.findViewById(R.id.layout_send_comment);
        // The whole comment entry bar is hidden when the user cannot write.
        sendLayout.setVisibility(mCanWrite ? View.VISIBLE : View.GONE);

        mPresenter.onViewCreate(this);
    }

    /**
     * Keyboard handling waits until here, after onViewCreated has assigned commentInput.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (shouldOpenKeyboard()) {
            commentInput.requestFocus();
            AndroidUtils.showSoftKeyboard(getActivity());
        }
    }

    @Override
    public void onResume() {
        logger.debug("onResume");
        super.onResume();
        // Rotation stays locked while the fragment is resumed; onPause unlocks it.
        AndroidUtils.lockScreenRotation(true, getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        AndroidUtils.lockScreenRotation(false, getActivity());
    }


    /**
     * The bar shows no left button and a right "Close" button under the Activities title.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.hideLeftButton();

                actionbar.showRightButtonAsNormal(R.string.Close);
                actionbar.setTitle(R.string.Activities);
            }
        };
    }

    /**
     * Only a click on the bar's right text button is handled, and it closes the adaptive UI.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    /**
     * Empty text, or a missing to-do, sends nothing. Otherwise the text is handed to the
     * presenter, the box is cleared (which also hides the send button), and the keyboard is
     * hidden.
     */
    private void sendComment() {
        if (commentInput == null) {
            return;
        }

        final String comment = commentInput.getText().toString();
        if (!comment.isEmpty() && mBinderTodo != null) {
            mPresenter.createComment(comment);
            commentInput.setText("");

            UIDevice.hideSoftKeyboard(commentInput.getContext(), commentInput);
        }
    }

    /**
     * Called by the presenter; the adapter copies and sorts the list it is given.
     */
    @Override
    public void showActivities(List<BinderFeed> feeds) {
        activitiesAdapter.resetWith(feeds);
    }

    /**
     * Rebuilds the suggestion list. For example, with [team T whose members are me and Ann, Bob,
     * me], the result is T, Ann, Bob: each team is added along with its other members, and the
     * current user is skipped.
     */
    @Override
    public void setMentionedMemberList(List<BinderMember> members) {
        if (mentionAdapter != null) {
            // Auto-notify is turned off so the adds do not each refresh the list; one notify runs
            // at the end.
            mentionAdapter.setNotifyOnChange(false);
            mentionAdapter.clear();

            if (members != null) {
                for (Iterator<BinderMember> iter = members.iterator(); iter.hasNext();) {
                    BinderMember user = iter.next();
                    if (user == null) {
                        // Null entries are removed from the caller's list itself, not only
                        // skipped.
                        iter.remove();
                        continue;
                    }
                    if (user.isTeam()) {
                        mentionAdapter.add(user);
                        UserTeam team = user.getTeam();
                        if (team != null) {
                            List<TeamMember> teamMembers = team.getMembers();
                            if (teamMembers != null) {
                                for (Iterator<TeamMember> item = teamMembers.iterator(); item
                                        .hasNext();) {
                                    TeamMember t = item.next();
                                    if (t == null) {
                                        continue;
                                    }
                                    if (!t.isMyself()) {
                                        mentionAdapter.add(t);
                                    }
                                }
                            }
                        }
                    } else {
                        if (!user.isMyself()) {
                            mentionAdapter.add(user);
                        }
                    }
                }
            }

            mentionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Always returns true, so the long press is consumed even when no menu is shown.
     */
    @Override
    public boolean onLongClick(View v) {
        // When content deletion is turned off by the flag, no menu appears.
        if (!Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
            return true;
        }
        PopupMenu popupMenu = new PopupMenu(getContext(), v);
        popupMenu.getMenu().add(Menu.NONE, 1, 0, R.string.Edit);
        popupMenu.getMenu().add(Menu.NONE, 2, 0, R.string.Delete);
        // The tag is the BinderComment stored by bindComment for comments still inside their edit
        // window.
        final BinderComment binderComment = (BinderComment) v.getTag();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.Edit);
                    LayoutInflater inflater = (TodoCommentsFragment.this.getActivity())
                            .getLayoutInflater();
                    View view = inflater.inflate(R.layout.dialog_with_edit, null);
                    final EditText etComment = (EditText) view.findViewById(R.id.editText);
                    etComment.setText(binderComment.getText());
                    builder.setView(view);
                    // Done passes the edited text, even if unchanged or empty, to the presenter.
                    builder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UIDevice.hideSoftKeyboard(getActivity(), etComment);
                            String name = etComment.getText().toString();
                            if (mPresenter != null) {
                                mPresenter.updateComment(binderComment, name);
                            }
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    UIDevice.hideSoftKeyboard(getActivity(), etComment);
                                }
                            });

                    Dialog dlg = builder.create();
                    // Asks for the soft keyboard to show as soon as the edit dialog opens.
                    dlg.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    dlg.show();
                } else if (item.getItemId() == 2) {
                    if (mPresenter != null) {
                        // Delete goes straight to the presenter with no confirmation step.
                        mPresenter.deleteComment(binderComment);
                    }
                }

                return true;
            }
        });
        popupMenu.show();
        return true;
    }
}
