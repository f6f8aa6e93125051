/*
 * Turns caller-supplied SQL text into in-memory objects. Each public method first rejects a query
 * that still holds a :Name: style placeholder, then runs the text through MainDbProvider.query and
 * copies the returned cursor's columns onto InventorizationModel, Warehouse or plain String
 * values. It closes the cursor in a finally block on every path. Column positions are looked up by
 * label once per call, so the SQL must expose exactly the labels used here. List methods return an
 * unmodifiable list that is empty, not null, when no rows come back, while the single-row method
 * returns null instead; no state is kept between calls.
 */
package com.solroren.dbProviders.mainDb.supervisor.inventorization;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Has no fields of its own, and every method relies only on the static MainDbProvider helpers and
 * its own local cursor, so the methods can be called in any order and do not affect one another.
 */
final class InventorizationDao_Impl extends InventorizationDao {
  /**
   * Builds one InventorizationModel per cursor row, in the order the rows arrive, and keeps
   * duplicate rows as they are. Filtering, joining and sorting are decided entirely by sqlQuery,
   * which is passed on unchanged, so every value the query needs must already be written into the
   * text.
   */
  @Override
  public List<InventorizationModel> getInventorizationModels(String sqlQuery) {
    String _statement =  sqlQuery;
    // Reject queries that still contain unreplaced :Name: placeholders
    if (_statement.matches(".*:[A-Za-z]\\w+:.*")) {
      // Throwing before MainDbProvider.query is called means no cursor is opened on this path, so
      // there is nothing to close.
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    // The cursor is obtained outside the try, so the finally block runs only once a cursor exists;
    // if query itself throws, the exception passes straight to the caller.
    Cursor _cursor = MainDbProvider.query(_statement);
    try {
      // The labels are resolved to positions once, before the row loop, so each row is read by
      // index and the name lookups are not repeated per row.
      String[] _columnNames = _cursor.getColumnNames();
      // Labels must match exactly as written here, including "ShelvesAmmount",
      // "ShelveHoldersAmmount" and the lower-case "hasContent". The query has to alias its columns
      // to these strings, and what happens for an absent label is decided by
      // MainDbProvider.getColumnIndex.
      int _cursorIndexOfInvId = MainDbProvider.getColumnIndex(_columnNames, "WI_ID");
      int _cursorIndexOfInventoryDate = MainDbProvider.getColumnIndex(_columnNames, "InventoryDate");
      int _cursorIndexOfPosId = MainDbProvider.getColumnIndex(_columnNames, "POS_Id");
      int _cursorIndexOfPosWarehouseId = MainDbProvider.getColumnIndex(_columnNames, "POSW_ID");
      int _cursorIndexOfInvPeriodId = MainDbProvider.getColumnIndex(_columnNames, "InvPeriodId");
      int _cursorIndexOfOrgStructureId = MainDbProvider.getColumnIndex(_columnNames, "OrgStructureID");
      int _cursorIndexOfSessionId = MainDbProvider.getColumnIndex(_columnNames, "SessionId");
      int _cursorIndexOfTConditionId = MainDbProvider.getColumnIndex(_columnNames, "TechnicalConditionID");
      // InventoryStatus feeds the result field, while the separate Status column looked up two
      // lines below feeds status, so the two must not be swapped in the query.
      int _cursorIndexOfResult = MainDbProvider.getColumnIndex(_columnNames, "InventoryStatus");
      int _cursorIndexOfMAbsentReason = MainDbProvider.getColumnIndex(_columnNames, "AbsentReason");
      int _cursorIndexOfStatus = MainDbProvider.getColumnIndex(_columnNames, "Status");
      int _cursorIndexOfDlm = MainDbProvider.getColumnIndex(_columnNames, "DLM");
      int _cursorIndexOfSerial = MainDbProvider.getColumnIndex(_columnNames, "Serial_No");
      int _cursorIndexOfComment = MainDbProvider.getColumnIndex(_columnNames, "Comment");
      int _cursorIndexOfIsSidesOk = MainDbProvider.getColumnIndex(_columnNames, "IsSidesOK");
      int _cursorIndexOfAreScreenAndBrandOk = MainDbProvider.getColumnIndex(_columnNames, "AreScreenAndBrandOK");
      int _cursorIndexOfIsBottomGridOnFront = MainDbProvider.getColumnIndex(_columnNames, "IsBottomGridOnFront");
      int _cursorIndexOfAreDoorsOK = MainDbProvider.getColumnIndex(_columnNames, "AreDoorsOK");
      int _cursorIndexOfShelvesAmount = MainDbProvider.getColumnIndex(_columnNames, "ShelvesAmmount");
      int _cursorIndexOfAreShelvesOK = MainDbProvider.getColumnIndex(_columnNames, "AreShelvesOK");
      int _cursorIndexOfShelveHoldersAmount = MainDbProvider.getColumnIndex(_columnNames, "ShelveHoldersAmmount");
      int _cursorIndexOfIsClean = MainDbProvider.getColumnIndex(_columnNames, "IsClean");
      int _cursorIndexOfIsPackedIsMarked = MainDbProvider.getColumnIndex(_columnNames, "IsPackedIsMarked");
      int _cursorIndexOfIsCasingOk = MainDbProvider.getColumnIndex(_columnNames, "IsCasingOK");
      int _cursorIndexOfHasPump = MainDbProvider.getColumnIndex(_columnNames, "HasPump");
      int _cursorIndexOfHasBeerContour = MainDbProvider.getColumnIndex(_columnNames, "HasBeerContour");
      int _cursorIndexOfNoBathDefects = MainDbProvider.getColumnIndex(_columnNames, "NoBathDefects");
      int _cursorIndexOfHasCompressor = MainDbProvider.getColumnIndex(_columnNames, "HasCompressor");
      int _cursorIndexOfPosName = MainDbProvider.getColumnIndex(_columnNames, "POS_Name");
      int _cursorIndexOfScanCode = MainDbProvider.getColumnIndex(_columnNames, "ScanCode");
      int _cursorIndexOfPosScanCode = MainDbProvider.getColumnIndex(_columnNames, "PosScanCode");
      int _cursorIndexOfBtCode = MainDbProvider.getColumnIndex(_columnNames, "BT_Code");
      int _cursorIndexOfNfcCode = MainDbProvider.getColumnIndex(_columnNames, "NFC_Code");
      int _cursorIndexOfYearProduction = MainDbProvider.getColumnIndex(_columnNames, "YearProduction");
      int _cursorIndexOfInitYearProduction = MainDbProvider.getColumnIndex(_columnNames, "InitialYearProduction");
      int _cursorIndexOfPosGroupId = MainDbProvider.getColumnIndex(_columnNames, "POSGroup_Id");
      int _cursorIndexOfPosGroupName = MainDbProvider.getColumnIndex(_columnNames, "POSGroup_Name");
      int _cursorIndexOfPosTypeId = MainDbProvider.getColumnIndex(_columnNames, "POSType_ID");
      int _cursorIndexOfPosTypeName = MainDbProvider.getColumnIndex(_columnNames, "POSType_Name");
      int _cursorIndexOfPosBrandId = MainDbProvider.getColumnIndex(_columnNames, "POSBrand_ID");
      int _cursorIndexOfInitPosBrandId = MainDbProvider.getColumnIndex(_columnNames, "InitialPOSBrand_ID");
      int _cursorIndexOfPosBrandName = MainDbProvider.getColumnIndex(_columnNames, "POSBrand_Name");
      // These three columns, together with TechnicalCond, are the ones later read without a null
      // check.
      int _cursorIndexOfMBTIconMode = MainDbProvider.getColumnIndex(_columnNames, "BTIconMode");
      int _cursorIndexOfMQRIconMode = MainDbProvider.getColumnIndex(_columnNames, "QRIconMode");
      int _cursorIndexOfMHasContent = MainDbProvider.getColumnIndex(_columnNames, "hasContent");
      int _cursorIndexOfTechnicalCondition = MainDbProvider.getColumnIndex(_columnNames, "TechnicalCond");
      int _cursorIndexOfRecoveryDate = MainDbProvider.getColumnIndex(_columnNames, "RecoveryDate");
      int _cursorIndexOfTechCondValue = MainDbProvider.getColumnIndex(_columnNames, "TechCondValue");
      // Rows are gathered in a mutable list and only wrapped read-only at the end, once every row
      // has been added.
      final List<InventorizationModel> _result = new ArrayList<InventorizationModel>();
      // moveToNext starts from the cursor's initial before-first position, so each row is visited
      // exactly once. On an empty result the body never runs and an empty list is returned.
      while(_cursor.moveToNext()) {
        final InventorizationModel _item;
        // A new model is created for every row, so no value from an earlier row can carry over
        // into a field that the current row leaves untouched.
        _item = new InventorizationModel();
        // Each nullable column is tested with isNull before it is read. This keeps a database NULL
        // as null in the boxed field instead of the zero or default value that a typed getter
        // could return.
        if(_cursor.isNull(_cursorIndexOfInvId)) {
          _item.invId = null;
        } else {
          _item.invId = _cursor.getString(_cursorIndexOfInvId);
        }
        if(_cursor.isNull(_cursorIndexOfInventoryDate)) {
          _item.inventoryDate = null;
        } else {
          _item.inventoryDate = _cursor.getString(_cursorIndexOfInventoryDate);
        }
        // POS_Id is read as an int, while the warehouse, period, org structure and session ids
        // that follow are read as strings, so each must be declared with the matching type in the
        // model.
        if(_cursor.isNull(_cursorIndexOfPosId)) {
          _item.posId = null;
        } else {
          _item.posId = _cursor.getInt(_cursorIndexOfPosId);
        }
        if(_cursor.isNull(_cursorIndexOfPosWarehouseId)) {
          _item.posWarehouseId = null;
        } else {
          _item.posWarehouseId = _cursor.getString(_cursorIndexOfPosWarehouseId);
        }
        if(_cursor.isNull(_cursorIndexOfInvPeriodId)) {
          _item.invPeriodId = null;
        } else {
          _item.invPeriodId = _cursor.getString(_cursorIndexOfInvPeriodId);
        }
        if(_cursor.isNull(_cursorIndexOfOrgStructureId)) {
          _item.orgStructureId = null;
        } else {
          _item.orgStructureId = _cursor.getString(_cursorIndexOfOrgStructureId);
        }
        if(_cursor.isNull(_cursorIndexOfSessionId)) {
          _item.sessionId = null;
        } else {
          _item.sessionId = _cursor.getString(_cursorIndexOfSessionId);
        }
        if(_cursor.isNull(_cursorIndexOfTConditionId)) {
          _item.tConditionId = null;
        } else {
          // The technical condition id is a nullable int. It is a separate field from
          // technicalCondition, which is filled later from the TechnicalCond column.
          _item.tConditionId = _cursor.getInt(_cursorIndexOfTConditionId);
        }
        if(_cursor.isNull(_cursorIndexOfResult)) {
          _item.result = null;
        } else {
          // InventoryStatus is read with getShort, so only stored values that fit in a 16-bit
          // short come through unchanged.
          _item.result = _cursor.getShort(_cursorIndexOfResult);
        }
        if(_cursor.isNull(_cursorIndexOfMAbsentReason)) {
          _item.mAbsentReason = null;
        } else {
          // AbsentReason keeps null when the column is NULL, so a caller can tell "no reason
          // recorded" apart from a stored reason code of 0.
          _item.mAbsentReason = _cursor.getInt(_cursorIndexOfMAbsentReason);
        }
        // Status and DLM are read without isNull, so these two fields always receive whatever
        // getInt yields and never take the null that the neighbouring columns can.
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        _item.dlm = _cursor.getInt(_cursorIndexOfDlm);
        if(_cursor.isNull(_cursorIndexOfSerial)) {
          _item.serial = null;
        } else {
          _item.serial = _cursor.getString(_cursorIndexOfSerial);
        }
        if(_cursor.isNull(_cursorIndexOfComment)) {
          _item.comment = null;
        } else {
          _item.comment = _cursor.getString(_cursorIndexOfComment);
        }
        // The flag columns are stored as integers and mapped three ways: NULL gives null, 0 gives
        // false, and any other value gives true, so 1, 2 and -1 all read as true. The same mapping
        // is repeated for every flag below.
        final Boolean _tmpIsSidesOk;
        if(_cursor.isNull(_cursorIndexOfIsSidesOk)) {
          _tmpIsSidesOk = null;
        } else {
          final long _tmp;
          _tmp = _cursor.getLong(_cursorIndexOfIsSidesOk);
          // Reading the value with getLong and comparing it with 0L means any nonzero 64-bit
          // integer counts as true, not just 1.
          _tmpIsSidesOk = _tmp != 0L;
        }
        // The Boolean is settled in a final local before assignment, so the field receives exactly
        // one of null, false or true.
        _item.isSidesOk = _tmpIsSidesOk;
        final Boolean _tmpAreScreenAndBrandOk;
        if(_cursor.isNull(_cursorIndexOfAreScreenAndBrandOk)) {
          _tmpAreScreenAndBrandOk = null;
        } else {
          final long _tmp_1;
          _tmp_1 = _cursor.getLong(_cursorIndexOfAreScreenAndBrandOk);
          _tmpAreScreenAndBrandOk = _tmp_1 != 0L;
        }
        _item.areScreenAndBrandOk = _tmpAreScreenAndBrandOk;
        final Boolean _tmpIsBottomGridOnFront;
        if(_cursor.isNull(_cursorIndexOfIsBottomGridOnFront)) {
          _tmpIsBottomGridOnFront = null;
        } else {
          final long _tmp_2;
          _tmp_2 = _cursor.getLong(_cursorIndexOfIsBottomGridOnFront);
          _tmpIsBottomGridOnFront = _tmp_2 != 0L;
        }
        _item.isBottomGridOnFront = _tmpIsBottomGridOnFront;
        final Boolean _tmpAreDoorsOK;
        if(_cursor.isNull(_cursorIndexOfAreDoorsOK)) {
          _tmpAreDoorsOK = null;
        } else {
          final long _tmp_3;
          _tmp_3 = _cursor.getLong(_cursorIndexOfAreDoorsOK);
          _tmpAreDoorsOK = _tmp_3 != 0L;
        }
        _item.areDoorsOK = _tmpAreDoorsOK;
        // ShelvesAmmount sits among the flags but is a count. It is read as a nullable int and is
        // not turned into a Boolean.
        if(_cursor.isNull(_cursorIndexOfShelvesAmount)) {
          _item.shelvesAmount = null;
        } else {
          _item.shelvesAmount = _cursor.getInt(_cursorIndexOfShelvesAmount);
        }
        final Boolean _tmpAreShelvesOK;
        if(_cursor.isNull(_cursorIndexOfAreShelvesOK)) {
          _tmpAreShelvesOK = null;
        } else {
          final long _tmp_4;
          _tmp_4 = _cursor.getLong(_cursorIndexOfAreShelvesOK);
          _tmpAreShelvesOK = _tmp_4 != 0L;
        }
        _item.areShelvesOK = _tmpAreShelvesOK;
        // The shelve holders count is handled the same way: it stays a nullable int and is not
        // treated as a flag.
        if(_cursor.isNull(_cursorIndexOfShelveHoldersAmount)) {
          _item.shelveHoldersAmount = null;
        } else {
          _item.shelveHoldersAmount = _cursor.getInt(_cursorIndexOfShelveHoldersAmount);
        }
        final Boolean _tmpIsClean;
        if(_cursor.isNull(_cursorIndexOfIsClean)) {
          _tmpIsClean = null;
        } else {
          final long _tmp_5;
          _tmp_5 = _cursor.getLong(_cursorIndexOfIsClean);
          _tmpIsClean = _tmp_5 != 0L;
        }
        _item.isClean = _tmpIsClean;
        // IsPackedIsMarked is a single column mapped to one Boolean, not two separate flags.
        final Boolean _tmpIsPackedIsMarked;
        if(_cursor.isNull(_cursorIndexOfIsPackedIsMarked)) {
          _tmpIsPackedIsMarked = null;
        } else {
          final long _tmp_6;
          _tmp_6 = _cursor.getLong(_cursorIndexOfIsPackedIsMarked);
          _tmpIsPackedIsMarked = _tmp_6 != 0L;
        }
        _item.isPackedIsMarked = _tmpIsPackedIsMarked;
        final Boolean _tmpIsCasingOk;
        if(_cursor.isNull(_cursorIndexOfIsCasingOk)) {
          _tmpIsCasingOk = null;
        } else {
          final long _tmp_7;
          _tmp_7 = _cursor.getLong(_cursorIndexOfIsCasingOk);
          _tmpIsCasingOk = _tmp_7 != 0L;
        }
        _item.isCasingOk = _tmpIsCasingOk;
        final Boolean _tmpHasPump;
        if(_cursor.isNull(_cursorIndexOfHasPump)) {
          _tmpHasPump = null;
        } else {
          final long _tmp_8;
          _tmp_8 = _cursor.getLong(_cursorIndexOfHasPump);
          _tmpHasPump = _tmp_8 != 0L;
        }
        _item.hasPump = _tmpHasPump;
        final Boolean _tmpHasBeerContour;
        if(_cursor.isNull(_cursorIndexOfHasBeerContour)) {
          _tmpHasBeerContour = null;
        } else {
          final long _tmp_9;
          _tmp_9 = _cursor.getLong(_cursorIndexOfHasBeerContour);
          _tmpHasBeerContour = _tmp_9 != 0L;
        }
        _item.hasBeerContour = _tmpHasBeerContour;
        // NoBathDefects follows the same rule as the other flags: a stored 0 gives false and any
        // nonzero value gives true, with no inversion applied here.
        final Boolean _tmpNoBathDefects;
        if(_cursor.isNull(_cursorIndexOfNoBathDefects)) {
          _tmpNoBathDefects = null;
        } else {
          final long _tmp_10;
          _tmp_10 = _cursor.getLong(_cursorIndexOfNoBathDefects);
          _tmpNoBathDefects = _tmp_10 != 0L;
        }
        _item.noBathDefects = _tmpNoBathDefects;
        // HasCompressor is the last flag. The columns that follow describe the POS itself and hold
        // text or numbers, not Booleans.
        final Boolean _tmpHasCompressor;
        if(_cursor.isNull(_cursorIndexOfHasCompressor)) {
          _tmpHasCompressor = null;
        } else {
          final long _tmp_11;
          _tmp_11 = _cursor.getLong(_cursorIndexOfHasCompressor);
          _tmpHasCompressor = _tmp_11 != 0L;
        }
        _item.hasCompressor = _tmpHasCompressor;
        // Names and the scan, Bluetooth and NFC codes are all read with getString, keeping NULL as
        // null rather than an empty string.
        if(_cursor.isNull(_cursorIndexOfPosName)) {
          _item.posName = null;
        } else {
          _item.posName = _cursor.getString(_cursorIndexOfPosName);
        }
        if(_cursor.isNull(_cursorIndexOfScanCode)) {
          _item.scanCode = null;
        } else {
          _item.scanCode = _cursor.getString(_cursorIndexOfScanCode);
        }
        if(_cursor.isNull(_cursorIndexOfPosScanCode)) {
          _item.posScanCode = null;
        } else {
          _item.posScanCode = _cursor.getString(_cursorIndexOfPosScanCode);
        }
        if(_cursor.isNull(_cursorIndexOfBtCode)) {
          _item.btCode = null;
        } else {
          _item.btCode = _cursor.getString(_cursorIndexOfBtCode);
        }
        if(_cursor.isNull(_cursorIndexOfNfcCode)) {
          _item.nfcCode = null;
        } else {
          _item.nfcCode = _cursor.getString(_cursorIndexOfNfcCode);
        }
        // YearProduction and InitialYearProduction are read with getDouble, so a stored integer
        // such as 7 arrives as 7.0.
        if(_cursor.isNull(_cursorIndexOfYearProduction)) {
          _item.yearProduction = null;
        } else {
          _item.yearProduction = _cursor.getDouble(_cursorIndexOfYearProduction);
        }
        if(_cursor.isNull(_cursorIndexOfInitYearProduction)) {
          _item.initYearProduction = null;
        } else {
          _item.initYearProduction = _cursor.getDouble(_cursorIndexOfInitYearProduction);
        }
        // The group id is read as a string, while the type and brand ids below are read as ints.
        if(_cursor.isNull(_cursorIndexOfPosGroupId)) {
          _item.posGroupId = null;
        } else {
          _item.posGroupId = _cursor.getString(_cursorIndexOfPosGroupId);
        }
        if(_cursor.isNull(_cursorIndexOfPosGroupName)) {
          _item.posGroupName = null;
        } else {
          _item.posGroupName = _cursor.getString(_cursorIndexOfPosGroupName);
        }
        if(_cursor.isNull(_cursorIndexOfPosTypeId)) {
          _item.posTypeId = null;
        } else {
          _item.posTypeId = _cursor.getInt(_cursorIndexOfPosTypeId);
        }
        if(_cursor.isNull(_cursorIndexOfPosTypeName)) {
          _item.posTypeName = null;
        } else {
          _item.posTypeName = _cursor.getString(_cursorIndexOfPosTypeName);
        }
        if(_cursor.isNull(_cursorIndexOfPosBrandId)) {
          _item.posBrandId = null;
        } else {
          _item.posBrandId = _cursor.getInt(_cursorIndexOfPosBrandId);
        }
        // InitialPOSBrand_ID is mapped into its own field, separate from posBrandId, so the two
        // brand values read from a row stay independent.
        if(_cursor.isNull(_cursorIndexOfInitPosBrandId)) {
          _item.initPosBrandId = null;
        } else {
          _item.initPosBrandId = _cursor.getInt(_cursorIndexOfInitPosBrandId);
        }
        if(_cursor.isNull(_cursorIndexOfPosBrandName)) {
          _item.posBrandName = null;
        } else {
          _item.posBrandName = _cursor.getString(_cursorIndexOfPosBrandName);
        }
        // Like Status and DLM, the two icon modes, hasContent and TechnicalCond skip the isNull
        // check, so a NULL here becomes whatever getInt returns for NULL.
        _item.mBTIconMode = _cursor.getInt(_cursorIndexOfMBTIconMode);
        _item.mQRIconMode = _cursor.getInt(_cursorIndexOfMQRIconMode);
        _item.mHasContent = _cursor.getInt(_cursorIndexOfMHasContent);
        _item.technicalCondition = _cursor.getInt(_cursorIndexOfTechnicalCondition);
        // RecoveryDate is read as a nullable double, unlike InventoryDate, which is read as a
        // string.
        if(_cursor.isNull(_cursorIndexOfRecoveryDate)) {
          _item.recoveryDate = null;
        } else {
          _item.recoveryDate = _cursor.getDouble(_cursorIndexOfRecoveryDate);
        }
        if(_cursor.isNull(_cursorIndexOfTechCondValue)) {
          _item.techCondValue = null;
        } else {
          _item.techCondValue = _cursor.getString(_cursorIndexOfTechCondValue);
        }
        // Each model is added only after all of its fields are set, so the list never holds a
        // half-filled entry.
        _result.add(_item);
      }
      // Because the list is wrapped read-only, any add or remove by the caller throws
      // UnsupportedOperationException. The return happens inside try, so the finally block closes
      // the cursor after the list is fully built.
      return Collections.unmodifiableList(_result);
    } finally {
      // Close runs on the normal return and also when a column lookup or getter throws, so each
      // call releases its cursor exactly once.
      _cursor.close();
    }
  }

  /**
   * Maps each row to a Warehouse holding an id and a name, both as nullable strings. The query
   * must alias its two columns to the labels ColumnId and ColumnName, whatever the underlying
   * table columns are called.
   */
  @Override
  public List<Warehouse> getWarehouses(String sqlQuery) {
    String _statement =  sqlQuery;
    // Reject queries that still contain unreplaced :Name: placeholders
    if (_statement.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    // The cursor is obtained before the try, so the finally block only closes a cursor that
    // actually exists.
    Cursor _cursor = MainDbProvider.query(_statement);
    try {
      String[] _columnNames = _cursor.getColumnNames();
      // Both labels are resolved once, before the loop reads any row.
      int _cursorIndexOfWId = MainDbProvider.getColumnIndex(_columnNames, "ColumnId");
      int _cursorIndexOfWName = MainDbProvider.getColumnIndex(_columnNames, "ColumnName");
      final List<Warehouse> _result = new ArrayList<Warehouse>();
      // An empty result skips the loop and returns an empty read-only list.
      while(_cursor.moveToNext()) {
        final Warehouse _item;
        _item = new Warehouse();
        // The id is read with getString even if the stored value is numeric, and a NULL id stays
        // null.
        if(_cursor.isNull(_cursorIndexOfWId)) {
          _item.wId = null;
        } else {
          _item.wId = _cursor.getString(_cursorIndexOfWId);
        }
        if(_cursor.isNull(_cursorIndexOfWName)) {
          _item.wName = null;
        } else {
          _item.wName = _cursor.getString(_cursorIndexOfWName);
        }
        _result.add(_item);
      }
      // The returned list is read-only, and the cursor is closed by the finally block after the
      // list has been built.
      return Collections.unmodifiableList(_result);
    } finally {
      _cursor.close();
    }
  }

  /**
   * Uses the same column mapping as getInventorizationModels but reads a single row. Only the
   * first row is used and any further rows are ignored, so when several rows can match, the query
   * itself must order or limit them. It returns null when the query yields no rows.
   */
  @Override
  public InventorizationModel getInventorizationModel(String sqlQuery) {
    // The query passes through two locals unchanged; the placeholder check and the execution both
    // use the same text.
    final String _sql =  sqlQuery;
    String _statement = _sql;
    // Reject queries that still contain unreplaced :Name: placeholders
    if (_statement.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    // If query throws, no cursor exists, and the exception passes to the caller without entering
    // the finally block.
    Cursor _cursor = MainDbProvider.query(_statement);
    try {
      // When moveToFirst finds no row, the method returns null without looking up any column. The
      // finally block still closes the cursor on this early return.
      if(!_cursor.moveToFirst()) {
        return null;
      }
      final String[] _columnNames = _cursor.getColumnNames();
      // These labels and their types match the list method one for one. A label or type changed in
      // one method has to be changed in the other too, or the same query will map differently
      // depending on which method runs it.
      final int _cursorIndexOfInvId = MainDbProvider.getColumnIndex(_columnNames, "WI_ID");
      final int _cursorIndexOfInventoryDate = MainDbProvider.getColumnIndex(_columnNames, "InventoryDate");
      final int _cursorIndexOfPosId = MainDbProvider.getColumnIndex(_columnNames, "POS_Id");
      final int _cursorIndexOfPosWarehouseId = MainDbProvider.getColumnIndex(_columnNames, "POSW_ID");
      final int _cursorIndexOfInvPeriodId = MainDbProvider.getColumnIndex(_columnNames, "InvPeriodId");
      final int _cursorIndexOfOrgStructureId = MainDbProvider.getColumnIndex(_columnNames, "OrgStructureID");
      final int _cursorIndexOfSessionId = MainDbProvider.getColumnIndex(_columnNames, "SessionId");
      final int _cursorIndexOfTConditionId = MainDbProvider.getColumnIndex(_columnNames, "TechnicalConditionID");
      final int _cursorIndexOfResult = MainDbProvider.getColumnIndex(_columnNames, "InventoryStatus");
      final int _cursorIndexOfMAbsentReason = MainDbProvider.getColumnIndex(_columnNames, "AbsentReason");
      final int _cursorIndexOfStatus = MainDbProvider.getColumnIndex(_columnNames, "Status");
      final int _cursorIndexOfDlm = MainDbProvider.getColumnIndex(_columnNames, "DLM");
      final int _cursorIndexOfSerial = MainDbProvider.getColumnIndex(_columnNames, "Serial_No");
      final int _cursorIndexOfComment = MainDbProvider.getColumnIndex(_columnNames, "Comment");
      final int _cursorIndexOfIsSidesOk = MainDbProvider.getColumnIndex(_columnNames, "IsSidesOK");
      final int _cursorIndexOfAreScreenAndBrandOk = MainDbProvider.getColumnIndex(_columnNames, "AreScreenAndBrandOK");
      final int _cursorIndexOfIsBottomGridOnFront = MainDbProvider.getColumnIndex(_columnNames, "IsBottomGridOnFront");
      final int _cursorIndexOfAreDoorsOK = MainDbProvider.getColumnIndex(_columnNames, "AreDoorsOK");
      final int _cursorIndexOfShelvesAmount = MainDbProvider.getColumnIndex(_columnNames, "ShelvesAmmount");
      final int _cursorIndexOfAreShelvesOK = MainDbProvider.getColumnIndex(_columnNames, "AreShelvesOK");
      final int _cursorIndexOfShelveHoldersAmount = MainDbProvider.getColumnIndex(_columnNames, "ShelveHoldersAmmount");
      final int _cursorIndexOfIsClean = MainDbProvider.getColumnIndex(_columnNames, "IsClean");
      final int _cursorIndexOfIsPackedIsMarked = MainDbProvider.getColumnIndex(_columnNames, "IsPackedIsMarked");
      final int _cursorIndexOfIsCasingOk = MainDbProvider.getColumnIndex(_columnNames, "IsCasingOK");
      final int _cursorIndexOfHasPump = MainDbProvider.getColumnIndex(_columnNames, "HasPump");
      final int _cursorIndexOfHasBeerContour = MainDbProvider.getColumnIndex(_columnNames, "HasBeerContour");
      final int _cursorIndexOfNoBathDefects = MainDbProvider.getColumnIndex(_columnNames, "NoBathDefects");
      final int _cursorIndexOfHasCompressor = MainDbProvider.getColumnIndex(_columnNames, "HasCompressor");
      final int _cursorIndexOfPosName = MainDbProvider.getColumnIndex(_columnNames, "POS_Name");
      final int _cursorIndexOfScanCode = MainDbProvider.getColumnIndex(_columnNames, "ScanCode");
      final int _cursorIndexOfPosScanCode = MainDbProvider.getColumnIndex(_columnNames, "PosScanCode");
      final int _cursorIndexOfBtCode = MainDbProvider.getColumnIndex(_columnNames, "BT_Code");
      final int _cursorIndexOfNfcCode = MainDbProvider.getColumnIndex(_columnNames, "NFC_Code");
      final int _cursorIndexOfYearProduction = MainDbProvider.getColumnIndex(_columnNames, "YearProduction");
      final int _cursorIndexOfInitYearProduction = MainDbProvider.getColumnIndex(_columnNames, "InitialYearProduction");
      final int _cursorIndexOfPosGroupId = MainDbProvider.getColumnIndex(_columnNames, "POSGroup_Id");
      final int _cursorIndexOfPosGroupName = MainDbProvider.getColumnIndex(_columnNames, "POSGroup_Name");
      final int _cursorIndexOfPosTypeId = MainDbProvider.getColumnIndex(_columnNames, "POSType_ID");
      final int _cursorIndexOfPosTypeName = MainDbProvider.getColumnIndex(_columnNames, "POSType_Name");
      final int _cursorIndexOfPosBrandId = MainDbProvider.getColumnIndex(_columnNames, "POSBrand_ID");
      final int _cursorIndexOfInitPosBrandId = MainDbProvider.getColumnIndex(_columnNames, "InitialPOSBrand_ID");
      final int _cursorIndexOfPosBrandName = MainDbProvider.getColumnIndex(_columnNames, "POSBrand_Name");
      final int _cursorIndexOfMBTIconMode = MainDbProvider.getColumnIndex(_columnNames, "BTIconMode");
      final int _cursorIndexOfMQRIconMode = MainDbProvider.getColumnIndex(_columnNames, "QRIconMode");
      final int _cursorIndexOfMHasContent = MainDbProvider.getColumnIndex(_columnNames, "hasContent");
      final int _cursorIndexOfTechnicalCondition = MainDbProvider.getColumnIndex(_columnNames, "TechnicalCond");
      final int _cursorIndexOfRecoveryDate = MainDbProvider.getColumnIndex(_columnNames, "RecoveryDate");
      final int _cursorIndexOfTechCondValue = MainDbProvider.getColumnIndex(_columnNames, "TechCondValue");
      final InventorizationModel _result;
      // One model is filled from the current row. Nothing moves the cursor after moveToFirst, so
      // every value comes from that first row.
      _result = new InventorizationModel();
      if(_cursor.isNull(_cursorIndexOfInvId)) {
        _result.invId = null;
      } else {
        _result.invId = _cursor.getString(_cursorIndexOfInvId);
      }
      if(_cursor.isNull(_cursorIndexOfInventoryDate)) {
        _result.inventoryDate = null;
      } else {
        _result.inventoryDate = _cursor.getString(_cursorIndexOfInventoryDate);
      }
      if(_cursor.isNull(_cursorIndexOfPosId)) {
        _result.posId = null;
      } else {
        _result.posId = _cursor.getInt(_cursorIndexOfPosId);
      }
      if(_cursor.isNull(_cursorIndexOfPosWarehouseId)) {
        _result.posWarehouseId = null;
      } else {
        _result.posWarehouseId = _cursor.getString(_cursorIndexOfPosWarehouseId);
      }
      if(_cursor.isNull(_cursorIndexOfInvPeriodId)) {
        _result.invPeriodId = null;
      } else {
        _result.invPeriodId = _cursor.getString(_cursorIndexOfInvPeriodId);
      }
      if(_cursor.isNull(_cursorIndexOfOrgStructureId)) {
        _result.orgStructureId = null;
      } else {
        _result.orgStructureId = _cursor.getString(_cursorIndexOfOrgStructureId);
      }
      if(_cursor.isNull(_cursorIndexOfSessionId)) {
        _result.sessionId = null;
      } else {
        _result.sessionId = _cursor.getString(_cursorIndexOfSessionId);
      }
      if(_cursor.isNull(_cursorIndexOfTConditionId)) {
        _result.tConditionId = null;
      } else {
        _result.tConditionId = _cursor.getInt(_cursorIndexOfTConditionId);
      }
      if(_cursor.isNull(_cursorIndexOfResult)) {
        _result.result = null;
      } else {
        // As in the list method, InventoryStatus goes into result through getShort, while the
        // Status column goes into status.
        _result.result = _cursor.getShort(_cursorIndexOfResult);
      }
      if(_cursor.isNull(_cursorIndexOfMAbsentReason)) {
        _result.mAbsentReason = null;
      } else {
        _result.mAbsentReason = _cursor.getInt(_cursorIndexOfMAbsentReason);
      }
      // Status and DLM are again read with no null check, so these two fields are always assigned.
      _result.status = _cursor.getInt(_cursorIndexOfStatus);
      _result.dlm = _cursor.getInt(_cursorIndexOfDlm);
      if(_cursor.isNull(_cursorIndexOfSerial)) {
        _result.serial = null;
      } else {
        _result.serial = _cursor.getString(_cursorIndexOfSerial);
      }
      if(_cursor.isNull(_cursorIndexOfComment)) {
        _result.comment = null;
      } else {
        _result.comment = _cursor.getString(_cursorIndexOfComment);
      }
      // Each flag uses the same NULL to null, 0 to false, nonzero to true mapping as in the list
      // method; for example, a stored 3 yields true.
      final Boolean _tmpIsSidesOk;
      if(_cursor.isNull(_cursorIndexOfIsSidesOk)) {
        _tmpIsSidesOk = null;
      } else {
        final long _tmp;
        _tmp = _cursor.getLong(_cursorIndexOfIsSidesOk);
        _tmpIsSidesOk = _tmp != 0L;
      }
      _result.isSidesOk = _tmpIsSidesOk;
      final Boolean _tmpAreScreenAndBrandOk;
      if(_cursor.isNull(_cursorIndexOfAreScreenAndBrandOk)) {
        _tmpAreScreenAndBrandOk = null;
      } else {
        final long _tmp_1;
        _tmp_1 = _cursor.getLong(_cursorIndexOfAreScreenAndBrandOk);
        _tmpAreScreenAndBrandOk = _tmp_1 != 0L;
      }
      _result.areScreenAndBrandOk = _tmpAreScreenAndBrandOk;
      final Boolean _tmpIsBottomGridOnFront;
      if(_cursor.isNull(_cursorIndexOfIsBottomGridOnFront)) {
        _tmpIsBottomGridOnFront = null;
      } else {
        final long _tmp_2;
        _tmp_2 = _cursor.getLong(_cursorIndexOfIsBottomGridOnFront);
        _tmpIsBottomGridOnFront = _tmp_2 != 0L;
      }
      _result.isBottomGridOnFront = _tmpIsBottomGridOnFront;
      final Boolean _tmpAreDoorsOK;
      if(_cursor.isNull(_cursorIndexOfAreDoorsOK)) {
        _tmpAreDoorsOK = null;
      } else {
        final long _tmp_3;
        _tmp_3 = _cursor.getLong(_cursorIndexOfAreDoorsOK);
        _tmpAreDoorsOK = _tmp_3 != 0L;
      }
      _result.areDoorsOK = _tmpAreDoorsOK;
      // The shelves count stays a nullable int between the flag columns, as in the list method.
      if(_cursor.isNull(_cursorIndexOfShelvesAmount)) {
        _result.shelvesAmount = null;
      } else {
        _result.shelvesAmount = _cursor.getInt(_cursorIndexOfShelvesAmount);
      }
      final Boolean _tmpAreShelvesOK;
      if(_cursor.isNull(_cursorIndexOfAreShelvesOK)) {
        _tmpAreShelvesOK = null;
      } else {
        final long _tmp_4;
        _tmp_4 = _cursor.getLong(_cursorIndexOfAreShelvesOK);
        _tmpAreShelvesOK = _tmp_4 != 0L;
      }
      _result.areShelvesOK = _tmpAreShelvesOK;
      if(_cursor.isNull(_cursorIndexOfShelveHoldersAmount)) {
        _result.shelveHoldersAmount = null;
      } else {
        _result.shelveHoldersAmount = _cursor.getInt(_cursorIndexOfShelveHoldersAmount);
      }
      final Boolean _tmpIsClean;
      if(_cursor.isNull(_cursorIndexOfIsClean)) {
        _tmpIsClean = null;
      } else {
        final long _tmp_5;
        _tmp_5 = _cursor.getLong(_cursorIndexOfIsClean);
        _tmpIsClean = _tmp_5 != 0L;
      }
      _result.isClean = _tmpIsClean;
      final Boolean _tmpIsPackedIsMarked;
      if(_cursor.isNull(_cursorIndexOfIsPackedIsMarked)) {
        _tmpIsPackedIsMarked = null;
      } else {
        final long _tmp_6;
        _tmp_6 = _cursor.getLong(_cursorIndexOfIsPackedIsMarked);
        _tmpIsPackedIsMarked = _tmp_6 != 0L;
      }
      _result.isPackedIsMarked = _tmpIsPackedIsMarked;
      final Boolean _tmpIsCasingOk;
      if(_cursor.isNull(_cursorIndexOfIsCasingOk)) {
        _tmpIsCasingOk = null;
      } else {
        final long _tmp_7;
        _tmp_7 = _cursor.getLong(_cursorIndexOfIsCasingOk);
        _tmpIsCasingOk = _tmp_7 != 0L;
      }
      _result.isCasingOk = _tmpIsCasingOk;
      final Boolean _tmpHasPump;
      if(_cursor.isNull(_cursorIndexOfHasPump)) {
        _tmpHasPump = null;
      } else {
        final long _tmp_8;
        _tmp_8 = _cursor.getLong(_cursorIndexOfHasPump);
        _tmpHasPump = _tmp_8 != 0L;
      }
      _result.hasPump = _tmpHasPump;
      final Boolean _tmpHasBeerContour;
      if(_cursor.isNull(_cursorIndexOfHasBeerContour)) {
        _tmpHasBeerContour = null;
      } else {
        final long _tmp_9;
        _tmp_9 = _cursor.getLong(_cursorIndexOfHasBeerContour);
        _tmpHasBeerContour = _tmp_9 != 0L;
      }
      _result.hasBeerContour = _tmpHasBeerContour;
      final Boolean _tmpNoBathDefects;
      if(_cursor.isNull(_cursorIndexOfNoBathDefects)) {
        _tmpNoBathDefects = null;
      } else {
        final long _tmp_10;
        _tmp_10 = _cursor.getLong(_cursorIndexOfNoBathDefects);
        _tmpNoBathDefects = _tmp_10 != 0L;
      }
      _result.noBathDefects = _tmpNoBathDefects;
      final Boolean _tmpHasCompressor;
      if(_cursor.isNull(_cursorIndexOfHasCompressor)) {
        _tmpHasCompressor = null;
      } else {
        final long _tmp_11;
        _tmp_11 = _cursor.getLong(_cursorIndexOfHasCompressor);
        _tmpHasCompressor = _tmp_11 != 0L;
      }
      _result.hasCompressor = _tmpHasCompressor;
      if(_cursor.isNull(_cursorIndexOfPosName)) {
        _result.posName = null;
      } else {
        _result.posName = _cursor.getString(_cursorIndexOfPosName);
      }
      if(_cursor.isNull(_cursorIndexOfScanCode)) {
        _result.scanCode = null;
      } else {
        _result.scanCode = _cursor.getString(_cursorIndexOfScanCode);
      }
      if(_cursor.isNull(_cursorIndexOfPosScanCode)) {
        _result.posScanCode = null;
      } else {
        _result.posScanCode = _cursor.getString(_cursorIndexOfPosScanCode);
      }
      if(_cursor.isNull(_cursorIndexOfBtCode)) {
        _result.btCode = null;
      } else {
        _result.btCode = _cursor.getString(_cursorIndexOfBtCode);
      }
      if(_cursor.isNull(_cursorIndexOfNfcCode)) {
        _result.nfcCode = null;
      } else {
        _result.nfcCode = _cursor.getString(_cursorIndexOfNfcCode);
      }
      // Both production-year columns arrive as doubles, exactly as in the list method.
      if(_cursor.isNull(_cursorIndexOfYearProduction)) {
        _result.yearProduction = null;
      } else {
        _result.yearProduction = _cursor.getDouble(_cursorIndexOfYearProduction);
      }
      if(_cursor.isNull(_cursorIndexOfInitYearProduction)) {
        _result.initYearProduction = null;
      } else {
        _result.initYearProduction = _cursor.getDouble(_cursorIndexOfInitYearProduction);
      }
      if(_cursor.isNull(_cursorIndexOfPosGroupId)) {
        _result.posGroupId = null;
      } else {
        _result.posGroupId = _cursor.getString(_cursorIndexOfPosGroupId);
      }
      if(_cursor.isNull(_cursorIndexOfPosGroupName)) {
        _result.posGroupName = null;
      } else {
        _result.posGroupName = _cursor.getString(_cursorIndexOfPosGroupName);
      }
      if(_cursor.isNull(_cursorIndexOfPosTypeId)) {
        _result.posTypeId = null;
      } else {
        _result.posTypeId = _cursor.getInt(_cursorIndexOfPosTypeId);
      }
      if(_cursor.isNull(_cursorIndexOfPosTypeName)) {
        _result.posTypeName = null;
      } else {
        _result.posTypeName = _cursor.getString(_cursorIndexOfPosTypeName);
      }
      if(_cursor.isNull(_cursorIndexOfPosBrandId)) {
        _result.posBrandId = null;
      } else {
        _result.posBrandId = _cursor.getInt(_cursorIndexOfPosBrandId);
      }
      if(_cursor.isNull(_cursorIndexOfInitPosBrandId)) {
        _result.initPosBrandId = null;
      } else {
        _result.initPosBrandId = _cursor.getInt(_cursorIndexOfInitPosBrandId);
      }
      if(_cursor.isNull(_cursorIndexOfPosBrandName)) {
        _result.posBrandName = null;
      } else {
        _result.posBrandName = _cursor.getString(_cursorIndexOfPosBrandName);
      }
      // These four values are read without isNull, matching the list method's handling.
      _result.mBTIconMode = _cursor.getInt(_cursorIndexOfMBTIconMode);
      _result.mQRIconMode = _cursor.getInt(_cursorIndexOfMQRIconMode);
      _result.mHasContent = _cursor.getInt(_cursorIndexOfMHasContent);
      _result.technicalCondition = _cursor.getInt(_cursorIndexOfTechnicalCondition);
      if(_cursor.isNull(_cursorIndexOfRecoveryDate)) {
        _result.recoveryDate = null;
      } else {
        _result.recoveryDate = _cursor.getDouble(_cursorIndexOfRecoveryDate);
      }
      if(_cursor.isNull(_cursorIndexOfTechCondValue)) {
        _result.techCondValue = null;
      } else {
        _result.techCondValue = _cursor.getString(_cursorIndexOfTechCondValue);
      }
      // The model is fully populated and holds no reference to the cursor, so closing the cursor
      // in finally after this return leaves the returned object intact.
      return _result;
    } finally {
      // Close runs on the null return, on the normal return and on any exception thrown while
      // reading.
      _cursor.close();
    }
  }

  /**
   * Returns the first column of each row as a string, whatever label that column has, because the
   * value is read by position 0 rather than by name. The query must therefore select the wanted
   * value first.
   */
  @Override
  public List<String> getListSerialNo(String sqlQuery) {
    String _statement = sqlQuery;
    // Reject queries that still contain unreplaced :Name: placeholders
    if (_statement.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    // The cursor is obtained before the try, so the finally block closes only a cursor that
    // exists.
    Cursor _cursor = MainDbProvider.query(_statement);
    try {
      // The list keeps every row, including duplicates and nulls, so rows "A", NULL, "A" come back
      // as three entries in that order.
      final List<String> _result = new ArrayList<String>();
      while(_cursor.moveToNext()) {
        final String _item;
        // A NULL in the first column adds a null entry instead of skipping the row, so the list
        // size always equals the row count.
        if(_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      // An empty result gives an empty read-only list, never null.
      return Collections.unmodifiableList(_result);
    } finally {
      // The cursor is closed here after reading, whether the loop finished or a getter threw.
      _cursor.close();
    }
  }
}
