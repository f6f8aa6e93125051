/*
 * Maps integer codes 0 to 4 to UPL object kinds, each paired with a string resource for its label,
 * and folds every other code into eUplObjectTypeUnknown. A static lookup built from values() backs
 * fromInt, and getStrValue uses fromInt to find the label resource.
 */
package com.solroren.sw.corelib.upl.enums;

import androidx.fragment.app.FragmentActivity;

import com.solroren.sw.corelib.R;

import java.util.HashMap;
import java.util.Map;

public enum EUplObjectType {
    eUplObjectTypeProductType(0, R.string.label_upl_object_type_product_type),
    eUplObjectTypeProducts(1, R.string.label_upl_object_type_products),
    eUplObjectTypePos(2, R.string.label_upl_object_type_pos),
    eUplObjectTypeArticle(3, R.string.label_upl_object_type_articuls),
    eUplObjectTypeProductGroups(4, R.string.label_upl_object_type_product_groups),
    eUplObjectTypeUnknown(-1, -1);

    private final int value;
    private final int resId;

    /**
     * Keyed by each constant's value and filled once in the static block below, which runs after
     * every constant already exists.
     */
    private static final Map<Integer, EUplObjectType> intToTypeMap = new HashMap<Integer, EUplObjectType>();
    static {
        for (EUplObjectType type : EUplObjectType.values()) {
            intToTypeMap.put(type.value, type);
        }
    }

    public static EUplObjectType fromInt(int i) {
        // Codes outside 0..4 are forced to -1 so they land on the Unknown entry; fromInt(7)
        // returns eUplObjectTypeUnknown.
        if (i < 0 || i > 4)
            i = -1;
        EUplObjectType type = intToTypeMap.get(i);
        if (type == null)
            type = EUplObjectType.eUplObjectTypeUnknown;
        return type;
    }

    EUplObjectType(int value, int resId) {
        this.value = value;
        this.resId = resId;
    }

    public int getValue() {
        return value;
    }

    public static String getStrValue(FragmentActivity fragmentActivity, int type) {
        // Only types 0 to 4 get a label. Any other value yields an empty string,
        // which also keeps resId -1 away from getString.
        return (type >= 0 && type <= 4)? fragmentActivity.getString(fromInt(type).resId): "";
    }
}
