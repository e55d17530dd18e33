/*
 * Holds the last SIZE events in one shared list, newest first.
 */
package com.brinorix.util;

import com.brinorix.data.EventBean;

import java.util.LinkedList;

/** The most recent events, kept in memory. */
public class EventCache {
    private static final int SIZE = 100;
    private static final EventCache instance = new EventCache();
    private final LinkedList<EventBean> events = new LinkedList<EventBean>();

    public static EventCache getInstance() {
        return instance;
    }

    public synchronized void addEvent(EventBean event) {
        // When an add takes the list past SIZE, the oldest entry at the back is dropped; for
        // example, the 101st add removes the first event added.
        events.addFirst(event);
        if (events.size() > SIZE) {
            events.removeLast();
        }
    }
}
