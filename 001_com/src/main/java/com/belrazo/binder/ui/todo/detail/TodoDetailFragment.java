package com.belrazo.binder.ui.todo.detail;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.action.sheet.ActionSheet;
import com.bumptech.glide.Glide;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;
import com.belrazo.binder.ui.chooser.file.SelectFilesFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.todo.detail.assignee.TodoAssigneeListFragment;
import com.belrazo.binder.ui.todo.detail.comment.TodoCommentsFragment;
import com.belrazo.binder.ui.todo.detail.description.TodoDescriptionEditFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.DateTimePicker;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import icepick.Icepick;
import icepick.State;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.londatiga.android.ActionItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The fragment is its own click, editor-action, action-sheet and attachment-row listener, so the
 * single onClick below picks the action by view id.
 */
public class TodoDetailFragment extends MvpFragment<TodoDetailPresenter> implements View.OnClickListener, TextView.OnEditorActionListener, ActionSheet.ActionSheetListener, SimpleBarConfigurationFactory, TodoAttachmentAdapter.OnActionsListener, TodoDetailView {
    private static Logger log = LoggerFactory.getLogger(TodoDetailFragment.class);
    /**
     * Argument key read by getStartFromTag; its value goes to the presenter and to the file and
     * binder choosers this screen opens.
     */
    public final static String ARG_START_FROM_TAG = "arg_start_from_tag";
    /**
     * Values a caller can store under ARG_START_FROM_TAG.
     */
    public static final int ARG_START_FROM_MY_TODO = 1;
    public static final int ARG_START_FROM_BINDER = 2;
    @State
    String mTodoId;
    @State
    String mTodoObjectId;
    @State
    String mBinderId;
    /**
     * Dismissed in onStop if it is still showing, so it does not stay on screen after the fragment
     * stops.
     */
    protected DateTimePicker builder;
    /**
     * Supplied by the host through setDrawerLayoutContainer. showTodoDetails opens its END drawer
     * and hideTodoDetails closes it; while it is null, no drawer is touched.
     */
    private DrawerLayout drawerLayout;
    private TodoAttachmentAdapter attachmentAdapter;
    private ListView detailsList;
    private View headerView;
    private View footerView;
    private TextView activitiesNumber;
    private MXAvatarImageView senderAvatar;
    private TextView senderName;
    private EmojiconTextView activityDescription;
    private TextView createDate;
    private View addCommentView;
    private TextView titleText;
    private EditText titleEdit;
    private MXAvatarImageView assigneeAvatar;
    private TextView assigneeText;
    private TextView createdByText;
    private TextView noteText;
    private TextView dueDateText;
    private CheckBox completedCheckBox;
    private CheckBox favoriteCheckBox;
    private TextView reminderText;
    private TextView copyOrMoveView;
    private View deleteItem;
    private TextView deleteTopicView;
    private BinderTodo todo;
    /**
     * Defaults to true and is recomputed from BinderObject.canWrite each time binderObject is
     * rebuilt in onCreate or showTodoDetails.
     */
    private boolean writable = true;
    private BinderObject binderObject;

    /***************************************
     * Lifecycle Methods
     *********************************************/
    public void setDrawerLayoutContainer(DrawerLayout layout) {
        drawerLayout = layout;
    }

    private void updateViewStates() {
        if (titleText != null) {
            titleText.setEnabled(writable && !todo.isCompleted());
        }
        if (titleEdit != null) {
            titleEdit.setEnabled(writable && !todo.isCompleted());
        }
        if (assigneeAvatar != null) {
            assigneeAvatar.setEnabled(writable && !todo.isCompleted());
        }
        if (assigneeText != null) {
            assigneeText.setEnabled(writable && !todo.isCompleted());
        }
        if (reminderText != null) {
            reminderText.setEnabled(writable && !todo.isCompleted());
        }
        if (completedCheckBox != null) {
            // Only write permission matters here, so the user can uncheck a completed item.
            completedCheckBox.setEnabled(writable);
        }
        if (favoriteCheckBox != null) {
            favoriteCheckBox.setEnabled(writable && !todo.isCompleted());
        }
        if (dueDateText != null) {
            dueDateText.setEnabled(writable && !todo.isCompleted());
        }
        if (attachmentAdapter != null) {
            // Read-only mode is pushed into the adapter, and notifyDataSetChanged makes the rows
            // redraw with the new mode.
            attachmentAdapter.setReadOnly(!writable);
            attachmentAdapter.notifyDataSetChanged();
        }
        if (deleteItem != null) {
            deleteItem.setEnabled(writable);
        }
        if (deleteTopicView != null) {
            deleteTopicView.setEnabled(writable);
        }
        if (createdByText != null) {
            createdByText.setEnabled(writable);
        }
        if (addCommentView != null) {
            // Without write permission the comment entry is removed from the layout (GONE), not
            // just disabled.
            addCommentView.setVisibility(writable ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring first means saved ids win; the arguments are read below only on a fresh
        // creation (savedInstanceState null).
        Icepick.restoreInstanceState(this, savedInstanceState);
        log.debug("onCreate");
        if (savedInstanceState == null && getArguments() != null) {
            mTodoId = getArguments().getString("todo_id", null);
            mTodoObjectId = getArguments().getString("todo_object_id", null);
            mBinderId = getArguments().getString("binder_id", null);
        }
        if (!TextUtils.isEmpty(mTodoId) && mBinderId != null) {
            todo = new BinderTodo();
            todo.setId(mTodoId);
            todo.setObjectId(mTodoObjectId);

            binderObject = new BinderObject();
            binderObject.setObjectId(mBinderId);
            // Write permission comes from a BinderObject built from the binder id alone.
            writable = binderObject.canWrite();
        }
        // A new presenter is made on every onCreate, including after recreation. getStartFromTag
        // reads getArguments(), so this fragment must be created with an arguments bundle.
        mPresenter = new TodoDetailPresenterImpl();
        mPresenter.initialize(todo);
        mPresenter.setStartFromTag(getStartFromTag());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onStop() {
        // Closes the picker before the fragment stops.
        if (builder != null && builder.isShown()) {
            builder.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (todo != null) {
            updateViewStates();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView is inherited from MvpFragment.
        mRootView = inflater.inflate(R.layout.fragment_task_details, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        log.debug("onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        detailsList = (ListView) view.findViewById(R.id.details_content);
        // When a row goes to the scrap heap, any Glide load into its thumbnail is cleared, so a
        // reused row cannot show or receive another file's image.
        detailsList.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                Object tag = view.getTag();
                if (tag instanceof TodoAttachmentAdapter.FileViewHolder) {
                    TodoAttachmentAdapter.FileViewHolder holder = (TodoAttachmentAdapter.FileViewHolder) tag;
                    Glide.with(ApplicationDelegate.getContext()).clear(holder.fileThumbImageView);
                }
            }
        });
        // Long-pressing a row offers Delete (group 2, item 0, matched in onContextItemSelected)
        // only when the item is open and writable.
        detailsList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                if (!todo.isCompleted() && writable) {
                    menu.add(2, 0, 0, R.string.Delete);
                }
            }
        });
        // The header is inflated without a parent and added to the list before setAdapter. It
        // occupies list position 0, which is why onContextItemSelected subtracts one.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.task_detailview_header, null);

        assigneeText = (TextView) headerView.findViewById(R.id.tv_set_assignee);
        assigneeAvatar = (MXAvatarImageView) headerView.findViewById(R.id.riv_assignee_avatar);
        // Draws a 1-unit border in opaque light grey (ARGB 0xFFDDDDDD) around the assignee avatar.
        assigneeAvatar.setBorder(1, 0xFFDDDDDD);
        assigneeText.setOnClickListener(this);
        dueDateText = (TextView) headerView.findViewById(R.id.tv_task_due_date);
        dueDateText.setOnClickListener(this);
        // Long-pressing the due date offers Remove, which sends 0. bindDueDate treats 0 as "no due
        // date" and turns long-click off again.
        dueDateText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PopupMenu popupMenu = new PopupMenu(getContext(), dueDateText);
                popupMenu.getMenu().add(R.string.Remove);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mPresenter.setDueDate(0);
                        return true;
                    }
                });
                popupMenu.show();
                return true;
            }
        });
        reminderText = (TextView) headerView.findViewById(R.id.tv_reminder_me);
        reminderText.setOnClickListener(this);
        // Same Remove flow for the reminder: 0 clears it, and bindReminder then shows the "Remind
        // me" prompt.
        reminderText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PopupMenu popupMenu = new PopupMenu(getContext(), reminderText);
                popupMenu.getMenu().add(R.string.Remove);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mPresenter.setRemindMe(0);
                        return true;
                    }
                });
                popupMenu.show();
                return true;
            }
        });
        detailsList.addHeaderView(headerView);


        // Both the add-comment entry and the last-comment container open the comments screen;
        // onClick tells them apart to decide whether the keyboard opens.
        addCommentView = view.findViewById(R.id.tv_add_comment);
        addCommentView.setOnClickListener(this);
        View lastCommentContainer = view.findViewById(R.id.last_comment_container);
        lastCommentContainer.setOnClickListener(this);
        // titleText and titleEdit swap visibility: enableTaskNameEdit shows the editor, and
        // stopEditing or saveTaskName shows the text again.
        titleText = (TextView) view.findViewById(R.id.title_text);
        titleText.setOnClickListener(this);
        titleEdit = (EditText) view.findViewById(R.id.title_edit);
        titleEdit.setOnEditorActionListener(this);
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.task_detailview_footer, null);
        detailsList.addFooterView(footerView);
        createdByText = (TextView) footerView.findViewById(R.id.tv_delete_description);
        deleteTopicView = (TextView) footerView.findViewById(R.id.tv_delete_topic);
        deleteItem = footerView.findViewById(R.id.delete_item);
        deleteItem.setOnClickListener(this);
        // The delete row is hidden entirely when the enable_delete_binder_content flag is off.
        if (!Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
            deleteItem.setVisibility(View.GONE);
        }

        noteText = (TextView) footerView.findViewById(R.id.tv_task_note);
        noteText.setOnClickListener(this);
        copyOrMoveView = (TextView) footerView.findViewById(R.id.tv_task_copy_or_move);
        copyOrMoveView.setOnClickListener(this);
        completedCheckBox = (CheckBox) view.findViewById(R.id.chk_task_completed);
        favoriteCheckBox = (CheckBox) view.findViewById(R.id.chk_task_favorite);
        // The check boxes use click listeners, not checked-change listeners, so setChecked calls
        // in bindTask do not send changes back to the presenter.
        favoriteCheckBox.setOnClickListener(this);
        completedCheckBox.setOnClickListener(this);
        //Bottom activity view
        senderAvatar = (MXAvatarImageView) view.findViewById(R.id.iv_sender_avatar);
        senderName = (TextView) view.findViewById(R.id.tv_sender_name);
        activityDescription = (EmojiconTextView) view.findViewById(R.id.tv_activity_description);
        createDate = (TextView) view.findViewById(R.id.tv_create_date);
        activitiesNumber = (TextView) view.findViewById(R.id.tv_activities_number);
        // The adapter is created once and kept in a field, so it survives view recreation and is
        // only reattached to the new ListView.
        if (attachmentAdapter == null) {
            attachmentAdapter = new TodoAttachmentAdapter(this);
        }
        if (detailsList != null) {
            detailsList.setAdapter(attachmentAdapter);
        }

        // The presenter is attached only after every view field is found, because its callbacks
        // write into them.
        mPresenter.onViewCreate(this);

        if (todo != null) {
            showTaskDetails();
        }

        // this call support update action sheet UI when rotate screen.
        Fragment actionSheetFragment = getFragmentManager().findFragmentByTag("action_sheet");
        if (actionSheetFragment instanceof ActionSheet) {
            ((ActionSheet) actionSheetFragment).refreshUi();
        }
    }

    /**
     * Fills the bottom activity strip from the newest feed entry; a null feed leaves the strip
     * unchanged. Name and description are written only when non-empty, so otherwise the previous
     * text stays. A null actor gives a null picture URL and is still passed on for initials.
     */
    private void bindLastFeed(BinderFeed lastFeed) {
        if (lastFeed != null) {
            BinderMember actor = lastFeed.getActor();
            String url = null;
            if (actor != null) {
                url = actor.getPicture();
            }
            if (senderAvatar != null) {
                senderAvatar.setAvatarPicture(url, ContactInfo.getInitials(actor));
            }
            String firstName = UserNameUtil.getActorFirstName(actor);
            if (!TextUtils.isEmpty(firstName) && senderName != null) {
                senderName.setText(firstName);
            }
            int type = lastFeed.getType();
            if (type == 605) {
                BinderComment todoComment = lastFeed.getTodoComment();
                if (todoComment != null) {
                    String text = todoComment.getText();
                    if (!TextUtils.isEmpty(text) && activityDescription != null) {
                        activityDescription.setText(text);
                    }
                }
            } else {
                String desc = BinderUtil.getTodoActivityDescription(lastFeed);
                if (!TextUtils.isEmpty(desc) && activityDescription != null) {
                    activityDescription.setText(desc);
                }
            }

            // Shown as a relative time string based on the feed's timestamp.
            if (createDate != null)
                createDate.setText(AndroidUtils.formatRelativeTimeStampString(ApplicationDelegate.getContext(), lastFeed.getTimestamp()));
        }
    }

    /***************************************
     * Implement for SimpleBarConfigurationFactory
     *********************************************/
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        // The right action-bar button is labelled Close; onClick handles the id btn_right_text by
        // closing the adaptive UI.
        return new SimpleBarConfiguration() {

            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.showRightButtonAsNormal(R.string.Close);
            }
        };
    }
    /***************************************
     * Implement for View.OnClickListener
     *********************************************/

    public void taskDueDateClicked() {
        if (todo == null || todo.isCompleted()) {
            return;
        }

        stopEditing();
        // The picker starts on the current due date, or on now when none is set (0).
        final Calendar calendar = Calendar.getInstance();
        if (todo.getDueDate() > 0) {
            calendar.setTimeInMillis(todo.getDueDate());
        }
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // Only year, month (zero-based, as Calendar uses) and day are replaced. The time
                // of day stays that of the seed, so the stored millis are not midnight.
                calendar.set(year, monthOfYear, dayOfMonth);
                mPresenter.setDueDate(calendar.getTimeInMillis());

            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    public void taskReminderClicked() {
        if (todo.isCompleted()) {
            return;
        }
        stopEditing();

        // One Calendar is captured by both listeners: the date picker writes the day, then the
        // time picker writes hour and minute, and only then is the value sent.
        final Calendar calendar = Calendar.getInstance();
        if (todo.getReminderTime() > 0) {
            calendar.setTimeInMillis(todo.getReminderTime());
        }
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(year, monthOfYear, dayOfMonth);
                TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        mPresenter.setRemindMe(calendar.getTimeInMillis());
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
                timePickerDialog.enableSeconds(false);
                // Hour steps of 1 and minute steps of 5, with seconds turned off. The Calendar's
                // own seconds field is left as it was in the seed.
                timePickerDialog.setTimeInterval(1, 5);
                timePickerDialog.show(getActivity().getFragmentManager(), "Timepickerdialog");
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // Only group 2 is handled here; this is the group the list's context-menu listener uses.
        if (menuItem.getGroupId() == 2) {
            int id = menuItem.getItemId();
            switch (id) {
                case 0:
                    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
                    // The header view takes list position 0, so list position 1 is attachment 0.
                    // The bounds check skips the header (−1) and the footer (position equal to the
                    // count).
                    int dataPosition = info.position - 1;
                    log.debug("onContextItemSelected try to delete dataPostion=" + dataPosition);
                    if (dataPosition >= 0 && dataPosition < attachmentAdapter.getCount()) {
                        BinderReference binderReference = (BinderReference) attachmentAdapter.getItem(dataPosition);
                        mPresenter.deleteAttachment(binderReference);
                    }
                    break;
                default:
                    break;
            }
        }
        // Passing on super's result lets items from other menus be handled elsewhere.
        return super.onContextItemSelected(menuItem);
    }

    private Bundle createTodoArgs() {
        Bundle arg = new Bundle();
        arg.putString("todo_id", todo.getId());
        arg.putString("todo_object_id", todo.getObjectId());
        arg.putString("binder_id", todo.getBinderId());
        return arg;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every click first commits a pending title edit, so the typed name is saved before any
        // other action.
        stopEditing();
        if (R.id.btn_right_text == id) {
            destroyAdaptiveUi();
        } else if (R.id.tv_add_comment == id || R.id.last_comment_container == id) {
            Bundle arg = createTodoArgs();

            // The keyboard opens only from the add-comment entry; tapping the last comment opens
            // the list without it.
            if (id == R.id.tv_add_comment)
                arg.putBoolean("openKeyboard", true);
            else
                arg.putBoolean("openKeyboard", false);

            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), TodoCommentsFragment.class.getName(), arg);
        } else if (R.id.tv_set_assignee == id) {
            // Assignment is blocked on completed items even when the row is tapped.
            if (todo.isCompleted()) {
                return;
            }
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), TodoAssigneeListFragment.class.getName(), createTodoArgs());

        } else if (R.id.chk_task_completed == id) {
            // At click time the box already shows its new state, so isChecked() is the value the
            // user just chose.
            mPresenter.completeTodo(completedCheckBox.isChecked());
        } else if (R.id.chk_task_favorite == id) {
            mPresenter.flagTodo(favoriteCheckBox.isChecked());
        } else if (R.id.delete_item == id) {
            mPresenter.onDeleteClick();
        } else if (R.id.tv_reminder_me == id) {
            taskReminderClicked();
        } else if (R.id.tv_task_due_date == id) {
            taskDueDateClicked();
        } else if (R.id.title_text == id) {
            enableTaskNameEdit();
        } else if (R.id.tv_task_note == id) {
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), TodoDescriptionEditFragment.class.getName(), createTodoArgs());
        } else if (R.id.tv_task_copy_or_move == id) {
            showCopyOrMoveMenu(v);
        }
    }

    /**
     * Copy (action id 0) is always offered, and Move (id 1) only with write permission;
     * performCopyOrMove maps id 1 to a move. Phones with the enable_action_sheet flag get a bottom
     * action sheet tagged "action_sheet", which onViewCreated finds again after rotation. Tablets,
     * or phones with the flag off, get an anchored PopupMenu built from the same items.
     */
    private void showCopyOrMoveMenu(View view) {
        ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
        actionItems.add(new ActionItem(0, R.string.Copy_to));
        if (writable) {
            actionItems.add(new ActionItem(1, R.string.Move_to));
        }

        if (!AndroidUtils.isTablet(ApplicationDelegate.getContext()) && Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
            ActionSheet.Builder builder = ActionSheet.createBuilder(this.getActivity(), this.getFragmentManager());
            builder.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel));
            builder.setCancelableOnTouchOutside(true);
            builder.setListener(this);
            builder.setActionItems(actionItems);
            builder.setTag("action_sheet");
            builder.show();
        } else {
            PopupMenu popup = new PopupMenu(getActivity(), view);
            for (int i = 0; i < actionItems.size(); i++) {
                ActionItem item = actionItems.get(i);
                popup.getMenu().add(Menu.NONE, item.getActionId(), 0, item.getTitle());
            }

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    performCopyOrMove(item.getItemId());
                    // Returns false, but the copy or move has already been started by the call
                    // above.
                    return false;
                }
            });

            popup.show();
        }
    }

    private void destroyAdaptiveUi() {
        UIDevice.destroyAdaptiveUI(getActivity(), this);
    }

    private void showTaskDetails() {
        log.debug("showTaskDetails");
        if (todo == null) {
            return;
        }
        bindTask(todo);
    }

    private void bindTask(BinderTodo task) {
        if (task == null) {
            return;
        }
        String name = task.getName();
        if (titleText != null) {
            if (!TextUtils.isEmpty(name)) {
                titleText.setText(name);
            }
            if (task.isCompleted()) {
                // OR-ing in or masking out only the strike-through bit keeps the other paint
                // flags.
                titleText.setPaintFlags(titleText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                titleText.setPaintFlags(titleText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }
        }
        if (titleEdit != null) {
            // When the name is empty, the editor shows the "Unknown" string while titleText keeps
            // whatever it showed before.
            if (TextUtils.isEmpty(name)) {
                titleEdit.setText(R.string.Unknown);
            } else {
                titleEdit.setText(name);
            }
        }
        if (attachmentAdapter == null) {
            attachmentAdapter = new TodoAttachmentAdapter(this);
        }
        if (detailsList != null) {
            detailsList.setAdapter(attachmentAdapter);
        }
        attachmentAdapter.addAll(todo.getReferences());
        bindCreator(task);
        bindDueDate(task);
        bindReminder(task.getReminderTime());
        bindNote(task);
        // The assignee text is hidden while it is rebuilt and shown again below. Only a member
        // with a non-empty id counts as assigned.
        assigneeText.setVisibility(View.GONE);
        BinderMember user = task.getAssignee();
        if (user != null && !TextUtils.isEmpty(user.getId())) {
            assigneeAvatar.setVisibility(View.GONE);
            // A team shows the team icon and team name; a person shows picture or initials with
            // their name.
            if (user.isTeam()) {
                assigneeAvatar.setAvatarPictureResource(R.drawable.contacts_cell_team);
                assigneeText.setText(user.getTeamName());
            } else {
                String url = null;
                if (user != null) {
                    url = user.getPicture();
                }
                assigneeAvatar.setAvatarPicture(url, ContactInfo.getInitials(user));
                assigneeText.setText(user.getName());
            }
            assigneeAvatar.setVisibility(View.VISIBLE);
        } else {
            // With no assignee, the row shows the "Assign to" prompt and the avatar is hidden.
            assigneeText.setText(R.string.Assign_to);
            assigneeAvatar.setAvatarPictureResource(0);
            assigneeAvatar.setVisibility(View.GONE);
        }
        assigneeText.setVisibility(View.VISIBLE);
        // Enabled flags set here are overwritten by updateViewStates at the end, which also takes
        // `writable` into account.
        assigneeText.setEnabled(!todo.isCompleted());
        completedCheckBox.setChecked(task.isCompleted());
        log.debug("task.isCompleted()=" + task.isCompleted());
        favoriteCheckBox.setChecked(task.isMarked());
        favoriteCheckBox.setEnabled(!task.isCompleted());
        updateViewStates();
    }

    private void bindNote(BinderTodo task) {
        if (task != null) {
            String note = task.getNote();
            if (noteText != null) {
                noteText.setText(note);
            }
        }
    }

    private void bindCreator(BinderTodo task) {
        // The creation time is formatted before the creator check. The text is set only when a
        // creator exists, but the row is made visible either way.
        String timeString = AndroidUtils.formatTimeStampString(ApplicationDelegate.getContext(),
                task.getCreatedTime(), false);
        if (task.getCreator() != null) {
            createdByText.setText(ApplicationDelegate.getString(R.string.Created_by,
                    UserNameUtil.getActorFirstName(task.getCreator()), timeString));
        }
        createdByText.setVisibility(View.VISIBLE);
    }

    private void bindDueDate(BinderTodo todo) {
        if (dueDateText == null) {
            return;
        }

        // A due date of 0 means none, and the row shows the "Set due date" prompt.
        if (todo.getDueDate() != 0) {
            String dueTimeString = AndroidUtils.formatDueDate(ApplicationDelegate.getContext(), todo.getDueDate());
            dueDateText.setText(dueTimeString);
        } else {
            dueDateText.setText(R.string.Set_due_date);
        }
        dueDateText.setVisibility(View.GONE);
        dueDateText.setVisibility(View.VISIBLE);
        dueDateText.setEnabled(!todo.isCompleted());
        // Long-click, and with it the Remove popup, works only on an open item that has a due
        // date.
        dueDateText.setLongClickable(!todo.isCompleted() && todo.getDueDate() != 0);
    }

    private void bindReminder(long reminderTime) {
        if (reminderText == null) {
            return;
        }

        // A reminder time of 0 means none. Otherwise it is shown as a relative time.
        if (reminderTime != 0) {
            reminderText.setText(AndroidUtils.formatRelativeTimeStampString(ApplicationDelegate.getContext(), reminderTime));
        } else {
            reminderText.setText(R.string.Remind_me);
        }
        reminderText.setVisibility(View.GONE);
        reminderText.setVisibility(View.VISIBLE);
        reminderText.setEnabled(!todo.isCompleted());
        // Unlike the due date, long-click here depends only on a reminder being set, not on
        // completion.
        reminderText.setLongClickable(reminderTime != 0);
    }

    /***************************************
     * Implement for OnActionsListener
     *********************************************/
    @Override
    public void onAddFileClick(View view) {
        // Attachments can be added only to a loaded, open item.
        if (todo == null || todo.isCompleted()) {
            return;
        }

        Bundle arg = new Bundle();
        // Opens the file chooser tagged ACTION_TODO_ADD_ATTACHMENT with the binder id and start
        // tag. The chosen files are not handled in this fragment.
        arg.putInt("action_id", ActionEvent.ACTION_TODO_ADD_ATTACHMENT);
        arg.putString("binder_id", mBinderId);
        arg.putInt("arg_start_from_tag", getStartFromTag());
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), SelectFilesFragment.class, arg);

    }

    @Override
    public boolean isCompleted() {
        // Reports an item that is not loaded as not completed.
        if (todo != null) {
            return todo.isCompleted();
        }
        return false;
    }

    @Override
    public void onItemClicked(BinderPage page) {
        log.debug("onItemClicked: page = {}", page);
        // binderObject is rebuilt from mBinderId before navigating to the page viewer; `writable`
        // is not recomputed here.
        binderObject = new BinderObject();
        binderObject.setObjectId(mBinderId);
        Navigator.navigateToPageView(getActivity(), binderObject, page);
    }

    @Override
    public void onItemClicked(BinderFile targetFile) {
        log.debug("onItemClicked: file = {}", targetFile);
        binderObject = new BinderObject();
        binderObject.setObjectId(mBinderId);
        Navigator.navigateToPageView(getActivity(), binderObject, targetFile);
    }

    /***************************************
     * Common Methods
     *********************************************/
    private void stopEditing() {
        if (attachmentAdapter != null) {
            attachmentAdapter.notifyDataSetChanged();
        }
        if (titleText != null && titleText.getVisibility() == View.GONE) {

            if (titleEdit != null) {
                titleEdit.setVisibility(View.GONE);
                saveTaskName();
            }
            titleText.setVisibility(View.VISIBLE);
        }
    }

    public void enableTaskNameEdit() {
        // Completed items keep their title read-only. Without write permission the title view is
        // disabled, so its click never arrives here.
        if (todo.isCompleted()) {
            return;
        }

        if (attachmentAdapter != null) {
            attachmentAdapter.notifyDataSetChanged();
        }
        if (titleText != null) {
            titleText.setVisibility(View.GONE);
        }

        if (titleEdit != null) {
            titleEdit.setVisibility(View.VISIBLE);
            titleEdit.requestFocus();
            // Puts the cursor at the end of the current name before the keyboard opens.
            titleEdit.setSelection(titleEdit.getText().length());
            UIDevice.showSoftKeyboard(getActivity().getBaseContext(), titleEdit);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns false so the default handling of the editor action still runs after the name is
        // saved.
        if (UIDevice.isActionDone(actionId, event)) {
            saveTaskName();
        }
        return false;
    }

    /**
     * Saves the trimmed text only when it differs from the stored name. Example: "  Plan  "
     * against a stored "Plan" is equal after trimming, so nothing is sent. Either way it leaves
     * edit mode and hides the keyboard.
     */
    private void saveTaskName() {
        if (titleEdit == null) {
            return;
        }
        String newName = titleEdit.getText().toString().trim();
        String curName = todo.getName();
        if (!TextUtils.equals(curName, newName)) {
            mPresenter.updateName(newName);
        }
        titleEdit.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        UIDevice.hideSoftKeyboard(titleEdit.getContext(), titleEdit);
    }


    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void showDeleteConfirmDialog() {
        MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext()
                , null, ApplicationDelegate.getString(R.string.Do_you_want_to_delete_the_to_do_item)
                , R.string.Delete, new MXAlertDialog.OnConfirmDialogListener() {

                    @Override
                    public void onConfirmed() {
                        if (mPresenter != null) {
                            mPresenter.deleteTodo();
                        }
                    }

                    @Override
                    public void onCancelled() {

                    }
                });
    }

    @Override
    public void showTodoDetails(BinderTodo binderTodo) {
        todo = binderTodo;
        mTodoId = todo.getId();
        mTodoObjectId = todo.getObjectId();
        mBinderId = todo.getBinderId();

        binderObject = new BinderObject();
        binderObject.setObjectId(mBinderId);
        writable = binderObject.canWrite();

        showTaskDetails();

        if (drawerLayout != null) {
            drawerLayout.openDrawer(Gravity.END);
        }
    }

    @Override
    public void showReferences(List<BinderReference> references) {
        // Passes the presenter's reference list to the adapter through addAll.
        attachmentAdapter.addAll(references);
    }

    @Override
    public void showActivities(BinderFeed latestFeed, int activityNum) {
        bindLastFeed(latestFeed);
        {
            // The count is both the plural quantity and the format argument: 1 picks the singular
            // form, 3 the plural one with "3".
            activitiesNumber.setText(ApplicationDelegate.getQuantityString(R.plurals.activities,
                    activityNum,
                    activityNum));
        }
    }

    @Override
    public void hideTodoDetails() {
        // Saves a pending title edit before the drawer closes; the drawer is closed only if its
        // END side is open.
        stopEditing();
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawers();
        }
    }

    @Override
    public void showBinderSelectView() {
        Bundle arg = new Bundle();
        // Opens the binder chooser for ACTION_TODO_COPY_MOVE, with show_current_binder false so
        // the current binder is left out of the list.
        arg.putInt("action_id", ActionEvent.ACTION_TODO_COPY_MOVE);
        arg.putInt("arg_start_from_tag", getStartFromTag());
        arg.putBoolean("show_current_binder", false);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), ForwardBinderFragment.class, arg);
    }

    @Override
    public void showCopySuccessMessage() {
        Toast.makeText(getActivity(), R.string.Forwarded_successfully, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showMoveSuccessMessage() {
        Toast.makeText(getActivity(), R.string.Move_successfully, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onViewClosed() {
        mTodoId = null;
        mTodoObjectId = null;
        mBinderId = null;
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int itemId) {
        // itemId is the ActionItem id from showCopyOrMoveMenu: 0 for Copy, 1 for Move.
        performCopyOrMove(itemId);
    }

    private void performCopyOrMove(int itemId) {
        boolean isMove = false;
        // Only id 1 means move; any other id is treated as a copy.
        if (itemId == 1) {
            isMove = true;
        }
        mPresenter.onCopyOrMove(isMove);
    }

    private int getStartFromTag() {
        // getInt returns 0 when the key is missing, but getArguments() itself must not be null.
        return getArguments().getInt(ARG_START_FROM_TAG);
    }

}
