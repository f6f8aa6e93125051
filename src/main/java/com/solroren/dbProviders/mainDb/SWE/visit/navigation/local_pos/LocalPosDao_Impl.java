/*
 * Runs caller-built query text and maps each row into a LocalPosModel, collecting them in an
 * unmodifiable list that is empty when no rows come back. Columns are found by their result
 * labels, so the query must alias them exactly as LocalPOS_ID, LocalPOS_Code, Name,
 * EquipmentCondition and the other names looked up here. The cursor is opened and closed within
 * the one call, and nothing is kept between calls.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.local_pos;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class LocalPosDao_Impl extends LocalPosDao {
  @Override
  public List<LocalPosModel> getLocalPosList(String query) {
    // Stops with IllegalArgumentException when the text still holds a placeholder such as :ol_id:,
    // so an unfilled query never reaches the database.
    if (query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    try (Cursor _cursor = MainDbProvider.query(query)) {
      final List<LocalPosModel> _result = new ArrayList<LocalPosModel>();
      final String[] columns = _cursor.getColumnNames();
      // Indexes are resolved once, before the loop, and reused for every row. Some labels differ
      // from the field names they fill: Name fills localPosName and EquipmentCondition fills
      // equipmentState.
      final int _cursorIndexOfLocalPOSID = MainDbProvider.getColumnIndex(columns, "LocalPOS_ID");
      final int _cursorIndexOfLocalPOSCode = MainDbProvider.getColumnIndex(columns, "LocalPOS_Code");
      final int _cursorIndexOfLocalPosName = MainDbProvider.getColumnIndex(columns, "Name");
      final int _cursorIndexOfEquipmentExists = MainDbProvider.getColumnIndex(columns, "EquipmentExists");
      final int _cursorIndexOfEquipmentState = MainDbProvider.getColumnIndex(columns, "EquipmentCondition");
      final int _cursorIndexOfComments = MainDbProvider.getColumnIndex(columns, "Comments");
      final int _cursorIndexOfSerialNo = MainDbProvider.getColumnIndex(columns, "Serial_No");
      final int _cursorIndexOfInventNo = MainDbProvider.getColumnIndex(columns, "Invent_No");
      final int _cursorIndexOfInstallationDate = MainDbProvider.getColumnIndex(columns, "InstallationDate");
      final int _cursorIndexOfThreeSideContractNumber = MainDbProvider.getColumnIndex(columns, "ThreeSideContractNumber");
      final int _cursorIndexOfThreeSideContractStartDate = MainDbProvider.getColumnIndex(columns, "ThreeSideContractStartDate");
      final int _cursorIndexOfThreeSideContractEndDate = MainDbProvider.getColumnIndex(columns, "ThreeSideContractEndDate");
      final int _cursorIndexOfCanSetExists = MainDbProvider.getColumnIndex(columns, "CanSetExists");
      final int _cursorIndexOfCodeWasScanned = MainDbProvider.getColumnIndex(columns, "CodeWasScanned");
      while(_cursor.moveToNext()) {
        final LocalPosModel _item;
        _item = new LocalPosModel();
        // Every text column keeps SQL NULL as Java null instead of an empty string, so callers
        // must check each string field for null.
        if (_cursor.isNull(_cursorIndexOfLocalPOSID)) {
          _item.localPOSID = null;
        } else {
          _item.localPOSID = _cursor.getString(_cursorIndexOfLocalPOSID);
        }
        if (_cursor.isNull(_cursorIndexOfLocalPOSCode)) {
          _item.localPOSCode = null;
        } else {
          _item.localPOSCode = _cursor.getString(_cursorIndexOfLocalPOSCode);
        }
        if (_cursor.isNull(_cursorIndexOfLocalPosName)) {
          _item.localPosName = null;
        } else {
          _item.localPosName = _cursor.getString(_cursorIndexOfLocalPosName);
        }
        // EquipmentExists and EquipmentCondition are copied as raw integers, without the
        // nonzero-to-boolean conversion used for the last two columns.
        _item.equipmentExists = _cursor.getInt(_cursorIndexOfEquipmentExists);
        _item.equipmentState = _cursor.getInt(_cursorIndexOfEquipmentState);
        if (_cursor.isNull(_cursorIndexOfComments)) {
          _item.comments = null;
        } else {
          _item.comments = _cursor.getString(_cursorIndexOfComments);
        }
        if (_cursor.isNull(_cursorIndexOfSerialNo)) {
          _item.serialNo = null;
        } else {
          _item.serialNo = _cursor.getString(_cursorIndexOfSerialNo);
        }
        if (_cursor.isNull(_cursorIndexOfInventNo)) {
          _item.inventNo = null;
        } else {
          _item.inventNo = _cursor.getString(_cursorIndexOfInventNo);
        }
        if (_cursor.isNull(_cursorIndexOfInstallationDate)) {
          _item.installationDate = null;
        } else {
          _item.installationDate = _cursor.getString(_cursorIndexOfInstallationDate);
        }
        if (_cursor.isNull(_cursorIndexOfThreeSideContractNumber)) {
          _item.threeSideContractNumber = null;
        } else {
          _item.threeSideContractNumber = _cursor.getString(_cursorIndexOfThreeSideContractNumber);
        }
        if (_cursor.isNull(_cursorIndexOfThreeSideContractStartDate)) {
          _item.threeSideContractStartDate = null;
        } else {
          _item.threeSideContractStartDate = _cursor.getString(_cursorIndexOfThreeSideContractStartDate);
        }
        if (_cursor.isNull(_cursorIndexOfThreeSideContractEndDate)) {
          _item.threeSideContractEndDate = null;
        } else {
          _item.threeSideContractEndDate = _cursor.getString(_cursorIndexOfThreeSideContractEndDate);
        }
        final boolean _tmp;
        // CanSetExists and CodeWasScanned become booleans by testing for nonzero, so a stored 2 or
        // -1 also reads as true.
        _tmp = _cursor.getLong(_cursorIndexOfCanSetExists) != 0;
        _item.canSetExists = _tmp;
        final boolean _tmp_1;
        _tmp_1 = _cursor.getLong(_cursorIndexOfCodeWasScanned) != 0;
        _item.codeWasScanned = _tmp_1;
        _result.add(_item);
      }
      // The list is wrapped read-only, so callers that need to reorder or edit it must copy it
      // first.
      return Collections.unmodifiableList(_result);
    }
  }
}
