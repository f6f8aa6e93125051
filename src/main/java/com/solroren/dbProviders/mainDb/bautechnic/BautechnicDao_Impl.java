/*
 * Runs SQL strings through MainDbProvider.query and copies each cursor row into a model object.
 * Column positions are looked up by name once, and each column is read with a null check for
 * nullable fields. Every method first rejects a string that still holds an unfilled :name: token.
 * List methods read every row into an unmodifiable list, and single-object methods read the first
 * row or return null; both close the cursor before returning. The employee ResultSet is the
 * exception: it keeps the cursor open and reads rows lazily, so its caller must close it.
 */
package com.solroren.dbProviders.mainDb.bautechnic;

import com.solroren.dbAnnotations.ResultSet;
import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Each override follows the same steps: check the SQL for leftover tokens, open a cursor, then
 * copy columns into new model instances. Nothing is cached between calls, so every call runs its
 * own query and builds fresh objects.
 */
final class BautechnicDao_Impl extends BautechnicDao {
  /**
   * Reads every row into a DeliveryModel, in cursor order, and returns them as a read-only list.
   * An empty result gives an empty list, never null.
   */
  @Override
  public List<DeliveryModel> getDeliveryModels(String sqlString) {
    // String.matches needs the whole string to match, so this fires when a colon, a letter, at
    // least one more word character and a colon appear. For example 'WHERE ID = :projectId:'
    // throws. A time literal such as '12:30:00' passes because the token must start with a letter,
    // and ':a:' passes because the pattern needs at least two characters between the colons. The
    // check runs before any query, so a rejected string does no database work.
    if (sqlString.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    // Try-with-resources closes the cursor when the block exits, including when a getter throws.
    // The returned list therefore holds only copied values and no reference to a live cursor.
    try(final android.database.Cursor _mainCursor = MainDbProvider.query(sqlString)) {
      final ArrayList<com.solroren.dbProviders.mainDb.bautechnic.DeliveryModel> _res = new ArrayList<DeliveryModel>();
      // Column positions are resolved once from the result's header and reused for every row, so
      // the loop does no name lookups per row.
      String[] columnNames = _mainCursor.getColumnNames();
      int idx_mCustomerID = MainDbProvider.getColumnIndex(columnNames, "CustomerID");
      int idx_mCustomerName = MainDbProvider.getColumnIndex(columnNames, "CustomerName");
      int idx_mObjectID = MainDbProvider.getColumnIndex(columnNames, "ObjectID");
      int idx_mObjectName = MainDbProvider.getColumnIndex(columnNames, "ObjectName");
      int idx_mProjectName = MainDbProvider.getColumnIndex(columnNames, "ProjectName");
      int idx_mProjectStage = MainDbProvider.getColumnIndex(columnNames, "ProjectStage");
      int idx_mBuyerID = MainDbProvider.getColumnIndex(columnNames, "BuyerID");
      int idx_mBuyerName = MainDbProvider.getColumnIndex(columnNames, "BuyerName");
      int idx_mProductID = MainDbProvider.getColumnIndex(columnNames, "ProductID");
      int idx_mProductName = MainDbProvider.getColumnIndex(columnNames, "ProductName");
      int idx_mQty = MainDbProvider.getColumnIndex(columnNames, "Qty");
      int idx_mDiscountProvided = MainDbProvider.getColumnIndex(columnNames, "DiscountProvided");
      int idx_mProductPrice = MainDbProvider.getColumnIndex(columnNames, "ProductPrice");
      int idx_mProductPriceMonthTo = MainDbProvider.getColumnIndex(columnNames, "ProductPriceMonthTo");
      int idx_mProductPriceYearTo = MainDbProvider.getColumnIndex(columnNames, "ProductPriceYearTo");
      
      // A freshly queried cursor sits before the first row, so the first moveToNext lands on row 0
      // and the loop ends after the last row. With zero rows the body never runs.
      while (_mainCursor.moveToNext()) {
        final com.solroren.dbProviders.mainDb.bautechnic.DeliveryModel _item;
        _item = new com.solroren.dbProviders.mainDb.bautechnic.DeliveryModel();
        // Nullable columns are tested with isNull first, so an SQL NULL becomes a Java null rather
        // than a default value from the getter.
        _item.mCustomerID = _mainCursor.isNull(idx_mCustomerID) ? null : _mainCursor.getString(idx_mCustomerID);
        _item.mCustomerName = _mainCursor.isNull(idx_mCustomerName) ? null : _mainCursor.getString(idx_mCustomerName);
        _item.mObjectID = _mainCursor.isNull(idx_mObjectID) ? null : _mainCursor.getString(idx_mObjectID);
        _item.mObjectName = _mainCursor.isNull(idx_mObjectName) ? null : _mainCursor.getString(idx_mObjectName);
        _item.mProjectName = _mainCursor.isNull(idx_mProjectName) ? null : _mainCursor.getString(idx_mProjectName);
        // ProjectStage is read as an int and stored boxed, so a NULL stage stays null instead of
        // becoming a number.
        _item.mProjectStage = _mainCursor.isNull(idx_mProjectStage) ? null : _mainCursor.getInt(idx_mProjectStage);
        _item.mBuyerID = _mainCursor.isNull(idx_mBuyerID) ? null : _mainCursor.getString(idx_mBuyerID);
        _item.mBuyerName = _mainCursor.isNull(idx_mBuyerName) ? null : _mainCursor.getString(idx_mBuyerName);
        _item.mProductID = _mainCursor.isNull(idx_mProductID) ? null : _mainCursor.getString(idx_mProductID);
        _item.mProductName = _mainCursor.isNull(idx_mProductName) ? null : _mainCursor.getString(idx_mProductName);
        // Qty, DiscountProvided and ProductPrice go through getString, so no parsing happens here
        // and the text is passed on as the database returns it.
        _item.mQty = _mainCursor.isNull(idx_mQty) ? null : _mainCursor.getString(idx_mQty);
        _item.mDiscountProvided = _mainCursor.isNull(idx_mDiscountProvided) ? null : _mainCursor.getString(idx_mDiscountProvided);
        _item.mProductPrice = _mainCursor.isNull(idx_mProductPrice) ? null : _mainCursor.getString(idx_mProductPrice);
        // The month and year bounds are separate Integer fields, so each may be null independently
        // of the other.
        _item.mProductPriceMonthTo = _mainCursor.isNull(idx_mProductPriceMonthTo) ? null : _mainCursor.getInt(idx_mProductPriceMonthTo);
        _item.mProductPriceYearTo = _mainCursor.isNull(idx_mProductPriceYearTo) ? null : _mainCursor.getInt(idx_mProductPriceYearTo);
        _res.add(_item);
      }
      // The unmodifiable view makes callers that try to add or remove entries get
      // UnsupportedOperationException. The backing list is local to this call, so nothing else can
      // change it.
      return Collections.unmodifiableList(_res);
    }
  }

  /**
   * Maps only the first row to a ProjectModel. Further rows are ignored, and an empty result
   * yields null.
   */
  @Override
  public ProjectModel getProjectModel(String sqlString) {
    if (sqlString.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    // _result is final and assigned in both branches inside the try, so it is definitely set by
    // the time the cursor is closed and can be returned after the block.
    final com.solroren.dbProviders.mainDb.bautechnic.ProjectModel _result;
    try(final android.database.Cursor _mainCursor = MainDbProvider.query(sqlString)) {
      // moveToFirst returns false on an empty result, which selects the null branch. Column
      // indices are resolved only when a row exists.
      if(_mainCursor.moveToFirst()) {
        String[] columnNames = _mainCursor.getColumnNames();
        int idx_mProjectID = MainDbProvider.getColumnIndex(columnNames, "ProjectID");
        int idx_mName = MainDbProvider.getColumnIndex(columnNames, "Name");
        int idx_mStage = MainDbProvider.getColumnIndex(columnNames, "Stage");
        int idx_mProjectTypeID = MainDbProvider.getColumnIndex(columnNames, "ProjectTypeID");
        int idx_mNetworkProgramID = MainDbProvider.getColumnIndex(columnNames, "NetworkProgramID");
        int idx_mInformation = MainDbProvider.getColumnIndex(columnNames, "Information");
        int idx_mURL = MainDbProvider.getColumnIndex(columnNames, "URL");
        
        _result = new com.solroren.dbProviders.mainDb.bautechnic.ProjectModel();
        _result.mProjectID = _mainCursor.isNull(idx_mProjectID) ? null : _mainCursor.getString(idx_mProjectID);
        _result.mName = _mainCursor.isNull(idx_mName) ? null : _mainCursor.getString(idx_mName);
        // Stage has no null check, so the field is always filled from getInt and never holds null
        // here. A NULL value is left to how the cursor's getInt converts it.
        _result.mStage = _mainCursor.getInt(idx_mStage);
        _result.mProjectTypeID = _mainCursor.isNull(idx_mProjectTypeID) ? null : _mainCursor.getString(idx_mProjectTypeID);
        _result.mNetworkProgramID = _mainCursor.isNull(idx_mNetworkProgramID) ? null : _mainCursor.getString(idx_mNetworkProgramID);
        _result.mInformation = _mainCursor.isNull(idx_mInformation) ? null : _mainCursor.getString(idx_mInformation);
        _result.mURL = _mainCursor.isNull(idx_mURL) ? null : _mainCursor.getString(idx_mURL);
      } else {
        _result = null;
      }
    }
    return _result;
  }

  /**
   * Same first-row-or-null shape as getProjectModel, mapped onto an OrganizationModel.
   */
  @Override
  public OrganizationModel getOrganizationModel(String sqlString) {
    if (sqlString.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final com.solroren.dbProviders.mainDb.bautechnic.OrganizationModel _result;
    try(final android.database.Cursor _mainCursor = MainDbProvider.query(sqlString)) {
      if(_mainCursor.moveToFirst()) {
        String[] columnNames = _mainCursor.getColumnNames();
        int idx_mOrganizationID = MainDbProvider.getColumnIndex(columnNames, "OrganizationID");
        int idx_mName = MainDbProvider.getColumnIndex(columnNames, "Name");
        int idx_mOrganizationTypeID = MainDbProvider.getColumnIndex(columnNames, "OrganizationTypeID");
        int idx_mHoldingID = MainDbProvider.getColumnIndex(columnNames, "HoldingID");
        int idx_mOrganizationRoleID = MainDbProvider.getColumnIndex(columnNames, "OrganizationRoleID");
        // The lookup uses the column name Profile, and its value is stored in mProfileID.
        int idx_mProfileID = MainDbProvider.getColumnIndex(columnNames, "Profile");
        int idx_mURL = MainDbProvider.getColumnIndex(columnNames, "URL");
        int idx_mInformation = MainDbProvider.getColumnIndex(columnNames, "Information");
        int idx_mSyncStatus = MainDbProvider.getColumnIndex(columnNames, "SyncStatus");
        
        _result = new com.solroren.dbProviders.mainDb.bautechnic.OrganizationModel();
        _result.mOrganizationID = _mainCursor.isNull(idx_mOrganizationID) ? null : _mainCursor.getString(idx_mOrganizationID);
        _result.mName = _mainCursor.isNull(idx_mName) ? null : _mainCursor.getString(idx_mName);
        _result.mOrganizationTypeID = _mainCursor.isNull(idx_mOrganizationTypeID) ? null : _mainCursor.getString(idx_mOrganizationTypeID);
        _result.mHoldingID = _mainCursor.isNull(idx_mHoldingID) ? null : _mainCursor.getString(idx_mHoldingID);
        _result.mOrganizationRoleID = _mainCursor.isNull(idx_mOrganizationRoleID) ? null : _mainCursor.getString(idx_mOrganizationRoleID);
        // Profile here and SyncStatus below are read without a null check, unlike the text fields,
        // so both always take whatever integer getInt gives.
        _result.mProfileID = _mainCursor.getInt(idx_mProfileID);
        _result.mURL = _mainCursor.isNull(idx_mURL) ? null : _mainCursor.getString(idx_mURL);
        _result.mInformation = _mainCursor.isNull(idx_mInformation) ? null : _mainCursor.getString(idx_mInformation);
        _result.mSyncStatus = _mainCursor.getInt(idx_mSyncStatus);
      } else {
        _result = null;
      }
    }
    return _result;
  }

  /**
   * Same first-row-or-null shape, mapped onto a DbObjectModel.
   */
  @Override
  public DbObjectModel getObjectModel(String sqlString) {
    if (sqlString.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final com.solroren.dbProviders.mainDb.bautechnic.DbObjectModel _result;
    try(final android.database.Cursor _mainCursor = MainDbProvider.query(sqlString)) {
      if(_mainCursor.moveToFirst()) {
        String[] columnNames = _mainCursor.getColumnNames();
        int idx_mBuildingID = MainDbProvider.getColumnIndex(columnNames, "BuildingID");
        int idx_mProjectID = MainDbProvider.getColumnIndex(columnNames, "ProjectID");
        int idx_mName = MainDbProvider.getColumnIndex(columnNames, "Name");
        int idx_mCode = MainDbProvider.getColumnIndex(columnNames, "Code");
        int idx_mAddress = MainDbProvider.getColumnIndex(columnNames, "Address");
        int idx_mAmountBuildings = MainDbProvider.getColumnIndex(columnNames, "AmountBuildings");
        int idx_mInformation = MainDbProvider.getColumnIndex(columnNames, "Information");
        int idx_mBuildingStageID = MainDbProvider.getColumnIndex(columnNames, "BuildingStageID");
        int idx_mAreaID = MainDbProvider.getColumnIndex(columnNames, "Area_ID");
        
        _result = new com.solroren.dbProviders.mainDb.bautechnic.DbObjectModel();
        // The query's BuildingID column feeds mObjectID, so the lookup name and the field name
        // differ.
        _result.mObjectID = _mainCursor.isNull(idx_mBuildingID) ? null : _mainCursor.getString(idx_mBuildingID);
        _result.mProjectID = _mainCursor.isNull(idx_mProjectID) ? null : _mainCursor.getString(idx_mProjectID);
        _result.mName = _mainCursor.isNull(idx_mName) ? null : _mainCursor.getString(idx_mName);
        _result.mCode = _mainCursor.isNull(idx_mCode) ? null : _mainCursor.getString(idx_mCode);
        _result.mAddress = _mainCursor.isNull(idx_mAddress) ? null : _mainCursor.getString(idx_mAddress);
        // AmountBuildings here and Area_ID below are read as plain ints with no null check, so
        // neither field can be null.
        _result.mAmountBuildings = _mainCursor.getInt(idx_mAmountBuildings);
        _result.mInformation = _mainCursor.isNull(idx_mInformation) ? null : _mainCursor.getString(idx_mInformation);
        _result.mBuildingStageID = _mainCursor.isNull(idx_mBuildingStageID) ? null : _mainCursor.getString(idx_mBuildingStageID);
        _result.mAreaID = _mainCursor.getInt(idx_mAreaID);
      } else {
        _result = null;
      }
    }
    return _result;
  }

  /**
   * Reads every row into a ConcreteBuildingStageModel and returns a read-only list, which is empty
   * when there are no rows.
   */
  @Override
  public List<ConcreteBuildingStageModel> getConcreteBuildingStageModels(String sqlString) {
    if (sqlString.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    try(final android.database.Cursor _mainCursor = MainDbProvider.query(sqlString)) {
      final ArrayList<com.solroren.dbProviders.mainDb.bautechnic.ConcreteBuildingStageModel> _res = new ArrayList<ConcreteBuildingStageModel>();
      String[] columnNames = _mainCursor.getColumnNames();
      int idx_mName = MainDbProvider.getColumnIndex(columnNames, "Name");
      // The lookup names differ from the field names: BuildingStageId feeds mStageId, and Start
      // and Finish feed mStartDate and mFinishDate.
      int idx_mStageId = MainDbProvider.getColumnIndex(columnNames, "BuildingStageId");
      int idx_mBuildingId = MainDbProvider.getColumnIndex(columnNames, "BuildingId");
      int idx_mStartDate = MainDbProvider.getColumnIndex(columnNames, "Start");
      int idx_mFinishDate = MainDbProvider.getColumnIndex(columnNames, "Finish");
      
      while (_mainCursor.moveToNext()) {
        final com.solroren.dbProviders.mainDb.bautechnic.ConcreteBuildingStageModel _item;
        _item = new com.solroren.dbProviders.mainDb.bautechnic.ConcreteBuildingStageModel();
        _item.mName = _mainCursor.isNull(idx_mName) ? null : _mainCursor.getString(idx_mName);
        _item.mStageId = _mainCursor.isNull(idx_mStageId) ? null : _mainCursor.getString(idx_mStageId);
        _item.mBuildingId = _mainCursor.isNull(idx_mBuildingId) ? null : _mainCursor.getString(idx_mBuildingId);
        // Start and Finish are read as doubles with no null check, so a missing date is not stored
        // as null. The field holds whatever getDouble returns.
        _item.mStartDate = _mainCursor.getDouble(idx_mStartDate);
        _item.mFinishDate = _mainCursor.getDouble(idx_mFinishDate);
        _res.add(_item);
      }
      return Collections.unmodifiableList(_res);
    }
  }

  /**
   * Maps the first row to a TaskDestinationModel, or returns null when the query gives no rows.
   */
  @Override
  public TaskDestinationModel getTaskDestinationModel(String sqlString) {
    if (sqlString.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final com.solroren.dbProviders.mainDb.bautechnic.TaskDestinationModel _result;
    try(final android.database.Cursor _mainCursor = MainDbProvider.query(sqlString)) {
      if(_mainCursor.moveToFirst()) {
        String[] columnNames = _mainCursor.getColumnNames();
        int idx_mDestinationID = MainDbProvider.getColumnIndex(columnNames, "DestinationID");
        int idx_mDestinationType = MainDbProvider.getColumnIndex(columnNames, "DestinationType");
        int idx_mDestinationName = MainDbProvider.getColumnIndex(columnNames, "DestinationName");
        int idx_mChecked = MainDbProvider.getColumnIndex(columnNames, "Checked");
        
        _result = new com.solroren.dbProviders.mainDb.bautechnic.TaskDestinationModel();
        _result.mDestinationID = _mainCursor.isNull(idx_mDestinationID) ? null : _mainCursor.getString(idx_mDestinationID);
        // DestinationType is read as a plain int without a null check.
        _result.mDestinationType = _mainCursor.getInt(idx_mDestinationType);
        _result.mDestinationName = _mainCursor.isNull(idx_mDestinationName) ? null : _mainCursor.getString(idx_mDestinationName);
        // Checked is read as a long and compared with zero, so 1 or any other non-zero value
        // becomes true and 0 becomes false. This field has no null state.
        _result.mChecked = _mainCursor.getLong(idx_mChecked) != 0L;
      } else {
        _result = null;
      }
    }
    return _result;
  }

  /**
   * Applies the same column mapping as the single-row version above to every row. A change to one
   * mapping must be mirrored in the other to keep the two consistent.
   */
  @Override
  public List<TaskDestinationModel> getTaskDestinationModels(String sqlString) {
    if (sqlString.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    try(final android.database.Cursor _mainCursor = MainDbProvider.query(sqlString)) {
      final ArrayList<com.solroren.dbProviders.mainDb.bautechnic.TaskDestinationModel> _res = new ArrayList<TaskDestinationModel>();
      String[] columnNames = _mainCursor.getColumnNames();
      int idx_mDestinationID = MainDbProvider.getColumnIndex(columnNames, "DestinationID");
      int idx_mDestinationType = MainDbProvider.getColumnIndex(columnNames, "DestinationType");
      int idx_mDestinationName = MainDbProvider.getColumnIndex(columnNames, "DestinationName");
      int idx_mChecked = MainDbProvider.getColumnIndex(columnNames, "Checked");
      
      while (_mainCursor.moveToNext()) {
        final com.solroren.dbProviders.mainDb.bautechnic.TaskDestinationModel _item;
        _item = new com.solroren.dbProviders.mainDb.bautechnic.TaskDestinationModel();
        _item.mDestinationID = _mainCursor.isNull(idx_mDestinationID) ? null : _mainCursor.getString(idx_mDestinationID);
        _item.mDestinationType = _mainCursor.getInt(idx_mDestinationType);
        _item.mDestinationName = _mainCursor.isNull(idx_mDestinationName) ? null : _mainCursor.getString(idx_mDestinationName);
        _item.mChecked = _mainCursor.getLong(idx_mChecked) != 0L;
        _res.add(_item);
      }
      return Collections.unmodifiableList(_res);
    }
  }

  /**
   * Maps the first row to a TaskModel, or returns null for an empty result. The list version below
   * must use the same column mapping.
   */
  @Override
  public TaskModel getTaskModel(String sqlString) {
    if (sqlString.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final com.solroren.dbProviders.mainDb.bautechnic.TaskModel _result;
    try(final android.database.Cursor _mainCursor = MainDbProvider.query(sqlString)) {
      if(_mainCursor.moveToFirst()) {
        String[] columnNames = _mainCursor.getColumnNames();
        int idx_mDestinationID = MainDbProvider.getColumnIndex(columnNames, "DestinationID");
        int idx_mDestinationType = MainDbProvider.getColumnIndex(columnNames, "DestinationType");
        int idx_mDestinationName = MainDbProvider.getColumnIndex(columnNames, "DestinationName");
        int idx_mTaskID = MainDbProvider.getColumnIndex(columnNames, "TaskID");
        int idx_mTaskName = MainDbProvider.getColumnIndex(columnNames, "TaskName");
        int idx_mComment = MainDbProvider.getColumnIndex(columnNames, "Comment");
        int idx_mStartDate = MainDbProvider.getColumnIndex(columnNames, "StartDate");
        int idx_mEndDate = MainDbProvider.getColumnIndex(columnNames, "EndDate");
        int idx_mPeriod = MainDbProvider.getColumnIndex(columnNames, "Period");
        int idx_mCompletion = MainDbProvider.getColumnIndex(columnNames, "Completion");
        int idx_mCanEdit = MainDbProvider.getColumnIndex(columnNames, "CanEdit");
        int idx_mCanCompletion = MainDbProvider.getColumnIndex(columnNames, "CanCompletion");
        
        _result = new com.solroren.dbProviders.mainDb.bautechnic.TaskModel();
        _result.mDestinationID = _mainCursor.isNull(idx_mDestinationID) ? null : _mainCursor.getString(idx_mDestinationID);
        _result.mDestinationType = _mainCursor.getInt(idx_mDestinationType);
        _result.mDestinationName = _mainCursor.isNull(idx_mDestinationName) ? null : _mainCursor.getString(idx_mDestinationName);
        _result.mTaskID = _mainCursor.isNull(idx_mTaskID) ? null : _mainCursor.getString(idx_mTaskID);
        _result.mTaskName = _mainCursor.isNull(idx_mTaskName) ? null : _mainCursor.getString(idx_mTaskName);
        _result.mComment = _mainCursor.isNull(idx_mComment) ? null : _mainCursor.getString(idx_mComment);
        // Start and end dates are kept as boxed Doubles, so a NULL survives as null, unlike the
        // Start and Finish reads in the building-stage list.
        _result.mStartDate = _mainCursor.isNull(idx_mStartDate) ? null : _mainCursor.getDouble(idx_mStartDate);
        _result.mEndDate = _mainCursor.isNull(idx_mEndDate) ? null : _mainCursor.getDouble(idx_mEndDate);
        // Period is boxed as well, so it is null when the column is NULL.
        _result.mPeriod = _mainCursor.isNull(idx_mPeriod) ? null : _mainCursor.getInt(idx_mPeriod);
        // Completion has three states: NULL gives null, 0 gives false, and any other value gives
        // true.
        _result.mCompletion = _mainCursor.isNull(idx_mCompletion) ? null : (_mainCursor.getLong(idx_mCompletion)!=0L);
        // CanEdit and CanCompletion have no null check and are plain flags: non-zero is true and
        // zero is false.
        _result.mCanEdit = _mainCursor.getLong(idx_mCanEdit) != 0L;
        _result.mCanCompletion = _mainCursor.getLong(idx_mCanCompletion) != 0L;
      } else {
        _result = null;
      }
    }
    return _result;
  }

  /**
   * Runs the TaskModel mapping for every row and returns the results as a read-only list in cursor
   * order.
   */
  @Override
  public List<TaskModel> getTaskModels(String sqlString) {
    if (sqlString.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    try(final android.database.Cursor _mainCursor = MainDbProvider.query(sqlString)) {
      final ArrayList<com.solroren.dbProviders.mainDb.bautechnic.TaskModel> _res = new ArrayList<TaskModel>();
      String[] columnNames = _mainCursor.getColumnNames();
      int idx_mDestinationID = MainDbProvider.getColumnIndex(columnNames, "DestinationID");
      int idx_mDestinationType = MainDbProvider.getColumnIndex(columnNames, "DestinationType");
      int idx_mDestinationName = MainDbProvider.getColumnIndex(columnNames, "DestinationName");
      int idx_mTaskID = MainDbProvider.getColumnIndex(columnNames, "TaskID");
      int idx_mTaskName = MainDbProvider.getColumnIndex(columnNames, "TaskName");
      int idx_mComment = MainDbProvider.getColumnIndex(columnNames, "Comment");
      int idx_mStartDate = MainDbProvider.getColumnIndex(columnNames, "StartDate");
      int idx_mEndDate = MainDbProvider.getColumnIndex(columnNames, "EndDate");
      int idx_mPeriod = MainDbProvider.getColumnIndex(columnNames, "Period");
      int idx_mCompletion = MainDbProvider.getColumnIndex(columnNames, "Completion");
      int idx_mCanEdit = MainDbProvider.getColumnIndex(columnNames, "CanEdit");
      int idx_mCanCompletion = MainDbProvider.getColumnIndex(columnNames, "CanCompletion");
      
      while (_mainCursor.moveToNext()) {
        final com.solroren.dbProviders.mainDb.bautechnic.TaskModel _item;
        _item = new com.solroren.dbProviders.mainDb.bautechnic.TaskModel();
        _item.mDestinationID = _mainCursor.isNull(idx_mDestinationID) ? null : _mainCursor.getString(idx_mDestinationID);
        _item.mDestinationType = _mainCursor.getInt(idx_mDestinationType);
        _item.mDestinationName = _mainCursor.isNull(idx_mDestinationName) ? null : _mainCursor.getString(idx_mDestinationName);
        _item.mTaskID = _mainCursor.isNull(idx_mTaskID) ? null : _mainCursor.getString(idx_mTaskID);
        _item.mTaskName = _mainCursor.isNull(idx_mTaskName) ? null : _mainCursor.getString(idx_mTaskName);
        _item.mComment = _mainCursor.isNull(idx_mComment) ? null : _mainCursor.getString(idx_mComment);
        _item.mStartDate = _mainCursor.isNull(idx_mStartDate) ? null : _mainCursor.getDouble(idx_mStartDate);
        _item.mEndDate = _mainCursor.isNull(idx_mEndDate) ? null : _mainCursor.getDouble(idx_mEndDate);
        _item.mPeriod = _mainCursor.isNull(idx_mPeriod) ? null : _mainCursor.getInt(idx_mPeriod);
        _item.mCompletion = _mainCursor.isNull(idx_mCompletion) ? null : (_mainCursor.getLong(idx_mCompletion)!=0L);
        _item.mCanEdit = _mainCursor.getLong(idx_mCanEdit) != 0L;
        _item.mCanCompletion = _mainCursor.getLong(idx_mCanCompletion) != 0L;
        _res.add(_item);
      }
      return Collections.unmodifiableList(_res);
    }
  }

  /**
   * Returns a lazy ResultSet that reads employees straight from an open cursor instead of copying
   * them all up front. The caller owns the cursor through the ResultSet and must call close when
   * finished.
   */
  @Override
  public ResultSet<EmployeeEntity> getEmployeeEntitys(String sqlString) {
    if (sqlString.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    // No try-with-resources here, because the cursor must stay open after this method returns for
    // the ResultSet to read from it. It is released only by close().
    final android.database.Cursor _mainCursor = MainDbProvider.query(sqlString);
    // Moving to the first row up front is what makes the iterator's read-then-advance order work.
    // The return value is ignored; on an empty result the cursor is already past the end, so
    // hasNext reports false.
    _mainCursor.moveToFirst();
    return new ResultSet<EmployeeEntity>() {
      // These field initialisers run when the anonymous ResultSet is constructed, after
      // moveToFirst. The indices are therefore resolved once per ResultSet and shared by every
      // iterator it hands out.
      String[] columnNames = _mainCursor.getColumnNames();
      int idx_mEmployeeID = MainDbProvider.getColumnIndex(columnNames, "EmployeeID");
      int idx_mOrganizationID = MainDbProvider.getColumnIndex(columnNames, "OrganizationID");
      // The EmployeeName column feeds mName, so the lookup name and the field name differ.
      int idx_mName = MainDbProvider.getColumnIndex(columnNames, "EmployeeName");
      int idx_mPositionID = MainDbProvider.getColumnIndex(columnNames, "PositionID");
      int idx_mPositionName = MainDbProvider.getColumnIndex(columnNames, "PositionName");
      int idx_mDepartmentID = MainDbProvider.getColumnIndex(columnNames, "DepartmentID");
      int idx_mDepartmentName = MainDbProvider.getColumnIndex(columnNames, "DepartmentName");
      int idx_mCellPhone = MainDbProvider.getColumnIndex(columnNames, "CellPhone");
      int idx_mWorkPhone = MainDbProvider.getColumnIndex(columnNames, "WorkPhone");
      int idx_mMakeDecisions = MainDbProvider.getColumnIndex(columnNames, "MakeDecisions");
      int idx_mSelected = MainDbProvider.getColumnIndex(columnNames, "Selected");
      int idx_mCode = MainDbProvider.getColumnIndex(columnNames, "Code");
      int idx_mBirthDate = MainDbProvider.getColumnIndex(columnNames, "BirthDate");
      int idx_mAddress = MainDbProvider.getColumnIndex(columnNames, "Address");
      int idx_mEmail = MainDbProvider.getColumnIndex(columnNames, "Email");
      int idx_mComment = MainDbProvider.getColumnIndex(columnNames, "Comment");
      int idx_mOrganizationName = MainDbProvider.getColumnIndex(columnNames, "OrganizationName");

      // Each call returns a new Iterator, but all of them share the one cursor and its position. A
      // second loop therefore continues from where the first stopped rather than starting again.
      @Override
      public Iterator<EmployeeEntity> iterator() {

        return new Iterator<EmployeeEntity>() {

          // Reports whether the cursor still points at a row. It does not move the cursor, so
          // calling it repeatedly is harmless.
          @Override
          public boolean hasNext() {
            return !_mainCursor.isAfterLast();
          }

          // Builds an entity from the current row and then advances, so the cursor always points
          // at the row the next call will return. With two rows: after moveToFirst the position is
          // 0; next returns row 0 and moves to 1; next returns row 1 and moves past the end, and
          // hasNext then gives false.
          @Override
          public EmployeeEntity next() {
            final com.solroren.dbProviders.mainDb.bautechnic.EmployeeEntity _item;
            _item = new EmployeeEntity();
            _item.mEmployeeID = _mainCursor.isNull(idx_mEmployeeID) ? null : _mainCursor.getString(idx_mEmployeeID);
            _item.mOrganizationID = _mainCursor.isNull(idx_mOrganizationID) ? null : _mainCursor.getString(idx_mOrganizationID);
            _item.mName = _mainCursor.isNull(idx_mName) ? null : _mainCursor.getString(idx_mName);
            _item.mPositionID = _mainCursor.isNull(idx_mPositionID) ? null : _mainCursor.getString(idx_mPositionID);
            _item.mPositionName = _mainCursor.isNull(idx_mPositionName) ? null : _mainCursor.getString(idx_mPositionName);
            _item.mDepartmentID = _mainCursor.isNull(idx_mDepartmentID) ? null : _mainCursor.getString(idx_mDepartmentID);
            _item.mDepartmentName = _mainCursor.isNull(idx_mDepartmentName) ? null : _mainCursor.getString(idx_mDepartmentName);
            _item.mCellPhone = _mainCursor.isNull(idx_mCellPhone) ? null : _mainCursor.getString(idx_mCellPhone);
            _item.mWorkPhone = _mainCursor.isNull(idx_mWorkPhone) ? null : _mainCursor.getString(idx_mWorkPhone);
            // MakeDecisions and Selected have no null check: non-zero is true and zero is false.
            _item.mMakeDecisions = _mainCursor.getLong(idx_mMakeDecisions) != 0L;
            _item.mSelected = _mainCursor.getLong(idx_mSelected) != 0L;
            _item.mCode = _mainCursor.isNull(idx_mCode) ? null : _mainCursor.getString(idx_mCode);
            // BirthDate is a boxed Double, so a NULL stays null.
            _item.mBirthDate = _mainCursor.isNull(idx_mBirthDate) ? null : _mainCursor.getDouble(idx_mBirthDate);
            _item.mAddress = _mainCursor.isNull(idx_mAddress) ? null : _mainCursor.getString(idx_mAddress);
            _item.mEmail = _mainCursor.isNull(idx_mEmail) ? null : _mainCursor.getString(idx_mEmail);
            _item.mComment = _mainCursor.isNull(idx_mComment) ? null : _mainCursor.getString(idx_mComment);
            _item.mOrganizationName = _mainCursor.isNull(idx_mOrganizationName) ? null : _mainCursor.getString(idx_mOrganizationName);
            // Advancing after the reads, not before, pairs with the initial moveToFirst; advancing
            // first would skip row 0.
            _mainCursor.moveToNext();
            return _item;
          }
        };
      }

      // Checks isClosed so that a second close does nothing. Until close is called, the cursor and
      // its resources stay held.
      @Override
      public void close() {
        if (!_mainCursor.isClosed()) {
          _mainCursor.close();
        }
      }
    };
  }

  /**
   * Reads the same columns as the ResultSet above, but only from the first row, and closes the
   * cursor at once. Returns null for an empty result.
   */
  @Override
  public EmployeeEntity getEmployeeEntity(String sqlString) {
    if (sqlString.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final com.solroren.dbProviders.mainDb.bautechnic.EmployeeEntity _result;
    try(final android.database.Cursor _mainCursor = MainDbProvider.query(sqlString)) {
      if(_mainCursor.moveToFirst()) {
        String[] columnNames = _mainCursor.getColumnNames();
        int idx_mEmployeeID = MainDbProvider.getColumnIndex(columnNames, "EmployeeID");
        int idx_mOrganizationID = MainDbProvider.getColumnIndex(columnNames, "OrganizationID");
        int idx_mName = MainDbProvider.getColumnIndex(columnNames, "EmployeeName");
        int idx_mPositionID = MainDbProvider.getColumnIndex(columnNames, "PositionID");
        int idx_mPositionName = MainDbProvider.getColumnIndex(columnNames, "PositionName");
        int idx_mDepartmentID = MainDbProvider.getColumnIndex(columnNames, "DepartmentID");
        int idx_mDepartmentName = MainDbProvider.getColumnIndex(columnNames, "DepartmentName");
        int idx_mCellPhone = MainDbProvider.getColumnIndex(columnNames, "CellPhone");
        int idx_mWorkPhone = MainDbProvider.getColumnIndex(columnNames, "WorkPhone");
        int idx_mMakeDecisions = MainDbProvider.getColumnIndex(columnNames, "MakeDecisions");
        int idx_mSelected = MainDbProvider.getColumnIndex(columnNames, "Selected");
        int idx_mCode = MainDbProvider.getColumnIndex(columnNames, "Code");
        int idx_mBirthDate = MainDbProvider.getColumnIndex(columnNames, "BirthDate");
        int idx_mAddress = MainDbProvider.getColumnIndex(columnNames, "Address");
        int idx_mEmail = MainDbProvider.getColumnIndex(columnNames, "Email");
        int idx_mComment = MainDbProvider.getColumnIndex(columnNames, "Comment");
        int idx_mOrganizationName = MainDbProvider.getColumnIndex(columnNames, "OrganizationName");
        
        // The field mapping must match the iterator's next() above, so that both ways of reading
        // an employee give the same values.
        _result = new com.solroren.dbProviders.mainDb.bautechnic.EmployeeEntity();
        _result.mEmployeeID = _mainCursor.isNull(idx_mEmployeeID) ? null : _mainCursor.getString(idx_mEmployeeID);
        _result.mOrganizationID = _mainCursor.isNull(idx_mOrganizationID) ? null : _mainCursor.getString(idx_mOrganizationID);
        _result.mName = _mainCursor.isNull(idx_mName) ? null : _mainCursor.getString(idx_mName);
        _result.mPositionID = _mainCursor.isNull(idx_mPositionID) ? null : _mainCursor.getString(idx_mPositionID);
        _result.mPositionName = _mainCursor.isNull(idx_mPositionName) ? null : _mainCursor.getString(idx_mPositionName);
        _result.mDepartmentID = _mainCursor.isNull(idx_mDepartmentID) ? null : _mainCursor.getString(idx_mDepartmentID);
        _result.mDepartmentName = _mainCursor.isNull(idx_mDepartmentName) ? null : _mainCursor.getString(idx_mDepartmentName);
        _result.mCellPhone = _mainCursor.isNull(idx_mCellPhone) ? null : _mainCursor.getString(idx_mCellPhone);
        _result.mWorkPhone = _mainCursor.isNull(idx_mWorkPhone) ? null : _mainCursor.getString(idx_mWorkPhone);
        _result.mMakeDecisions = _mainCursor.getLong(idx_mMakeDecisions) != 0L;
        _result.mSelected = _mainCursor.getLong(idx_mSelected) != 0L;
        _result.mCode = _mainCursor.isNull(idx_mCode) ? null : _mainCursor.getString(idx_mCode);
        _result.mBirthDate = _mainCursor.isNull(idx_mBirthDate) ? null : _mainCursor.getDouble(idx_mBirthDate);
        _result.mAddress = _mainCursor.isNull(idx_mAddress) ? null : _mainCursor.getString(idx_mAddress);
        _result.mEmail = _mainCursor.isNull(idx_mEmail) ? null : _mainCursor.getString(idx_mEmail);
        _result.mComment = _mainCursor.isNull(idx_mComment) ? null : _mainCursor.getString(idx_mComment);
        _result.mOrganizationName = _mainCursor.isNull(idx_mOrganizationName) ? null : _mainCursor.getString(idx_mOrganizationName);
      } else {
        _result = null;
      }
    }
    return _result;
  }
}
