// Stand-in for com.theartofdev.edmodo.cropper.CropImageView (not served): shows a picture with a crop frame that the
// user drags (an edge or corner near the touch moves; inside, the whole frame moves) and saves the framed region.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Only a free-form rectangular frame is offered; the library's aspect-ratio locking, guidelines,
 * oval shape and image rotation are absent.
 */
public class CropImageView extends ImageView {
    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Uri mUri;
        private final Exception mError;
        private final Rect mCropRect;

        CropResult(Uri uri, Exception error, Rect cropRect) {
            mUri = uri;
            mError = error;
            mCropRect = cropRect;
        }

        public Uri getUri() { return mUri; }
        public Exception getError() { return mError; }
        public boolean isSuccessful() { return mError == null; }
        public Rect getCropRect() { return mCropRect; }
    }

    private static final int MOVE = 16;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadePaint = new Paint();
    private Bitmap mBitmap;
    /** The crop frame, in bitmap pixels. */
    private final RectF mCrop = new RectF();
    private int mTouchEdges;
    private float mLastX;
    private float mLastY;
    private OnSetImageUriCompleteListener mOnSetImageUriComplete;
    private OnCropImageCompleteListener mOnCropImageComplete;

    public CropImageView(Context context) { this(context, null); }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mShadePaint.setColor(0x99000000);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) { mOnSetImageUriComplete = listener; }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) { mOnCropImageComplete = listener; }

    public void setImageUriAsync(final Uri uri) {
        new Thread(() -> {
            Bitmap bitmap = null;
            Exception error = null;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                // The whole image is decoded at full size and its EXIF orientation is ignored,
                // whereas the library samples large images down and rotates them by EXIF.
                byte[] bytes = readAll(in);
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap == null) error = new IllegalArgumentException("no image in " + uri);
            } catch (Exception e) {
                error = e;
            }
            final Bitmap b = bitmap;
            final Exception err = error;
            mMain.post(() -> {
                if (b != null) setImageBitmap(b);
                if (mOnSetImageUriComplete != null) mOnSetImageUriComplete.onSetImageUriComplete(this, uri, err);
            });
        }).start();
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    @Override public void setImageBitmap(Bitmap bm) {
        mBitmap = bm;
        if (bm != null) mCrop.set(bm.getWidth() * 0.1f, bm.getHeight() * 0.1f, bm.getWidth() * 0.9f, bm.getHeight() * 0.9f);
        super.setImageBitmap(bm);
    }

    public Rect getCropRect() {
        return new Rect(Math.round(mCrop.left), Math.round(mCrop.top), Math.round(mCrop.right), Math.round(mCrop.bottom));
    }

    public Bitmap getCroppedImage() {
        if (mBitmap == null) return null;
        Rect r = getCropRect();
        return Bitmap.createBitmap(mBitmap, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
    }

    /** Writes the framed region as JPEG to the uri, off the main thread, and reports the result. */
    public void saveCroppedImageAsync(final Uri uri) {
        // The crop is cut on the calling thread and only the JPEG write runs in the background,
        // whereas the library also crops off the main thread.
        final Bitmap cropped = getCroppedImage();
        final Rect rect = getCropRect();
        new Thread(() -> {
            Exception error = null;
            try (OutputStream out = getContext().getContentResolver().openOutputStream(uri, "wt")) {
                if (cropped == null) throw new IllegalStateException("no image");
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (Exception e) {
                error = e;
            }
            // The result carries no bitmap, sample size or rotation, unlike the library's
            // CropResult.
            final CropResult result = new CropResult(uri, error, rect);
            mMain.post(() -> {
                if (mOnCropImageComplete != null) mOnCropImageComplete.onCropImageComplete(this, result);
            });
        }).start();
    }

    private RectF frameOnScreen() {
        RectF r = new RectF(mCrop);
        getImageMatrix().mapRect(r);
        r.offset(getPaddingLeft(), getPaddingTop());
        return r;
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) return;
        RectF f = frameOnScreen();
        canvas.drawRect(0, 0, getWidth(), f.top, mShadePaint);
        canvas.drawRect(0, f.bottom, getWidth(), getHeight(), mShadePaint);
        canvas.drawRect(0, f.top, f.left, f.bottom, mShadePaint);
        canvas.drawRect(f.right, f.top, getWidth(), f.bottom, mShadePaint);
        canvas.drawRect(f, mFramePaint);
    }

    @Override public boolean onTouchEvent(MotionEvent ev) {
        if (mBitmap == null) return super.onTouchEvent(ev);
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF f = frameOnScreen();
                float slop = 24 * getResources().getDisplayMetrics().density;
                mTouchEdges = (Math.abs(x - f.left) < slop ? 1 : 0) | (Math.abs(y - f.top) < slop ? 2 : 0)
                        | (Math.abs(x - f.right) < slop ? 4 : 0) | (Math.abs(y - f.bottom) < slop ? 8 : 0);
                if (mTouchEdges == 0 && f.contains(x, y)) mTouchEdges = MOVE;
                mLastX = x;
                mLastY = y;
                return mTouchEdges != 0;
            case MotionEvent.ACTION_MOVE:
                Matrix inverse = new Matrix();
                getImageMatrix().invert(inverse);
                float[] d = {x - mLastX, y - mLastY};
                inverse.mapVectors(d);
                mLastX = x;
                mLastY = y;
                moveFrame(d[0], d[1]);
                invalidate();
                return true;
        }
        return true;
    }

    private void moveFrame(float dx, float dy) {
        float w = mBitmap.getWidth();
        float h = mBitmap.getHeight();
        float min = Math.min(w, h) / 10f;
        if (mTouchEdges == MOVE) {
            dx = Math.max(-mCrop.left, Math.min(w - mCrop.right, dx));
            dy = Math.max(-mCrop.top, Math.min(h - mCrop.bottom, dy));
            mCrop.offset(dx, dy);
            return;
        }
        if ((mTouchEdges & 1) != 0) mCrop.left = Math.max(0, Math.min(mCrop.right - min, mCrop.left + dx));
        if ((mTouchEdges & 2) != 0) mCrop.top = Math.max(0, Math.min(mCrop.bottom - min, mCrop.top + dy));
        if ((mTouchEdges & 4) != 0) mCrop.right = Math.min(w, Math.max(mCrop.left + min, mCrop.right + dx));
        if ((mTouchEdges & 8) != 0) mCrop.bottom = Math.min(h, Math.max(mCrop.top + min, mCrop.bottom + dy));
    }
}
