// Stand-in for MPAndroidChart's com.github.mikephil.charting.renderer.BarChartRenderer (JitPack only, not served):
// draws every bar (stacked ones part by part, each part in its colour) and, where enabled, its value above it.
// Each bar goes through drawBar, which subclasses may change.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChartRenderer {
    protected final BarChart mChart;
    protected final ChartAnimator mAnimator;
    protected final ViewPortHandler mViewPortHandler;
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mShadowPaint = new Paint();
    protected final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChartRenderer(BarChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mChart = chart;
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
        mShadowPaint.setColor(Color.rgb(215, 215, 215));
        mValuePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void drawData(Canvas c) {
        BarData data = mChart.getBarData();
        Transformer t = mChart.getTransformer(null);
        float half = data.getBarWidth() / 2f;
        float phase = mAnimator.getPhaseY();
        c.save();
        c.clipRect(mViewPortHandler.getContentRect());
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                if (mChart.isDrawBarShadowEnabled()) {
                    RectF s = new RectF(t.xPixel(e.getX() - half), mViewPortHandler.contentTop(), t.xPixel(e.getX() + half), mViewPortHandler.contentBottom());
                    c.drawRect(s, mShadowPaint);
                }
                float[] parts = e.isStacked() ? e.getYVals() : new float[]{e.getY()};
                float base = 0;
                for (int k = 0; k < parts.length; k++) {
                    // Parts stack upward in order from zero, negatives included, whereas the
                    // library stacks negative parts downward from zero, apart from the positive
                    // ones.
                    RectF r = new RectF(e.getX() - half, (base + parts[k]) * phase, e.getX() + half, base * phase);
                    base += parts[k];
                    t.rectValueToPixel(r);
                    if (r.top > r.bottom) r.sort();
                    mRenderPaint.setColor(set.getColor(e.isStacked() ? k : i));
                    drawBar(c, r, mRenderPaint);
                }
            }
        }
        c.restore();
    }

    protected void drawBar(Canvas c, RectF bar, Paint paint) { c.drawRect(bar, paint); }

    public void drawValues(Canvas c) {
        BarData data = mChart.getBarData();
        // Ignores zoom, unlike the library, which compares the count with the maximum times the
        // view port's x scale.
        if (data.getEntryCount() >= mChart.getMaxVisibleCount()) return;
        Transformer t = mChart.getTransformer(null);
        for (IBarDataSet set : data.getDataSets()) {
            if (!set.isDrawValuesEnabled()) continue;
            mValuePaint.setTextSize(set.getValueTextSize());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                String text = data.getValueFormatter().getBarLabel(e);
                // A fixed colour, where the library uses each data set's value text colour.
                mValuePaint.setColor(Color.DKGRAY);
                c.drawText(text, t.xPixel(e.getX()), t.yPixel(e.getY() * mAnimator.getPhaseY()) - mValuePaint.descent() - 2, mValuePaint);
            }
        }
    }
}
