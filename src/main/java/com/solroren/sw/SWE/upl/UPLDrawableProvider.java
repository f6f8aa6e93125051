/*
 * Builds 100×5 bitmaps split into a left half filled with cF and a right half filled with cB, each
 * outlined in white, and caches the drawables by a color key. getUPLDrawable returns null when
 * both colors are 0, and otherwise draws only on a cache miss. A color of 0 leaves its half
 * transparent. cleanCache empties the cache so that later calls redraw.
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

public class UPLDrawableProvider {

	private static final Bitmap.Config UPL_BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
	private static final int UPL_WIDTH = 100;
	private static final int UPL_HEIGHT = 5;
	/**
	 * center is 50, so rectCF covers x 0–50 and rectCB covers x 50–100.
	 */
	private static final int center = UPL_WIDTH / 2;
	private static final int RECT_HI_COLOR = Color.WHITE;

	private Context mContext;
	private Resources mResources;
	private BitmapDrawableCache<String> mCache;

	private static final Rect rectCF = new Rect(0, 0, center, 5);
	private static final Rect rectCB = new Rect(center, 0, center * 2, 5);

	public UPLDrawableProvider(Context context) {
		mContext = context;
		mResources = mContext.getResources();
		mCache = new BitmapDrawableCache<String>(1024);
	}

	public void cleanCache() {
		mCache.evictAll();
	}

	public Drawable getUPLDrawable(int cF, int cB) {
		String key;
		Bitmap newUPLBitmap;
		BitmapDrawable result = null;

		// With both colors 0 there is nothing to draw, so no drawable is built or cached.
		if (cF == 0 && cB == 0) {
			return null;
		} else {
			key = createKey(cF, cB);
			result = mCache.get(key);

			if (result == null) {
				newUPLBitmap = createUPL(cF, cB);
				if (newUPLBitmap != null) {
					result = new BitmapDrawable(mResources, newUPLBitmap);
					mCache.put(key, result);
				} 
			}
		}

		return result;
	}
	
	private Bitmap createUPL(int cF, int cB) {
		Bitmap bmp = Bitmap.createBitmap(UPL_WIDTH, UPL_HEIGHT, UPL_BITMAP_CONFIG);
		Paint paint = new Paint();
		Canvas canvas = new Canvas(bmp);

		paint.setDither(true);
		paint.setAntiAlias(true);
		if (cF != 0) {
			// Fill part
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(cF);
			canvas.drawRect(rectCF, paint);

			// Stroke part
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(RECT_HI_COLOR);
			canvas.drawRect(rectCF, paint);
		}
		if (cB != 0) {
			// Fill part
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(cB);
			canvas.drawRect(rectCB, paint);

			// Stroke part
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(RECT_HI_COLOR);
			canvas.drawRect(rectCB, paint);
		}
		return bmp;
	}

	private String createKey(int cF, int cB) {
		// The key is the two colors as upper-case hex. For example, cF=0xFFFF0000 and cB=0 give
		// "FFFF0000x0".
		return Integer.toHexString(cF).toUpperCase() + "x" + Integer.toHexString(cB).toUpperCase();
	}
}
