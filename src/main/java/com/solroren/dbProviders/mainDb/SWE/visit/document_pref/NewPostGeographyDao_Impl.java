/*
 * Implements the delivery and geography lookups on top of MainDbProvider. The two order lookups
 * run fixed SQL with ids passed as arguments and read only the first row into an
 * OutletOrdersNovaPoshtaEntity. They return null when nothing matches and close their cursor
 * before returning. The geography lookup instead keeps its cursor open and returns a lazy
 * ResultSet whose iterator maps one row per next() call. That cursor stays open until the caller
 * calls close() on the result.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.document_pref;

import android.database.Cursor;

import com.solroren.dbAnnotations.ResultSet;
import com.solroren.dbProviders.MainDbProvider;

import java.util.Iterator;

final class NewPostGeographyDao_Impl extends NewPostGeographyDao {



  @Override
  public ResultSet<NewPostGeographyValueEntity> getGeographyValueModels(String sql) {
    // matches() needs the whole string to fit, so a leftover placeholder like ":regionId:" in a
    // single-line query raises the exception before any query runs.
    if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    // There is no try-with-resources here, because rows are read lazily and the cursor must
    // outlive this method; ownership passes to the returned ResultSet and its close().
    final Cursor cursor = MainDbProvider.query(sql);
    // Puts the cursor on the first row so that next() can read before advancing; on an empty
    // result the cursor reports isAfterLast, so hasNext() is false at once.
    cursor.moveToFirst();
    return new ResultSet<NewPostGeographyValueEntity>() {
      // Column positions are resolved once, when the ResultSet is built, and every iterator it
      // hands out shares them.
      private String[] columnNames = cursor.getColumnNames();

      private int _cursorIndexOfId = MainDbProvider.getColumnIndex(columnNames, "Id");

      private int _cursorIndexOfName = MainDbProvider.getColumnIndex(columnNames, "Name");

      private int _cursorIndexOfParentId = MainDbProvider.getColumnIndex(columnNames, "Parent_ID");

      private int _cursorIndexOfChildCount = MainDbProvider.getColumnIndex(columnNames, "ChildCount");

      private int _cursorIndexOfLevel = MainDbProvider.getColumnIndex(columnNames, "Level");

      @Override
      public Iterator<NewPostGeographyValueEntity> iterator() {
        return new Iterator<NewPostGeographyValueEntity>() {
          @Override
          public boolean hasNext() {
            // The cursor position is the whole iteration state, and a row is available until the
            // cursor has moved past the last one.
            return !cursor.isAfterLast();
          }

          @Override
          public NewPostGeographyValueEntity next() {
            final NewPostGeographyValueEntity _item;
            _item = new NewPostGeographyValueEntity();
            if (cursor.isNull(_cursorIndexOfId)) {
              _item.mId = null;
            } else {
              _item.mId = cursor.getString(_cursorIndexOfId);
            }
            if (cursor.isNull(_cursorIndexOfName)) {
              _item.mName = null;
            } else {
              _item.mName = cursor.getString(_cursorIndexOfName);
            }
            if (cursor.isNull(_cursorIndexOfParentId)) {
              _item.mParentId = null;
            } else {
              _item.mParentId = cursor.getString(_cursorIndexOfParentId);
            }
            // ChildCount and Level are read as ints without a null check, while the three text
            // columns above keep NULL as null.
            _item.mChildCount = cursor.getInt(_cursorIndexOfChildCount);
            _item.mLevel = cursor.getInt(_cursorIndexOfLevel);
            cursor.moveToNext();
            return _item;
          }
        };
      }

      @Override
      public void close() {
        if (!cursor.isClosed()) {
          cursor.close();
        }
      }
    };
  }

  @Override
  public OutletOrdersNovaPoshtaEntity getOutletOrdersNovaPoshta(long orderId) {
    final String _sql = "SELECT OrderNo, DeliveryType, RecipientWarehouse, DepartmentName, GeographyId, RecipientCity, CityName, RegionGuid, RegionName, Recipient, RecipientMobileNo FROM tblOutletOrdersNovaPoshta_E WHERE OrderNo = :orderId";
    // try-with-resources closes the cursor on every path, including the early null return.
    try (Cursor cursor = MainDbProvider.query(_sql, orderId)) {
      // When no order matches, the method returns null rather than an empty entity, so callers
      // must check for it.
      if (!cursor.moveToFirst()) {
        return null;
      }
      // Column indices are looked up only after a row is known to exist.
      final String[] columnNames = cursor.getColumnNames();
      final int _cursorIndexOfOrderNo = MainDbProvider.getColumnIndex(columnNames, "OrderNo");
      final int _cursorIndexOfDeliveryType = MainDbProvider.getColumnIndex(columnNames, "DeliveryType");
      // RecipientWarehouse fills mNewPostKey and RecipientCity fills mCityKey, so these field
      // names differ from their columns.
      final int _cursorIndexOfNewPostKey = MainDbProvider.getColumnIndex(columnNames, "RecipientWarehouse");
      final int _cursorIndexOfDepartmentName = MainDbProvider.getColumnIndex(columnNames, "DepartmentName");
      final int _cursorIndexOfGeographyId = MainDbProvider.getColumnIndex(columnNames, "GeographyId");
      final int _cursorIndexOfCityKey = MainDbProvider.getColumnIndex(columnNames, "RecipientCity");
      final int _cursorIndexOfCityName = MainDbProvider.getColumnIndex(columnNames, "CityName");
      final int _cursorIndexOfRegionGuid = MainDbProvider.getColumnIndex(columnNames, "RegionGuid");
      final int _cursorIndexOfRegionName = MainDbProvider.getColumnIndex(columnNames, "RegionName");
      final int _cursorIndexOfRecipient = MainDbProvider.getColumnIndex(columnNames, "Recipient");
      final int _cursorIndexOfRecipientMobileNo = MainDbProvider.getColumnIndex(columnNames, "RecipientMobileNo");
      final OutletOrdersNovaPoshtaEntity _result;
      _result = new OutletOrdersNovaPoshtaEntity();
      // OrderNo is read as a long with no null check, while every other column is text that keeps
      // NULL as null.
      _result.mOrderNo = cursor.getLong(_cursorIndexOfOrderNo);
      if (cursor.isNull(_cursorIndexOfDeliveryType)) {
        _result.mDeliveryType = null;
      } else {
        _result.mDeliveryType = cursor.getString(_cursorIndexOfDeliveryType);
      }
      if (cursor.isNull(_cursorIndexOfNewPostKey)) {
        _result.mNewPostKey = null;
      } else {
        _result.mNewPostKey = cursor.getString(_cursorIndexOfNewPostKey);
      }
      if (cursor.isNull(_cursorIndexOfDepartmentName)) {
        _result.mDepartmentName = null;
      } else {
        _result.mDepartmentName = cursor.getString(_cursorIndexOfDepartmentName);
      }
      if (cursor.isNull(_cursorIndexOfGeographyId)) {
        _result.mGeographyId = null;
      } else {
        _result.mGeographyId = cursor.getString(_cursorIndexOfGeographyId);
      }
      if (cursor.isNull(_cursorIndexOfCityKey)) {
        _result.mCityKey = null;
      } else {
        _result.mCityKey = cursor.getString(_cursorIndexOfCityKey);
      }
      if (cursor.isNull(_cursorIndexOfCityName)) {
        _result.mCityName = null;
      } else {
        _result.mCityName = cursor.getString(_cursorIndexOfCityName);
      }
      if (cursor.isNull(_cursorIndexOfRegionGuid)) {
        _result.mRegionGuid = null;
      } else {
        _result.mRegionGuid = cursor.getString(_cursorIndexOfRegionGuid);
      }
      if (cursor.isNull(_cursorIndexOfRegionName)) {
        _result.mRegionName = null;
      } else {
        _result.mRegionName = cursor.getString(_cursorIndexOfRegionName);
      }
      if (cursor.isNull(_cursorIndexOfRecipient)) {
        _result.mRecipient = null;
      } else {
        _result.mRecipient = cursor.getString(_cursorIndexOfRecipient);
      }
      if (cursor.isNull(_cursorIndexOfRecipientMobileNo)) {
        _result.mRecipientMobileNo = null;
      } else {
        _result.mRecipientMobileNo = cursor.getString(_cursorIndexOfRecipientMobileNo);
      }
      return _result;
    }
  }

  @Override
  public OutletOrdersNovaPoshtaEntity getLastOrderParamsToOutlet(long orderId, long olId) {
    final String _sql = "SELECT :orderId OrderNo, oonp.DeliveryType, RecipientWarehouse, DepartmentName, GeographyId, RecipientCity, CityName, RegionGuid, RegionName, Recipient, RecipientMobileNo FROM tblOutletOrdersNovaPoshta oonp INNER JOIN tblOutletOrderH ooh ON ooh.OrderNo = oonp.OrderNo INNER JOIN tblOutletCardH och ON och.OLCard_Id = ooh.OLCard_Id WHERE och.OL_Id = :olId AND och.OLCard_Id <> ( SELECT OLCard_Id FROM tblOutletCardH WHERE Edit = 1 ) AND ooh.DeliveryType = 3 ORDER BY OLOrderDate DESC ";
    try (Cursor cursor = MainDbProvider.query(_sql, orderId, olId)) {
      // When the outlet has no matching delivery rows, the method returns null.
      if (!cursor.moveToFirst()) {
        return null;
      }
      final String[] columnNames = cursor.getColumnNames();
      final int _cursorIndexOfOrderNo = MainDbProvider.getColumnIndex(columnNames, "OrderNo");
      final int _cursorIndexOfDeliveryType = MainDbProvider.getColumnIndex(columnNames, "DeliveryType");
      // Uses the same column-to-field mapping as getOutletOrdersNovaPoshta: RecipientWarehouse
      // goes into mNewPostKey and RecipientCity into mCityKey.
      final int _cursorIndexOfNewPostKey = MainDbProvider.getColumnIndex(columnNames, "RecipientWarehouse");
      final int _cursorIndexOfDepartmentName = MainDbProvider.getColumnIndex(columnNames, "DepartmentName");
      final int _cursorIndexOfGeographyId = MainDbProvider.getColumnIndex(columnNames, "GeographyId");
      final int _cursorIndexOfCityKey = MainDbProvider.getColumnIndex(columnNames, "RecipientCity");
      final int _cursorIndexOfCityName = MainDbProvider.getColumnIndex(columnNames, "CityName");
      final int _cursorIndexOfRegionGuid = MainDbProvider.getColumnIndex(columnNames, "RegionGuid");
      final int _cursorIndexOfRegionName = MainDbProvider.getColumnIndex(columnNames, "RegionName");
      final int _cursorIndexOfRecipient = MainDbProvider.getColumnIndex(columnNames, "Recipient");
      final int _cursorIndexOfRecipientMobileNo = MainDbProvider.getColumnIndex(columnNames, "RecipientMobileNo");
      final OutletOrdersNovaPoshtaEntity _result;
      _result = new OutletOrdersNovaPoshtaEntity();
      // This OrderNo is the orderId passed in, selected as a constant, so the entity carries the
      // caller's order number rather than that of the row it was read from.
      _result.mOrderNo = cursor.getLong(_cursorIndexOfOrderNo);
      if (cursor.isNull(_cursorIndexOfDeliveryType)) {
        _result.mDeliveryType = null;
      } else {
        _result.mDeliveryType = cursor.getString(_cursorIndexOfDeliveryType);
      }
      if (cursor.isNull(_cursorIndexOfNewPostKey)) {
        _result.mNewPostKey = null;
      } else {
        _result.mNewPostKey = cursor.getString(_cursorIndexOfNewPostKey);
      }
      if (cursor.isNull(_cursorIndexOfDepartmentName)) {
        _result.mDepartmentName = null;
      } else {
        _result.mDepartmentName = cursor.getString(_cursorIndexOfDepartmentName);
      }
      if (cursor.isNull(_cursorIndexOfGeographyId)) {
        _result.mGeographyId = null;
      } else {
        _result.mGeographyId = cursor.getString(_cursorIndexOfGeographyId);
      }
      if (cursor.isNull(_cursorIndexOfCityKey)) {
        _result.mCityKey = null;
      } else {
        _result.mCityKey = cursor.getString(_cursorIndexOfCityKey);
      }
      if (cursor.isNull(_cursorIndexOfCityName)) {
        _result.mCityName = null;
      } else {
        _result.mCityName = cursor.getString(_cursorIndexOfCityName);
      }
      if (cursor.isNull(_cursorIndexOfRegionGuid)) {
        _result.mRegionGuid = null;
      } else {
        _result.mRegionGuid = cursor.getString(_cursorIndexOfRegionGuid);
      }
      if (cursor.isNull(_cursorIndexOfRegionName)) {
        _result.mRegionName = null;
      } else {
        _result.mRegionName = cursor.getString(_cursorIndexOfRegionName);
      }
      if (cursor.isNull(_cursorIndexOfRecipient)) {
        _result.mRecipient = null;
      } else {
        _result.mRecipient = cursor.getString(_cursorIndexOfRecipient);
      }
      if (cursor.isNull(_cursorIndexOfRecipientMobileNo)) {
        _result.mRecipientMobileNo = null;
      } else {
        _result.mRecipientMobileNo = cursor.getString(_cursorIndexOfRecipientMobileNo);
      }
      return _result;
    }
  }
}
