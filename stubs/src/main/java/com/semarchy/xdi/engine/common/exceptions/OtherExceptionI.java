package com.semarchy.xdi.engine.common.exceptions;

/**
 * Stand-in for the engine's checked exception.
 */
public class OtherExceptionI extends Exception {

    private static final long serialVersionUID = 1L;

    public OtherExceptionI(String message, Throwable cause) {
        super(message, cause);
    }
}
