/*
 * Chooses the cursor adapter for a merchandising list by target type, passing each adapter
 * constructor only the arguments it needs from the shared parameter set.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.list;

import android.content.Context;
import android.database.Cursor;

import com.solroren.sw.SWE.visit.navigation.merchendising.adapters.MerchGeneralCursorAdapter;
import com.solroren.sw.SWE.visit.navigation.merchendising.adapters.MerchProducsEquipmentCursorAdapter;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.general.adapters.CursorAdapterAbs;

import ra.dbengine.interfaces.ChangeListener;

public class MerchListAdapterFactory {
    public CursorAdapterAbs createAdapter(TargetType type, long posId, MerchGeneralCursorAdapter.OnGeneralEvaluationClickListener generalEvaluationClickListener, MerchProducsEquipmentCursorAdapter.OnEvaluationClickListeners onEvaluationClickListeners, ChangeListener onRequeryListener, Cursor cursor, Context context) {
        // Stays null, and is returned as null, for any type not handled below.
        CursorAdapterAbs adapter = null;
        switch (type) {
            case General:
                adapter = new MerchGeneralCursorAdapter(generalEvaluationClickListener, onRequeryListener, cursor, context);
                break;
            // Products and Pos share one adapter class, which gets the type and posId to tell them
            // apart; the requery listener goes only to the General adapter.
            case Products:
            case Pos:
                adapter = new MerchProducsEquipmentCursorAdapter(type, posId, onEvaluationClickListeners, cursor, context);
                break;
        }
        return adapter;
    }
}
