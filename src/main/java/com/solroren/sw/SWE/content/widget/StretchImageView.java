/*
 * An ImageView whose setImageBitmap picks the scale type (FIT_XY stretching or unscaled CENTER)
 * before the bitmap is applied. When it is flagged as video and holds a bitmap, onDraw paints a
 * full-size color layer over the image, then a centered circle with a right-pointing triangle.
 */
package com.solroren.sw.SWE.content.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solroren.sw.SWE.R;

public class StretchImageView extends ImageView {

    /**
     * true if current view shows "video" icon, false otherwise
     */
    private boolean mIsVideo;
    /**
     * Set only by setImageBitmap and never reset here, so images set by other means do not enable
     * the video overlay.
     */
    private boolean mHasBitmap;
    private boolean mAllowStretch = true;

    public StretchImageView(Context context) {
        super(context);
    }

    public StretchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StretchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StretchImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setVideoType(boolean video) {
        mIsVideo = video;
    }

    public void setAllowStretch(boolean allowStretch) {
        mAllowStretch = allowStretch;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIsVideo && mHasBitmap) {
            Paint paint = new Paint();
            paint.setColor(getContext().getResources().getColor(R.color._color_white_700));
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            paint.setColor(getContext().getResources().getColor(R.color._color_black_250));

            // drawing black circle
            final float cX = getWidth() / 2;
            final float cY = getHeight() / 2;
            final float radius = (getWidth() / 5) / 2;
            canvas.drawCircle(cX, cY, radius, paint);

            // drawing play-button (triangle) in the center of circle
            paint.setColor(getContext().getResources().getColor(R.color._color_white_700));
            float tWStart = cX - radius / 2;
            float tWFinish = cX + radius / 2;
            float tHStart = cY - radius / 2;
            float tHFinish = cY + radius / 2;
            Path path = new Path();
            paint.setStrokeWidth(1);
            paint.setStyle(Paint.Style.FILL);
            // The triangle's vertical left edge runs from (cX - r/2, cY - r/2) to (cX - r/2, cY +
            // r/2), and its apex is at (cX + r/2, cY). With r = 20 and center (100, 100), that is
            // (90, 90), (90, 110) and (110, 100).
            path.moveTo(tWStart, tHStart);
            path.lineTo(tWStart, tHFinish);
            path.lineTo(cX + radius / 2, cY);
            path.lineTo(tWStart, tHStart);
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // The scale type is set before super stores the bitmap, so the new image is laid out with
        // it. FIT_XY fills the view and ignores aspect ratio; CENTER does not scale.
        if (mAllowStretch)
            setScaleType(ScaleType.FIT_XY);
        else
            setScaleType(ScaleType.CENTER);
        mHasBitmap = true;
        super.setImageBitmap(bm);
    }
}
