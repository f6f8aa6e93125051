/*
 * Replaces the library's flat bar fill, so every bar of the chart is drawn as a rounded rectangle.
 * All other drawing stays with the inherited BarChartRenderer.
 */
package com.solroren.sw.SWE.main_board;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws the visits/orders bars with round ends: the corner radius is half the bar's width.
 */
public class BarChardCircledRenderer extends BarChartRenderer {

    public BarChardCircledRenderer(BarChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    protected void drawBar(Canvas c, RectF bar, Paint paint) {
        // For a bar 24 px wide the radius is 12, so both short ends become full semicircles
        // whenever the bar is at least as tall as it is wide.
        float radius = bar.width() / 2f;
        c.drawRoundRect(bar, radius, radius, paint);
    }
}
