/*
 * Builds small rounded-square indicator drawables for last-sold and UPL markers, and keeps the
 * bitmaps in one lazily created instance whose cache is keyed by pixel size together with the
 * flags or colour. The four-quarter variant fills up to four quadrants chosen by flag bits. The
 * single variant fills one square with a colour taken from either the default palette or the
 * country palette. loadColours fills the country palette from tblCountry and clears the cache when
 * any slot changes, so bitmaps drawn with old colours are not reused. Static helpers also tint a
 * UPL resource and build a labelled TextView.
 */
package com.solroren.sw.SWE.visit.navigation.ordering;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.utils.BitmapDrawableCache;

import java.lang.ref.WeakReference;

/**
 * Class for providing relevant images for upl and last sold indicators
 *
 *         ! Takes Context.getApplicationContext(). DO NOT USE WITH
 *         ActivityContext
 */
public class LastSoldDrawable {

	/**
	 * Default palette, indexed 0..3 by quadrant or by module id minus one; getColours hands out
	 * this same array, not a copy.
	 */
	private static int COLORS[] = new int[] { 0xFFFF00FF, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00 };
	/**
	 * Country palette starts as a copy of the defaults, and loadColours overwrites it slot by
	 * slot.
	 */
	private static int COLORS_OF_COUNTRY[] = new int[] { 0xFFFF00FF, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00 };

	public static int[] getColours() {
		return COLORS;
	}

	public static void loadColours() {
		boolean wasChanged = false;
		// Only the first row is read, and its four columns map in order to slots 0..3.
		try (Cursor cursor = MainDbProvider.query(SQL_GET_COLOURS)) {
			if (cursor.moveToFirst()) {
				for (int i = 0; i < 4; ++i) {
					int rawRGB = cursor.getInt(i);
					// The alpha is forced opaque, so a stored value of 0x00336699 becomes
					// 0xFF336699.
					int imgRGB = rawRGB | 0xFF000000;
					// A raw 0, which the query's ifnull also gives for NULL, leaves the slot at
					// its current colour.
					if (imgRGB != COLORS_OF_COUNTRY[i] && rawRGB != 0) {
						COLORS_OF_COUNTRY[i] = imgRGB;
						wasChanged = true;
					}
				}
			}
		}
		// Cached bitmaps bake in the old colours, so they are evicted only when at least one slot
		// really changed.
		if (wasChanged) {
			LastSoldDrawable instnce = getInstance();
			instnce.mCache.evictAll();
		}
	}

	public static Drawable uplDrawable(Context context, int upgradeImageId, int color) {
		Drawable img = context.getResources().getDrawable(upgradeImageId);
		if (img != null) {
			// mutate() keeps the multiply tint off other drawables loaded from the same resource.
			img.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		}
		return img;
	}

	/**
	 * @param context context used to resolve the image size
	 * @param lsModId id of mobile module from last sold
	 * @return drawable filled with the colour of the module
	 */
	public static Drawable lastSoldDrawable(Context context, int lsModId, boolean countryColor) {
		// The indicator is drawn at 60% of the dimension, so a 40px dimension gives a 24px square.
		int size = (int) (context.getResources().getDimensionPixelSize(R.dimen._last_sold_image_size) * 0.6);
		// A pixel size is passed here, and getDrawable1 uses it directly as the bitmap side.
		return LastSoldDrawable.drawLastSoldIndicator1ColorID(lsModId, countryColor, size);
	}

	/**
	 * create TextView with UPL details in left part LinearLayout
	 * 
	 * @param context
	 * @param llp
	 * @param label
	 * @param compoundDrawableLeft
	 */
	public static TextView uplLastSoldDetailsTextView(
		Context context,
		LinearLayout.LayoutParams llp,
		String label,
		Drawable compoundDrawableLeft) {
		TextView result = null;
		result = new TextView(context);
		result.setLayoutParams(llp);
		result.setText(label);
		result.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen._base_padding_lr3));
		// The drawable sits left of the label at its intrinsic size, separated by the padding set
		// above.
		result.setCompoundDrawablesWithIntrinsicBounds(compoundDrawableLeft, null, null, null);
		return result;
	}

	/**
	 * Corner radius as a fraction of the side: a 40px square gets 14px radii, capped later at half
	 * the side.
	 */
	private static final float sRoundPercentSize = 0.35f;

	private final WeakReference<Context> mContext;
	private final BitmapDrawableCache<Long> mCache;

	private LastSoldDrawable(Context context) {
		mContext = new WeakReference<>(context);
		mCache = new BitmapDrawableCache<>(1024);
		loadColours();
	}

	private static LastSoldDrawable mLastSoldDrawable;

	/**
	 * Created on first use with the application context, which the constructor holds weakly.
	 */
	private static LastSoldDrawable getInstance() {
		if (mLastSoldDrawable == null) {
			mLastSoldDrawable = new LastSoldDrawable(SalesWorksApplication.getContext());
		}
		return mLastSoldDrawable;
	}

	public static Drawable drawLastSoldIndicator4(int flags) {
		return drawLastSoldIndicator4(flags, R.dimen._upl_round_image_size);
	}

	public static Drawable drawLastSoldIndicator4(int flags, int sizeId) {
		LastSoldDrawable instnce = getInstance();
		// Turns the dimension resource into pixels here, while drawLastSoldIndicator1 passes
		// sizeId through unchanged as pixels.
		return instnce.getDrawable4(flags, instnce.mContext.get().getResources().getDimensionPixelSize(sizeId));
	}

	public static Drawable drawLastSoldIndicator1(int flags, int sizeId) {
		return getInstance().getDrawable1(flags, sizeId);
	}

	public static Drawable drawLastSoldIndicator1ColorID(int flags, boolean countryColor, int sizeId) {
		// Module ids are 1-based: flags 3 picks slot 2, and flags 0 or 5 fall outside 0..3 and
		// give colour 0, a fully transparent square.
		int index = flags - 1;
		int color;
		if (countryColor)
			color = (index) >= 0 && (index) < COLORS_OF_COUNTRY.length ? COLORS_OF_COUNTRY[index] : 0;
		else
			color = (index) >= 0 && (index) < COLORS.length ? COLORS[index] : 0;

		return getInstance().getDrawable1(color, sizeId);
	}

	private Drawable getDrawable4(int flags, int size) {
		BitmapDrawable result = null;
		// Size fills the upper 32 bits and flags the lower, so size 48 with flags 5 gives (48 <<
		// 32) | 5.
		long key = ((long) size) << 32 | flags;
		result = mCache.get(key);
		if (result == null) {
			Bitmap bmp = create4(flags, size);
			if (bmp != null) {
				result = new BitmapDrawable(mContext.get().getResources(), bmp);
				mCache.put(key, result);
			}
		}
		return result;
	}

	private Drawable getDrawable1(int flags, int size) {
		BitmapDrawable result = null;
		// Opaque colours are negative ints, so the mask stops sign extension from overwriting the
		// size bits of the key.
		long key = ((long) size) << 32 | (flags & 0xFFFFFFFFL);
		result = mCache.get(key);
		if (result == null) {
			Bitmap bmp = create1(flags, size);
			if (bmp != null) {
				result = new BitmapDrawable(mContext.get().getResources(), bmp);
				mCache.put(key, result);
			}
		}
		return result;
	}

	private Bitmap create4(int flags, int size) {
		Bitmap retVal = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(retVal);
		Paint p = new Paint();

		p.setDither(true);
		p.setAntiAlias(true);
		// Integer division: size 45 gives half 22.
		float half = size / 2;

		RectF area[] = new RectF[4];
		// Quadrants in order: upper-left, lower-left, lower-right, upper-right, with a 2px gap
		// between them along both centre lines.
		area[0] = new RectF(0, half - 1, half - 1, 0);
		area[1] = new RectF(0, size, half - 1, half + 1);
		area[2] = new RectF(half + 1, size, size, half + 1);
		area[3] = new RectF(half + 1, half - 1, size, 0);

		float roundSize = size * sRoundPercentSize;

		// two flag bits per quarter: the lower one selects the default colour, the upper one the country colour
		for (int i = 0; i < 4; i++) {
			if (i >= COLORS.length)
				break;
			// Example: flags 6 (binary 0110) fills quarter 0 with its country colour (bit 1) and
			// quarter 1 with its default colour (bit 2); when both bits of a quarter are set, the
			// country colour wins.
			boolean empty = (flags & ((int) Math.pow(2, 2 * i))) == 0;
			boolean half2 = (flags & ((int) Math.pow(2, 2 * i + 1))) != 0;
			if (!empty || half2) {
				p.setStyle(Paint.Style.FILL);
				int c = half2 ? COLORS_OF_COUNTRY[i] : COLORS[i];
				p.setColor(c);
				canvas.drawPath(createRoundedRect(area[i], roundSize, roundSize), p);
			}
		}
		return retVal;
	}

	/**
	 * Fills the whole square with one colour; colour 0 yields a fully transparent bitmap.
	 */
	private Bitmap create1(int color, int size) {
		Bitmap retVal = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(retVal);
		Paint p = new Paint();

		p.setDither(true);
		p.setAntiAlias(true);

		RectF area = new RectF(0, 0, size, size);
		float roundSize = size * sRoundPercentSize;

		p.setStyle(Paint.Style.FILL);
		p.setColor(color);
		canvas.drawPath(createRoundedRect(area, roundSize, roundSize), p);
		return retVal;
	}

	/**
	 * Clamps both radii to 0..half the side, then traces the outline with relative moves starting
	 * on the right edge. Each corner is a quadratic curve. For a 40px side with 14px radii, each
	 * straight segment is 12px.
	 */
	private Path createRoundedRect(RectF rect, float rx, float ry) {
		rx = rx < 0 ? 0 : rx;
		ry = ry < 0 ? 0 : ry;
		float w = rect.right - rect.left;
		float h = rect.bottom - rect.top;
		rx = rx > (w / 2) ? (w / 2) : rx;
		ry = ry > (h / 2) ? (h / 2) : ry;
		float widthMinusCorners = (w - (2 * rx));
		float heightMinusCorners = (h - (2 * ry));

		Path path = new Path();

		path.moveTo(rect.right, rect.top + ry);
		path.rQuadTo(0, -ry, -rx, -ry); // top-right corner
		path.rLineTo(-widthMinusCorners, 0);
		path.rQuadTo(-rx, 0, -rx, ry); // top-left corner
		path.rLineTo(0, heightMinusCorners);

		path.rQuadTo(0, ry, rx, ry); // bottom-left corner
		path.rLineTo(widthMinusCorners, 0);
		path.rQuadTo(rx, 0, rx, -ry); // bottom-right corner

		path.rLineTo(0, -heightMinusCorners);

		path.close();
		return path;
	}

	/**
	 * No WHERE clause, so loadColours uses whichever row comes first.
	 */
	private static final String SQL_GET_COLOURS = "SELECT " + "ifnull(ProductHighlightColor1, 0)," + "ifnull(ProductHighlightColor2, 0),"
			+ "ifnull(ProductHighlightColor3, 0)," + "ifnull(ProductHighlightColor4, 0)" + " FROM tblCountry";
}
