/*
 * Shows one day's meets as list rows, ordered by effective start time, which is the scheduled
 * start or, when that is zero, the actual meet start. newView inflates a row and keeps its child
 * views in a ViewHolder stored as the row tag; bindView reads that holder back and fills it for
 * one position. Each row shows at most one action button, picked in a fixed order (return or join,
 * start, accept, play recording). The button carries an Action tag so the single click listener
 * given to the constructor can tell which command and meet were pressed. Started or future meets
 * get black text and an enabled indicator; the rest stay greyed.
 */
package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DurationUtils;

import java.util.ArrayList;
import java.util.Comparator;

public class DayOfMeetsAdapter extends FilterableArrayAdapter<UserBinder> {
    private final View.OnClickListener clickListener;
    /**
     * Values stored in Action.actionId so the shared click listener can tell which command a
     * button stands for.
     */
    public static final int ACTION_START = 0;
    public static final int ACTION_JOIN = 1;
    public static final int ACTION_ACCEPT = 2;
    public static final int ACTION_PLAY_REC = 3;
    public static final int ACTION_RETURN = 4;

    private CalendarProvider calendarProvider;

    /**
     * Child views of one row, built once in newView and read back from the row tag in bindView
     * instead of looking them up again.
     */
    private static class ViewHolder {
        public BrandingStateButton actionButton;
        public TextView titleView;
        public TextView hostView;
        public TextView timeView;
        public TextView subtitleView;
        public ImageView indicatorView;
        public ImageButton rejectButton;
    }

    /**
     * Tag payload of the action button: the command chosen in bindView and the meet it applies to.
     */
    public static class Action {
        public int actionId;
        public UserBinder meet;
    }

    public DayOfMeetsAdapter(Context context, CalendarProvider calendarProvider, View.OnClickListener clickListener) {
        // Starts with an empty backing list.
        super(context, new ArrayList<UserBinder>());

        this.calendarProvider = calendarProvider;
        this.clickListener = clickListener;
    }

    private Comparator<UserBinder> meetComparator = new Comparator<UserBinder>() {

        @Override
        public int compare(UserBinder lhs, UserBinder rhs) {
            return compareByStartTime(lhs, rhs);
        }

        /**
         * Sort by start time: uses the scheduled start time,
         * falling back to the meet start time when none is scheduled.
         */
        public int compareByStartTime(UserBinder lhs, UserBinder rhs) {
            long lStart = lhs.getScheduledStartTime();
            if (lStart == 0) {
                lStart = lhs.getMeetStartTime();
            }
            long rStart = rhs.getScheduledStartTime();
            if (rStart == 0) {
                rStart = rhs.getMeetStartTime();
            }
            // Negative when lhs starts first; e.g. starts of 1000 and 4000 ms give -3000, so lhs
            // sorts ahead.
            return (int) (lStart - rStart);
        }
    };

    public void sort() {
        super.sort(meetComparator);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        final UserBinder meet = super.getItem(position);
        if (meet.isMeetStarted() || BinderUtil.isFutureMeet(meet)) {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
        holder.titleView.setText(meet.getName());
        holder.hostView.setText(ApplicationDelegate.getString(R.string.Host_, calendarProvider.getUserName(meet.getInnerBinder())));
        // Same fallback as the comparator, so the shown time matches the sort order.
        long lStart = meet.getScheduledStartTime();
        if (lStart == 0) {
            lStart = meet.getMeetStartTime();
        }
        holder.timeView.setText(android.text.format.DateUtils.formatDateTime(ApplicationDelegate.getContext(), lStart, android.text.format.DateUtils.FORMAT_SHOW_TIME));
        // Greyed colour by default, replaced with black below for started or future meets.
        int fontColor = ApplicationDelegate.getColor(R.color.clr_deactive_meet_text);

        holder.indicatorView.setImageResource(R.drawable.meetlist_indicator);
        holder.indicatorView.setEnabled(false);

        if (meet.isMeetStarted() || BinderUtil.isFutureMeet(meet)) {
            fontColor = Color.BLACK;
            holder.indicatorView.setEnabled(true);
        }
        holder.titleView.setTextColor(fontColor);
        holder.timeView.setTextColor(fontColor);

        holder.subtitleView.setText(formatSubTitle(meet));

        // Hide both buttons first, so a row that showed a button for another meet shows none
        // unless a branch below turns one on again.
        holder.actionButton.setVisibility(View.GONE);
        holder.actionButton.setBackgroundDrawable(null);
        holder.rejectButton.setVisibility(View.GONE);

        // Branches are checked in priority order and only the first match sets the button; join
        // beats start, which beats accept.
        if (BinderUtil.canJoinMeet(meet)) {
            holder.actionButton.activate();
            holder.actionButton.setVisibility(View.VISIBLE);
            DayOfMeetsAdapter.Action command = new DayOfMeetsAdapter.Action();
            command.meet = meet;
            holder.actionButton.setTag(command);
            // If this meet's session is already running, the same button returns to it instead of
            // joining.
            if (LiveMeetManager.isMeetRunning(meet.getSessionKey())) {
                command.actionId = ACTION_RETURN;
                holder.actionButton.setText(R.string.Return);
            } else {
                command.actionId = ACTION_JOIN;
                holder.actionButton.setText(R.string.Join);
            }
        } else if (BinderUtil.canStartMeet(meet)) {
            holder.actionButton.activate();
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setText(R.string.Start);
            DayOfMeetsAdapter.Action command = new DayOfMeetsAdapter.Action();
            command.actionId = ACTION_START;
            command.meet = meet;
            holder.actionButton.setTag(command);
        } else if (BinderUtil.canAcceptMeet(meet)) {
            holder.actionButton.activate();
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setText(R.string.Accept);
            DayOfMeetsAdapter.Action command = new DayOfMeetsAdapter.Action();
            command.actionId = ACTION_ACCEPT;
            command.meet = meet;
            holder.actionButton.setTag(command);

            holder.rejectButton.setVisibility(View.VISIBLE);
            // The reject button is tagged with the bare meet, not an Action, so the shared
            // listener can tell the two buttons apart by tag type.
            holder.rejectButton.setTag(meet);
        } else {
            // check meet record for past meet
            BinderResource rec = meet.getMeetRecordResource();
            // Past meets with no recording end up with no visible button, since both were hidden
            // above.
            if (rec != null) {
                // exists record, show play record button
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText(R.string.Play);
                // Play is shown but styled inactive, unlike the other actions, which call
                // activate.
                holder.actionButton.deactivate();

                DayOfMeetsAdapter.Action command = new DayOfMeetsAdapter.Action();
                command.actionId = ACTION_PLAY_REC;
                command.meet = meet;
                holder.actionButton.setTag(command);
            }
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int index) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_meet_list, null);
        ViewHolder holder = new ViewHolder();
        holder.indicatorView = (ImageView) view.findViewById(R.id.iv_indicator);
        holder.titleView = (TextView) view.findViewById(R.id.text2);
        holder.hostView = (TextView) view.findViewById(R.id.text);
        holder.timeView = (TextView) view.findViewById(R.id.time);
        holder.subtitleView = (TextView) view.findViewById(R.id.tv_subtitle);
        holder.actionButton = (BrandingStateButton) view.findViewById(R.id.btn_action);
        // The action and reject buttons share the constructor's listener; it gets the pressed view
        // and reads its tag.
        holder.actionButton.setOnClickListener(clickListener);
        holder.rejectButton = (ImageButton) view.findViewById(R.id.btn_reject);
        holder.rejectButton.setOnClickListener(clickListener);
        view.setTag(holder);
        return view;
    }

    /**
     * Builds the subtitle: status or duration, followed by the participant count.
     */
    private String formatSubTitle(UserBinder meet) {
        // A null meet gives an empty subtitle with no separator.
        if (meet == null) {
            return "";
        } else {
            // first part: duration info

            String subTitle = "";
            if (meet.isMeetStarted()) {
                // started meet, show "now"
                subTitle = ApplicationDelegate.getString(R.string.Now);
            } else {
                // not started meet, show duration
                long lStartTime = meet.getScheduledStartTime();
                long lEndTime = meet.getScheduledEndTime();
                // Uses the actual meet times when either scheduled time is zero or the meet has
                // ended.
                if (lStartTime == 0 || lEndTime == 0 || meet.isMeetEnded()) {
                    lStartTime = meet.getMeetStartTime();
                    lEndTime = meet.getMeetEndTime();
                }
                // Each time is cut to whole seconds before subtracting; e.g. start 10500 and end
                // 70900 ms give 70 - 10 = 60 s, so 60000 ms.
                long duration = ((lEndTime / 1000) - (lStartTime / 1000)) * 1000;
                subTitle = DurationUtils.format(ApplicationDelegate.getContext(), duration);
            }

            // second part: participants number
            int participantCount = meet.getMemberCount();
            String participant = "";
            // Plural text above one and singular text for exactly one; zero or less leaves this
            // part empty, but the separator is still added.
            if (participantCount > 1) {
                participant = ApplicationDelegate.getString(R.string.Percent_Participants,
                        participantCount);
            } else if (participantCount == 1) {
                participant = ApplicationDelegate.getString(R.string.Percent_Participant,
                        participantCount);
            }

            // Joins the status or duration and the participant count with a spaced bullet, e.g.
            // "Now  •  3 participants".
            subTitle = String.format("%s  \u2022  %s", subTitle, participant);
            return subTitle;
        }
    }
}
