/*
 * ImageView that picks center-crop or centered scaling whenever a bitmap is set. For video items
 * that have a bitmap, it paints a white full-size layer, a dark circle and a play triangle on top
 * of the image.
 */
package com.solroren.sw.module.content.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solroren.sw.corelib.R;

public class StretchImageView extends ImageView {

    /**
     * Set only by setImageBitmap, so images given through other setters leave it false and get no
     * play badge.
     */
    private boolean mHasBitmap;
    private boolean mIsVideo;
    /**
     * Defaults to true, so setImageBitmap uses CENTER_CROP unless setAllowStretch(false) is called
     * before it.
     */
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

    public StretchImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setVideoType(boolean videoType) {
        this.mIsVideo = videoType;
    }

    /**
     * Takes effect on the next setImageBitmap call; the current scale type is not changed here.
     */
    public void setAllowStretch(boolean isAllowStretch) {
        this.mAllowStretch = isAllowStretch;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The badge is painted after the image so it sits on top.
        super.onDraw(canvas);

        if (mIsVideo && mHasBitmap) {
            Paint paint = new Paint();

            // draw white background
            paint.setColor(getContext().getResources().getColor(R.color._color_white_700));
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

            // draw circle
            paint.setColor(getContext().getResources().getColor(R.color._color_black_250));
            float centerX = getWidth() / 2;
            float centerY = getHeight() / 2;
            // Integer division happens before conversion: width 500 gives centre x 250 and radius
            // 500/5/2=50, and with height 300 the centre is (250,150).
            float radius = getWidth() / 5 / 2;
            canvas.drawCircle(centerX, centerY, radius, paint);

            // draw play triangle
            paint.setColor(getContext().getResources().getColor(R.color._color_white_700));
            // The triangle's box spans half the radius on each side of the centre. In the example,
            // x runs from 225 to 275 and y from 125 to 175, with the tip at (275,150).
            float left = centerX - radius / 2;
            float top = centerY - radius / 2;
            float right = centerX + radius / 2;
            float bottom = centerY + radius / 2;
            float stroke = 1.0f;

            Path triangle = new Path();

            paint.setStrokeWidth(stroke);
            paint.setStyle(Paint.Style.FILL);

            triangle.moveTo(left, top);
            triangle.lineTo(left, bottom);
            triangle.lineTo(right, centerY);
            triangle.lineTo(left, top);

            canvas.drawPath(triangle, paint);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if (mAllowStretch) {
            // Set before super.setImageBitmap so the new bitmap is shown with the chosen scale
            // type.
            setScaleType(ScaleType.CENTER_CROP);
        } else {
            setScaleType(ScaleType.CENTER);
        }

        mHasBitmap = true;
        super.setImageBitmap(bm);
    }

}
