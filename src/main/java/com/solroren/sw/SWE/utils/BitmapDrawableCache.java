package com.solroren.sw.SWE.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

/**
 * A size-limited cache for bitmap drawables, based on the support {@link LruCache}.
 * Sizes are measured in kilobytes. Before Honeycomb, bitmaps of evicted
 * {@link RecyclingBitmapDrawable} entries are recycled explicitly.
 */
public class BitmapDrawableCache<T> extends LruCache<T, BitmapDrawable> {
  /**
   * @param maxSize The maximum size of this cache in kilobytes.
   */
  public BitmapDrawableCache(int maxSize) {
    super(maxSize);
  }

  /**
   * Recycles the bitmap of a removed entry on pre-Honeycomb devices
   */
  @Override
  protected void entryRemoved(boolean evicted, T key, BitmapDrawable oldValue, BitmapDrawable newValue) {
    // From Honeycomb on, nothing is recycled here, and other drawable types are never recycled by
    // this cache.
    if (!Commons.hasHoneycomb() && oldValue instanceof RecyclingBitmapDrawable) {
      // The removed entry is a RecyclingBitmapDrawable, free its bitmap
      oldValue.getBitmap().recycle();
    }
  }

  /**
   * Measure item size in kilobytes rather than units which is more practical for a bitmap cache
   */
  @Override
  protected int sizeOf(T key, BitmapDrawable value) {
    // Integer division: a 640x480 ARGB_8888 bitmap (2560 row bytes * 480) counts as 1200, and a
    // bitmap under 1024 bytes counts as 0.
    return getSizeInBytes(value.getBitmap()) / 1024;
  }

  public int getSizeInBytes(Bitmap bitmap) {
    return bitmap.getRowBytes() * bitmap.getHeight();
  }
}
