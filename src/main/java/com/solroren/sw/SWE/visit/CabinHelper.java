/*
 * Keeps, in one shared instance, the freezer counts of an outlet and decides whether certain visit
 * activities must be blocked. init reads a refused flag and the done and all counts from a content
 * provider, keyed by the outlet code looked up in the local database. The other methods only read
 * the fields that init set. Each init call resets everything first, so results reflect the last
 * outlet initialised.
 */
package com.solroren.sw.SWE.visit;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.UserPrefs;

public class CabinHelper {

    private static final String COLUMN_REFUSED = "refused";
    private static final String COLUMN_DONE = "done";
    private static final String COLUMN_ALL = "all";
    /**
     * A single instance created eagerly and returned by get; its fields are shared by all callers.
     */
    private final static CabinHelper sINSTANCE = new CabinHelper();

    /**
     * Activity ids that isCabinActivity treats as cabin activities; matching is exact and
     * case-sensitive.
     */
    private final static String[] sActivities = new String[]{
            "act_Ordering",
            "act_OrderingDistribution"
    };

    private boolean mRefused = false;
    /**
     * A value of -1 marks counts not yet read. They stay -1 when the preference is off or the
     * query fails.
     */
    private int mAllFreezersCount = -1;
    private int mDoneFreezersCount = -1;
    private boolean mCabinFailed = false;

    public static CabinHelper get() {
        return sINSTANCE;
    }

    public void init(Context context, long outletId) {
        mCabinFailed = false;
        mRefused = false;
        mAllFreezersCount = -1;
        mDoneFreezersCount = -1;
        // When the preference is off nothing is queried, and mCabinFailed stays false.
        if (UserPrefs.getObj().IS_INVENTORY_SA_ENABLED.get()) {
            Uri allCabinlocationsUri = Uri.parse("content://com.mgrmobi.inmarko.invent/done"
                    + "/" + DbEntity.getCurrentOutletCodeId(outletId));
            ContentResolver resolver = context.getContentResolver();
            try(Cursor cabinInfo = resolver.query(allCabinlocationsUri, null, null, null, null)){
                // Only the first row is read, and a null or empty cursor counts as a failure.
                if (cabinInfo != null && cabinInfo.moveToFirst()) {
                    mRefused = cabinInfo.getInt(cabinInfo.getColumnIndex(COLUMN_REFUSED)) != 0;
                    mDoneFreezersCount = cabinInfo.getInt(cabinInfo.getColumnIndex(COLUMN_DONE));
                    mAllFreezersCount = cabinInfo.getInt(cabinInfo.getColumnIndex(COLUMN_ALL));
                } else {
                    mCabinFailed = true;
                }
            } catch (Exception e) {
                mCabinFailed = true;
                e.printStackTrace();
            }
        }
    }

    public boolean isCabinFailed() {
        return mCabinFailed;
    }

    /**
     * Blocks while not refused and fewer freezers are done than exist: 2 done of 5 gives true, 5
     * of 5 gives false. With both counts still at -1, -1 < -1 is false, so nothing is blocked.
     */
    public boolean needBlockCabinActivities() {
        return !mRefused && mDoneFreezersCount < mAllFreezersCount;
    }

    public int getAllFreezersCount() {
        return mAllFreezersCount;
    }

    public int getDoneFreezersCount() {
        return mDoneFreezersCount;
    }

    public boolean isCabinActivity(String id) {
        boolean answer = false;
        for (String activity : sActivities) {
            if (activity.equals(id)) {
                answer = true;
                break;
            }
        }
        return answer;
    }

    static class DbEntity {
        public static Cursor getCurrentOutletIdCursor() {
            return MainDbProvider.query("SELECT o.Ol_Code OL_Code FROM tblOutletCardH och INNER JOIN tblOutlets o ON o.OL_Id=och.OL_Id WHERE och.Edit=1 ");
        }

        public static String getCurrentOutletCodeId(long outletId){
            // Returns the first column of the first row, or an empty string when the outlet id has
            // no row.
            try(Cursor data = MainDbProvider.query("SELECT o.Ol_Code OL_Code FROM tblOutlets o WHERE o.OL_Id="+outletId)){
                if(data.moveToFirst()){
                    return data.getString(0);
                }
                return "";
            }
        }
    }

}
