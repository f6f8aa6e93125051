/*
 * Maps a list target type to a fresh list adapter. Products and POS share one adapter class that
 * also gets the target type and outlet id, while General gets an adapter built without arguments.
 */
package com.solroren.sw.SWE.pure.merchandising.controller.list;

import com.solroren.sw.SWE.pure.merchandising.general.TargetType;
import com.solroren.sw.SWE.pure.merchandising.view.components.MerchGeneralCursorAdapter;
import com.solroren.sw.SWE.pure.merchandising.view.components.MerchProducsEquipmentCursorAdapter;
import com.solroren.sw.experimental.adapters.CursorAdapterAbs;

public class MerchListAdapterFactory {
    public CursorAdapterAbs createAdapter(TargetType targetType, long outletUId){
        // Stays null for any target type the switch does not cover, and null is then returned to
        // the caller.
        CursorAdapterAbs listAdapter = null;
        switch (targetType){
            case Products:
            case Pos:
                listAdapter = new MerchProducsEquipmentCursorAdapter(targetType, outletUId);
                break;
            case General:
                listAdapter = new MerchGeneralCursorAdapter();
                break;
        }
        return listAdapter;
    }
}
