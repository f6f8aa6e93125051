/*
 * A named event that carries typed values to its handlers, with every getter and put going to a
 * private DbPropertySave rather than to inherited DbProperty state. ModuleManager.notifyEvent
 * picks subscribers through getEventId. After dispatch it resets the store via getProperty(), so
 * handlers must read or copy values inside handleEvent.
 */
package com.solroren.sw.corelib.module;

import com.solroren.sw.corelib.db.DbPropertySave;
import com.solroren.sw.corelib.db.persist.DbProperty;

public class ModuleEvent extends DbProperty {

    private Event mEvent;
    private DbPropertySave mProperty;

    public ModuleEvent(String key) {
        // A null or empty key throws IllegalArgumentException from the Event constructor.
        mEvent = new Event(key);
        mProperty = new DbPropertySave();
    }

    public DbProperty getProperty() {
        return mProperty;
    }

    public Event getEventId() {
        return mEvent;
    }

    public boolean containsKey(String key){
        return mProperty.containsKey(key);
    }

    @Override
    public boolean getBoolean(String key) {
        return mProperty.getBoolean(key);
    }

    public int getInt(String key) {
        return mProperty.getInt(key);
    }

    public byte getByte(String key) {
        return mProperty.getByte(key);
    }

    public String getString(String key) {
        return mProperty.getString(key);
    }

    public long getLong(String key) {
        return mProperty.getLong(key);
    }

    public double getDouble(String key) {
        return mProperty.getDouble(key);
    }

    public float getFloat(String key) {
        return mProperty.getFloat(key);
    }

    public Object getObject(String key) {
        return mProperty.getObject(key);
    }

    public void put(String key, boolean value) {
        mProperty.put(key, value);
    }

    public void put(String key, int value) {
        mProperty.put(key, value);
    }

    public void put(String key, float value) {
        mProperty.put(key, value);
    }

    public void put(String key, double value) {
        mProperty.put(key, value);
    }

    public void put(String key, long value) {
        mProperty.put(key, value);
    }

    public void put(String key, String value) {
        mProperty.put(key, value);
    }

    /**
     * Taken for reference types without their own overload, including boxed numbers. put(k,
     * Integer.valueOf(1)) lands here, not in put(k, int), because overloads needing no unboxing
     * are picked first.
     */
    public void put(String key, Object value) {
        putObject(key, value);
    }

    public void putObject(String key, Object value) {
        mProperty.putObject(key, value);
    }

    public void reset() {
        mProperty.reset();
    }
}
