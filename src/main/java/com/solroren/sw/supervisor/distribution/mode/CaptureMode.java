/*
 * Factory for capture-mode lookups. create picks a subclass by type, and that subclass's
 * constructor fills mMap. init then resolves the value string through mMap into the
 * CaptureModeEnum that getMode returns.
 */
package com.solroren.sw.supervisor.distribution.mode;

import com.solroren.sw.supervisor.distribution.CaptureModeEnum;

import java.util.HashMap;

public abstract class CaptureMode
{

    public static final int PRICING = 0;
    public static final int DISTRIBUTION = 1;
    public static final int FACING = 2;
    protected CaptureModeEnum mCaptureMode;
    protected HashMap<String, CaptureModeEnum> mMap;

    public static CaptureMode create(int type, String value)
    {
        CaptureMode mode;
        switch (type){
            case DISTRIBUTION:
                mode = new DistributionCaptureMode();
                break;
            case PRICING:
                mode = new PricingCaptureMode();
                break;
            case FACING:
                mode = new FacingCaptureMode();
                break;
            default:
                // Any type outside 0 to 2 is rejected before an instance is created.
                throw new IllegalArgumentException("wrong capture type. allow from " + PRICING + " to " + FACING);
        }
        mode.init(value);
        return mode;
    }

    protected void init(String value)
    {
        // A value missing from the subclass table leaves the mode null.
        mCaptureMode = mMap.get(value);
    }

    public CaptureModeEnum getMode()
    {
        return mCaptureMode;
    }

}
