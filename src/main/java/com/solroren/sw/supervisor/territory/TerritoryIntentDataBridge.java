/*
 * Collects map filter values under the name "TerritoryMapFilterIntent" and copies three of them
 * into an Intent for MapFilterActivity. Callers get that Intent through getObject("INTENT"). Every
 * value is still passed on to the base DataBridge, so the copying adds to the base storage rather
 * than replacing it.
 */
package com.solroren.sw.supervisor.territory;

import android.content.Intent;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.module.DataBridge;
import com.solroren.sw.supervisor.territory.mapfilter.MapFilter;

public class TerritoryIntentDataBridge extends DataBridge {

    Intent mRunner;

    public TerritoryIntentDataBridge() {
        super("TerritoryMapFilterIntent");
        // The Intent is built once, so extras build up across put calls, and a repeated key
        // overwrites the earlier extra.
        mRunner = new Intent(CoreApplication.getContext(), MapFilterActivity.class);
    }

    @Override
    public void put(String key, String aValue) {
        if (key.equals("MAP_TYPE_FILTER"))
            mRunner.putExtra("FILTER_TYPE", MapFilter.Utils.getFilterType(aValue));
        super.put(key, aValue);
    }

    @Override
    public void put(String key, double[] values) {
        if (key.equals("MAP_FILTER"))
            mRunner.putExtra("FILTER_DATA", values);
        super.put(key, values);
    }

    @Override
    public void put(String key, boolean values) {
        if (key.equals("OL_SET_LIMIT"))
            mRunner.putExtra("EXTRA_FROM_OL_SET_LIMIT", values);
        super.put(key, values);
    }

    @Override
    public Object getObject(String key, Object defValue) {
        if (key.equals("INTENT")) {
            // Returns the held Intent itself, so any put made after this call still changes what
            // the caller holds.
            return mRunner;
        }
        return super.getObject(key, defValue);
    }
}
