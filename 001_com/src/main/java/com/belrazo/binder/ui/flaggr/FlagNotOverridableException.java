/*
 * Thrown when a caller tries to change a flag that is not overridable; the message shows the
 * numeric resource id, not the name.
 */
package com.belrazo.binder.ui.flaggr;

/**
 * Flag Not Overridable Exception
 */
public class FlagNotOverridableException extends RuntimeException {

    private int flagId;

    public FlagNotOverridableException(int flagId) {
        this.flagId = flagId;
    }

    /**
     * @see java.lang.Throwable#getMessage()
     */
    @Override
    public String getMessage() {
        return "Flag with id " + this.flagId + " is not overridable";
    }
}
