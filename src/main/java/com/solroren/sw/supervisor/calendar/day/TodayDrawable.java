/*
 * Keeps the day of month as text and draws it centred in its bounds with one bold, centre-aligned
 * paint; setDayOfMonth changes the text and asks for a redraw.
 */
package com.solroren.sw.supervisor.calendar.day;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Draws the day of month in the middle of the "today" action bar icon (the day layer of
 * svm_today_icon).
 */
public class TodayDrawable extends Drawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mTextBounds = new Rect();
    /**
     * Shown until setDayOfMonth is called.
     */
    private String mDayOfMonth = "1";

    public TodayDrawable(Context context) {
        mPaint.setColor(0xFF777777);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDayOfMonth(int day) {
        mDayOfMonth = Integer.toString(day);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        mPaint.getTextBounds(mDayOfMonth, 0, mDayOfMonth.length(), mTextBounds);
        Rect bounds = getBounds();
        int textHeight = mTextBounds.bottom - mTextBounds.top;
        // The baseline sits half the text height below the centre: bounds centre 24 and text
        // height 10 give baseline 29.
        canvas.drawText(mDayOfMonth, bounds.exactCenterX(), bounds.centerY() + textHeight / 2f, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Translucent, since only the digits are painted.
        return PixelFormat.TRANSLUCENT;
    }
}
