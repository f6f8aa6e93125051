/*
 * Base for named key-value bridges. The id is fixed at construction, every put method ignores its
 * input, and every getter returns the default it was given, so a subclass overrides only the types
 * it stores. hasProxy reports false unless overridden.
 */
package com.solroren.sw.corelib.module;

import android.os.Bundle;

public abstract class DataBridge {

    private String mId;

    public DataBridge(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    /**
     * Empty base setter; values are kept only by subclasses that override it.
     */
    public void put(String id, boolean value) {
    }
    /**
     * Returns def until a subclass overrides it; for example, getBoolean("x", true) yields true.
     */
    public boolean getBoolean(String id, boolean def) {
        return def;
    }

    public void put(String id, int value) {
    }
    public int getInt(String id, int def) {
        return def;
    }

    public void put(String id, float value) {
    }
    public float getFloat(String id, float def) {
        return def;
    }

    public void put(String id, double value) {
    }
    public double getDouble(String id, double def) {
        return def;
    }

    public void put(String id, long value) {
    }
    public long getLong(String id, long def) {
        return def;
    }

    public void put(String id, String value) {
    }
    public String getString(String id, String def) {
        return def;
    }

    public void put(String id, Bundle value) {
    }
    public void put(String id, boolean[] value) {
    }

    public void put(String id, int[] value) {
    }

    public void put(String id, float[] value) {
    }

    public void put(String id, double[] value) {
    }

    public void put(String id, long[] value) {
    }

    public void put(String id, String[] value) {
    }

    /**
     * Copying from another bridge does nothing in the base class.
     */
    public void put(DataBridge data) { }
    public void putObject(String id, Object value) { }
    public Object getObject(String id, Object def) {
        return def;
    }

    /**
     * A no-op hook that subclasses can override.
     */
    public void prepareData() { }
    public boolean hasProxy() { return false;}
}
