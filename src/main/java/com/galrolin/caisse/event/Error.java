package com.galrolin.caisse.event;

/**
 * Error passed along with an event.
 */
public class Error {

    private String message;

    public Error(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
