package com.galtato.library.base;

/**
 * Exception thrown when a GaltaTo configuration error occurs.
 */
public class GaltaToConfigurationException extends RuntimeException {

    /**
     * auto generated serial id.
     */
    private static final long serialVersionUID = 3021818886520691433L;

    /**
     * Generates an exception when configuration error occurs.
     *
     * @param msg the error string to be reported.
     */
    public GaltaToConfigurationException(String msg) {
        // Unchecked, so callers need not declare it; the message is the only detail it carries.
        super(msg);
    }
}
