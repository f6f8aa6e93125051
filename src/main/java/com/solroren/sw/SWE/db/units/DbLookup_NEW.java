/*
 * Reads the global lookup table through SQL templates whose bracketed placeholders are filled by
 * plain string replacement before the command is opened as a cursor. Filtered lookups come back as
 * a collection of lookup models. The outlet-management text is the value of the first lookup
 * matching the current user's edit setting. Outlet statuses come back as a raw cursor ordered by a
 * computed sort key.
 */
package com.solroren.sw.SWE.db.units;

import android.database.Cursor;

import com.solroren.sw.SWE.db.models.LookupModel;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.collection.DbCollection;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbLookup_NEW {
    private static final String TABLE_NAME = "tblGlobalLookup";
    public static final String TABLENAME = "TableName";
    public static final String FIELDNAME = "FieldName";
    public static final String LKEY = "LKey";
    public static final String LVALUE = "LValue";

    /**
     * Computed column used only for ordering statuses; the outer select list does not return it.
     */
    private static final String FAKE_SORTORDER = "SortOrder";
    private static final String DEFAULT_SORT_ORDER = TABLENAME + " ASC";

    private static final String sLookupQuery = "SELECT " + TABLENAME + ", " + FIELDNAME + ", " + LKEY + ", " + LVALUE + ", Status " +
            "FROM [table] WHERE [whereClause] ORDER BY [sortOrder]";

    private static final String sStatusesQuery =
            "SELECT " + TABLENAME + ", " + FIELDNAME + ", " + LKEY + ", " + LVALUE + ", Status " +
            "FROM [table] ORDER BY [sortOrder]";
    /**
     * Key 255 gets sort value 255 and any other key k gets 1000+k. For example, 255 sorts before
     * key 3, whose value is 1003.
     */
    private static final String sStatusesTable =
            "SELECT " + TABLENAME + ", " + FIELDNAME + ", " + LKEY + ", " + LVALUE + ", Status, " +
                    "(LKey!=255)*1000+LKey " + FAKE_SORTORDER + " " +
            "FROM " + TABLE_NAME + " " +
            "WHERE lower(TableName)='tbloutlets' " +
            "AND lower(FieldName)='status' [allStatuses]";

    public static DbCollection<LookupModel> getLookups(String tableName, String fieldName, String extraWhere) {
        // Values are placed between single quotes as LIKE patterns, so % and _ in them act as
        // wildcards; extraWhere is appended as raw SQL.
        String whereClause = String.format("%s LIKE '%s' AND %s LIKE '%s'", TABLENAME, tableName, FIELDNAME, fieldName);
        if (extraWhere != null) {
            whereClause += " AND " + extraWhere;
        }

        String sLookupQueryFinal = sLookupQuery
                .replace("[table]", TABLE_NAME)
                .replace("[whereClause]", whereClause)
                .replace("[sortOrder]", DEFAULT_SORT_ORDER);

        return new DbCollection<>(LookupModel.class, DbBase.open(new CursorOrder(new SqlCommand(sLookupQueryFinal))));
    }

    public static String getOutletManagmentStatus(){
        DbCollection<LookupModel> lookups;
        String outletManagmentStr= "";

        // The extra condition picks the lookup whose key equals the current user's AllowEditOutl
        // value.
        lookups = getLookups("tblMobileModuleUser", "AllowEditOutl", LKEY + "=" + DbMobileModuleUser.getAllowEditOutlet());

        // With no matching row the method returns the empty string.
        if (lookups.isValidPosition(0)) {
            outletManagmentStr = lookups.getItem(0).lValue;
        }
        return outletManagmentStr;
    }

    public static Cursor getOutletStatuses() {
        return getOutletStatuses(true);
    }
    /**
     * false adds LKey!=255 and drops that status, while true inserts a condition that keeps every
     * row. The filtered select is wrapped as a derived table so the outer query can order by
     * SortOrder.
     */
    public static Cursor getOutletStatuses(boolean allStatuses) {
        String sStatusesTableFinal = sStatusesTable.replace("[allStatuses]",
                allStatuses ? "AND 1=1 " : " AND LKey!=255 ");

        String sStatusesQueryFinal = sStatusesQuery
                .replace("[table]", "(" + sStatusesTableFinal + ")")
                .replace("[sortOrder]", FAKE_SORTORDER);

        return DbBase.open(new CursorOrder(new SqlCommand(sStatusesQueryFinal)));

    }
}
