/*
 * Builds a photo file suffix once, at construction, and returns it through getGeneratedSufix. With
 * four arguments, a non-empty count code wins; otherwise the row id is joined with whichever of
 * EAN and item id are non-empty, or with "_added". With two, the item type is used, else the item
 * id plus "_added".
 */
package com.solroren.sw.general.outlet_inventorization;

/**
 * Generates string for photo file sufix depending on business data
 */
public class GeneratePhotoFileSufix {

    private String generatedSufix;

    public GeneratePhotoFileSufix(String itemType, String itemID) {
        generatedSufix = generate(itemType, itemID);
    }

    GeneratePhotoFileSufix(String countCode, String itemID, String ean, Long rowID) {
        generatedSufix = generate(countCode, itemID, ean, rowID);
    }

    /**
     * CountCode present - by CountCode
     * Otherwise - by RowID_Ean_ItemID, RowID_ItemID, RowID_Ean or RowID_added
     */
    private String generate(String countCode, String itemID, String ean, Long rowID) {
        // All three strings must be non-null, since isEmpty is called on them; countCode "",
        // itemID "A1", ean "", rowID 7 gives "_7_A1".
        if (!countCode.isEmpty())
            return "_" + countCode;
        else {
            if (!itemID.isEmpty() && !ean.isEmpty())
                return "_" + rowID + "_" + ean + "_" + itemID;
            else if (!itemID.isEmpty())
                return "_" + rowID + "_" + itemID;
            else if (!ean.isEmpty())
                return "_" + rowID + "_" + ean;
            else
                return "_" + rowID + "_added";
        }
    }

    private String generate(String itemType, String itemID) {
        // A null or empty itemType falls back to the item id, so itemID "5" gives "_5_added".
        if (itemType != null && !itemType.isEmpty())
            return "_" + itemType;
        else
            return "_" + itemID + "_added";
    }

    public String getGeneratedSufix() {
        return generatedSufix;
    }
}
