/*
 * A mutable record of one agent's cached passcode: the agent id, the passcode text, the time of
 * last use in milliseconds, and whether a listing last succeeded with it.
 */
package com.belrazo.binder.ui.xeagent;

public class CUserAgentPasscode {
    private String agentId;
    private String passcode;
    private long timestamp;
    /**
     * Defaults to false, so a new record counts as unverified.
     */
    private boolean correctPasscode;

    public boolean isCorrectPasscode() {
        return correctPasscode;
    }

    public void setCorrectPasscode(boolean correctPasscode) {
        this.correctPasscode = correctPasscode;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getPasscode() {
        return passcode;
    }

    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
