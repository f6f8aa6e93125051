/*
 * Sale plan types with codes 1 to 5 and label resources. The code-to-constant map is filled in a
 * static block, which runs after all constants are constructed, so every code has an entry.
 */
package com.solroren.sw.SWE.enums;

import com.solroren.sw.SWE.R;

import java.util.HashMap;
import java.util.Map;

public enum ESalePlanType {
    typeGeneral(1, R.string.label_sale_plan_type_general),
    typeByProducts(2, R.string.label_sale_plan_type_by_products),
    typeByProductType(3, R.string.label_sale_plan_type_by_product_type),
    typeByProductGroup(4, R.string.label_sale_plan_type_by_product_group),
    typeUnknown(5, R.string.label_sale_plan_type_unknown);

    private final int value;
    private final int label;
    private final static Map<Integer, ESalePlanType> intToTypeMap = new HashMap<>();

    ESalePlanType(int value, int label) {
        this.value = value;
        this.label = label;
    }

    static {
        for (ESalePlanType type : ESalePlanType.values()) {
            intToTypeMap.put(type.value, type);
        }
    }

    /**
     * There is no range clamp here: any code missing from the map, such as 0 or 42, gives
     * typeUnknown.
     */
    public static ESalePlanType fromInt(int i) {
        ESalePlanType planType = intToTypeMap.get(i);
        return planType == null ? typeUnknown : planType;
    }

    public int getValue() {
        return value;
    }

    public int getLabel() {
        return label;
    }
}
