// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarData (JitPack only, not served): the data sets
// of a bar chart, the bar width (in x units) and the value text.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarData {
    private final List<IBarDataSet> mDataSets;
    private float mBarWidth = 0.85f;
    private ValueFormatter mValueFormatter = new ValueFormatter() {};

    public BarData() { mDataSets = new ArrayList<>(); }

    public BarData(List<IBarDataSet> dataSets) { mDataSets = new ArrayList<>(dataSets); }

    public List<IBarDataSet> getDataSets() { return mDataSets; }
    public int getDataSetCount() { return mDataSets.size(); }
    public void setBarWidth(float width) { mBarWidth = width; }
    public float getBarWidth() { return mBarWidth; }
    public void setValueFormatter(ValueFormatter f) { mValueFormatter = f; }
    public ValueFormatter getValueFormatter() { return mValueFormatter; }
    public void setValueTextSize(float dpSize) { for (IBarDataSet s : mDataSets) s.setValueTextSize(dpSize); }

    public int getEntryCount() {
        int n = 0;
        for (IBarDataSet s : mDataSets) n += s.getEntryCount();
        return n;
    }

    /** {xMin, xMax, yMin, yMax} over all entries; null without entries. */
    public float[] getBounds() {
        float[] b = null;
        for (IBarDataSet s : mDataSets) {
            for (int i = 0; i < s.getEntryCount(); i++) {
                BarEntry e = s.getEntryForIndex(i);
                if (b == null) b = new float[]{e.getX(), e.getX(), Math.min(0, e.getY()), e.getY()};
                b[0] = Math.min(b[0], e.getX());
                b[1] = Math.max(b[1], e.getX());
                b[2] = Math.min(b[2], e.getY());
                b[3] = Math.max(b[3], e.getY());
            }
        }
        return b;
    }

    public float getGroupWidth(float groupSpace, float barSpace) { return mDataSets.size() * (mBarWidth + barSpace) + groupSpace; }

    /** Puts the i-th entries of all sets side by side in group i, the groups starting at fromX. */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        int max = 0;
        for (IBarDataSet s : mDataSets) max = Math.max(max, s.getEntryCount());
        float groupWidth = getGroupWidth(groupSpace, barSpace);
        for (int i = 0; i < max; i++) {
            float x = fromX + i * groupWidth + groupSpace / 2f;
            for (IBarDataSet s : mDataSets) {
                x += barSpace / 2f + mBarWidth / 2f;
                if (i < s.getEntryCount()) s.getEntryForIndex(i).setX(x);
                x += mBarWidth / 2f + barSpace / 2f;
            }
        }
    }
}
