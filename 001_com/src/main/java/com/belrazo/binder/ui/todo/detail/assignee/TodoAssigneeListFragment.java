/*
 * Shows a picker of who a to-do can be assigned to and sends the chosen user to the presenter.
 * onCreate builds the presenter from the base class's binder. onViewCreated attaches the adapter
 * and then lets the presenter push the user list through showUsers. The adapter puts a fixed "No
 * one" row at position 0, ahead of the pushed users. Tapping a row calls the presenter's assignTo
 * and closes the adaptive UI, except for view-only members, whose taps do nothing. Team and
 * organization entries show a team icon and a member count instead of an email.
 */
package com.belrazo.binder.ui.todo.detail.assignee;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.todo.detail.TodoDetailSubListFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.ArrayList;
import java.util.List;

public class TodoAssigneeListFragment extends TodoDetailSubListFragment<TodoAssigneeListPresenter>
        implements View.OnClickListener, SimpleBarConfigurationFactory, TodoAssigneeListView {

    /**
     * Created in onViewCreated; showUsers writes into it, so no users can be shown before the view
     * exists.
     */
    private AssigneeAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built and given the binder before any view exists; mBinderObject comes
        // from the base class and must already be set when onCreate runs.
        mPresenter = new TodoAssigneeListPresenterImpl();
        mPresenter.initialize(mBinderObject);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_assignee_list, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstance) {
        super.onViewCreated(v, savedInstance);
        // The adapter must be set before mPresenter.onViewCreate, because that call runs
        // loadUsers, which calls showUsers at once; in the reverse order showUsers would reach a
        // null adapter.
        adapter = new AssigneeAdapter();
        getListView().setAdapter(adapter);
        mPresenter.onViewCreate(this);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Close);
                actionbar.setTitle(R.string.Assign_to);
            }
        };
    }

    /**
     * Position 0 yields null from the adapter: tapping "No one" unassigns the to-do. A binder
     * member with view-only access cannot be assigned, and the screen stays open. Any other binder
     * member or team member is assigned, and the adaptive UI is closed.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // getItem returns null for row 0, so a null userObject here means the "No one" row, and
        // the cast lets null through.
        UserObject userObject = (UserObject)l.getAdapter().getItem(position);
        if (userObject instanceof BinderMember) {
            boolean isViewer = isViewer((BinderMember)userObject);
            if (!isViewer) {
                mPresenter.assignTo(this.mBinderTodo, userObject);
                // The picker closes as soon as the assignment is requested, without waiting for
                // the interactor's result.
                closeAdaptiveUI();
            }
        } else if (userObject == null || userObject instanceof TeamMember) {
            mPresenter.assignTo(this.mBinderTodo, userObject);
            closeAdaptiveUI();
        }
    }

    private void closeAdaptiveUI() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            closeAdaptiveUI();
        } else if (id == R.id.btn_left_text) {
            UIDevice.popFragment(getActivity());
        }
    }

    @Override
    public void showUsers(List<UserObject> users) {
        // Replaces the list rather than appending, so every reload from the presenter shows only
        // the latest users; the "No one" row is added by the adapter, not by this list.
        adapter.clearItems();
        adapter.addItems(users);
        adapter.notifyDataSetChanged();
    }

    /**
     * Cached in the row view's tag by getView; one holder class serves both the "No one" row and
     * user rows.
     */
    private class ParticipantViewHolder {
        public MXAvatarImageView avatar;
        public TextView title;
        public TextView subtitle;
        public Space spacer;

        public ParticipantViewHolder(View convertView) {
            avatar = (MXAvatarImageView) convertView.findViewById(R.id.iv_avatar);
            // Draws a thin opaque light-grey border around every avatar.
            avatar.setBorder(1, 0xFFdddddd);
            title = (TextView) convertView.findViewById(R.id.tv_title);
            subtitle = (TextView) convertView.findViewById(R.id.tv_subtitle);
            // The row indicator is hidden on every row this picker inflates.
            convertView.findViewById(R.id.iv_indicator).setVisibility(View.GONE);
            spacer = (Space) convertView.findViewById(R.id.spacer);
        }

        public void bind(UserObject userObject) {
            String displayName = userObject.getName();
            // Team and organization entries show the team name instead of the user name; the cast
            // holds because isTeamOrOrg is true only for a BinderMember.
            if (isTeamOrOrg(userObject))
                displayName = ((BinderMember) userObject).getTeamName();

            // Collects the subtitle text: a pluralized member count for teams, the email for
            // everyone else.
            StringBuffer email = new StringBuffer(10);
            boolean isTeam = false;
            String path = userObject.getPicture();
            // BizGroupMember and TeamMember rows get the picture or initials and a visible spacer;
            // in the presenter's list, team members come right after their team row.
            if(isBizGroupOrTeamMember(userObject)){
                avatar.setAvatarPicture(path, ContactInfo.getInitials(userObject));
                spacer.setVisibility(View.VISIBLE);
            }else{
                if(isTeamOrOrg(userObject))
                {
                    isTeam = true;
                    avatar.setAvatarPictureResource(R.drawable.contacts_cell_team);
                } else if(userObject instanceof BinderMember) {
                    avatar.setAvatarPicture(path, ContactInfo.getInitials(userObject));
                }
                // A view-only member named Ann is shown as "Ann (" plus the Viewer string plus
                // ")", which matches the click handler refusing to assign them.
                if (userObject instanceof BinderMember && isViewer((BinderMember)userObject)) {
                    displayName += " (" + getString(R.string.Viewer) + ")";
                }
                spacer.setVisibility(View.GONE);
            }
            title.setText(displayName);
            // For a team with 5 members, the count is passed both as the plural quantity and as
            // the format argument; a team whose UserTeam is null gets an empty subtitle.
            if(isTeam){
                if(userObject instanceof BinderMember) {
                    UserTeam userGroup = ((BinderMember) userObject).getTeam();
                    if(userGroup != null)
                    {
                        email.append(ApplicationDelegate.getQuantityString(R.plurals.team_members, userGroup.getMemberCount(), userGroup.getMemberCount()));
                    }
                }
            }else{
                email.append(userObject.getEmail());
            }
            subtitle.setText(email.toString());
        }

        public void bindNoOne(){
            // Sets the image on the inner avatar view and hides the subtitle; getViewTypeCount
            // keeps this row from being recycled into member rows.
            avatar.getAvatarView().setImageResource(R.drawable.todo_no_one);
            title.setText(R.string.No_one);
            subtitle.setVisibility(View.GONE);
        }
    }

    private boolean isViewer(BinderMember boardUser) {
        // A null member is never treated as a viewer.
        if (boardUser != null) {
            // access type 100 marks a view-only member
            return boardUser.getAccessType() == 100;
        } 
        return false;
    }

    private boolean isTeamOrOrg(UserObject userObject)
    {
        if (userObject instanceof BinderMember) {
            BinderMember member = (BinderMember)userObject;
            return member.isTeam() || member.isOrg();
        } 
        return false;
    }

    private boolean isBizGroupOrTeamMember(UserObject userObject)
    {
        if(userObject instanceof BizGroupMember || userObject instanceof TeamMember)
            return true;
        return false;
    }

    /**
     * Header is row 0 ("No one") and item is every other row; both values must stay below
     * getViewTypeCount, which is 2.
     */
    private static int TYPE_HEADER = 0;
    private static int TYPE_ITEM = 1;

    private class AssigneeAdapter extends BaseAdapter{

        private List<UserObject> items = new ArrayList<UserObject>();

        public void clearItems() {
            items.clear();
        }

        public void addItems(List<UserObject> members) {
           items.addAll(members);
        }

        @Override
        public int getCount() {
            // One extra row for "No one": with 3 users the list shows 4 rows.
            return items.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            if(items == null)
                return null;

            // Row 0 maps to null, and later rows shift down by one, so row 1 returns items.get(0)
            // and row 3 returns items.get(2).
            if(i == 0)
                return null;
            else
                return items.get(i-1);
        }

        @Override
        public int getItemViewType(int position) {
            if(position == 0)
                return TYPE_HEADER;
            else
                return TYPE_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; the click handler works from the position, not the id.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {

            ParticipantViewHolder holder;
            // Reuses a recycled row only if its tag holds a holder created here; otherwise a new
            // row is inflated and tagged.
            if (convertView != null && convertView.getTag() instanceof ParticipantViewHolder) {
                holder = (ParticipantViewHolder) convertView.getTag();
            } else {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.row_participant_list, null);
                holder = new ParticipantViewHolder(convertView);
                convertView.setTag(holder);
            }

            if(getItemViewType(i) == TYPE_ITEM){
                UserObject userObject = (UserObject) getItem(i);
                holder.bind(userObject);
            }else{
                holder.bindNoOne();
            }

            return convertView;
        }
    }
}
