/*
 * Renders a list of highlight items as a badge bitmap: a rounded body with a pointed bottom in the
 * first item's color, then one chevron stripe for each further item, stacked below the point.
 * Sizes come from dimension resources read once in the constructor. Finished drawables are cached
 * under a key built from the item colors and the optional order number, so getUPLDrawable draws
 * only on a cache miss.
 */
package com.solroren.sw.corelib.upl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.upl.UPLHilightProvider.UPLHilightItem;
import com.solroren.sw.corelib.utils.BitmapDrawableCache;

import java.util.List;

public class UPLDrawableProviderPentagon {
    private final Context mContext;
    private final Resources mResources;
    private final BitmapDrawableCache<String> mCache;

    private final int mStrokeWidth;
    private final int mUplSize;
    private final int mH;
    private final int mTextSize;
    private final int mThickness;
    private final int mRadius;
    private final RectF mRectF;

    private static final Bitmap.Config UPL_BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    public UPLDrawableProviderPentagon(Context aContext) {
        mContext = aContext;
        mResources = mContext.getResources();
        mCache = new BitmapDrawableCache<>(1024);

        // One dp in pixels, truncated; at density 2.75 the stroke is 2 px.
        mStrokeWidth = (int) mResources.getDisplayMetrics().density;
        mUplSize = mResources.getDimensionPixelSize(R.dimen._upl_pentagon_image_size);
        mH = mResources.getDimensionPixelSize(R.dimen._upl_pentagon_image_h);
        mTextSize = mResources.getDimensionPixelSize(R.dimen._upl_pentagon_number_size);
        mThickness = mResources.getDimensionPixelSize(R.dimen._upl_pentagon_line_thickness);
        mRadius = mResources.getDimensionPixelSize(R.dimen._upl_pentagon_radius);
        mRectF = new RectF(mStrokeWidth,
                mStrokeWidth,
                mUplSize - mStrokeWidth,
                mUplSize - mStrokeWidth - mH);
    }

    public Drawable getUPLDrawable(final boolean useOrder, final List<UPLHilightItem> list) {
        // An empty list yields null and nothing is cached.
        if (list.size() == 0)
            return null;

        String key = createKey(useOrder, list);
        BitmapDrawable drawable = mCache.get(key);
        if (drawable == null) {
            Bitmap bmp = createUPL(useOrder, list);
            if (bmp != null) {
                drawable = new BitmapDrawable(mResources, bmp);
                mCache.put(key, drawable);
            }
        }
        return drawable;
    }

    private int getTextHeight(String text, Paint paint) {
        if (text.equals(""))
            return 0;

        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    private Bitmap createUPL(final boolean useOrder, final List<UPLHilightItem> list) {
        int size = list.size();
        // Each item after the first adds 2 * mThickness of height: size 40, thickness 3 and three
        // items give 40 + 3*2*2 = 52 px.
        Bitmap bmp = Bitmap.createBitmap(mUplSize,
                mUplSize + (mThickness * 2 * (size - 1)),
                UPL_BITMAP_CONFIG);
        Canvas cnv = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(list.get(0).foreColor);
        paint.setStrokeWidth(mStrokeWidth);
        paint.setDither(true);
        paint.setAntiAlias(true);
        cnv.drawRoundRect(mRectF, mRadius, mRadius, paint);

        Path path = new Path();
        // Starts 2*mH above the bottom inset, runs down mH, slants to the bottom centre and back
        // up to the right edge. It overlaps the last mH of the rounded rectangle, so the lower
        // corners come out square wherever mRadius does not exceed mH.
        path.moveTo(mStrokeWidth, mUplSize - mStrokeWidth - 2 * mH);
        path.rLineTo(0, mH);
        path.rLineTo(mUplSize / 2f - mStrokeWidth, mH);
        path.rLineTo(mUplSize / 2f - mStrokeWidth, -mH);
        path.rLineTo(0, -mH);
        path.close();
        cnv.drawPath(path, paint);

        int order = list.get(0).sortOrder;
        // The number is drawn only when ordering is requested and the first item's sortOrder is
        // positive. Its baseline sits half a text height below the body's middle, (mUplSize - mH)
        // / 2, which centres the digits vertically.
        if (useOrder && order > 0) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(mTextSize);
            paint.setTextAlign(Paint.Align.CENTER);

            String orderStr = Integer.toString(order);
            cnv.drawText(orderStr,
                    mUplSize / 2,
                    (mUplSize + getTextHeight(orderStr, paint) - mH) / 2,
                    paint);
        }

        for (int i = 1; i < size; i++) {
            paint.setColor(list.get(i).foreColor);
            path.reset();
            // Stripe i begins mThickness*(2i-1) below the body's side edge, leaving a gap of one
            // thickness before each stripe. The last tip lands on the bitmap bottom: with size 40,
            // thickness 3 and i = 2 it reaches 40 - mH + 9 + mH + 3 = 52.
            path.moveTo(mStrokeWidth, mUplSize - mH + mThickness * (2 * i - 1));
            path.rLineTo(mUplSize / 2f - mStrokeWidth, mH);
            path.rLineTo(mUplSize / 2f - mStrokeWidth, -mH);
            path.rLineTo(0, mThickness);
            path.rLineTo(-(mUplSize / 2f - mStrokeWidth), mH);
            path.rLineTo(-(mUplSize / 2f - mStrokeWidth), -mH);
            path.close();
            cnv.drawPath(path, paint);
        }

        return bmp;
    }

    private String createKey(final boolean useOrder, final java.util.List<UPLHilightProvider.UPLHilightItem> list) {
        StringBuilder key = new StringBuilder();

        // Colors 0xFFFF0000 and 0xFF00FF00 with useOrder and sortOrder 2 give FFFF0000xFF00FF00x2.
        // Without useOrder the suffix is 0, so lists that differ only in sortOrder share one
        // drawable when no number is shown.
        for (int i = 0; i < list.size(); i++) {
            key.append(Integer.toHexString(list.get(i).foreColor).toUpperCase());
            key.append("x");
        }

        key.append(useOrder ? Integer.toString(list.get(0).sortOrder)
                : Integer.toString(0));

        return key.toString();
    }
}
