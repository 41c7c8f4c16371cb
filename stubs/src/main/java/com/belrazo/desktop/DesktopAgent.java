// Stand-in for the maker's desktop app (another program, run on the user's computer): it signs in for the user who
// signs in on this device, comes online as the user's desktop agent and shares one local folder, whose files and
// folders the server then lists as the agent's entries. It runs when the system property "binder.desktop.folder"
// names a folder; "binder.desktop.passcode", when set, protects the agent with that passcode (see the README).
package com.belrazo.desktop;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DesktopAgent implements MxBinderSdk.OnUserStateListener {
    private static DesktopAgent sAgent;

    private final MxBinderSdk sdk;
    private final File folder;
    private final String passcode;

    private DesktopAgent(MxBinderSdk sdk, File folder, String passcode) {
        this.sdk = sdk;
        this.folder = folder;
        this.passcode = passcode;
    }

    /** At the app's start: the agent for the folder that the setting names; none without the setting. */
    public static synchronized void startFromSetting(MxBinderSdk sdk) {
        if (sAgent != null) {
            sdk.removeUserStateListener(sAgent);
            sAgent = null;
        }
        String path = System.getProperty("binder.desktop.folder");
        if (path == null || !new File(path).isDirectory()) {
            return;
        }
        sAgent = new DesktopAgent(sdk, new File(path), System.getProperty("binder.desktop.passcode"));
        sdk.addUserStateListener(sAgent);
    }

    @Override
    public void onUserStateChanged(MxBinderSdk.UserState userState) {
        if (userState != MxBinderSdk.UserState.ONLINE) {
            return;
        }
        JsonRequest req = new JsonRequest("AGENT_ONLINE");
        req.setObjectId(sdk.getUserId());
        req.addDataItem("name", folder.getName());
        req.addDataItem("os_type", System.getProperty("os.name", "").toLowerCase().contains("win") ? 10 : 20);
        if (passcode != null) {
            req.addDataItem("passcode", passcode);
        }
        List<Map<String, Object>> entries = new ArrayList<>();
        share(folder, "", entries);
        req.addDataItem("entries", entries);
        sdk.sendRequest(req, null);
    }

    /** The files and folders under dir, each before what it holds; parent is the path of the folder holding them. */
    private static void share(File dir, String parent, List<Map<String, Object>> entries) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        java.util.Arrays.sort(children);
        for (File f : children) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("path", f.getAbsolutePath());
            entry.put("parent", parent);
            entry.put("name", f.getName());
            entry.put("type", f.isDirectory() ? 20 : 10);
            entry.put("length", f.isDirectory() ? 0L : f.length());
            entry.put("modified_time", f.lastModified());
            entries.add(entry);
            if (f.isDirectory()) {
                share(f, f.getAbsolutePath(), entries);
            }
        }
    }
}
