/*
 * Runs caller-supplied SQL through MainDbProvider and copies each result column, looked up by
 * name, into request and spinner models. Every method follows the same order: reject SQL that
 * still holds an unfilled :Name: placeholder, open a cursor, resolve column indexes from the
 * cursor's column names, then map rows. The list methods map every row into an unmodifiable list.
 * getOutletRequestModel and getContragentRequestModel read only the first row and return null when
 * there is none. No state is kept between calls, and try-with-resources closes each cursor before
 * the method returns, including when a read throws.
 */
package com.solroren.dbProviders.mainDb.SWE.ol_ca_requests;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Visible only inside this package and cannot be subclassed; it declares no fields, so one
 * instance carries no data from one query to the next.
 */
final class RequestsDao_Impl extends RequestsDao {
  /**
   * Maps every row of the query into a RequestModel, in the order the cursor returns them; an
   * empty result gives an empty list, never null.
   */
  @Override
  public List<RequestModel> getRequestList(final String sql) {
    // matches() must cover the whole string, so any substring of the form colon, letter, one or
    // more word characters, colon fails the call before a cursor is opened. For example "WHERE
    // RequestID = :RequestID:" throws, while ":a:" passes because the name needs at least two
    // characters. A null sql throws NullPointerException here.
    if (sql.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
    // try-with-resources closes the cursor on every exit, including when a column read below
    // throws partway through the rows.
    try (Cursor cursor = MainDbProvider.query(sql)) {
      final List<RequestModel> result = new ArrayList<RequestModel>();
      // Indexes are resolved once from the column names rather than per row, so the query must
      // expose its columns under exactly these names, using aliases if the table names differ.
      String[] columnNames = cursor.getColumnNames();
      final int columnRequestId = MainDbProvider.getColumnIndex(columnNames, "RequestID");
      final int columnName = MainDbProvider.getColumnIndex(columnNames, "Name");
      final int columnAddress = MainDbProvider.getColumnIndex(columnNames, "Address");
      final int columnCreateRequest = MainDbProvider.getColumnIndex(columnNames, "IsCreateRequest");
      final int columnRequestStatus = MainDbProvider.getColumnIndex(columnNames, "RequestStatus");
      final int columnRequestDate = MainDbProvider.getColumnIndex(columnNames, "RequestDate");
      // moveToNext starts before the first row, so the loop visits each row once and does nothing
      // for an empty cursor.
      while (cursor.moveToNext()) {
        final RequestModel _item = new RequestModel();
        // Nullable text columns check isNull before getString, so an SQL NULL stays null in the
        // model instead of going through a string read.
        if (cursor.isNull(columnRequestId)) {
          _item.requestId = null;
        }
        else {
          _item.requestId = cursor.getString(columnRequestId);
        }
        if (cursor.isNull(columnName)) {
          _item.name = null;
        }
        else {
          _item.name = cursor.getString(columnName);
        }
        if (cursor.isNull(columnAddress)) {
          _item.address = null;
        }
        else {
          _item.address = cursor.getString(columnAddress);
        }
        if (cursor.isNull(columnCreateRequest)) {
          _item.createRequest = null;
        }
        else {
          // Any nonzero stored value counts as true: 1 and -1 both give true and 0 gives false.
          // NULL is kept apart as null by the branch above, so createRequest has three states.
          _item.createRequest = cursor.getLong(columnCreateRequest) != 0L;
        }
        // Unlike the other columns, RequestStatus is read with getInt without an isNull check, so
        // this code never stores null in requestStatus.
        _item.requestStatus = cursor.getInt(columnRequestStatus);
        if (cursor.isNull(columnRequestDate)) {
          _item.requestDate = null;
        }
        else {
          _item.requestDate = cursor.getString(columnRequestDate);
        }
        result.add(_item);
      }
      // The wrapper stops callers from adding or removing items; the RequestModel objects inside
      // are the same instances built above and can still be changed.
      return Collections.unmodifiableList(result);
    }
  }

  @Override
  public OutletRequestModel getOutletRequestModel(final String sql) {
    // Same placeholder guard as getRequestList; it runs before MainDbProvider.query, so a rejected
    // query never reaches the database.
    if (sql.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
    try (Cursor cursor = MainDbProvider.query(sql)) {
      final OutletRequestModel _result;
      // Column indexes are resolved only after moveToFirst succeeds, so an empty result skips all
      // lookups and goes straight to the null branch.
      if (cursor.moveToFirst()) {
        final String[] columnNames = cursor.getColumnNames();
        final int columnRequestId = MainDbProvider.getColumnIndex(columnNames, "RequestID");
        final int columnCreateRequest = MainDbProvider.getColumnIndex(columnNames, "IsCreateRequest");
        final int columnPCompZkpo = MainDbProvider.getColumnIndex(columnNames, "PComp_ZKPO");
        final int columnOlTradingName = MainDbProvider.getColumnIndex(columnNames, "OLTradingName");
        final int columnNeedSecondLevelValidation = MainDbProvider.getColumnIndex(columnNames, "NeedSecondLevelValidation");
        final int columnOldCode = MainDbProvider.getColumnIndex(columnNames, "OLD_CODE");
        final int columnOlDeliveryAddress = MainDbProvider.getColumnIndex(columnNames, "OLDeliveryAddress");
        final int columnSalesType = MainDbProvider.getColumnIndex(columnNames, "SalesType");
        final int columnDeliveryType = MainDbProvider.getColumnIndex(columnNames, "DeliveryType");
        final int columnSalesChannelId = MainDbProvider.getColumnIndex(columnNames, "SalesChannel_ID");
        final int columnOlSubTypeId = MainDbProvider.getColumnIndex(columnNames, "OLSubType_id");
        final int columnSeasonProjectCode = MainDbProvider.getColumnIndex(columnNames, "SeasonProjectCode");
        final int columnPurchaseVolume = MainDbProvider.getColumnIndex(columnNames, "PurchaseVolume");
        final int columnDimension = MainDbProvider.getColumnIndex(columnNames, "Dimension");
        final int columnKladrId = MainDbProvider.getColumnIndex(columnNames, "KLADR_ID");
        final int columnHouse = MainDbProvider.getColumnIndex(columnNames, "House");
        final int columnPlace = MainDbProvider.getColumnIndex(columnNames, "Place");
        final int columnBlock = MainDbProvider.getColumnIndex(columnNames, "Block");
        final int columnOlAddress = MainDbProvider.getColumnIndex(columnNames, "OLAddress");
        final int columnGeographyID = MainDbProvider.getColumnIndex(columnNames, "GeographyID");
        final int columnNewGeographyId = MainDbProvider.getColumnIndex(columnNames, "NewGeographyID");
        final int columnLatitude = MainDbProvider.getColumnIndex(columnNames, "Latitude");
        final int columnLongitude = MainDbProvider.getColumnIndex(columnNames, "Longitude");
        final int columnLprSurname = MainDbProvider.getColumnIndex(columnNames, "LPRSurname");
        final int columnLprName = MainDbProvider.getColumnIndex(columnNames, "LPRName");
        final int columnLprPatronymic = MainDbProvider.getColumnIndex(columnNames, "LPRPatronymic");
        final int columnLprPhone = MainDbProvider.getColumnIndex(columnNames, "LPRPhone");
        final int columnCaRequestId = MainDbProvider.getColumnIndex(columnNames, "CaRequestId");
        final int columnStatus = MainDbProvider.getColumnIndex(columnNames, "Status");
        // The model is created only when a row exists; _result is final and is assigned exactly
        // once on each branch, which the compiler enforces.
        _result = new OutletRequestModel();
        if (cursor.isNull(columnRequestId)) {
          _result.mRequestId = null;
        }
        else {
          _result.mRequestId = cursor.getString(columnRequestId);
        }
        // IsCreateRequest, and NeedSecondLevelValidation below, are read as flags without an
        // isNull check, so here they always end up true or false; a stored 2 gives true just as 1
        // does.
        _result.mIsCreateRequest = cursor.getLong(columnCreateRequest) != 0L;
        if (cursor.isNull(columnPCompZkpo)) {
          _result.mPComp_ZKPO = null;
        }
        else {
          _result.mPComp_ZKPO = cursor.getString(columnPCompZkpo);
        }
        if (cursor.isNull(columnOlTradingName)) {
          _result.mOLTradingName = null;
        }
        else {
          _result.mOLTradingName = cursor.getString(columnOlTradingName);
        }
        _result.mNeedSecondLevelValidation = cursor.getLong(columnNeedSecondLevelValidation) != 0L;
        if (cursor.isNull(columnOldCode)) {
          _result.mOLD_CODE = null;
        }
        else {
          _result.mOLD_CODE = cursor.getString(columnOldCode);
        }
        if (cursor.isNull(columnOlDeliveryAddress)) {
          _result.mOLDeliveryAddress = null;
        }
        else {
          _result.mOLDeliveryAddress = cursor.getString(columnOlDeliveryAddress);
        }
        // These five integer codes, like mKLADR_ID and mStatus further down, are read with getInt
        // and no null check, so this method never gives them null.
        _result.mSalesType = cursor.getInt(columnSalesType);
        _result.mDeliveryType = cursor.getInt(columnDeliveryType);
        _result.mSalesChannel_ID = cursor.getInt(columnSalesChannelId);
        _result.mOLSubType_id = cursor.getInt(columnOlSubTypeId);
        _result.mSeasonProjectCode = cursor.getInt(columnSeasonProjectCode);
        // PurchaseVolume and Dimension go through getString, not a numeric getter, so the model
        // holds them as text.
        if (cursor.isNull(columnPurchaseVolume)) {
          _result.mPurchaseVolume = null;
        }
        else {
          _result.mPurchaseVolume = cursor.getString(columnPurchaseVolume);
        }
        if (cursor.isNull(columnDimension)) {
          _result.mDimension = null;
        }
        else {
          _result.mDimension = cursor.getString(columnDimension);
        }
        _result.mKLADR_ID = cursor.getInt(columnKladrId);
        if (cursor.isNull(columnHouse)) {
          _result.mHouse = null;
        }
        else {
          _result.mHouse = cursor.getString(columnHouse);
        }
        if (cursor.isNull(columnPlace)) {
          _result.mPlace = null;
        }
        else {
          _result.mPlace = cursor.getString(columnPlace);
        }
        if (cursor.isNull(columnBlock)) {
          _result.mBlock = null;
        }
        else {
          _result.mBlock = cursor.getString(columnBlock);
        }
        if (cursor.isNull(columnOlAddress)) {
          _result.mOLAddress = null;
        }
        else {
          _result.mOLAddress = cursor.getString(columnOlAddress);
        }
        if (cursor.isNull(columnGeographyID)) {
          _result.mGeographyID = null;
        }
        else {
          _result.mGeographyID = cursor.getString(columnGeographyID);
        }
        if (cursor.isNull(columnNewGeographyId)) {
          _result.mNewGeographyID = null;
        }
        else {
          _result.mNewGeographyID = cursor.getString(columnNewGeographyId);
        }
        // Coordinates use getDouble only after the null check, so a missing Latitude or Longitude
        // stays null rather than becoming a number. Each is checked on its own, so one can be null
        // while the other holds a value.
        if (cursor.isNull(columnLatitude)) {
          _result.mLatitude = null;
        }
        else {
          _result.mLatitude = cursor.getDouble(columnLatitude);
        }
        if (cursor.isNull(columnLongitude)) {
          _result.mLongitude = null;
        }
        else {
          _result.mLongitude = cursor.getDouble(columnLongitude);
        }
        if (cursor.isNull(columnLprSurname)) {
          _result.mLPRSurname = null;
        }
        else {
          _result.mLPRSurname = cursor.getString(columnLprSurname);
        }
        if (cursor.isNull(columnLprName)) {
          _result.mLPRName = null;
        }
        else {
          _result.mLPRName = cursor.getString(columnLprName);
        }
        if (cursor.isNull(columnLprPatronymic)) {
          _result.mLPRPatronymic = null;
        }
        else {
          _result.mLPRPatronymic = cursor.getString(columnLprPatronymic);
        }
        if (cursor.isNull(columnLprPhone)) {
          _result.mLPRPhone = null;
        }
        else {
          _result.mLPRPhone = cursor.getString(columnLprPhone);
        }
        if (cursor.isNull(columnCaRequestId)) {
          _result.mCaRequestId = null;
        }
        else {
          _result.mCaRequestId = cursor.getString(columnCaRequestId);
        }
        // Status closes the row with a plain getInt, like the other numeric codes read without
        // null checks.
        _result.mStatus = cursor.getInt(columnStatus);
      }
      else {
        // When there is no row, callers receive null and must check for it before using the
        // result.
        _result = null;
      }
      return _result;
    }
  }

  @Override
  public List<RequestDocumentModel> getRequestDocumentModelList(final String sql) {
    if (sql.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
    try (Cursor cursor = MainDbProvider.query(sql)) {
      final List<RequestDocumentModel> result = new ArrayList<RequestDocumentModel>();
      String[] columnNames = cursor.getColumnNames();
      final int columnDocId = MainDbProvider.getColumnIndex(columnNames, "Doc_id");
      final int columnDocName = MainDbProvider.getColumnIndex(columnNames, "Doc_Name");
      final int columnHasContent = MainDbProvider.getColumnIndex(columnNames, "HasContent");
      final int columnOkToSave = MainDbProvider.getColumnIndex(columnNames, "OkToSave");
      while(cursor.moveToNext()) {
        final RequestDocumentModel _item = new RequestDocumentModel();
        // Doc_id is read with getInt directly, so this code never sets the item's id to null.
        _item.Doc_id = cursor.getInt(columnDocId);
        if (cursor.isNull(columnDocName)) {
          _item.Doc_Name = null;
        }
        else {
          _item.Doc_Name = cursor.getString(columnDocName);
        }
        // Both flags use the nonzero rule: 0 gives false and any other stored number gives true.
        _item.HasContent = cursor.getLong(columnHasContent) != 0L;
        _item.OkToSave = cursor.getLong(columnOkToSave) != 0L;
        result.add(_item);
      }
      // Unmodifiable, like the other lists; an empty cursor returns an empty list.
      return Collections.unmodifiableList(result);
    }
  }

  @Override
  public List<SpinnerItemModel> getSalesTypeList(final String sql) {
    if (sql.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
    try (Cursor cursor = MainDbProvider.query(sql)) {
      final List<SpinnerItemModel> result = new ArrayList<SpinnerItemModel>();
      String[] columnNames = cursor.getColumnNames();
      // Both spinner columns are looked up under these fixed names, so a query selecting
      // differently named columns must rename them with AS ColumnId and AS ColumnName.
      final int columnId = MainDbProvider.getColumnIndex(columnNames, "ColumnId");
      final int columnName = MainDbProvider.getColumnIndex(columnNames, "ColumnName");
      while (cursor.moveToNext()) {
        final SpinnerItemModel _item = new SpinnerItemModel();
        // The id is kept as text, and both fields stay null for NULL cells, so a spinner entry may
        // have no id or no label.
        if (cursor.isNull(columnId)) {
          _item.mId = null;
        }
        else {
          _item.mId = cursor.getString(columnId);
        }
        if (cursor.isNull(columnName)) {
          _item.mName = null;
        }
        else {
          _item.mName = cursor.getString(columnName);
        }
        result.add(_item);
      }
      // No sorting happens here, so the spinner order is whatever order the query returns.
      return Collections.unmodifiableList(result);
    }
  }

  @Override
  public List<SpinnerItemModel> getDeliveryTypeList(final String sql) {
    // A placeholder token left anywhere in the SQL throws IllegalArgumentException before any
    // query is made.
    if (sql.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
    try (Cursor cursor = MainDbProvider.query(sql)) {
      final List<SpinnerItemModel> result = new ArrayList<SpinnerItemModel>();
      String[] columnNames = cursor.getColumnNames();
      final int columnId = MainDbProvider.getColumnIndex(columnNames, "ColumnId");
      final int columnName = MainDbProvider.getColumnIndex(columnNames, "ColumnName");
      // One SpinnerItemModel is added per row, so zero rows give an empty list.
      while (cursor.moveToNext()) {
        final SpinnerItemModel _item = new SpinnerItemModel();
        if (cursor.isNull(columnId)) {
          _item.mId = null;
        }
        else {
          _item.mId = cursor.getString(columnId);
        }
        if (cursor.isNull(columnName)) {
          _item.mName = null;
        }
        else {
          _item.mName = cursor.getString(columnName);
        }
        result.add(_item);
      }
      return Collections.unmodifiableList(result);
    }
  }

  @Override
  public List<SpinnerItemModel> getOutletSalesChannelList(final String sql) {
    if (sql.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
    // The cursor is closed when this block exits, whether by return or by exception.
    try (Cursor cursor = MainDbProvider.query(sql)) {
      final List<SpinnerItemModel> result = new ArrayList<SpinnerItemModel>();
      String[] columnNames = cursor.getColumnNames();
      final int columnId = MainDbProvider.getColumnIndex(columnNames, "ColumnId");
      final int columnName = MainDbProvider.getColumnIndex(columnNames, "ColumnName");
      while (cursor.moveToNext()) {
        final SpinnerItemModel _item = new SpinnerItemModel();
        // A null id or label is kept as null, not replaced with an empty string.
        if (cursor.isNull(columnId)) {
          _item.mId = null;
        }
        else {
          _item.mId = cursor.getString(columnId);
        }
        if (cursor.isNull(columnName)) {
          _item.mName = null;
        }
        else {
          _item.mName = cursor.getString(columnName);
        }
        result.add(_item);
      }
      return Collections.unmodifiableList(result);
    }
  }

  @Override
  public List<SpinnerItemModel> getContragentSalesChannelList(final String sql) {
    if (sql.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
    try (Cursor cursor = MainDbProvider.query(sql)) {
      final List<SpinnerItemModel> result = new ArrayList<SpinnerItemModel>();
      String[] columnNames = cursor.getColumnNames();
      final int columnId = MainDbProvider.getColumnIndex(columnNames, "ColumnId");
      final int columnName = MainDbProvider.getColumnIndex(columnNames, "ColumnName");
      while (cursor.moveToNext()) {
        final SpinnerItemModel _item = new SpinnerItemModel();
        if (cursor.isNull(columnId)) {
          _item.mId = null;
        }
        else {
          _item.mId = cursor.getString(columnId);
        }
        if (cursor.isNull(columnName)) {
          _item.mName = null;
        }
        else {
          _item.mName = cursor.getString(columnName);
        }
        result.add(_item);
      }
      return Collections.unmodifiableList(result);
    }
  }

  @Override
  public List<SpinnerItemModel> getOLSubTypeList(final String sql) {
    // The whole sql string is checked, so the token is caught whether it sits at the start, in the
    // middle or at the end.
    if (sql.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
    try (Cursor cursor = MainDbProvider.query(sql)) {
      final List<SpinnerItemModel> result = new ArrayList<SpinnerItemModel>();
      String[] columnNames = cursor.getColumnNames();
      final int columnId = MainDbProvider.getColumnIndex(columnNames, "ColumnId");
      final int columnName = MainDbProvider.getColumnIndex(columnNames, "ColumnName");
      while (cursor.moveToNext()) {
        final SpinnerItemModel _item = new SpinnerItemModel();
        if (cursor.isNull(columnId)) {
          _item.mId = null;
        }
        else {
          _item.mId = cursor.getString(columnId);
        }
        if (cursor.isNull(columnName)) {
          _item.mName = null;
        }
        else {
          _item.mName = cursor.getString(columnName);
        }
        result.add(_item);
      }
      return Collections.unmodifiableList(result);
    }
  }

  @Override
  public List<SpinnerItemModel> getSeasonProjectCodeList(final String sql) {
    if (sql.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
    try (Cursor cursor = MainDbProvider.query(sql)) {
      final List<SpinnerItemModel> result = new ArrayList<SpinnerItemModel>();
      String[] columnNames = cursor.getColumnNames();
      final int columnId = MainDbProvider.getColumnIndex(columnNames, "ColumnId");
      final int columnName = MainDbProvider.getColumnIndex(columnNames, "ColumnName");
      while (cursor.moveToNext()) {
        final SpinnerItemModel _item = new SpinnerItemModel();
        if (cursor.isNull(columnId)) {
          _item.mId = null;
        }
        else {
          _item.mId = cursor.getString(columnId);
        }
        if (cursor.isNull(columnName)) {
          _item.mName = null;
        }
        else {
          _item.mName = cursor.getString(columnName);
        }
        result.add(_item);
      }
      return Collections.unmodifiableList(result);
    }
  }

  @Override
  public List<SpinnerItemModel> getGeographyList(final String sql) {
    if (sql.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
    try (Cursor cursor = MainDbProvider.query(sql)) {
      final List<SpinnerItemModel> result = new ArrayList<SpinnerItemModel>();
      String[] columnNames = cursor.getColumnNames();
      final int columnId = MainDbProvider.getColumnIndex(columnNames, "ColumnId");
      final int columnName = MainDbProvider.getColumnIndex(columnNames, "ColumnName");
      while (cursor.moveToNext()) {
        final SpinnerItemModel _item = new SpinnerItemModel();
        if (cursor.isNull(columnId)) {
          _item.mId = null;
        }
        else {
          _item.mId = cursor.getString(columnId);
        }
        if (cursor.isNull(columnName)) {
          _item.mName = null;
        }
        else {
          _item.mName = cursor.getString(columnName);
        }
        result.add(_item);
      }
      return Collections.unmodifiableList(result);
    }
  }

  @Override
  public List<SpinnerItemModel> getLicenseTypeList(final String sql) {
    if (sql.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
    try (Cursor cursor = MainDbProvider.query(sql)) {
      final List<SpinnerItemModel> result = new ArrayList<SpinnerItemModel>();
      String[] columnNames = cursor.getColumnNames();
      final int columnId = MainDbProvider.getColumnIndex(columnNames, "ColumnId");
      final int columnName = MainDbProvider.getColumnIndex(columnNames, "ColumnName");
      while (cursor.moveToNext()) {
        final SpinnerItemModel _item = new SpinnerItemModel();
        if (cursor.isNull(columnId)) {
          _item.mId = null;
        }
        else {
          _item.mId = cursor.getString(columnId);
        }
        if (cursor.isNull(columnName)) {
          _item.mName = null;
        }
        else {
          _item.mName = cursor.getString(columnName);
        }
        result.add(_item);
      }
      return Collections.unmodifiableList(result);
    }
  }

  @Override
  public List<SpinnerItemModel> getLicenseKindList(final String sql) {
    if (sql.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
    try (Cursor cursor = MainDbProvider.query(sql)) {
      final List<SpinnerItemModel> result = new ArrayList<SpinnerItemModel>();
      String[] columnNames = cursor.getColumnNames();
      final int columnId = MainDbProvider.getColumnIndex(columnNames, "ColumnId");
      final int columnName = MainDbProvider.getColumnIndex(columnNames, "ColumnName");
      while (cursor.moveToNext()) {
        final SpinnerItemModel _item = new SpinnerItemModel();
        if (cursor.isNull(columnId)) {
          _item.mId = null;
        }
        else {
          _item.mId = cursor.getString(columnId);
        }
        if (cursor.isNull(columnName)) {
          _item.mName = null;
        }
        else {
          _item.mName = cursor.getString(columnName);
        }
        result.add(_item);
      }
      return Collections.unmodifiableList(result);
    }
  }

  @Override
  public List<SpinnerItemModel> getNetworkTypeList(final String sql) {
    if (sql.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
    try (Cursor cursor = MainDbProvider.query(sql)) {
      final List<SpinnerItemModel> result = new ArrayList<SpinnerItemModel>();
      String[] columnNames = cursor.getColumnNames();
      final int columnId = MainDbProvider.getColumnIndex(columnNames, "ColumnId");
      final int columnName = MainDbProvider.getColumnIndex(columnNames, "ColumnName");
      while (cursor.moveToNext()) {
        final SpinnerItemModel _item = new SpinnerItemModel();
        if (cursor.isNull(columnId)) {
          _item.mId = null;
        }
        else {
          _item.mId = cursor.getString(columnId);
        }
        if (cursor.isNull(columnName)) {
          _item.mName = null;
        }
        else {
          _item.mName = cursor.getString(columnName);
        }
        result.add(_item);
      }
      return Collections.unmodifiableList(result);
    }
  }

  @Override
  public ContragentRequestModel getContragentRequestModel(final String sql) {
    if (sql.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
    try (Cursor cursor = MainDbProvider.query(sql)) {
      final ContragentRequestModel _result;
      if (cursor.moveToFirst()) {
        final String[] columnNames = cursor.getColumnNames();
        final int columnRequestId = MainDbProvider.getColumnIndex(columnNames, "RequestID");
        final int columnIsCreateRequest = MainDbProvider.getColumnIndex(columnNames, "IsCreateRequest");
        final int columnContractorTypeCode = MainDbProvider.getColumnIndex(columnNames, "ContractorTypeCode");
        final int columnZkpo = MainDbProvider.getColumnIndex(columnNames, "ZKPO");
        final int columnIpn = MainDbProvider.getColumnIndex(columnNames, "IPN");
        final int columnShortName = MainDbProvider.getColumnIndex(columnNames, "ShortName");
        final int columnFullName = MainDbProvider.getColumnIndex(columnNames, "FullName");
        final int columnNeedSecondLevelValidation = MainDbProvider.getColumnIndex(columnNames, "NeedSecondLevelValidation");
        final int columnOldZkpo = MainDbProvider.getColumnIndex(columnNames, "Old_ZKPO");
        final int columnIsKa = MainDbProvider.getColumnIndex(columnNames, "IsKA");
        final int columnSalesChannelId = MainDbProvider.getColumnIndex(columnNames, "SalesChannel_ID");
        final int columnHasHolding = MainDbProvider.getColumnIndex(columnNames, "HasHolding");
        final int columnIsNewHolding = MainDbProvider.getColumnIndex(columnNames, "IsNewHolding");
        final int columnNetworkId = MainDbProvider.getColumnIndex(columnNames, "Network_ID");
        final int columnNetworkTypeId = MainDbProvider.getColumnIndex(columnNames, "NetworkType_Id");
        final int columnNetworkType2Id = MainDbProvider.getColumnIndex(columnNames, "NetworkType2_Id");
        final int columnAdditionalInfo = MainDbProvider.getColumnIndex(columnNames, "AdditionalInfo");
        final int columnPhone = MainDbProvider.getColumnIndex(columnNames, "Phone");
        final int columnEmail = MainDbProvider.getColumnIndex(columnNames, "Email");
        final int columnKladrId = MainDbProvider.getColumnIndex(columnNames, "KLADR_ID");
        final int columnHouse = MainDbProvider.getColumnIndex(columnNames, "House");
        final int columnPlace = MainDbProvider.getColumnIndex(columnNames, "Place");
        final int columnBlock = MainDbProvider.getColumnIndex(columnNames, "Block");
        final int columnIban = MainDbProvider.getColumnIndex(columnNames, "IBAN");
        final int columnAssignment = MainDbProvider.getColumnIndex(columnNames, "Assignment");
        final int columnGeographyId = MainDbProvider.getColumnIndex(columnNames, "GeographyID");
        final int columnStatus = MainDbProvider.getColumnIndex(columnNames, "Status");
        _result = new ContragentRequestModel();
        if (cursor.isNull(columnRequestId)) {
          _result.mRequestId = null;
        }
        else {
          _result.mRequestId = cursor.getString(columnRequestId);
        }
        // IsCreateRequest and ContractorTypeCode are both turned into booleans by the nonzero
        // rule, so a ContractorTypeCode stored as 0 gives false and any other code, such as 2,
        // gives true.
        _result.mIsCreateRequest = cursor.getLong(columnIsCreateRequest) != 0L;
        _result.ContractorTypeCode = cursor.getLong(columnContractorTypeCode) != 0L;
        if (cursor.isNull(columnZkpo)) {
          _result.ZKPO = null;
        }
        else {
          _result.ZKPO = cursor.getString(columnZkpo);
        }
        if (cursor.isNull(columnIpn)) {
          _result.IPN = null;
        }
        else {
          _result.IPN = cursor.getString(columnIpn);
        }
        if (cursor.isNull(columnShortName)) {
          _result.ShortName = null;
        }
        else {
          _result.ShortName = cursor.getString(columnShortName);
        }
        if (cursor.isNull(columnFullName)) {
          _result.FullName = null;
        }
        else {
          _result.FullName = cursor.getString(columnFullName);
        }
        _result.NeedSecondLevelValidation = cursor.getLong(columnNeedSecondLevelValidation) != 0L;
        if (cursor.isNull(columnOldZkpo)) {
          _result.Old_ZKPO = null;
        }
        else {
          _result.Old_ZKPO = cursor.getString(columnOldZkpo);
        }
        // IsKA, HasHolding and IsNewHolding follow the same nonzero rule and never become null
        // here.
        _result.IsKA = cursor.getLong(columnIsKa) != 0L;
        // SalesChannel_ID, NetworkType_Id, NetworkType2_Id, KLADR_ID and Status are all read with
        // getInt and no null check.
        _result.SalesChannel_ID = cursor.getInt(columnSalesChannelId);
        _result.HasHolding = cursor.getLong(columnHasHolding) != 0L;
        _result.IsNewHolding = cursor.getLong(columnIsNewHolding) != 0L;
        // Network_ID, unlike the two network type ids, is read as text and keeps NULL as null.
        if (cursor.isNull(columnNetworkId)) {
          _result.Network_ID = null;
        }
        else {
          _result.Network_ID = cursor.getString(columnNetworkId);
        }
        _result.NetworkType_Id = cursor.getInt(columnNetworkTypeId);
        _result.NetworkType2_Id = cursor.getInt(columnNetworkType2Id);
        if (cursor.isNull(columnAdditionalInfo)) {
          _result.AdditionalInfo = null;
        }
        else {
          _result.AdditionalInfo = cursor.getString(columnAdditionalInfo);
        }
        if (cursor.isNull(columnPhone)) {
          _result.Phone = null;
        }
        else {
          _result.Phone = cursor.getString(columnPhone);
        }
        if (cursor.isNull(columnEmail)) {
          _result.Email = null;
        }
        else {
          _result.Email = cursor.getString(columnEmail);
        }
        _result.KLADR_ID = cursor.getInt(columnKladrId);
        if (cursor.isNull(columnHouse)) {
          _result.House = null;
        }
        else {
          _result.House = cursor.getString(columnHouse);
        }
        if (cursor.isNull(columnPlace)) {
          _result.Place = null;
        }
        else {
          _result.Place = cursor.getString(columnPlace);
        }
        if (cursor.isNull(columnBlock)) {
          _result.Block = null;
        }
        else {
          _result.Block = cursor.getString(columnBlock);
        }
        if (cursor.isNull(columnIban)) {
          _result.IBAN = null;
        }
        else {
          _result.IBAN = cursor.getString(columnIban);
        }
        // Assignment is a flag: 0 gives false and any other number gives true.
        _result.Assignment = cursor.getLong(columnAssignment) != 0L;
        if (cursor.isNull(columnGeographyId)) {
          _result.GeographyID = null;
        }
        else {
          _result.GeographyID = cursor.getString(columnGeographyId);
        }
        _result.mStatus = cursor.getInt(columnStatus);
      }
      else {
        // When no row matches, callers get null, not an empty model.
        _result = null;
      }
      return _result;
    }
  }
}
