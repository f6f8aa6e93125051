/*
 * Shows a list of tax-number records, each joined to its order and outlet, and lets the user act
 * on each one. When the view is built, one database transaction loads the newest tax-number row
 * per order, resets the sync flag on newly synced rows, and asks TAXNumbersMonitor to recheck.
 * Tapping a status-2 row needs no visit to be in edit. It then marks the row processed, opens the
 * print form if the order is printable, and drops the row from the list. Tapping any other row
 * asks for confirmation first, then marks the row processed and drops it. Marking sets bit 16 of
 * Status, which lifts it above the list query's Status<=9 filter, so processed rows do not return
 * on reload.
 */
package com.solroren.sw.SWE.tax_monitor;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.print.form.activity.print.PrintFormActivity;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

public class TaxNumbersNotificationFragment extends ToolbarFragment {
    public TaxNumbersNotificationFragment() {
    }

    /**
     * Builds the fragment and attaches the given bundle as its arguments. Nothing in this class
     * reads those arguments.
     */
    public static TaxNumbersNotificationFragment newInstance(Bundle args) {
        TaxNumbersNotificationFragment fragment = new TaxNumbersNotificationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts TaxNumbersNotificationActivity rather than creating the fragment directly, so the
     * caller only needs a Context.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, TaxNumbersNotificationActivity.class);
        context.startActivity(intent);
    }

    /**
     * One row read by getRecords, using the column order given there. Its toString is not used by
     * getView, which fills each row's views itself.
     */
    private class Record {
        public String olName;
        public String olAddress;
        public String date;
        public long orderNo;

        /**
         * By this flag let's check if record was synced recently and mark it as viewed.
         */
        public int syncStatus;

        /**
         * Records with status 2 are printed on click, all others are offered for deletion.
         */
        public int status;

        /**
         * Row id of the tblOutletOrderTAXNumber row. It is the key used by both update statements
         * and is passed to the print form as taxRowId.
         */
        public long rowid;

        /**
         * Fills the three placeholders of the outlet-info string with name, address, and a bold
         * numero sign followed by the order number, a space and the date, for example order 1234
         * gives the number sign then "1234 " then the date.
         */
        @Override
        public String toString() {
            Context context = SalesWorksApplication.getContext();
            return String.format(context.getString(R.string.label_tax_numbers_outlet_info),
                    olName,
                    olAddress,
                    "<b>\u2116</b>" + orderNo + " " + date);
        }
    }

    /**
     * The single %s is replaced by a column list in getRecords. The subquery keeps only the
     * highest rowid per OrderNo, that is the newest tax-number row for each order. The Status
     * filter is applied after that pick, so an order whose newest row has Status 16 or more is
     * hidden even if older rows for it are lower.
     */
    private static final String QUERY = "select %s " +
            "from tblOutletOrderTAXNumber tn " +
            "    inner join tblOutletOrderH oh on tn.OrderNo=oh.OrderNo " +
            "    inner join tblOutletCardH c on oh.OLCard_Id=c.OLCard_Id " +
            "    inner join tblOutlets o on o.ol_id=c.ol_id " +
            "where tn.Status<=9 and tn.rowid in(select max(rowid) from tblOutletOrderTAXNumber group by OrderNo) " +
            "order by tn.rowid desc";
    /**
     * Lists every visit with Edit=0, left-joined to its non-edited order. ID is the order number
     * when there is one, otherwise the visit card id. IdTransact adds bit values: 1 for an order,
     * 2 when distribution rows exist, 4 when facing rows exist, so an order with facing data gives
     * 1+4=5. isPrintable is 1 only when three conditions all hold: the printing activity is in a
     * mobile-module user template, it is in the outlet's template, and the order's pay form has a
     * print-form report with PrintOrder 1.
     */
    private static final String sQuery = "" +
            "(" +
            "    SELECT" +
            "        (IFNULL(orders.OrderNo,visits.OlCard_Id))ID," +
            "        visits.Ol_Id," +
            "        visits.OlCard_Id," +
            "        (IFNULL(IdTransactOrder,0)+(CASE WHEN EXISTS (SELECT 1 FROM tblOutletDistribution WHERE OlCard_Id=visits.OlCard_Id) THEN 2 ELSE 0 END) +(CASE WHEN EXISTS (SELECT 1 FROM tblOutletFacing WHERE OlCard_Id=visits.OlCard_Id) THEN 4 ELSE 0 END))IdTransact," +
            "        visits.SyncStatus, " +
            "        IFNULL(orders.OlOrderDate, DATETIME(visits.OlCardDate))ActionDate," +
            "        orders.IsPayed," +
            "        orders.DocumentSumInclVat," +
            "        orders.ExecutionDate," +
            "        orders.CurrencyShortName," +
            "        orders.PayedAmountSum," +
            "        orders.VatCalcMode," +
            "        orders.OrderTypeName," +
            "        orders.PayformName," +
            "        orders.ResponsiblePerson," +
            "        orders.Operation_Name," +
            "        orders.DenialName, " +
            "        orders.isPrintable," +
            "        ifnull(orders.IsOrderReturn,0) IsOrderReturn " +
            "    FROM tblOutletCardH visits" +
            "    LEFT JOIN (SELECT" +
            "                 oh.OlCard_Id," +
            "                 oh.OrderNo," +
            "                 (1)IdTransactOrder," +
            "                 (DATETIME(OlOrderDate))OlOrderDate," +
            "                 (CASE WHEN PaymentID IS NULL THEN 0 ELSE 1 END)IsPayed," +
            "                 (oh.OlOrderAmount+oh.VAT_Sum)DocumentSumInclVat," +
            "                 (IFNULL(DATE(oh.OrderExecutionDate),'-'))ExecutionDate," +
            "                 CurrencyShortName," +
            "                 PayedAmountSum," +
            "                 (oh.VatCalcMode)VatCalcMode," +
            "                 ot.OrderTypeName," +
            "                 pf.PayformName," +
            "                 (IFNULL(oh.ResponsiblePerson,'-'))ResponsiblePerson," +
            "                 (IFNULL(op.Operation_Name,'-'))Operation_Name," +
            "                 (IFNULL(order_denials.DenialName,'-'))DenialName, " +
            "                 (EXISTS ( SELECT DISTINCT 1 " +
            "                                             FROM tblMobileModuleUser t_sync, " +
            "                                             tblActivityTemplates t_act_t, " +
            "                                             vwActivityTemplateDetailMM t_act_td, " +
            "                                             tblActivities t_act " +
            "                                             WHERE t_sync.AT_ID = t_act_t.AT_ID " +
            "                                             AND t_sync.AT_ID = t_act_td.AT_ID " +
            "                                             AND t_act_t.AT_ID = t_act_td.AT_ID " +
            "                                             AND t_act.Activity_Id = t_act_td.Activity_ID " +
            "                                             AND t_act.Name = 'act_DocumentsPrinting') " +
            "                                             AND EXISTS ( SELECT DISTINCT 1 " +
            "                                             FROM tblOutlets t_out, " +
            "                                             tblActivityTemplates t_act_t, " +
            "                                             vwActivityTemplateDetailMM t_act_td, " +
            "                                             tblActivities t_act " +
            "                                             WHERE t_act_t.AT_ID = t_out.AT_ID " +
            "                                             AND t_act_t.AT_ID = t_act_td.AT_ID " +
            "                                             AND t_act.Activity_Id = t_act_td.Activity_ID " +
            "                                             AND t_act.Name = 'act_DocumentsPrinting' " +
            "                                             AND t_out.OL_Id = ch.Ol_Id ) " +
            "                                             AND EXISTS( " +
            "                                             SELECT DISTINCT 1 " +
            "                                             FROM tblHReports t_hrep " +
            "                                             LEFT JOIN tblHReportsPayForms t_hpf ON t_hpf.HReport_Id = t_hrep.HReport_Id " +
            "                                             LEFT JOIN tblPayForms t_pf ON t_pf.PayForm_Id = t_hpf.PayForm_Id " +
            "                                             LEFT JOIN tblOrderTypes t_ot ON t_ot.OrderType = t_pf.OrderType " +
            "                                             WHERE t_hrep.IsPrintForm = " + 1 + " " +
            "                                             AND t_pf.PrintOrder = " + 1 + " " +
            "                                             AND t_pf.PayForm_Id = oh.PayForm_Id)) isPrintable," +
            "                 oh.IsReturn IsOrderReturn " +
            "                 FROM tblOutletOrderH oh " +
            "                 ," +
            "                 tblOutletCardH ch " +
            "                 ," +
            "                 tblPayForms pf" +
            "                 ," +
            "                 tblOrderTypes ot" +
            "                 ON pf.PayForm_Id=oh.PayForm_Id" +
            "                 AND ot.OrderType=pf.OrderType" +
            "                 AND oh.Edit=0" +
            "                 AND ch.Edit=0" +
            "                 AND ch.OlCard_ID=oh.OlCard_ID" +
            "                 LEFT JOIN(SELECT op.OrderNo,1 AS PaymentID,SUM(TotalSum+VAT_Sum) AS PayedAmountSum" +
            "                           FROM tblOrderPayments op" +
            "                           ," +
            "                           tblPayments p" +
            "                           ON p.PaymentID=op.PaymentID GROUP BY op.OrderNo" +
            "                           )op" +
            "                           ON op.OrderNo=oh.OrderNo" +
            "                 LEFT JOIN tblCurrencies" +
            "                 ," +
            "                 tblCountry" +
            "                 ON tblCurrencies.CurrencyID=tblCountry.CurrencyID" +
            "                 LEFT JOIN tblOperations op" +
            "                 ON oh.Operation_id=op.Operation_id" +
            "                 LEFT JOIN (" +
            "                           SELECT" +
            "                           ohd.OrderNo," +
            "                           group_concat(d.DenialName,',') DenialName FROM tblOutletOrderHDenial ohd" +
            "                           ,tblDenials d" +
            "                           ON ohd.Denial_id=d.Denial_id" +
            "                           GROUP BY ohd.OrderNo" +
            "                           ORDER BY d.DenialName COLLATE LOCALIZED" +
            "                           )" +
            "                           order_denials ON order_denials.OrderNo=oh.OrderNo" +
            "    )orders ON orders.OlCard_Id=visits.OlCard_Id AND visits.Edit=0" +
            "    WHERE visits.Edit=0" +
            ")";
    /**
     * Reads isPrintable for the row whose ID equals the order number, with newer ActionDate values
     * sorted first.
     */
    private static final String SQL_CHECK_IF_PRINT_ENABLED =
            "SELECT isPrintable FROM " + sQuery + " WHERE ID=? ORDER BY ActionDate DESC";
    /**
     * Adapter over Record rows. The constructor calls getActivity(), so it must only be built
     * while the fragment is attached.
     */
    private class RecordList extends ArrayAdapter<Record> {

        public RecordList() {
            super(getActivity(), R.layout.frg_tax_numbers_notification_item);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call, so no state carries over from convertView.
            View recordView = LayoutInflater.from(getContext()).inflate(R.layout.frg_tax_numbers_notification_item, parent, false);
            TextView olName = recordView.findViewById(R.id.tax_num_outlet_trading_name);
            TextView olAddress = recordView.findViewById(R.id.tax_num_outlet_address);
            TextView orderNoAndDate = recordView.findViewById(R.id.tax_num_order_num_date);

            ImageView orderStatusIcon = recordView.findViewById(R.id.icon);
            ImageView actionIcon = recordView.findViewById(R.id.tax_num_action_icon);
            Record record = getItem(position);
            olName.setText(record.olName);
            olAddress.setText(record.olAddress);
            // The row shows the order number and date as "orderNo / date", for example "1234 / "
            // followed by the date string.
            orderNoAndDate.setText(record.orderNo + " / " +  record.date);

            // Status 2 marks a row that can be printed and shows the print action. Every other
            // status shows the red icon and the approve action, which matches the delete path in
            // the click listener.
            if (record.status == 2) {
                orderStatusIcon.setImageResource(R.drawable.icon_tax_green);
                actionIcon.setImageResource(R.drawable._ic_documents_print);
            } else {
                orderStatusIcon.setImageResource(R.drawable.icon_tax_red);
                actionIcon.setImageResource(R.drawable.icon_approved);
            }
            return recordView;
        }
    }

    /**
     * Runs QUERY with a fixed column list and copies each row into a Record, in the same order the
     * query returns them: newest rowid first.
     */
    private RecordList getRecords() {
        RecordList recordList = new RecordList();
        // The strftime pattern is passed as an argument to String.format, not as part of the
        // pattern, so its percent signs are not read as format specifiers. Column positions 0 to 6
        // here must match the getters below.
        try (Cursor cur = MainDbProvider.query(String.format(QUERY, "tn.rowid,o.OLTradingName,o.OLDeliveryAddress,strftime('%Y-%m-%d',oh.olorderdate),oh.OrderNo,tn.Status,tn.SyncStatus"))) {
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // does not run and an empty adapter is returned. Try-with-resources closes the cursor
            // either way.
            cur.moveToFirst();

            while (!cur.isAfterLast()) {
                Record record = new Record();
                record.rowid = cur.getLong(0);
                record.olName = cur.getString(1);
                record.olAddress = cur.getString(2);
                record.date = cur.getString(3);
                record.orderNo = cur.getLong(4);
                record.status = cur.getInt(5);
                record.syncStatus = cur.getInt(6);
                recordList.add(record);

                cur.moveToNext();
            }
        }
        return recordList;
    }

    /**
     * Sets SyncStatus to 0 in the database for each loaded record whose flag reads as newly
     * synced. The in-memory Record keeps its old syncStatus value.
     */
    private void markRecordsAsViewed(ArrayAdapter<Record> adapter) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Record record = adapter.getItem(i);
            if (SyncStatusFlag.isNewSynced(record.syncStatus)) {
                MainDbProvider.execSQL(String.format("update tblOutletOrderTAXNumber set SyncStatus=0 where rowid=%d", record.rowid));
            }
        }
    }

    /**
     * Sets bit 16 of Status, so status 2 becomes 18 and any status up to 9 ends up at 16 or more.
     * This excludes the row from QUERY. SyncStatus=1 is also written on the same row.
     */
    private void markRecordAsProcessed(long recordId) {
        String sqlUpdateStatus = String.format("update tblOutletOrderTAXNumber " +
                "set Status=Status|16, SyncStatus=1 " +
                "where rowid=%d", recordId);
        MainDbProvider.execSQL(sqlUpdateStatus);
    }

    /**
     * Both branches mark the row before calling the monitor, so the monitor's recheck sees the row
     * already processed. The row is removed from the adapter whether or not printing went ahead.
     */
    AdapterView.OnItemClickListener listener = (adapterView, view, pos, itemId) -> {
        ArrayAdapter<Record> adapter = (ArrayAdapter<Record>) adapterView.getAdapter();
        Record record = adapter.getItem(pos);
        if (record.status == 2) {
            // Continues only when no visit row has Edit=1; otherwise checkIsBusy has already shown
            // a dialog and nothing changes.
            if ((checkIsBusy())) {
                markRecordAsProcessed(record.rowid);
                TAXNumbersMonitor.checkForNewNumbers(getActivity());
                // The print check runs after the row is marked, so a non-printable order is still
                // processed and removed, with only the dialog shown.
                if (checkIsPrintEnabled(record.orderNo)) {
                   printOrder(record.orderNo, record.rowid);
                }
                adapter.remove(record);
            }
        } else {
            AlertDialog.Builder deleteConfirmation = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRoundedRedPositive);
            deleteConfirmation.setTitle(R.string.c_msg_attention);
            deleteConfirmation.setMessage(R.string.msg_tax_numbers_delete);
            deleteConfirmation.setNegativeButton(R.string.label_cancel, null);
            // The record and adapter are captured from the click, so the delete acts on the row
            // that was tapped when the dialog opened.
            deleteConfirmation.setPositiveButton(R.string.label_delete, (dialogInterface, i) -> {
                markRecordAsProcessed(record.rowid);
                TAXNumbersMonitor.checkForNewNumbers(getActivity());
                adapter.remove(record);
            });
            deleteConfirmation.show();
        }
    };

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // Search, sort and filter are removed before the base class handles the menu.
        menu.removeItem(R.id.menu_search);
        menu.removeItem(R.id.menu_sort);
        menu.removeItem(R.id.menu_filter);

        super.onCreateToolbarMenu(menu, inflater);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the inherited back-navigation flag during onCreate, before the view is built.
        mShowNavigationBack = true;
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout contentLayout, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_tax_numbers_notification, null);
        contentLayout.addView(view);

        mFragmentToolbar.setTitle(R.string.msg_tax_numbers);

        ListView listView = view.findViewById(R.id.id_list_values);
        listView.setItemsCanFocus(true);
        listView.setOnItemClickListener(listener);
        // Loading, clearing the sync flags and the monitor recheck all happen in one transaction,
        // and the returned adapter becomes the list's adapter. The flags are cleared only after
        // the records are read, so each Record still holds its pre-reset syncStatus.
        listView.setAdapter(MainDbProvider.runInTransaction(() -> {
            RecordList adapter = getRecords();
            markRecordsAsViewed(adapter);
            TAXNumbersMonitor.checkForNewNumbers(getActivity());
            return adapter;
        }));
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.msg_tax_numbers;
    }

    /**
     * Returns true when no tblOutletCardH row has Edit=1. When such a row exists it shows the
     * visit-in-edit dialog and returns false.
     */
    private boolean checkIsBusy() {
        String sql = "select 1 from tblOutletCardH where Edit=1";
        boolean isBusy = !MainDbProvider.hasRows(sql);
        if (!isBusy) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
            alertDialogBuilder.setTitle(R.string.c_msg_attention);
            alertDialogBuilder.setMessage(R.string.msg_tax_numbers_visit_in_edit);
            alertDialogBuilder.setPositiveButton(R.string.button_ok, null);
            alertDialogBuilder.show();
        }
        return isBusy;
    }

    /**
     * Any isPrintable value other than 0 counts as printable. A 0 shows the "printing disabled" dialog and
     * returns false.
     */
    private boolean checkIsPrintEnabled(long orderNo){
        boolean res = false;
        // The value read is the isPrintable column of the first row, not an id.
        long id = MainDbProvider.queryForLong(SQL_CHECK_IF_PRINT_ENABLED, orderNo);
        if(id == 0) {
            res = false;
        }
        else{
            res = true;
        }

        if (!res) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
            alertDialogBuilder.setTitle(R.string.c_msg_attention);
            alertDialogBuilder.setMessage(R.string.msg_tax_numbers_printing_disabled);
            alertDialogBuilder.setPositiveButton(R.string.button_ok, null);
            alertDialogBuilder.show();
        }

        return res;
    }

    /**
     * Opens PrintFormActivity with the order number and the tax-number row id as long extras under
     * the keys "orderNo" and "taxRowId".
     */
    private void printOrder(long orderNo, long taxRowId){
        Intent intent = new Intent(getActivity(), PrintFormActivity.class);
        intent.putExtra("orderNo", orderNo);
        intent.putExtra("taxRowId", taxRowId);
        startActivity(intent);
    }
}
