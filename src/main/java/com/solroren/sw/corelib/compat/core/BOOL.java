package com.solroren.sw.corelib.compat.core;

/**
 * A boolean that a method can set for its caller (an out parameter).
 */
public class BOOL {
    private boolean mValue;

    public BOOL(boolean value) {
        mValue = value;
    }

    public boolean get() {
        return mValue;
    }

    public void set(boolean value) {
        mValue = value;
    }
}
