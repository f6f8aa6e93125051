/*
 * Renders round badges with a left half in cF and a right half in cB inside a black circle
 * outline, and caches the drawables by colors and order. The numbered variant also adds a white
 * disc holding the order number at the lower right. Both getUPLDrawable variants return null when
 * both colors are 0 and draw only on a cache miss. The three-argument variant draws the numbered
 * badge only for an order above 0, on a larger bitmap. Otherwise it draws the plain badge but
 * still caches it under the order-specific key. cleanCache drops every cached drawable.
 */
package com.solroren.sw.SWE.upl;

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

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.BitmapDrawableCache;

public class UPLDrawableProviderRound {

	private static final Bitmap.Config UPL_BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
	private final Context mContext;
	private final Resources mResources;
	private final BitmapDrawableCache<String> mCache;
	private final RectF mRectF;
	private final int mStrokeWidth;
	private final int mUplSize;
	private final int mCircTextSize;
	private final int mCenter;
	
	public UPLDrawableProviderRound(Context context) {
		mContext = context;
		mResources = mContext.getResources();
		mCache = new BitmapDrawableCache<String>(1024);
		mStrokeWidth = (int) mResources.getDisplayMetrics().density;
		mUplSize = mResources.getDimensionPixelSize(R.dimen._upl_round_image_size);
		mCircTextSize = mResources.getDimensionPixelSize(R.dimen._upl_number_size);
		// Serves as both the circle center and the outline radius base for the plain badge.
		mCenter = mUplSize / 2;
		mRectF = new RectF(mStrokeWidth, mStrokeWidth, mUplSize - mStrokeWidth * 2, mUplSize - mStrokeWidth * 2);
	}

	public void cleanCache() {
		mCache.evictAll();
	}

	public Drawable getUPLDrawable(int cF, int cB) {
		String key;
		Bitmap newUPLBitmap;
		BitmapDrawable result = null;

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

	public Drawable getUPLDrawable(int cF, int cB, Integer order) {
		String key;
		Bitmap newUPLBitmap;
		BitmapDrawable result = null;

		if (cF == 0 && cB == 0) {
			return null;
		} else {
			// order is unboxed into createKey's int parameter, so it must not be null.
			key = createKey(cF, cB, order);
			result = mCache.get(key);

			if (result == null) {
				if (order > 0) {
					newUPLBitmap = createUPL(cF, cB, order);
				} else {
					newUPLBitmap = createUPL(cF, cB);
				}

				if (newUPLBitmap != null) {
					result = new BitmapDrawable(mResources, newUPLBitmap);
					mCache.put(key, result);
				}
			}
		}

		return result;
	}

	private Bitmap createUPL(int cF, int cB) {
		Bitmap bmp = Bitmap.createBitmap(mUplSize, mUplSize, UPL_BITMAP_CONFIG);
		Paint paint = new Paint();
		Canvas canvas = new Canvas(bmp);

		paint.setDither(true);
		paint.setAntiAlias(true);

		// Fill part
		if (cF != 0) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(cF);
			// Angles are in degrees clockwise from 3 o'clock. Starting at 90 (bottom) and sweeping
			// 180 through the left fills the left half as a wedge that includes the center.
			canvas.drawArc(mRectF, 90, 180, true, paint);
		}

		// Fill part
		if (cB != 0) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(cB);
			// Starting at 270 (top) and sweeping 180 through the right fills the right half.
			canvas.drawArc(mRectF, 270, 180, true, paint);
		}

		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(mStrokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		// The outline is drawn last so it sits over both halves, with radius mCenter -
		// mStrokeWidth around (mCenter, mCenter).
		canvas.drawCircle(mCenter, mCenter, mCenter - mStrokeWidth, paint);

		return bmp;
	}

	private Bitmap createUPL(int cF, int cB, Integer order) {
		// The bitmap is 1.5 times the plain size, for example 60 for mUplSize 40, which leaves
		// room for the number disc.
		Bitmap bmp = Bitmap.createBitmap(mUplSize + mUplSize / 2, mUplSize + mUplSize / 2, UPL_BITMAP_CONFIG);
		Paint paint = new Paint();
		Canvas canvas = new Canvas(bmp);

		paint.setDither(true);
		paint.setAntiAlias(true);

		// Fill part
		if (cF != 0) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(cF);
			canvas.drawArc(mRectF, 90, 180, true, paint);
		}

		// Fill part
		if (cB != 0) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(cB);
			canvas.drawArc(mRectF, 270, 180, true, paint);
		}

		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(mStrokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(mCenter, mCenter, mCenter - mStrokeWidth, paint);

		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		// The disc centered at (2*mCenter, 2*mCenter) with radius mCenter reaches the bitmap's
		// right and bottom edges and covers the badge's lower-right quarter. For example, mUplSize
		// 40 gives a center of (40,40), radius 20 and an extent to 60.
		canvas.drawCircle(mCenter + mCenter, mCenter + mCenter, mCenter, paint);

		paint.setColor(Color.BLACK);
		paint.setTextSize(mCircTextSize);
		drawText(canvas, paint, order.toString());

		return bmp;
	}

	private void drawText(Canvas canvas, Paint paint, String text) {
		final float width = getTextWidth(text, paint) / 2.0f;
		final float height = getTextHeight(text, paint) / 2.0f;
		final int y = mCenter;
		// The x position 2*mCenter - width centers the text horizontally on the disc, and the
		// baseline 2*mCenter + height centers it vertically. For example, mCenter 20 with text 12
		// wide and 10 high gives x=34, y=45.
		canvas.drawText(text, mCenter + (y - width), mCenter + y + height, paint);
	}

	private float getTextWidth(String s, Paint textPaint) {
		return textPaint.measureText(s);
	}

	/**
	 * Returns 0 for an empty string without measuring it.
	 */
	private int getTextHeight(String s, Paint textPaint) {
		int h = 0;
		if (!s.equals("")) {
			Rect bounds = new Rect();
			textPaint.getTextBounds(s, 0, s.length(), bounds);
			h = bounds.height();
		}

		return h;
	}

	private String createKey(int cF, int cB)
	{
		// For example, cF=0xFF00FF00 and cB=0 give "FF00FF00x0". The missing "o" suffix keeps
		// these keys apart from the three-argument keys.
		return Integer.toHexString(cF).toUpperCase()
				+ "x" + Integer.toHexString(cB).toUpperCase();
	}

	private String createKey(int cF, int cB, int order)
	{
		// For example, cF=0xFF00FF00, cB=0xFFFF0000 and order 2 give "FF00FF00xFFFF0000o2". An
		// order of 0 or below still gets its own key even though it draws the plain badge.
		return Integer.toHexString(cF).toUpperCase()
				+ "x" + Integer.toHexString(cB).toUpperCase()
				+ "o" + order;
	}
}
