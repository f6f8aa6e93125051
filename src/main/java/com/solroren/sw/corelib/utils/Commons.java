package com.solroren.sw.corelib.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.Locale;
import java.util.UUID;

public class Commons {

	public static final float SW_720_DP = 720;
    public static final float SW_600_DP = 600;

    public static boolean hasKitKat() {
	    return true;
    }

	public static boolean hasHoneycomb() {
		return true;
	}

	/**
	 * создаёт новый GUID в правильном регистре для использования для вставки в БД рабочего прил
	 * @return сформированный GUID
	 */
	public static String makeNewGuidForDB() {
		// Braces plus upper-case hex. Locale.US keeps case mapping independent of the device
		// language, such as Turkish dotted i.
		return "{" + UUID.randomUUID().toString().toUpperCase(Locale.US) + "}";
	}

    public static float getComplexUnitInPixels(Context context, float dpi, int complexUnit) {
        // The value is converted in the given unit. For example, 16 dp at density 2.0 gives 32 pixels.
        return TypedValue.applyDimension(complexUnit, dpi, context.getResources().getDisplayMetrics());
    }

    public static double getDisplayDiagonal(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Physical size in inches. For example, 1080x1920 at 420 dpi gives 2.57 by 4.57, a
        // diagonal of about 5.24.
        float dx = dm.widthPixels / dm.xdpi;
        float dy = dm.heightPixels / dm.ydpi;
        return Math.sqrt(dx*dx + dy*dy);
    }

    public static float getSreenMinDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final float density = metrics.density;
        float dpWidth = metrics.widthPixels / density;
        float dpHeight = metrics.heightPixels / density;
        // Smallest width in dp, comparable with SW_600_DP and SW_720_DP. For example, 1200x1920 at
        // density 2.0 gives 600.
        return Math.min(dpWidth, dpHeight);
    }

}
