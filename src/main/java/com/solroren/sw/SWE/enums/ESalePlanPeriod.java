/*
 * Sale plan periods, each with a numeric code and a string resource for its label. A static map,
 * filled from values() when the class loads, turns a code back into its constant.
 */
package com.solroren.sw.SWE.enums;

import com.solroren.sw.SWE.R;

import java.util.HashMap;
import java.util.Map;

public enum ESalePlanPeriod {
    periodDay(1, R.string.label_sale_plan_period_day),
    periodWeek(2, R.string.label_sale_plan_period_week),
    periodMonth(3, R.string.label_sale_plan_period_month),
    periodUnknown(4, R.string.label_sale_plan_period_unknown);

    private final int value;
    private final int label;
    private final static Map<Integer, ESalePlanPeriod> intToTypeMap = new HashMap<>();

    ESalePlanPeriod(int value, int label) {
        this.value = value;
        this.label = label;
    }

    static {
        for (ESalePlanPeriod type : ESalePlanPeriod.values()) {
            intToTypeMap.put(type.value, type);
        }
    }

    public static ESalePlanPeriod fromInt(int i) {
        // Only values below 0 or above 4 are clamped to 4. A value of 0 passes through unchanged,
        // finds no map entry and falls back to periodUnknown through the null check on the next
        // line.
        int type = (i < 0 || i > 4) ? 4 : i;
        ESalePlanPeriod salePlanType = intToTypeMap.get(type);
        return salePlanType == null ? periodUnknown : salePlanType;
    }

    public int getValue() {
        return value;
    }

    public int getLabel() {
        return label;
    }
}
