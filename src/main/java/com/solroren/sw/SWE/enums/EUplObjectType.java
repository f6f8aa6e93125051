/*
 * Maps upload object type codes 0..4 to constants that carry a string resource for their label,
 * with -1 as Unknown. fromInt clamps codes outside that range to Unknown, and getStrValue uses it
 * to fetch a localized label through an activity.
 */
package com.solroren.sw.SWE.enums;

import android.support.v4.app.FragmentActivity;

import com.solroren.sw.SWE.R;

import java.util.HashMap;
import java.util.Map;

public enum EUplObjectType {

	eUplObjectTypeProductType(0, R.string.label_upl_object_type_product_type),
	eUplObjectTypeProducts(1, R.string.label_upl_object_type_products),
	eUplObjectTypePos(2, R.string.label_upl_object_type_pos),
	eUplObjectTypeArticle(3, R.string.label_upl_object_type_articuls),
	eUplObjectTypeProductGroups(4, R.string.label_upl_object_type_product_groups),
	/**
	 * Holds -1 as both code and resId; it has no label resource.
	 */
	eUplObjectTypeUnknown(-1, -1);
	
	
	private final int value;
	private final int resId;
	
	/**
	 * Keyed by code, including -1, so every code that fromInt passes to the lookup has an entry.
	 */
	private static final Map<Integer, EUplObjectType> intToTypeMap = new HashMap<Integer, EUplObjectType>();
	
    static {
        for (EUplObjectType type : EUplObjectType.values()) {
            intToTypeMap.put(type.value, type);
        }
    }
	
	private EUplObjectType(int value, int resId) {
		this.value = value;
		this.resId = resId;
	}
	
	public static EUplObjectType fromInt(int i) {
		// Codes outside 0..4, such as 9 or -5, are rewritten to -1, so the lookup returns Unknown
		// instead of null.
		if (i < 0 || i > 4) {
			i = -1;
		}
        EUplObjectType type = intToTypeMap.get(Integer.valueOf(i));
        if (type == null) {
            type = eUplObjectTypeUnknown;
        } 
        	
        return type;
    }

	public int getValue() {
		return value;
	}
	
	/**
	 * Only 0..4 get a label; every other value gives an empty string, so Unknown's resId -1
	 * never reaches getString.
	 */
	public static String getStrValue(FragmentActivity activity, int value) {
		String strResStr = "";
		if (value >= 0 && value <= 4) {
			EUplObjectType type = EUplObjectType.fromInt(value);
			strResStr = activity.getString(type.resId);
		}
		return strResStr;
	}
	
}
