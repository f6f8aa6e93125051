/*
 * Runs merchandising queries and copies their rows into model objects. Each method first rejects
 * an argument that still holds a :name: token, then runs it through MainDbProvider.query. It
 * resolves column indexes by name once and copies row values into fresh models. Each cursor is
 * closed in a finally block, so it is released even when reading a row throws. The list methods
 * return unmodifiable lists, which are empty when there are no rows. The single-row method reads
 * only the first row and returns null when the result is empty.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.merchendising;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class MerchDao_Impl extends MerchDao {
  /**
   * Builds one MerchandisingStandardModel per row. mSubItems is left unset, so any nesting of
   * standards is up to the caller.
   */
  @Override
  public List<MerchandisingStandardModel> getMerchandisingStandardModels(final  String visitId) {
    // Reject queries that still contain unreplaced :name: placeholders
    if((visitId).matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException( "There is an unmet replacement condition");
    // This point is reached only for a non-null argument, because matches on null throws
    // NullPointerException, and only when no token matches. The pattern needs a letter and then at
    // least one word character between colons: ":id:" is rejected, but ":a:" is not.
    final  Cursor cursor = MainDbProvider.query(visitId);
    try {
      List<MerchandisingStandardModel> _result;
      final  List<MerchandisingStandardModel> resultList = new ArrayList<MerchandisingStandardModel>();
      // Column indexes are looked up once here rather than for every row.
      final  String[] listCol = cursor.getColumnNames();
      final  int idx_mFpStdId = MainDbProvider.getColumnIndex(listCol, "FpStdId");
      final  int idx_mHeaderName = MainDbProvider.getColumnIndex(listCol, "HeaderName");
      final  int idx_mFpStdName = MainDbProvider.getColumnIndex(listCol, "FpStdName");
      // The FpStdImg column feeds mFpStdHasContent, so the model field and the column carry
      // different names.
      final  int idx_mFpStdHasContent = MainDbProvider.getColumnIndex(listCol, "FpStdImg");
      // BeginTime and EndTime are read as doubles, and MerchandisingStandardModel later formats
      // them through JulianDay.
      final  int idx_mStdBeginTime = MainDbProvider.getColumnIndex(listCol, "BeginTime");
      final  int idx_mStdEndTime = MainDbProvider.getColumnIndex(listCol, "EndTime");
      final  int idx_mFpTypeId = MainDbProvider.getColumnIndex(listCol, "FpTypeId");
      final  int idx_mFpTypeName = MainDbProvider.getColumnIndex(listCol, "FpTypeName");
      final  int idx_mStdIsRequired = MainDbProvider.getColumnIndex(listCol, "StdIsRequired");
      final  int idx_mAllCount = MainDbProvider.getColumnIndex(listCol, "AllCount");
      final  int idx_mResolvedCount = MainDbProvider.getColumnIndex(listCol, "ResolvedCount");
      final  int idx_mDescription = MainDbProvider.getColumnIndex(listCol, "Description");
      final  int idx_mLevel = MainDbProvider.getColumnIndex(listCol, "Level");
      // A new cursor starts before its first row, so moveToNext visits every row, and an empty
      // result adds nothing.
      while(cursor.moveToNext()) {
        final  MerchandisingStandardModel localItem = new MerchandisingStandardModel();
        // Only the string columns are null-checked. The int and double columns go into primitive
        // fields, which cannot hold null.
        localItem.mFpStdId = cursor.isNull( idx_mFpStdId )? null : cursor.getString( idx_mFpStdId );
        localItem.mHeaderName = cursor.isNull( idx_mHeaderName )? null : cursor.getString( idx_mHeaderName );
        localItem.mFpStdName = cursor.isNull( idx_mFpStdName )? null : cursor.getString( idx_mFpStdName );
        localItem.mFpStdHasContent = cursor.getInt(idx_mFpStdHasContent);
        localItem.mStdBeginTime = cursor.getDouble(idx_mStdBeginTime);
        localItem.mStdEndTime = cursor.getDouble(idx_mStdEndTime);
        localItem.mFpTypeId = cursor.isNull( idx_mFpTypeId )? null : cursor.getString( idx_mFpTypeId );
        localItem.mFpTypeName = cursor.isNull( idx_mFpTypeName )? null : cursor.getString( idx_mFpTypeName );
        localItem.mStdIsRequired = cursor.getInt(idx_mStdIsRequired);
        localItem.mAllCount = cursor.getInt(idx_mAllCount);
        localItem.mResolvedCount = cursor.getInt(idx_mResolvedCount);
        localItem.mDescription = cursor.isNull( idx_mDescription )? null : cursor.getString( idx_mDescription );
        localItem.mLevel = cursor.getInt(idx_mLevel);
        resultList.add(localItem);
      }
      // Callers get a read-only view, so a call to add or remove on the returned list throws
      // UnsupportedOperationException.
      _result = Collections.unmodifiableList(resultList);
      return _result;
    } finally {
      // Closing happens on both the return path and the exception path, so the cursor never
      // outlives the call.
      cursor.close();
    }
  }

  /**
   * Maps each row to an FP_Id and MS_ID pair. The fpIds argument is the query text, not a list
   * that is split here.
   */
  @Override
  public List<FacingPlaceStandartPairModel> getFacingPlaceStandartPairModels(final  String fpIds) {
    if((fpIds).matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException( "There is an unmet replacement condition");
    final  Cursor cursor = MainDbProvider.query(fpIds);
    try {
      List<FacingPlaceStandartPairModel> _result;
      final  List<FacingPlaceStandartPairModel> resultList = new ArrayList<FacingPlaceStandartPairModel>();
      final  String[] listCol = cursor.getColumnNames();
      // The FP_Id and MS_ID columns feed mFpId and mStdId respectively.
      final  int idx_mFpId = MainDbProvider.getColumnIndex(listCol, "FP_Id");
      final  int idx_mStdId = MainDbProvider.getColumnIndex(listCol, "MS_ID");
      while(cursor.moveToNext()) {
        final  FacingPlaceStandartPairModel localItem = new FacingPlaceStandartPairModel();
        localItem.mFpId = cursor.isNull( idx_mFpId )? null : cursor.getString( idx_mFpId );
        localItem.mStdId = cursor.isNull( idx_mStdId )? null : cursor.getString( idx_mStdId );
        resultList.add(localItem);
      }
      _result = Collections.unmodifiableList(resultList);
      return _result;
    } finally {
      cursor.close();
    }
  }

  /**
   * Returns the first matching row only. Any later rows are ignored, and null is returned when
   * there are none.
   */
  @Override
  public CheckMerchPhotoModel getCheckMerchPhotoModel(final  String standardId) {
    if((standardId).matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException( "There is an unmet replacement condition");
    CheckMerchPhotoModel _result;
    final  Cursor cursor = MainDbProvider.query(standardId);
    try {
      // Column indexes are resolved inside this branch, so an empty result skips the lookups
      // entirely.
      if(cursor.moveToFirst()) {
        final  String[] listCol = cursor.getColumnNames();
        final  int idx_mFPTypeId = MainDbProvider.getColumnIndex(listCol, "FPType_Id");
        final  int idx_mFP_id = MainDbProvider.getColumnIndex(listCol, "FP_id");
        final  int idx_mBeforeVisitRequired = MainDbProvider.getColumnIndex(listCol, "BeforeVisitRequired");
        final  int idx_mAfterVisitRequired = MainDbProvider.getColumnIndex(listCol, "AfterVisitRequired");
        final  int idx_mRemindOfPhotoCanBe = MainDbProvider.getColumnIndex(listCol, "RemindOfPhotoCanBe");
        final  int idx_mWasBegin = MainDbProvider.getColumnIndex(listCol, "WasBegin");
        final  int idx_mWasEnd = MainDbProvider.getColumnIndex(listCol, "WasEnd");
        _result = new CheckMerchPhotoModel();
        _result.mFPTypeId = cursor.isNull( idx_mFPTypeId )? null : cursor.getString( idx_mFPTypeId );
        _result.mFP_id = cursor.isNull( idx_mFP_id )? null : cursor.getString( idx_mFP_id );
        _result.mBeforeVisitRequired = cursor.getInt(idx_mBeforeVisitRequired);
        _result.mAfterVisitRequired = cursor.getInt(idx_mAfterVisitRequired);
        _result.mRemindOfPhotoCanBe = cursor.getInt(idx_mRemindOfPhotoCanBe);
        _result.mWasBegin = cursor.getInt(idx_mWasBegin);
        _result.mWasEnd = cursor.getInt(idx_mWasEnd);
      }
      else {
        // The null assignment is needed so that _result is definitely assigned on both branches
        // before the return after finally.
        _result = null;
      }
    } finally {
      // The cursor is closed before the result is returned. The model holds copied values, so it
      // remains valid afterwards.
      cursor.close();
    }
    return _result;
  }

  /**
   * Reads the same seven columns as getCheckMerchPhotoModel, but builds a model for every row
   * instead of only the first.
   */
  @Override
  public List<CheckMerchPhotoModel> getCheckMerchPhotoModels(final  String signatureId) {
    if((signatureId).matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException( "There is an unmet replacement condition");
    final  Cursor cursor = MainDbProvider.query(signatureId);
    try {
      List<CheckMerchPhotoModel> _result;
      final  List<CheckMerchPhotoModel> resultList = new ArrayList<CheckMerchPhotoModel>();
      final  String[] listCol = cursor.getColumnNames();
      final  int idx_mFPTypeId = MainDbProvider.getColumnIndex(listCol, "FPType_Id");
      final  int idx_mFP_id = MainDbProvider.getColumnIndex(listCol, "FP_id");
      final  int idx_mBeforeVisitRequired = MainDbProvider.getColumnIndex(listCol, "BeforeVisitRequired");
      final  int idx_mAfterVisitRequired = MainDbProvider.getColumnIndex(listCol, "AfterVisitRequired");
      final  int idx_mRemindOfPhotoCanBe = MainDbProvider.getColumnIndex(listCol, "RemindOfPhotoCanBe");
      final  int idx_mWasBegin = MainDbProvider.getColumnIndex(listCol, "WasBegin");
      final  int idx_mWasEnd = MainDbProvider.getColumnIndex(listCol, "WasEnd");
      // An empty result leaves resultList empty, so the caller gets an empty list rather than
      // null.
      while(cursor.moveToNext()) {
        final  CheckMerchPhotoModel localItem = new CheckMerchPhotoModel();
        localItem.mFPTypeId = cursor.isNull( idx_mFPTypeId )? null : cursor.getString( idx_mFPTypeId );
        localItem.mFP_id = cursor.isNull( idx_mFP_id )? null : cursor.getString( idx_mFP_id );
        localItem.mBeforeVisitRequired = cursor.getInt(idx_mBeforeVisitRequired);
        localItem.mAfterVisitRequired = cursor.getInt(idx_mAfterVisitRequired);
        localItem.mRemindOfPhotoCanBe = cursor.getInt(idx_mRemindOfPhotoCanBe);
        localItem.mWasBegin = cursor.getInt(idx_mWasBegin);
        localItem.mWasEnd = cursor.getInt(idx_mWasEnd);
        resultList.add(localItem);
      }
      _result = Collections.unmodifiableList(resultList);
      return _result;
    } finally {
      cursor.close();
    }
  }
}
