/*
 * Shows the user's desktop agents in a table, opens an online one for file browsing and emails a
 * download link. The presenter is built and initialized in onCreate, then given the view at the
 * end of onViewCreated, after the switcher, button listener and adapter are wired. Its first
 * result arrives through setListItems. Later add, update and delete callbacks edit the same
 * adapter, redraw the table and flip the switcher between the empty page and the list page.
 */
package com.belrazo.binder.ui.xeagent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.transfer.DesktopFileListFragment;
import com.belrazo.binder.ui.transfer.TransferManager;
import com.belrazo.binder.ui.util.LocalMailClient;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.view.UITableView;

import java.util.List;

public class XeAgentLoginFragment extends MvpFragment<XeAgentPresenter> implements View.OnClickListener, SimpleBarConfigurationFactory, OnCellClickListener, XeAgentView {
    /**
     * Owns the interactor and reports agent lists back through the XeAgentView methods below;
     * every call on it is null-checked.
     */
    private XeAgentPresenter presenter;
    private ViewSwitcher switcher = null;
    /**
     * Kept across view recreation: onViewCreated creates it only once and reattaches it to each
     * new table, so rows already loaded are kept.
     */
    private ComputerListAdapter computerListAdapter = null;
    private UITableView computerListView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialize receives null here; the implementation looks up the current user itself,
        // registers on the event bus and starts the interactor.
        presenter = new XeAgentPresenterImpl();
        presenter.initialize(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_agent_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        switcher = (ViewSwitcher)view.findViewById(R.id.layout_switcher);

        View v = view.findViewById(R.id.btn_email_download_link);
        if (v != null) {
            v.setOnClickListener(this);
        }

        computerListView = (UITableView)view.findViewById(R.id.lv_computers);
        if (computerListView != null) {
            computerListView.setOnCellClickListener(this);
            if (null == computerListAdapter) {
                computerListAdapter = new ComputerListAdapter();
            }
            computerListView.setAdapter(computerListAdapter);
        }

        // Runs last, so the agent fetch the presenter starts reports into views that are already
        // wired.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    /**
     * Child 0 is shown when there are no agents and child 1 when there is at least one; a call
     * before onViewCreated has set the switcher does nothing.
     */
    private void setSwitcherPage(boolean desktop) {
        if (switcher == null) return;
        int curсhild = desktop ? 1 : 0;
        switcher.setDisplayedChild(curсhild);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Desktops);
                actionbar.hideLeftButton();
                // onClick handles clicks from btn_right_text by closing the adaptive UI, so this
                // button acts as Cancel.
                actionbar.showRightButtonAsNormal(R.string.Cancel);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            closeAdaptiveUi();
        } else if (id == R.id.btn_email_download_link){
            if (presenter != null) {
                presenter.requestDownloadLink();
            }
        }
    }

    @Override
    public void onShareDownloadLink(String downloadLink) {
        String subject = getString(R.string.Download_link_for_Belrazo_Desktop_App);
        String body = getString(R.string.Belrazo_Desktop_App_is_available_for_download_from, downloadLink);
        LocalMailClient.send(ApplicationDelegate.getContext(), null, subject, body);
    }

    private void closeAdaptiveUi() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    /**
     * Only an online agent opens. It becomes XeAgentManager's authenticated agent, and that
     * manager becomes the current transfer manager before the file list is pushed with this
     * fragment's arguments, so the file list's API is built for that agent. An offline agent only
     * gets a toast.
     */
    @Override
    public void onCellClick(View views, IndexPath indexPath) {
        if (computerListAdapter == null) {
            return;
        }

        int position = indexPath.getRow();
        XeAgent agent = computerListAdapter.getAgent(position);
        // A row with no agent ends the click with no action.
        if (agent == null) return;

        if (agent.isOnline()) {
            TransferManager.getInstance().setCurManager(XeAgentManager.getInstance());
            XeAgentManager.getInstance().setAuthSuccess(agent);
            UIDevice.pushFragment(getActivity(), new DesktopFileListFragment(), super.getArguments(), true);
        } else {
            UIDevice.showToastMessage(getActivity(), getString(R.string.This_computer_is_offline));
        }
    }

    @Override
    public void setListItems(List<XeAgent> agents) {
        // Both null, which the presenter sends on a fetch error, and an empty list show the empty
        // page and leave the adapter untouched.
        if (agents == null || agents.isEmpty()) {
            setSwitcherPage(false);
        } else {
            setSwitcherPage(true);
            if (computerListAdapter != null) {
                // Clearing first means a second full load replaces the rows rather than appending
                // duplicates.
                computerListAdapter.clear();
                computerListAdapter.addAllAgent(agents);
                if (computerListView != null) {
                    computerListView.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void notifyItemsAdded(List<XeAgent> agents) {
        // Null entries are skipped. Afterwards the switcher follows the adapter count: adding 2
        // agents to an empty list takes the count from 0 to 2 and shows page 1.
        if (agents == null) return;
        for (XeAgent agent : agents) {
            if (computerListAdapter != null && agent != null) {
                computerListAdapter.addAgent(agent);
            }
        }

        if (computerListView != null) {
            computerListView.notifyDataSetChanged();
        }

        boolean empty = computerListAdapter.getCount() <= 0;
        setSwitcherPage(!empty);
    }

    @Override
    public void notifyItemsUpdated(List<XeAgent> data) {
        if (computerListView != null) {
            computerListView.notifyDataSetChanged();
        }

        boolean empty = computerListAdapter.getCount() <= 0;
        setSwitcherPage(!empty);
    }

    @Override
    public void notifyItemsDeleted(List<XeAgent> agents) {
        if (agents == null) return;
        for (XeAgent agent : agents) {
            if (computerListAdapter != null && agent != null) {
                computerListAdapter.removeAgent(agent);
            }
        }
        if (computerListView != null) {
            computerListView.notifyDataSetChanged();
        }

        boolean empty = computerListAdapter.getCount() <= 0;
        setSwitcherPage(!empty);
    }
}
