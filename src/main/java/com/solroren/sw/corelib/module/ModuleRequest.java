/*
 * A request identified by an id that carries a map of typed values between modules. Each put wraps
 * its value in a Property and stores it under a key, and the typed getters read it back out. Two
 * flags travel with the request: questionAll, fixed at construction, and a stop flag that
 * stopBroadcast sets and package code reads through isStopBroadcast. hasResponse turns true as
 * soon as any value has been put.
 */
package com.solroren.sw.corelib.module;

import com.solroren.sw.corelib.db.persist.BooleanProperty;
import com.solroren.sw.corelib.db.persist.DoubleProperty;
import com.solroren.sw.corelib.db.persist.FloatProperty;
import com.solroren.sw.corelib.db.persist.IntProperty;
import com.solroren.sw.corelib.db.persist.LongProperty;
import com.solroren.sw.corelib.db.persist.ObjectProperty;
import com.solroren.sw.corelib.db.persist.Property;
import com.solroren.sw.corelib.db.persist.StringProperty;

import java.util.HashMap;

public class ModuleRequest {
    private HashMap<String, Property> mValues;
    private String mRequestId;
    private boolean mIsStopBroadcast;
    /**
     * Starts true in the one-argument constructor; the two-argument constructor chains to it and
     * then overwrites the value.
     */
    private boolean mQuestionAll;

    public ModuleRequest(String requestId) {
        mRequestId = requestId;
        mValues = new HashMap<>();
        mQuestionAll = true;
    }

    public ModuleRequest(String requestId, boolean questionAll) {
        this(requestId);
        mQuestionAll = questionAll;
    }

    /**
     * Package-private reader of the flag set by stopBroadcast. Nothing clears the flag, so once
     * set it stays true.
     */
    boolean isStopBroadcast() {
        return mIsStopBroadcast;
    }

    /**
     * Putting to a key that already exists replaces the earlier Property, even when the old value
     * had a different type.
     */
    public void put(String key, int value) {
        mValues.put(key, new IntProperty(value));
    }

    public void put(String key, boolean value) {
        mValues.put(key, new BooleanProperty(value));
    }

    public void put(String key, long value) {
        mValues.put(key, new LongProperty(value));
    }

    public void put(String key, double value) {
        mValues.put(key, new DoubleProperty(value));
    }

    public void put(String key, float value) {
        mValues.put(key, new FloatProperty(value));
    }

    public void put(String key, String value) {
        mValues.put(key, new StringProperty(value));
    }

    public void putObject(String key, Object value) {
        mValues.put(key, new ObjectProperty(value));
    }

    /**
     * An absent key makes get return null, and calling getValue on it throws NullPointerException,
     * so check hasKey first when a key may be missing.
     */
    public int getInt(String key) {
        return (int) mValues.get(key).getValue();
    }

    public long getLong(String key) {
        return (long) mValues.get(key).getValue();
    }

    public double getDouble(String key) {
        return (double) mValues.get(key).getValue();
    }

    public boolean getBoolean(String key) {
        return (boolean) mValues.get(key).getValue();
    }

    public float getFloat(String key) {
        return (float) mValues.get(key).getValue();
    }

    public Object getObject(String key) {
        return mValues.get(key).getValue();
    }

    public String getString(String key) {
        return (String) mValues.get(key).getValue();
    }

    /**
     * True once any put or putObject has run, whoever made the call.
     */
    public boolean hasResponse() {
        return mValues.size() > 0;
    }

    public boolean isQuestionAll() {
        return mQuestionAll;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public boolean hasKey(String key) {
        return mValues.containsKey(key);
    }

    public void stopBroadcast() {
        mIsStopBroadcast = true;
    }
}
