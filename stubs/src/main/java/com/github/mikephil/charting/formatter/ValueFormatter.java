// Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.ValueFormatter (JitPack only, not served):
// turns axis and bar values into text; whole numbers without decimals, others with one.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarEntry;

import java.util.Locale;

public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.US, "%.1f", value);
    }

    public String getFormattedValue(float value, AxisBase axis) { return getFormattedValue(value); }

    public String getAxisLabel(float value, AxisBase axis) { return getFormattedValue(value, axis); }

    public String getBarLabel(BarEntry entry) { return getFormattedValue(entry.getY()); }
}
