/*
 * Feeds a Gallery with one fixed-size thumbnail per photo id in the list it is given. getView
 * reuses or builds an ImageView, then loadImage fills it. loadImage first looks in a
 * BitmapDrawableCache keyed by photo id. On a miss it reads the photo blob through
 * DataProxy.getPhotoCursor, decodes and scales it to the thumbnail dimensions, then caches it.
 * getImage decodes the same blob at full size and never touches the cache. resetList swaps the
 * backing list, and clearCache empties the cache.
 */
package com.solroren.sw.SWE.pure.merchandising.facing_places_photo.controller;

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
import com.solroren.sw.SWE.pure.merchandising.facing_places_photo.model.DataProxy;
import com.solroren.sw.SWE.utils.BitmapDrawableCache;
import com.solroren.sw.SWE.utils.CameraImageUtils;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.utils.RecyclingBitmapDrawable;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class GalleryImageAdapter extends ArrayAdapter<String> {
    private static final Logger LOG = Logger.getLogger(GalleryImageAdapter.class);

    private Context mContext;
    private ArrayList<String> mPhotoIDList;
    private static int THUMBNAIL_CACHE_SIZE = 1024 * 5;
    private BitmapDrawableCache<String> mImageCache;

    private int mThumbnailWidth;
    private int mThumbnailHeight;

    public GalleryImageAdapter(Context c, ArrayList<String> photoList) {
        super(c, 0);
        mContext = c;
        mPhotoIDList = photoList;
        // The cache lives as long as the adapter, so a drawable decoded once is reused for every
        // later getView of that id until clearCache runs.
        mImageCache = new BitmapDrawableCache<String>(THUMBNAIL_CACHE_SIZE);
        // getDimension returns pixels as a float, and the cast truncates, so 80.7 becomes 80.
        mThumbnailWidth = (int) mContext.getResources().getDimension(R.dimen.thumbnail_with);
        mThumbnailHeight = (int) mContext.getResources().getDimension(R.dimen.thumbnail_height);
    }

    public void resetList(ArrayList<String> list) {
        mPhotoIDList = list;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        // The count comes from the id list rather than the ArrayAdapter's own store, which stays
        // empty because the super call adds no items.
        return mPhotoIDList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The cast holds because this adapter only ever hands out ImageViews, so any recycled view
        // is one of them.
        ImageView imageView = convertView == null ? null : (ImageView) convertView;

        if (imageView == null) {
            imageView = new ImageView(mContext);
            imageView.setPadding(3, 1, 3, 1);
            imageView.setAdjustViewBounds(true);
            imageView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_photo_empty_white));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new Gallery.LayoutParams(mThumbnailWidth, mThumbnailHeight));
        }

        // This runs for recycled views too, so a reused view shows the image for its new position
        // rather than the old one.
        loadImage(position, imageView);
        return imageView;
    }

    /**
     * Decodes at full size with no caching. If the cursor is null or has no row, the result wraps
     * a null bitmap.
     */
    public Drawable getImage(int position) {
        Bitmap bitmapToReturn = null;
        Cursor photoCursor = DataProxy.getPhotoCursor(mPhotoIDList.get(position));
        if (photoCursor != null) {
            if (photoCursor.moveToFirst()) {
                byte[] imageData = photoCursor.getBlob(photoCursor.getColumnIndex(DataProxy.PHOTO_COLUMN));
                bitmapToReturn = CameraImageUtils.decodeBitmapFromByteArray(imageData);
            }
            photoCursor.close();
        }
        return new BitmapDrawable(bitmapToReturn);
    }

    private void loadImage(int position, ImageView imageView) {
        Bitmap bitmap = null;
        String photo_id = mPhotoIDList.get(position);
        BitmapDrawable drawable = mImageCache.get(photo_id);
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        } else {
            Cursor photoCursor = DataProxy.getPhotoCursor(photo_id);
            LOG.info("read cursor - finish " + photo_id);

            if (photoCursor != null) {
                if (photoCursor.moveToFirst()) {
                    byte[] imageData = photoCursor.getBlob(photoCursor.getColumnIndex(DataProxy.PHOTO_COLUMN));
                    // Decoding with the target size, then scaling with filtering off, yields
                    // exactly mThumbnailWidth by mThumbnailHeight for the FIT_XY view.
                    bitmap = CameraImageUtils.decodeBitmapFromByteArray(imageData, this.mThumbnailWidth, this.mThumbnailHeight);
                    bitmap = Bitmap.createScaledBitmap(bitmap, mThumbnailWidth, mThumbnailHeight, false);
                }
                if (photoCursor != null && !photoCursor.isClosed())
                    photoCursor.close();
            }


            BitmapDrawable bitmapDrawable;
            // Commons.hasHoneycomb picks a plain BitmapDrawable or a RecyclingBitmapDrawable. Both
            // are cached and shown the same way.
            if (Commons.hasHoneycomb())
                bitmapDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
            else
                bitmapDrawable = new RecyclingBitmapDrawable(mContext.getResources(), bitmap);

            mImageCache.put(photo_id, bitmapDrawable);

            imageView.setImageDrawable(bitmapDrawable);
        }
    }

    /**
     * Later getView calls go back to the database for each id.
     */
    public void clearCache() {
        mImageCache.evictAll();
    }
}
