/*
 * Supplies the cursor for the local POS list of the outlet card currently being edited (Edit=1),
 * with optional filtering. The provider owns one LocalPosListSC and one CursorOrder wrapping it.
 * init opens the cursor through DbBase, and the filter setters only rewrite the command's SQL text
 * from a template. Nothing reruns until update requeries that same CursorOrder, so callers set
 * filters and then call update. A separate static method builds a cursor order over the
 * equipment-condition lookup values.
 */
package com.solroren.sw.SWE.pos.local_pos.db;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.core.db.collection.DbBase;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class LocalPosListDataProvider
{

    private final LocalPosListSC mLocalPosListSC;
    private final CursorOrder mLocalPosCursorOrder;

    /**
     * Key/value pairs for the EquipmentCondition lookup of tblLocalPOSOperations, ordered by key.
     */
    private static final String LOCAL_POS_STATES_SQL =
            "SELECT LKey, LValue FROM tblGlobalLookup " +
                    "WHERE TableName LIKE 'tblLocalPOSOperations' AND FieldName LIKE 'EquipmentCondition' ORDER BY LKey";

    public LocalPosListDataProvider()
    {
        mLocalPosListSC = new LocalPosListSC();
        mLocalPosCursorOrder = new CursorOrder(mLocalPosListSC);
    }

    /**
     * Opens the shared CursorOrder. Later filter changes reuse this same order through update.
     */
    public Cursor init()
    {
        return DbBase.open(mLocalPosCursorOrder);
    }

    public void update()
    {
        DbBase.requery(mLocalPosCursorOrder);
    }

    public boolean isFilteringActive()
    {
        return mLocalPosListSC.isFilteringActive();
    }

    public void setBrand(long brand)
    {
        mLocalPosListSC.setBrand(brand);
    }

    public void setSearchText(String searchText)
    {
        mLocalPosListSC.setSearchText(searchText);
    }

    public void setMainFilter(long category, long group, long type)
    {
        mLocalPosListSC.setMainFilter(category, group, type);
    }

    private static class LocalPosListSC extends SqlCommand
    {

        /**
         * Columns returned: id and name, then EquipmentExists as 1/0 or -1 when there is no
         * operation row, condition or -1, and comments. Next comes FormattedInfo, an HTML snippet
         * whose [C0] to [C5] placeholders are replaced with labels. CanSetExists is true only when
         * preference 344 is 0 and the record's ScanCode is absent from the scan codes stored for
         * the act_LocalPOS activity. [filterExpression] is appended to the WHERE clause.
         */
        private static final String sLOCAL_POS_LIST_QUERY_TEMPLATE =
                "SELECT p.LocalPOS_ID,p.LocalPOSName," +
                        "ifnull(o.EquipmentExists!=0,-1)," +
                        "ifnull(o.EquipmentCondition,-1)," +
                        "ifnull(o.Comments,'')," +
                        "'[C0] <b>'||ifnull(p.Serial_No,'')||'</b>'||'<br>" + // Serial №
                        "[C1] <b>'||p.Invent_No||'</b>'||'<br>" + // Inventory №
                        "[C2] <b>'||ifnull(strftime('%d.%m.%Y',p.InstallationDate),'')||'</b>'||'<br>" + // Installation date
                        "[C3] <b>'||ifnull(p.ThreeSideContractNumber,'')||'</b>'||'<br>" + // Three side contract number
                        "[C4] <b>'||ifnull(strftime('%d.%m.%Y',p.ThreeSideContractStartDate),'')||'</b>'||'<br>" + // Three side contract start date
                        "[C5] <b>'||ifnull(strftime('%d.%m.%Y',p.ThreeSideContractEndDate),'')||'</b>'" + // Three side contract end date
                        " FormattedInfo," +
                        "((SELECT CAST(PrefValue AS INT) FROM tblPreferences WHERE Pref_Id=344)=0 AND sc.HasCode IS NULL) CanSetExists " +
                        "FROM (SELECT OlCard_id, Ol_id FROM tblOutletCardH WHERE Edit=1) c," +
                        "tblLocalPOS p, tblPOSBrands b, tblPOSTypes t, tblPOSGroups g " +
                        "LEFT JOIN tblLocalPOSOperations_E o ON c.OlCard_id=o.OlCard_id AND o.LocalPOS_ID=p.LocalPOS_ID " +
                        "LEFT JOIN (SELECT 1 HasCode, ScanCode FROM tblOutletCardScanCode WHERE OLCard_Id=(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1) AND Activity_Id=(SELECT Activity_id FROM tblActivities WHERE Name='act_LocalPOS' LIMIT 1) " +
                        "UNION SELECT 1 HasCode, ScanCODE FROM tblOutletCardScanCode_E WHERE Activity_Id=(SELECT Activity_id FROM tblActivities WHERE Name='act_LocalPOS' LIMIT 1) ) sc ON sc.ScanCode=p.ScanCode " +
                        "WHERE p.Ol_id=c.Ol_id AND p.POSBrand_ID=b.POSBrand_ID AND p.POSType_ID=t.POSType_ID AND t.POSGroup_Id=g.POSGroup_Id[filterExpression] " +
                        "ORDER BY p.LocalPOSName COLLATE LOCALIZED";

        /**
         * NO_FILTER (-1) in any id field means that criterion is off.
         */
        private long mCategory = NO_FILTER;
        private long mGroup = NO_FILTER;
        private long mType = NO_FILTER;
        private long mBrand = NO_FILTER;
        private String mSearchText = "";

        private LocalPosListSC()
        {
            // The only notification tag is tblLocalPOSOperations_E, the table the exists,
            // condition and comments columns are read from.
            mNotificationTags = new String[]{
                    "tblLocalPOSOperations_E",
            };
            // The SQL is built at construction so mSqlCmd is set before the first open.
            regenerateSql();
        }

        boolean isFilteringActive()
        {
            // Only the id filters count here. A non-empty search text alone returns false.
            return !(mType == NO_FILTER && mGroup == NO_FILTER && mCategory == NO_FILTER && mBrand == NO_FILTER);
        }

        void setMainFilter(long category, long group, long type)
        {
            mCategory = category;
            mGroup = group;
            mType = type;
            regenerateSql();
        }

        void setBrand(long brand)
        {
            mBrand = brand;
            regenerateSql();
        }

        void setSearchText(String searchText)
        {
            mSearchText = searchText;
            regenerateSql();
        }

        private void regenerateSql()
        {
            Context context = SalesWorksApplication.getContext();
            Resources resources = context.getResources();
            // Rebuilt from the untouched template on every call, so earlier filters never
            // accumulate. An empty filter leaves the WHERE clause as in the template.
            String sql = sLOCAL_POS_LIST_QUERY_TEMPLATE.replace("[filterExpression]", getFilterExpression());
            for (int i = 0; i < sLOCAL_POS_INFO_ITEMS_ID.length; i++)
            {
                sql = sql.replace("[C" + i + "]", resources.getString(sLOCAL_POS_INFO_ITEMS_ID[i]));
            }
            mSqlCmd = sql;
        }

        private String getFilterExpression()
        {
            String filterExpression = "";
            // The most specific of type, group and category wins. For example, category 3, group 7
            // and type -1 yields " AND t.POSGroup_Id=7", and the category is ignored.
            if (mType != NO_FILTER)
                filterExpression = " AND p.POSType_ID=" + Long.toString(mType);
            else if (mGroup != NO_FILTER)
                filterExpression = " AND t.POSGroup_Id=" + Long.toString(mGroup);
            else if (mCategory != NO_FILTER)
                filterExpression = " AND g.POSCategory_ID=" + Long.toString(mCategory);

            // Brand is added on top of whichever category-level filter was chosen.
            if (mBrand != NO_FILTER)
                filterExpression += " AND p.POSBrand_ID=" + Long.toString(mBrand);
            // The search matches anywhere in code|name|serial|inventory|contract. The caret is
            // escaped before _ and % so the carets added for them are not doubled again. For
            // example, 5%_a becomes 5^%^_a, and O'K becomes O''K inside the literal.
            if (!TextUtils.isEmpty(mSearchText))
                filterExpression += " AND p.LocalPOS_Code||'|'||p.LocalPOSName||'|'||ifnull(p.Serial_No,'')||'|'||p.Invent_No||'|'||ifnull(p.ThreeSideContractNumber,'') LIKE '%" +
                        mSearchText.replace("'", "''").replace("^", "^^").replace("_", "^_").replace("%", "^%") + "%' ESCAPE '^'";

            return filterExpression;
        }

        /**
         * Label order must match the placeholders [C0] to [C5] in the template.
         */
        private static final int[] sLOCAL_POS_INFO_ITEMS_ID = {
                R.string.label_local_pos_serial_no,
                R.string.label_local_pos_invent_no,
                R.string.label_local_pos_installationdate,
                R.string.label_local_pos_threesidecontractnumber,
                R.string.label_local_pos_threesidecontractstartdate,
                R.string.label_local_pos_threesidecontractenddate
        };

        private static final long NO_FILTER = -1;
    }

    /**
     * Returns a new CursorOrder on each call.
     */
    public static CursorOrder getLocalPosStatesCursorOrder()
    {
        return new CursorOrder(new SqlCommand(LOCAL_POS_STATES_SQL));
    }

}
