/*
 * Builds a lookup from string resource ids to small numeric field ids starting at 1, which
 * customization code can use to match on-screen labels with field numbers. Each call creates and
 * fills a new SparseIntArray, so a caller can modify its copy without affecting others. The array
 * is keyed by resource id, so finding the resource for a field number needs a search by value, for
 * example with indexOfValue.
 */
package com.solroren.sw.core.customization;

import android.util.SparseIntArray;

import com.solroren.sw.SWE.R;

public class FieldsNameMapping {


    //It is important to make right and consistent matching!
    //resource id - CDB field id
    public static SparseIntArray getResourceIdsMap() {
        // A new array per call means nothing is cached and no state is shared between callers. The
        // cost is one rebuild per call.
        SparseIntArray defines = new SparseIntArray();
        // put on a key that already exists overwrites that key's value. get(resId, fallback)
        // returns the fallback for any label not listed here.
        defines.put(R.string.label_distribution_product_quantity, 1);
        defines.put(R.string.label_distribution_product_facing, 2);
        defines.put(R.string.label_facing_filter, 3);
        defines.put(R.string.label_outlet_menu_merchandising, 4);
        defines.put(R.string.label_merchandising_title, 5);
        defines.put(R.string.label_price_cut_price_init, 6);
        defines.put(R.string.label_price_cut_price_out, 7);
        defines.put(R.string.label_outlet_menu_price_cut, 8);
        defines.put(R.string.label_price_cut_title, 9);
        defines.put(R.string.label_price_cut_title, 10);
        defines.put(R.string.label_order_column_header_distribution, 11);
        defines.put(R.string.label_price_cut_price_type, 12);
        defines.put(R.string.label_price_cut_salout, 13);
        defines.put(R.string.label_document_payment_fact, 14);
        defines.put(R.string.label_full_info_reason_oos, 15);
        defines.put(R.string.r_label_working_day, 16);
        defines.put(R.string.label_route_title, 17);
        defines.put(R.string.label_main_charts_title_routes, 18);
        defines.put(R.string.label_main_menu_informational_catalog, 19);
        defines.put(R.string.label_outlet_menu_questioning, 20);
        defines.put(R.string.label_outlet_menu_distribution, 21);
        defines.put(R.string.label_outlet_menu_equipment, 22);
        defines.put(R.string.label_upl_title, 23);
        defines.put(R.string.label_outlets_title, 24);
        defines.put(R.string.label_pos_existing, 25);
        defines.put(R.string.label_pos_setup, 26);
        defines.put(R.string.label_pos_removed, 27);
        defines.put(R.string.label_pos_ordered, 28);
        defines.put(R.string.label_pos_confirmed, 29);
        defines.put(R.string.label_pos_existing_full, 30);
        defines.put(R.string.label_pos_setup_full, 31);

        // Keys are resource ids, so lookups only work against R values generated in the same build
        // as this class.
        return defines;
    }
}
