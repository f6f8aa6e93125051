/*
 * Feeds a Gallery with thumbnails of stored photos, each identified by an id string. getView
 * reuses or creates a fixed-size ImageView, and loadImage fills it from an in-memory drawable
 * cache keyed by photo id. On a cache miss, loadImage reads the Photo blob through DataProxy,
 * decodes it at thumbnail size and caches the result. getImage instead decodes a photo at full
 * size and does not cache it. resetList swaps the id list without clearing the cache, so ids that
 * remain are served from the cache; clearCache empties it.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.photo.facing_places_photo.controller;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.utils.RecyclingBitmapDrawable;
import com.solroren.sw.SWE.visit.navigation.merchendising.photo.facing_places_photo.model.DataProxy;
import com.solroren.sw.corelib.utils.BitmapDrawableCache;
import com.solroren.sw.corelib.utils.CameraImageUtils;
import com.solroren.sw.logback.Log;

import java.util.ArrayList;

public class GalleryImageAdapter extends ArrayAdapter<String>
{
    private static final String TAG = "GalleryImageAdapter";

    private Context mContext;

    /**
     * This list backs getCount and every position lookup. It is stored as given, so later changes
     * made by the caller show on the next refresh.
     */
    private ArrayList<String> mPhotoIDList;

    private BitmapDrawableCache<String> mImageCache;

    private int mThumbnailWidth;

    private int mThumbnailHeight;

    /**
     * This static value is shared by all adapter instances and is the size given to each new
     * cache.
     */
    private static int THUMBNAIL_CACHE_SIZE = 5 * 1024;

    public GalleryImageAdapter(Context context, ArrayList<String> photoIDList)
    {
        // The resource 0 given to ArrayAdapter is never inflated, because getView builds its own
        // ImageView, and getCount is overridden so ArrayAdapter's own item list stays unused.
        super(context, 0);
        mContext = context;
        mPhotoIDList = photoIDList;

        mImageCache = new BitmapDrawableCache<String>(THUMBNAIL_CACHE_SIZE);

        // Dimensions are converted to pixels and truncated to int. They size both the view's
        // layout params and the decoded thumbnails.
        mThumbnailWidth = (int) mContext.getResources().getDimension(R.dimen.thumbnail_with);
        mThumbnailHeight = (int) mContext.getResources().getDimension(R.dimen.thumbnail_height);
    }

    public void resetList(ArrayList<String> photoIDList)
    {
        mPhotoIDList = photoIDList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return mPhotoIDList.size();
    }

    @Override
    public View getView(int position, View currentView, ViewGroup viewGroup)
    {
        // A recycled view from the Gallery is reused as it is and only gets a new drawable.
        // Padding, placeholder background, scale type and size are set once, when a view is first
        // created.
        ImageView imageView = (currentView == null) ? null : (ImageView) currentView;
        if (imageView == null)
        {
            imageView = new ImageView(mContext);
            imageView.setPadding(3, 1, 3, 1);
            imageView.setAdjustViewBounds(true);
            imageView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_photo_empty_white));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new Gallery.LayoutParams(mThumbnailWidth, mThumbnailHeight));
        }
        loadImage(position, imageView);
        return imageView;
    }

    public Drawable getImage(int position)
    {
        Bitmap bitmap = null;
        // try-with-resources closes the cursor even if decoding throws.
        try (Cursor cursor = DataProxy.getPhotoCursor(mPhotoIDList.get(position)))
        {
            // With no row, bitmap stays null and the returned BitmapDrawable wraps null.
            if (cursor.moveToFirst())
            {
                byte[] photoData =
                        cursor.getBlob(cursor.getColumnIndex("Photo"));
                bitmap = CameraImageUtils.decodeBitmapFromByteArray(photoData);
            }
        }
        return new BitmapDrawable(bitmap);
    }

    private void loadImage(int position, ImageView imageView)
    {
        String photoID = mPhotoIDList.get(position);
        // Check image cache first
        Drawable image = mImageCache.get(photoID);
        // A cache hit skips the database read completely.
        if (image != null) {
            imageView.setImageDrawable(image);
            return;
        }

        // The bitmap isn't cached so decode it from the stored photo
        Bitmap bitmap = null;
        try (Cursor cursor = DataProxy.getPhotoCursor(photoID)) {
            Log.i(TAG, "read cursor - finish " + photoID);
            if (cursor.moveToFirst()) {
                byte[] photoData = cursor
                        .getBlob(cursor.getColumnIndex("Photo"));
                // The target size is passed to the decoder first, then createScaledBitmap forces
                // exactly mThumbnailWidth by mThumbnailHeight without filtering. As a result,
                // every cached thumbnail matches the ImageView's layout size.
                bitmap = CameraImageUtils.decodeBitmapFromByteArray(
                        photoData, mThumbnailWidth, mThumbnailHeight);
                bitmap = Bitmap.createScaledBitmap(bitmap, mThumbnailWidth,
                        mThumbnailHeight, false);
            }
        }
        BitmapDrawable bitmapDrawable;
        if (Commons.hasHoneycomb()) {
            bitmapDrawable = new BitmapDrawable(
                    mContext.getResources(), bitmap);
        } else {
            bitmapDrawable = new RecyclingBitmapDrawable(
                    mContext.getResources(), bitmap);
        }
        // The drawable is cached before it is shown, so the next getView for this id, for example
        // after scrolling back, takes it from the cache.
        mImageCache.put(photoID, bitmapDrawable);
        imageView.setImageDrawable(bitmapDrawable);
    }

    public void clearCache()
    {
        // After this, every later getView reads and decodes its photo from the database again.
        mImageCache.evictAll();
    }
}
