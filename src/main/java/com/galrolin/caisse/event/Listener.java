package com.galrolin.caisse.event;

/**
 * Called on the main thread with the name of the dispatched event, its error (usually null) and
 * its value.
 */
public interface Listener<T> {
    void onEvent(String event, Error error, T value);
}
