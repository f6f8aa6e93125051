/*
 * Caches, per FP type id and FP id, which before- and after-visit photos are still outstanding,
 * loaded from a database query. The constructor registers an observer on the query's notification
 * tags. Each notification reloads the whole map through initData, then notifies the listener if
 * one is set.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.enforcement;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchRequiredPhotoSC;

import java.util.HashMap;

public class RequiredPhotoTree extends HashMap<String, HashMap<String, RequiredPhotoInfo>> {
    private static final long serialVersionUID = -6698719813719144690L;

    /**
     * Field initializers run before the constructor body, so this Runnable already exists when it
     * is registered.
     */
    private Runnable mObserver = this::initData;

    private OnEnforcementChangeListener mEnforcementChangeListener;

    private MerchRequiredPhotoSC merchRequiredPhotoSC;

    public RequiredPhotoTree() {
        super();
        merchRequiredPhotoSC = new MerchRequiredPhotoSC();
        Notifier.observe(merchRequiredPhotoSC.getNotificationTags(), mObserver);
        initData();
    }

    public void initData() {
        clear();

        try (Cursor c = MainDbProvider.query(merchRequiredPhotoSC.getSqlCommand())) {
            while (c.moveToNext()) {
                setEnforcement(c.getString(c.getColumnIndex("FPType_Id")),
                        c.getString(c.getColumnIndex("FP_Id")),
                        c.getInt(c.getColumnIndex("BeforeVisitRequired")) != 0,
                        c.getInt(c.getColumnIndex("AfterVisitRequired")) != 0,
                        c.getInt(c.getColumnIndex("WasBegin")) != 0,
                        c.getInt(c.getColumnIndex("WasEnd")) != 0);
            }
        }
        // The first load happens inside the constructor, before a listener can be set, so only
        // notification-driven reloads reach it.
        if (mEnforcementChangeListener != null) {
            mEnforcementChangeListener.onEnforcementChange(this);
        }
    }

    // A photo stays required only while it has not been taken yet
    private void setEnforcement(String FPType_Id, String FP_Id, boolean isBRequired, boolean isARequired, boolean isBMade, boolean isAMade) {
        // Example: BeforeVisitRequired 1 with WasBegin 0 gives mStartRequired true;
        // AfterVisitRequired 1 with WasEnd 1 gives mEndRequired false.
        RequiredPhotoInfo rp = new RequiredPhotoInfo((isBRequired && !isBMade), (isARequired && !isAMade));
        HashMap<String, RequiredPhotoInfo> fMap = get(FPType_Id);
        if (fMap == null) {
            fMap = new HashMap<String, RequiredPhotoInfo>();
            put(FPType_Id, fMap);
        }
        // A later row with the same FPType_Id and FP_Id replaces the earlier entry.
        fMap.put(FP_Id, rp);
    }

    public void setOnEnforcementChangeListener(OnEnforcementChangeListener mEnforcementChangeListener) {
        this.mEnforcementChangeListener = mEnforcementChangeListener;
    }
}
