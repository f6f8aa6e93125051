// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.ComponentBase (JitPack only, not served):
// what every chart part has (shown or not, text colour and size, offsets). Sizes are given in dp.
package com.github.mikephil.charting.components;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;

public abstract class ComponentBase {
    protected boolean mEnabled = true;
    protected int mTextColor = Color.BLACK;
    protected float mTextSize = dp(10f);
    protected float mXOffset = dp(5f);
    protected float mYOffset = dp(5f);
    protected Typeface mTypeface;

    static float dp(float v) { return v * Resources.getSystem().getDisplayMetrics().density; }

    public void setEnabled(boolean enabled) { mEnabled = enabled; }
    public boolean isEnabled() { return mEnabled; }
    public void setTextColor(int color) { mTextColor = color; }
    public int getTextColor() { return mTextColor; }
    /** Size in dp, kept between 6 and 24. */
    public void setTextSize(float size) { mTextSize = dp(Math.max(6f, Math.min(24f, size))); }
    public float getTextSize() { return mTextSize; }
    public void setXOffset(float dp) { mXOffset = dp(dp); }
    public float getXOffset() { return mXOffset; }
    public void setYOffset(float dp) { mYOffset = dp(dp); }
    public float getYOffset() { return mYOffset; }
    public void setTypeface(Typeface typeface) { mTypeface = typeface; }
    public Typeface getTypeface() { return mTypeface; }
}
