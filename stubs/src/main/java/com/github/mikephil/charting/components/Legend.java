// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend (JitPack only, not served): a form
// and label for each data set (or each stack label), laid out by the chart.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendForm { NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE }
    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }
    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }
    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    private LegendForm mForm = LegendForm.SQUARE;
    private float mFormSize = dp(8f);
    private float mXEntrySpace = dp(6f);
    private boolean mWordWrap;
    private float mMaxSizePercent = 0.95f;
    private LegendVerticalAlignment mVertical = LegendVerticalAlignment.BOTTOM;
    private LegendHorizontalAlignment mHorizontal = LegendHorizontalAlignment.LEFT;
    private LegendOrientation mOrientation = LegendOrientation.HORIZONTAL;

    public void setForm(LegendForm form) { mForm = form; }
    public LegendForm getForm() { return mForm; }
    /**
     * This stub stores pixels, so getFormSize and getXEntrySpace return pixels, unlike the
     * library, which keeps and returns these sizes in dp and converts them when drawing.
     */
    public void setFormSize(float dpSize) { mFormSize = dp(dpSize); }
    public float getFormSize() { return mFormSize; }
    public void setXEntrySpace(float dpSpace) { mXEntrySpace = dp(dpSpace); }
    public float getXEntrySpace() { return mXEntrySpace; }
    public void setWordWrapEnabled(boolean enabled) { mWordWrap = enabled; }
    public boolean isWordWrapEnabled() { return mWordWrap; }
    public void setMaxSizePercent(float fraction) { mMaxSizePercent = fraction; }
    public float getMaxSizePercent() { return mMaxSizePercent; }
    public void setVerticalAlignment(LegendVerticalAlignment a) { mVertical = a; }
    public LegendVerticalAlignment getVerticalAlignment() { return mVertical; }
    public void setHorizontalAlignment(LegendHorizontalAlignment a) { mHorizontal = a; }
    public LegendHorizontalAlignment getHorizontalAlignment() { return mHorizontal; }
    public void setOrientation(LegendOrientation o) { mOrientation = o; }
    public LegendOrientation getOrientation() { return mOrientation; }
}
