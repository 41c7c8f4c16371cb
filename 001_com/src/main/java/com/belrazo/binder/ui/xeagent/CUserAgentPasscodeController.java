/*
 * Caches the passcodes typed for password-protected agents in a static list shared by all
 * controller instances, so a cached passcode lasts for the life of the process. Each instance is
 * bound to one agent and reads or writes only that agent's record, found by agent id. A record can
 * be read for five minutes after its timestamp, and older ones are treated as absent.
 * setAgentTimeStampCurrent, updatePasscodeState and checkIfPasscodeExpired's re-apply path each
 * push that window forward. Unprotected agents never get records.
 */
package com.belrazo.binder.ui.xeagent;

import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.XeAgentInteractor;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CUserAgentPasscodeController {
    /**
     * Created lazily by setAgentPasscode; the other methods check it for null before calling
     * getAgentPasscodeObj, which iterates it.
     */
    private static List<CUserAgentPasscode> passcodes = null;

    private static Logger logger = LoggerFactory.getLogger(CUserAgentPasscodeController.class);

    private XeAgent agent;
    private XeAgentInteractor interactor;

    public CUserAgentPasscodeController(XeAgent selectedAgent, XeAgentInteractor interactor) {
        this.agent = selectedAgent;
        this.interactor = interactor;
    }

    /**
     * Returns true when the user must enter a passcode: the agent is protected and has no
     * unexpired cached passcode, and then both the interactor's passcode and the cache record are
     * cleared. With a live passcode, it re-sends that passcode to the interactor, restarts its
     * window and returns false. Unprotected agents return false.
     */
    public boolean checkIfPasscodeExpired() {
        if (!agent.isPasswordProtected()) {
            return false;
        }

        String passcode = getAgentPasscode();
        if (this.agent != null) {
            if (StringUtils.isEmpty(passcode)) {
                interactor.clearPasscode(this.agent);
                setAgentPasscode(null);
                return true;
            } else {
                // reset passcode.
                interactor.setPasscode(agent, passcode);
                setAgentTimeStampCurrent();
                return false;
            }
        }

        interactor.clearPasscode(this.agent);
        setAgentPasscode(null);
        return true;
    }

    /**
     * Returns the cached passcode only for a protected agent whose record is at most five minutes
     * old; otherwise it returns null.
     */
    public String getAgentPasscode() {
        if (passcodes != null && this.agent != null && this.agent.isPasswordProtected()) {
            CUserAgentPasscode agentPasscode = getAgentPasscodeObj();
            if (agentPasscode == null) {
                return null;
            } else {
                // check if exceed 5 mins without operation.
                long timestamp = agentPasscode.getTimestamp();
                long currentTimemills = System.currentTimeMillis();
                logger.debug(currentTimemills - timestamp + " millsencond past since last operation");
                // The limit is 5 * 60 * 1000 = 300000 ms. With a timestamp of 1000000, a read at
                // 1300000 still returns the passcode, but one at 1300001 returns null. The stale
                // record itself is left in place.
                if (currentTimemills - timestamp > 5 * 60 * 1000) {
                    return null;
                } else {
                    return agentPasscode.getPasscode();
                }
            }
        }
        return null;
    }

    /**
     * Linear search by agent id. It needs passcodes to be non-null and returns null when no record
     * matches.
     */
    public CUserAgentPasscode getAgentPasscodeObj() {
        String agentId = this.agent.getAgentId();
        CUserAgentPasscode agentPasscode = null;
        for (CUserAgentPasscode passcodeObj : passcodes) {
            if (passcodeObj.getAgentId().equals(agentId)) {
                agentPasscode = passcodeObj;
                break;
            }
        }
        return agentPasscode;
    }

    /**
     * An empty or null passcode removes the agent's record. Otherwise the record is created or
     * updated with a fresh timestamp; correctPasscode is left untouched, so a new record stays
     * unverified until updatePasscodeState(true).
     */
    public void setAgentPasscode(String passcode) {
        if (this.agent != null && this.agent.isPasswordProtected()) {
            // The list must exist before getAgentPasscodeObj iterates it.
            if (passcodes == null) {
                passcodes = new ArrayList<CUserAgentPasscode>();
            }

            String agentId = this.agent.getAgentId();
            CUserAgentPasscode agentPasscode = getAgentPasscodeObj();

            if (StringUtils.isEmpty(passcode)) {
                if (agentPasscode != null) {
                    passcodes.remove(agentPasscode);
                }
            } else {
                boolean isNew = agentPasscode == null;
                if (isNew) {
                    agentPasscode = new CUserAgentPasscode();
                }
                agentPasscode.setAgentId(agentId);
                agentPasscode.setPasscode(passcode);
                agentPasscode.setTimestamp(System.currentTimeMillis());

                if (isNew) {
                    passcodes.add(agentPasscode);
                }
            }
        }
    }

    public void setAgentTimeStampCurrent() {
        if (passcodes != null && this.agent != null && this.agent.isPasswordProtected()) {
            CUserAgentPasscode agentPasscode = getAgentPasscodeObj();
            if (agentPasscode == null) {
                return;
            } else {
                agentPasscode.setTimestamp(System.currentTimeMillis());
            }
        }
    }

    /**
     * Replaces the record with a copy that carries the new flag and a fresh timestamp, which also
     * moves it to the end of the list. Without a record nothing is stored, so the flag cannot be
     * set before a passcode is cached.
     */
    public void updatePasscodeState(boolean isCorrectPasscode) {
        if (passcodes != null && this.agent != null && this.agent.isPasswordProtected()) {
            CUserAgentPasscode agentPasscode = getAgentPasscodeObj();
            if (agentPasscode == null) {
                return;
            } else {
                CUserAgentPasscode newAgentPasscode = new CUserAgentPasscode();
                newAgentPasscode.setAgentId(agentPasscode.getAgentId());
                newAgentPasscode.setTimestamp(System.currentTimeMillis());
                newAgentPasscode.setPasscode(agentPasscode.getPasscode());
                newAgentPasscode.setCorrectPasscode(isCorrectPasscode);

                passcodes.remove(agentPasscode);
                passcodes.add(newAgentPasscode);
            }
        }
    }

    /**
     * An unprotected agent is always valid. A protected one is valid only when its record exists
     * and was last marked correct; the record's age is not checked here.
     */
    public boolean isPasscodeValid() {
        // Returns false before any passcode has been cached, unless the agent is not
        // protected.
        if (this.agent != null && (passcodes != null || !this.agent.isPasswordProtected())) {
            if (!this.agent.isPasswordProtected()) {
                return true;
            } else {
                CUserAgentPasscode agentPasscode = getAgentPasscodeObj();
                if (agentPasscode == null) {
                    return false;
                } else {
                    return agentPasscode.isCorrectPasscode();
                }
            }
        } else {
            return false;
        }
    }
}
