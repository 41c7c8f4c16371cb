/*
 * Process-wide singleton that serves as TransferManager's current manager for desktop agents. The
 * login fragment stores the chosen agent with setAuthSuccess, and getAPI then builds an
 * AgentNetAPI bound to that agent. It also holds a static UserBinder that can be read without the
 * instance.
 */
package com.belrazo.binder.ui.xeagent;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.transfer.TransferAPI;
import com.belrazo.binder.ui.transfer.TransferFileListFragment;
import com.belrazo.binder.ui.transfer.TransferManager;
import com.belrazo.binder.ui.util.UIDevice;

public class XeAgentManager implements TransferManager.TransferManagerInterface {
    /**
     * Null until an agent is tapped; getName then falls back to the Desktops title, and getAPI
     * passes it on unchanged.
     */
    private XeAgent authAgent = null;
    private static volatile XeAgentManager instance = null;

    private static UserBinder userBinder;

    /**
     * Double-checked locking: the volatile field lets other threads see the instance only once it
     * is fully built.
     */
    public static XeAgentManager getInstance() {
        if (instance == null)
            synchronized (XeAgentManager.class) {
                if (instance == null) {
                    instance = new XeAgentManager();
                }
            }
        return instance;
    }

    public static UserBinder getUserBinder() {
        return userBinder;
    }

    public static void setUserBinder(UserBinder binder) {
        if (userBinder == binder) {
            return;
        }
        userBinder = binder;
    }

    @Override
    public String getName() {
        if (authAgent != null) {
            return authAgent.getName();
        } else {
            return ApplicationDelegate.getString(R.string.Desktops);
        }
    }

    @Override
    public int getSignOutNameRes() {
        return  R.string.Back;
    }

    @Override
    public void logout(Activity act) {
        // Leaving an agent only pops the current fragment, matching the Back label from
        // getSignOutNameRes.
        UIDevice.popFragment(act);
    }

    @Override
    public void reLogin(FragmentManager fMgr, Context context, String resId, String context_account) {

    }

    @Override
    public TransferAPI getAPI(TransferFileListFragment fileListFragment) {
        return new AgentNetAPI(authAgent, fileListFragment);
    }

    public void setAuthSuccess(XeAgent agent) {
        authAgent = agent;
    }
}
