/*
 * Runs caller-supplied SQL and turns each result row into a PosRepairItemModel. It refuses SQL
 * that still holds a :name: placeholder. It then looks up every column index once by name and
 * walks the cursor, mapping integer flags to booleans and SQL NULL to null for text and dates. The
 * cursor is closed by try-with-resources, and the rows come back as a read-only list.
 */
package com.solroren.dbProviders.mainDb.pos;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class PosRepairsDao_Impl extends PosRepairsDao {
  /**
   * The argument is the complete query text, and its result must carry the column names looked up
   * below. A null argument throws NullPointerException at the placeholder check.
   */
  @Override
  public List<PosRepairItemModel> getPosRepairModels(String _sql) {
    // matches needs the whole string to fit, so the leading and trailing .* let the token sit
    // anywhere. Example: "... WHERE OL_Id = :olId: ..." matches and throws. ":a:" does not match,
    // because \w+ needs at least one character after the first letter.
    if (_sql.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    // The cursor is closed when this block ends, including when a column read throws.
    try (Cursor _cursor = MainDbProvider.query(_sql)) {
      final ArrayList<PosRepairItemModel> _result = new ArrayList<PosRepairItemModel>();
      final String[] _columnNames = _cursor.getColumnNames();
      // Indexes are resolved once from the result's column names, not per row, and looked up by
      // name rather than by position.
      final int _cursorIndexOfRequestId = MainDbProvider.getColumnIndex(_columnNames, "RequestId");
      final int _cursorIndexOfStatus = MainDbProvider.getColumnIndex(_columnNames, "Status");
      final int _cursorIndexOfCanEditComment = MainDbProvider.getColumnIndex(_columnNames, "CanEditComment");
      final int _cursorIndexOfCanEditStatus = MainDbProvider.getColumnIndex(_columnNames, "CanEditStatus");
      final int _cursorIndexOfCanDelete = MainDbProvider.getColumnIndex(_columnNames, "CanDelete");
      final int _cursorIndexOfIsRepeated = MainDbProvider.getColumnIndex(_columnNames, "IsRepeated");
      // StartDate fills mCreationDate and EndDate fills mRepairmentDate. Every other column fills
      // the field with the matching name.
      final int _cursorIndexOfStartDate = MainDbProvider.getColumnIndex(_columnNames, "StartDate");
      final int _cursorIndexOfEndDate = MainDbProvider.getColumnIndex(_columnNames, "EndDate");
      final int _cursorIndexOfComment = MainDbProvider.getColumnIndex(_columnNames, "Comment");
      final int _cursorIndexOfBreakages = MainDbProvider.getColumnIndex(_columnNames, "Breakages");
      final int _cursorIndexOfModelCorrection = MainDbProvider.getColumnIndex(_columnNames, "ModelCorrection");
      final int _cursorIndexOfSerialNumberCorrection = MainDbProvider.getColumnIndex(_columnNames, "SerialNumberCorrection");
      final int _cursorIndexOfReleaseDateCorrection = MainDbProvider.getColumnIndex(_columnNames, "ReleaseDateCorrection");
      final int _cursorIndexOfSPComment = MainDbProvider.getColumnIndex(_columnNames, "SPComment");
      final int _cursorIndexOfCanEdit = MainDbProvider.getColumnIndex(_columnNames, "CanEdit");
      final int _cursorIndexOfApprovedDate = MainDbProvider.getColumnIndex(_columnNames, "ApprovedDate");
      final int _cursorIndexOfExecutedDate = MainDbProvider.getColumnIndex(_columnNames, "ExecutedDate");
      final int _cursorIndexOfApprovedComment = MainDbProvider.getColumnIndex(_columnNames, "ApprovedComment");
      final int _cursorIndexOfExecutedComment = MainDbProvider.getColumnIndex(_columnNames, "ExecutedComment");
      final int _cursorIndexOfConfirmedComment = MainDbProvider.getColumnIndex(_columnNames, "ConfirmedComment");
      final int _cursorIndexOfAdditionalComment = MainDbProvider.getColumnIndex(_columnNames, "AdditionalComment");
      final int _cursorIndexOfAuthorName = MainDbProvider.getColumnIndex(_columnNames, "AuthorName");
      // moveToNext starts before the first row, so an empty result skips the loop and yields an
      // empty list.
      while (_cursor.moveToNext()) {
        final PosRepairItemModel _item;
        _item = new PosRepairItemModel();
        // RequestId and Status have no NULL check, unlike the text columns, because their fields
        // are primitive.
        _item.mRequestId = _cursor.getLong(_cursorIndexOfRequestId);
        _item.mStatus = _cursor.getInt(_cursorIndexOfStatus);
        final long _tmp;
        // Flags are stored as integers. Any nonzero value, such as 1 or -1, becomes true, and only
        // 0 becomes false.
        _tmp = _cursor.getLong(_cursorIndexOfCanEditComment);
        _item.canEditComment = _tmp != 0;
        final long _tmp_1;
        _tmp_1 = _cursor.getLong(_cursorIndexOfCanEditStatus);
        _item.canEditStatus = _tmp_1 != 0;
        final long _tmp_2;
        _tmp_2 = _cursor.getLong(_cursorIndexOfCanDelete);
        _item.canDelete = _tmp_2 != 0;
        final long _tmp_3;
        _tmp_3 = _cursor.getLong(_cursorIndexOfIsRepeated);
        _item.isRepeated = _tmp_3 != 0;
        // Each text column is checked with isNull first, so SQL NULL stays null in the model.
        if (_cursor.isNull(_cursorIndexOfStartDate)) {
          _item.mCreationDate = null;
        } else {
          _item.mCreationDate = _cursor.getString(_cursorIndexOfStartDate);
        }
        if (_cursor.isNull(_cursorIndexOfEndDate)) {
          _item.mRepairmentDate = null;
        } else {
          _item.mRepairmentDate = _cursor.getString(_cursorIndexOfEndDate);
        }
        if (_cursor.isNull(_cursorIndexOfComment)) {
          _item.mComment = null;
        } else {
          _item.mComment = _cursor.getString(_cursorIndexOfComment);
        }
        if (_cursor.isNull(_cursorIndexOfBreakages)) {
          _item.mBreakages = null;
        } else {
          _item.mBreakages = _cursor.getString(_cursorIndexOfBreakages);
        }
        if (_cursor.isNull(_cursorIndexOfModelCorrection)) {
          _item.mModelCorrection = null;
        } else {
          _item.mModelCorrection = _cursor.getString(_cursorIndexOfModelCorrection);
        }
        if (_cursor.isNull(_cursorIndexOfSerialNumberCorrection)) {
          _item.mSerialNumberCorrection = null;
        } else {
          _item.mSerialNumberCorrection = _cursor.getString(_cursorIndexOfSerialNumberCorrection);
        }
        if (_cursor.isNull(_cursorIndexOfReleaseDateCorrection)) {
          _item.mReleaseDateCorrection = null;
        } else {
          _item.mReleaseDateCorrection = _cursor.getString(_cursorIndexOfReleaseDateCorrection);
        }
        if (_cursor.isNull(_cursorIndexOfSPComment)) {
          _item.mSPComment = null;
        } else {
          _item.mSPComment = _cursor.getString(_cursorIndexOfSPComment);
        }
        final long _tmp_4;
        _tmp_4 = _cursor.getLong(_cursorIndexOfCanEdit);
        _item.canEdit = _tmp_4 != 0;
        // Dates stay nullable Double. A NULL column gives null, and any stored number, including
        // 0, is kept as it is.
        if (_cursor.isNull(_cursorIndexOfApprovedDate)) {
          _item.approvedDate = null;
        } else {
          _item.approvedDate = _cursor.getDouble(_cursorIndexOfApprovedDate);
        }
        if (_cursor.isNull(_cursorIndexOfExecutedDate)) {
          _item.executedDate = null;
        } else {
          _item.executedDate = _cursor.getDouble(_cursorIndexOfExecutedDate);
        }
        if (_cursor.isNull(_cursorIndexOfApprovedComment)) {
          _item.approvedComment = null;
        } else {
          _item.approvedComment = _cursor.getString(_cursorIndexOfApprovedComment);
        }
        if (_cursor.isNull(_cursorIndexOfExecutedComment)) {
          _item.executedComment = null;
        } else {
          _item.executedComment = _cursor.getString(_cursorIndexOfExecutedComment);
        }
        if (_cursor.isNull(_cursorIndexOfConfirmedComment)) {
          _item.confirmedComment = null;
        } else {
          _item.confirmedComment = _cursor.getString(_cursorIndexOfConfirmedComment);
        }
        if (_cursor.isNull(_cursorIndexOfAdditionalComment)) {
          _item.additionalComment = null;
        } else {
          _item.additionalComment = _cursor.getString(_cursorIndexOfAdditionalComment);
        }
        if (_cursor.isNull(_cursorIndexOfAuthorName)) {
          _item.authorName = null;
        } else {
          _item.authorName = _cursor.getString(_cursorIndexOfAuthorName);
        }
        _result.add(_item);
      }
      // The list is wrapped read-only, so callers that need to sort or add must copy it first.
      return Collections.unmodifiableList(_result);
    }
  }
}
