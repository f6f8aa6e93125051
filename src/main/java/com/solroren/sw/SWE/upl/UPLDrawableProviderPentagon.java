/*
 * Renders a pentagon badge in the first item's foreColor and can draw the first item's sortOrder
 * in white on it. Each further item adds one chevron stripe stacked below the pentagon. The
 * drawables are cached under a key built from all the colors and the shown number. Sizes come from
 * dimension resources read once in the constructor, and the stroke width is the display density
 * truncated to an int. An empty list yields null.
 */
package com.solroren.sw.SWE.upl;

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

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.BitmapDrawableCache;

import java.util.List;

public class UPLDrawableProviderPentagon {

	private static final Bitmap.Config UPL_BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
	private final Context mContext;
	private final Resources mResources;
	private final BitmapDrawableCache<String> mCache;
	private final RectF mRectF;
	private final int mStrokeWidth;
	private final int mUplSize;
	private final int mH;
	private final int mTextSize;
	private final int mThickness;
	private final int mRadius;
	
	public UPLDrawableProviderPentagon(Context context) {
		mContext = context;
		mResources = mContext.getResources();
		mCache = new BitmapDrawableCache<String>(1024);
		mStrokeWidth = (int) mResources.getDisplayMetrics().density;
		mUplSize = mResources.getDimensionPixelSize(R.dimen._upl_pentagon_image_size);
		mH = mResources.getDimensionPixelSize(R.dimen._upl_pentagon_image_h);
		mTextSize = mResources.getDimensionPixelSize(R.dimen._upl_pentagon_number_size);
		mThickness = mResources.getDimensionPixelSize(R.dimen._upl_pentagon_line_thickness);
		mRadius = mResources.getDimensionPixelSize(R.dimen._upl_pentagon_radius);
		// Sets the rounded upper body, inset by the stroke width, with its bottom mH above the
		// lower inset edge.
		mRectF = new RectF(mStrokeWidth, mStrokeWidth, mUplSize - mStrokeWidth, mUplSize - mStrokeWidth - mH);
	}

	public Drawable getUPLDrawable(boolean drawNumber, List<UPLHilightProvider.UPLHilightItem> list) {
		BitmapDrawable result = null;
		// An empty list produces no drawable, so result stays null.
		if (list.size() != 0) {
			String key = createKey(drawNumber, list);
			result = mCache.get(key);

			if (result == null) {
				Bitmap newUPLBitmap = createUPL(drawNumber, list);
				if (newUPLBitmap != null) {
					result = new BitmapDrawable(mResources, newUPLBitmap);
					mCache.put(key, result);
				}
			}
		}

		return result;
	}
	
	private int getTextHeight(String s, Paint textPaint) {
		int h = 0;
		if (!s.equals("")) {
			Rect bounds = new Rect();
			textPaint.getTextBounds(s, 0, s.length(), bounds);
			h = bounds.height();
		}

		return h;
	}
	
	private Bitmap createUPL(boolean drawNumber, List<UPLHilightProvider.UPLHilightItem> list) {
		int listSize = list.size();
		
		// Each extra item adds 2*mThickness to the height. For example, 3 items with mThickness 2
		// give mUplSize+8.
		Bitmap bmp = Bitmap.createBitmap(mUplSize, mUplSize + (listSize - 1) * 2 * mThickness, UPL_BITMAP_CONFIG);
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint();
   
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(list.get(0).foreColor);
		paint.setStrokeWidth(mStrokeWidth);
		paint.setDither(true);
		paint.setAntiAlias(true);
		canvas.drawRoundRect(mRectF, mRadius, mRadius, paint);
		
		// Pointed bottom of the pentagon
		Path path = new Path();
		// The path starts 2*mH above the lower inset edge and steps down mH to the body's bottom.
		// It then runs diagonally to the center point at mUplSize - mStrokeWidth, rises to the
		// right edge, and goes up mH again. This overlaps the body's rounded lower corners and
		// squares them off before adding the point.
		path.moveTo(mStrokeWidth, mUplSize - mStrokeWidth - mH * 2);
		path.rLineTo(0, mH);
		path.rLineTo(mUplSize / 2.0f - mStrokeWidth, mH);
		path.rLineTo(mUplSize / 2.0f - mStrokeWidth, -mH);
		path.rLineTo(0, -mH);
		path.close();
		canvas.drawPath(path, paint);
		
		int sortOrder = list.get(0).sortOrder;
		// The number is drawn only when asked for and when sortOrder is positive.
		if (drawNumber && sortOrder > 0) {
			paint.setColor(Color.WHITE);			
			paint.setTextSize(mTextSize);
			paint.setTextAlign(Paint.Align.CENTER);
			
			String orderStringX = Integer.toString(sortOrder);
			int textH = getTextHeight(orderStringX, paint);
			// The baseline (mUplSize + textH - mH) / 2 uses integer division and roughly centers
			// the text in the body above the point. For example, mUplSize 40, mH 8 and textH 10
			// give a baseline of 21.
			canvas.drawText(orderStringX, mUplSize / 2, (mUplSize + textH - mH) / 2, paint);
		}
		
		// One chevron stripe below the pentagon for every further item
		for (int i = 1; i < listSize; ++i){
			paint.setColor(list.get(i).foreColor);
			path.reset();
			// Stripe i starts at mUplSize - mH + mThickness*(2i-1), so each stripe is mThickness
			// tall with a gap of mThickness before the next. The last stripe's lower point lands
			// exactly on the bitmap's bottom edge at mUplSize + 2*mThickness*(n-1).
			path.moveTo(mStrokeWidth, mUplSize - mH + mThickness * (i * 2 - 1));
			path.rLineTo(mUplSize / 2.0f - mStrokeWidth, mH);
			path.rLineTo(mUplSize / 2.0f - mStrokeWidth, -mH);
			path.rLineTo(0, mThickness);
			path.rLineTo(-(mUplSize / 2.0f - mStrokeWidth), mH);
			path.rLineTo(-(mUplSize / 2.0f - mStrokeWidth), -mH);
			path.close();
			canvas.drawPath(path, paint);
		}

		return bmp;
	}

	private String createKey(boolean drawNumber, List<UPLHilightProvider.UPLHilightItem> list)
	{
		StringBuilder result = new StringBuilder();

		for (int i = 0; i < list.size(); i ++) {
			result.append(Integer.toHexString(list.get(i).foreColor).toUpperCase());
			result.append("x");
		}
		
		// The key ends with the first sortOrder when a number is wanted, or 0 otherwise. For
		// example, red and blue items with order 3 give "FFFF0000xFF0000FFx3".
		result.append(drawNumber ? Integer.toString(list.get(0).sortOrder) : 
			Integer.toString(0));
	
		return result.toString();
	}
}
