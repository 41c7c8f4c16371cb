/*
 * Classifies an agent's platform from its numeric OS type; a null agent, or a code in neither set,
 * counts as neither Windows nor Mac.
 */
package com.belrazo.binder.ui.xeagent;

import com.belrazo.binder.model.entity.XeAgent;

public class XeAgentUtil {
    public static boolean isWindows(XeAgent agent) {
        if (agent == null) return false;
        int osType = agent.getOsType();
        // OS type codes that denote a Windows agent
        return osType == 20
                || osType == 30
                || osType == 10
                || osType == 0;
    }

    public static boolean isMac(XeAgent agent) {
        if (agent == null) return false;
        int osType = agent.getOsType();
        return osType == 100;
    }
}
