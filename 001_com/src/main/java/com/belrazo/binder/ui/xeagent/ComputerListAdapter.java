/*
 * Shows a list of agents as rows of a one-group table view. cellItemForRow turns the agent at a
 * row into a cell item: an icon chosen from its platform and password protection, its name, and an
 * enabled state and disclosure arrow that follow whether it is online. cellViewForRow then copies
 * that item onto a recycled or new cell view. The list is filled and changed through the add,
 * remove and clear methods, and getAgent maps a row back to its agent.
 */
package com.belrazo.binder.ui.xeagent;

import android.content.Context;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.ui.widget.uitableview.adapter.UITableViewAdapter;
import com.belrazo.binder.ui.widget.uitableview.model.AccessoryType;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.model.UITableCellItem;
import com.belrazo.binder.ui.widget.uitableview.model.UITableHeaderItem;
import com.belrazo.binder.ui.widget.uitableview.view.UITableCellView;
import com.belrazo.binder.ui.widget.uitableview.view.UITableHeaderView;

import java.util.ArrayList;
import java.util.List;

public class ComputerListAdapter extends UITableViewAdapter<UITableCellView> {
    /**
     * Created in the constructor and never reassigned, so it is non-null after construction; table
     * rows index into it directly.
     */
    private List<XeAgent> agents = null;

    public ComputerListAdapter() {
        agents = new ArrayList<XeAgent>();
    }

    public void addAgent(XeAgent agent) {
        if (agents != null) {
            agents.add(agent);
        }
    }

    /**
     * A null or empty list is ignored.
     */
    public void addAllAgent(List<XeAgent> userAgents) {
        if (userAgents != null && !userAgents.isEmpty()) {
            agents.addAll(userAgents);
        }
    }

    public void removeAgent(XeAgent agent) {
        if (agents != null) {
            agents.remove(agent);
        }
    }

    public void clear() {
        if (agents != null) {
            agents.clear();
        }
    }

    /**
     * Same value as numberOfRows, since all agents share one group.
     */
    public int getCount() {
        if (agents != null) {
            return agents.size();
        } else {
            return 0;
        }
    }

    @Override
    public UITableHeaderItem headerItemForGroup(Context context, IndexPath indexPath) {
        // Every group gets a blank header item.
        return new UITableHeaderItem();
    }

    @Override
    public UITableCellItem cellItemForRow(Context context, IndexPath indexPath) {
        // A row outside the list yields an empty cell item rather than throwing.
        int row = indexPath.getRow();
        UITableCellItem cell = new UITableCellItem();
        if (row >= 0 && row < agents.size()) {
            XeAgent agent = agents.get(row);
            // Windows and Mac agents get a platform icon, switched to a locked variant when
            // password protected. Any other agent gets the cloud icon whether or not it is
            // protected.
            if (XeAgentUtil.isWindows(agent)) {
                cell.setResImgLeft(agent.isPasswordProtected() ?  R.drawable.selector_computer_win_locked : R.drawable.selector_computer_win);
            } else if (XeAgentUtil.isMac(agent)) {
                cell.setResImgLeft(agent.isPasswordProtected() ? R.drawable.selector_computer_win_locked : R.drawable.selector_computer_mac);
            } else {
                cell.setResImgLeft(R.drawable.selector_computer_cloud);
            }
        } else {
            return cell;
        }

        // Offline agents appear disabled and without a disclosure accessory.
        cell.setEnabled(agents.get(row).isOnline());
        cell.setTitle(agents.get(row).getName());
        cell.setAccessory(agents.get(row).isOnline() ? AccessoryType.DISCLOSURE : AccessoryType.NONE);
        return cell;
    }

    @Override
    public UITableHeaderView headerViewForGroup(Context context, IndexPath indexPath,
            UITableHeaderItem cellItem, UITableHeaderView convertView) {
        // A recycled view is reused; a new one is built only when the table supplies none.
        if (convertView == null) {
            convertView = new UITableHeaderView(context, indexPath);
        }

        return convertView;
    }

    @Override
    public UITableCellView cellViewForRow(Context context, IndexPath indexPath,
            UITableCellItem cellItem, UITableCellView convertView) {
        UITableCellItem cell = cellItem;
        if (convertView == null) {
            convertView = new UITableCellView(context, indexPath);
        }

        convertView.setTitle(cell.getTitle());
        convertView.setImage(Integer.valueOf(cell.getResImgLeft()));
        convertView.setEnabled(cell.isEnabled());
        convertView.setAccessory(cell.getAccessory());
        return convertView;
    }

    @Override
    public int numberOfGroups() {
        // All agents sit in one group, so numberOfRows ignores its group argument.
        return 1;
    }

    @Override
    public int numberOfRows(int group) {
        return agents.size();
    }

    @Override
    public int getItemId(IndexPath indexPath) {
        return super.getItemId(indexPath);
    }

    public XeAgent getAgent(int row) {
        // Returns null for a row outside the list, such as -1 or agents.size().
        if (row > -1 && row < agents.size()) {
            return agents.get(row);
        }
        return null;
    }
}
