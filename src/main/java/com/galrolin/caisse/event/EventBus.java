package com.galrolin.caisse.event;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Process-wide listeners by event name. Listeners run on the main thread: at once when dispatch
 * is called there, otherwise posted to it.
 */
public class EventBus {

    private static EventBus instance;

    private final Map<String, List<Listener>> listeners = new HashMap<>();
    private Handler mainHandler;

    private EventBus() {
    }

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    /**
     * Adds a listener to the event; the same instance is only registered once.
     */
    public synchronized void add(String event, Listener listener) {
        List<Listener> list = listeners.get(event);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(event, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /**
     * Makes listener the only one of its class for the event, dropping one added before by an
     * earlier instance of the same screen; listeners of other classes stay.
     */
    public synchronized void addOnlyOneListener(String event, Listener listener) {
        List<Listener> list = listeners.get(event);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(event, list);
        }
        for (Iterator<Listener> it = list.iterator(); it.hasNext(); ) {
            if (it.next().getClass() == listener.getClass()) {
                it.remove();
            }
        }
        list.add(listener);
    }

    public synchronized void remove(String event, Listener listener) {
        List<Listener> list = listeners.get(event);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void dispatch(String event) {
        dispatch(event, null, null);
    }

    public void dispatch(final String event, final Error error, final Object value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event, error, value);
        } else {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    deliver(event, error, value);
                }
            });
        }
    }

    private synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    @SuppressWarnings("unchecked")
    private void deliver(String event, Error error, Object value) {
        List<Listener> snapshot;
        // A copy, so listeners may add or remove listeners while the event is delivered.
        synchronized (this) {
            List<Listener> list = listeners.get(event);
            if (list == null) {
                return;
            }
            snapshot = new ArrayList<>(list);
        }
        for (Listener listener : snapshot) {
            listener.onEvent(event, error, value);
        }
    }
}
