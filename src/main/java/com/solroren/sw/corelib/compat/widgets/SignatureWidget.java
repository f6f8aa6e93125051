/*
 * Captures finger strokes as a smoothed path and draws them over either a supplied bitmap or a
 * plain white fill. It can export the current picture as PNG bytes. Touch events go to helpers
 * that extend the shared path and remember the last accepted point, then request a redraw. onDraw
 * paints the bitmap or white, then the path. hasSignature, clear and onSizeChanged work on the
 * same path and bitmap fields.
 */
package com.solroren.sw.corelib.compat.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.ByteArrayOutputStream;

public class SignatureWidget extends AppCompatImageView {

    /**
     * Smallest movement, in pixels on either axis, that extends the path: from (10,10) a move to
     * (12,13) is dropped, while a move to (14,10) is added.
     */
    private static final float TOUCH_TOLERANCE = 4;
    /**
     * Last point accepted into the path; the next curve uses it as its control point, and lifting
     * the finger ends the stroke there.
     */
    private float mX, mY;
    private Path mPath;
    private Paint mPaint;
    private Bitmap mBitmap;
    /**
     * When false, onDraw skips the path, but touches still add to it.
     */
    private boolean mEditEdabled;

    public SignatureWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SignatureWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * draw() runs onDraw into a new bitmap of the given size, so the export matches what is on
     * screen, including the path only while editing is enabled; PNG is lossless, so the quality
     * argument has no effect.
     */
    public byte[] getSignature(int width, int height) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        this.draw(c);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] image = stream.toByteArray();
        bmp.recycle();
        return image;
    }

    /**
     * The ImageView drawable stays set, but onDraw's white fill covers it once mBitmap is null,
     * and hasSignature then returns false.
     */
    public void clear() {
        mPath.reset();
        mBitmap = null;
        invalidate();
    }

    public void setEditEnabled(boolean enable) {
        mEditEdabled = enable;
    }

    public boolean hasSignature() {
        return mBitmap != null || !mPath.isEmpty();
    }

    /**
     * Keeps the bitmap so onDraw can paint it and onSizeChanged can rescale it.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        mBitmap = bm;
        super.setImageBitmap(bm);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                invalidate();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mBitmap != null){
            canvas.drawBitmap(mBitmap, 0, 0, mPaint);
        }
        else{
            canvas.drawColor(Color.WHITE);
        }
        if (mEditEdabled) {
            canvas.drawPath(mPath, mPaint);
        }
    }

    private void init() {
        setBackgroundColor(Color.WHITE);
        mPath = new Path();
        mPath.reset();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(1);
        mEditEdabled = true;
    }


    private void touch_start(float x, float y) {
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    /**
     * The previous point is the control point and the midpoint is the end. With a previous point
     * of (0,0) and a new point of (10,4), the curve ends at (5,2), and the next move or touch_up
     * closes the remaining half.
     */
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }

    private void touch_up() {
        mPath.lineTo(mX, mY);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mBitmap != null) {
            mBitmap = Bitmap.createScaledBitmap(mBitmap, w, h, true);
        }
    }
}
