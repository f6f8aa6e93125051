package com.solroren.sw.corelib.module;

public abstract class ModuleEventHandler {

    private Event mEvent;

    public ModuleEventHandler(String event) {
        mEvent = new Event(event);
    }

    protected Event getEvent() {
        return mEvent;
    }

    protected abstract void handleEvent(ModuleEvent e);

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ModuleEventHandler) {
            ModuleEventHandler handler = (ModuleEventHandler) obj;
            // Equality rests only on the event's hash. EventSubscribers therefore treats a second
            // handler for the same event name as already subscribed.
            return mEvent.hashCode() == handler.mEvent.hashCode();
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return mEvent.hashCode();
    }
}
