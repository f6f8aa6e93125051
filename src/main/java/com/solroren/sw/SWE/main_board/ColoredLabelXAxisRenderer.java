package com.solroren.sw.SWE.main_board;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Draws each x-axis label in its own colour: the label of axis value i takes colors.get(i); values
 * outside the list keep the axis text colour.
 */
public class ColoredLabelXAxisRenderer extends XAxisRenderer {
    private final List<Integer> mColors;

    public ColoredLabelXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans, List<Integer> colors) {
        super(viewPortHandler, xAxis, trans);
        mColors = colors;
    }

    @Override
    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, float value) {
        int index = Math.round(value);
        mAxisLabelPaint.setColor(index >= 0 && index < mColors.size() ? mColors.get(index) : mXAxis.getTextColor());
        super.drawLabel(c, formattedLabel, x, y, value);
    }
}
