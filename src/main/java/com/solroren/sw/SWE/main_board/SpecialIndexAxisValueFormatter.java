/*
 * Formats X-axis labels by index from a list of strings and, as it does so, switches the axis
 * renderer's shared label paint to bold for the label at index count and back to normal for every
 * other one. The typeface therefore only takes effect for a label drawn with that paint after the
 * matching call.
 */
package com.solroren.sw.SWE.main_board;

import android.graphics.Typeface;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.renderer.XAxisRenderer;

import java.util.Collection;

/**
 * This class is used to make the current day value bold on the X axis
 */
public class SpecialIndexAxisValueFormatter extends IndexAxisValueFormatter {

    private int mCount;
    private XAxisRenderer mXAxisRenderer;

    public SpecialIndexAxisValueFormatter(Collection<String> values, int count, XAxisRenderer xAxisRenderer) {
        super(values);

        mCount = count;
        mXAxisRenderer = xAxisRenderer;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // The float index is compared exactly with count, e.g. a value of 5.0 with count 5 gives
        // bold.
        if (value == mCount) {
            mXAxisRenderer.getPaintAxisLabels().setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        } else {
            mXAxisRenderer.getPaintAxisLabels().setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        }
        return super.getFormattedValue(value, axis);
    }
}
