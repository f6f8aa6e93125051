/*
 * Fetches the details of one local POS by its id and copies the first result row into a
 * LocalPosDetails, or returns null when nothing matches. The id is passed to MainDbProvider.query
 * next to SQL holding a ?1 parameter slot, so the text has no placeholder and no placeholder check
 * runs here. Each column is located by its alias and copied field by field, and try-with-resources
 * closes the cursor whether the method returns or throws.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.local_pos;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

final class LocalPosDetailsDao_Impl extends LocalPosDetailsDao {
  @Override
  public LocalPosDetails getLocalPosInfo(String localPosId) {
    // The same SELECT as GET_LOCAL_POS_DETAILS_QUERY, with ?1 in place of :localPosId:; ?1 is
    // SQLite's numbered parameter, so one argument fills it. The three-table join is an inner
    // join, so a POS missing its brand or type row gives an empty cursor.
    final String _sql = "SELECT LocalPOS_Code LocalPOS_Code,LocalPOSName LocalPOSName, t.POSType_Name POSType_Name,b.POSBrand_Name POSBrand_Name,ifnull(Serial_No,'') Serial_No,Invent_No Invent_No, ifnull(strftime('%d.%m.%Y',InstallationDate),'') InstallationDate,ifnull(ThreeSideContractNumber,'') ThreeSideContractNumber,ifnull(strftime('%d.%m.%Y',ThreeSideContractStartDate),'') ThreeSideContractStartDate,ifnull(strftime('%d.%m.%Y',ThreeSideContractEndDate),'') ThreeSideContractEndDate,ifnull(Comments1,'') Comments1,ifnull(Comments2,'') Comments2,ifnull(Comments3,'') Comments3,ifnull(Comments4,'') Comments4,ifnull(Comments5,'') Comments5,ifnull(Comments6,'') Comments6,ifnull(Comments7,'') Comments7,ifnull(Comments8,'') Comments8,ifnull(Comments9,'') Comments9 FROM tblLocalPOS p, tblPOSBrands b, tblPOSTypes t WHERE p.LocalPOS_ID= ?1 AND p.POSType_Id=t.POSType_Id AND p.POSBrand_Id=b.POSBrand_Id";
    // localPosId is handed over with the SQL to fill the ?1 slot.
    try (Cursor _cursor = MainDbProvider.query(_sql, localPosId)) {
      final LocalPosDetails _result;
      // Only the first row is read; if several rows match after the join, the rest are ignored.
      // Column lookup happens inside this branch, so an empty result skips it and goes straight to
      // null.
      if(_cursor.moveToFirst()) {
        final String[] columns = _cursor.getColumnNames();
        // Labels must match the aliases in _sql exactly, such as LocalPOSName and POSBrand_Name;
        // POSBrand_Name fills posTypeBrand.
        final int _cursorIndexOfLocalPosCode = MainDbProvider.getColumnIndex(columns, "LocalPOS_Code");
        final int _cursorIndexOfLocalPosName = MainDbProvider.getColumnIndex(columns, "LocalPOSName");
        final int _cursorIndexOfPosTypeName = MainDbProvider.getColumnIndex(columns, "POSType_Name");
        final int _cursorIndexOfPosTypeBrand = MainDbProvider.getColumnIndex(columns, "POSBrand_Name");
        final int _cursorIndexOfSerialNo = MainDbProvider.getColumnIndex(columns, "Serial_No");
        final int _cursorIndexOfInventNo = MainDbProvider.getColumnIndex(columns, "Invent_No");
        final int _cursorIndexOfInstallationDate = MainDbProvider.getColumnIndex(columns, "InstallationDate");
        final int _cursorIndexOfThreeSideContractNumber = MainDbProvider.getColumnIndex(columns, "ThreeSideContractNumber");
        final int _cursorIndexOfThreeSideContractStartDate = MainDbProvider.getColumnIndex(columns, "ThreeSideContractStartDate");
        final int _cursorIndexOfThreeSideContractEndDate = MainDbProvider.getColumnIndex(columns, "ThreeSideContractEndDate");
        final int _cursorIndexOfComments1 = MainDbProvider.getColumnIndex(columns, "Comments1");
        final int _cursorIndexOfComments2 = MainDbProvider.getColumnIndex(columns, "Comments2");
        final int _cursorIndexOfComments3 = MainDbProvider.getColumnIndex(columns, "Comments3");
        final int _cursorIndexOfComments4 = MainDbProvider.getColumnIndex(columns, "Comments4");
        final int _cursorIndexOfComments5 = MainDbProvider.getColumnIndex(columns, "Comments5");
        final int _cursorIndexOfComments6 = MainDbProvider.getColumnIndex(columns, "Comments6");
        final int _cursorIndexOfComments7 = MainDbProvider.getColumnIndex(columns, "Comments7");
        final int _cursorIndexOfComments8 = MainDbProvider.getColumnIndex(columns, "Comments8");
        final int _cursorIndexOfComments9 = MainDbProvider.getColumnIndex(columns, "Comments9");
        _result = new LocalPosDetails();
        // These four columns and Invent_No are the only ones not wrapped in ifnull, so only they
        // can come back null.
        if (_cursor.isNull(_cursorIndexOfLocalPosCode)) {
          _result.localPosCode = null;
        } else {
          _result.localPosCode = _cursor.getString(_cursorIndexOfLocalPosCode);
        }
        if (_cursor.isNull(_cursorIndexOfLocalPosName)) {
          _result.localPosName = null;
        } else {
          _result.localPosName = _cursor.getString(_cursorIndexOfLocalPosName);
        }
        if (_cursor.isNull(_cursorIndexOfPosTypeName)) {
          _result.posTypeName = null;
        } else {
          _result.posTypeName = _cursor.getString(_cursorIndexOfPosTypeName);
        }
        if (_cursor.isNull(_cursorIndexOfPosTypeBrand)) {
          _result.posTypeBrand = null;
        } else {
          _result.posTypeBrand = _cursor.getString(_cursorIndexOfPosTypeBrand);
        }
        // Serial_No goes through ifnull, so this null branch does not fire for it; the field is ''
        // when the stored value is null.
        if (_cursor.isNull(_cursorIndexOfSerialNo)) {
          _result.serialNo = null;
        } else {
          _result.serialNo = _cursor.getString(_cursorIndexOfSerialNo);
        }
        // Invent_No has no ifnull, so a missing inventory number stays null here, unlike serialNo.
        if (_cursor.isNull(_cursorIndexOfInventNo)) {
          _result.inventNo = null;
        } else {
          _result.inventNo = _cursor.getString(_cursorIndexOfInventNo);
        }
        // Date columns arrive already formatted by strftime as dd.mm.yyyy text, or '' when the
        // value is null or not a date strftime can read.
        if (_cursor.isNull(_cursorIndexOfInstallationDate)) {
          _result.installationDate = null;
        } else {
          _result.installationDate = _cursor.getString(_cursorIndexOfInstallationDate);
        }
        if (_cursor.isNull(_cursorIndexOfThreeSideContractNumber)) {
          _result.threeSideContractNumber = null;
        } else {
          _result.threeSideContractNumber = _cursor.getString(_cursorIndexOfThreeSideContractNumber);
        }
        if (_cursor.isNull(_cursorIndexOfThreeSideContractStartDate)) {
          _result.threeSideContractStartDate = null;
        } else {
          _result.threeSideContractStartDate = _cursor.getString(_cursorIndexOfThreeSideContractStartDate);
        }
        if (_cursor.isNull(_cursorIndexOfThreeSideContractEndDate)) {
          _result.threeSideContractEndDate = null;
        } else {
          _result.threeSideContractEndDate = _cursor.getString(_cursorIndexOfThreeSideContractEndDate);
        }
        // Comments1 to Comments9 all pass through ifnull, so each comments field is '' rather than
        // null when empty.
        if (_cursor.isNull(_cursorIndexOfComments1)) {
          _result.comments1 = null;
        } else {
          _result.comments1 = _cursor.getString(_cursorIndexOfComments1);
        }
        if (_cursor.isNull(_cursorIndexOfComments2)) {
          _result.comments2 = null;
        } else {
          _result.comments2 = _cursor.getString(_cursorIndexOfComments2);
        }
        if (_cursor.isNull(_cursorIndexOfComments3)) {
          _result.comments3 = null;
        } else {
          _result.comments3 = _cursor.getString(_cursorIndexOfComments3);
        }
        if (_cursor.isNull(_cursorIndexOfComments4)) {
          _result.comments4 = null;
        } else {
          _result.comments4 = _cursor.getString(_cursorIndexOfComments4);
        }
        if (_cursor.isNull(_cursorIndexOfComments5)) {
          _result.comments5 = null;
        } else {
          _result.comments5 = _cursor.getString(_cursorIndexOfComments5);
        }
        if (_cursor.isNull(_cursorIndexOfComments6)) {
          _result.comments6 = null;
        } else {
          _result.comments6 = _cursor.getString(_cursorIndexOfComments6);
        }
        if (_cursor.isNull(_cursorIndexOfComments7)) {
          _result.comments7 = null;
        } else {
          _result.comments7 = _cursor.getString(_cursorIndexOfComments7);
        }
        if (_cursor.isNull(_cursorIndexOfComments8)) {
          _result.comments8 = null;
        } else {
          _result.comments8 = _cursor.getString(_cursorIndexOfComments8);
        }
        if (_cursor.isNull(_cursorIndexOfComments9)) {
          _result.comments9 = null;
        } else {
          _result.comments9 = _cursor.getString(_cursorIndexOfComments9);
        }
      } else {
        // Callers must handle null, which means no row matched the id after the join.
        _result = null;
      }
      return _result;
    }
  }
}
