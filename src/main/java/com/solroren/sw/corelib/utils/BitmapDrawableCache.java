/*
 * LRU cache of drawables whose capacity and entry sizes are counted in kilobytes; a 1000x1000
 * ARGB_8888 bitmap, with 4000 bytes per row, counts as 3906.
 */
package com.solroren.sw.corelib.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.collection.LruCache;

public class BitmapDrawableCache<T> extends LruCache<T, BitmapDrawable> {

	public BitmapDrawableCache(int i) {
		super(i);
	}

	@Override
	protected int sizeOf(T key, BitmapDrawable value) {
		return getSizeInBytes(value.getBitmap()) / 1024;
	}

	public int getSizeInBytes(Bitmap bitmap) {
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
