/*
 * Runs a caller-built SQL string through MainDbProvider and maps every result row into a
 * WarehousePosEquipmentModel. The query is rejected first if it still holds an unreplaced :name:
 * placeholder. The cursor is then opened in try-with-resources, so it is closed whether the method
 * returns or throws. Column positions are resolved by name once before the rows are read, and the
 * finished list is handed back read-only.
 */
package com.solroren.dbProviders.mainDb.supervisor.warehouse;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class WarehouseDao_Impl extends WarehouseDao
{
    @Override
    public List<WarehousePosEquipmentModel> getWarehousePosEquipmentModels(String sqlQuery)
    {
        // Rejects text that contains a colon, a letter, one or more further word characters and a
        // colon. For example "WHERE POS_ID = :posId:" throws, while ":a:" passes because \w+ needs
        // a second character. The check runs before any database access.
        if(sqlQuery.matches(".*:[A-Za-z]\\w+:.*")){
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        try(Cursor cursor = MainDbProvider.query(sqlQuery))
        {
            final List<WarehousePosEquipmentModel> _result = new ArrayList<WarehousePosEquipmentModel>();
            final String[] _cursorColumnNames = cursor.getColumnNames();
            // Indices come from the cursor's column names once, so each row only does positional
            // reads. The query's columns or aliases are expected to carry exactly these names.
            final int _columnIndexOfPosId = MainDbProvider.getColumnIndex(_cursorColumnNames, "POS_ID");
            final int _columnIndexOfScanCode = MainDbProvider.getColumnIndex(_cursorColumnNames, "ScanCode");
            final int _columnIndexOfNFC = MainDbProvider.getColumnIndex(_cursorColumnNames, "NFC_Code");
            final int _columnIndexOfYearProduction = MainDbProvider.getColumnIndex(_cursorColumnNames, "YearProduction");
            final int _columnIndexOfSerialNum = MainDbProvider.getColumnIndex(_cursorColumnNames, "Serial_No");
            final int _columnIndexOfInventNum = MainDbProvider.getColumnIndex(_cursorColumnNames, "Invent_No");
            final int _columnIndexOfPosName = MainDbProvider.getColumnIndex(_cursorColumnNames, "POS_Name");
            final int _columnIndexOfPosGroupName = MainDbProvider.getColumnIndex(_cursorColumnNames, "POSGroup_Name");
            final int _columnIndexOfPosTypeName = MainDbProvider.getColumnIndex(_cursorColumnNames, "POSType_Name");
            final int _columnIndexOfPosBrandName = MainDbProvider.getColumnIndex(_cursorColumnNames, "POSBrand_Name");
            final int _columnIndexOfTCondition = MainDbProvider.getColumnIndex(_cursorColumnNames, "tCondition_Name");
            final int _columnIndexOfTConditionId = MainDbProvider.getColumnIndex(_cursorColumnNames, "tCondition_ID");
            final int _columnIndexOfRestorDate = MainDbProvider.getColumnIndex(_cursorColumnNames, "RestorationDate");
            while(cursor.moveToNext()) {
                final WarehousePosEquipmentModel _item;
                _item = new WarehousePosEquipmentModel();
                // posId and tConditionId land in int fields and are read with no isNull check;
                // every other column turns NULL into a Java null.
                _item.posId = cursor.getInt(_columnIndexOfPosId);
                _item.scanCode = cursor.isNull(_columnIndexOfScanCode) ? null : cursor.getString(_columnIndexOfScanCode);
                _item.nfcCode = cursor.isNull(_columnIndexOfNFC) ? null : cursor.getString(_columnIndexOfNFC);
                // YearProduction and RestorationDate are stored as raw doubles;
                // WarehousePosEquipmentModel turns them into display text.
                _item.yearProduction = cursor.isNull(_columnIndexOfYearProduction) ? null : cursor.getDouble(_columnIndexOfYearProduction);
                _item.serialNum = cursor.isNull(_columnIndexOfSerialNum) ? null : cursor.getString(_columnIndexOfSerialNum);
                _item.inventNum = cursor.isNull(_columnIndexOfInventNum) ? null : cursor.getString(_columnIndexOfInventNum);
                _item.posName = cursor.isNull(_columnIndexOfPosName) ? null : cursor.getString(_columnIndexOfPosName);
                _item.posGroupName = cursor.isNull(_columnIndexOfPosGroupName) ? null : cursor.getString(_columnIndexOfPosGroupName);
                _item.posTypeName = cursor.isNull(_columnIndexOfPosTypeName) ? null : cursor.getString(_columnIndexOfPosTypeName);
                _item.posBrandName = cursor.isNull(_columnIndexOfPosBrandName) ? null : cursor.getString(_columnIndexOfPosBrandName);
                _item.tCondition = cursor.isNull(_columnIndexOfTCondition) ? null : cursor.getString(_columnIndexOfTCondition);
                _item.tConditionId = cursor.getInt(_columnIndexOfTConditionId);
                _item.restorDate = cursor.isNull(_columnIndexOfRestorDate) ? null : cursor.getDouble(_columnIndexOfRestorDate);
                _result.add(_item);
            }
            // The caller gets a read-only view of the list, and an empty result yields an empty
            // list rather than null. The items themselves keep public, mutable fields.
            return Collections.unmodifiableList(_result);
        }
    }
}
