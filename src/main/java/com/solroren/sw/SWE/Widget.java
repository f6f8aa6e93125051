/*
 * Static helpers for views. generateViewId hands out view ids from a shared atomic counter and
 * loops until its compare-and-set wins, so concurrent callers get different values.
 * setSearchViewStyle looks up a SearchView's internal children by resource name and restyles them:
 * the bar background, a transparent plate, and a vertically centred dark text field that shows a
 * search key on the keyboard.
 */
package com.solroren.sw.SWE;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Простейшие действия над виджетами.
 */
public class Widget {
	/**
	 * XML namespace for attributes defined in resource files
	 */
	static final public String XMLNS = 
		"http://schemas.android.com/apk/res/com.solroren.sw.SWE";

	/**
	 * Name of 'max length' attribute used for filtering input.
	 */
	static final public String MAX_LENGTH_PROPERTY = "maxLength";

	/**
	 * Holds the next id to return. It starts at 1, and generateViewId keeps it within
	 * 1..0x00FFFFFF.
	 */
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

	/**
	 * If another thread changes the counter between get and compareAndSet, the swap fails and the
	 * loop retries with the fresh value. Example: with the counter at 0x00FFFFFF, the call returns
	 * 0x00FFFFFF and stores 1.
	 */
	public static int generateViewId() {
		for (;;) {
			final int result = sNextGeneratedId.get();
			// aapt-generated IDs have the high byte nonzero; clamp to the range under that.
			int newValue = result + 1;
			if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
			if (sNextGeneratedId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}
	
	/**
	 * Children are resolved by name in the activity's package. getIdentifier returns 0 for an
	 * unknown name, so the SearchView layout must contain search_edit_frame, search_plate and
	 * search_src_text.
	 */
	public static void setSearchViewStyle(SearchView searchView, Activity context) {
		int searchFrameId = context.getResources()
				.getIdentifier("search_edit_frame", "id", context.getPackageName());
		ViewGroup searchEditFrame = (ViewGroup) searchView.findViewById(searchFrameId);
		searchEditFrame.setBackgroundResource(R.drawable.c__search_bar);
			
		int searchPlateId = context.getResources()
				.getIdentifier("search_plate", "id", context.getPackageName());
		ViewGroup searchPlateFrame = (ViewGroup) searchView.findViewById(searchPlateId);
		searchPlateFrame.setBackgroundColor(Color.TRANSPARENT);
		
		int searchPlateTextId = searchView.getContext().getResources()
				.getIdentifier("search_src_text", "id", context.getPackageName());
		EditText searchPlate = (EditText) searchView.findViewById(searchPlateTextId);
		// The cast requires the text field's parent to be a LinearLayout. The gravity here centres
		// the field inside its parent, while setGravity below centres the text inside the field.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) searchPlate.getLayoutParams();
		params.gravity = Gravity.CENTER_VERTICAL;
		searchPlate.setLayoutParams(params);
		searchPlate.setTextColor(context.getResources().getColor(R.color._color_black_950));
		searchPlate.setBackgroundColor(Color.TRANSPARENT);
		searchPlate.setGravity(Gravity.CENTER_VERTICAL);
		searchPlate.setImeOptions(EditorInfo.IME_ACTION_SEARCH);	
	}		
}
