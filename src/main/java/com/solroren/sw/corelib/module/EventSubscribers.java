/*
 * One event's subscriber list, where each handler is added at most once. Duplicates are judged by
 * ModuleEventHandler.equals, meaning the same class and event name, and notifyEvent calls handlers
 * in the order they were added.
 */
package com.solroren.sw.corelib.module;

import java.util.ArrayList;
import java.util.List;

 public class EventSubscribers {

    private List<ModuleEventHandler> mSubscribers = new ArrayList<ModuleEventHandler>();
    private Event mEventName;

    public EventSubscribers() {

    }

    public EventSubscribers(Event name) {
        this();
        mEventName = name;
    }

    public boolean hasSubscryber(ModuleEventHandler listener) {
        return mSubscribers.contains(listener);
    }

    public void addSubscryber(ModuleEventHandler listener) {
        if (!mSubscribers.contains(listener)) {
            mSubscribers.add(listener);
        }
    }

    public int getTotaLSubscribers() {
        return mSubscribers.size();
    }

    public void removeSubscryber(ModuleEventHandler listener) {
        mSubscribers.remove(listener);
    }

    public void notifyEvent(ModuleEvent event) {
        // A handler that adds or removes subscribers of this list while being called makes the
        // iterator throw ConcurrentModificationException.
        for (ModuleEventHandler handler : mSubscribers) {
            handler.handleEvent(event);
        }
    }
}
