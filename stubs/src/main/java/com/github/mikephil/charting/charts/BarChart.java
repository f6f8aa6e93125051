// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.BarChart (JitPack only, not served): a view that
// draws its bar data between a left y axis and the x axis, with grid, values and legend. It shows a window of the x
// range (zoom, visible range, moveViewToX, or dragging sideways) and animates bars growing (animateY).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

public class BarChart extends View {
    private final Description mDescription = new Description();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    /**
     * The right axis is kept for its settings, but onDraw never draws it, while MPAndroidChart
     * draws the right axis whenever it is enabled.
     */
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend mLegend = new Legend();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Transformer mTransformer = new Transformer(mViewPortHandler);
    private final ChartAnimator mAnimator = new ChartAnimator(a -> postInvalidateOnAnimation());
    private BarChartRenderer mRenderer = new BarChartRenderer(this, mAnimator, mViewPortHandler);
    private XAxisRenderer mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mTransformer);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData mData;
    private String mNoDataText = "No chart data available.";
    private int mMaxVisibleCount = 100;
    private boolean mDrawBarShadow;
    private boolean mDrawGridBackground;
    private boolean mFitBars;
    private boolean mScaleXEnabled = true;
    private final float[] mExtraOffsets = new float[4];
    private float mScaleX = 1f;
    private Float mViewX;
    private float mXMin, mXMax;
    private float mLastTouchX;

    public BarChart(Context context) { super(context); }

    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public BarChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public Description getDescription() { return mDescription; }
    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public Legend getLegend() { return mLegend; }
    public ChartAnimator getAnimator() { return mAnimator; }
    public ViewPortHandler getViewPortHandler() { return mViewPortHandler; }
    /**
     * Both axis dependencies get the same transformer here, while MPAndroidChart returns a
     * separate transformer for the left and the right axis.
     */
    public Transformer getTransformer(YAxis.AxisDependency which) { return mTransformer; }
    public XAxisRenderer getRendererXAxis() { return mXAxisRenderer; }
    public void setXAxisRenderer(XAxisRenderer renderer) { mXAxisRenderer = renderer; }
    public void setRenderer(BarChartRenderer renderer) { mRenderer = renderer; }
    public BarData getBarData() { return mData; }
    public void setData(BarData data) { mData = data; invalidate(); }
    public void setNoDataText(String text) { mNoDataText = text; }
    public void setMaxVisibleValueCount(int count) { mMaxVisibleCount = count; }
    public int getMaxVisibleCount() { return mMaxVisibleCount; }
    /**
     * Ignored here; in MPAndroidChart it makes a pinch scale both axes together.
     */
    public void setPinchZoom(boolean enabled) {}
    public void setScaleXEnabled(boolean enabled) { mScaleXEnabled = enabled; }
    /**
     * Ignored here, since this stub never scales y; in MPAndroidChart it turns vertical zooming on
     * or off.
     */
    public void setScaleYEnabled(boolean enabled) {}
    public void setDrawBarShadow(boolean enabled) { mDrawBarShadow = enabled; }
    public boolean isDrawBarShadowEnabled() { return mDrawBarShadow; }
    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }
    public void setFitBars(boolean enabled) { mFitBars = enabled; }
    /** Extra room around the chart, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        float d = getResources().getDisplayMetrics().density;
        mExtraOffsets[0] = left * d; mExtraOffsets[1] = top * d; mExtraOffsets[2] = right * d; mExtraOffsets[3] = bottom * d;
    }
    public void animateY(int durationMillis) { mAnimator.animateY(durationMillis); }

    public void groupBars(float fromX, float groupSpace, float barSpace) {
        // Without data this returns quietly, while MPAndroidChart throws a RuntimeException.
        if (mData == null) return;
        mData.groupBars(fromX, groupSpace, barSpace);
        invalidate();
    }

    /** Shows only maxXRange units of x at a time. */
    public void setVisibleXRange(float minXRange, float maxXRange) {
        // minXRange is ignored here; MPAndroidChart also uses it to limit how far the chart may be
        // zoomed in.
        computeXRange();
        if (maxXRange > 0) mScaleX = Math.max(1f, (mXMax - mXMin) / maxXRange);
        invalidate();
    }

    public void zoom(float scaleX, float scaleY, float x, float y) {
        // Only scaleX is used, with no upper limit, and the y scale and the point x, y are
        // ignored, unlike MPAndroidChart, which zooms both axes about that point.
        mScaleX = Math.max(1f, mScaleX * scaleX);
        invalidate();
    }

    /** Puts x at the left edge of the shown window. */
    public void moveViewToX(float xValue) {
        mViewX = xValue;
        invalidate();
    }

    public float getHighestVisibleX() {
        computeXRange();
        return visibleFrom() + visibleWidth();
    }

    private void computeXRange() {
        float[] b = mData == null ? null : mData.getBounds();
        float pad = mFitBars && mData != null ? mData.getBarWidth() / 2f : 0.5f;
        mXMin = mXAxis.getAxisMinimum(b == null ? 0 : b[0] - pad);
        mXMax = mXAxis.getAxisMaximum(b == null ? 1 : b[1] + pad);
    }

    private float visibleWidth() { return (mXMax - mXMin) / mScaleX; }

    private float visibleFrom() {
        float from = mViewX == null ? mXMin : mViewX;
        return Math.max(mXMin, Math.min(mXMax - visibleWidth(), from));
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setTextAlign(Paint.Align.CENTER);
        if (mData == null || mData.getEntryCount() == 0) {
            mPaint.setColor(Color.rgb(247, 189, 51));
            mPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
            canvas.drawText(mNoDataText == null ? "" : mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        computeXRange();
        float[] b = mData.getBounds();
        float yMin = mAxisLeft.getAxisMinimum(Math.min(0, b[2]));
        float yMax = mAxisLeft.getAxisMaximum(b[3] + (b[3] - Math.min(0, b[2])) * mAxisLeft.getSpaceTop() / 100f);
        if (yMax <= yMin) yMax = yMin + 1;

        List<String[]> legend = legendEntries();
        mPaint.setTextSize(mLegend.getTextSize());
        float legendHeight = mLegend.isEnabled() && !legend.isEmpty() ? legendLines(legend, getWidth()) * mLegend.getTextSize() * 1.5f : 0;
        legendHeight = Math.min(legendHeight, getHeight() * mLegend.getMaxSizePercent());
        float[] yLabels = mAxisLeft.computeEntries(yMin, yMax);
        mPaint.setTextSize(mAxisLeft.getTextSize());
        float yLabelWidth = 0;
        if (mAxisLeft.isEnabled()) for (float v : yLabels) yLabelWidth = Math.max(yLabelWidth, mPaint.measureText(mAxisLeft.getValueFormatter().getAxisLabel(v, mAxisLeft)));
        boolean xBottom = mXAxis.getPosition() != XAxis.XAxisPosition.TOP;
        float xLabels = mXAxis.isEnabled() ? mXAxis.getTextSize() + mXAxis.getYOffset() * 2 : 0;
        mViewPortHandler.setContentRect(getPaddingLeft() + mExtraOffsets[0] + (yLabelWidth > 0 ? yLabelWidth + mAxisLeft.getXOffset() * 2 : 0),
                getPaddingTop() + mExtraOffsets[1] + (xBottom ? mAxisLeft.getTextSize() / 2 : xLabels),
                getWidth() - getPaddingRight() - mExtraOffsets[2] - mAxisLeft.getTextSize(),
                getHeight() - getPaddingBottom() - mExtraOffsets[3] - legendHeight - (xBottom ? xLabels : mAxisLeft.getTextSize() / 2));
        float from = visibleFrom();
        mTransformer.prepareMatrixValuePx(from, visibleWidth(), yMin, yMax - yMin);

        if (mDrawGridBackground) {
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mViewPortHandler.getContentRect(), mPaint);
        }
        if (mAxisLeft.isEnabled()) {
            for (float v : yLabels) {
                float y = mTransformer.yPixel(v);
                if (mAxisLeft.isDrawGridLinesEnabled() && (v != 0 || !mAxisLeft.isDrawZeroLineEnabled())) {
                    mPaint.setColor(mAxisLeft.getGridColor());
                    canvas.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mPaint);
                }
                mPaint.setColor(mAxisLeft.getTextColor());
                mPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(mAxisLeft.getValueFormatter().getAxisLabel(v, mAxisLeft),
                        mViewPortHandler.contentLeft() - mAxisLeft.getXOffset(), y + mAxisLeft.getTextSize() / 3, mPaint);
            }
            if (mAxisLeft.isDrawZeroLineEnabled()) {
                mPaint.setColor(mAxisLeft.getAxisLineColor());
                canvas.drawLine(mViewPortHandler.contentLeft(), mTransformer.yPixel(0), mViewPortHandler.contentRight(), mTransformer.yPixel(0), mPaint);
            }
            if (mAxisLeft.isDrawAxisLineEnabled()) {
                mPaint.setColor(mAxisLeft.getAxisLineColor());
                canvas.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(), mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(), mPaint);
            }
        }
        mRenderer.drawData(canvas);
        mXAxisRenderer.renderAxis(canvas, from, from + visibleWidth());
        mRenderer.drawValues(canvas);
        if (legendHeight > 0) drawLegend(canvas, legend, getHeight() - getPaddingBottom() - mExtraOffsets[3] - legendHeight);
        if (mDescription.isEnabled() && !mDescription.getText().isEmpty()) {
            mPaint.setColor(mDescription.getTextColor());
            mPaint.setTextSize(mDescription.getTextSize());
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), getWidth() - mDescription.getXOffset(), getHeight() - mDescription.getYOffset(), mPaint);
        }
    }

    /** {label, colour} for each set, or for each stack label of a stacked set. */
    private List<String[]> legendEntries() {
        List<String[]> entries = new ArrayList<>();
        for (IBarDataSet set : mData.getDataSets()) {
            String[] stack = set.getStackLabels();
            if (set.isStacked() && stack.length > 0) {
                for (int k = 0; k < stack.length; k++) entries.add(new String[]{stack[k], String.valueOf(set.getColor(k))});
            } else if (set.getLabel() != null) {
                entries.add(new String[]{set.getLabel(), String.valueOf(set.getColor(0))});
            }
        }
        return entries;
    }

    private float entryWidth(String[] e) { return mLegend.getFormSize() * 1.5f + mPaint.measureText(e[0]) + mLegend.getXEntrySpace(); }

    private int legendLines(List<String[]> entries, float width) {
        int lines = 1;
        float x = 0;
        for (String[] e : entries) {
            float w = entryWidth(e);
            if (mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL || (mLegend.isWordWrapEnabled() && x > 0 && x + w > width)) {
                if (x > 0) lines++;
                x = 0;
            }
            x += w;
        }
        return lines;
    }

    private void drawLegend(Canvas canvas, List<String[]> entries, float top) {
        mPaint.setTextSize(mLegend.getTextSize());
        mPaint.setTextAlign(Paint.Align.LEFT);
        float lineHeight = mLegend.getTextSize() * 1.5f;
        List<List<String[]>> lines = new ArrayList<>();
        List<String[]> line = new ArrayList<>();
        float x = 0;
        for (String[] e : entries) {
            float w = entryWidth(e);
            if (!line.isEmpty() && (mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL || (mLegend.isWordWrapEnabled() && x + w > getWidth()))) {
                lines.add(line);
                line = new ArrayList<>();
                x = 0;
            }
            line.add(e);
            x += w;
        }
        lines.add(line);
        float y = top + lineHeight;
        for (List<String[]> l : lines) {
            float lineWidth = 0;
            for (String[] e : l) lineWidth += entryWidth(e);
            float left = mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.CENTER ? (getWidth() - lineWidth) / 2
                    : mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT ? getWidth() - lineWidth : mLegend.getXOffset();
            for (String[] e : l) {
                float s = mLegend.getFormSize();
                mPaint.setColor(Integer.parseInt(e[1]));
                if (mLegend.getForm() == Legend.LegendForm.CIRCLE) canvas.drawCircle(left + s / 2, y - s / 2, s / 2, mPaint);
                else if (mLegend.getForm() != Legend.LegendForm.NONE && mLegend.getForm() != Legend.LegendForm.EMPTY) canvas.drawRect(left, y - s, left + s, y, mPaint);
                mPaint.setColor(mLegend.getTextColor());
                canvas.drawText(e[0], left + s * 1.5f, y, mPaint);
                left += entryWidth(e);
            }
            y += lineHeight;
        }
    }

    @Override public boolean onTouchEvent(MotionEvent ev) {
        // Touch only drags the window sideways once zoomed past 1, whereas MPAndroidChart's touch
        // handling also does pinch zoom, double-tap zoom, fling and tap highlighting.
        if (mScaleX <= 1f) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchX = ev.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float unitsPerPixel = visibleWidth() / Math.max(1f, mViewPortHandler.contentWidth());
                mViewX = visibleFrom() - (ev.getX() - mLastTouchX) * unitsPerPixel;
                mLastTouchX = ev.getX();
                invalidate();
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
