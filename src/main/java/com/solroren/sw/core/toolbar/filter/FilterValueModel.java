/*
 * Contract for a filter's value: parcelable, convertible to and from JSON, with display text and a
 * previous-state object.
 */
package com.solroren.sw.core.toolbar.filter;

import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public interface FilterValueModel extends Parcelable {
    JSONObject getJsonValue() throws JSONException;

    FilterValueModel parseModel(JSONObject jsonObject);

    String getFilterTextValue();

    Object getPreviousState();
}
