/*
 * Runs caller-built SQL through MainDbProvider.query and copies cursor rows into the model classes
 * by column name. Each method first rejects a query that still holds a :name: placeholder. It then
 * opens the cursor in try-with-resources, so the cursor is closed on every exit, including the
 * early null returns. Column indexes are looked up once from getColumnNames before any value is
 * read. Two methods read only the first row and return null when there are no rows; the other two
 * read every row and return an unmodifiable list, which is empty when nothing matches.
 */
package com.solroren.dbProviders.mainDb.pos;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Has no fields: each call opens and closes its own cursor, so one instance can run any number of
 * queries in turn.
 */
final class PosDao_Impl extends PosDao {
  /**
   * Copies the first row into an EquipmentInfoModel and ignores any further rows. A query with no
   * rows returns null, not an empty model.
   */
  @Override
  public EquipmentInfoModel getEquipmentInfoModel(final String sql) {
    // Rejects queries that still contain an unreplaced ":name:" placeholder
    if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
      // String.matches needs the whole string to match, so the leading and trailing .* let the
      // placeholder sit anywhere. The name needs a letter followed by at least one word character.
      // For example, "WHERE POS_ID = :posId:" reaches this throw, while ":a:", with a one-letter
      // name, does not.
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    // Runs before the try block, so if query itself throws there is no cursor to close.
    final Cursor _cursor = MainDbProvider.query(sql);
    // _cursor and cursor are the same object; the try-with-resources closes it even when the null
    // return below is taken.
    try (Cursor cursor = _cursor) {
      // moveToFirst is false for an empty result, and that is the only case in which this method
      // returns null.
      if (!(_cursor.moveToFirst())) {
        return null;
      }
      // All indexes come from MainDbProvider.getColumnIndex over this result's own column names,
      // once per call, before the first value is read.
      final String[] _columnNames = cursor.getColumnNames();
      final int _mapcolumn_0 = MainDbProvider.getColumnIndex(_columnNames, "POS_ID");
      final int _mapcolumn_1 = MainDbProvider.getColumnIndex(_columnNames, "POS_Name");
      final int _mapcolumn_2 = MainDbProvider.getColumnIndex(_columnNames, "POSBrand_Name");
      final int _mapcolumn_3 = MainDbProvider.getColumnIndex(_columnNames, "POSType_Name");
      final int _mapcolumn_4 = MainDbProvider.getColumnIndex(_columnNames, "IsInvent");
      final int _mapcolumn_5 = MainDbProvider.getColumnIndex(_columnNames, "Serial_No");
      final int _mapcolumn_6 = MainDbProvider.getColumnIndex(_columnNames, "ScanCode");
      final int _mapcolumn_7 = MainDbProvider.getColumnIndex(_columnNames, "NFC_Code");
      final int _mapcolumn_8 = MainDbProvider.getColumnIndex(_columnNames, "Invent_No");
      // LastSetupDate fills mInstalledDate and LastOrderDate fills mOrderedDate; both dates are
      // kept as the strings the database returns.
      final int _mapcolumn_9 = MainDbProvider.getColumnIndex(_columnNames, "LastSetupDate");
      final int _mapcolumn_10 = MainDbProvider.getColumnIndex(_columnNames, "LastOrderDate");
      // OlContractNo, StartDate and EndDate feed mContractNo, mContractDateFrom and
      // mContractDateTo.
      final int _mapcolumn_11 = MainDbProvider.getColumnIndex(_columnNames, "OlContractNo");
      final int _mapcolumn_12 = MainDbProvider.getColumnIndex(_columnNames, "StartDate");
      final int _mapcolumn_13 = MainDbProvider.getColumnIndex(_columnNames, "EndDate");
      final int _mapcolumn_14 = MainDbProvider.getColumnIndex(_columnNames, "TechnicalCondition");
      final int _mapcolumn_15 = MainDbProvider.getColumnIndex(_columnNames, "IsConcurrent");
      final int _mapcolumn_16 = MainDbProvider.getColumnIndex(_columnNames, "UPLName");
      final EquipmentInfoModel _result;
      _result = new EquipmentInfoModel();
      // POS_ID is read with getInt and has no isNull branch, unlike the string columns, which keep
      // SQL NULL as Java null.
      _result.mPosId=cursor.getInt(_mapcolumn_0);
      // Each string column is checked with isNull before getString, so a SQL NULL becomes Java
      // null in the model.
      if (cursor.isNull(_mapcolumn_1)) {
        _result.mPosName = null;
      } else {
        _result.mPosName=cursor.getString(_mapcolumn_1);
      }
      if (cursor.isNull(_mapcolumn_2)) {
        _result.mPosBrandName = null;
      } else {
        _result.mPosBrandName=cursor.getString(_mapcolumn_2);
      }
      if (cursor.isNull(_mapcolumn_3)) {
        _result.mPosTypeName = null;
      } else {
        _result.mPosTypeName=cursor.getString(_mapcolumn_3);
      }
      // Any non-zero value gives true, so 1, 2 or -1 all give true and only 0 gives false. The
      // field is a primitive boolean, so it has no null state.
      final long _temp_mIsInventory = cursor.getLong(_mapcolumn_4);
      _result.mIsInventory =_temp_mIsInventory != 0;
      if (cursor.isNull(_mapcolumn_5)) {
        _result.mSerialNo = null;
      } else {
        _result.mSerialNo=cursor.getString(_mapcolumn_5);
      }
      if (cursor.isNull(_mapcolumn_6)) {
        _result.mScanCode = null;
      } else {
        _result.mScanCode=cursor.getString(_mapcolumn_6);
      }
      if (cursor.isNull(_mapcolumn_7)) {
        _result.mNfcCode = null;
      } else {
        _result.mNfcCode=cursor.getString(_mapcolumn_7);
      }
      if (cursor.isNull(_mapcolumn_8)) {
        _result.mInventNo = null;
      } else {
        _result.mInventNo=cursor.getString(_mapcolumn_8);
      }
      if (cursor.isNull(_mapcolumn_9)) {
        _result.mInstalledDate = null;
      } else {
        _result.mInstalledDate=cursor.getString(_mapcolumn_9);
      }
      if (cursor.isNull(_mapcolumn_10)) {
        _result.mOrderedDate = null;
      } else {
        _result.mOrderedDate=cursor.getString(_mapcolumn_10);
      }
      if (cursor.isNull(_mapcolumn_11)) {
        _result.mContractNo = null;
      } else {
        _result.mContractNo=cursor.getString(_mapcolumn_11);
      }
      if (cursor.isNull(_mapcolumn_12)) {
        _result.mContractDateFrom = null;
      } else {
        _result.mContractDateFrom=cursor.getString(_mapcolumn_12);
      }
      if (cursor.isNull(_mapcolumn_13)) {
        _result.mContractDateTo = null;
      } else {
        _result.mContractDateTo=cursor.getString(_mapcolumn_13);
      }
      if (cursor.isNull(_mapcolumn_14)) {
        _result.mTechnicalCondition = null;
      } else {
        _result.mTechnicalCondition=cursor.getString(_mapcolumn_14);
      }
      // IsConcurrent follows the same non-zero rule and is stored in isConcurrent, the only field
      // of this model without the m prefix.
      final long _temp_isConcurrent = cursor.getLong(_mapcolumn_15);
      _result.isConcurrent =_temp_isConcurrent != 0;
      if (cursor.isNull(_mapcolumn_16)) {
        _result.mUplName = null;
      } else {
        _result.mUplName=cursor.getString(_mapcolumn_16);
      }
      return _result;
    }
  }

  /**
   * Builds one new PosEquipmentModel per row, in cursor order. A query with no rows returns an
   * empty list, never null.
   */
  @Override
  public List<PosEquipmentModel> getPosEquipmentModels(final String sql) {
    // Rejects queries that still contain an unreplaced ":name:" placeholder
    if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor _cursor = MainDbProvider.query(sql);
    try (Cursor cursor = _cursor) {
      // Filled by the loop below and stays empty when the cursor has no rows.
      final List<PosEquipmentModel> _result = new ArrayList<PosEquipmentModel>();
      // Unlike the single-row methods, the cursor is not positioned before the lookup, because the
      // loop below moves it.
      final String[] _columnNames = cursor.getColumnNames();
      final int _mapcolumn_0 = MainDbProvider.getColumnIndex(_columnNames, "POS_ID");
      final int _mapcolumn_1 = MainDbProvider.getColumnIndex(_columnNames, "POS_Name");
      final int _mapcolumn_2 = MainDbProvider.getColumnIndex(_columnNames, "POSBrand_Name");
      // The six quantity columns, InitialQty through ConfirmedQty, are kept as strings, so any
      // arithmetic on them needs parsing first.
      final int _mapcolumn_3 = MainDbProvider.getColumnIndex(_columnNames, "InitialQty");
      final int _mapcolumn_4 = MainDbProvider.getColumnIndex(_columnNames, "CurrentQty");
      final int _mapcolumn_5 = MainDbProvider.getColumnIndex(_columnNames, "InstalledQty");
      final int _mapcolumn_6 = MainDbProvider.getColumnIndex(_columnNames, "RemovedQty");
      final int _mapcolumn_7 = MainDbProvider.getColumnIndex(_columnNames, "OrderedQty");
      final int _mapcolumn_8 = MainDbProvider.getColumnIndex(_columnNames, "ConfirmedQty");
      final int _mapcolumn_9 = MainDbProvider.getColumnIndex(_columnNames, "LastSetupDate");
      final int _mapcolumn_10 = MainDbProvider.getColumnIndex(_columnNames, "LastOrderDate");
      final int _mapcolumn_11 = MainDbProvider.getColumnIndex(_columnNames, "IsInvent");
      final int _mapcolumn_12 = MainDbProvider.getColumnIndex(_columnNames, "IsConcurrent");
      final int _mapcolumn_13 = MainDbProvider.getColumnIndex(_columnNames, "IsNew");
      final int _mapcolumn_14 = MainDbProvider.getColumnIndex(_columnNames, "Invent_No");
      final int _mapcolumn_15 = MainDbProvider.getColumnIndex(_columnNames, "Serial_No");
      final int _mapcolumn_16 = MainDbProvider.getColumnIndex(_columnNames, "ScanCode");
      final int _mapcolumn_17 = MainDbProvider.getColumnIndex(_columnNames, "NFC_Code");
      final int _mapcolumn_18 = MainDbProvider.getColumnIndex(_columnNames, "OlContractNo");
      final int _mapcolumn_19 = MainDbProvider.getColumnIndex(_columnNames, "StartDate");
      final int _mapcolumn_20 = MainDbProvider.getColumnIndex(_columnNames, "EndDate");
      final int _mapcolumn_21 = MainDbProvider.getColumnIndex(_columnNames, "UnconfirmedReason_Id");
      final int _mapcolumn_22 = MainDbProvider.getColumnIndex(_columnNames, "UnconfirmedReasonValue");
      final int _mapcolumn_23 = MainDbProvider.getColumnIndex(_columnNames, "WOrderNo");
      final int _mapcolumn_24 = MainDbProvider.getColumnIndex(_columnNames, "POSType_Name");
      // YearProduction feeds mIssueDate and POSType_Name feeds mPosType. Field names differ from
      // column names here, so renaming either side means changing this mapping.
      final int _mapcolumn_25 = MainDbProvider.getColumnIndex(_columnNames, "YearProduction");
      final int _mapcolumn_26 = MainDbProvider.getColumnIndex(_columnNames, "TechnicalCondition");
      final int _mapcolumn_27 = MainDbProvider.getColumnIndex(_columnNames, "TechnicalConditionID");
      // isBLERecognized is the only column in this list read into a nullable Boolean, so a SQL
      // NULL stays null and is distinct from false.
      final int _mapcolumn_28 = MainDbProvider.getColumnIndex(_columnNames, "isBLERecognized");
      final int _mapcolumn_29 = MainDbProvider.getColumnIndex(_columnNames, "isQRAvailable");
      final int _mapcolumn_30 = MainDbProvider.getColumnIndex(_columnNames, "posInAnotherOutlet");
      final int _mapcolumn_31 = MainDbProvider.getColumnIndex(_columnNames, "isQRRecognized");
      final int _mapcolumn_32 = MainDbProvider.getColumnIndex(_columnNames, "POS_Status");
      final int _mapcolumn_33 = MainDbProvider.getColumnIndex(_columnNames, "InstalledEnabled");
      final int _mapcolumn_34 = MainDbProvider.getColumnIndex(_columnNames, "RemovedEnabled");
      final int _mapcolumn_35 = MainDbProvider.getColumnIndex(_columnNames, "OrderedEnabled");
      final int _mapcolumn_36 = MainDbProvider.getColumnIndex(_columnNames, "ConfirmedEnabled");
      // A new cursor sits before the first row, so the first moveToNext enters row one, and
      // moveToNext returns false after the last row.
      while (cursor.moveToNext()) {
        final PosEquipmentModel _item;
        _item = new PosEquipmentModel();
        // Each row gets its own object, so list entries share no state.
        _item.mPosId=cursor.getInt(_mapcolumn_0);
        if (cursor.isNull(_mapcolumn_1)) {
          _item.mPosName = null;
        } else {
          _item.mPosName=cursor.getString(_mapcolumn_1);
        }
        if (cursor.isNull(_mapcolumn_2)) {
          _item.mPosBrandName = null;
        } else {
          _item.mPosBrandName=cursor.getString(_mapcolumn_2);
        }
        if (cursor.isNull(_mapcolumn_3)) {
          _item.mInitialQTY = null;
        } else {
          _item.mInitialQTY=cursor.getString(_mapcolumn_3);
        }
        if (cursor.isNull(_mapcolumn_4)) {
          _item.mCurrentQTY = null;
        } else {
          _item.mCurrentQTY=cursor.getString(_mapcolumn_4);
        }
        if (cursor.isNull(_mapcolumn_5)) {
          _item.mInstalledQTY = null;
        } else {
          _item.mInstalledQTY=cursor.getString(_mapcolumn_5);
        }
        if (cursor.isNull(_mapcolumn_6)) {
          _item.mRemovedQTY = null;
        } else {
          _item.mRemovedQTY=cursor.getString(_mapcolumn_6);
        }
        if (cursor.isNull(_mapcolumn_7)) {
          _item.mOrderedQTY = null;
        } else {
          _item.mOrderedQTY=cursor.getString(_mapcolumn_7);
        }
        if (cursor.isNull(_mapcolumn_8)) {
          _item.mConfirmedQTY = null;
        } else {
          _item.mConfirmedQTY=cursor.getString(_mapcolumn_8);
        }
        if (cursor.isNull(_mapcolumn_9)) {
          _item.mInstalledDate = null;
        } else {
          _item.mInstalledDate=cursor.getString(_mapcolumn_9);
        }
        if (cursor.isNull(_mapcolumn_10)) {
          _item.mOrderedDate = null;
        } else {
          _item.mOrderedDate=cursor.getString(_mapcolumn_10);
        }
        // IsInvent, IsConcurrent and IsNew give true for any non-zero value and false for 0.
        final long _temp_mIsInventory = cursor.getLong(_mapcolumn_11);
        _item.mIsInventory =_temp_mIsInventory != 0;
        final long _temp_mIsConcurrent = cursor.getLong(_mapcolumn_12);
        _item.mIsConcurrent =_temp_mIsConcurrent != 0;
        final long _temp_mIsNew = cursor.getLong(_mapcolumn_13);
        _item.mIsNew =_temp_mIsNew != 0;
        // From here on, each nullable string passes through a temporary before it is assigned. The
        // outcome matches the direct assignments above: null for SQL NULL, the text otherwise.
        final String _tmp_mInventNo;
        if (cursor.isNull(_mapcolumn_14)) {
          _tmp_mInventNo = null;
        } else {
          _tmp_mInventNo = cursor.getString(_mapcolumn_14);
        }
        _item.mInventNo=_tmp_mInventNo;
        final String _tmp_mSerialNo;
        if (cursor.isNull(_mapcolumn_15)) {
          _tmp_mSerialNo = null;
        } else {
          _tmp_mSerialNo = cursor.getString(_mapcolumn_15);
        }
        _item.mSerialNo=_tmp_mSerialNo;
        final String _tmp_mScanCode;
        if (cursor.isNull(_mapcolumn_16)) {
          _tmp_mScanCode = null;
        } else {
          _tmp_mScanCode = cursor.getString(_mapcolumn_16);
        }
        _item.mScanCode=_tmp_mScanCode;
        final String _tmp_mNfcCode;
        if (cursor.isNull(_mapcolumn_17)) {
          _tmp_mNfcCode = null;
        } else {
          _tmp_mNfcCode = cursor.getString(_mapcolumn_17);
        }
        _item.mNfcCode=_tmp_mNfcCode;
        final String _tmp_mContractNo;
        if (cursor.isNull(_mapcolumn_18)) {
          _tmp_mContractNo = null;
        } else {
          _tmp_mContractNo = cursor.getString(_mapcolumn_18);
        }
        _item.mContractNo=_tmp_mContractNo;
        final String _tmp_mContractDateFrom;
        if (cursor.isNull(_mapcolumn_19)) {
          _tmp_mContractDateFrom = null;
        } else {
          _tmp_mContractDateFrom = cursor.getString(_mapcolumn_19);
        }
        _item.mContractDateFrom=_tmp_mContractDateFrom;
        final String _tmp_mContractDateTo;
        if (cursor.isNull(_mapcolumn_20)) {
          _tmp_mContractDateTo = null;
        } else {
          _tmp_mContractDateTo = cursor.getString(_mapcolumn_20);
        }
        _item.mContractDateTo=_tmp_mContractDateTo;
        // UnconfirmedReason_Id is read directly as an int, while its text in
        // UnconfirmedReasonValue keeps null for SQL NULL.
        _item.mUnconfirmedReasonId=cursor.getInt(_mapcolumn_21);
        final String _tmp_mUnconfirmedReasonValue;
        if (cursor.isNull(_mapcolumn_22)) {
          _tmp_mUnconfirmedReasonValue = null;
        } else {
          _tmp_mUnconfirmedReasonValue = cursor.getString(_mapcolumn_22);
        }
        _item.mUnconfirmedReasonValue=_tmp_mUnconfirmedReasonValue;
        final String _tmp_mWOrderNo;
        if (cursor.isNull(_mapcolumn_23)) {
          _tmp_mWOrderNo = null;
        } else {
          _tmp_mWOrderNo = cursor.getString(_mapcolumn_23);
        }
        _item.mWOrderNo=_tmp_mWOrderNo;
        final String _tmp_mPosType;
        if (cursor.isNull(_mapcolumn_24)) {
          _tmp_mPosType = null;
        } else {
          _tmp_mPosType = cursor.getString(_mapcolumn_24);
        }
        _item.mPosType=_tmp_mPosType;
        final String _tmp_mIssueDate;
        if (cursor.isNull(_mapcolumn_25)) {
          _tmp_mIssueDate = null;
        } else {
          _tmp_mIssueDate = cursor.getString(_mapcolumn_25);
        }
        _item.mIssueDate=_tmp_mIssueDate;
        final String _tmp_mTechnicalCondition;
        if (cursor.isNull(_mapcolumn_26)) {
          _tmp_mTechnicalCondition = null;
        } else {
          _tmp_mTechnicalCondition = cursor.getString(_mapcolumn_26);
        }
        _item.mTechnicalCondition=_tmp_mTechnicalCondition;
        // The numeric TechnicalConditionID is kept alongside the TechnicalCondition text read just
        // above.
        _item.mTechnicalConditionID=cursor.getInt(_mapcolumn_27);
        // Three states: null when the column is NULL, otherwise true for a stored 1 or any other
        // non-zero value, and false for 0.
        final Boolean _tmp_mIsBLERecognized;
        if (cursor.isNull(_mapcolumn_28)) {
          _tmp_mIsBLERecognized = null;
        } else {
          final long _tmp;
          _tmp = cursor.getLong(_mapcolumn_28);
          _tmp_mIsBLERecognized = _tmp != 0;
        }
        _item.mIsBLERecognized=_tmp_mIsBLERecognized;
        // isQRAvailable, posInAnotherOutlet and isQRRecognized go into primitive booleans, so
        // unlike isBLERecognized they have no null state.
        final long _temp_mIsQRAvailable = cursor.getLong(_mapcolumn_29);
        _item.mIsQRAvailable =_temp_mIsQRAvailable != 0;
        final long _temp_mPosInAnotherOutlet = cursor.getLong(_mapcolumn_30);
        _item.mPosInAnotherOutlet =_temp_mPosInAnotherOutlet != 0;
        final long _temp_mIsQRRecognized = cursor.getLong(_mapcolumn_31);
        _item.mIsQRRecognized =_temp_mIsQRRecognized != 0;
        // POS_Status is stored as the raw int, without interpretation here.
        _item.mPosStatus=cursor.getInt(_mapcolumn_32);
        // The four Enabled columns follow the same rule: non-zero is true, 0 is false.
        final long _temp_mInstalledEnabled = cursor.getLong(_mapcolumn_33);
        _item.mInstalledEnabled =_temp_mInstalledEnabled != 0;
        final long _temp_mRemovedEnabled = cursor.getLong(_mapcolumn_34);
        _item.mRemovedEnabled =_temp_mRemovedEnabled != 0;
        final long _temp_mOrderedEnabled = cursor.getLong(_mapcolumn_35);
        _item.mOrderedEnabled =_temp_mOrderedEnabled != 0;
        final long _temp_mConfirmedEnabled = cursor.getLong(_mapcolumn_36);
        _item.mConfirmedEnabled =_temp_mConfirmedEnabled != 0;
        _result.add(_item);
      }
      // The wrapper throws UnsupportedOperationException on add or remove, so a caller that needs
      // to edit the list must copy it first. The items inside can still be changed.
      return Collections.unmodifiableList(_result);
    }
  }

  /**
   * Reads six columns from the first row into a PosEquipmentShortModel and returns null when the
   * query yields no rows.
   */
  @Override
  public PosEquipmentShortModel getPosEquipmentShortModel(final String sql) {
    // Rejects queries that still contain an unreplaced ":name:" placeholder
    if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor _cursor = MainDbProvider.query(sql);
    try (Cursor cursor = _cursor) {
      if (!(_cursor.moveToFirst())) {
        return null;
      }
      final String[] _columnNames = cursor.getColumnNames();
      // The id column is requested here as POS_Id, in this exact spelling, while the other two
      // equipment methods request POS_ID.
      final int _mapcolumn_0 = MainDbProvider.getColumnIndex(_columnNames, "POS_Id");
      final int _mapcolumn_1 = MainDbProvider.getColumnIndex(_columnNames, "POS_Name");
      final int _mapcolumn_2 = MainDbProvider.getColumnIndex(_columnNames, "Invent_No");
      final int _mapcolumn_3 = MainDbProvider.getColumnIndex(_columnNames, "Serial_No");
      final int _mapcolumn_4 = MainDbProvider.getColumnIndex(_columnNames, "IsInvent");
      // This TechnicalCondition column is the one read below with getInt into
      // mTechnicalConditionID.
      final int _mapcolumn_5 = MainDbProvider.getColumnIndex(_columnNames, "TechnicalCondition");
      final PosEquipmentShortModel _result;
      _result = new PosEquipmentShortModel();
      _result.mPosId=cursor.getInt(_mapcolumn_0);
      if (cursor.isNull(_mapcolumn_1)) {
        _result.mPosName = null;
      } else {
        _result.mPosName=cursor.getString(_mapcolumn_1);
      }
      if (cursor.isNull(_mapcolumn_2)) {
        _result.mInventNo = null;
      } else {
        _result.mInventNo=cursor.getString(_mapcolumn_2);
      }
      if (cursor.isNull(_mapcolumn_3)) {
        _result.mSerialNo = null;
      } else {
        _result.mSerialNo=cursor.getString(_mapcolumn_3);
      }
      // mIsInventory is a nullable Boolean in this model, so a NULL IsInvent stays null; otherwise
      // non-zero gives true and 0 gives false. EquipmentInfoModel, by contrast, uses a primitive
      // flag.
      final Boolean _tmp_mIsInventory;
      if (cursor.isNull(_mapcolumn_4)) {
        _tmp_mIsInventory = null;
      } else {
        final long _tmp;
        _tmp = cursor.getLong(_mapcolumn_4);
        _tmp_mIsInventory = _tmp != 0;
      }
      _result.mIsInventory=_tmp_mIsInventory;
      _result.mTechnicalConditionID=cursor.getInt(_mapcolumn_5);
      return _result;
    }
  }

  /**
   * Returns every row as a status pair, Status as an int id and Name as a possibly null string, in
   * cursor order.
   */
  @Override
  public List<PosRequestStatusModel> getPosRequestStatusModels(final String sql) {
    // Rejects queries that still contain an unreplaced ":name:" placeholder
    if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor _cursor = MainDbProvider.query(sql);
    try (Cursor cursor = _cursor) {
      final List<PosRequestStatusModel> _result = new ArrayList<PosRequestStatusModel>();
      final String[] _columnNames = cursor.getColumnNames();
      // Only these two columns are read; any other columns in the SELECT are ignored.
      final int _mapcolumn_0 = MainDbProvider.getColumnIndex(_columnNames, "Status");
      final int _mapcolumn_1 = MainDbProvider.getColumnIndex(_columnNames, "Name");
      while (cursor.moveToNext()) {
        final PosRequestStatusModel _item;
        _item = new PosRequestStatusModel();
        // Status is read with getInt and has no null case; Name keeps SQL NULL as null.
        _item.statusId=cursor.getInt(_mapcolumn_0);
        if (cursor.isNull(_mapcolumn_1)) {
          _item.statusName = null;
        } else {
          _item.statusName=cursor.getString(_mapcolumn_1);
        }
        _result.add(_item);
      }
      // Empty when the query returns no rows, and, like the equipment list, it cannot be changed
      // by callers.
      return Collections.unmodifiableList(_result);
    }
  }
}
