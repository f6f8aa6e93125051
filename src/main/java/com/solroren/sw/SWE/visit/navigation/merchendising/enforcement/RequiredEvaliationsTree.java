/*
 * Caches, per FP type id, FP id and target type, the list of standard ids that still have
 * outstanding required evaluations. The data comes from a query built once from customer id, route
 * id and time, and every reload reuses it. The constructor loads the data at once. initData
 * reloads and notifies the listener, while updateData reloads silently. Both clear the map first,
 * so rows gone from the database disappear.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.enforcement;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchRequiredEvaluationsSC;

import java.util.ArrayList;
import java.util.HashMap;

public class RequiredEvaliationsTree extends HashMap<String, HashMap<String, HashMap<TargetType, ArrayList<Integer>>>> {

    private static final long serialVersionUID = -4580817595690912773L;
    private MerchRequiredEvaluationsSC merchRequiredEvaluationsSC;
    private OnEnforcementChangeListener mEnforcementChangeListener;


    public RequiredEvaliationsTree(String customerId, String routeId, long serverTime) {
        super();
        merchRequiredEvaluationsSC = new MerchRequiredEvaluationsSC(customerId, routeId, serverTime);
        initData();
    }

    /**
     * Intermediate maps and lists are created on first use; duplicate rows append the same
     * standard id again.
     */
    public void setEvaluation(String FPType_Id, String FP_Id, TargetType targetType, int MS_Id) {
        HashMap<String, HashMap<TargetType, ArrayList<Integer>>> fMap = get(FPType_Id);
        if(fMap == null) {
            fMap = new HashMap<String, HashMap<TargetType, ArrayList<Integer>>>();
            put(FPType_Id, fMap);
        }

        HashMap<TargetType, ArrayList<Integer>> findSMap = fMap.get(FP_Id);
        if(findSMap == null) {
            findSMap = new HashMap<TargetType, ArrayList<Integer>>();
            fMap.put(FP_Id, findSMap);
        }

        ArrayList<Integer> msList = findSMap.get(targetType);
        if(msList == null) {
            msList = new ArrayList<>();
            findSMap.put(targetType, msList);
        }
        msList.add(MS_Id);
    }

    public void setOnEnforcementChangeListener(OnEnforcementChangeListener mEnforcementChangeListener) {
        this.mEnforcementChangeListener = mEnforcementChangeListener;
    }

    public void initData() {
        clear();
        try (Cursor c = MainDbProvider.query(merchRequiredEvaluationsSC.getSqlCommand())) {
            while (c.moveToNext()) {
                // Columns are read by position: FP type id, FP id, target type id, standard id.
                setEvaluation( c.getString(0), c.getString(1),  TargetType.fromId(c.getInt(2)), c.getInt(3));
            }
        }
        // During construction no listener is set yet, so the first load never notifies.
        if (mEnforcementChangeListener != null) {
            mEnforcementChangeListener.onEnforcementChange(this);
        }
    }

    /**
     * Same reload as initData but without notifying; the controller calls it on every enforcement
     * query.
     */
    public void updateData() {
        clear();
        try (Cursor c = MainDbProvider.query(merchRequiredEvaluationsSC.getSqlCommand())) {
            while (c.moveToNext()) {
                setEvaluation( c.getString(0), c.getString(1),  TargetType.fromId(c.getInt(2)), c.getInt(3));
            }
        }
    }
}
