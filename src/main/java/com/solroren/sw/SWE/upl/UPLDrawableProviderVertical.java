/*
 * Renders a narrow vertical colour strip for a pair of colours and caches it as a drawable. The
 * constructor converts the strip size from density-independent units to pixels and splits the
 * strip into a top half for the fore colour and a bottom half for the back colour. getUPLDrawable
 * builds a key from the two colours and returns the cached drawable if there is one; otherwise
 * createUPL draws a new bitmap, which is wrapped and stored.
 */
package com.solroren.sw.SWE.upl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.solroren.sw.SWE.utils.BitmapDrawableCache;

public class UPLDrawableProviderVertical {
    private static final Bitmap.Config UPL_BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    private static final int RECT_HI_COLOR = Color.WHITE;
    private static final int UPL_WIDTH = 3;
    private static final int UPL_HEIGHT = 30;

    private final int mUplWidth;
    private final int mUplHeight;
    private final int mCenter;
    private final Rect mRectCF;
    private final Rect mRectCB;

    private final BitmapDrawableCache<String> mCache;
    private final Context mContext;
    private final Resources mResources;

    public UPLDrawableProviderVertical(Context context) {
        mContext = context;
        mResources = mContext.getResources();

        mCache = new BitmapDrawableCache<>(1024);

        // The cast truncates: at density 1.5 the width is 4 (from 4.5) and the height 45, so
        // mCenter is 22, the top rect spans rows 0 to 22 and the bottom rect rows 22 to 45.
        mUplWidth = (int) (UPL_WIDTH * mResources.getDisplayMetrics().density);
        mUplHeight = (int) (UPL_HEIGHT * mResources.getDisplayMetrics().density);
        mCenter = mUplHeight / 2;

        mRectCF = new Rect(0, 0, mUplWidth, mCenter);
        mRectCB = new Rect(0, mCenter, mUplWidth, mUplHeight);
    }

    public void cleanCache() {
        mCache.evictAll();
    }

    public Drawable getUPLDrawable(int cF, int cB) {
        // A zero colour means that half stays empty, so with both zero there is nothing to draw
        // and callers get null instead of a blank strip.
        if (cF == 0 && cB == 0)
            return null;

        String key = createKey(cF, cB);
        BitmapDrawable dr = mCache.get(key);
        if (dr == null) {
            Bitmap bitmap = createUPL(cF, cB);

            if (bitmap != null) {
                dr = new BitmapDrawable(mResources, bitmap);
                mCache.put(key, dr);
            }
        }
        return dr;
    }

    private Bitmap createUPL(int cF, int cB) {
        Bitmap bitmap = Bitmap.createBitmap(mUplWidth, mUplHeight, UPL_BITMAP_CONFIG);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(bitmap);

        paint.setDither(true);
        paint.setAntiAlias(true);

        if (cF != 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(cF);
            canvas.drawRect(mRectCF, paint);

            // The white outline is drawn over the fill using the same rect, framing each coloured
            // half; a half whose colour is zero gets neither fill nor outline and stays
            // transparent.
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(RECT_HI_COLOR);
            canvas.drawRect(mRectCF, paint);
        }
        if (cB != 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(cB);
            canvas.drawRect(mRectCB, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(RECT_HI_COLOR);
            canvas.drawRect(mRectCB, paint);
        }
        return bitmap;
    }

    private String createKey(int cF, int cB) {
        // Hex digits never contain x, so each colour pair maps to its own key, e.g. 0xFFFF0000 and
        // 0 give FFFF0000x0.
        return Integer.toHexString(cF).toUpperCase() + "x" + Integer.toHexString(cB).toUpperCase();
    }
}
