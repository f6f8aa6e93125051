package com.solroren.sw.corelib.module;

import android.os.Bundle;

class DataBridgeWrapper extends DataBridge {

    /**
     * May be null, and is set only in the constructor, so hasProxy() gives the same answer for the
     * life of the wrapper.
     */
    private DataBridge mBridge;

    public DataBridgeWrapper(DataBridge bridge) {
        // The fixed name "wrapper" goes to the base constructor; the inner bridge's own name is
        // not taken over.
        super("wrapper");
        mBridge = bridge;
    }

    /**
     * With no inner bridge the default comes back unchanged, so getInt("count", 5) returns 5.
     */
    @Override
    public int getInt(String key, int def) {

        if (mBridge != null) {
            return mBridge.getInt(key, def);
        }

        return def;
    }

    @Override
    public long getLong(String key, long def) {

        if (mBridge != null) {
            return mBridge.getLong(key, def);
        }

        return def;
    }

    @Override
    public String getString(String key, String def) {

        if (mBridge != null) {
            return mBridge.getString(key, def);
        }

        return def;
    }

    @Override
    public double getDouble(String key, double def) {

        if (mBridge != null) {
            return mBridge.getDouble(key, def);
        }

        return def;
    }

    @Override
    public float getFloat(String key, float def) {

        if (mBridge != null) {
            return mBridge.getFloat(key, def);
        }

        return def;
    }

    @Override
    public Object getObject(String key, Object def) {

        // Same test as the mBridge != null checks in the other getters, written through
        // hasProxy().
        if (hasProxy()) {
            return mBridge.getObject(key, def);
        }

        return def;
    }

    @Override
    public boolean getBoolean(String key, boolean def) {

        if (mBridge != null) {
            return mBridge.getBoolean(key, def);
        }

        return def;
    }

    // Should be in sync with base implementation of this abstract class

    @Override
    public void put(String key, int value) {
        // With no inner bridge the value is discarded without an error, so a later getInt for that
        // key still yields the caller's default.
        if (mBridge != null) {
            mBridge.put(key, value);
        }
    }

    @Override
    public void put(String key, int[] value) {
        if (mBridge != null) {
            mBridge.put(key, value);
        }
    }

    @Override
    public void put(String key, long value) {
        if (mBridge != null) {
            mBridge.put(key, value);
        }
    }

    @Override
    public void put(String key, long[] value) {
        if (mBridge != null) {
            mBridge.put(key, value);
        }
    }

    @Override
    public void put(String key, String value) {
        if (mBridge != null) {
            mBridge.put(key, value);
        }
    }

    @Override
    public void put(String key, String[] value) {
        if (mBridge != null) {
            mBridge.put(key, value);
        }
    }

    @Override
    public void put(String key, double value) {
        if (mBridge != null) {
            mBridge.put(key, value);
        }
    }

    @Override
    public void put(String key, double[] value) {
        if (mBridge != null) {
            mBridge.put(key, value);
        }
    }

    @Override
    public void put(String key, float value) {
        if (mBridge != null) {
            mBridge.put(key, value);
        }
    }

    @Override
    public void put(String key, float[] value) {
        if (mBridge != null) {
            mBridge.put(key, value);
        }
    }

    @Override
    public void put(String key, boolean value) {
        if (mBridge != null) {
            mBridge.put(key, value);
        }
    }

    @Override
    public void put(String key, boolean[] value) {
        if (mBridge != null) {
            mBridge.put(key, value);
        }
    }

    @Override
    public void put(DataBridge in) {
        if (mBridge != null) {
            mBridge.put(in);
        }
    }

    @Override
    public void put(String key, Bundle value) {
        if (mBridge != null) {
            mBridge.put(key, value);
        }
    }

    @Override
    public void putObject(String key, Object value) {
        if (mBridge != null) {
            mBridge.putObject(key, value);
        }
    }

    @Override
    public boolean hasProxy() {
        return mBridge != null;
    }

    @Override
    public void prepareData() {

    }
}
