/*
 * Reads the visit types allowed by the VisitTypeChoice user option and decides which one is main
 * and which are enabled, based on today's draft cards for the outlet. The result is served either
 * as a model list or as a MatrixCursor for older spinners. Single-row checks report whether a
 * visit type takes GPS or is main, and whether the edited card allows visit duration. Outlet card
 * types come from tblGlobalLookup with an ID 0 row forced first.
 */
package com.solroren.sw.SWE.db.units;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.compat.widgets.SpinnerWidget;
import com.solroren.sw.corelib.db.collection.Column;

import java.util.List;

public class DbVisitTypes {

    /**
     * Spaces are stripped and the option is wrapped in commas, so "1, 3" becomes ",1,3,"; ID 3
     * matches ",3," but 13 does not. v counts today's drafts for the outlet (bound to ?). With no
     * drafts, every type is enabled and only the smallest main ID is main. With drafts, only the
     * smallest draft type is enabled and main. Sorting puts the smallest main type first, then
     * orders by name.
     */
    private static final String sGET_VISIT_TYPES_LIST_QUERY =
            "WITH types AS (SELECT VisitTypeID,VisitTypeName,IsMain,GpsTaking FROM tblMMVisitTypes t, tblMobileModuleUserOptions uo WHERE uo.Code='VisitTypeChoice' AND instr(','||replace(uo.Value,' ','')||',', ','||VisitTypeID||',')) " +
            "SELECT t.VisitTypeID,t.VisitTypeName,(v.cnt=0 AND t.IsMain AND t.VisitTypeID=tm.minTypeId) OR (v.VisitTypeID=t.VisitTypeID) IsMain,t.GpsTaking,v.cnt=0 OR v.VisitTypeID=t.VisitTypeID Enabled " +
            "FROM types t " +
            "CROSS JOIN (SELECT min(VisitTypeID) minTypeId FROM types WHERE IsMain) tm " +
            "CROSS JOIN (SELECT count(*) cnt, min(VisitTypeID) VisitTypeID FROM tblOutletCardH WHERE date(OLCardDate) = date('now', 'localtime') AND Draft=1 AND Ol_id=?) v " +
            "ORDER BY (t.IsMain AND t.VisitTypeID=tm.minTypeId) DESC, 2";

    private static final String sGET_VISIT_TYPE_GPS_ENABLED_QUERY =
            "SELECT 1 FROM tblMMVisitTypes WHERE VisitTypeID=? AND GpsTaking";

    /**
     * Yields 1 when the edited card's visit type has a non-zero VisitDuration, with a missing type
     * or null duration counted as 1, and QuickOrder is false.
     */
    private static final String sGET_VISIT_TYPE_VISIT_DURATION_ENABLED_QUERY =
            "SELECT ifnull(VisitDuration, 1) AND NOT QuickOrder " +
            "FROM tblOutletCardH ch " +
            "LEFT JOIN tblMMVisitTypes vt ON ch.VisitTypeId=vt.VisitTypeId " +
            "WHERE Edit=1";
    private static final String sGET_VISIT_TYPE_IS_MAIN =
            "SELECT 1 FROM tblMMVisitTypes WHERE VisitTypeID=? AND IsMain";
    /**
     * The first branch always produces an ID 0 row, named from the lookup if a 0 key exists,
     * otherwise with an empty name. The other keys follow, sorted by ID.
     */
    private static final String sGET_OLCARD_TYPES_LIST_QUERY =
            "SELECT xxx.LKey ID, ifnull(tgl.LValue, '') Name FROM   " +
            "( SELECT 0 LKey ) xxx LEFT JOIN " +
            "( SELECT LKey, LValue " +
            "FROM   tblGlobalLookup " +
            "WHERE  TableName LIKE 'tblOutLetCardH' " +
            "AND FieldName LIKE 'OLCardType' " +
            "AND LKey = 0 ) tgl ON  xxx.LKey = tgl.LKey " +
            "UNION ALL " +
            "SELECT LKey, LValue " +
            "FROM   tblGlobalLookup " +
            "WHERE  TableName LIKE 'tblOutLetCardH' " +
            "AND FieldName LIKE 'OLCardType' " +
            "AND LKey <> 0 " +
            "ORDER BY ID";

    private DbVisitTypes() {}

    public static List<VisitTypeModel> getVisitTypeList(long olId) {
        return MainDbProvider.queryForList(VisitTypeModel::new, sGET_VISIT_TYPES_LIST_QUERY, olId);
    }

    /**
     * Rows (_id, ID, Name) for the cursor-based spinners of the older screens: an empty "no type"
     * row with id 0 first, then the outlet's enabled visit types.
     */
    public static Cursor getVisitTypesList(long olId) {
        // The _id column is a running row number, and disabled types are skipped. So enabled types
        // 5 and 7 give rows (0,0,""), (1,5,…), (2,7,…).
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "ID", "Name"});
        cursor.addRow(new Object[]{0, 0, ""});
        int row = 1;
        for (VisitTypeModel type : getVisitTypeList(olId))
            if (type.enabled)
                cursor.addRow(new Object[]{row++, type.visitTypeId, type.visitTypeName});
        return cursor;
    }

    public static boolean gpsEnabled(Integer visitTypeId) {
        // A null visit type counts as GPS-enabled without any query; isMain treats null the same
        // way.
        return visitTypeId == null || MainDbProvider.hasRows(sGET_VISIT_TYPE_GPS_ENABLED_QUERY, visitTypeId);
    }

    public static boolean visitDurationEnabled() {
        return 1 == MainDbProvider.queryForInt(sGET_VISIT_TYPE_VISIT_DURATION_ENABLED_QUERY);
    }

    public static boolean isMain(Integer visitTypeId) {
        return visitTypeId == null || MainDbProvider.hasRows(sGET_VISIT_TYPE_IS_MAIN, visitTypeId);
    }

    public static class VisitTypeModel {
        public int visitTypeId;
        public String visitTypeName;
        public boolean isMain;
        public boolean gpsTaking;
        public boolean enabled;

        /**
         * getColumnIndexOrThrow makes a query without one of these five columns fail at once
         * instead of reading a wrong index.
         */
        public VisitTypeModel(final Cursor cursor) {
            visitTypeId = cursor.getInt(cursor.getColumnIndexOrThrow("VisitTypeID"));
            visitTypeName = cursor.getString(cursor.getColumnIndexOrThrow("VisitTypeName"));
            isMain = cursor.getInt(cursor.getColumnIndexOrThrow("IsMain")) != 0;
            gpsTaking = cursor.getInt(cursor.getColumnIndexOrThrow("GpsTaking")) != 0;
            enabled = cursor.getInt(cursor.getColumnIndexOrThrow("Enabled")) != 0;
        }
    }

    /** Spinner row of getVisitTypesList for the older screens. */
    public static class VisitTypesModel implements com.solroren.sw.core.widget.SpinnerWidget.ISpinnerWidgetItem {
        @Column(name = "ID", id = true)
        public int mKey;
        @Column(name = "Name")
        public String mName;

        @Override
        public String getValue() {
            return mName;
        }
    }

    public static List<OlCardTypeModel> getOlCardTypeList() {
        return MainDbProvider.queryForList(OlCardTypeModel::new, sGET_OLCARD_TYPES_LIST_QUERY);
    }

    public static class OlCardTypeModel implements SpinnerWidget.ISpinnerWidgetItem{

        @Column(name = "ID", id = true)
        public int mKey;

        @Column(name = "Name")
        public String mOlCardTypeName;

        public OlCardTypeModel() {}

        public OlCardTypeModel(Cursor cursor) {
            mKey = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
            mOlCardTypeName = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
        }

        @Override
        public String getValue() {
            return mOlCardTypeName;
        }
    }
}
