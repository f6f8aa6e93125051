package com.solroren.swe.sync.ie;

import android.content.Context;

public class ClientGenerated {

    /**
     * Each locale array holds 15 labels that the getters below read by position 0 to 14. Every
     * array must keep the same order and length, or a getter returns the wrong label or throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] localeStrings_en = new String[]{
            "All outlet channels",
            "All outlet groups",
            "All Outlets",
            "All outlet segments",
            "All",
            "All outlet types",
            "All brands",
            "All equipments",
            "All products",
            "All product types",
            "All",
            "All warehouses",
            "All types",
            "Other Outlets",
            "Outlet is accessible"
    };

    private static final String[] localeStrings_ro = new String[]{
            "All outlet channels",
            "All outlet groups",
            "Toate farmaciile",
            "All outlet segments",
            "All",
            "All outlet types",
            "All brands",
            "All equipments",
            "All products",
            "All product types",
            "All",
            "All warehouses",
            "All types",

            "Alte farmacii",
            "Outlet is accessible"
    };

    private static final String[] localeStrings_sk = new String[]{
            "All outlet channels",
            "All outlet groups",
            "All Outlets",
            "All outlet segments",
            "All",
            "All outlet types",
            "All brands",
            "All equipments",
            "All products",
            "All product types",
            "All",
            "All warehouses",
            "All types",

            "Other Outlets",
            "Outlet is accessible"
    };

    private static final String[] localeStrings_hu = new String[]{
            "All outlet channels",
            "All outlet groups",
            "Minden vevő",
            "All outlet segments",
            "All",
            "All outlet types",
            "All brands",
            "All equipments",
            "All products",
            "All product types",
            "All",
            "All warehouses",
            "All types",

            "Other vevők",
            "Outlet is accessible"
    };

  /**
   * This is assigned only by initLocaleStrings and stays null until then.
   */
  private static String[] localeStrings;
  public class SyncFlags
  {
    public static final int Unknown = 0;
    /**
     * FirstSync = Regular_toClient | Info_toClient | BBRegular_toClient | SMRegular_toClient = 0x4
     * | 0x200 | 0x800 | 0x20000 = 0x20A04, so it lies wholly inside ToClientMask.
     */
    public static final int FirstSync = 0x00020A04;
    /**
     * This is the OR of every *_toServer bit: 0x1 | 0x8 | 0x10 | 0x100 | 0x400 | 0x1000 | 0x8000 |
     * 0x10000 | 0x40000 = 0x59519. Adding a toServer flag means updating this value by hand.
     */
    public static final int ToServerMask = 0x00059519;
    /**
     * This is the OR of every *_toClient bit: 0x2 | 0x4 | 0x20 | 0x40 | 0x80 | 0x200 | 0x800 |
     * 0x2000 | 0x4000 | 0x20000 = 0x26AE6. It has no bit in common with ToServerMask.
     */
    public static final int ToClientMask = 0x00026AE6;

    public static final int FastSync_toServer = 0x00000001;
    public static final int FastSync_toClient = 0x00000002;
    public static final int Regular_toClient = 0x00000004;
    public static final int Updating_toServer = 0x00000008;
    public static final int Regular_toServer = 0x00000010;
    public static final int History_toClient = 0x00000020;
    public static final int Salouts_toClient = 0x00000040;
    public static final int Images_toClient = 0x00000080;
    public static final int Images_toServer = 0x00000100;
    public static final int Info_toClient = 0x00000200;
    public static final int BBUpdating_toServer = 0x00000400;
    public static final int BBRegular_toClient = 0x00000800;
    public static final int BBRegular_toServer = 0x00001000;
    public static final int BBHistory_toClient = 0x00002000;
    public static final int BBImages_toClient = 0x00004000;
    public static final int BBImages_toServer = 0x00008000;
    public static final int SMUpdating_toServer = 0x00010000;
    public static final int SMRegular_toClient = 0x00020000;
    public static final int SMRegular_toServer = 0x00040000;
    /**
     * Hidden is the int sign bit, so any flags value carrying it is negative. It is in neither
     * direction mask, so masking with either one drops it.
     */
    public static final int Hidden = 0x80000000;
  }

    public static enum Notifications
    {
        checkOutletCount,
        checkOutletCountForQueueSync,
        putTelemetry,
        putTelemetry2,
        getTaxNumbersForOrders,
        sendTaxNumbersInfo,
        uploadTraxSession,
        dnloadTraxResults,
        setupFirebaseToken,
        getVisitCounter,
        getUserCounters,
        uploadImageRecognitionData,
        uploadVisibleSections,
        setImageRecognitionStatus,
        downloadImageRecognitionResults,
        getImageRecognitionReasons,
        deactivateImageRecognitionResults,
        tikkurilaRefreshData,
        syncPersonalTasks
    }

    /**
     * A language not listed here leaves localeStrings unchanged. If it was never assigned, every
     * getter below throws NullPointerException, so this must run before the first getter call.
     */
    private static void initLocaleStrings(Context context) {
        String lang = context.getString(R.string.const_locale_lang);
        switch (lang){
            case "uz":
                localeStrings = localeStrings_uz;
                break;
            case "ru":
                localeStrings = localeStrings_ru;
                break;
            case "uk":
                localeStrings = localeStrings_uk;
                break;
            case "ka":
                localeStrings = localeStrings_ka;
                break;
            case "fr":
                localeStrings = localeStrings_fr;
                break;
            case "cs":
                localeStrings = localeStrings_cs;
                break;
            case "bg":
                localeStrings = localeStrings_bg;
                break;
            case "en":
                localeStrings = localeStrings_en;
                break;
            case "ro":
                localeStrings = localeStrings_ro;
                break;
            case "hu":
                localeStrings = localeStrings_hu;
                break;
            case "sk":
                localeStrings = localeStrings_sk;
                break;
        }
    }

    private static String getLocaleString_strAllOutletChannels() {
        return localeStrings[0];
    }

    private static String getLocaleString_strAllOutletGroups() {
        return localeStrings[1];
    }

    private static String getLocaleString_strAllOutlets(){
        return localeStrings[2];
    }

    private static String getLocaleString_strAllOutletSegments() {
        return localeStrings[3];
    }

    private static String getLocaleString_strAllOutletStatuses() {
        return localeStrings[4];
    }

    private static String getLocaleString_strAllOutletTypes() {
        return localeStrings[5];
    }

    private static String getLocaleString_strAllPosBrands() {
        return localeStrings[6];
    }

    private static String getLocaleString_strAllPosEquipment() {
        return localeStrings[7];
    }

    private static String getLocaleString_strAllProducts() {
        return localeStrings[8];
    }

    private static String getLocaleString_strAllProductTypes() {
        return localeStrings[9];
    }

    private static String getLocaleString_strAllUnits() {
        return localeStrings[10];
    }

    private static String getLocaleString_strAllWarehouses() {
        return localeStrings[11];
    }

    private static String getLocaleString_strAllWarehouseTypes() {
        return localeStrings[12];
    }

    private static String getLocaleString_strOtherOutlets() {
        return localeStrings[13];
    }

    private static String getLocaleString_strOutletAccessible() {
        return localeStrings[14];
    }
}
