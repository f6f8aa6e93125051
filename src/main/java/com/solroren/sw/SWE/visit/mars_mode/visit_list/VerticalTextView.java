/*
 * Draws the view's text rotated so it reads from bottom to top along a vertical line near the
 * right edge. onDraw replaces the normal TextView drawing and does not call super.
 */
package com.solroren.sw.SWE.visit.mars_mode.visit_list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class VerticalTextView extends AppCompatTextView {
    public VerticalTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the default color is used, so state-dependent text colors such as pressed or
        // disabled are not applied.
        int textColor = getTextColors().getDefaultColor();
        int paddingBottom = getPaddingBottom();
        int paddingTop = getPaddingTop();

        int canvasWidth = getWidth();
        int canvasHeight = getHeight();

        TextPaint tp = getPaint();
        tp.setColor(textColor);

        final int KOEFF = 11;
        // The line sits at 9/11 of the width; for example, a width of 110 gives X = 90.
        float X = (canvasWidth * (KOEFF - 2.0F)) / KOEFF;

        Rect rect = new Rect();

        // The text's horizontal pixel width becomes its length along the vertical path, which is
        // what the centering below uses.
        getPaint().getTextBounds(getText().toString(), 0, getText().toString().length(), rect);

        int textWidth = rect.width();


        // draw text bottom-to-top along a vertical line centered in the available space
        Path path = new Path();
        float availableHeight = canvasHeight - paddingBottom - paddingTop;
        // With X = 90, availableHeight 200 and textWidth 100, the path starts at
        // (90, 150).
        path.moveTo(
                X,
                availableHeight - (availableHeight - textWidth) / 2.0F);
        path.lineTo(X, paddingTop);

        // Both offsets are zero, so drawing starts at the lower point of the path with the path as
        // the baseline.
        canvas.drawTextOnPath(getText().toString(), path, 0, 0, tp);
    }
}
