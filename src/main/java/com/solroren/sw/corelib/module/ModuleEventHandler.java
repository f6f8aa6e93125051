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
            // Equality rests on the handler's class and its event name. EventSubscribers
            // therefore treats a handler of another class for the same event name as a separate
            // subscriber.
            return getClass() == handler.getClass()
                    && mEvent.toString().equals(handler.mEvent.toString());
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return mEvent.hashCode();
    }
}
