/*
 * Sets the text to the largest pixel size from 20 to 150 that still fits the view's padded height
 * when wrapped to its padded width. onSizeChanged passes the current text and the new size to
 * resizeText. resizeText measures trial sizes on a separate copy of the paint, so the shown text
 * is not changed until the final size is applied.
 */
package com.solroren.sw.SWE.calculator;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class CalculatorAutoSizeTextView extends TextView {

    private static final int MAX_TEXT_SIZE = 150;
    private static final int MIN_TEXT_SIZE = 20;

    private TextPaint mTestPaint;

    public CalculatorAutoSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        mTestPaint = new TextPaint(getPaint());
    }

    private void resizeText(CharSequence text, int width, int height) {
        // A width or height of zero or less means the view is not measured yet, so the current
        // text size is left as it is.
        if (width <= 0 || height <= 0) {
            return;
        }

        int availableWidth = width - getPaddingLeft() - getPaddingRight();
        int availableHeight = height - getPaddingTop() - getPaddingBottom();

        int minSize = MIN_TEXT_SIZE;
        int maxSize = MAX_TEXT_SIZE;
        int middleSize;
        // This is a binary search in which minSize is the last size found to fit. For example, it
        // tests 85 in the range 20..150 and then halves toward it. The loop stops once the bounds
        // are 2 or less apart, so the result can be up to 2 px below the true largest fit. If
        // nothing fits, the result stays at 20.
        while (maxSize - minSize > 2) {
            middleSize = minSize + (maxSize - minSize) / 2;
            mTestPaint.setTextSize(middleSize);
            StaticLayout layout = new StaticLayout(text, mTestPaint, availableWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

            if (layout.getHeight() <= availableHeight) {
                minSize = middleSize;
            } else {
                maxSize = middleSize;
            }
        }

        middleSize = minSize;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, middleSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The text size is recomputed only here, when the width or height changes.
        if (w != oldw || h != oldh) {
            resizeText(getText(), w, h);
        }
    }
}
