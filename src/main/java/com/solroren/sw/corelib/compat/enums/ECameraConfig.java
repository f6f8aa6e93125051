/*
 * Lists the camera output resolutions, each with an id, width, height and a label. The label is
 * either literal text or a string resource resolved on every getEntryName call. getEntryById maps
 * a stored id back to a constant, and the setters change the shared constants in place.
 */
package com.solroren.sw.corelib.compat.enums;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;

public enum ECameraConfig {
    /**
     * The only constant that uses a string resource as its label, and the fallback of
     * getEntryById.
     */
    VGA(0, 0, 0, R.string.camera_resolution_no_compression),
    SVGA(1, 640, 480, "640*480"),
    XGA(2, 1024, 768, "1024*768"),
    IR(3, 1920, 1080, "1920*1080"),
    SXGA(4, 2048, 1536, "2048*1536");

    public static int MIN_COMPRESSION_RATE = 50;
    public static int MAX_COMPRESSION_RATE = 99;

    private int xAxe;
    private int yAxe;
    private int id;
    private String entryName;
    private int mLocaleStr = -1;
    /**
     * Set only by the resource constructor, and decides in getEntryName whether mLocaleStr or
     * entryName is returned.
     */
    private boolean mHasLocaleStr;

    ECameraConfig(int id, int xAxe, int yAxe, String entryName) {
        this.xAxe = xAxe;
        this.yAxe = yAxe;
        this.id = id;
        this.entryName = entryName;
    }

    ECameraConfig(int id, int xAxe, int yAxe, int stringId) {
        this.xAxe = xAxe;
        this.yAxe = yAxe;
        this.id = id;
        this.mLocaleStr = stringId;
        this.mHasLocaleStr = true;
    }

    public int getxAxe() {
        return xAxe;
    }

    public int getyAxe() {
        return yAxe;
    }

    public int getId() {
        return id;
    }

    /**
     * Changing an id changes which constant getEntryById returns for that id, for every caller.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setXAxe(int xAxe) {
        this.xAxe = xAxe;
    }

    public void setYAxe(int yAxe) {
        this.yAxe = yAxe;
    }

    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }

    public String getEntryName() {
        if (!mHasLocaleStr)
            return entryName;
        else
            return CoreApplication.getContext().getString(mLocaleStr);
    }

    public static ECameraConfig getEntryById(int Id) {
        if (VGA.getId() == Id) return VGA;
        if (SVGA.getId() == Id) return SVGA;
        if (XGA.getId() == Id) return XGA;
        if (IR.getId() == Id) return IR;
        if (SXGA.getId() == Id) return SXGA;
        // An unknown id such as 7 resolves to VGA.
        return VGA;
    }
}
