/*
 * Draws a transparent overlay that shows a fixed reference square, a second square skewed and
 * rotated by the device tilt, and an approved or declined icon. Tilt values arrive as float[]
 * messages on the angles handler and orientation as arg1 on the orientation handler. Both handlers
 * run on the main looper and forward the values to DrawThread. DrawThread rebuilds the geometry on
 * a short-lived thread for each update and repaints about every 16 ms while the surface exists.
 * The draw thread reads the fields that those other threads write.
 */
package com.solroren.sw.module.content.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.content.res.AppCompatResources;

import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.module.content.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class CanvasView extends SurfaceView implements SurfaceHolder.Callback {

    private DrawThread mDrawThread;
    private final Handler mAnglesHandler;
    private final Handler mOrientationHandler;

    public CanvasView(Context context) {
        super(context);

        SurfaceHolder holder = getHolder();
        holder.addCallback(this);

        // Placing the surface on top with a transparent format lets the pixels cleared each frame
        // show whatever lies beneath the view.
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSPARENT);

        // The thread is built early so the handlers can forward values before the surface exists;
        // surfaceCreated makes a new one only after surfaceDestroyed has nulled it, because a
        // Thread cannot be started twice.
        mDrawThread = new DrawThread(getHolder(), getContext());

        mAnglesHandler =  new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg){
                super.handleMessage(msg);
                // Any message whose obj is not a float[] is dropped, and the array must hold at
                // least three values for setAngles.
                if (mDrawThread != null && msg.obj instanceof float[]) {
                    mDrawThread.setAngles((float[]) msg.obj);
                }
            }
        };

        mOrientationHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Orientation travels in arg1; onUpdate handles 0 to 3, and any other value sets
                // both rotations to zero.
                if (mDrawThread != null) {
                    mDrawThread.setOrientation(msg.arg1);
                }
            }
        };
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mDrawThread == null) {
            mDrawThread = new DrawThread(getHolder(), getContext());
        }
        // The real size is known only once the surface exists, and setViewSize also rebuilds the
        // paths for it.
        mDrawThread.setViewSize(getWidth(), getHeight());
        mDrawThread.setRunning(true);
        mDrawThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        boolean retry = true;
        // The flag is cleared first so the run loop ends, and the join is retried after each
        // interrupt until the thread has finished.
        mDrawThread.setRunning(false);

        while (retry) {
            try {
                mDrawThread.join();
                retry = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mDrawThread = null;
    }

    public boolean isGoodAngles() {
        // With no draw thread, as after the surface is destroyed, the angles count as good.
        return mDrawThread == null || mDrawThread.isGoodAngles();
    }

    public Handler getAnglesHandler() {
        return mAnglesHandler;
    }

    public Handler getOrientationHandler() {
        return mOrientationHandler;
    }

    private static class DrawThread extends Thread {
        private final SurfaceHolder mSurfaceHolder;
        /**
         * An AtomicBoolean is used because the flag is written on the main thread and read by the
         * draw thread.
         */
        private AtomicBoolean mRunFlag = new AtomicBoolean(false);
        private long mPrevTime;
        private Pair<Float, Float> mViewSize;
        private float mRotateAngle = 0f;
        private float mRotateOrientationAngle = 0f;
        private int mOrientation;

        /**
         * The centred square in pixels; both paths and the icon bounds are derived from it.
         */
        private Rect mSize = new Rect(0, 0, 0, 0);
        private final Paint mRealPathPaint;
        private final Paint mEtalonPathPaint;
        private final Paint mTestInfoPaintGreen;
        private final Paint mTestInfoPaintRed;
        private Path mEtalonPath = new Path();
        private Path mRealPath = new Path();
        private final boolean mShowTestInformation;

        private final Drawable mIconOk;
        private final Drawable mIconNotOk;
        private Drawable mIconStatus;
        private final int mSettingXAngle;
        private final int mSettingYAngle;
        private float[] mAngles;

        private DrawThread(SurfaceHolder surfaceHolder, Context context) {
            mShowTestInformation = Preferences.getObj().B_SHOW_ANGLES_ON_SMART_CAMERA.get();
            mSurfaceHolder = surfaceHolder;
            mPrevTime = System.currentTimeMillis();
            mViewSize = Pair.create(0f, 0f);
            mAngles = new float[]{0f, 0f, 0f};

            mRealPathPaint = new Paint();
            mRealPathPaint.setColor(Color.GRAY);
            mRealPathPaint.setStrokeWidth(10f);
            mRealPathPaint.setStyle(Paint.Style.STROKE);

            mEtalonPathPaint = new Paint();
            mEtalonPathPaint.setColor(Color.BLACK);
            mEtalonPathPaint.setStrokeWidth(7f);
            mEtalonPathPaint.setStyle(Paint.Style.STROKE);

            if (mShowTestInformation) {
                mTestInfoPaintGreen = new Paint();
                mTestInfoPaintGreen.setColor(Color.GREEN);
                mTestInfoPaintGreen.setStrokeWidth(1f);

                mTestInfoPaintRed = new Paint();
                mTestInfoPaintRed.setColor(Color.RED);
                mTestInfoPaintRed.setStrokeWidth(1f);
            } else {
                mTestInfoPaintGreen = null;
                mTestInfoPaintRed = null;
            }

            mIconOk = AppCompatResources.getDrawable(context, R.drawable.ic_icon_approved);
            mIconNotOk = AppCompatResources.getDrawable(context, R.drawable.ic_icon_declined);

            // The setting must hold at least two semicolon-separated integers, the X limit then
            // the Y limit; otherwise the constructor throws.
            String[] arr = UserPrefs.getObj().PHOTO_MAX_ANGLES_INCLINATION.get().split(";");
            mSettingXAngle = Integer.parseInt(arr[0]);
            mSettingYAngle = Integer.parseInt(arr[1]);
        }

        private void setRunning(boolean run) {
            mRunFlag.set(run);
        }

        private void setViewSize(int width, int height) {
            mViewSize = Pair.create(width * 1f, height * 1f);
            onUpdate();
        }

        private void setAngles(float[] values) {
            // Each value is scaled linearly by 90/9.8, so 9.8 becomes 90 and 4.9 becomes 45.
            mAngles[0] = (float) (values[0] * 90 / 9.8);
            mAngles[1] = (float) (values[1] * 90 / 9.8);
            mAngles[2] = (float) (values[2] * 90 / 9.8);
            onUpdate();
        }

        private void setOrientation(int orientation) {
            // Orientation changes are ignored while the scaled third value is 60 or more in
            // magnitude.
            if (canChangeOrientation()) {
                mOrientation = orientation;
                onUpdate();
            }
        }

        private boolean isGoodAngles() {
            return isGoodAngleX() && isGoodAngleY();
        }

        private boolean isGoodAngleX() {
            // For orientation 0 or 3, index 1 is flipped to 0, so this checks mAngles[0];
            // otherwise it checks mAngles[1]. With orientation 1, mAngles[1]=5 and an X limit of
            // 10, the check passes.
            int angleIndex = mOrientation == 0 || mOrientation == 3 ? 1 : 0;
            return Math.abs(mAngles[angleIndex ^ 1]) < mSettingXAngle;
        }

        private boolean isGoodAngleY() {
            int angleIndex = mOrientation == 0 || mOrientation == 3 ? 1 : 0;
            // This passes when the chosen value is near 90. For orientation 0, mAngles[1]=85 and a
            // Y limit of 10 give 5 < 10, which passes.
            return 90f - Math.abs(mAngles[angleIndex]) < mSettingYAngle;
        }
        // Проверить текущий X угол в зависимости от ориентации
        private boolean isGoodSensorAngleX() {
            // For orientations 0 and 3 either check is enough; for any other orientation only
            // isGoodAngleY counts.
            return ((mOrientation == 0 || mOrientation == 3) && isGoodAngleX()) || isGoodAngleY();
        }
        // Проверить текущий Y угол в зависимости от ориентации
        private boolean isGoodSensorAngleY() {
            // For orientations 0 and 3 either check is enough; for any other orientation only
            // isGoodAngleX counts.
            return ((mOrientation == 0 || mOrientation == 3) && isGoodAngleY()) || isGoodAngleX();
        }

        private boolean canChangeOrientation() {
            return Math.abs(mAngles[2]) < 60f;
        }

        @Override
        public void run() {
            while (mRunFlag.get()) {
                long time = System.currentTimeMillis();
                // The loop spins without sleeping until 16 ms have passed, which caps drawing at
                // about 60 frames per second.
                if (time - mPrevTime < 16) continue;
                mPrevTime = time;
                Canvas canvas = null;
                try {
                    canvas = mSurfaceHolder.lockCanvas(null);
                    // lockCanvas can return null while the surface is not ready; the finally block
                    // then skips unlocking.
                    if (canvas == null) continue;
                    synchronized (mSurfaceHolder) {
                        onDraw(canvas);
                    }
                } finally {
                    if (canvas != null) {
                        try {
                            mSurfaceHolder.unlockCanvasAndPost(canvas);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        private void onUpdate() {
            // Each update starts a new thread, so the calling handler returns at once.
            new Thread(() -> {
                // The skew factor is 1 - |z|/90: z=0 gives 1, no skew, and z=45 gives 0.5.
                final double angle = 1f - Math.abs(mAngles[2]) / 90f;
                // The side is 15% of the shorter view side. For a 1080x1920 view that is 162,
                // giving left 459, right 621, top 879 and bottom 1041.
                final int differentLand = (int) (0.15 * Math.min(mViewSize.first, mViewSize.second));
                final boolean isLandscaped = mViewSize.first > mViewSize.second;
                mSize.left = (mViewSize.first.intValue() - differentLand) / 2;
                mSize.top = (mViewSize.second.intValue() - differentLand) / 2;
                mSize.right = (mViewSize.first.intValue() + differentLand) / 2;
                mSize.bottom = (mViewSize.second.intValue() + differentLand) / 2;

                // Each side runs 2 px past the corners so the stroked corners close.
                mEtalonPath = new Path() {{
                    moveTo(mSize.left - 2, mSize.top);
                    lineTo(mSize.right + 2, mSize.top);
                    moveTo(mSize.right, mSize.top - 2);
                    lineTo(mSize.right, mSize.bottom + 2);
                    moveTo(mSize.right + 2, mSize.bottom);
                    lineTo(mSize.left - 2, mSize.bottom);
                    moveTo(mSize.left, mSize.bottom + 2);
                    lineTo(mSize.left, mSize.top - 2);
                }};

                // The offset is a quarter of the side times |z|/90; with a 162 px side and z=45 it
                // is 40.5*0.5=20.25.
                final float differentLandY = (float) (((mSize.right - mSize.left) / 4f) * (1 - angle));

                // The top edge rises to the right and the bottom edge falls to the right, so the
                // right side is 4 offsets longer than the left; at z=0 this matches the reference
                // square.
                mRealPath = new Path() {{
                    moveTo(mSize.left - 2, mSize.top + differentLandY);
                    lineTo(mSize.right + 2, mSize.top - differentLandY);
                    moveTo(mSize.right, mSize.top - differentLandY - 2);
                    lineTo(mSize.right, mSize.bottom + differentLandY + 2);
                    moveTo(mSize.right + 2, mSize.bottom + differentLandY);
                    lineTo(mSize.left - 2, mSize.bottom - differentLandY);
                    moveTo(mSize.left, mSize.bottom - differentLandY + 2);
                    lineTo(mSize.left, mSize.top + differentLandY - 2);
                }};

                // Each orientation sets the skewed square's rotation from a tilt value and gives
                // the icon a fixed turn of 270, 0, 180 or 90 degrees.
                switch (mOrientation) {
                    case 0:
                        mRotateAngle =  mAngles[0] / 2;
                        mRotateOrientationAngle = 270;
                        break;
                    case 1:
                        mRotateAngle = - mAngles[1] + 90;
                        mRotateOrientationAngle = 0;
                        break;
                    case 2:
                        mRotateAngle = mAngles[1] - 90;
                        mRotateOrientationAngle = 180;
                        break;
                    case 3:
                        mRotateAngle = - mAngles[0] / 2 + 180;
                        mRotateOrientationAngle = 90;
                        break;
                    default:
                        mRotateAngle = 0;
                        mRotateOrientationAngle = 0;
                        break;
                }
                // In a portrait-shaped view both rotations get an extra quarter turn.
                if (!isLandscaped) {
                    mRotateAngle += 90;
                    mRotateOrientationAngle += 90;
                }
                // The icon is chosen after mSize is updated so its bounds match the new square.
                initIconStatus(isGoodAngles());
            }).start();
        }

        private void onDraw(Canvas canvas) {
            // The whole surface is cleared to transparent each frame, so nothing remains from the
            // previous frame.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            // The debug text colours each axis value green or red by the sensor checks above.
            if (mShowTestInformation) {
                canvas.drawText("orientation=" + mOrientation, 0, 30, mTestInfoPaintGreen);
                canvas.drawText("x=" + mAngles[0], 0, 50, isGoodSensorAngleX() ? mTestInfoPaintGreen : mTestInfoPaintRed);
                canvas.drawText("y=" + mAngles[1], 0, 70, isGoodSensorAngleY() ? mTestInfoPaintGreen : mTestInfoPaintRed);
                canvas.drawText("z=" + mAngles[2], 0, 90, mTestInfoPaintGreen);
            }

            // Save and restore keep this rotation, about the square's centre, from affecting the
            // later drawing.
            canvas.save();
            canvas.rotate(mRotateAngle, mSize.centerX(), mSize.centerY());
            canvas.drawPath(mRealPath, mRealPathPaint);
            canvas.restore();

            canvas.save();
            canvas.rotate(mRotateOrientationAngle, mSize.centerX(), mSize.centerY());
            // The icon stays null until an update has run, so it is chosen here on the first
            // frames.
            if (mIconStatus == null) {
                initIconStatus(isGoodAngles());
            }
            if (mIconStatus != null) {
                mIconStatus.draw(canvas);
            }
            canvas.restore();

            // The reference square is drawn last and unrotated, so it sits above the skewed square
            // and the icon.
            canvas.drawPath(mEtalonPath, mEtalonPathPaint);
        }

        private void initIconStatus(boolean isGoodAngles) {
            mIconStatus = isGoodAngles ? mIconOk : mIconNotOk;
            // The icon is stretched to fill the square.
            mIconStatus.setBounds(mSize.left, mSize.top, mSize.right, mSize.bottom);
        }
    }
}
