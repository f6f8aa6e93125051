// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarDataSet (JitPack only, not served): labelled bar
// entries with their colours.
package com.github.mikephil.charting.data;

import android.content.res.Resources;
import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet implements IBarDataSet {
    private final List<BarEntry> mEntries;
    private final String mLabel;
    private final List<Integer> mColors = new ArrayList<>();
    private boolean mDrawValues = true;
    private float mValueTextSize = dp(17f);
    private String[] mStackLabels = new String[0];

    public BarDataSet(List<BarEntry> entries, String label) {
        mEntries = entries == null ? new ArrayList<>() : entries;
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
    }

    private static float dp(float v) { return v * Resources.getSystem().getDisplayMetrics().density; }

    public void setColor(int color) { mColors.clear(); mColors.add(color); }
    public void setColors(List<Integer> colors) { mColors.clear(); mColors.addAll(colors); }
    public void setColors(int... colors) { mColors.clear(); for (int c : colors) mColors.add(c); }
    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }
    public void setStackLabels(String[] labels) { mStackLabels = labels; }

    @Override public String getLabel() { return mLabel; }
    @Override public int getEntryCount() { return mEntries.size(); }
    @Override public BarEntry getEntryForIndex(int index) { return mEntries.get(index); }
    /**
     * No colours gives grey here; the library's modulo by zero throws.
     */
    @Override public int getColor(int index) { return mColors.isEmpty() ? Color.GRAY : mColors.get(index % mColors.size()); }
    @Override public int getColorCount() { return mColors.size(); }
    @Override public boolean isDrawValuesEnabled() { return mDrawValues; }
    @Override public float getValueTextSize() { return mValueTextSize; }
    @Override public void setValueTextSize(float dpSize) { mValueTextSize = dp(dpSize); }
    @Override public String[] getStackLabels() { return mStackLabels; }
    /**
     * Any value array counts here, even one part; the library needs more than one.
     */
    @Override public boolean isStacked() {
        for (BarEntry e : mEntries) if (e.isStacked()) return true;
        return false;
    }
}
