/*
 * Builds an HTML reminder for a point-of-sale contract of an outlet that is close to its end date.
 * The reminder is made from one query row and the localized labels, and it is null when no
 * contract qualifies.
 */
package com.solroren.sw.SWE.pos.db;

import android.database.Cursor;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.db.DbEngineProvider;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class PosFinishingContractsInfoProvider {

    /**
     * Selects contracts that are active today and have fewer days left than preference 112, which
     * defaults to 7 when unset. For example, an end date 3 days away gives 3 < 7, so the contract
     * is included. Only the first contract by ContractType is returned.
     */
    private static final String sFINISHING_REMINDER_QUERY =
              "SELECT c.OlContractNo, ifnull(strftime('%d.%m.%Y',c.StartDate),''), ifnull(strftime('%d.%m.%Y',c.EndDate),'')"
            + " FROM tblPOSOutletContracts c"
            + " WHERE c.Ol_id=[outletId]"
            + " AND julianday('now','localtime','start of day') BETWEEN c.StartDate AND c.EndDate"
            + " AND (c.EndDate-julianday('now','localtime','start of day')) <"
            + " (SELECT ifnull((SELECT CAST(prefValue AS int) FROM tblPreferences WHERE pref_id=112),7))"
            + " ORDER BY c.ContractType LIMIT 1";


    public static String getFinishingReminderMessage(long outletId) {
        StringBuilder msgBuilder = new StringBuilder();
        // The outlet id is put into the SQL as decimal text, not bound as a parameter.
        SqlCommand sqlCommand = new SqlCommand(sFINISHING_REMINDER_QUERY.replace("[outletId]", Long.toString(outletId)));
        Cursor cursor = DbEngineProvider.getDbEngine().openCursor(new CursorOrder(sqlCommand));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String sContract = SalesWorksApplication.getContext().getString(R.string.label_pos_contracts);
                String sContractStartDate = SalesWorksApplication.getContext().getString(R.string.label_pos_contract_date_from);
                String sContractEndDate = SalesWorksApplication.getContext().getString(R.string.label_pos_contract_date_to);
                // Builds bold contract-number, start-date and end-date lines separated by <br>,
                // with dates already formatted as dd.mm.yyyy or empty.
                msgBuilder.append("<b>").append(sContract).append(' ');
                msgBuilder.append(cursor.getString(0)).append("<br>");
                msgBuilder.append(sContractStartDate).append(' ');
                msgBuilder.append(cursor.getString(1)).append("<br>");
                msgBuilder.append(sContractEndDate).append(' ');
                msgBuilder.append(cursor.getString(2));
            }
            cursor.close();
        }
        // Returns null when the cursor is null or no row matched, because nothing was appended in
        // those cases.
        return msgBuilder.length() == 0 ? null : msgBuilder.toString();
    }
}
