package com.solroren.sw.SWE.pure.merchandising.controller.filter;

import com.solroren.sw.SWE.pure.merchandising.general.CursorData;
import com.solroren.sw.SWE.pure.merchandising.model.db.MerchFPTypesSC;
import com.solroren.sw.SWE.pure.merchandising.model.db.MerchFPsSC;
import com.solroren.sw.SWE.pure.merchandising.model.db.MerchStandardsSC;

import ra.dbengine.SqlCommand;

public class MerchFilterCursorDataFactory
{
    public MerchFilterCursorDataFactory() {
    }

    /**
     * Creates cursor data for a filter place and starts loading its cursor
     *
     * @param placeType 0 - FP, 1 - FP type, 2 - standard
     * @return CursorData, or null for an unknown place type
     */
    public CursorData createCursorData(int placeType) {
        SqlCommand cmd;
        CursorData data = null;
        // The place numbers match those in MerchFilterAdapterFactory.createAdapter.
        switch (placeType) {
            case 0:
                cmd = new MerchFPsSC();
                ((MerchFPsSC) cmd).setQueryParams(null);
                break;

            case 1:
                cmd = new MerchFPTypesSC();
                break;

            case 2:
                cmd = new MerchStandardsSC();
                ((MerchStandardsSC) cmd).setQueryParams(null);
                break;

            default:
                return data;
        }
        data = new CursorData(cmd);
        // Loading is asynchronous, so the cursor may not be ready when this returns.
        data.initCursorAsynchronously();            // initializing cursor
        return data;
    }
}
