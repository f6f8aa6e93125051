/*
 * Pricing lookup table that accepts only "1", "2" and "4" (STOCK, NOT_FIX, PRICE), so "0" and "3"
 * resolve to null.
 */
package com.solroren.sw.supervisor.distribution.mode;

import com.solroren.sw.supervisor.distribution.CaptureModeEnum;

import java.util.HashMap;

class PricingCaptureMode extends CaptureMode
{

    public PricingCaptureMode() {
        mMap = new HashMap<>();
        mMap.put("1", CaptureModeEnum.STOCK);
        mMap.put("2", CaptureModeEnum.NOT_FIX);
        mMap.put("4", CaptureModeEnum.PRICE);
    }

}
