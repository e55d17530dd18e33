/*
 * Wraps one ApplicationError, filed under the given property, in a checked exception whose message
 * is the error's key. getErrors gives the catcher that same collection.
 */
package com.brinorix.util;

/** An exception that carries messages for the page. */
public class ActionErrorsException extends Exception {
    private static final long serialVersionUID = 1L;
    private final ApplicationErrors errors = new ApplicationErrors();

    public ActionErrorsException(String property, ApplicationError error) {
        super(error.getKey());
        errors.add(property, error);
    }

    public ApplicationErrors getErrors() {
        return errors;
    }
}
