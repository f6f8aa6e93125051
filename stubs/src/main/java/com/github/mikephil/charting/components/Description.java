// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description (JitPack only, not served): a
// text drawn at the chart's bottom right.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String mText = "";

    public void setText(String text) { mText = text == null ? "" : text; }
    public String getText() { return mText; }
}
