/*
 * Thrown when a flag name matches no bool resource; the message shows the name exactly as the
 * caller passed it.
 */
package com.belrazo.binder.ui.flaggr;

/**
 * Flag Not Found Exception
 */
public class FlagNotFoundException extends RuntimeException {

    private String identifier;

    public FlagNotFoundException(String identifier) {
        this.identifier = identifier;
    }

    /**
     * @see java.lang.Throwable#getMessage()
     */
    @Override
    public String getMessage() {
        return "Flag " + this.identifier + " does not exist";
    }
}
