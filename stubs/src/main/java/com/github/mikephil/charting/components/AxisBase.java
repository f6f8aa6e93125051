// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.AxisBase (JitPack only, not served): range,
// labels, grid and line of an axis.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    protected ValueFormatter mValueFormatter;
    protected int mGridColor = Color.GRAY;
    protected int mAxisLineColor = Color.GRAY;
    protected boolean mDrawGridLines = true;
    protected boolean mDrawAxisLine = true;
    protected boolean mDrawLabels = true;
    protected int mLabelCount = 6;
    protected boolean mForceLabels;
    protected float mGranularity = 1f;
    protected boolean mGranularityEnabled;
    protected Float mCustomMin;
    protected Float mCustomMax;

    public void setValueFormatter(ValueFormatter f) { mValueFormatter = f; }
    public ValueFormatter getValueFormatter() {
        if (mValueFormatter == null) mValueFormatter = new ValueFormatter() {};
        return mValueFormatter;
    }
    public void setGridColor(int color) { mGridColor = color; }
    public int getGridColor() { return mGridColor; }
    public void setAxisLineColor(int color) { mAxisLineColor = color; }
    public int getAxisLineColor() { return mAxisLineColor; }
    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }
    public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }
    public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }
    public boolean isDrawAxisLineEnabled() { return mDrawAxisLine; }
    public void setDrawLabels(boolean enabled) { mDrawLabels = enabled; }
    public boolean isDrawLabelsEnabled() { return mDrawLabels; }
    public void setLabelCount(int count) { setLabelCount(count, false); }
    /** With force, exactly count labels spread evenly over the range. */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, Math.min(25, count));
        mForceLabels = force;
    }
    public int getLabelCount() { return mLabelCount; }
    public void setGranularity(float granularity) { mGranularity = granularity; mGranularityEnabled = true; }
    public void setAxisMinimum(float min) { mCustomMin = min; }
    public void setAxisMaximum(float max) { mCustomMax = max; }
    public boolean isAxisMinCustom() { return mCustomMin != null; }
    public boolean isAxisMaxCustom() { return mCustomMax != null; }
    public float getAxisMinimum(float dataMin) { return mCustomMin != null ? mCustomMin : dataMin; }
    public float getAxisMaximum(float dataMax) { return mCustomMax != null ? mCustomMax : dataMax; }

    /** The values that get a label between min and max. */
    public float[] computeEntries(float min, float max) {
        float range = max - min;
        // An empty or inverted range gives one entry at min here, whereas the library leaves the
        // axis with no entries.
        if (range <= 0 || mLabelCount < 2) return new float[]{min};
        if (mForceLabels) {
            float[] v = new float[mLabelCount];
            for (int i = 0; i < mLabelCount; i++) v[i] = min + range * i / (mLabelCount - 1);
            return v;
        }
        double raw = range / (mLabelCount - 1);
        double mag = Math.pow(10, Math.floor(Math.log10(raw)));
        // The raw step is rounded up on its leading digit, so 6.3 gives 7; the library turns a
        // leading digit above 5 into the next power of ten, giving 10.
        double interval = Math.ceil(raw / mag) * mag;
        if (mGranularityEnabled && interval < mGranularity) interval = mGranularity;
        double first = Math.ceil(min / interval) * interval;
        int n = 0;
        for (double f = first; f <= max + 1e-6; f += interval) n++;
        float[] v = new float[n];
        for (int i = 0; i < n; i++) v[i] = (float) (first + i * interval);
        return v;
    }
}
