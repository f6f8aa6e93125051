/*
 * Runs a complete SQL string against the main database and turns each result row into a
 * RepairRequestModel. The rows come back as a read-only list. The query is rejected first if it
 * still contains a colon-delimited placeholder. Column names are then resolved to indexes once,
 * and rows are copied field by field inside try-with-resources. The cursor is therefore closed
 * before the list is returned, even when reading throws.
 */
package com.solroren.dbProviders.mainDb.supervisor.requests.repairs;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Package-private, so code outside this package reaches it only through RepairDao.get().
 */
final class RepairDao_Impl extends RepairDao {
    @Override
    public List<RepairRequestModel> getRepairRequestModels(String query) {
        // Whole-string match for a colon, a letter, at least one word character and another colon.
        // An unreplaced ':olId:' throws before any SQL runs, while ':a:' (only one character) or a
        // time such as '10:30' does not match.
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        // Closing the cursor on return is fine because every row has already been copied into
        // plain objects by then.
        try (Cursor cursor = MainDbProvider.query(query)) {
            final List<RepairRequestModel> ret = new ArrayList<>();
            // Indexes are looked up by name once, before the loop, so the mapping depends on these
            // exact column names and not on their order in the SELECT.
            final String[] listCol = cursor.getColumnNames();
            final int idx_repairId = MainDbProvider.getColumnIndex(listCol, "POSRepairs_Id");
            final int idx_statusId = MainDbProvider.getColumnIndex(listCol, "Status");
            final int idx_synchronizedStatusId = MainDbProvider.getColumnIndex(listCol, "SynchronizedStatus");
            final int idx_wasChanged = MainDbProvider.getColumnIndex(listCol, "WasChanged");
            final int idx_statusName = MainDbProvider.getColumnIndex(listCol, "StatusName");
            final int idx_serialNo = MainDbProvider.getColumnIndex(listCol, "Serial_No");
            final int idx_posTypeName = MainDbProvider.getColumnIndex(listCol, "POSType_Name");
            final int idx_repairDate = MainDbProvider.getColumnIndex(listCol, "POSRepairsDate");
            final int idx_orgStructureName = MainDbProvider.getColumnIndex(listCol, "OrgStructureName");
            final int idx_serviceCenterName = MainDbProvider.getColumnIndex(listCol, "ServiceCenterName");
            final int idx_breakages = MainDbProvider.getColumnIndex(listCol, "Breakages");
            final int idx_warehouseName = MainDbProvider.getColumnIndex(listCol, "POSW_Name");
            final int idx_olLegalName = MainDbProvider.getColumnIndex(listCol, "OLLegalName");
            // An empty result skips the loop and yields an empty list, never null.
            while (cursor.moveToNext()) {
                RepairRequestModel item = new RepairRequestModel();
                // Numeric fields are read directly with getLong, getInt or getDouble, while the
                // text fields check isNull first so SQL NULL becomes a Java null.
                item.repairId = cursor.getLong(idx_repairId);
                item.statusId = cursor.getInt(idx_statusId);
                item.synchronizedStatusId = cursor.getInt(idx_synchronizedStatusId);
                // Any nonzero value counts as true: 1 or 2 gives true, 0 gives false.
                item.wasChanged = cursor.getLong(idx_wasChanged) != 0;
                item.statusName = cursor.isNull(idx_statusName) ? null : cursor.getString(idx_statusName);
                item.serialNo = cursor.getInt(idx_serialNo);
                item.posTypeName = cursor.isNull(idx_posTypeName) ? null : cursor.getString(idx_posTypeName);
                item.repairDate = cursor.getDouble(idx_repairDate);
                item.orgStructureName = cursor.isNull(idx_orgStructureName) ? null : cursor.getString(idx_orgStructureName);
                item.serviceCenterName = cursor.isNull(idx_serviceCenterName) ? null : cursor.getString(idx_serviceCenterName);
                item.breakages = cursor.isNull(idx_breakages) ? null : cursor.getString(idx_breakages);
                item.warehouseName = cursor.isNull(idx_warehouseName) ? null : cursor.getString(idx_warehouseName);
                item.olLegalName = cursor.isNull(idx_olLegalName) ? null : cursor.getString(idx_olLegalName);
                ret.add(item);
            }
            // The wrapper makes add or remove by callers throw UnsupportedOperationException; the
            // model objects inside are still mutable.
            return Collections.unmodifiableList(ret);
        }
    }
}
