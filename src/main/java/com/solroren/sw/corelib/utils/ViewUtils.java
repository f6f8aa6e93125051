/*
 * Helpers that estimate text line count and test whether a view is on screen.
 */
package com.solroren.sw.corelib.utils;

import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Helper class to provide some util functions for {@link android.view.View}
 */
public class ViewUtils {
    public static int getTextViewLineCount(String text, float textSize, int maxWidth) {
        Rect bounds = new Rect();
        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        // Estimated from total pixel width alone: width 250 in maxWidth 100 gives ceil(2.5) = 3;
        // empty text gives 0.
        return (int) Math.ceil((float) bounds.width() / maxWidth);
    }

    public static boolean isVisible(View view) {
        if (view == null || !view.isShown())
            return false;

        final Rect actualPosition = new Rect();
        view.getGlobalVisibleRect(actualPosition);
        DisplayMetrics displayMetrics = view.getResources().getDisplayMetrics();
        Rect screen = new Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);

        // True when the view and its ancestors are shown and its visible rectangle overlaps the
        // display's pixel bounds.
        return actualPosition.intersect(screen);
    }
}
