/*
 * Combines two database-backed lookups to decide which FP type, FP, target type and standard id a
 * caller should move to. One lookup holds outstanding required evaluations per FP type, FP and
 * target type; the other holds outstanding before/after photos per FP type and FP. The photo tree
 * is built in the constructor, but the evaluation tree only in init, so init must run before any
 * enforcement query or listener registration. init also loads ordered lists of all FP type ids, FP
 * ids and standard ids, used as fallback search orders when the requested ids have nothing
 * outstanding. getRequiredStandartParams applies the priority start photo, then evaluations, then
 * end photo, through checkPhotoEnforcement and checkEvaluationEnforcement.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.enforcement;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchFPTypesSC;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchFPsSC;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchStandardsSC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class RequiredEvalPhotoController {
    /**
     * Fallback search orders filled by init from the first column of each query row; when a
     * requested id has nothing outstanding, the first id in list order that does is chosen.
     */
    private ArrayList<String> mFPTypes;
    private ArrayList<String> mFPs;
    private ArrayList<Integer> mStandarts;

    private RequiredEvaliationsTree mReqEvalTree;
    private RequiredPhotoTree mReqPhotoMap;

    public RequiredEvalPhotoController() {
        mFPTypes = new ArrayList<String>();
        mFPs = new ArrayList<String>();
        mStandarts = new ArrayList<Integer>();

        mReqPhotoMap = new RequiredPhotoTree();
    }

    /**
     * Calling init again builds a new evaluation tree that carries no listener, so
     * setOnEnforcementChangeListener has to be called again afterwards; routeTime becomes the
     * tree's query time.
     */
    public void init(String customerId, String routeId, long routeTime) {
        mReqEvalTree = new RequiredEvaliationsTree(customerId, routeId, routeTime);
        initFPTypes();
        initFPs();
        initStandarts();

    }

    /**
     * Reports what is outstanding at exactly the given FP type and FP, with no fallback search.
     * The evaluation tree is reloaded from the database on every call without notifying its
     * listener; the photo tree is not reloaded here and relies on its own change observer. With no
     * photo entry, both flags stay false.
     */
    public RequiredStandartParams.Enforcement getFPEnforcement(String fpTypeId, String fpId) {

        RequiredStandartParams.Enforcement enforcement = new RequiredStandartParams.Enforcement();

        mReqEvalTree.updateData();
        enforcement.hasNotCheckEvaluations = mReqEvalTree.containsKey(fpTypeId) && mReqEvalTree.get(fpTypeId).containsKey(fpId);

        if(mReqPhotoMap.containsKey(fpTypeId)) {
            HashMap<String, RequiredPhotoInfo> fMap = mReqPhotoMap.get(fpTypeId);
            if(fMap.containsKey(fpId)) {
                enforcement.mRequiredPhotoInfo = fMap.get(fpId);
            }
        }

        return enforcement;
    }

    public RequiredStandartParams getRequiredStandartParams(String fpTypeId, String fpId, TargetType trType, int msId) {
        boolean completed = false;
        RequiredStandartParams params = null;
        RequiredStandartParams.Enforcement enfSmap = null;

        boolean checkPhoto = true;
        boolean checkEvaluation = true;

        enfSmap = getFPEnforcement(fpTypeId, fpId);

        // Priority: photo before visit, then evaluations, then photo after visit
        if(!(enfSmap.hasNotCheckEvaluations || enfSmap.mRequiredPhotoInfo.mEndRequired) || enfSmap.mRequiredPhotoInfo.mStartRequired) {
            params = checkPhotoEnforcement(fpTypeId, fpId, trType, msId);
            // A start photo outstanding at the resolved FP wins: that result is returned as it
            // stands and evaluations are not checked.
            checkPhoto = !params.enforcement.mRequiredPhotoInfo.mStartRequired;
        }

        if(checkPhoto){
            // When the current FP lacks only its end photo, evaluations are skipped and the
            // end-photo step below handles it.
            if(enfSmap.mRequiredPhotoInfo.mEndRequired && !enfSmap.hasNotCheckEvaluations) {
                checkEvaluation = false;
            }
        } else {
            completed = true;
            checkEvaluation = false;
        }


        if(checkEvaluation) {
            params = checkEvaluationEnforcement(fpTypeId, fpId, trType, msId);

            if(params.enforcement.hasNotCheckEvaluations) {
                completed = true;
            }
            // A null trType never counts as a change here; only a different standard or target
            // type does.
            params.wasChanged = msId != params.MS_Id || (trType != null && trType != params.targetType);
        }

        // Example: the current FP has nothing pending, mFPTypes is [T1, T2], the photo map holds
        // only T2 with F5 needing just an end photo, and mFPs contains F5. The result is T2/F5
        // with MS_Id -1. If the resolved FP needs no end photo, the request comes back unchanged.
        if(!completed) {
            params = checkPhotoEnforcement(fpTypeId, fpId, trType, msId);
            if(!params.enforcement.mRequiredPhotoInfo.mEndRequired) {
                params = new RequiredStandartParams(fpTypeId, fpId, msId, trType);
            }
        }
        // Id changes are folded in last, whichever branch produced params; a null requested id
        // never counts as changed.
        params.wasChanged = params.wasChanged || (fpTypeId!=null && !fpTypeId.equals(params.FPType_Id)) || (fpId!=null && !fpId.equals(params.FP_Id));
        return params;
    }


    /**
     * Keeps the requested FP type if the photo map has it, else takes the first of mFPTypes it
     * has; the FP is resolved the same way from mFPs. The result always carries MS_Id -1 and the
     * caller's trType. A loop that matches nothing leaves its last tried id, or the requested one
     * if the list is empty.
     */
    public RequiredStandartParams checkPhotoEnforcement(String fpTypeId, String fpId, TargetType trType, int msId) {

        RequiredStandartParams params = new RequiredStandartParams(fpTypeId, fpId, -1, trType);

        boolean find = false;
        if(mReqPhotoMap.size() > 0) {
            RequiredPhotoInfo info = null;
            HashMap<String, RequiredPhotoInfo> fMap = mReqPhotoMap.get(fpTypeId);
            if( fMap == null) {
                find = false;
                for(Iterator<String> it = mFPTypes.iterator() ; it.hasNext() && !find;) {
                    params.FPType_Id = it.next();
                    if(mReqPhotoMap.containsKey(params.FPType_Id)) {
                        fMap = mReqPhotoMap.get(params.FPType_Id);
                        find = true;
                    }
                }
            } else {
                params.FPType_Id = fpTypeId;
            }

            if( fMap == null) {
                info = null;
            } else {
                info = fMap.get(fpId);
            }

            if( info == null) {
                find = false;
                for(Iterator<String> it = mFPs.iterator() ; it.hasNext() && !find;) {
                    params.FP_Id = it.next();
                    if(fMap != null && info == null && fMap.containsKey(params.FP_Id)) {
                        info = fMap.get(params.FP_Id);
                        find = true;
                    }
                }
            } else {
                params.FP_Id = fpId;
            }
            if(info!=null) {
                params.enforcement.mRequiredPhotoInfo = info;
            }
        }
        return params;
    }

    /**
     * Resolves FP type and FP as checkPhotoEnforcement does, but over the evaluation tree. The
     * target type is the requested one if present, else the first of TargetType.getTypesList()
     * present. hasNotCheckEvaluations is set whenever a standard list is found.
     */
    public RequiredStandartParams checkEvaluationEnforcement(String fpTypeId, String fpId, TargetType trType, int msId) {
        RequiredStandartParams params = new RequiredStandartParams(fpTypeId, fpId, msId, trType);

        boolean find = false;
        if(mReqEvalTree.size() > 0) {
            HashMap<TargetType, ArrayList<Integer>> findSMap = null;
            HashMap<String, HashMap<TargetType, ArrayList<Integer>>> fMap = mReqEvalTree.get(fpTypeId);
            if( fMap == null) {
                find = false;
                for(Iterator<String> it = mFPTypes.iterator() ; it.hasNext() && !find;) {
                    params.FPType_Id = it.next();
                    if(mReqEvalTree.containsKey(params.FPType_Id)) {
                        fMap = mReqEvalTree.get(params.FPType_Id);
                        find = true;
                    }
                }
            } else {
                params.FPType_Id = fpTypeId;
            }

            if( fMap == null) {
                findSMap = null;
            } else {
                findSMap = fMap.get(fpId);
            }

            if( findSMap == null) {
                find = false;
                for(Iterator<String> it = mFPs.iterator() ; it.hasNext() && !find;) {
                    params.FP_Id = it.next();
                    if(fMap != null && fMap.containsKey(params.FP_Id)) {
                        findSMap = fMap.get(params.FP_Id);
                        find = true;
                    }
                }
            } else {
                params.FP_Id = fpId;
            }

            ArrayList<Integer> msList = null;
            if( findSMap!= null) {
                msList = findSMap.get(trType);
            }

            if(findSMap!= null && msList == null) {
                find = false;
                for(Iterator<TargetType> it = TargetType.getTypesList().iterator() ; it.hasNext() && !find;) {
                    TargetType _tr = it.next();
                    if(findSMap.containsKey(_tr)) {
                        msList = findSMap.get(_tr);
                        params.targetType = _tr;
                        find = true;
                    }
                }
            } else {
                params.targetType = trType;
            }

            if(msList != null) {
                params.enforcement.hasNotCheckEvaluations = true;

                // The requested standard is kept if listed; otherwise mStandarts order decides.
                // For example, list [7, 9], msId 3 and mStandarts [9, 7] give MS_Id 9. If nothing
                // matches, MS_Id stays msId.
                if(msList.contains(msId)) {
                    params.MS_Id = msId;
                } else {
                    find = false;
                    for(Iterator<Integer> it = mStandarts.iterator() ; it.hasNext() && !find;) {
                        Integer standartId = it.next();
                        if(msList.contains(standartId)) {
                            params.MS_Id = standartId;
                            find = true;
                        }
                    }
                }

            } else if(params.FP_Id != fpId){
                params.targetType = TargetType.Unknown;
                params.MS_Id = -1;
            }
        }
        return params;
    }

    /**
     * Forwards the listener to both trees; init must run first, since the evaluation tree does not
     * exist before it.
     */
    public void setOnEnforcementChangeListener(OnEnforcementChangeListener mEnforcementChangeListener) {
        mReqEvalTree.setOnEnforcementChangeListener(mEnforcementChangeListener);
        mReqPhotoMap.setOnEnforcementChangeListener(mEnforcementChangeListener);
    }

    private void initFPTypes() {
        // Clearing first keeps repeated init calls from duplicating ids; ids keep the query's row
        // order.
        mFPTypes.clear();
        try(Cursor c = MainDbProvider.query(new MerchFPTypesSC().getSqlCommand())) {
            while (c.moveToNext()) {
                mFPTypes.add(c.getString(0));
            }
        }
    }
    private void initFPs() {
        mFPs.clear();
        try(Cursor c = MainDbProvider.query(new MerchFPsSC().getSqlCommand())) {
            while (c.moveToNext()) {
                mFPs.add(c.getString(0));
            }
        }
    }

    private void initStandarts() {
        mStandarts.clear();
        try(Cursor c = MainDbProvider.query(new MerchStandardsSC().getSqlCommand())) {
            while (c.moveToNext()) {
                mStandarts.add(c.getInt(0));
            }
        }
    }
}
