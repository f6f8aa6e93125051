/*
 * Holds one menu entry: its id, label, center position, enabled and selected flags, and an enabled
 * and a disabled bitmap together with their resource ids. At construction it derives a scale
 * factor that fits the icon height to the requested size. It also derives top-left drawing
 * positions for the normal size and for the 1.5 times larger selected size. getIcon returns the
 * bitmap that matches the enabled flag and first re-decodes either bitmap from its resource id if
 * it has been recycled.
 */
package com.solroren.sw.SWE.actionbarV5.navigation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solroren.sw.SWE.SalesWorksApplication;

public class SmartMenuItem
{
    /**
     * Selected items are drawn this many times larger than the scaled normal size, and their
     * top-left corner moves out to keep the same center.
     */
    private static final float SELECTED_SCALE = 1.5f;
    
    private final int mSize;
    private final int mId;
    private final int mIconNormalId;
    private final int mIconDisabledId;
    private Bitmap mIconDisabled;
    private Bitmap mIconNormal;
    private final String mLabel;
    private final float mXPos;
    private final float mYPos;
    private boolean mSelected = false;
    private boolean mEnabled;
    private float absXpos;
    private float absYpos;
    private float scaleCoef;
    private float absXposSelected;
    private float absYposSelected;

    public SmartMenuItem(int id, String title, int iconEnabledId, int iconDisabledId, Bitmap iconEnabled,
            Bitmap iconDisabled, int resize, float X, float Y, boolean enable)
    {
        mSize = resize;
        mId = id;
        mIconNormalId = iconEnabledId;
        mIconDisabledId = iconDisabledId;
        mIconDisabled = iconDisabled;
        mIconNormal = iconEnabled;
        mLabel = title;
        mXPos = X;
        mYPos = Y;
        mEnabled = enable;
        // Must run last because it reads mSize and the bitmaps assigned above.
        initExtraVars();
    }

    public void destroy()
    {
        // The bitmaps come from the caller and may be shared with other items; those other items
        // reload them through getIcon once they see them recycled.
        mIconDisabled.recycle();
        mIconNormal.recycle();
        mIconDisabled = null;
        mIconNormal = null;
    }

    public void setSelected(boolean selected)
    {
        mSelected = selected;
    }

    public void setEnabled(boolean enable)
    {
        mEnabled = enable;
    }

    public float getXpos()
    {
        return mXPos;
    }

    public float getYpos()
    {
        return mYPos;
    }

    public float getAbsXpos()
    {
        return absXpos;
    }

    public float getAbsYpos()
    {
        return absYpos;
    }

    public boolean isSelected()
    {
        return mSelected;
    }

    public boolean isEnabled()
    {
        return mEnabled;
    }

    public String getLabel()
    {
        return mLabel;
    }

    public Bitmap getIcon()
    {
        if (mIconNormal.isRecycled())
        {
            // Decoding uses the application-wide context, so a recycled icon can be restored
            // without the caller's Resources.
            mIconNormal = BitmapFactory.decodeResource(SalesWorksApplication.getContext().getResources(), mIconNormalId);
        }
        if (mIconDisabled.isRecycled())
        {
            mIconDisabled = BitmapFactory.decodeResource(SalesWorksApplication.getContext().getResources(),
                    mIconDisabledId);
        }
        return mEnabled ? mIconNormal : mIconDisabled;
    }

    public int getId()
    {
        return mId;
    }

    private void initExtraVars()
    {
        // Example: size 120 and icon 80x60 give scale 2. With center X 300, absXpos is 300 - 40*2
        // = 220 and absXposSelected is 300 - 40*2*1.5 = 180. Width/2 is integer division, so an
        // odd width of 81 also uses 40.
        scaleCoef = mSize / (float) getIcon().getHeight();
        absXpos = mXPos - (getIcon().getWidth() / 2) * getScaleCoef();
        absYpos = mYPos - (getIcon().getHeight() / 2) * getScaleCoef();
        absXposSelected = mXPos - (getIcon().getWidth() / 2) * getScaleCoef() * SELECTED_SCALE;
        absYposSelected = mYPos - (getIcon().getHeight() / 2) * getScaleCoef() * SELECTED_SCALE;
    }

    public float getScaleCoef()
    {
        return scaleCoef;
    }

    public float getAbsXposSelected()
    {
        return absXposSelected;
    }

    public float getAbsYposSelected()
    {
        return absYposSelected;
    }
    
    
}
