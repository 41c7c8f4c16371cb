/*
 * Feeds to-do tasks into an Android list view. It sorts them by a chosen rule, hides or shows
 * completed ones, and puts one heading row before the completed group. On each refresh,
 * notifyDataSetChanged calls the inherited sort(), rebuilds visibleTasks from the showing list and
 * then recomputes the divider map. Raw row positions are turned into task indexes by skipping
 * divider keys. newView builds row views and bindView fills them through view-holder tags, while
 * checkbox, star and heading clicks go to a TaskActionListener or toggle completed-task
 * visibility. Drag reordering is limited to incomplete rows and reports the moved task with the
 * task it should come before.
 */
package com.belrazo.binder.ui.todo.list;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task rows and heading rows share one raw position space, and divider keys are raw positions in
 * that space.
 */
public class TodoListAdapter extends FilterableDynamicArrayAdapter<BinderTodo> {

    private static Logger logger = LoggerFactory.getLogger(TodoListAdapter.class);
    private final Context context;

    /**
     * Raw row position of the highlighted row, or -1 for none; bindView compares each bound
     * position against it.
     */
    private int selectedPosition = -1;

    /**
     * Redraws through the overriding notifyDataSetChanged, which also re-sorts and rebuilds rows
     * before the highlight is drawn.
     */
    public void setSelectedItem(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Takes effect on the next bind; no refresh is triggered here.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * When set, bindView disables both checkboxes in every task row.
     */
    private boolean readOnly;

    /**
     * Picks the ordering the comparator applies after it has placed completed tasks last.
     */
    private TodoListFragment.SortType sortType = TodoListFragment.SortType.CUSTOMIZE;

    /**
     * Caches the heading row's views so bindView can reach them through the view tag.
     */
    static class LabelViewHolder {
        // Common Properties

        public TextView label;
        public View section;
        public CheckBox indicator;

        public LabelViewHolder(View view) {
            section = view.findViewById(R.id.task_label_section);
            label = (TextView) view.findViewById(R.id.task_label);
            indicator = (CheckBox) view.findViewById(R.id.task_label_indicator);
        };

    }

    /**
     * Number of completed tasks found by setDividers, counted from the first completed one to the
     * end of the showing list.
     */
    private int completedTasksCount;

    public TodoListAdapter(Context context, boolean isList, int filterId,
            TaskActionListener taskActionListener) {
        // A null context falls back to the application context, for both the base adapter and the
        // inflater.
        super(context == null ? ApplicationDelegate.getContext() : context);
        this.context = context == null ? ApplicationDelegate.getContext() : context;
        editMode = false;
        hideFirstItem = false;
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.visibleTasks = new ArrayList<BinderTodo>();
        this.isList = isList;
        this.filterId = filterId;
        this.taskActionListener = taskActionListener;
        completedTasksCount = 0;
        newTaskPosition = 0;
        dividers = new TreeMap();
        // Same sequence as notifyDataSetChanged: sort first so completed tasks are at the end,
        // then derive the visible rows and the heading from that order.
        sort();
        filterDoneTasks();
        setDividers();
    }

    /**
     * Flipped by tapping the heading; it starts false, so only incomplete tasks are listed until
     * then.
     */
    private boolean doneTasksShown = false;

    /**
     * Rebuilds visibleTasks from the showing list: a full copy when completed tasks are shown,
     * otherwise only the non-null incomplete ones. Outside list mode it stays empty, so no task
     * rows are produced.
     */
    public void filterDoneTasks() {
        visibleTasks.clear();
        if (isList) {
            if (doneTasksShown) {
                visibleTasks.addAll(mShowingObjects);
            } else {
                for (BinderTodo task : mShowingObjects) {
                    if (task != null && !task.isCompleted()) {
                        visibleTasks.add(task);
                    }
                }
            }
        }
    }

    /**
     * Maps a heading's raw row position to its label pair; the ordered keys let floorEntry and the
     * skip count in getTranslatedItemPosition walk them in ascending order.
     */
    private TreeMap<Integer, Pair<String, String>> dividers;

    /**
     * Relies on completed tasks sitting at the end of the showing list, as the comparator orders
     * them. The first completed task fixes both the count and the heading key: with five tasks and
     * the first completed one at index 3, the count is 5 - 3 = 2 and the heading is keyed at 3,
     * right after the three incomplete rows.
     */
    public void setDividers() {
        dividers.clear();
        completedTasksCount = 0;
        int size = 0;
        if (isList)
            size = mShowingObjects.size();
        for (int i = 0; i < size; i++) {
            BinderTodo task = mShowingObjects.get(i);
            if (task.isCompleted()) {
                completedTasksCount = size - i;
                String label = context.getResources().getQuantityString(
                        R.plurals.label_completed_tasks_heading, completedTasksCount,
                        completedTasksCount);
                dividers.put(i, new Pair<String, String>(label, label));
                // At most one heading is placed.
                break;
            }
        }
    }

    /**
     * Moves the heading entry to a new key without touching the counts; the next
     * notifyDataSetChanged recomputes it from the data.
     */
    public void changeDividerPosition(int from, int to) {
        Pair<String, String> divider = dividers.remove(from);
        dividers.put(to, divider);
    }

    public int getAllTasksSize() {
        return mShowingObjects.size();
    }

    public int getCompletedTasksSize() {
        return completedTasksCount;
    }

    /**
     * Case-insensitive substring match on the task name; tasks with a null or empty name never
     * match.
     */
    @Override
    public boolean isMatched(BinderTodo object, String prefixString) {
        String name = object.getName();
        return !TextUtils.isEmpty(name) && name.toLowerCase().contains(prefixString.toLowerCase());
    }

    /**
     * Computed from the full showing list, whether or not completed tasks are currently visible.
     */
    public int getNonCompletedTasksSize() {
        return getAllTasksSize() - completedTasksCount;
    }

    /**
     * Returns the heading at or before the position, so rows after the divider report the
     * completed section and rows before it get null.
     */
    public Pair<String, String> getSectionDetails(int position) {
        Map.Entry<Integer, Pair<String, String>> entry = dividers.floorEntry(position);
        return entry == null ? null : entry.getValue();
    }

    /**
     * Converts a raw row position into a visibleTasks index by subtracting the headings at or
     * before it. With a heading at 3, raw 5 maps to 4 and raw 2 stays 2.
     */
    public int getTranslatedItemPosition(int rawPosition) {
        int skip = 0;
        if (dividers.size() > 0) {
            Iterator<Integer> indexIterator = dividers.keySet().iterator();
            while (indexIterator.hasNext() && indexIterator.next() <= rawPosition)
                skip++;
        }
        return rawPosition - skip;
    }

    private boolean hideFirstItem;

    /**
     * Fills a row built by newView; if the view's tag does not hold the matching holder, the row
     * is left as it is.
     */
    @Override
    protected void bindView(View view, Context context, int position) {
        Object viewHolder = null;
        int typeViewId = getItemViewType(position);
        // Heading rows keep their own background. Task rows are repainted on every bind because a
        // recycled view still carries the previous row's color.
        if (typeViewId != 2) {
            if (position == selectedPosition) {
                view.setBackgroundColor((context.getResources()
                        .getColor(R.color.list_cell_selected)));
            } else {
                view.setBackgroundColor(0);
            }
        }

        switch (typeViewId) {

            case VALUE_TYPE_TITLE:
                viewHolder = view.getTag() instanceof TaskViewHolder ? (TaskViewHolder) view
                        .getTag() : null;
                if (viewHolder == null)
                    return;
                BinderTodo task = getItem(position);
                if (task != null) {
                    // Stored on both checkboxes so the shared click listeners know which task was
                    // tapped. They use it as an index into the showing list, which matches
                    // visibleTasks because completed tasks sort to the end and hiding them only
                    // cuts the tail.
                    int offsetPosition = getTranslatedItemPosition(position);

                    ((TaskViewHolder) viewHolder).checkbox.setTag(offsetPosition);
                    ((TaskViewHolder) viewHolder).starredCheckbox.setTag(offsetPosition);

                    // show a different state of text if completed

                    boolean checked = task.isCompleted();
                    ((TaskViewHolder) viewHolder).checkbox.setChecked(checked);
                    ((TaskViewHolder) viewHolder).starredCheckbox.setClickable(!checked);
                    // Read-only mode disables the star outright; otherwise only completed tasks
                    // lose it.
                    if (readOnly)
                        ((TaskViewHolder) viewHolder).starredCheckbox.setEnabled(false);
                    else
                        ((TaskViewHolder) viewHolder).starredCheckbox.setEnabled(!checked);
                    ((TaskViewHolder) viewHolder).starredCheckbox.setChecked(task.isMarked());
                    ((TaskViewHolder) viewHolder).checkbox.setEnabled(!readOnly);

                    // set task title
                    String taskTitle = task.getName();
                    if (TextUtils.isEmpty(taskTitle)) {
                        ((TaskViewHolder) viewHolder).title.setText(R.string.Unknown);
                    } else {
                        ((TaskViewHolder) viewHolder).title.setText(taskTitle);
                    }
                    // set the text color
                    if (checked) {
                        ((TaskViewHolder) viewHolder).title.setTextColor(ApplicationDelegate
                                .getColor(R.color.textview_text_disabled));
                    } else {
                        ((TaskViewHolder) viewHolder).title.setTextColor(ApplicationDelegate
                                .getColor(R.color.text_tasklist_title));
                    }
                    if (task.getDueDate() == 0) {
                        ((TaskViewHolder) viewHolder).subtitle.setVisibility(View.GONE);
                    } else {
                        ((TaskViewHolder) viewHolder).subtitle.setVisibility(View.VISIBLE);
                    }

                    // initial attachment icon state; set again below
                    if (task.hasReferences()) {
                        ((TaskViewHolder) viewHolder).attachmentIcon.setVisibility(View.GONE);
                    } else {
                        ((TaskViewHolder) viewHolder).attachmentIcon.setVisibility(View.VISIBLE);
                    }

                    // show comment if comments exist
                    if (task.getCommentCount() <= 0) {
                        ((TaskViewHolder) viewHolder).commentIcon.setVisibility(View.GONE);
                    } else {
                        ((TaskViewHolder) viewHolder).commentIcon.setVisibility(View.VISIBLE);
                        ((TaskViewHolder) viewHolder).commentIcon.setEnabled(!checked);
                    }

                    // set the due date
                    long dueDate = task.getDueDate();
                    // Zero stands for no due date and hides the subtitle; any other value is
                    // formatted and colored by getDueDateColor.
                    if (dueDate == 0) {
                        ((TaskViewHolder) viewHolder).subtitle.setVisibility(View.GONE);
                    } else {
                        ((TaskViewHolder) viewHolder).subtitle
                                .setText(AndroidUtils.formatDueDate(
                                        ApplicationDelegate.getContext(), dueDate));
                        // set the due date text color
                        int dueDateColor = getDueDateColor(dueDate);
                        ((TaskViewHolder) viewHolder).subtitle.setTextColor(dueDateColor);
                    }

                    // task has attachments
                    if (task.hasReferences()) {
                        ((TaskViewHolder) viewHolder).attachmentIcon.setVisibility(View.VISIBLE);
                        ((TaskViewHolder) viewHolder).attachmentIcon.setEnabled(!checked);
                    } else {
                        ((TaskViewHolder) viewHolder).attachmentIcon.setVisibility(View.GONE);
                    }

                    /**
                     * show the assignee's picture with initials, or the team icon for a team;
                     * hide the avatar when nobody is assigned
                     */
                    BinderMember assignee = task.getAssignee();
                    // An assignee without an id counts as nobody; the picture resource is reset
                    // first because the avatar view may be recycled.
                    if (assignee == null || TextUtils.isEmpty(assignee.getId())) {
                        ((TaskViewHolder) viewHolder).avatar.setAvatarPictureResource(0);
                        ((TaskViewHolder) viewHolder).avatar.setVisibility(View.GONE);
                    } else {

                        // Teams get a fixed icon; people get their picture URL together with their
                        // initials.
                        if (assignee.isTeam()) {
                            ((TaskViewHolder) viewHolder).avatar
                                    .setAvatarPictureResource(R.drawable.contacts_cell_team);
                        } else {
                            String url = assignee.getPicture();
                            ((TaskViewHolder) viewHolder).avatar.setAvatarPicture(url,
                                    ContactInfo.getInitials(assignee));
                        }
                        ((TaskViewHolder) viewHolder).avatar.setVisibility(View.VISIBLE);
                    }

                    // The strike-through bit is added or masked out rather than set outright,
                    // which keeps the other paint flags and clears a strike left by a recycled
                    // view.
                    if (checked) {
                        ((TaskViewHolder) viewHolder).title.setPaintFlags(((TaskViewHolder) viewHolder).title
                                .getPaintFlags()
                                | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        ((TaskViewHolder) viewHolder).title.setPaintFlags(((TaskViewHolder) viewHolder).title
                                .getPaintFlags()
                                & (~Paint.STRIKE_THRU_TEXT_FLAG));
                    }

                    // enable/disable the main view
                    view.setEnabled(!checked);
                }
                break;
            case VALUE_TYPE_LABEL:
                viewHolder = (view.getTag() instanceof LabelViewHolder) ? (LabelViewHolder) view
                        .getTag() : null;
                // Looks up the heading by raw position, the same key setDividers stored.
                if (dividers.get(position) != null && viewHolder != null) {
                    ((LabelViewHolder) viewHolder).label.setText(dividers
                            .get(Integer.valueOf(position)).first);
                    // The toggle is wired only in list mode, and the indicator mirrors whether
                    // completed tasks are currently shown.
                    if (isList) {
                        ((LabelViewHolder) viewHolder).section.setOnClickListener(toggleDoneListener);
                        ((LabelViewHolder) viewHolder).indicator.setChecked(doneTasksShown);
                    }
                }
                break;
            default:
                // do nothing
                break;
        }
    }

    private final View.OnClickListener toggleDoneListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            doneTasksShown = !doneTasksShown;
            // Must run before onScroll so visibleTasks already includes the completed tasks; three
            // open and two completed tasks give onScroll(5).
            notifyDataSetChanged();
            if (doneTasksShown && taskActionListener != null) {
                taskActionListener.onScroll(visibleTasks.size());
            }
        }
    };

    /**
     * Handles only the two types getItemViewType returns, and stores each holder as the tag that
     * bindView reads back.
     */
    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        View view = null;
        TaskViewHolder viewCache = null;
        LabelViewHolder labelViewCache = null;
        int typeViewId = getItemViewType(position);

        switch (typeViewId) {
            case VALUE_TYPE_TITLE:
                view = inflater.inflate(R.layout.task_listitem, null);
                viewCache = new TaskViewHolder(view, checkListener, markListener);
                view.setTag(viewCache);
                ImageRecycler.addAdapterView(this, view);
                break;
            case VALUE_TYPE_LABEL:
                view = inflater.inflate(R.layout.task_label_listitem, parent, false);
                labelViewCache = new LabelViewHolder(view);
                view.setTag(labelViewCache);
                break;
        }
        return view;
    }

    public boolean isDividerAtPosition(int position) {
        return dividers.get(position) != null;
    }

    /**
     * The type ids are 0 and 2, and id 1 is never returned.
     */
    private static final int VALUE_TYPE_TITLE = 0;
    private static final int VALUE_TYPE_LABEL = 2;

    /**
     * Android requires every view type to be below this count, so 3 is needed for id 2 even though
     * only two kinds of row exist.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * A task due today, even earlier in the day, or at any later time shows blue; a task due
     * before today shows red.
     */
    private int getDueDateColor(long dueDate) {
        if (DateUtils.isToday(dueDate) || dueDate >= System.currentTimeMillis()) {
            return context.getResources().getColor(R.color.text_taskdetails_blue_text);
        } else {
            return context.getResources().getColor(R.color.text_overdue_red);
        }
    }

    /**
     * Looks up the task row's views once and attaches the shared click listeners, so bindView only
     * sets the state and the position tag.
     */
    static class TaskViewHolder {
        // Common Properties
        public MXAvatarImageView avatar;
        public TextView title;
        public TextView subtitle;
        public CheckBox checkbox;
        public CheckBox starredCheckbox;
        public ImageView attachmentIcon;
        public ImageView commentIcon;
        public ImageView dragHandle;
        public RelativeLayout mainLayout;

        public TaskViewHolder(View view, android.view.View.OnClickListener checkListener,
                android.view.View.OnClickListener markListener) {
            checkbox = (CheckBox) view.findViewById(R.id.task_checkbox);
            starredCheckbox = (CheckBox) view.findViewById(R.id.task_starred_checkbox);
            title = (TextView) view.findViewById(R.id.task_title_textview);
            subtitle = (TextView) view.findViewById(R.id.task_subtitle_textview);
            attachmentIcon = (ImageView) view.findViewById(R.id.task_attachment_imageview);
            commentIcon = (ImageView) view.findViewById(R.id.task_comment_imageview);
            avatar = (MXAvatarImageView) view.findViewById(R.id.task_assign_placeholder);
            checkbox.setOnClickListener(checkListener);
            starredCheckbox.setOnClickListener(markListener);
            dragHandle = (ImageView) view.findViewById(R.id.drag_move_imageview);
            mainLayout = (RelativeLayout) view.findViewById(R.id.main_relative_layout);
        }

    }

    /**
     * When false, filterDoneTasks and setDividers produce no rows and no heading.
     */
    private boolean isList;
    /**
     * Rows actually drawn, without headings; rebuilt on every refresh.
     */
    private final List<BinderTodo> visibleTasks;
    private int filterId;
    private boolean editMode;
    private TaskActionListener taskActionListener = null;
    private final LayoutInflater inflater;
    private int newTaskPosition;

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Task rows plus heading rows: three open tasks, two hidden completed ones and one heading
     * give 4.
     */
    @Override
    public int getCount() {
        return visibleTasks.size() + dividers.size();
    }

    /**
     * Any raw position that is a divider key is a heading row; every other position is a task row.
     */
    @Override
    public int getItemViewType(int position) {
        if (dividers.containsKey(position)) {
            return VALUE_TYPE_LABEL;
        }
        return VALUE_TYPE_TITLE;
    }

    /**
     * Heading rows have no task and return null, which isCanDrag relies on.
     */
    @Override
    public BinderTodo getItem(int position) {
        if (dividers.containsKey(Integer.valueOf(position)))
            return null;
        else
            return visibleTasks.get(getTranslatedItemPosition(position));
    }

    public boolean isList() {
        return isList;
    }

    public boolean isEditMode() {
        return this.editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public void setHideFirstItem(boolean hideFirstItem) {
        this.hideFirstItem = hideFirstItem;
    }

    public void setIsList(boolean isList) {
        this.isList = isList;
    }

    public void setNewTaskPosition(int newTaskPosition) {
        this.newTaskPosition = newTaskPosition;

    }

    /**
     * The tag is the index set in bindView. The selection is cleared only when a listener is set,
     * and no redraw happens until the next refresh.
     */
    private final View.OnClickListener checkListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CompoundButton checkbox = (CompoundButton) view;
            boolean checked = checkbox.isChecked();
            int position = (Integer) view.getTag();
            if (taskActionListener != null) {
                // Tags out of range are ignored rather than reported.
                if (position >= 0 && position < mShowingObjects.size())
                    taskActionListener.onTaskChecked(mShowingObjects.get(position), checked);

                // clear the selection once a task is checked
                if (checked) {
                    selectedPosition = -1;
                }
            }
        }
    };

    /**
     * Reports the star state for the tagged task; nothing happens without a listener or with a tag
     * out of range.
     */
    private final View.OnClickListener markListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CompoundButton checkbox = (CompoundButton) view;
            boolean checked = checkbox.isChecked();
            int position = (Integer) view.getTag();
            if (taskActionListener != null && position >= 0 && position < mShowingObjects.size()) {
                taskActionListener.onTaskMarked(mShowingObjects.get(position), checked);
            }
        }
    };

    /**
     * Callbacks to the owner of the list. onTaskReorder gets null as the second task when a task
     * is dropped on the last open row, and onScroll gets the row count after completed tasks are
     * revealed.
     */
    public interface TaskActionListener {
        public void onTaskChecked(BinderTodo task, boolean isChecked);

        public void onTaskMarked(BinderTodo task, boolean isMarked);

        public void onTaskReorder(BinderTodo fromTask, BinderTodo toTask);

        public void onScroll(int position);
    }

    /**
     * Every refresh, including those the adapter triggers itself, re-derives the order, the
     * visible rows and the heading before the base class redraws. Changing the order of these
     * steps would build rows from a stale order.
     */
    @Override
    public void notifyDataSetChanged() {
        sort();
        filterDoneTasks();
        setDividers();
        super.notifyDataSetChanged();
    }

    /**
     * Completed tasks always sort after incomplete ones, whatever sortType is. Within each group
     * sortType picks the rule, and newer creation time breaks ties.
     */
    private Comparator<BinderTodo> comparator = new Comparator<BinderTodo>() {

        public int compareTodos(BinderTodo lhs, BinderTodo rhs) {

            if (lhs.isCompleted() != rhs.isCompleted()) {
                return lhs.isCompleted() ? 1 : -1;
            }

            switch (sortType) {
                case CUSTOMIZE:
                    // CUSTOMIZE puts lower order numbers first.
                    if (lhs.getOrderNumber() == rhs.getOrderNumber()) {
                        return compareByCreationTime(lhs, rhs);
                    } else {
                        return lhs.getOrderNumber() < rhs.getOrderNumber() ? -1 : 1;
                    }
                case PRIORITY:
                    // PRIORITY puts marked tasks ahead of unmarked ones.
                    if (lhs.isMarked() != rhs.isMarked()) {
                        return lhs.isMarked() ? -1 : 1;
                    } else {
                        return compareByCreationTime(lhs, rhs);
                    }
                case DUE_DATE:
                    if (lhs.getDueDate() == rhs.getDueDate()) {
                        return compareByCreationTime(lhs, rhs);
                    } else {
                        long l1 = lhs.getDueDate();
                        long l2 = rhs.getDueDate();

                        // Tasks without a due date (0) go last. Among dated tasks, the soonest due
                        // comes first.
                        if (l1 == 0) {
                            return 1;
                        }

                        if (l2 == 0) {
                            return -1;
                        }

                        if (l1 == l2)
                            return 0;

                        return (l1 < l2) ? -1 : 1;
                    }
                case ASSIGNEE:
                    // Assignees are compared by reference. The same object falls back to creation
                    // time, an unassigned task goes last, and otherwise names are compared
                    // ignoring case.
                    if (lhs.getAssignee() == rhs.getAssignee()) {
                        return compareByCreationTime(lhs, rhs);
                    } else {
                        if (lhs.getAssignee() == null) {
                            return 1;
                        }

                        if (rhs.getAssignee() == null) {
                            return -1;
                        }

                        return lhs.getAssignee().getName()
                                .compareToIgnoreCase(rhs.getAssignee().getName());
                    }
                case ALPHABETICALLY:
                    // A null name counts as empty, so it sorts before any named task.
                    String lhsName = lhs.getName() == null ? "" : lhs.getName();
                    String rhsName = rhs.getName() == null ? "" : rhs.getName();
                    if (!lhsName.equalsIgnoreCase(rhsName)) {
                        return lhsName.compareToIgnoreCase(rhsName);
                    } else {
                        return compareByCreationTime(lhs, rhs);
                    }
                default:
                    // marked tasks first, then by creation time
                    if (lhs.isMarked() != rhs.isMarked()) {
                        return lhs.isMarked() ? -1 : 1;
                    } else {
                        return compareByCreationTime(lhs, rhs);
                    }
            }
        }

        // Newer tasks come first: created times 200 and 100 give -1, so the task created at 200 is
        // listed first.
        private int compareByCreationTime(BinderTodo lhs, BinderTodo rhs) {
            if (lhs.getCreatedTime() == rhs.getCreatedTime())
                return 0;

            return (lhs.getCreatedTime() > rhs.getCreatedTime()) ? -1 : 1;
        };

        @Override
        public int compare(BinderTodo lhs, BinderTodo rhs) {
            return compareTodos(lhs, rhs);
        }
    };

    @Override
    protected Comparator<? super BinderTodo> getComparator() {
        return comparator;
    }

    /**
     * setSortType alone waits for the next refresh; this method applies the new order at once.
     */
    public void sortTask(TodoListFragment.SortType sortType) {
        setSortType(sortType);
        notifyDataSetChanged();
    }

    public void setSortType(TodoListFragment.SortType sortType) {
        this.sortType = sortType;
    }

    /**
     * In list mode every branch yields the number of incomplete tasks, which is also the heading's
     * raw position. With three open and two completed tasks, shown gives 6 - 2 - 1 = 3 and hidden
     * gives 4 - 1 = 3; with none completed, getCount is already 3.
     */
    public int getDividerPos() {
        if (getCompletedTasksSize() == 0) {
            return getCount();
        } else {
            if (doneTasksShown)
                return getCount() - getCompletedTasksSize() - 1;
            else
                return getCount() - 1;
        }

    }

    /**
     * True while a non-empty search prefix is active; isCanDrag blocks dragging then.
     */
    private boolean filtering = false;

    @Override
    public void filter(String prefix) {
        if (TextUtils.isEmpty(prefix)) {
            filtering = false;
        } else {
            filtering = true;
        }
        super.filter(prefix);
    }

    /**
     * Returns the adapter's own list rather than a copy, so a caller's changes show up in the
     * adapter.
     */
    public List<BinderTodo> getAllShowingTasks() {
        return mShowingObjects;

    }

    /**
     * Only positions before the heading are served; completed rows and positions out of range give
     * null.
     */
    public BinderTodo getOriginalItem(int position) {
        if (mOriginalValues != null && -1 < position && position < getDividerPos())
            return mOriginalValues.get(position);
        else
            return null;
    }

    private boolean supportReorder = false;

    public void setSupportReorder(boolean canReorder) {
        supportReorder = canReorder;
    }

    /**
     * Switches sortType to CUSTOMIZE without re-sorting, so the next refresh orders by order
     * number. Both positions must be open-task rows.
     */
    public void dragItem(int from, int to) {
        sortType = TodoListFragment.SortType.CUSTOMIZE;

        if (mShowingObjects.size() > 0
                && (from >= 0 && from < getDividerPos())
                && (to >= 0 && to < getDividerPos())) {
            BinderTodo todoFromItem = mShowingObjects.get(from);
            BinderTodo todoNextItem = null;
            int desPosition = to;
            // When moving down, the task that will follow is the one after to; when moving up, it
            // is the one now at to. With five open tasks, moving 1 to 3 picks index 4 and moving 3
            // to 1 picks index 1.
            if (to > from) {
                desPosition = to + 1;
            }
            // When the task is dropped on the last open row, no task follows it and null is
            // reported; with five open tasks, moving 1 to 4 gives null.
            if (to < getDividerPos() - 1) {
                todoNextItem = mShowingObjects.get(desPosition);
            }
            if (taskActionListener != null) {
                taskActionListener.onTaskReorder(todoFromItem, todoNextItem);
            }
        }
    }

    /**
     * A row can be dragged only if it is an incomplete task row, reordering is enabled and no
     * search is active.
     */
    public boolean isCanDrag(int position) {
        BinderTodo item = getItem(position);
        if (item != null)
            return supportReorder && !item.isCompleted() && !filtering;
        else
            return false;
    }
}
