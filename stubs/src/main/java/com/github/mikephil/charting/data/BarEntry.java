// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarEntry (JitPack only, not served): a bar at x,
// with one value or a stack of values (then y is their sum).
package com.github.mikephil.charting.data;

public class BarEntry {
    private float mX;
    private final float mY;
    private final float[] mYVals;

    public BarEntry(float x, float y) {
        mX = x;
        mY = y;
        mYVals = null;
    }

    public BarEntry(float x, float[] vals) {
        mX = x;
        mYVals = vals;
        float sum = 0;
        if (vals != null) for (float v : vals) sum += v;
        mY = sum;
    }

    public float getX() { return mX; }
    public void setX(float x) { mX = x; }
    public float getY() { return mY; }
    public float[] getYVals() { return mYVals; }
    public boolean isStacked() { return mYVals != null; }
}
