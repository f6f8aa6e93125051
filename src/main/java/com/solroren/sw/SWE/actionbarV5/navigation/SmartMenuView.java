/*
 * A full-screen dimmed overlay that shows menu icons while a finger drags and reports the item
 * under the finger when it lifts. The constructor measures the space below the action bar and
 * hands it to SmartMenuItemHolder, which owns the items and their positions. onTouchEvent
 * hit-tests each move against those positions, marks one item selected and moves the touch-point
 * bitmap. onDraw then paints every icon, enlarging the selected one, and adds its caption. On lift
 * or cancel the view reports the selection, clears it and sets itself GONE, so the caller must
 * make it visible again before the next gesture.
 */
package com.solroren.sw.SWE.actionbarV5.navigation;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.SWActionBar;

/**
 * Smart menu View
 */
public class SmartMenuView extends FrameLayout
{
    /**
     * ARGB black with alpha 0xC8 (200 of 255), so the screen behind stays faintly visible.
     */
    private static final int BACKGROUND = 0xC8000000;
    private final Rect mBounds = new Rect();
    private final Matrix mMatrix = new Matrix();
    private final SmartMenuItemHolder mMenuItems;
    /**
     * True from the first ACTION_MOVE until the gesture ends; it gates drawing of the caption and
     * the touch point.
     */
    private boolean mDrawView = false;
    private final Bitmap mTouchPoint;
    /**
     * Half the touch-point bitmap's height, subtracted from both x and y so the bitmap sits over
     * the finger rather than below and right of it.
     */
    private final int mTouchPointCorrection;
    private final Paint mTextPainter;
    /**
     * Hit-test distance in pixels around each item's position, a quarter of the menu width.
     */
    private final float mMenuItemRadius;
    private final IOnItemSelectListener mItemSelectListener;
    private final float mItemCaptionX;
    private final float mItemCaptionY;

    public SmartMenuView(SWActionBar actionBar,
                         IOnItemSelectListener selectListener,
                         boolean isShowFindItem,
                         boolean isShowSearchItem,
                         boolean isShowSortItem,
                         boolean isShowSaveItem,
                         boolean isShowSaveAndSendItem,
                         boolean isShowSaveAsTemplateItem)
    {
        super(actionBar.getContext());

        setVisibility(View.GONE);
        setBackgroundColor(BACKGROUND);
        final int[] xy = new int[2];
        actionBar.getLocationOnScreen(xy);
        final boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // In landscape only a third of the width is used, computed in int before widening, e.g.
        // 1920 px wide gives 640.
        final float screenWidth = isPortrait ? metrics.widthPixels : metrics.widthPixels/3;
        // Height from the action bar's top on screen to the bottom of the display, e.g. 1280 - 50
        // = 1230.
        final float screenHeight = metrics.heightPixels - xy[1];
        mItemSelectListener = selectListener;
        mMenuItems = new SmartMenuItemHolder(
                getResources(),
                screenWidth,
                screenHeight,
                isShowFindItem,
                isShowSearchItem,
                isShowSortItem,
                isShowSaveItem,
                isShowSaveAndSendItem,
                isShowSaveAsTemplateItem);
        // E.g. a 720 px wide portrait screen gives a 180 px hit radius.
        mMenuItemRadius = screenWidth/4;
        mTouchPoint = BitmapFactory.decodeResource(getResources(), R.drawable.sw_actionbar_v5_navigation_point);
        mTouchPointCorrection = mTouchPoint.getHeight()/2;
        mTextPainter = new Paint();
        mTextPainter.setAntiAlias(true);
        mTextPainter.setTextSize(50);
        mTextPainter.setColor(0xFFFFFFFF);
        mTextPainter.setTextAlign(Paint.Align.CENTER);
        // Centre of the menu area; in landscape it moves two widths right into the last third,
        // e.g. 640/2 + 1280 = 1600.
        mItemCaptionX = screenWidth/2 + (isPortrait ? 0 : 2*screenWidth);
        // At 1.5/8 of the available height, e.g. 1230 gives about 230.6.
        mItemCaptionY = screenHeight/8*1.5f;
    }

    public void destroy()
    {
        // Releases the holder's resources; the view should not be drawn after this.
        mMenuItems.destroy();
        destroyDrawingCache();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // Icons go first so the caption and touch point are painted over them.
        drawCircles(canvas);
        if(mDrawView)
        {
            drawCaption(canvas);
            canvas.drawBitmap(mTouchPoint, mMatrix, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A hidden view returns false so touches pass to the views beneath it.
        if(this.getVisibility() == View.GONE)
            return false;

        switch (event.getAction())
        {
            case MotionEvent.ACTION_MOVE:
                mDrawView = true;
                // Raw screen coordinates, not view-local ones, are used both for the hit test and
                // for placing the touch point.
                final float x = event.getRawX();
                final float y = event.getRawY();
                boolean selected = false;
                // The first enabled item within the radius wins; e.g. a finger at (300,400) and an
                // item at (400,400) are 100 px apart, within a 180 px radius. Disabled items are
                // skipped even when the finger is over them.
                for (int i = 0; i < mMenuItems.size(); i++)
                {
                    final SmartMenuItem item = mMenuItems.getMenuItem(i);
                    if(Math.sqrt(Math.pow(x - item.getXpos(), 2) + Math.pow(y - item.getYpos(), 2))
                            <= mMenuItemRadius && item.isEnabled()) // checks radius
                    {
                        mMenuItems.setSelected(i);
                        selected = true;
                        break;

                    }
                }
                // -1 clears the selection when the finger is over no enabled item.
                if(!selected)
                    mMenuItems.setSelected(-1);
                onSetLocation(x, y);
                break;
            // ACTION_DOWN is not handled, so the touch point stays hidden until the first move.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDrawView = false;
                // The listener gets whatever is selected at lift; when the finger ended outside
                // every circle that is the holder's result after setSelected(-1). drawCaption
                // checks that result for null.
                mItemSelectListener.onItemSelected(mMenuItems.getSelectedItem());
                // Clearing after notifying leaves the next showing with no preselected item.
                mMenuItems.setSelected(-1);
                invalidate();
                setVisibility(View.GONE);
                break;
        }
        // Every action is consumed while visible, including ACTION_DOWN, which keeps the rest of
        // the gesture coming here.
        return true;
    }

    /**
     * Looks up the first item with id 0 by linear scan; if that item was not created, nothing
     * changes. Nothing here redraws, so the change shows on the next invalidate.
     */
    public void setSaveEnable(boolean isEnable)
    {
        final int menuItemsSize = mMenuItems.size();
        for(int i = 0; i < menuItemsSize; i++)
        {
            final SmartMenuItem item = mMenuItems.getMenuItem(i);
            // id of the "save" item
            if(item.getId() == 0)
            {
                item.setEnabled(isEnable);
                break;
            }
        }
    }

    /**
     * Same scan as setSaveEnable, for id 8.
     */
    public void setSaveAndSendEnable(boolean isEnable)
    {
        final int menuItemsSize = mMenuItems.size();
        for(int i = 0; i < menuItemsSize; i++)
        {
            final SmartMenuItem item = mMenuItems.getMenuItem(i);
            // id of the "save and send" item
            if(item.getId() == 8)
            {
                item.setEnabled(isEnable);
                break;
            }
        }
    }

    /**
     * Same scan as setSaveEnable, for id 9.
     */
    public void setSaveAsTemplateEnable(boolean isEnable)
    {
        final int menuItemsSize = mMenuItems.size();
        for(int i = 0; i < menuItemsSize; i++)
        {
            final SmartMenuItem item = mMenuItems.getMenuItem(i);
            // id of the "save as template" item
            if(item.getId() == 9)
            {
                item.setEnabled(isEnable);
                break;
            }
        }
    }

    private void onSetLocation(final float x, final float y)
    {
        // Reset first so the translation is absolute for each move instead of adding up.
        mMatrix.reset();
        mMatrix.postTranslate(x - mTouchPointCorrection, y - mTouchPointCorrection);
        invalidate();
    }

    private void drawCircles(Canvas canvas)
    {
        final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        final int menuItemsSize = mMenuItems.size();
        for(int i = 0; i < menuItemsSize; i++)
        {
            final SmartMenuItem item = mMenuItems.getMenuItem(i);
            if(item.isSelected())
            {
                canvas.save();
                // A selected icon is drawn at 1.5 times its own scale coefficient around its
                // selected anchor, e.g. 0.8 becomes 1.2. save/restore keeps each scale from
                // carrying over to the next icon.
                canvas.scale(1.5f*item.getScaleCoef(), 1.5f*item.getScaleCoef(), item.getAbsXposSelected(), item.getAbsYposSelected());
                canvas.drawBitmap(item.getIcon(), item.getAbsXposSelected(), item.getAbsYposSelected(), paint);
                canvas.restore();
            } else
            {
                canvas.save();
                canvas.scale(item.getScaleCoef(), item.getScaleCoef(), item.getAbsXpos(), item.getAbsYpos());
                canvas.drawBitmap(item.getIcon(), item.getAbsXpos(), item.getAbsYpos(), paint);
                canvas.restore();
            }
        }
    }

    private void drawCaption(Canvas canvas)
    {
        if(mMenuItems.getSelectedItem() != null)
        {
            // Each space-separated word of the label goes on its own line.
            String[] strings = mMenuItems.getSelectedItem().getLabel().split(" ");
            // The first word is drawn 40 px above mItemCaptionY and each later one drops by the
            // previous word's bounds height plus 20. With 36 px words that gives -40, 16, 72.
            int yPosString = -40;
            for(String s : strings)
            {
                canvas.drawText(s, mItemCaptionX, mItemCaptionY + yPosString, mTextPainter);
                mTextPainter.getTextBounds(s, 0, s.length(), mBounds);
                yPosString += mBounds.height() + 20;
            }
        }
    }
}
