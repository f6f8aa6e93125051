/*
 * Maps rows of the main database to outlet detail and outlet info objects, and writes selection
 * flags and outlet name, address and contact columns back to it. Read methods open a cursor
 * through MainDbProvider, look up each column's index by name once, copy every row or only the
 * first row into a model, and close the cursor in a finally block. Apart from getDetailes, the
 * read methods run SQL text supplied by the caller, after rejecting text that still holds a :Name:
 * placeholder. Write methods send one UPDATE through MainDbProvider.execSQL with bound arguments.
 * The class holds no state, so calls can come in any order.
 */
package com.solroren.dbProviders.mainDb.outlets;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Has no fields: each method opens its own cursor or runs its own statement, and no call depends
 * on an earlier one.
 */
final class OutletDetailsDao_Impl extends OutletDetailsDao {

  /**
   * Returns the outlet detail rows whose Value is non-zero, grouped and ordered for display, each
   * with its current Selected flag as a boolean.
   */
  @Override
  public List<OutletDetails> getDetailes() {
    // In SQL, NULL <> 0 yields NULL rather than true, so rows whose Value is NULL are left out as
    // well as rows whose Value is 0. Rows are sorted by GroupOrder first and then by DetailOrder
    // within a group.
    final String _sql = "SELECT d.DetailID, d.DetailName, d.GroupName, d.Selected FROM tblMobileModuleUserOutletDetails d WHERE d.Value <> 0 ORDER BY d.GroupOrder, d.DetailOrder";
    // The cursor is opened outside the try, so if the query itself throws there is nothing to
    // close and the finally block is never entered.
    final Cursor _cursor = com.solroren.dbProviders.MainDbProvider.query(_sql);
    try {
      final List<OutletDetails> _result = new ArrayList<>();
      final String[] _columnNames = _cursor.getColumnNames();
      // Indices are looked up by column name once before the loop, so reordering the SELECT list
      // does not change the mapping, but renaming a selected column does.
      final int _cursorIndexOfId = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "DetailID");
      final int _cursorIndexOfName = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "DetailName");
      final int _cursorIndexOfGroupName = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "GroupName");
      final int _cursorIndexOfSelected = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "Selected");
      // moveToNext starts before the first row, so each row is read exactly once. A query with no
      // matches skips the loop and returns an empty list, not null.
      while(_cursor.moveToNext()) {
        final OutletDetails _item = new OutletDetails();
        // The id is read with getInt and no null check, unlike the two text columns below.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        // The isNull test keeps a SQL NULL name as a Java null instead of letting it become a
        // string value.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfGroupName)) {
          _item.groupName = null;
        } else {
          _item.groupName = _cursor.getString(_cursorIndexOfGroupName);
        }
        final long _tmp;
        // Any non-zero Selected value counts as selected: 1 or 2 gives true, and only 0 gives
        // false.
        _tmp = _cursor.getLong(_cursorIndexOfSelected);
        _item.selected = _tmp != 0;
        _result.add(_item);
      }
      // Callers get a read-only view: add or remove on the returned list throws
      // UnsupportedOperationException.
      return Collections.unmodifiableList(_result);
    } finally {
      // Runs on both a normal return and an exception thrown while mapping, so the cursor is
      // released either way. The list is complete before this point, so nothing reads the cursor
      // after it is closed.
      _cursor.close();
    }
  }

  /**
   * Sets Selected to 1 on every detail row whose DetailName equals item. Duplicate names are all
   * flagged, a name with no row changes nothing, and rows already selected stay selected, so
   * replacing a selection needs resetSelectedState first.
   */
  @Override
  public void setSelectedState(String item) {
    final String _sql = "UPDATE tblMobileModuleUserOutletDetails SET Selected = 1 WHERE DetailName = ?1";
    // The name goes in as a bound argument for ?1 rather than being pasted into the SQL text.
    com.solroren.dbProviders.MainDbProvider.execSQL(_sql, new Object[] {item});
  }

  /**
   * Clears the Selected flag on every detail row, because the UPDATE has no WHERE clause.
   */
  @Override
  public void resetSelectedState() {
    final String _sql = "UPDATE tblMobileModuleUserOutletDetails SET Selected = 0";
    com.solroren.dbProviders.MainDbProvider.execSQL(_sql);
  }

  /**
   * Overwrites the name and address of the outlet whose OL_Id equals olId. No row changes if the
   * id is not present.
   */
  @Override
  public void setOutletNameAndAddress(long olId, String olName, String olAddress) {
    final String _sql = "UPDATE tblOutlets SET OLName = ?2, OLAddress = ?3 WHERE OL_Id = ?1";
    // The array is in the order of the numbered placeholders, not the order they appear in the
    // SQL. For olId 42, element one binds to ?1 in the WHERE clause, and olName and olAddress bind
    // to ?2 and ?3 in SET.
    com.solroren.dbProviders.MainDbProvider.execSQL(_sql, new Object[] {olId, olName, olAddress});
  }

  /**
   * Writes all nine contact columns of one outlet in a single UPDATE. Every column in the SET list
   * is overwritten, so a caller changing one field must pass the current values of the other
   * eight.
   */
  @Override
  public void setOutletContactInfo(long olId, String OLDirector, String OLTelephone, String OLFax,
                                   String OLEmail, String OLPurchManager, String OLMarkManager,
                                   String OLMarkManagerPhone, String OLAccountant,
                                   String OLAccountantPhone) {
    // ?1 is the outlet id in the WHERE clause, and ?2 to ?10 follow the method's parameters from
    // OLDirector to OLAccountantPhone. These nine columns are the same names that
    // getOutletInfoContactModel reads.
    final String _sql = "UPDATE tblOutlets SET OLDirector = ?2, OLTelephone = ?3, OLFax = ?4, OLEmail = ?5, OLPurchManager = ?6, OLMarkManager = ?7, OLMarkManagerPhone = ?8, OLAccountant = ?9, OLAccountantPhone = ?10 WHERE OL_Id = ?1 ";
    com.solroren.dbProviders.MainDbProvider.execSQL(_sql, new Object[] {olId, OLDirector, OLTelephone, OLFax, OLEmail, OLPurchManager, OLMarkManager, OLMarkManagerPhone, OLAccountant, OLAccountantPhone});
  }

  /**
   * Runs caller-built SQL and maps every result row to an OutletInfoModel. The SQL must alias its
   * columns to the names looked up below.
   */
  @Override
  public List<OutletInfoModel> getOutletInfoModels(String amjSql) {
    // Placeholders of the form :Name: must be substituted before the query runs
    if ((amjSql.matches(".*:[A-Za-z]\\w+:.*"))) {
      // The check runs before any query, so rejected SQL never reaches the database. For example,
      // "WHERE OL_Id = :OlId:" throws, while a literal like '08:30:00' passes because the
      // character after each colon is a digit. ":a:" also passes, because the pattern needs a
      // letter plus at least one more word character between the colons.
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    // The text is run as given, with no bound arguments, so every value must already be written
    // into the SQL.
    final String _sql = amjSql;
    final Cursor _cursor = com.solroren.dbProviders.MainDbProvider.query(_sql);
    try {
      final List<OutletInfoModel> _result = new ArrayList<>();
      final String[] _columnNames = _cursor.getColumnNames();
      // Each name is matched as spelled here, so the caller's aliases must use the same spelling,
      // including the lowercase "lastTodayVisitNotSynced".
      final int _cursorIndexOfOutletId = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OutletId");
      final int _cursorIndexOfOutletName = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OutletName");
      final int _cursorIndexOfLastTodayVisitNotSynced = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "lastTodayVisitNotSynced");
      final int _cursorIndexOfHasVisitGpsData = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "HasVisitGpsData");
      final int _cursorIndexOfHasReturnDocs = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "HasReturnDocs");
      final int _cursorIndexOfHasOutletGpsData = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "HasOutletGpsData");
      final int _cursorIndexOfLastVisitId = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "LastVisitId");
      final int _cursorIndexOfLastVisitDate = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "LastVisitDate");
      final int _cursorIndexOfLastVisitTime = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "LastVisitTime");
      // The column is named "HasNotVisits" but fills the field hasNoVisits. A query must use the
      // column name, not the field name.
      final int _cursorIndexOfHasNoVisits = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "HasNotVisits");
      final int _cursorIndexOfLatitude = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "Latitude");
      final int _cursorIndexOfLongitude = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "Longitude");
      final int _cursorIndexOfStatus = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "Status");
      while(_cursor.moveToNext()) {
        final OutletInfoModel _item = new OutletInfoModel();
        // Read as a long without a null check, unlike the text fields that follow.
        _item.outletId = _cursor.getLong(_cursorIndexOfOutletId);
        if (_cursor.isNull(_cursorIndexOfOutletName)) {
          _item.outletName = null;
        } else {
          _item.outletName = _cursor.getString(_cursorIndexOfOutletName);
        }
        final long _tmp;
        _tmp = _cursor.getLong(_cursorIndexOfLastTodayVisitNotSynced);
        // Each of these flag columns uses the same rule: 0 becomes false, and any other integer
        // becomes true.
        _item.lastTodayVisitNotSynced = _tmp != 0;
        final long _tmp_1;
        _tmp_1 = _cursor.getLong(_cursorIndexOfHasVisitGpsData);
        _item.hasVisitGpsData = _tmp_1 != 0;
        final long _tmp_2;
        _tmp_2 = _cursor.getLong(_cursorIndexOfHasReturnDocs);
        _item.hasReturnDocs = _tmp_2 != 0;
        final long _tmp_3;
        _tmp_3 = _cursor.getLong(_cursorIndexOfHasOutletGpsData);
        _item.hasOutletGpsData = _tmp_3 != 0;
        // The last visit id is a plain long with no null check, while the date and time next to it
        // keep NULL as null.
        _item.lastVisitId = _cursor.getLong(_cursorIndexOfLastVisitId);
        if (_cursor.isNull(_cursorIndexOfLastVisitDate)) {
          _item.lastVisitDate = null;
        } else {
          _item.lastVisitDate = _cursor.getString(_cursorIndexOfLastVisitDate);
        }
        if (_cursor.isNull(_cursorIndexOfLastVisitTime)) {
          _item.lastVisitTime = null;
        } else {
          _item.lastVisitTime = _cursor.getString(_cursorIndexOfLastVisitTime);
        }
        final long _tmp_4;
        _tmp_4 = _cursor.getLong(_cursorIndexOfHasNoVisits);
        _item.hasNoVisits = _tmp_4 != 0;
        // The coordinates and status are read as primitives with no isNull test, so the model
        // cannot tell a NULL apart from the number the cursor returns.
        _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        _result.add(_item);
      }
      // The list is read-only and empty when the query matched nothing.
      return Collections.unmodifiableList(_result);
    } finally {
      _cursor.close();
    }
  }

  /**
   * Single-row form of getOutletInfoModels with the same column mapping. It returns null when the
   * query yields no rows, and it ignores every row after the first.
   */
  @Override
  public OutletInfoModel getOutletInfoModel(String amjSql) {
    // Same placeholder guard as the list method. It throws before a cursor is opened.
    if ((amjSql.matches(".*:[A-Za-z]\\w+:.*"))) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final String _sql = amjSql;
    final Cursor _cursor = com.solroren.dbProviders.MainDbProvider.query(_sql);
    try {
      final OutletInfoModel _result;
      // moveToFirst returns false on an empty result, which leads to the null branch. Column
      // indices are only looked up once a row is known to exist.
      if (_cursor.moveToFirst()) {
        final String[] _columnNames = _cursor.getColumnNames();
        final int _cursorIndexOfOutletId = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OutletId");
        final int _cursorIndexOfOutletName = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OutletName");
        final int _cursorIndexOfLastTodayVisitNotSynced = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "lastTodayVisitNotSynced");
        final int _cursorIndexOfHasVisitGpsData = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "HasVisitGpsData");
        final int _cursorIndexOfHasReturnDocs = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "HasReturnDocs");
        final int _cursorIndexOfHasOutletGpsData = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "HasOutletGpsData");
        final int _cursorIndexOfLastVisitId = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "LastVisitId");
        final int _cursorIndexOfLastVisitDate = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "LastVisitDate");
        final int _cursorIndexOfLastVisitTime = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "LastVisitTime");
        final int _cursorIndexOfHasNoVisits = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "HasNotVisits");
        final int _cursorIndexOfLatitude = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "Latitude");
        final int _cursorIndexOfLongitude = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "Longitude");
        final int _cursorIndexOfStatus = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "Status");
        // The field mapping here repeats the one in getOutletInfoModels, so a change to the
        // columns has to be made in both places.
        _result = new OutletInfoModel();
        _result.outletId = _cursor.getLong(_cursorIndexOfOutletId);
        if (_cursor.isNull(_cursorIndexOfOutletName)) {
          _result.outletName = null;
        } else {
          _result.outletName = _cursor.getString(_cursorIndexOfOutletName);
        }
        final long _tmp;
        _tmp = _cursor.getLong(_cursorIndexOfLastTodayVisitNotSynced);
        _result.lastTodayVisitNotSynced = _tmp != 0;
        final long _tmp_1;
        _tmp_1 = _cursor.getLong(_cursorIndexOfHasVisitGpsData);
        _result.hasVisitGpsData = _tmp_1 != 0;
        final long _tmp_2;
        _tmp_2 = _cursor.getLong(_cursorIndexOfHasReturnDocs);
        _result.hasReturnDocs = _tmp_2 != 0;
        final long _tmp_3;
        _tmp_3 = _cursor.getLong(_cursorIndexOfHasOutletGpsData);
        _result.hasOutletGpsData = _tmp_3 != 0;
        _result.lastVisitId = _cursor.getLong(_cursorIndexOfLastVisitId);
        if (_cursor.isNull(_cursorIndexOfLastVisitDate)) {
          _result.lastVisitDate = null;
        } else {
          _result.lastVisitDate = _cursor.getString(_cursorIndexOfLastVisitDate);
        }
        if (_cursor.isNull(_cursorIndexOfLastVisitTime)) {
          _result.lastVisitTime = null;
        } else {
          _result.lastVisitTime = _cursor.getString(_cursorIndexOfLastVisitTime);
        }
        final long _tmp_4;
        _tmp_4 = _cursor.getLong(_cursorIndexOfHasNoVisits);
        _result.hasNoVisits = _tmp_4 != 0;
        _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _result.status = _cursor.getInt(_cursorIndexOfStatus);
      } else {
        // No matching row gives null rather than an empty model, so callers must check for null.
        _result = null;
      }
      return _result;
    } finally {
      // Closes the cursor whether a model, null or an exception comes out of the try.
      _cursor.close();
    }
  }

  /**
   * Reads the first row of caller-built SQL into a DebtModel, or returns null when there is no
   * row. Every field is nullable, so a NULL column stays null instead of becoming 0.
   */
  @Override
  public OutletInfoModel.DebtModel getOutletInfoDebtModel(String amjSql) {
    // Rejects SQL that still holds a :Name: placeholder before touching the database.
    if ((amjSql.matches(".*:[A-Za-z]\\w+:.*"))) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final String _sql = amjSql;
    final Cursor _cursor = com.solroren.dbProviders.MainDbProvider.query(_sql);
    try {
      final OutletInfoModel.DebtModel _result;
      if (_cursor.moveToFirst()) {
        final String[] _columnNames = _cursor.getColumnNames();
        // The column names listed here are the aliases the caller's SELECT must produce.
        final int _cursorIndexOfDebtSum = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "DebtSum");
        final int _cursorIndexOfDebtQty = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "DebtQty");
        final int _cursorIndexOfLastPaymentValue = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "LastPaymentValue");
        final int _cursorIndexOfMaximalDelay = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "MaximalDelay");
        final int _cursorIndexOfMaximalDebt = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "MaximalDebt");
        final int _cursorIndexOfDebtOverdue = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "DebtOverdue");
        final int _cursorIndexOfDebtOverdueDelay = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "DebtOverdueDelay");
        final int _cursorIndexOfAverageAmount = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "AverageAmount");
        final int _cursorIndexOfLicenseUsage = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "LicenseUsage");
        final int _cursorIndexOfDetails = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "Details");
        _result = new OutletInfoModel.DebtModel();
        // The amount fields are boxed: NULL gives null, while a stored 0 gives 0.0, so the two
        // cases stay distinct.
        if (_cursor.isNull(_cursorIndexOfDebtSum)) {
          _result.debtSum = null;
        } else {
          _result.debtSum = _cursor.getDouble(_cursorIndexOfDebtSum);
        }
        if (_cursor.isNull(_cursorIndexOfDebtQty)) {
          _result.debtQty = null;
        } else {
          // The count is read with getInt into a nullable field.
          _result.debtQty = _cursor.getInt(_cursorIndexOfDebtQty);
        }
        if (_cursor.isNull(_cursorIndexOfLastPaymentValue)) {
          _result.lastPaymentValue = null;
        } else {
          _result.lastPaymentValue = _cursor.getDouble(_cursorIndexOfLastPaymentValue);
        }
        if (_cursor.isNull(_cursorIndexOfMaximalDelay)) {
          _result.maximalDelay = null;
        } else {
          // MaximalDelay is read as text, while DebtOverdueDelay below is read as an integer.
          // Callers must treat the two delay fields as different types.
          _result.maximalDelay = _cursor.getString(_cursorIndexOfMaximalDelay);
        }
        if (_cursor.isNull(_cursorIndexOfMaximalDebt)) {
          _result.maximalDebt = null;
        } else {
          _result.maximalDebt = _cursor.getDouble(_cursorIndexOfMaximalDebt);
        }
        if (_cursor.isNull(_cursorIndexOfDebtOverdue)) {
          _result.debtOverdue = null;
        } else {
          _result.debtOverdue = _cursor.getDouble(_cursorIndexOfDebtOverdue);
        }
        if (_cursor.isNull(_cursorIndexOfDebtOverdueDelay)) {
          _result.debtOverdueDelay = null;
        } else {
          // The overdue delay is boxed, so a NULL value stays null here, unlike the primitive int
          // fields in other models.
          _result.debtOverdueDelay = _cursor.getInt(_cursorIndexOfDebtOverdueDelay);
        }
        if (_cursor.isNull(_cursorIndexOfAverageAmount)) {
          _result.averageAmount = null;
        } else {
          _result.averageAmount = _cursor.getDouble(_cursorIndexOfAverageAmount);
        }
        if (_cursor.isNull(_cursorIndexOfLicenseUsage)) {
          _result.licenseUsage = null;
        } else {
          // LicenseUsage and Details are kept as text, with no parsing.
          _result.licenseUsage = _cursor.getString(_cursorIndexOfLicenseUsage);
        }
        if (_cursor.isNull(_cursorIndexOfDetails)) {
          _result.details = null;
        } else {
          _result.details = _cursor.getString(_cursorIndexOfDetails);
        }
      } else {
        // An empty result gives null, not a model with all fields null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Reads the first row into a GeneralModel. Several column names differ from the field names they
   * fill, so the names below are the contract for the caller's SQL.
   */
  @Override
  public OutletInfoModel.GeneralModel getOutletInfoGeneralModel(String amjSql) {
    if ((amjSql.matches(".*:[A-Za-z]\\w+:.*"))) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final String _sql = amjSql;
    final Cursor _cursor = com.solroren.dbProviders.MainDbProvider.query(_sql);
    try {
      final OutletInfoModel.GeneralModel _result;
      if (_cursor.moveToFirst()) {
        final String[] _columnNames = _cursor.getColumnNames();
        // "OLCardDate" is the column that fills lastVisitDate.
        final int _cursorIndexOfOLCardDate = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OLCardDate");
        final int _cursorIndexOfOLName = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OLName");
        final int _cursorIndexOfOLAddress = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OLAddress");
        final int _cursorIndexOfOLTradingName = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OLTradingName");
        final int _cursorIndexOfLocalTT = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "LocalTT");
        final int _cursorIndexOfOLDeliveryAddress = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OLDeliveryAddress");
        final int _cursorIndexOfPCompName = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "PComp_Name");
        final int _cursorIndexOfMOwnerName = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "mOwnerName");
        // "Ol_Code" and "OLCode" are two separate columns, and they fill ol_Code and olCode. The
        // query has to supply both spellings for both fields to be set.
        final int _cursorIndexOfOlCode = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "Ol_Code");
        final int _cursorIndexOfOLCode = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OLCode");
        // "OL_Id" is read as a string into olId here, while other models read outlet ids as long.
        final int _cursorIndexOfOLId = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OL_Id");
        final int _cursorIndexOfOLSubTypeName = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OLSubTypeName");
        final int _cursorIndexOfGeographyName = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "GeographyName");
        final int _cursorIndexOfNetworkName = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "Network_Name");
        final int _cursorIndexOfExternalFormatName = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "ExternalFormatName");
        final int _cursorIndexOfCPName = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "CPName");
        final int _cursorIndexOfPssReport = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "PssReport");
        final int _cursorIndexOfTelesellerCallDate = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "TelesellerCallDate");
        _result = new OutletInfoModel.GeneralModel();
        // Every field in this model is text, and each one gets the same isNull test, so a NULL
        // column always gives a null field.
        if (_cursor.isNull(_cursorIndexOfOLCardDate)) {
          _result.lastVisitDate = null;
        } else {
          _result.lastVisitDate = _cursor.getString(_cursorIndexOfOLCardDate);
        }
        if (_cursor.isNull(_cursorIndexOfOLName)) {
          _result.outletName = null;
        } else {
          _result.outletName = _cursor.getString(_cursorIndexOfOLName);
        }
        if (_cursor.isNull(_cursorIndexOfOLAddress)) {
          _result.outletAddress = null;
        } else {
          _result.outletAddress = _cursor.getString(_cursorIndexOfOLAddress);
        }
        if (_cursor.isNull(_cursorIndexOfOLTradingName)) {
          _result.outletTradingName = null;
        } else {
          _result.outletTradingName = _cursor.getString(_cursorIndexOfOLTradingName);
        }
        // "LocalTT" fills mLocalTT, "PComp_Name" fills parrentCompName, and "mOwnerName" fills
        // ownerName, keeping the field spellings as declared.
        if (_cursor.isNull(_cursorIndexOfLocalTT)) {
          _result.mLocalTT = null;
        } else {
          _result.mLocalTT = _cursor.getString(_cursorIndexOfLocalTT);
        }
        if (_cursor.isNull(_cursorIndexOfOLDeliveryAddress)) {
          _result.outletDeliveryAddress = null;
        } else {
          _result.outletDeliveryAddress = _cursor.getString(_cursorIndexOfOLDeliveryAddress);
        }
        if (_cursor.isNull(_cursorIndexOfPCompName)) {
          _result.parrentCompName = null;
        } else {
          _result.parrentCompName = _cursor.getString(_cursorIndexOfPCompName);
        }
        if (_cursor.isNull(_cursorIndexOfMOwnerName)) {
          _result.ownerName = null;
        } else {
          _result.ownerName = _cursor.getString(_cursorIndexOfMOwnerName);
        }
        if (_cursor.isNull(_cursorIndexOfOlCode)) {
          _result.ol_Code = null;
        } else {
          _result.ol_Code = _cursor.getString(_cursorIndexOfOlCode);
        }
        if (_cursor.isNull(_cursorIndexOfOLCode)) {
          _result.olCode = null;
        } else {
          _result.olCode = _cursor.getString(_cursorIndexOfOLCode);
        }
        if (_cursor.isNull(_cursorIndexOfOLId)) {
          _result.olId = null;
        } else {
          _result.olId = _cursor.getString(_cursorIndexOfOLId);
        }
        if (_cursor.isNull(_cursorIndexOfOLSubTypeName)) {
          _result.outletSubTypeName = null;
        } else {
          _result.outletSubTypeName = _cursor.getString(_cursorIndexOfOLSubTypeName);
        }
        if (_cursor.isNull(_cursorIndexOfGeographyName)) {
          _result.geographyName = null;
        } else {
          _result.geographyName = _cursor.getString(_cursorIndexOfGeographyName);
        }
        if (_cursor.isNull(_cursorIndexOfNetworkName)) {
          _result.networkName = null;
        } else {
          _result.networkName = _cursor.getString(_cursorIndexOfNetworkName);
        }
        if (_cursor.isNull(_cursorIndexOfExternalFormatName)) {
          _result.externalFormatName = null;
        } else {
          _result.externalFormatName = _cursor.getString(_cursorIndexOfExternalFormatName);
        }
        if (_cursor.isNull(_cursorIndexOfCPName)) {
          _result.cpName = null;
        } else {
          _result.cpName = _cursor.getString(_cursorIndexOfCPName);
        }
        // "PssReport" and "TelesellerCallDate" fill the m-prefixed fields mPssReport and
        // mTelesellerCallDate.
        if (_cursor.isNull(_cursorIndexOfPssReport)) {
          _result.mPssReport = null;
        } else {
          _result.mPssReport = _cursor.getString(_cursorIndexOfPssReport);
        }
        if (_cursor.isNull(_cursorIndexOfTelesellerCallDate)) {
          _result.mTelesellerCallDate = null;
        } else {
          _result.mTelesellerCallDate = _cursor.getString(_cursorIndexOfTelesellerCallDate);
        }
      } else {
        // No row gives null.
        _result = null;
      }
      return _result;
    } finally {
      // Closes the cursor on every exit path.
      _cursor.close();
    }
  }

  /**
   * Reads the first row into a ContactModel. It expects the same nine column names that
   * setOutletContactInfo writes, so a value read here can be passed back unchanged.
   */
  @Override
  public OutletInfoModel.ContactModel getOutletInfoContactModel(String amjSql) {
    // Placeholder guard, the same as in the other SQL-taking methods.
    if ((amjSql.matches(".*:[A-Za-z]\\w+:.*"))) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final String _sql = amjSql;
    final Cursor _cursor = com.solroren.dbProviders.MainDbProvider.query(_sql);
    try {
      final OutletInfoModel.ContactModel _result;
      if (_cursor.moveToFirst()) {
        final String[] _columnNames = _cursor.getColumnNames();
        final int _cursorIndexOfOLDirector = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OLDirector");
        final int _cursorIndexOfOLTelephone = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OLTelephone");
        final int _cursorIndexOfOLFax = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OLFax");
        final int _cursorIndexOfOLEmail = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OLEmail");
        final int _cursorIndexOfOLPurchManager = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OLPurchManager");
        final int _cursorIndexOfOLMarkManager = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OLMarkManager");
        final int _cursorIndexOfOLMarkManagerPhone = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OLMarkManagerPhone");
        final int _cursorIndexOfOLAccountant = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OLAccountant");
        final int _cursorIndexOfOLAccountantPhone = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OLAccountantPhone");
        _result = new OutletInfoModel.ContactModel();
        // Every contact field is text and keeps NULL as null.
        if (_cursor.isNull(_cursorIndexOfOLDirector)) {
          _result.director = null;
        } else {
          _result.director = _cursor.getString(_cursorIndexOfOLDirector);
        }
        if (_cursor.isNull(_cursorIndexOfOLTelephone)) {
          _result.telephone = null;
        } else {
          _result.telephone = _cursor.getString(_cursorIndexOfOLTelephone);
        }
        if (_cursor.isNull(_cursorIndexOfOLFax)) {
          _result.fax = null;
        } else {
          _result.fax = _cursor.getString(_cursorIndexOfOLFax);
        }
        if (_cursor.isNull(_cursorIndexOfOLEmail)) {
          _result.email = null;
        } else {
          _result.email = _cursor.getString(_cursorIndexOfOLEmail);
        }
        if (_cursor.isNull(_cursorIndexOfOLPurchManager)) {
          _result.purchManager = null;
        } else {
          _result.purchManager = _cursor.getString(_cursorIndexOfOLPurchManager);
        }
        if (_cursor.isNull(_cursorIndexOfOLMarkManager)) {
          _result.markManager = null;
        } else {
          _result.markManager = _cursor.getString(_cursorIndexOfOLMarkManager);
        }
        if (_cursor.isNull(_cursorIndexOfOLMarkManagerPhone)) {
          _result.markManagerPhone = null;
        } else {
          _result.markManagerPhone = _cursor.getString(_cursorIndexOfOLMarkManagerPhone);
        }
        if (_cursor.isNull(_cursorIndexOfOLAccountant)) {
          _result.accountant = null;
        } else {
          _result.accountant = _cursor.getString(_cursorIndexOfOLAccountant);
        }
        if (_cursor.isNull(_cursorIndexOfOLAccountantPhone)) {
          _result.accountantPhone = null;
        } else {
          _result.accountantPhone = _cursor.getString(_cursorIndexOfOLAccountantPhone);
        }
      } else {
        // No row gives null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Reads the first row into a RequisitesModel of seven text fields. Each field name is the
   * lowercase form of its column name.
   */
  @Override
  public OutletInfoModel.RequisitesModel getOutletInfoRequisitesModel(String amjSql) {
    // Placeholder guard before the query.
    if ((amjSql.matches(".*:[A-Za-z]\\w+:.*"))) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final String _sql = amjSql;
    final Cursor _cursor = com.solroren.dbProviders.MainDbProvider.query(_sql);
    try {
      final OutletInfoModel.RequisitesModel _result;
      if (_cursor.moveToFirst()) {
        final String[] _columnNames = _cursor.getColumnNames();
        // The caller's SQL must expose these exact uppercase names, such as "RR" and "ZKPO".
        final int _cursorIndexOfRR = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "RR");
        final int _cursorIndexOfBankCode = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "BankCode");
        final int _cursorIndexOfBankName = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "BankName");
        final int _cursorIndexOfBankAddress = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "BankAddress");
        final int _cursorIndexOfZkpo = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "ZKPO");
        final int _cursorIndexOfVatn = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "VATN");
        final int _cursorIndexOfIpn = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "IPN");
        _result = new OutletInfoModel.RequisitesModel();
        // Each value is copied as text, so leading zeros in codes are kept as stored.
        if (_cursor.isNull(_cursorIndexOfRR)) {
          _result.rr = null;
        } else {
          _result.rr = _cursor.getString(_cursorIndexOfRR);
        }
        if (_cursor.isNull(_cursorIndexOfBankCode)) {
          _result.bankCode = null;
        } else {
          _result.bankCode = _cursor.getString(_cursorIndexOfBankCode);
        }
        if (_cursor.isNull(_cursorIndexOfBankName)) {
          _result.bankName = null;
        } else {
          _result.bankName = _cursor.getString(_cursorIndexOfBankName);
        }
        if (_cursor.isNull(_cursorIndexOfBankAddress)) {
          _result.bankAddress = null;
        } else {
          _result.bankAddress = _cursor.getString(_cursorIndexOfBankAddress);
        }
        if (_cursor.isNull(_cursorIndexOfZkpo)) {
          _result.zkpo = null;
        } else {
          _result.zkpo = _cursor.getString(_cursorIndexOfZkpo);
        }
        if (_cursor.isNull(_cursorIndexOfVatn)) {
          _result.vatn = null;
        } else {
          _result.vatn = _cursor.getString(_cursorIndexOfVatn);
        }
        if (_cursor.isNull(_cursorIndexOfIpn)) {
          _result.ipn = null;
        } else {
          _result.ipn = _cursor.getString(_cursorIndexOfIpn);
        }
      } else {
        // No row gives null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Reads the first row into a CharacteristicsModel: nine nullable text fields followed by five
   * integer fields.
   */
  @Override
  public OutletInfoModel.CharacteristicsModel getOutletInfoCharacteristicsModel(String amjSql) {
    // Placeholder guard before the query.
    if ((amjSql.matches(".*:[A-Za-z]\\w+:.*"))) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final String _sql = amjSql;
    final Cursor _cursor = com.solroren.dbProviders.MainDbProvider.query(_sql);
    try {
      final OutletInfoModel.CharacteristicsModel _result;
      if (_cursor.moveToFirst()) {
        final String[] _columnNames = _cursor.getColumnNames();
        final int _cursorIndexOfProximityName = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "ProximityName");
        final int _cursorIndexOfLocation = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "Location");
        final int _cursorIndexOfOLSize = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OLSize");
        final int _cursorIndexOfOLWHSize = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OLWHSize");
        final int _cursorIndexOfRate = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "Rate");
        final int _cursorIndexOfOLStockCoverDays = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OLStockCoverDays");
        final int _cursorIndexOfVisitFrequency = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "VisitFrequency");
        final int _cursorIndexOfCashFlow = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "CashFlow");
        final int _cursorIndexOfLicensesControl = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "LicensesControl");
        // The visit start columns begin with lowercase "visiting", while the completion columns
        // begin with uppercase "Visiting". Aliases must match each spelling exactly.
        final int _cursorIndexOfVisitingTimeH = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "visitingTimeH");
        final int _cursorIndexOfVisitingTimeM = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "visitingTimeM");
        final int _cursorIndexOfVisitingTimeCompletionH = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "VisitingTimeCompletionH");
        final int _cursorIndexOfVisitingTimeCompletionM = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "VisitingTimeCompletionM");
        final int _cursorIndexOfIsCurrentDay = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "isCurrentDay");
        _result = new OutletInfoModel.CharacteristicsModel();
        // All the descriptive values, including size, rate and frequency, are kept as text with
        // NULL kept as null.
        if (_cursor.isNull(_cursorIndexOfProximityName)) {
          _result.proximityName = null;
        } else {
          _result.proximityName = _cursor.getString(_cursorIndexOfProximityName);
        }
        if (_cursor.isNull(_cursorIndexOfLocation)) {
          _result.location = null;
        } else {
          _result.location = _cursor.getString(_cursorIndexOfLocation);
        }
        if (_cursor.isNull(_cursorIndexOfOLSize)) {
          _result.olSize = null;
        } else {
          _result.olSize = _cursor.getString(_cursorIndexOfOLSize);
        }
        if (_cursor.isNull(_cursorIndexOfOLWHSize)) {
          _result.olWHSize = null;
        } else {
          _result.olWHSize = _cursor.getString(_cursorIndexOfOLWHSize);
        }
        if (_cursor.isNull(_cursorIndexOfRate)) {
          _result.rate = null;
        } else {
          _result.rate = _cursor.getString(_cursorIndexOfRate);
        }
        if (_cursor.isNull(_cursorIndexOfOLStockCoverDays)) {
          _result.olStockCoverDays = null;
        } else {
          _result.olStockCoverDays = _cursor.getString(_cursorIndexOfOLStockCoverDays);
        }
        if (_cursor.isNull(_cursorIndexOfVisitFrequency)) {
          _result.visitFrequency = null;
        } else {
          _result.visitFrequency = _cursor.getString(_cursorIndexOfVisitFrequency);
        }
        if (_cursor.isNull(_cursorIndexOfCashFlow)) {
          _result.cashFlow = null;
        } else {
          _result.cashFlow = _cursor.getString(_cursorIndexOfCashFlow);
        }
        if (_cursor.isNull(_cursorIndexOfLicensesControl)) {
          _result.licensesControl = null;
        } else {
          _result.licensesControl = _cursor.getString(_cursorIndexOfLicensesControl);
        }
        // Hours and minutes are separate integers with no null check. For example, a start time of
        // 9:30 arrives as visitingTimeH 9 and visitingTimeM 30.
        _result.visitingTimeH = _cursor.getInt(_cursorIndexOfVisitingTimeH);
        _result.visitingTimeM = _cursor.getInt(_cursorIndexOfVisitingTimeM);
        _result.visitingTimeCompletionH = _cursor.getInt(_cursorIndexOfVisitingTimeCompletionH);
        _result.visitingTimeCompletionM = _cursor.getInt(_cursorIndexOfVisitingTimeCompletionM);
        // isCurrentDay is kept as a raw int, unlike the flags in OutletInfoModel, which are turned
        // into booleans.
        _result.isCurrentDay = _cursor.getInt(_cursorIndexOfIsCurrentDay);
      } else {
        // No row gives null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Reads the first row into a WorkingHoursModel of four text times. The values are not parsed or
   * checked for order.
   */
  @Override
  public OutletInfoModel.WorkingHoursModel getOutletInfoWorkingHoursModel(String amjSql) {
    // Placeholder guard before the query.
    if ((amjSql.matches(".*:[A-Za-z]\\w+:.*"))) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final String _sql = amjSql;
    final Cursor _cursor = com.solroren.dbProviders.MainDbProvider.query(_sql);
    try {
      final OutletInfoModel.WorkingHoursModel _result;
      if (_cursor.moveToFirst()) {
        final String[] _columnNames = _cursor.getColumnNames();
        final int _cursorIndexOfOLOpenTime = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OLOpenTime");
        final int _cursorIndexOfOLCloseTime = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OLCloseTime");
        final int _cursorIndexOfOLBreakTimeFrom = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OLBreakTimeFrom");
        final int _cursorIndexOfOLBreakTimeTo = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OLBreakTimeTo");
        _result = new OutletInfoModel.WorkingHoursModel();
        // Each time keeps NULL as null, so a missing break shows as null from and to values.
        if (_cursor.isNull(_cursorIndexOfOLOpenTime)) {
          _result.openTime = null;
        } else {
          _result.openTime = _cursor.getString(_cursorIndexOfOLOpenTime);
        }
        if (_cursor.isNull(_cursorIndexOfOLCloseTime)) {
          _result.closeTime = null;
        } else {
          _result.closeTime = _cursor.getString(_cursorIndexOfOLCloseTime);
        }
        if (_cursor.isNull(_cursorIndexOfOLBreakTimeFrom)) {
          _result.breakTimeFrom = null;
        } else {
          _result.breakTimeFrom = _cursor.getString(_cursorIndexOfOLBreakTimeFrom);
        }
        if (_cursor.isNull(_cursorIndexOfOLBreakTimeTo)) {
          _result.breakTimeTo = null;
        } else {
          _result.breakTimeTo = _cursor.getString(_cursorIndexOfOLBreakTimeTo);
        }
      } else {
        // No row gives null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Reads the first row into a QualifierAddressesModel of seven text parts of an address.
   */
  @Override
  public OutletInfoModel.QualifierAddressesModel getOutletInfoQualifierAddressesModel(
      String amjSql) {
    // Placeholder guard before the query.
    if ((amjSql.matches(".*:[A-Za-z]\\w+:.*"))) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final String _sql = amjSql;
    final Cursor _cursor = com.solroren.dbProviders.MainDbProvider.query(_sql);
    try {
      final OutletInfoModel.QualifierAddressesModel _result;
      if (_cursor.moveToFirst()) {
        final String[] _columnNames = _cursor.getColumnNames();
        // "KLADR_Name" fills kladrName. The other columns map to fields of the same name in
        // lowercase.
        final int _cursorIndexOfKLADRName = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "KLADR_Name");
        final int _cursorIndexOfHouse = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "House");
        final int _cursorIndexOfHouseLetter = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "HouseLetter");
        final int _cursorIndexOfBlock = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "Block");
        final int _cursorIndexOfBlockLetter = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "BlockLetter");
        final int _cursorIndexOfAppartments = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "Appartments");
        final int _cursorIndexOfPlace = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "Place");
        _result = new OutletInfoModel.QualifierAddressesModel();
        if (_cursor.isNull(_cursorIndexOfKLADRName)) {
          _result.kladrName = null;
        } else {
          _result.kladrName = _cursor.getString(_cursorIndexOfKLADRName);
        }
        // House and block numbers are read as text, so values with letters or leading zeros
        // survive.
        if (_cursor.isNull(_cursorIndexOfHouse)) {
          _result.house = null;
        } else {
          _result.house = _cursor.getString(_cursorIndexOfHouse);
        }
        if (_cursor.isNull(_cursorIndexOfHouseLetter)) {
          _result.houseLetter = null;
        } else {
          _result.houseLetter = _cursor.getString(_cursorIndexOfHouseLetter);
        }
        if (_cursor.isNull(_cursorIndexOfBlock)) {
          _result.block = null;
        } else {
          _result.block = _cursor.getString(_cursorIndexOfBlock);
        }
        if (_cursor.isNull(_cursorIndexOfBlockLetter)) {
          _result.blockLetter = null;
        } else {
          _result.blockLetter = _cursor.getString(_cursorIndexOfBlockLetter);
        }
        if (_cursor.isNull(_cursorIndexOfAppartments)) {
          _result.appartments = null;
        } else {
          _result.appartments = _cursor.getString(_cursorIndexOfAppartments);
        }
        if (_cursor.isNull(_cursorIndexOfPlace)) {
          _result.place = null;
        } else {
          _result.place = _cursor.getString(_cursorIndexOfPlace);
        }
      } else {
        // No row gives null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Reads the first row into a ContractModel: four nullable text fields and one integer.
   */
  @Override
  public OutletInfoModel.ContractModel getOutletInfoContractModel(String amjSql) {
    // Placeholder guard before the query.
    if ((amjSql.matches(".*:[A-Za-z]\\w+:.*"))) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final String _sql = amjSql;
    final Cursor _cursor = com.solroren.dbProviders.MainDbProvider.query(_sql);
    try {
      final OutletInfoModel.ContractModel _result;
      if (_cursor.moveToFirst()) {
        final String[] _columnNames = _cursor.getColumnNames();
        final int _cursorIndexOfContractNumber = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "ContractNumber");
        final int _cursorIndexOfContractDate = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "ContractDate");
        final int _cursorIndexOfContractDateFinish = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "ContractDateFinish");
        final int _cursorIndexOfContractDateFinish2 = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "ContractDateFinish2");
        final int _cursorIndexOfContractFinishInDays = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "ContractFinishInDays");
        _result = new OutletInfoModel.ContractModel();
        // The contract dates stay as text exactly as the query returns them.
        if (_cursor.isNull(_cursorIndexOfContractNumber)) {
          _result.contractNumber = null;
        } else {
          _result.contractNumber = _cursor.getString(_cursorIndexOfContractNumber);
        }
        if (_cursor.isNull(_cursorIndexOfContractDate)) {
          _result.contractDate = null;
        } else {
          _result.contractDate = _cursor.getString(_cursorIndexOfContractDate);
        }
        if (_cursor.isNull(_cursorIndexOfContractDateFinish)) {
          _result.contractDateFinish = null;
        } else {
          _result.contractDateFinish = _cursor.getString(_cursorIndexOfContractDateFinish);
        }
        if (_cursor.isNull(_cursorIndexOfContractDateFinish2)) {
          _result.contractDateFinish2 = null;
        } else {
          _result.contractDateFinish2 = _cursor.getString(_cursorIndexOfContractDateFinish2);
        }
        // The day count is a primitive int with no null check, unlike the dates above.
        _result.contractFinishInDays = _cursor.getInt(_cursorIndexOfContractFinishInDays);
      } else {
        // No row gives null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Reads the single "Comment" column of the first row into a CommentsModel, or returns null when
   * there is no row.
   */
  @Override
  public OutletInfoModel.CommentsModel getOutletInfoCommentsModel(String amjSql) {
    // Placeholder guard before the query.
    if ((amjSql.matches(".*:[A-Za-z]\\w+:.*"))) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final String _sql = amjSql;
    final Cursor _cursor = com.solroren.dbProviders.MainDbProvider.query(_sql);
    try {
      final OutletInfoModel.CommentsModel _result;
      if (_cursor.moveToFirst()) {
        final String[] _columnNames = _cursor.getColumnNames();
        final int _cursorIndexOfComment = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "Comment");
        _result = new OutletInfoModel.CommentsModel();
        // A row whose comment is NULL still gives a model, with comment set to null. That is
        // different from the no-row case, which gives null for the whole model.
        if (_cursor.isNull(_cursorIndexOfComment)) {
          _result.comment = null;
        } else {
          _result.comment = _cursor.getString(_cursorIndexOfComment);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Maps every row of caller-built SQL to a LicenseModel and returns them in the query's order.
   */
  @Override
  public List<OutletInfoModel.LicenseModel> getOutletInfoLicenseModels(String amjSql) {
    // Placeholder guard before the query.
    if ((amjSql.matches(".*:[A-Za-z]\\w+:.*"))) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final String _sql = amjSql;
    final Cursor _cursor = com.solroren.dbProviders.MainDbProvider.query(_sql);
    try {
      final List<OutletInfoModel.LicenseModel> _result = new ArrayList<>();
      final String[] _columnNames = _cursor.getColumnNames();
      // Indices are looked up once before the loop and used for every row.
      final int _cursorIndexOfLicenseTypeCode = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "LicenseTypeCode");
      final int _cursorIndexOfLicenseNumber = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "LicenseNumber");
      final int _cursorIndexOfStartDate = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "StartDate");
      final int _cursorIndexOfEndDate = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "EndDate");
      final int _cursorIndexOfIsFuture = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "IsFuture");
      final int _cursorIndexOfIsPast = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "IsPast");
      final int _cursorIndexOfExpirationDays = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "ExpirationDays");
      while(_cursor.moveToNext()) {
        final OutletInfoModel.LicenseModel _item = new OutletInfoModel.LicenseModel();
        // The type code and number are text and keep NULL as null.
        if (_cursor.isNull(_cursorIndexOfLicenseTypeCode)) {
          _item.licenseTypeCode = null;
        } else {
          _item.licenseTypeCode = _cursor.getString(_cursorIndexOfLicenseTypeCode);
        }
        if (_cursor.isNull(_cursorIndexOfLicenseNumber)) {
          _item.licenseNumber = null;
        } else {
          _item.licenseNumber = _cursor.getString(_cursorIndexOfLicenseNumber);
        }
        // Start and end dates are read as doubles, not as text like the dates in other models, so
        // the query must return numeric values for them.
        _item.startDate = _cursor.getDouble(_cursorIndexOfStartDate);
        _item.endDate = _cursor.getDouble(_cursorIndexOfEndDate);
        final long _tmp;
        _tmp = _cursor.getLong(_cursorIndexOfIsFuture);
        // isFuture and isPast are read separately with the non-zero rule, and nothing here stops
        // both from being true.
        _item.isFuture = _tmp != 0;
        final long _tmp_1;
        _tmp_1 = _cursor.getLong(_cursorIndexOfIsPast);
        _item.isPast = _tmp_1 != 0;
        // The days until expiration are a primitive int with no null check.
        _item.expirationDays = _cursor.getInt(_cursorIndexOfExpirationDays);
        _result.add(_item);
      }
      // The list is read-only, and empty when the query matched no licenses.
      return Collections.unmodifiableList(_result);
    } finally {
      // Closes the cursor after the list is built, or when mapping throws.
      _cursor.close();
    }
  }
}
