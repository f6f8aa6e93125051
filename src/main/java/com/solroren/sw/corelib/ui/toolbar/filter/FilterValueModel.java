/*
 * Contract for a filter value: converts to and from JSON, gives display text, returns a previous
 * state and can be parceled.
 */
package com.solroren.sw.corelib.ui.toolbar.filter;

import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public interface FilterValueModel extends Parcelable
{
    JSONObject getJsonValue() throws JSONException;

    FilterValueModel parseModel(JSONObject json);

    /**
     * Filter.setFilterValue treats a null or empty result as not selected.
     */
    String getFilterTextValue();

    Object getPreviousState();
}
