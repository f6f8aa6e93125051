/*
 * Integer codes for content types. ContentListActivity, for example, uses fromInt to turn an
 * item's entityTypeId into a constant.
 */
package com.solroren.sw.SWE.content;

import android.util.SparseArray;

public enum ContentTypes {
     Undefined(-1)
    ,Products(0)
    ,Information (1)
    ,PosContracts (2)
    ,WarehouseOrder (3)
    ,MerchStandards (4)
    ,FacingPlaces(5)
    ,GeneralFacingPlaces(6)
    ,Presentation (7)
    ,CdbContent(8)
    ,MdbContent(9)
    ,OutletTaskContent(10)
    ,OutletTaskCompletionContent(11)
    ,Equipment(12)
    ,ApplicationOutletCreate(13)
    ,ApplicationOutletEdit(14)
    ,ApplicationOutletDeActivation(15)
    ,OutletImages(16)
    ,VisitStart(17)
    ,VisitEnd(18)
    ,FacingPlacesStart(19)
    ,FacingPlacesEnd(20)
    ;

    private final int value;

    /**
     * Keyed by each constant's value and filled once in the static block below.
     */
    private static final SparseArray<ContentTypes> intToMap = new SparseArray<>();

    static {
        for (ContentTypes item : ContentTypes.values()) {
            intToMap.put(item.value, item);
        }
    }

   ContentTypes(int value) { this.value = value; }

    public int getValue() {
        return value;
    }

    /**
     * fromInt(7) returns Presentation; an unlisted code such as 42 returns Undefined rather than
     * null.
     */
    public static ContentTypes fromInt(int i) {
        ContentTypes res = intToMap.get(i);
        return res != null ? res : Undefined;
    }
}
