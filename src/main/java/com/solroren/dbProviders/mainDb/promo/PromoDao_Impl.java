/*
 * Runs caller-built SQL through MainDbProvider and turns each result row into a promo outlet model
 * or a promo activity model. Both methods follow the same order: reject a query that still holds a
 * :name: placeholder, open a cursor that Lombok's @Cleanup closes on exit, and look up every
 * column index once. They then walk the rows, copying each column into a new model. Text columns
 * map SQL NULL to Java null, numbers go straight into primitives, and the finished list is
 * returned read-only.
 */
package com.solroren.dbProviders.mainDb.promo;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.Cleanup;

/**
 * Package-private and final, so it can only be created inside this package, which PromoDao.get
 * does.
 */
final class PromoDao_Impl extends PromoDao {
  /**
   * Maps each row to a PromoOutletsModel from OL_Id, Name, OLAddress and Promo_Count. An empty
   * result yields an empty list rather than null.
   */
  @Override
  public List<PromoOutletsModel> getPromoOutletsModels(final String sql) {
    // Rejects a query that still holds a colon-wrapped token of a letter followed by one or more
    // word characters. For example, ":olId:" throws, while ":a:" passes because the token needs at
    // least two characters.
    if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    // @Cleanup makes Lombok close the cursor in a finally block, so it is closed even when a later
    // read throws.
    @Cleanup final Cursor row = MainDbProvider.query(sql);
    final List<PromoOutletsModel> _result = new ArrayList<PromoOutletsModel>();
    final Cursor _c = row;
    // Column indexes are resolved once from the cursor's names and reused for every row.
    final String[] _columnsCache = _c.getColumnNames();
    final int _cursorIndexOfId = MainDbProvider.getColumnIndex(_columnsCache, "OL_Id");
    final int _cursorIndexOfName = MainDbProvider.getColumnIndex(_columnsCache, "Name");
    final int _cursorIndexOfOLAddress = MainDbProvider.getColumnIndex(_columnsCache, "OLAddress");
    final int _cursorIndexOfOutletsCount = MainDbProvider.getColumnIndex(_columnsCache, "Promo_Count");
    // The loop advances until moveToNext returns false, so an empty result leaves the list empty.
    while(_c.moveToNext()) {
      final PromoOutletsModel _item;
      _item = new PromoOutletsModel();
      _item.mId = _c.getLong(_cursorIndexOfId);
      final String _tmpName;
      // Text columns are checked with isNull first, so a SQL NULL becomes Java null on the model.
      if(_c.isNull(_cursorIndexOfName)) {
        _tmpName = null;
      } else {
        _tmpName = _c.getString(_cursorIndexOfName);
      }
      _item.mName = _tmpName;
      final String _tmpAddress;
      if(_c.isNull(_cursorIndexOfOLAddress)) {
        _tmpAddress = null;
      } else {
        _tmpAddress = _c.getString(_cursorIndexOfOLAddress);
      }
      _item.mAddress = _tmpAddress;
      final int _tmpCountOfPromo;
      // Promo_Count fills mCountOfPromo, read as an int with no null check.
      _tmpCountOfPromo = _c.getInt(_cursorIndexOfOutletsCount);
      _item.mCountOfPromo = _tmpCountOfPromo;
      _result.add(_item);
    }
    // Read-only wrapper: callers cannot add or remove entries, though each model stays mutable.
    return Collections.unmodifiableList(_result);
  }

  /**
   * Maps each row to a PromoActivityModel from fourteen named columns, with the same steps as
   * getPromoOutletsModels.
   */
  @Override
  public List<PromoActivityModel> getPromoActivityModels(final String sql) {
    // Same placeholder guard as above, so a leftover :token: throws before any database work.
    if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    @Cleanup final Cursor row = MainDbProvider.query(sql);
    final List<PromoActivityModel> _result = new ArrayList<PromoActivityModel>();
    final Cursor _c = row;
    final String[] _columnsCache = _c.getColumnNames();
    final int _cursorIndexOfId = MainDbProvider.getColumnIndex(_columnsCache, "PromoActivities_ID");
    final int _cursorIndexOfName = MainDbProvider.getColumnIndex(_columnsCache, "Name");
    final int _cursorIndexOfDateFrom = MainDbProvider.getColumnIndex(_columnsCache, "DateFrom");
    final int _cursorIndexOfDateTo = MainDbProvider.getColumnIndex(_columnsCache, "DateTo");
    final int _cursorIndexOfComment = MainDbProvider.getColumnIndex(_columnsCache, "Comment");
    final int _cursorIndexOfFocusId = MainDbProvider.getColumnIndex(_columnsCache, "PromoFocus_ID");
    final int _cursorIndexOfMechanicId = MainDbProvider.getColumnIndex(_columnsCache, "PromoMechanic_ID");
    final int _cursorIndexOfMechanicName = MainDbProvider.getColumnIndex(_columnsCache, "PromoMechanic_Name");
    final int _cursorIndexOfClientId = MainDbProvider.getColumnIndex(_columnsCache, "PromoClient_ID");
    final int _cursorIndexOfBrandId = MainDbProvider.getColumnIndex(_columnsCache, "PromoBrand_ID");
    final int _cursorIndexOfPriority = MainDbProvider.getColumnIndex(_columnsCache, "PromoPriority");
    final int _cursorIndexOfOutletCount = MainDbProvider.getColumnIndex(_columnsCache, "Outlet_Count");
    final int _cursorIndexOfIsActive = MainDbProvider.getColumnIndex(_columnsCache, "IsActive");
    final int _cursorIndexOfHighlightColor = MainDbProvider.getColumnIndex(_columnsCache, "HighlightColor");
    while(_c.moveToNext()) {
      final PromoActivityModel _item;
      _item = new PromoActivityModel();
      final long _tmpId;
      _tmpId = _c.getLong(_cursorIndexOfId);
      _item.mId = _tmpId;
      final String _tmpName;
      if(_c.isNull(_cursorIndexOfName)) {
        _tmpName = null;
      } else {
        _tmpName = _c.getString(_cursorIndexOfName);
      }
      _item.mName = _tmpName;
      final double _tmpDateFrom;
      // DateFrom and DateTo are read as doubles with no null check.
      _tmpDateFrom = _c.getDouble(_cursorIndexOfDateFrom);
      _item.mDateFrom = _tmpDateFrom;
      final double _tmpDateTo;
      _tmpDateTo = _c.getDouble(_cursorIndexOfDateTo);
      _item.mDateTo = _tmpDateTo;
      final String _tmpComment;
      if(_c.isNull(_cursorIndexOfComment)) {
        _tmpComment = null;
      } else {
        _tmpComment = _c.getString(_cursorIndexOfComment);
      }
      _item.mComment = _tmpComment;
      final long _tmpFocusId;
      // PromoFocus_ID is read as a long, while the mechanic, client and brand ids are read as
      // ints.
      _tmpFocusId = _c.getLong(_cursorIndexOfFocusId);
      _item.mFocusId = _tmpFocusId;
      final int _tmpMechanicId;
      _tmpMechanicId = _c.getInt(_cursorIndexOfMechanicId);
      _item.mMechanicId = _tmpMechanicId;
      final String _tmpMechanicName;
      if(_c.isNull(_cursorIndexOfMechanicName)) {
        _tmpMechanicName = null;
      } else {
        _tmpMechanicName = _c.getString(_cursorIndexOfMechanicName);
      }
      _item.mMechanicName = _tmpMechanicName;
      final int _tmpClientId;
      _tmpClientId = _c.getInt(_cursorIndexOfClientId);
      _item.mClientId = _tmpClientId;
      final int _tmpBrandId;
      _tmpBrandId = _c.getInt(_cursorIndexOfBrandId);
      _item.mBrandId = _tmpBrandId;
      final int _tmpPriority;
      _tmpPriority = _c.getInt(_cursorIndexOfPriority);
      _item.mPriority = _tmpPriority;
      final int _tmpCountOfOutlets;
      _tmpCountOfOutlets = _c.getInt(_cursorIndexOfOutletCount);
      _item.mCountOfOutlets = _tmpCountOfOutlets;
      final boolean _tmpIsActive;
      // Any nonzero IsActive value gives true: 1 or 2 give true, and 0 gives false.
      _tmpIsActive = _c.getLong(_cursorIndexOfIsActive) != 0;
      _item.mIsActive = _tmpIsActive;
      final int _tmpHighlightColor;
      _tmpHighlightColor = _c.getInt(_cursorIndexOfHighlightColor);
      _item.mHighlightColor = _tmpHighlightColor;
      _result.add(_item);
    }
    return Collections.unmodifiableList(_result);
  }
}
