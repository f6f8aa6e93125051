/*
 * Gives a data-bridge request an id plus a typed key-value store, with every getter and put
 * forwarding unchanged to one DbPropertySave made in the constructor.
 * ModuleManager.getDataBridge(id, config) hands the config to each module's createDataBridge, so a
 * module sees whatever values the caller put before that call. The id is kept apart from the store
 * and is only returned by getConfigId.
 */
package com.solroren.sw.corelib.module;

import com.solroren.sw.corelib.db.DbPropertySave;
import com.solroren.sw.corelib.db.persist.DbProperty;

public class DataBridgeConfig {

    /** id to access to config */
    private String mId;
    /**
     * Created once per instance and never replaced, so every accessor and reset() in this class
     * works on this same object.
     */
    private DbProperty mProperty;

    public DataBridgeConfig(String configId) {
        mId = configId;
        mProperty = new DbPropertySave();
    }


    public String getConfigId() {
        return mId;
    }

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

    public void putObject(String key, Object value) {
        mProperty.putObject(key, value);
    }

    /**
     * Only the store is reset; mId is untouched, so the config keeps its id afterwards.
     */
    public void reset() {
        mProperty.reset();
    }
}
