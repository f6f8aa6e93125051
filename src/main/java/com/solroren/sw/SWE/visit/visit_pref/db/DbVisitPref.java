/*
 * Static database helpers for the visit preferences screen, run through MainDbProvider. Most
 * queries are SQL templates whose bracketed placeholders are filled with numeric ids by plain
 * string replacement. They cover the previous visit's id, date and merged visit and order
 * comments, the customer's comment templates, and the distribution and facing rows of the visit
 * being edited, which can be checked or cleared with change notifications. The reason and mode
 * lists are returned as SQL text for the caller to run. The nested adapter and models map the ID
 * and Name columns onto spinner rows.
 */
package com.solroren.sw.SWE.visit.visit_pref.db;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.visit.navigation.distribution.db.DbDistribution;
import com.solroren.sw.core.widget.SpinnerWidget;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class DbVisitPref {

    /**
     * Finds the outlet's previous finished visit: not being edited, not marked inaccessible, with
     * a lower card id, and the newest by OLCardDate.
     */
    private static final String GET_LAST_VISIT_ID_SQL =
            "SELECT OLCard_Id ID FROM tblOutletCardH WHERE OL_Id = [OL_Id] AND Edit = 0 AND Inaccessible = 0 AND OLCard_Id < [OLCard_Id] ORDER BY OLCardDate DESC LIMIT 1";

    /**
     * Applies only to cards whose SyncStatus is 0.
     */
    private static final String DELETE_RULES_TABLE_FOR_REPORTS_AFTER_SYNCHRONIZATION =
            "DELETE FROM tblReportsVisitCheckRules WHERE OLCard_Id IN (SELECT OLCard_Id FROM tblOutletCardH WHERE SyncStatus = 0) ";

    /**
     * Formats the date as day-month-year; a null date yields a single space rather than null.
     */
    private static final String GET_LAST_VISIT_DATE_SQL =
            "SELECT  ifnull(strftime('%d-%m-%Y', OLCardDate), ' ') date FROM tblOutletCardH WHERE OLCard_Id = [OLCard_Id]";

    private static final String GET_LAST_VISIT_COMMENTS_SQL =
            "SELECT ifnull(Comments, '') comments FROM tblOutletCardH WHERE OLCard_Id = [OLCard_Id]";

    private static final String TEMPLATE_COMMENT_PRESENCE_SQL =
            "SELECT count(*) templatePresence FROM tblCommentTemplates WHERE Status = 2 AND Cust_Id = [cust_id]";

    private static final String TEMPLATE_COMMENT_LIST_SQL =
            "SELECT ID ID, Content Name FROM tblCommentTemplates WHERE Status = 2 AND Cust_Id = [cust_id] ORDER BY Content ASC";

    /**
     * Returns one row per order on the visit; the order number is cast to text so it can be passed
     * as a string resource argument.
     */
    private static final String GET_LAST_ORDERS_COMMENTS_SQL =
            "SELECT cast(OrderNo as text) OrderNo, ifnull(Comments, '') comments FROM tblOutletOrderH WHERE OLCard_Id = [OLCard_Id]";

    /**
     * Leaves out reason 0, which AVAILABILITY_LIST_SQL keeps.
     */
    private static final String INACCESSIBILITY_LIST_SQL =
            "SELECT Reason_Id ID, Reason Name FROM tblInaccessibilityReasons WHERE (Status=2 AND NOT(Reason_Id=0))" +
                    "ORDER BY Reason_Id ASC";

    /** Availability rows for the older screens: all active reasons, reason 0 (accessible) included. */
    private static final String AVAILABILITY_LIST_SQL =
            "SELECT Reason_Id ID, Reason Name FROM tblInaccessibilityReasons WHERE Status=2 ORDER BY Reason_Id";

    /** Distribution capture modes (CaptureModeEnum codes) named in the global lookup; mode 3 (absence) only when allowed. */
    private static final String DISTRIBUTION_MODE_LIST_SQL =
            "SELECT CAST(LKey AS INTEGER) ID, LValue Name FROM tblGlobalLookup " +
            "WHERE TableName LIKE 'tblOutletCardH' AND FieldName LIKE 'DistributionCaptureMode' AND CAST(LKey AS INTEGER) IN (0, 1, 2";

    /**
     * Both placeholders are bound to the same card id, and an edited row in either table is enough
     * for a match.
     */
    private static final String DISTRIBUTION_FACING_ENTERED_SQL =
            "SELECT 1 FROM tblOutletDistribution WHERE OLCard_Id=? AND Edit=1 UNION ALL SELECT 1 FROM tblOutletFacing WHERE OLCard_Id=? AND Edit=1";

    public static long getLastVisitId(long customerId, long visitCardId) {
        // The ids are longs turned into text, so only digits are put into the SQL.
        String sql = GET_LAST_VISIT_ID_SQL
                .replace("[OLCard_Id]", String.valueOf(visitCardId))
                .replace("[OL_Id]", String.valueOf(customerId));
        // Passes -1L as the fallback value for the query.
        return MainDbProvider.queryForLong(-1L, sql);
    }

    public static String getLastVisitOrderCooments(long visitCardId) {
        // Puts the visit comment first, then the order comments, separated by a blank line only
        // when both are non-empty. For example, visit "A" with orders "B" gives "A\n\nB", and an
        // empty visit comment gives just "B".
        String sql = GET_LAST_VISIT_COMMENTS_SQL
                .replace("[OLCard_Id]", String.valueOf(visitCardId));
        String visitComment = MainDbProvider.queryForString(sql);
        if (visitComment == null)
            visitComment = "";
        String orderComments = getLastOrderCooments(visitCardId);
        if (!TextUtils.isEmpty(orderComments)) {
            visitComment += (TextUtils.isEmpty(visitComment) ? "" : "\n\n") + orderComments;
        }
        return visitComment;
    }

    public static String getLastVisitDate(long visitCardId) {
        String sql = GET_LAST_VISIT_DATE_SQL
                .replace("[OLCard_Id]", String.valueOf(visitCardId));
        // A null result becomes an empty string so callers can use the value directly.
        String result = MainDbProvider.queryForString(sql);
        return result == null ? "" : result;
    }

    public static void deleteRulesTableForReportsAfterSynchronization() {
       MainDbProvider.execSQL(DELETE_RULES_TABLE_FOR_REPORTS_AFTER_SYNCHRONIZATION);
    }

    /**
     * Builds a "label\ncomment" block for each order with a non-empty comment and joins the blocks
     * with blank lines. Orders without comments add nothing.
     */
    private static String getLastOrderCooments(long visitCardId) {
        String result = "";
        Resources res = SalesWorksApplication.getContext().getResources();
        String sql = GET_LAST_ORDERS_COMMENTS_SQL
                .replace("[OLCard_Id]", String.valueOf(visitCardId));
        // try-with-resources closes the cursor even if reading or formatting throws.
        try (Cursor cursor = MainDbProvider.query(sql)) {
            while (cursor.moveToNext()) {
                String orderNo = cursor.getString(0);
                String orderComment = cursor.getString(1);
                if (!TextUtils.isEmpty(orderComment)) {
                    result += (TextUtils.isEmpty(result) ? "" : "\n\n")
                            + res.getString(R.string.label_comment_order, orderNo)
                            + "\n" + orderComment;
                }
            }
        }
        return result;
    }

    public static boolean showTemplateCommentSection(int OL_ID){
        String sql = TEMPLATE_COMMENT_PRESENCE_SQL;
        sql = sql.replace("[cust_id]", String.valueOf(OL_ID));
        // Counts active (Status 2) templates for the customer; any count above zero shows the
        // section.
        int templatePresence = MainDbProvider.queryForInt(sql);
        return templatePresence > 0;
    }

    /** The customer's comment templates as rows (_id, ID, Name), for the cursor-based spinners of the older screens. */
    public static Cursor getCommentsTemplatesCursor(int custId) {
        // The extra "_id" column holds a running row number 0, 1, 2…, because Android's
        // CursorAdapter needs an _id column.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "ID", "Name"});
        int row = 0;
        for (DbVisitPref.SimpleSpinnerModel item : getCommentsTemplatesList(custId))
            cursor.addRow(new Object[]{row++, item.mId, item.mValue});
        return cursor;
    }

    public static List<DbVisitPref.SimpleSpinnerModel> getCommentsTemplatesList(int OL_ID){
        String sql = TEMPLATE_COMMENT_LIST_SQL;
        sql = sql.replace("[cust_id]", String.valueOf(OL_ID));
        return MainDbProvider.queryForList(DbVisitPref.SimpleSpinnerModel::new, sql);
    }

    /**
     * Returns SQL text rather than rows, for the spinner code to execute.
     */
    public static String getInaccessibilityReasonsListSql() {
        return INACCESSIBILITY_LIST_SQL;
    }

    public static String getAvailabilityList() {
        return AVAILABILITY_LIST_SQL;
    }

    public static String getDistributionModeList(boolean absencePresent) {
        // Closes the IN list left open in the constant. false gives "IN (0, 1, 2) ORDER BY 1" and
        // true gives "IN (0, 1, 2, 3) ORDER BY 1", which sorts by ID.
        return DISTRIBUTION_MODE_LIST_SQL + (absencePresent ? ", 3)" : ")") + " ORDER BY 1";
    }

    /** True when distribution or facing is already entered for the visit being edited. */
    public static boolean wasDistributionFacingPerformed(long olCardId) {
        return MainDbProvider.hasRows(DISTRIBUTION_FACING_ENTERED_SQL, olCardId, olCardId);
    }

    /** Drops the distribution and facing entered in the visit being edited. */
    public static void clearDistribution(long olCardId) {
        // Runs the cancel statements from DbDistribution as one block, then fires the notifiers of
        // both tables so their observers reload.
        MainDbProvider.execBlock(DbDistribution.getSQLtoCancel(olCardId).toArray(new String[0]));
        Notifier.tblOutletDistribution.fireEvent();
        Notifier.tblOutletFacing.fireEvent();
    }

    /**
     * Adapter over SimpleSpinnerModel rows that shows each row's mValue.
     */
    public static class SimpleSpinnerAdapter extends EntityListAdapter<DbVisitPref.SimpleSpinnerModel> {
        public SimpleSpinnerAdapter(Context context, List<DbVisitPref.SimpleSpinnerModel> models) {
            super(context, models);
        }

        @Override
        public long getItemId(int position) {
            // Every position reports id -1, so item ids can't identify rows.
            return -1;
        }

        @Override
        protected View newView(ViewGroup parent, int viewType) {
            // The collapsed view is a single built-in text row.
            return LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }

        @Override
        protected void bindView(View view, int position) {
            TextView vi = (TextView) view;
            DbVisitPref.SimpleSpinnerModel template = mCollection.get(position);
            vi.setText(template.getValue());
        }

        @Override
        public View getDropDownView(final int position, View convertView, ViewGroup parent) {
            // Reuses convertView when given and inflates the dropdown row only when it is null.
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_dropdown_item,
                        parent, false);
            }

            TextView vi = view.findViewById(android.R.id.text1);
            DbVisitPref.SimpleSpinnerModel Grp = mCollection.get(position);
            vi.setText(Grp.getValue());

            // Lets long template texts wrap, and WRAP_CONTENT lets the row grow to fit them.
            vi.setSingleLine(false);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            view.setLayoutParams(lp);
            return view;
        }
    }

    public static class SimpleSpinnerModel {

        @Column(name = "ID")
        public String mId;

        @Column(name = "Name")
        public String mValue;

        public SimpleSpinnerModel(Cursor cursor) {
            mId = cursor.getString(cursor.getColumnIndex("ID"));
            mValue = cursor.getString(cursor.getColumnIndex("Name"));
        }

        public SimpleSpinnerModel() {
        }

        public String getValue() {
            return mValue;
        }
    }

    /** Spinner row of the reason and mode lists (columns ID, Name) with a numeric id. */
    public static class Model implements SpinnerWidget.ISpinnerWidgetItem {
        @Column(id = true, name = "ID")
        public int mId;
        @Column(name = "Name")
        public String mName;

        @Override
        public String getValue() {
            return mName;
        }
    }
}
