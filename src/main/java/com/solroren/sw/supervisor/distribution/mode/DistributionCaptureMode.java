/*
 * Distribution lookup table: codes "0" to "3" map to PRESENCE, STOCK, NOT_FIX and ABSENCE, and any
 * other code resolves to null.
 */
package com.solroren.sw.supervisor.distribution.mode;

import com.solroren.sw.supervisor.distribution.CaptureModeEnum;

import java.util.HashMap;

class DistributionCaptureMode extends CaptureMode
{

    public DistributionCaptureMode(){
        mMap = new HashMap<>();
        mMap.put("0", CaptureModeEnum.PRESENCE);
        mMap.put("1", CaptureModeEnum.STOCK);
        mMap.put("2", CaptureModeEnum.NOT_FIX);
        mMap.put("3", CaptureModeEnum.ABSENCE);
    }

}
