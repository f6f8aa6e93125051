// Stand-in for MPAndroidChart's com.github.mikephil.charting.interfaces.datasets.IBarDataSet (JitPack only, not served).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet {
    String getLabel();
    int getEntryCount();
    BarEntry getEntryForIndex(int index);
    /** Colour of the entry (or stack part) with that index; the colours repeat. */
    int getColor(int index);
    int getColorCount();
    boolean isDrawValuesEnabled();
    float getValueTextSize();
    void setValueTextSize(float dpSize);
    String[] getStackLabels();
    boolean isStacked();
}
