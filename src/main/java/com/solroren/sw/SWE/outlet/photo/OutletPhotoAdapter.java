/*
 * Shows one outlet's stored photos as a list of thumbnails, where a tap enlarges a photo and a
 * long press deletes it. Rows come from mPhotosList, which resetList loads from DbOutletImage, and
 * not from ArrayAdapter's own item list. getView shows a cached thumbnail or starts a
 * BitmapWorkerTask. The task decodes the blob off the UI thread, stores it in mImageCache and
 * calls notifyDataSetChanged, so the rebinding getView finds it in the cache. mImageCache and
 * mImageProcessInfo share the set's lock, and mPauseWork and mExitTasksEarly steer the running
 * tasks.
 */
package com.solroren.sw.SWE.outlet.photo;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.outlet.photo.db.DbOutletImage;
import com.solroren.sw.SWE.utils.AsyncTask;
import com.solroren.sw.SWE.utils.BitmapDrawableCache;
import com.solroren.sw.SWE.utils.CameraImageUtils;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.utils.RecyclingBitmapDrawable;
import com.solroren.sw.SWE.visit.task.SquareImageView;
import com.solroren.sw.module.content.widget.TouchImageView;
import com.solroren.sw.corelib.db.collection.DbCollection;

import java.util.HashSet;

public class OutletPhotoAdapter extends ArrayAdapter<OutletPhotoRowModel> {

    private DbCollection<DbOutletImage.OutletImageModel> mPhotosList;

    private ImageView mLargeImage;

    protected boolean mPauseWork = false;

    /**
     * This lock is static, so it is one monitor for every adapter instance. setPauseWork(false) on
     * any adapter wakes the waiting tasks of all of them, and each task then rechecks its own
     * adapter's flag.
     */
    private static final Object mPauseWorkLock = new Object();

    private String mOutletId;

    private static final int PREVIEW_WIDTH = 160;

    private static final int PREVIEW_HEIGHT = 120;

    private Resources mResource;

    private boolean mExitTasksEarly = false;

    private boolean mCanEdit = true;

    private static int CACHE_SIZE = 5 * 1024;

    private BitmapDrawableCache<String> mImageCache = new BitmapDrawableCache<String>(CACHE_SIZE);

    /**
     * Holds the ids that a task is currently loading, so a second task does not decode the same
     * id. It also serves as the lock for mImageCache.
     */
    private HashSet<String> mImageProcessInfo = new HashSet<String>();


    public OutletPhotoAdapter(Context ctx, String outletId, TouchImageView largeImage) {
        super(ctx, 0);

        mOutletId = outletId;
        mLargeImage = largeImage;
        mResource = ctx.getResources();
        resetList();
    }

    /**
     * Returns 0 while mPhotosList is null or empty, so the list then asks getView for no rows.
     */
    @Override
    public int getCount() {
        int result = 0;
        if (mPhotosList != null && mPhotosList.getCount() > 0) {
            result = mPhotosList.getCount();
        }
        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView also fails the instanceof test, so a null or foreign view gets a
        // freshly inflated row. Only such rows carry the ViewHolder tag and the listeners that the
        // code below relies on.
        if (!(convertView instanceof RelativeLayout) || convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_outlet_photos_list_row, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.mImage = (SquareImageView) convertView.findViewById(R.id.item_outlet_photos_icon);
            convertView.setTag(holder);
            convertView.setOnLongClickListener(mOnPhotoLongClickListener);
            convertView.setOnClickListener(onPhotoClick);
        }
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        // A recycled row may still show another photo, so the placeholder background is reset here
        // and loadImage always replaces the image drawable.
        holder.mImage.setBackgroundDrawable(getContext().getResources().getDrawable(
                R.drawable.ic_photo_empty_white));
        // The id is stored here because the click and long-click listeners get only the view and
        // need to know which image the row shows.
        holder.mImageId = mPhotosList.getItem(position).imageId;
        loadImage(mPhotosList.getItem(position).imageId, holder.mImage);
        return convertView;
    }

    public void resetList() {
        mPhotosList = DbOutletImage.getImagesList(mOutletId);
        notifyDataSetChanged();
    }

    public void setPauseWork(boolean pause) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pause;
            if (!mPauseWork) {
                mPauseWorkLock.notifyAll();
            }
        }
    }

    /**
     * Also unpauses, so tasks blocked in the wait loop wake up and can exit early.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
        setPauseWork(false);
    }

    /**
     * Both are emptied under the lock the tasks use, so a task's check-and-mark sees them in step.
     * Ids still being loaded are unmarked, so another task may start for them.
     */
    public void clearCache() {
        synchronized (mImageProcessInfo) {
            mImageCache.evictAll();
            mImageProcessInfo.clear();
        }
    }

    public void setCanEdit(boolean canEdit){
        mCanEdit = canEdit;
    }

    public static class ViewHolder {
        public SquareImageView mImage;
        public String mImageId;
    }

    /**
     * On a cache miss the view is cleared and a task starts that is not tied to this view. The
     * thumbnail appears when the task's refresh makes getView run again and hit the cache.
     */
    private void loadImage(String photoID, ImageView photo) {
        BitmapDrawable bitmap = null;
        if (mImageCache != null) {
            bitmap = mImageCache.get(photoID);
        }

        if (bitmap != null) {
            photo.setImageDrawable(bitmap);
        } else {
            BitmapWorkerTask task = new BitmapWorkerTask();
            photo.setImageDrawable(new BitmapDrawable());
            task.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR, photoID, getContext()
                    .getResources());
        }

    }

    private class BitmapWorkerTask extends AsyncTask<Object, Void, BitmapDrawable> {
        private String photoID;

        @Override
        protected BitmapDrawable doInBackground(Object... params) {
            photoID = (String) params[0];
            Bitmap bitmap = null;
            BitmapDrawable resultDrawable = null;
            byte[] image = null;
            // The check and the mark happen under one lock, so only one task at a time loads a
            // given id. An early null here causes no refresh, so refresh-triggered rebinds do not
            // start a chain of refreshes. An id that is marked but never cached stays in the set
            // until clearCache runs.
            synchronized (mImageProcessInfo) {
                if (mImageCache.get(photoID) != null || mImageProcessInfo.contains(photoID)
                        || isCancelled() || mExitTasksEarly) {
                    return null;
                } else {
                    mImageProcessInfo.add(photoID);
                }
            }

            synchronized (mPauseWorkLock) {
                // Blocks while paused. The loop rechecks after every wake-up, including after an
                // interrupt, and a cancelled task leaves once it is woken.
                while (mPauseWork && !isCancelled()) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (InterruptedException ex) {
                    }
                }
            }

            if (mImageCache != null && !isCancelled() && !mExitTasksEarly) {
                // Column 0 of the cursor holds the image blob, and the cursor is closed right
                // after this single read.
                Cursor photosCursor = DbOutletImage.getImage(mOutletId, photoID);
                if (photosCursor != null) {
                    if (photosCursor.moveToFirst()) {
                        image = photosCursor.getBlob(0);
                    }
                    if (!photosCursor.isClosed()) {
                        photosCursor.close();
                    }
                }
            }

            if (image != null && !isCancelled() && !mExitTasksEarly) {
                bitmap = CameraImageUtils.decodeBitmapFromByteArray(image, PREVIEW_WIDTH,
                        PREVIEW_HEIGHT);
            }

            if (bitmap != null) {
                if (Commons.hasHoneycomb()) {
                    resultDrawable = new BitmapDrawable((Resources) params[1], bitmap);
                } else {
                    resultDrawable = new RecyclingBitmapDrawable(mResource, bitmap);
                }

                // The put and the unmark happen under the same lock, so other tasks see the id as
                // loading or cached with no gap between the two states.
                synchronized (mImageProcessInfo) {
                    mImageCache.put(photoID, resultDrawable);
                    mImageProcessInfo.remove(photoID);
                }
            }

            return resultDrawable;

        }

        @Override
        protected void onPostExecute(BitmapDrawable result) {
            // Only a decoded thumbnail triggers a refresh. An early exit or a failed load returns
            // null and leaves the list unchanged.
            notifyRefresh(result != null);
        }
    }


    private void notifyRefresh(boolean imageChanged) {
        if (imageChanged) {
            notifyDataSetChanged();
        }
    }

    /**
     * Returning true consumes the long press, so the row's click handler does not also open the
     * large view, even when editing is disabled.
     */
    private final View.OnLongClickListener mOnPhotoLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (mCanEdit) {
                ViewHolder holder = (ViewHolder) view.getTag();
                showDeleteConfirmationDialog(holder.mImageId, mOutletId);
            }
            return true;
        }
    };

    /**
     * Deletes the stored image, then resetList reloads mPhotosList and refreshes the list so the
     * row goes away.
     */
    private void removePhoto(String imageId, String pOutletID) {
        DbOutletImage.deleteImage(imageId, pOutletID);
        resetList();
    }

    private void showDeleteConfirmationDialog(final String imageId, final String pOutletID) {
        final MessageDialog dialog = new MessageDialog(getContext(), 0, R.string.label_dialog_tasks_image_remove_confirmation);
        dialog.setOnButton(R.string.label_yes, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removePhoto(imageId, pOutletID);
                dialog.dismiss();
            }
        });
        dialog.setCancelButton(R.string.label_no, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Zooms mLargeImage from 20% to full size over 150 ms, with the pivot at the tapped row's
     * global left/top coordinates. It then reads and decodes the full image on the UI thread. When
     * no blob is found, the large view keeps its previous bitmap.
     */
    private final View.OnClickListener onPhotoClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            byte[] image = null;

            Rect startBounds = new Rect(0, 0, 0, 0);

            view.getGlobalVisibleRect(startBounds);

            ScaleAnimation scaleAnimation = new ScaleAnimation(
                    0.2f, 1f,
                    0.2f, 1f,
                    startBounds.left, startBounds.top
            );

            scaleAnimation.setDuration(150);
            mLargeImage.startAnimation(scaleAnimation);

            mLargeImage.setVisibility(View.VISIBLE);
            Cursor photosCursor = DbOutletImage.getImage(mOutletId, ((ViewHolder) view.getTag()).mImageId);

            if (photosCursor != null) {
                if (photosCursor.moveToFirst()) {
                    image = photosCursor.getBlob(0);
                }

                if (!photosCursor.isClosed()) {
                    photosCursor.close();
                }
            }

            if (image != null) {
                Bitmap b = CameraImageUtils.decodeBitmapFromByteArray(image);
                mLargeImage.setImageBitmap(b);
            }
        }

    };

}
