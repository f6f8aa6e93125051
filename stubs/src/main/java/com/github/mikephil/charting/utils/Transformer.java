// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.Transformer (JitPack only, not served): maps chart
// values to pixels of the view port.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class Transformer {
    private final ViewPortHandler mViewPortHandler;
    private float mXMin, mXRange = 1, mYMin, mYRange = 1;

    public Transformer(ViewPortHandler viewPortHandler) { mViewPortHandler = viewPortHandler; }

    public void prepareMatrixValuePx(float xMin, float xRange, float yMin, float yRange) {
        mXMin = xMin;
        mXRange = xRange <= 0 ? 1 : xRange;
        mYMin = yMin;
        mYRange = yRange <= 0 ? 1 : yRange;
    }

    /**
     * Plain linear mapping over the content rectangle; the library's matrices also apply the view
     * port's zoom and pan.
     */
    public float xPixel(float x) { return mViewPortHandler.contentLeft() + (x - mXMin) / mXRange * mViewPortHandler.contentWidth(); }

    public float yPixel(float y) { return mViewPortHandler.contentBottom() - (y - mYMin) / mYRange * mViewPortHandler.contentHeight(); }

    /** Maps x,y pairs in place. */
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = xPixel(pts[i]);
            pts[i + 1] = yPixel(pts[i + 1]);
        }
    }

    public void rectValueToPixel(RectF r) {
        r.set(xPixel(r.left), yPixel(r.top), xPixel(r.right), yPixel(r.bottom));
    }
}
