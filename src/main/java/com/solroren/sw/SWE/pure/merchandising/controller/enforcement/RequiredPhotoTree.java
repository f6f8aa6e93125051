/*
 * Holds photo requirements as a map of FP type id to FP id to RequiredPhotoInfo, built from a
 * cursor whose columns are read by name. The constructor opens the cursor and registers a requery
 * listener that runs initData. initData clears the map, adds one entry per row and then notifies
 * the enforcement listener. RequiredEvalPhotoController calls initData only on its evaluation
 * tree, not on this one.
 */
package com.solroren.sw.SWE.pure.merchandising.controller.enforcement;

import com.solroren.sw.SWE.pure.merchandising.general.CursorData;
import com.solroren.sw.SWE.pure.merchandising.general.interfaces.OnEnforcementChangeListener;
import com.solroren.sw.SWE.pure.merchandising.model.db.MerchRequiredPhotoSC;

import java.util.HashMap;

import ra.dbengine.interfaces.ChangeListener;

public class RequiredPhotoTree extends HashMap<String, HashMap<String, RequiredPhotoInfo>>
{
    private CursorData mCursorData;
    private OnEnforcementChangeListener mEnforcementChangeListener;

    private ChangeListener mRequeryListener = new ChangeListener()
    {
        @Override
        public void onChanged(Object inciter)
        {
            initData();
        }
    };

    private static final long serialVersionUID = -6698719813719144690L;

    public RequiredPhotoTree()
    {
        mCursorData = new CursorData(new MerchRequiredPhotoSC());
        mCursorData.registerRequeryEvent();
        mCursorData.initCursorSynchronously();
        mCursorData.setOnRequeryListener(mRequeryListener);
    }

    /**
     * Puts data from the cursor in the tree
     */
    public void initData()
    {
        String fpType_Id;
        String fp_Id;
        boolean startRequired;
        boolean endRequired;
        boolean wasStart;
        boolean wasEnd;

        this.clear();

        while (mCursorData.cursor.moveToNext())
        {
            fpType_Id = mCursorData.cursor.getString(mCursorData.cursor.getColumnIndex("FPType_Id"));
            fp_Id = mCursorData.cursor.getString(mCursorData.cursor.getColumnIndex("FP_Id"));
            // Flags are stored as integers, and any non-zero value counts as true.
            startRequired = mCursorData.cursor.getInt(mCursorData.cursor.getColumnIndex("BeforeVisitRequired")) != 0;
            endRequired = mCursorData.cursor.getInt(mCursorData.cursor.getColumnIndex("AfterVisitRequired")) != 0;
            wasStart = mCursorData.cursor.getInt(mCursorData.cursor.getColumnIndex("WasBegin")) != 0;
            wasEnd = mCursorData.cursor.getInt(mCursorData.cursor.getColumnIndex("WasEnd")) != 0;

            this.setEnforcement(fpType_Id, fp_Id, startRequired, endRequired, wasStart, wasEnd);
        }

        if (mEnforcementChangeListener != null)
        {
            mEnforcementChangeListener.onEnforcementChange(this);
        }
    }

    /**
     * Puts enforcements to the tree
     */
    private void setEnforcement(String FPType_Id, String FP_Id, boolean beforeVisitRequired, 
            boolean afterVisitRequired, boolean wasStart, boolean wasEnd)
    {
        // set value object
        // in the table data is presented as follows: 
        // the fact of action + "action is required": 
        // "start is required" and "action begin" (if action begin then = 1)
        beforeVisitRequired = beforeVisitRequired && !wasStart;
        // A requirement that has already been fulfilled is cleared: AfterVisitRequired 1 with
        // WasEnd 1 gives false, while WasEnd 0 gives true.
        afterVisitRequired = afterVisitRequired && !wasEnd;
        // A later row for the same type and FP replaces the earlier entry, because the inner map
        // is keyed by FP id.
        RequiredPhotoInfo reqPhotoInfo = new RequiredPhotoInfo(beforeVisitRequired, afterVisitRequired);

        // get nested object from the main collection
        HashMap<String, RequiredPhotoInfo> levelFPType = get(FPType_Id);
        // check: if exist/put item
        if (levelFPType == null)
        {
            levelFPType = new HashMap<String, RequiredPhotoInfo>();
            put(FPType_Id, levelFPType);
        }

        // set required enforcement
        levelFPType.put(FP_Id, reqPhotoInfo);
    }

    public void setOnEnforcementChangeListener(OnEnforcementChangeListener listener)
    {
        mEnforcementChangeListener = listener;
    }
}
