/*
 * Lists every need with the quantity recorded for one organization and edits those quantities
 * through a staging table. Edits go into tblOrganizationNeeds_E through saveSet. save() copies the
 * staged rows into tblOrganizationNeeds and then empties the staging table, and cancel() only
 * empties it. The needs list keeps its command inside the CursorOrder so the unit, search and sort
 * filters can be changed and requeried. A separate unit list supplies the unit filter, with an
 * optional leading "all" entry.
 */
package com.solroren.sw.builders.db.organization;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.builders.base.Utils;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.widget.SpinnerWidget;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.db.DbEngineProvider;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbOrganizationNeeds
{
    /**
     * Starts from tblNeeds, so every need appears. The LEFT JOIN leaves Qty NULL for needs this
     * organization has none of. "WHERE 1=1" gives the optional AND clauses something to attach to.
     */
    private final static String ORGANIZATION_NEEDS_SQL = "SELECT " +
            "'[OrganizationID]' OrganizationID, " +
            "n.NeedID, " +
            "bn.Qty, " +
            "n.ShortName Name, " +
            "u.UNIT_Name " +
            "FROM tblNeeds n " +
            "INNER JOIN tblUnits u ON n.UNIT_ID=u.UNIT_ID " +
            "LEFT JOIN vwOrganizationNeeds bn ON bn.OrganizationID='[OrganizationID]' AND bn.NeedID=n.NeedID " +
            "WHERE 1=1 [UnitID] [Search] " +
            "ORDER BY Name COLLATE LOCALIZED [SortOrder] ";

    /**
     * The '-1' row has priority 0, so it sorts before the real units, and -1 is the value that
     * turns the unit filter off in the needs query.
     */
    private final static String UNITS_SQL = "SELECT UNIT_Id, UNIT_Name FROM " +
            "( " +
            "SELECT '-1' UNIT_Id, '[ALL]' UNIT_Name, 0 priority " +
            "UNION ALL " +
            "SELECT UNIT_Id, UNIT_Name, 1 FROM tblUnits WHERE UNIT_Id<>0 " +
            ") " +
            "ORDER BY priority, UNIT_Name COLLATE LOCALIZED ";

    private static final String CANCEL_SQL = "DELETE FROM tblOrganizationNeeds_E";

    private static final String[] NOTIFICATION_TAGS = {
            "tblOrganizationNeeds",
    };

    /**
     * Runs as one block in this order. First, existing rows that have a staged row for the same
     * organization and need are set inactive. Then all staged rows are copied over with REPLACE.
     */
    private static final String[] SAVE_SQL = new String[]{
            "UPDATE tblOrganizationNeeds SET IsActive=0 WHERE EXISTS (SELECT 1 FROM tblOrganizationNeeds_E WHERE tblOrganizationNeeds.OrganizationID=tblOrganizationNeeds_E.OrganizationID AND tblOrganizationNeeds.NeedID=tblOrganizationNeeds_E.NeedID)",
            "REPLACE INTO tblOrganizationNeeds(OrganizationID, NeedID, ActiveFrom, BVisitID, Qty, DLM, IsActive) " +
                    "SELECT OrganizationID, NeedID, julianday(ActiveFrom), BVisitID, Qty, DLM, IsActive FROM tblOrganizationNeeds_E "
    };

    /**
     * Each staged row takes the current local time for ActiveFrom and DLM, the BVisitID of the
     * first row in tblVisits_E, and is marked active.
     */
    private static final String UPDATE_NEED_ITEM = "REPLACE INTO tblOrganizationNeeds_E(OrganizationID, NeedID, ActiveFrom, BVisitID, Qty, DLM, isActive)" +
            "VALUES ('[OrganizationID]','[NeedID]',julianday('now', 'localtime'),(SELECT BVisitID FROM tblVisits_E LIMIT 1),[QTY],julianday('now','localtime'),1)";

    public static CursorOrder createUnitList(boolean includeAll)
    {
        // When includeAll is false the '-1' row is still returned, only with an empty name.
        return new CursorOrder(new SqlCommand(UNITS_SQL.replace("[ALL]", includeAll ? SalesWorksApplication.getContext().getString(R.string.bld_all) : "")));
    }

    public static CursorOrder createOrganizationNeedsList(String organizationID)
    {
        return new CursorOrder(new DbOrganizationNeedCmd(organizationID));
    }

    /**
     * Only a needs-list command is rebuilt and requeried. Any other src is returned untouched. src
     * is returned so calls can be chained.
     */
    public static CursorOrder update(CursorOrder src, Integer unitID, eSortType sortType, String s)
    {
        if(src.getCmdProvider() instanceof DbOrganizationNeedCmd)
        {
            ((DbOrganizationNeedCmd) src.getCmdProvider()).update(unitID, sortType, s);
            DbBase.requery(src);
        }
        return src;
    }

    public static void save()
    {
        DbBase.executeBlock(new SqlCommand(SAVE_SQL));
        // Empties the staging table only after the copy, so a later hasUnsavedData call returns
        // false.
        cancel();
    }

    public static void cancel()
    {
        DbBase.execute(new SqlCommand(CANCEL_SQL));
    }

    public static boolean hasUnsavedData()
    {
        return DbBase.hasRows("SELECT 1 FROM tblOrganizationNeeds_E LIMIT 1");
    }

    private static void saveItem(String OrganizationID, String NeedID, String Qty)
    {
        // Qty is inserted as a bare number. The two IDs are quoted, and must not be null.
        String sqlCmd = UPDATE_NEED_ITEM
                .replace("[OrganizationID]", escapeLiteral(OrganizationID))
                .replace("[QTY]", Qty)
                .replace("[NeedID]", escapeLiteral(NeedID));
        DbBase.execute(new SqlCommand(sqlCmd, NOTIFICATION_TAGS));
    }

    private static String escapeLiteral(String value)
    {
        return value.replace("'", "''");
    }

    /**
     * Writes every entry in one transaction, one staged REPLACE per need, and then empties the
     * caller's map. An empty map opens no transaction.
     */
    public static void saveSet(String OrganizationID, HashMap<String, Integer> map)
    {
        if(map.size() > 0)
        {
            DbEngineProvider.getDbEngine().getProcessor().beginTransaction();
            for(Map.Entry<String, Integer> entry : map.entrySet())
            {
                String NeedID = entry.getKey();
                String Qty = String.valueOf(entry.getValue());
                saveItem(OrganizationID, NeedID, Qty);
            }
            DbEngineProvider.getDbEngine().getProcessor().setTransactionSuccessful();
            DbEngineProvider.getDbEngine().getProcessor().endTransaction();
            map.clear();
        }
    }

    public static class UnitModel implements SpinnerWidget.ISpinnerWidgetItem
    {
        /**
         * The spinner shows the unit name; for the "all" row this is the localized text, or ""
         * when includeAll was false.
         */
        @Override
        public String getValue()
        {
            return mName;
        }

        @Column(id = true)
        public long mId = Calendar.getInstance().getTimeInMillis();

        @Column(name = "UNIT_Id")
        public int mUnitID;

        @Column(name = "UNIT_Name")
        public String mName;
    }

    /**
     * Field names match the column aliases of ORGANIZATION_NEEDS_SQL. OrganizationID comes back as
     * the constant that was substituted into the query.
     */
    public static class OrganizationNeedModel
    {
        @Column(name = "OrganizationID")
        public String mOrganizationID;

        @Column(name = "NeedID")
        public String mNeedID;

        @Column(name = "UNIT_Name")
        public String mUNIT_Name;

        @Column(name = "Name")
        public String mName;

        @Column(name = "Qty")
        public int mQty;

        @Column(id = true)
        public long mId = Calendar.getInstance().getTimeInMillis();

    }

    private static class DbOrganizationNeedCmd extends SqlCommand
    {
        private String mOrganizationID;
        public DbOrganizationNeedCmd(String organizationID)
        {
            mNotificationTags = NOTIFICATION_TAGS;
            mOrganizationID = organizationID;
            // Builds the unfiltered query so the list can run before any filter is set.
            update(null, null, null);
        }

        /**
         * A null unitID or -1 adds no unit clause; 3, for example, adds AND u.UNIT_ID=3. Search
         * and sort follow the same substitution pattern as the organization lists.
         */
        public void update(Integer unitID, eSortType sortType, String searchText)
        {
            mSqlCmd = ORGANIZATION_NEEDS_SQL
                    .replace("[OrganizationID]", escapeLiteral(mOrganizationID))
                    .replace("[UnitID]", unitID != null && unitID != -1 ? String.format("AND u.UNIT_ID=%d", unitID) : "")
                    .replace("[Search]", Utils.genSearchStr(new String[]{"n.Name", "n.ShortName"}, searchText))
                    .replace("[SortOrder]", sortType == null ? "" : sortType.getSqlOperator());
        }
    }
}
