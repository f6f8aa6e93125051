/*
 * Holds required evaluations as a nested map of FP type id to FP id to target type to a list of
 * standard ids, all loaded from a database cursor. The constructor opens the cursor synchronously
 * and registers a requery listener that calls initData. initData clears the map, rebuilds it from
 * every row and then notifies the enforcement listener, if one is set. The constructor does not
 * fill the map itself; the first fill needs an explicit initData call.
 */
package com.solroren.sw.SWE.pure.merchandising.controller.enforcement;

import com.solroren.sw.SWE.pure.merchandising.general.CursorData;
import com.solroren.sw.SWE.pure.merchandising.general.TargetType;
import com.solroren.sw.SWE.pure.merchandising.general.interfaces.OnEnforcementChangeListener;
import com.solroren.sw.SWE.pure.merchandising.model.db.MerchRequiredEvaluationsSC;

import java.util.ArrayList;
import java.util.HashMap;

import ra.dbengine.interfaces.ChangeListener;

public class RequiredEvaliationsTree extends HashMap<String, HashMap<String, HashMap<TargetType, ArrayList<Integer>>>>
{
    private static final long serialVersionUID = -4580817595690912773L;

    private CursorData mCursorData;
    private OnEnforcementChangeListener mEnforcementChangeListener;

    /**
     * Every requery of the cursor triggers a full rebuild rather than an incremental update.
     */
    private ChangeListener mChangeListener = new ChangeListener()
    {
        @Override
        public void onChanged(Object publisher)
        {
            initData();
        }
    };

    public RequiredEvaliationsTree()
    {
        mCursorData = new CursorData(new MerchRequiredEvaluationsSC());
        mCursorData.registerRequeryEvent();
        mCursorData.initCursorSynchronously();
        mCursorData.setOnRequeryListener(mChangeListener);
    }

    public RequiredEvaliationsTree(String msId, String fpId)
    {
        mCursorData = new CursorData(new MerchRequiredEvaluationsSC(msId, fpId));
        mCursorData.registerRequeryEvent();
        mCursorData.initCursorSynchronously();
        mCursorData.setOnRequeryListener(mChangeListener);
    }

    /**
     * Creates any missing level on the way down, then appends the standard id. A repeated row adds
     * the same id twice; the controller only uses contains() on these lists, so its results are
     * unaffected.
     */
    public void setEvaluation(String FPType_Id, String FP_Id, TargetType targetType, int MS_Id)
    {
        HashMap<String, HashMap<TargetType, ArrayList<Integer>>> levelFPType = get(FPType_Id);

        if (levelFPType == null)
        {
            levelFPType = new HashMap<String, HashMap<TargetType, ArrayList<Integer>>>();
            put(FPType_Id, levelFPType);
        }

        HashMap<TargetType, ArrayList<Integer>> levelFP = levelFPType.get(FP_Id);

        if (levelFP == null)
        {
            levelFP = new HashMap<TargetType, ArrayList<Integer>>();
            levelFPType.put(FP_Id, levelFP);
        }

        ArrayList<Integer> levelPage = levelFP.get(targetType);

        if (levelPage == null)
        {
            levelPage = new ArrayList<Integer>();
            levelFP.put(targetType, levelPage);
        }

        levelPage.add(Integer.valueOf(MS_Id));
    }

    public void setOnEnforcementChangeListener(OnEnforcementChangeListener listener)
    {
        mEnforcementChangeListener = listener;
    }

    /**
     * Puts data from the cursor in the tree
     */
    public void initData()
    {
        // Cleared first so that rows removed from the database also drop out of the tree.
        this.clear();

        // columns: FP type id, FP id, target type id, mark standart id
        while (mCursorData.cursor.moveToNext())
        {
            this.setEvaluation(mCursorData.cursor.getString(0),
                    mCursorData.cursor.getString(1), TargetType.fromId(mCursorData.cursor.getInt(2)),
                    mCursorData.cursor.getInt(3));
        }

        // The listener gets the tree itself, only after every row has been added.
        if (mEnforcementChangeListener != null)
        {
            mEnforcementChangeListener.onEnforcementChange(this);
        }
    }
}
