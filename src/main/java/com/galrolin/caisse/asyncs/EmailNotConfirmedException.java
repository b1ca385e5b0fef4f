package com.galrolin.caisse.asyncs;

/**
 * Unchecked, so it can be thrown from a callback without a throws clause.
 */
public class EmailNotConfirmedException extends RuntimeException {

    public EmailNotConfirmedException() {
        super("Email not confirmed");
    }
}
