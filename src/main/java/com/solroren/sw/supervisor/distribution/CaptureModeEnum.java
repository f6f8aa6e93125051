package com.solroren.sw.supervisor.distribution;

/**
 * How distribution, facing or price are captured in a visit; the id is the code stored in
 * tblOutletCardH / tblDistributionH (DistributionCaptureMode, FacingCaptureMode, PriceCaptureMode).
 */
public enum CaptureModeEnum {
    PRESENCE(0), STOCK(1), NOT_FIX(2), ABSENCE(3), PRICE(4);

    private final int mId;

    CaptureModeEnum(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    /** Unknown codes are not captured (NOT_FIX). */
    public static CaptureModeEnum getModeById(int id) {
        for (CaptureModeEnum mode : values()) if (mode.mId == id) return mode;
        return NOT_FIX;
    }
}
