/*
 * Resolves the caption for a string resource. A per-language override stored in
 * tblCustomCaptionsDetails is preferred over the app's built-in string. A static map links
 * selected Android resource ids to the numeric ResourceId keys of that table, and only mapped ids
 * are looked up in the database. The SQL template's placeholders are filled by plain text
 * replacement and run through DbBase. Any miss falls back to the resource itself.
 */
package com.solroren.sw.core.customization;

import android.database.Cursor;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.core.db.collection.DbBase;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class FieldsNameCustomizer {

	private static final String mSql = "SELECT Caption FROM tblCustomCaptionsDetails " +
			"WHERE Locale = '[Locale]' AND ResourceId = [ResourceId] ORDER BY ResourceId";
	
	/**
	 * Keys are R.string ids and values are the table's ResourceId numbers; an id missing here
	 * never reaches the query.
	 */
	private static Map <Integer, Integer> mResourceIdsMap = new HashMap<Integer, Integer> ();
	
	static {
		mResourceIdsMap.put(R.string .label_distribution_product_quantity, 1);
		mResourceIdsMap.put(R.string .label_distribution_product_facing, 2);
		mResourceIdsMap.put(R.string .label_facing_filter, 3);
		mResourceIdsMap.put(R.string .label_outlet_menu_merchandising, 4);
		mResourceIdsMap.put(R.string.label_merchandising_title, 5);
		mResourceIdsMap.put(R.string.label_price_cut_price_init, 6);
		mResourceIdsMap.put(R.string.label_price_cut_price_out, 7);
        mResourceIdsMap.put(R.string.label_outlet_menu_price_cut, 8);
        mResourceIdsMap.put(R.string.label_price_cut_title, 9);
        mResourceIdsMap.put(R.string.label_price_cut_title, 10);
        mResourceIdsMap.put(R.string.label_order_column_header_distribution, 11);
        mResourceIdsMap.put(R.string.label_price_cut_price_type, 12);

    }

	public static String getCustomFieldNameById(int resourceId) {
		String result = null;
        Integer myResourceId = mResourceIdsMap.get(resourceId);
		if (myResourceId != null) {
            // Example: with default language "en" and R.string.label_facing_filter, which maps to
            // 3, the query becomes ... WHERE Locale = 'en' AND ResourceId = 3.
            String resultSql = mSql.replace("[Locale]", Locale.getDefault().getLanguage());
            resultSql = resultSql.replace("[ResourceId]", Integer.toString(myResourceId));
			Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand(resultSql)));
			if (cursor != null) {
                // Only the first row's Caption is used; a query with no rows leaves result null.
                if (cursor.moveToFirst()) {
                    result = cursor.getString(0);
				}
				cursor.close();
			}
		}

		// Null here covers an unmapped id, a null cursor or an empty result, and each falls back
		// to the app's own string for resourceId.
		if(result == null)
		{
            result = SalesWorksApplication.getContext().getResources().getString(resourceId);
		}
		
		return result;
	}	
}
