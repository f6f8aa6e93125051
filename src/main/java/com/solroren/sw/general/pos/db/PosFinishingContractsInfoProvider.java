/*
 * Builds an HTML reminder about one outlet POS contract that is active today and ends within a
 * preference-set number of days. It returns null when no contract qualifies. A single query
 * supplies the contract number and its two formatted dates.
 */
package com.solroren.sw.general.pos.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;

public class PosFinishingContractsInfoProvider {

    /**
     * Dates are compared as Julian day numbers, with preference 112 as the day limit and 7 when it
     * is missing. Example: EndDate is today plus 3, so 3 < 7 and the contract is included. A
     * missing date is shown as an empty string, and only the first contract by ContractType is
     * returned.
     */
    private static final String sFINISHING_REMINDER_QUERY =
            "SELECT c.OlContractNo, " +
                    "ifnull(strftime('%d.%m.%Y',c.StartDate),''), " +
                    "ifnull(strftime('%d.%m.%Y',c.EndDate),'') " +
                    "FROM tblPOSOutletContracts c " +
                    "WHERE c.Ol_id=[outletId] " +
                    "AND julianday('now','localtime','start of day') BETWEEN c.StartDate AND c.EndDate " +
                    "AND (c.EndDate-julianday('now','localtime','start of day')) < " +
                    "(SELECT ifnull((SELECT CAST(prefValue AS int) FROM tblPreferences WHERE pref_id=112),7)) ORDER BY c.ContractType LIMIT 1";

    public static String getFinishingReminderMessage(final long outletId) {
        StringBuilder sb = new StringBuilder();
        // try-with-resources closes the cursor even if building the text throws.
        try (Cursor cursor = MainDbProvider.query(sFINISHING_REMINDER_QUERY.replace("[outletId]", Long.toString(outletId)))) {
            if (cursor != null && cursor.moveToFirst()) {
                String sTitleContracts = SalesWorksApplication.getContext().getString(R.string.label_pos_contracts);
                String sTitleFrom = SalesWorksApplication.getContext().getString(R.string.label_pos_contract_date_from);
                String sTitleTo = SalesWorksApplication.getContext().getString(R.string.label_pos_contract_date_to);

                // Produces three lines separated by <br>: the contracts label with the number, the
                // from label with the start date, and the to label with the end date.
                sb.append("<b>")
                        .append(sTitleContracts).append(' ').append(cursor.getString(0)).append("<br>")
                        .append(sTitleFrom).append(' ').append(cursor.getString(1)).append("<br>")
                        .append(sTitleTo).append(' ').append(cursor.getString(2));
            }
        }
        // An empty builder means no row was found, so callers get null instead of an empty string.
        return sb.length() == 0 ? null : sb.toString();
    }

}
