// Stand-in for MPAndroidChart's com.github.mikephil.charting.renderer.XAxisRenderer (JitPack only, not served): draws
// the x axis line, its grid lines and its labels (each label through drawLabel, which subclasses may change).
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRenderer {
    protected final ViewPortHandler mViewPortHandler;
    protected final XAxis mXAxis;
    protected final Transformer mTrans;
    protected final Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mAxisLinePaint = new Paint();
    protected final Paint mGridPaint = new Paint();

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mXAxis = xAxis;
        mTrans = trans;
        mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public Paint getPaintAxisLabels() { return mAxisLabelPaint; }

    /** Draws grid, line and labels for the x values from..to that are on screen. */
    public void renderAxis(Canvas c, float from, float to) {
        if (!mXAxis.isEnabled()) return;
        boolean top = mXAxis.getPosition() == XAxis.XAxisPosition.TOP || mXAxis.getPosition() == XAxis.XAxisPosition.TOP_INSIDE;
        float lineY = top ? mViewPortHandler.contentTop() : mViewPortHandler.contentBottom();
        float[] entries = mXAxis.computeEntries(from, to);
        if (mXAxis.isDrawGridLinesEnabled()) {
            mGridPaint.setColor(mXAxis.getGridColor());
            for (float v : entries) {
                float x = mTrans.xPixel(v);
                c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mGridPaint);
            }
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            mAxisLinePaint.setColor(mXAxis.getAxisLineColor());
            c.drawLine(mViewPortHandler.contentLeft(), lineY, mViewPortHandler.contentRight(), lineY, mAxisLinePaint);
        }
        if (!mXAxis.isDrawLabelsEnabled()) return;
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        if (mXAxis.getTypeface() != null) mAxisLabelPaint.setTypeface(mXAxis.getTypeface());
        float y = top ? lineY - mXAxis.getYOffset() : lineY + mXAxis.getYOffset() + mXAxis.getTextSize();
        for (float v : entries) {
            String label = mXAxis.getValueFormatter().getAxisLabel(v, mXAxis);
            if (label != null && !label.isEmpty()) drawLabel(c, label, mTrans.xPixel(v), y, v);
        }
    }

    /** Draws one label centred on x, its baseline at y; value is the axis value it stands for. */
    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, float value) {
        c.drawText(formattedLabel, x, y, mAxisLabelPaint);
    }
}
