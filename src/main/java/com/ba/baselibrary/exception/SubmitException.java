/*
 * Checked exception that carries an optional message and nothing else.
 */
package com.ba.baselibrary.exception;

public class SubmitException extends Exception {
    public SubmitException() {
    }

    public SubmitException(String message) {
        super(message);
    }
}
