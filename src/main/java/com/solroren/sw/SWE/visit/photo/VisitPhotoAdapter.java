/*
 * Lists visit photos from a database collection as photo rows and start/end divider labels,
 * filling each photo row's thumbnail in the background. getView shows a cached drawable when one
 * exists; otherwise it shows an empty placeholder and starts a BitmapWorkerTask on the dual-thread
 * executor. The task reads the photo bytes through DbVisitPhoto, scales them to 160x120, puts the
 * drawable in the cache and refreshes the list so the row rebinds from cache. mImageProcessInfo,
 * guarded by mProcessInfokLock, keeps two tasks from loading the same id at once. setPauseWork
 * stalls tasks before the database read, and setExitTasksEarly makes pending tasks return without
 * loading.
 */
package com.solroren.sw.SWE.visit.photo;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.AsyncTask;
import com.solroren.sw.SWE.utils.BitmapDrawableCache;
import com.solroren.sw.SWE.utils.CameraImageUtils;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.utils.RecyclingBitmapDrawable;
import com.solroren.sw.SWE.visit.photo.db.DbVisitPhoto;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;

import java.util.HashSet;

public class VisitPhotoAdapter extends DbCollectionAdapter<DbVisitPhoto.VisitPhotoModel>{

    /**
     * Values of VisitPhotoModel.itemType: ITEM draws a photo row and any other value draws a
     * divider.
     */
    private static final int ITEM = 0;
    private static final int DIVIDER = 1;

    /**
     * Capacity passed to BitmapDrawableCache; its unit is defined by that class.
     */
    private static int CACHE_SIZE = 1024 * 5;
    private static final int PREVIEW_WIDTH = 160;
    private static final int PREVIEW_HEIGHT = 120;

    /**
     * Both locks are static, so all adapter instances share them, while the cache and in-progress
     * set belong to each instance.
     */
    private static final Object mPauseWorkLock = new Object();
    private static final Object mProcessInfokLock = new Object();
    /**
     * Written under mPauseWorkLock; while it is true, workers block in doInBackground before
     * touching the database.
     */
    protected boolean mPauseWork = false;

    private BitmapDrawableCache<String> mImageCache;
    /**
     * Ids whose bitmaps a task is currently loading.
     */
    private HashSet<String> mImageProcessInfo;

    private boolean mExitTasksEarly = false;

    /**
     * Used for the RecyclingBitmapDrawable path on platforms before Honeycomb.
     */
    private Resources mResource;

    public VisitPhotoAdapter(Context context, Cursor cursor) {
        super(context, cursor);

        mImageCache = new BitmapDrawableCache<>(CACHE_SIZE);
        mImageProcessInfo = new HashSet<>();
        mResource = context.getResources();
    }

    @Override
    protected void bindView(View view, int position) {

    }

    @Override
    public int getViewTypeCount() {
        // Two view types, one for photo rows and one for dividers, so recycled views stay within
        // their kind.
        return 2;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DbVisitPhoto.VisitPhotoModel model = getItem(position);
        if (model.itemType == ITEM) {
            // Reuses convertView only when it is a RelativeLayout; otherwise it inflates a photo
            // row and attaches a new ViewHolder.
            if (!(convertView instanceof RelativeLayout) || convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_visit_photos_list_row, parent, false);
                ViewHolder viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }

            ViewHolder viewHolder = (ViewHolder) convertView.getTag();

            // The placeholder background is reset on every bind because recycled rows can still
            // carry another photo.
            viewHolder.image.setBackgroundDrawable(mContext.getResources()
                    .getDrawable(R.drawable.ic_photo_empty_white));

            viewHolder.photoText.setText(model.imageName);

            setTextViewOrGone(viewHolder.photoTypeName, model.photoTypeName);
            setTextViewOrGone(viewHolder.comment, model.comment);

            ImageView image = (ImageView) convertView.findViewById(R.id.item_visit_photos_list_row_icon);
            loadImage(model.imageId, image);

        } else {
            if (!(convertView instanceof TextView) || convertView == null) {
                convertView = new TextView(mContext);
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray));
                convertView.setPadding(5, 5, 5, 5);
                convertView.setEnabled(false);
            }
            // A divider shows the start label only at position 0 with isStartImage set; every
            // other divider shows the end label.
            int resId = (position == 0 && getItem(position).isStartImage) ? R.string.label_visit_photo_start : R.string.label_visit_photo_end;
            ((TextView)convertView).setText(resId);
            ((TextView)convertView).setTextColor(Color.BLACK);
        }

        return convertView;
    }

    public static class ViewHolder {
        public TextView photoText;
        public ImageView image;
        public TextView photoTypeName;
        public TextView comment;

        public ViewHolder(View view) {
            photoText = (TextView) view.findViewById(R.id.item_visit_photos_list_row_name);
            image = (ImageView) view.findViewById(R.id.item_visit_photos_list_row_icon);
            photoTypeName = (TextView) view.findViewById(R.id.item_visit_photos_list_row_photo_type_name);
            comment = (TextView) view.findViewById(R.id.item_visit_photos_list_row_photo_comment);
        }
    }

    /**
     * Linear search comparing with TextUtils.equals, so a null id matches a null imageId. It
     * returns the first match, or null when none matches.
     */
    public DbVisitPhoto.VisitPhotoModel getModel(String imageID){
        for (int i = 0; i < mCollection.getCount(); i++)
            if(TextUtils.equals(mCollection.getItem(i).imageId, imageID))
                return mCollection.getItem(i);

        return null;
    }

    private void setTextViewOrGone(TextView textView, String text) {
        textView.setText(text);
        // Null or empty text hides the view entirely, so an absent type name or comment takes no
        // space.
        int visibility = TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE;
        textView.setVisibility(visibility);
    }

    private void loadImage(String imageID, ImageView view) {
        BitmapDrawable drawable = null;

        if (mImageCache != null) {
            drawable = mImageCache.get(imageID);
        }

        if (drawable != null) {
            view.setImageDrawable(drawable);
        } else {
            BitmapWorkerTask task = new BitmapWorkerTask();
            // An empty drawable clears what a recycled row was showing. The real image appears
            // when the finished task refreshes the list and this method then finds it in the
            // cache.
            drawable = new BitmapDrawable(mContext.getResources());
            view.setImageDrawable(drawable);
            task.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR, imageID, mContext.getResources());
        }
    }

    private class BitmapWorkerTask extends AsyncTask<Object, Void, BitmapDrawable> {
        String photoID;

        @Override
        protected BitmapDrawable doInBackground(Object... obj) {
            photoID = (String) obj[0];
            Bitmap icon = null;
            BitmapDrawable dr = null;
            byte[] data = null;

            // Skip photos that are already cached or being loaded by another task
            synchronized (mProcessInfokLock) {
                // The check and the mark happen in one critical section, so two tasks for the same
                // id cannot both continue. A task that bails out returns null, which triggers no
                // refresh.
                if(mImageCache.get(photoID) != null ||
                        mImageProcessInfo.contains(photoID) ||
                        isCancelled() || mExitTasksEarly) {
                    return null;
                }
                else
                    mImageProcessInfo.add(photoID);
            }

            // Wait here if work is paused and the task is not cancelled
            synchronized (mPauseWorkLock) {
                // The loop rechecks the condition after every wake, and an interrupt is ignored,
                // so only unpausing or cancellation lets the task continue.
                while (mPauseWork && !isCancelled()) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }

            if (mImageCache != null && !isCancelled() && !mExitTasksEarly)
                data = DbVisitPhoto.get(photoID);


            if (data != null && !isCancelled() && !mExitTasksEarly) {
                // Decodes near preview size, then forces exactly 160x120 without filtering, so a
                // 4:3 source fits exactly and other ratios are stretched.
                Bitmap realImage = CameraImageUtils.decodeBitmapFromByteArray(data, PREVIEW_WIDTH, PREVIEW_HEIGHT);
                icon = Bitmap.createScaledBitmap(realImage, PREVIEW_WIDTH, PREVIEW_HEIGHT, false);
            }

            if (icon !=null) {
                // Honeycomb and later use a plain BitmapDrawable with the Resources passed to
                // execute; older versions wrap the bitmap in RecyclingBitmapDrawable.
                if (Commons.hasHoneycomb())
                    dr = new BitmapDrawable((Resources)obj[1], icon);
                else
                    dr = new RecyclingBitmapDrawable(mResource, icon);
            }

            // Cache insert and in-progress removal happen under the same lock, so a concurrent
            // check sees the id either as cached or as in progress.
            synchronized (mProcessInfokLock) {
                if (dr != null)
                    mImageCache.put(photoID, dr);
                mImageProcessInfo.remove(photoID);
            }

            return dr;
        }

        /** notify the adapter about cached bitmap */
        @Override
        protected void onPostExecute(BitmapDrawable bitmapDrawable) {
            // Only a successful load refreshes the list; the rebind then finds the cached drawable
            // instead of starting another task.
            notifyRefresh(bitmapDrawable != null);
        }
    }

    private void notifyRefresh(boolean changed) {
        if (changed)
            notifyDataSetChanged();
    }

    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            if (!mPauseWork) {
                // Wakes every worker waiting in doInBackground so each can recheck the pause flag.
                mPauseWorkLock.notifyAll();
            }
        }
    }

    public void setExitTasksEarly(boolean exit) {
        mExitTasksEarly = exit;
        // Unpausing lets waiting tasks wake, see the exit flag and return without reading the
        // database.
        setPauseWork(false);
    }

    public void clearCache() {
        // Clears both sets so later binds start fresh tasks; a task already running can still put
        // its result in the cache afterwards.
        mImageCache.evictAll();
        mImageProcessInfo.clear();
    }
}
