/*
 * Draws circular two-tone icons, optionally with a numbered badge at the lower right, and caches
 * each BitmapDrawable under a string key made from the hex colors and, for the badge variant, the
 * number. Both getUPLDrawable overloads build the key and look it up, and only on a miss call the
 * matching createUPL. That method fills each half-circle whose color is non-zero and then outlines
 * the whole circle in black.
 */
package com.solroren.sw.corelib.upl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.utils.BitmapDrawableCache;

public class UPLDrawableProviderRound {
    private final Context mContext;
    private final Resources mResources;
    private final BitmapDrawableCache<String> mCache;

    private final int mStrokeWidth;
    private final int mUplSize;
    private final int mCircTextSize;

    private final int mCenter;
    private final RectF mRectF;

    private static final Bitmap.Config UPL_BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    public UPLDrawableProviderRound(Context aContext) {
        mContext = aContext;
        mResources = mContext.getResources();
        mCache = new BitmapDrawableCache<>(1024);

        // One dp in pixels, truncated; it is also the inset of the circle from the bitmap edge.
        mStrokeWidth = (int) mResources.getDisplayMetrics().density;
        mUplSize = mResources.getDimensionPixelSize(R.dimen._upl_round_image_size);
        mCircTextSize = mResources.getDimensionPixelSize(R.dimen._upl_number_size);

        mCenter = mUplSize / 2;
        mRectF = new RectF(mStrokeWidth,
                mStrokeWidth,
                mUplSize - mStrokeWidth * 2,
                mUplSize - mStrokeWidth * 2);
    }

    /**
     * Empties the cache through evictAll, so the next request for any key redraws its bitmap.
     */
    public void cleanCache() {
        mCache.evictAll();
    }

    public Drawable getUPLDrawable(final int foreColor, final int backColor) {
        // When both colors are 0 there is nothing to draw, so null is returned and nothing is
        // cached.
        if (foreColor == 0 && backColor == 0)
            return null;

        final String key = createKey(foreColor, backColor);

        BitmapDrawable drawable = mCache.get(key);
        if (drawable == null) {
            Bitmap bmp = createUPL(foreColor, backColor);
            if (bmp != null) {
                drawable = new BitmapDrawable(mResources, bmp);
                mCache.put(key, drawable);
            }
        }
        return drawable;
    }

    public Drawable getUPLDrawable(final int foreColor, final int backColor, final Integer orderNum) {
        if (foreColor == 0 && backColor == 0)
            return null;
        // orderNum is unboxed here and in the check below, so it must not be null. Colors
        // 0xFFFF0000 and 0 with 3 give FFFF0000x0o3. With 0 the key is FFFF0000x0o0, cached apart
        // from the two-argument key FFFF0000x0 even though the picture is the same.
        final String key = createKey(foreColor, backColor, orderNum);

        BitmapDrawable drawable = mCache.get(key);
        if (drawable == null) {
            Bitmap bmp;
            if (orderNum > 0) {
                bmp = createUPL(foreColor, backColor, orderNum);
            } else {
                bmp = createUPL(foreColor, backColor);
            }

            if (bmp != null) {
                drawable = new BitmapDrawable(mResources, bmp);
                mCache.put(key, drawable);
            }
        }
        return drawable;
    }

    private Bitmap createUPL(final int backColor, final int foreColor) {
        Bitmap bmp = Bitmap.createBitmap(mUplSize, mUplSize, UPL_BITMAP_CONFIG);
        Paint paint = new Paint();
        Canvas cnv = new Canvas(bmp);
        paint.setDither(true);
        paint.setAntiAlias(true);
        // drawArc angles run clockwise from the positive x axis, so 90 to 270 is the left half and
        // 270 to 90 the right half. A 0 color leaves its half transparent.
        if (backColor != 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(backColor);
            cnv.drawArc(mRectF, 90, 180, true, paint);
        }

        if (foreColor != 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(foreColor);
            cnv.drawArc(mRectF, 270, 180, true, paint);
        }

        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(mStrokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        cnv.drawCircle(mCenter, mCenter, mCenter - mStrokeWidth, paint);
        return bmp;
    }

    private Bitmap createUPL(final int backColor, final int foreColor, final Integer orderNum) {
        // The bitmap is 1.5 times the circle size so the badge fits: with mUplSize 40 it is 60x60,
        // and the badge centred at (40, 40) with radius 20 reaches exactly to its edge.
        Bitmap bmp = Bitmap.createBitmap((mUplSize / 2) + mUplSize, (mUplSize / 2) + mUplSize,
                UPL_BITMAP_CONFIG);
        Paint paint = new Paint();
        Canvas cnv = new Canvas(bmp);
        paint.setDither(true);
        paint.setAntiAlias(true);
        if (backColor != 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(backColor);
            cnv.drawArc(mRectF, 90, 180, true, paint);
        }

        if (foreColor != 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(foreColor);
            cnv.drawArc(mRectF, 270, 180, true, paint);
        }
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(mStrokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        cnv.drawCircle(mCenter, mCenter, mCenter - mStrokeWidth, paint);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // The white badge disc is centred on the lower right corner of the circle's box. It is
        // drawn after the outline, so it covers part of it.
        cnv.drawCircle(mCenter + mCenter, mCenter + mCenter, mCenter, paint);

        paint.setColor(Color.BLACK);
        paint.setTextSize(mCircTextSize);
        drawText(cnv, paint, orderNum.toString());

        return bmp;
    }

    private void drawText(Canvas canvas, Paint paint, String text) {
        float textWidth = getTextWidth(text, paint) / 2f;
        float textHeight = getTextHeight(text, paint) / 2f;
        // The paint keeps its default left alignment, so x shifts left by half the measured width
        // and the baseline drops by half the glyph height. With mCenter 20, width 12 and height 10
        // give x 34 and y 45.
        float centerX = mCenter + (mCenter - textWidth);
        float centerY = mCenter + mCenter + textHeight;
        canvas.drawText(text, centerX, centerY, paint);
    }

    private float getTextWidth(String text, Paint paint) {
        return paint.measureText(text);
    }

    private int getTextHeight(String text, Paint paint) {
        if (text.equals("")) return 0;
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    private String createKey(final int foreColor, final int backColor) {
        return Integer.toHexString(foreColor).toUpperCase()
                + "x" + Integer.toHexString(backColor).toUpperCase();
    }

    private String createKey(final int foreColor, final int backColor, final int orderNum) {
        return Integer.toHexString(foreColor).toUpperCase()
                + "x" + Integer.toHexString(backColor).toUpperCase()
                + "o" + orderNum;
    }
}
