/*
 * Maps SQLite results from MainDbProvider into the content model classes, one method per model
 * shape. Methods that take a caller-built SQL string first reject it if a :name: placeholder is
 * still in it. They then open a cursor, resolve column positions by name once and copy each row
 * field by field. They return either an unmodifiable list or, for the single-row variants, the
 * first row or null. isContentAvailable and getContentListCO run fixed statements with numbered
 * parameters instead. Nothing is kept between calls, and each cursor is closed by
 * try-with-resources before the method returns or throws.
 */
package com.solroren.dbProviders.mainDb.content;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Package-private and final, so code in other packages obtains it through ContentDao.get; with no
 * fields, one instance can serve any number of calls.
 */
final class ContentDao_Impl extends ContentDao {

  public ContentDao_Impl() {
  }

  /**
   * Runs sq unchanged and turns every row into a ContentManagerModel; a query with zero rows gives
   * an empty list, not null.
   */
  @Override
  public List<ContentManagerModel> getContentManagerModels(String sq) {
    // Rejects unfilled templates. The pattern needs a colon, a letter, at least one more word
    // character and a closing colon. So :fpId: throws, while a time literal like 12:30:45 passes
    // because a digit follows each colon, and :a: passes because it has only one character. Text
    // of that shape inside a quoted SQL literal is rejected too.
    if (sq.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    // The cursor is closed when this block exits, even when a getter throws partway through a row,
    // so the mapping below needs no cleanup of its own.
    try (Cursor _cursor = MainDbProvider.query(sq)) {
      final List<ContentManagerModel> _result = new ArrayList<>();
      // Positions are resolved by name once per call rather than per row. The SELECT may order its
      // columns freely, but the mapping depends on the result using exactly these column names.
      final String[] _columnNames = _cursor.getColumnNames();
      final int _cursorIndexOfFileId = MainDbProvider.getColumnIndex(_columnNames, "FileID");
      final int _cursorIndexOfContentId = MainDbProvider.getColumnIndex(_columnNames, "ContentID");
      final int _cursorIndexOfFileName = MainDbProvider.getColumnIndex(_columnNames, "FileName");
      final int _cursorIndexOfFileUniqueName = MainDbProvider.getColumnIndex(_columnNames, "FileUniqueName");
      final int _cursorIndexOfReadyToUse = MainDbProvider.getColumnIndex(_columnNames, "ReadyToUse");
      final int _cursorIndexOfState = MainDbProvider.getColumnIndex(_columnNames, "State");
      final int _cursorIndexOfLocalPath = MainDbProvider.getColumnIndex(_columnNames, "LocalPath");
      final int _cursorIndexOfHash = MainDbProvider.getColumnIndex(_columnNames, "Hash");
      final int _cursorIndexOfEntityTypeId = MainDbProvider.getColumnIndex(_columnNames, "EntityTypeId");
      // A fresh cursor sits before the first row, so moveToNext visits each row once and the loop
      // body never runs for an empty result.
      while (_cursor.moveToNext()) {
        final ContentManagerModel _item;
        _item = new ContentManagerModel();
        final String _tmpFileId;
        // Text columns are tested with isNull first, so a SQL NULL is stored as a Java null in the
        // model.
        if (_cursor.isNull(_cursorIndexOfFileId)) {
          _tmpFileId = null;
        } else {
          _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        }
        _item.fileId = _tmpFileId;
        final String _tmpContentId;
        if (_cursor.isNull(_cursorIndexOfContentId)) {
          _tmpContentId = null;
        } else {
          _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
        }
        _item.contentId = _tmpContentId;
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        _item.fileName = _tmpFileName;
        final String _tmpFileUniqueName;
        if (_cursor.isNull(_cursorIndexOfFileUniqueName)) {
          _tmpFileUniqueName = null;
        } else {
          _tmpFileUniqueName = _cursor.getString(_cursorIndexOfFileUniqueName);
        }
        _item.fileUniqueName = _tmpFileUniqueName;
        final boolean _tmpReadyToUse;
        // ReadyToUse is read as an integer and any nonzero value counts as true: 1 or -1 give
        // true, 0 gives false.
        _tmpReadyToUse = _cursor.getLong(_cursorIndexOfReadyToUse) != 0;
        _item.readyToUse = _tmpReadyToUse;
        // Unlike the text fields, State and EntityTypeId have no isNull branch and are copied as
        // plain ints.
        _item.State = _cursor.getInt(_cursorIndexOfState);
        final String _tmpLocalPath;
        if (_cursor.isNull(_cursorIndexOfLocalPath)) {
          _tmpLocalPath = null;
        } else {
          _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        }
        _item.localPath = _tmpLocalPath;
        final String _tmpHash;
        if (_cursor.isNull(_cursorIndexOfHash)) {
          _tmpHash = null;
        } else {
          _tmpHash = _cursor.getString(_cursorIndexOfHash);
        }
        _item.hash = _tmpHash;
        _item.entityTypeId = _cursor.getInt(_cursorIndexOfEntityTypeId);
        _result.add(_item);
      }
      // The wrapper makes the list read-only for callers; add or remove on it throws
      // UnsupportedOperationException.
      return Collections.unmodifiableList(_result);
    }
  }

  /**
   * Same column mapping as getContentManagerModels, but only the first row of sq is read. Further
   * rows are ignored, and an empty result returns null, so callers must check for null.
   */
  @Override
  public ContentManagerModel getContentManagerModel(String sq) {
    final ContentManagerModel _result;
    // Thrown before MainDbProvider is called, so an unfilled template never reaches the database.
    if (sq.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    try (Cursor _cursor = MainDbProvider.query(sq)) {
      // moveToFirst is false only for an empty result; column lookup sits inside this branch, so
      // that case costs no lookups.
      if (_cursor.moveToFirst()) {
        final String[] _columnNames = _cursor.getColumnNames();
        final int _cursorIndexOfFileId = MainDbProvider.getColumnIndex(_columnNames, "FileID");
        final int _cursorIndexOfContentId = MainDbProvider.getColumnIndex(_columnNames, "ContentID");
        final int _cursorIndexOfFileName = MainDbProvider.getColumnIndex(_columnNames, "FileName");
        final int _cursorIndexOfFileUniqueName = MainDbProvider.getColumnIndex(_columnNames, "FileUniqueName");
        final int _cursorIndexOfReadyToUse = MainDbProvider.getColumnIndex(_columnNames, "ReadyToUse");
        final int _cursorIndexOfState = MainDbProvider.getColumnIndex(_columnNames, "State");
        final int _cursorIndexOfLocalPath = MainDbProvider.getColumnIndex(_columnNames, "LocalPath");
        final int _cursorIndexOfHash = MainDbProvider.getColumnIndex(_columnNames, "Hash");
        final int _cursorIndexOfEntityTypeId = MainDbProvider.getColumnIndex(_columnNames, "EntityTypeId");
        // Fields are filled in the same order and with the same null handling as the list version,
        // so a mapping change in one should be mirrored in the other.
        _result = new ContentManagerModel();
        final String _tmpFileId;
        if (_cursor.isNull(_cursorIndexOfFileId)) {
          _tmpFileId = null;
        } else {
          _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        }
        _result.fileId = _tmpFileId;
        final String _tmpContentId;
        if (_cursor.isNull(_cursorIndexOfContentId)) {
          _tmpContentId = null;
        } else {
          _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
        }
        _result.contentId = _tmpContentId;
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        _result.fileName = _tmpFileName;
        final String _tmpFileUniqueName;
        if (_cursor.isNull(_cursorIndexOfFileUniqueName)) {
          _tmpFileUniqueName = null;
        } else {
          _tmpFileUniqueName = _cursor.getString(_cursorIndexOfFileUniqueName);
        }
        _result.fileUniqueName = _tmpFileUniqueName;
        final boolean _tmpReadyToUse;
        _tmpReadyToUse = _cursor.getLong(_cursorIndexOfReadyToUse) != 0;
        _result.readyToUse = _tmpReadyToUse;
        _result.State = _cursor.getInt(_cursorIndexOfState);
        final String _tmpLocalPath;
        if (_cursor.isNull(_cursorIndexOfLocalPath)) {
          _tmpLocalPath = null;
        } else {
          _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        }
        _result.localPath = _tmpLocalPath;
        final String _tmpHash;
        if (_cursor.isNull(_cursorIndexOfHash)) {
          _tmpHash = null;
        } else {
          _tmpHash = _cursor.getString(_cursorIndexOfHash);
        }
        _result.hash = _tmpHash;
        _result.entityTypeId = _cursor.getInt(_cursorIndexOfEntityTypeId);
      } else {
        // No row means no model rather than an empty one; null lets callers tell a missing record
        // from one whose fields are blank.
        _result = null;
      }
      return _result;
    }
  }

  /**
   * Builds one ContentModel per row. Unlike ContentManagerModel, ReadyToUse stays a raw int here
   * instead of becoming a boolean.
   */
  @Override
  public List<ContentModel> getContentModels(String sq) {
    if (sq.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    try (Cursor _cursor = MainDbProvider.query(sq)) {
      final List<ContentModel> _result = new ArrayList<>();
      final String[] _columnNames = _cursor.getColumnNames();
      // Each result column feeds the m-prefixed field of the same name; the last lookup wants a
      // column literally called mFromTmp, so the SQL must alias it that way.
      final int _cursorIndexOfContentId = MainDbProvider.getColumnIndex(_columnNames, "ContentID");
      final int _cursorIndexOfContentName = MainDbProvider.getColumnIndex(_columnNames, "ContentName");
      final int _cursorIndexOfDescription = MainDbProvider.getColumnIndex(_columnNames, "Description");
      final int _cursorIndexOfStatus = MainDbProvider.getColumnIndex(_columnNames, "Status");
      final int _cursorIndexOfReadyToUse = MainDbProvider.getColumnIndex(_columnNames, "ReadyToUse");
      final int _cursorIndexOfSyncStatus = MainDbProvider.getColumnIndex(_columnNames, "SyncStatus");
      final int _cursorIndexOfEntityId = MainDbProvider.getColumnIndex(_columnNames, "EntityId");
      final int _cursorIndexOfEntityTypeId = MainDbProvider.getColumnIndex(_columnNames, "EntityTypeId");
      final int _cursorIndexOfDeactivated = MainDbProvider.getColumnIndex(_columnNames, "Deactivated");
      final int _cursorIndexOfMFromTmp = MainDbProvider.getColumnIndex(_columnNames, "mFromTmp");
      while (_cursor.moveToNext()) {
        final ContentModel _item;
        _item = new ContentModel();
        final String _tmpMContentId;
        if (_cursor.isNull(_cursorIndexOfContentId)) {
          _tmpMContentId = null;
        } else {
          _tmpMContentId = _cursor.getString(_cursorIndexOfContentId);
        }
        _item.mContentId = _tmpMContentId;
        final String _tmpMContentName;
        if (_cursor.isNull(_cursorIndexOfContentName)) {
          _tmpMContentName = null;
        } else {
          _tmpMContentName = _cursor.getString(_cursorIndexOfContentName);
        }
        _item.mContentName = _tmpMContentName;
        final String _tmpMDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpMDescription = null;
        } else {
          _tmpMDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.mDescription = _tmpMDescription;
        // Status, ReadyToUse and SyncStatus are copied as raw ints with no NULL check, so a stored
        // ReadyToUse of 2 stays 2 here.
        _item.mStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.mReadyToUse = _cursor.getInt(_cursorIndexOfReadyToUse);
        _item.mSyncStatus = _cursor.getInt(_cursorIndexOfSyncStatus);
        final String _tmpMEntityId;
        if (_cursor.isNull(_cursorIndexOfEntityId)) {
          _tmpMEntityId = null;
        } else {
          _tmpMEntityId = _cursor.getString(_cursorIndexOfEntityId);
        }
        _item.mEntityId = _tmpMEntityId;
        _item.mEntityTypeId = _cursor.getInt(_cursorIndexOfEntityTypeId);
        final boolean _tmpMDeactivated;
        // Deactivated and mFromTmp become booleans by the nonzero rule: 0 is false, any other
        // integer true.
        _tmpMDeactivated = _cursor.getLong(_cursorIndexOfDeactivated) != 0;
        _item.mDeactivated = _tmpMDeactivated;
        final boolean _tmpMFromTmp;
        _tmpMFromTmp = _cursor.getLong(_cursorIndexOfMFromTmp) != 0;
        _item.mFromTmp = _tmpMFromTmp;
        _result.add(_item);
      }
      return Collections.unmodifiableList(_result);
    }
  }

  /**
   * Single-row twin of getContentModels: it reads only the first row and returns null when sq
   * yields none.
   */
  @Override
  public ContentModel getContentModel(String sq) {
    final ContentModel _result;
    if (sq.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    try (Cursor _cursor = MainDbProvider.query(sq)) {
      if (_cursor.moveToFirst()) {
        final String[] _columnNames = _cursor.getColumnNames();
        final int _cursorIndexOfContentId = MainDbProvider.getColumnIndex(_columnNames, "ContentID");
        final int _cursorIndexOfContentName = MainDbProvider.getColumnIndex(_columnNames, "ContentName");
        final int _cursorIndexOfDescription = MainDbProvider.getColumnIndex(_columnNames, "Description");
        final int _cursorIndexOfStatus = MainDbProvider.getColumnIndex(_columnNames, "Status");
        final int _cursorIndexOfReadyToUse = MainDbProvider.getColumnIndex(_columnNames, "ReadyToUse");
        final int _cursorIndexOfSyncStatus = MainDbProvider.getColumnIndex(_columnNames, "SyncStatus");
        final int _cursorIndexOfEntityId = MainDbProvider.getColumnIndex(_columnNames, "EntityId");
        final int _cursorIndexOfEntityTypeId = MainDbProvider.getColumnIndex(_columnNames, "EntityTypeId");
        final int _cursorIndexOfDeactivated = MainDbProvider.getColumnIndex(_columnNames, "Deactivated");
        final int _cursorIndexOfMFromTmp = MainDbProvider.getColumnIndex(_columnNames, "mFromTmp");
        // Mirrors the loop body in getContentModels; keep both in step when columns change.
        _result = new ContentModel();
        final String _tmpMContentId;
        if (_cursor.isNull(_cursorIndexOfContentId)) {
          _tmpMContentId = null;
        } else {
          _tmpMContentId = _cursor.getString(_cursorIndexOfContentId);
        }
        _result.mContentId = _tmpMContentId;
        final String _tmpMContentName;
        if (_cursor.isNull(_cursorIndexOfContentName)) {
          _tmpMContentName = null;
        } else {
          _tmpMContentName = _cursor.getString(_cursorIndexOfContentName);
        }
        _result.mContentName = _tmpMContentName;
        final String _tmpMDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpMDescription = null;
        } else {
          _tmpMDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _result.mDescription = _tmpMDescription;
        _result.mStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.mReadyToUse = _cursor.getInt(_cursorIndexOfReadyToUse);
        _result.mSyncStatus = _cursor.getInt(_cursorIndexOfSyncStatus);
        final String _tmpMEntityId;
        if (_cursor.isNull(_cursorIndexOfEntityId)) {
          _tmpMEntityId = null;
        } else {
          _tmpMEntityId = _cursor.getString(_cursorIndexOfEntityId);
        }
        _result.mEntityId = _tmpMEntityId;
        _result.mEntityTypeId = _cursor.getInt(_cursorIndexOfEntityTypeId);
        final boolean _tmpMDeactivated;
        _tmpMDeactivated = _cursor.getLong(_cursorIndexOfDeactivated) != 0;
        _result.mDeactivated = _tmpMDeactivated;
        final boolean _tmpMFromTmp;
        _tmpMFromTmp = _cursor.getLong(_cursorIndexOfMFromTmp) != 0;
        _result.mFromTmp = _tmpMFromTmp;
      } else {
        _result = null;
      }
      return _result;
    }
  }

  /**
   * Maps each row into a ContentBindingModel. isBinding is its only boolean and is true for any
   * nonzero value.
   */
  @Override
  public List<ContentBindingModel> getContentBindingModels(String sq) {
    if (sq.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    try (Cursor _cursor = MainDbProvider.query(sq)) {
      final List<ContentBindingModel> _result = new ArrayList<>();
      final String[] _columnNames = _cursor.getColumnNames();
      final int _cursorIndexOfContentId = MainDbProvider.getColumnIndex(_columnNames, "ContentID");
      final int _cursorIndexOfEntityId = MainDbProvider.getColumnIndex(_columnNames, "EntityId");
      final int _cursorIndexOfEntityTypeId = MainDbProvider.getColumnIndex(_columnNames, "EntityTypeId");
      final int _cursorIndexOfContentName = MainDbProvider.getColumnIndex(_columnNames, "ContentName");
      final int _cursorIndexOfDescription = MainDbProvider.getColumnIndex(_columnNames, "Description");
      // Unlike the capitalised names above, this lookup asks for isBinding, so the SQL must
      // produce a column spelled that way.
      final int _cursorIndexOfIsBinding = MainDbProvider.getColumnIndex(_columnNames, "isBinding");
      while (_cursor.moveToNext()) {
        final ContentBindingModel _item;
        _item = new ContentBindingModel();
        final String _tmpMContentId;
        if (_cursor.isNull(_cursorIndexOfContentId)) {
          _tmpMContentId = null;
        } else {
          _tmpMContentId = _cursor.getString(_cursorIndexOfContentId);
        }
        _item.mContentId = _tmpMContentId;
        final String _tmpMEntityId;
        if (_cursor.isNull(_cursorIndexOfEntityId)) {
          _tmpMEntityId = null;
        } else {
          _tmpMEntityId = _cursor.getString(_cursorIndexOfEntityId);
        }
        _item.mEntityId = _tmpMEntityId;
        // EntityTypeId is taken with getInt directly, with no isNull branch.
        _item.mEntityTypeId = _cursor.getInt(_cursorIndexOfEntityTypeId);
        final String _tmpMContentName;
        if (_cursor.isNull(_cursorIndexOfContentName)) {
          _tmpMContentName = null;
        } else {
          _tmpMContentName = _cursor.getString(_cursorIndexOfContentName);
        }
        _item.mContentName = _tmpMContentName;
        final String _tmpMDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpMDescription = null;
        } else {
          _tmpMDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.mDescription = _tmpMDescription;
        final boolean _tmpIsBinding;
        _tmpIsBinding = _cursor.getLong(_cursorIndexOfIsBinding) != 0;
        _item.isBinding = _tmpIsBinding;
        _result.add(_item);
      }
      return Collections.unmodifiableList(_result);
    }
  }

  /**
   * Widest mapping in the class: nineteen columns per row into a ContentFileModel, three of them
   * turned into booleans and the rest kept as strings or ints.
   */
  @Override
  public List<ContentFileModel> getContentFileModels(String sq) {
    if (sq.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    try (Cursor _cursor = MainDbProvider.query(sq)) {
      final List<ContentFileModel> _result = new ArrayList<>();
      final String[] _columnNames = _cursor.getColumnNames();
      // Column and field names differ in places. ContentFileName goes to name and
      // ContentFileUniqueName to uniqueName, and the lookups use lowercase type and isViewed.
      final int _cursorIndexOfContentFileId = MainDbProvider.getColumnIndex(_columnNames, "ContentFileID");
      final int _cursorIndexOfType = MainDbProvider.getColumnIndex(_columnNames, "type");
      final int _cursorIndexOfContentId = MainDbProvider.getColumnIndex(_columnNames, "ContentID");
      final int _cursorIndexOfContentFileName = MainDbProvider.getColumnIndex(_columnNames, "ContentFileName");
      final int _cursorIndexOfContentFileUniqueName = MainDbProvider.getColumnIndex(_columnNames, "ContentFileUniqueName");
      final int _cursorIndexOfHash = MainDbProvider.getColumnIndex(_columnNames, "Hash");
      final int _cursorIndexOfStatus = MainDbProvider.getColumnIndex(_columnNames, "Status");
      final int _cursorIndexOfReadyToUse = MainDbProvider.getColumnIndex(_columnNames, "ReadyToUse");
      final int _cursorIndexOfContentType = MainDbProvider.getColumnIndex(_columnNames, "ContentType");
      final int _cursorIndexOfLocalPath = MainDbProvider.getColumnIndex(_columnNames, "LocalPath");
      final int _cursorIndexOfComment = MainDbProvider.getColumnIndex(_columnNames, "Comment");
      final int _cursorIndexOfIsViewed = MainDbProvider.getColumnIndex(_columnNames, "isViewed");
      final int _cursorIndexOfSyncStatus = MainDbProvider.getColumnIndex(_columnNames, "SyncStatus");
      final int _cursorIndexOfPhotoStatus = MainDbProvider.getColumnIndex(_columnNames, "PhotoStatus");
      final int _cursorIndexOfPhotoStatusReason = MainDbProvider.getColumnIndex(_columnNames, "PhotoStatusReason");
      final int _cursorIndexOfPhotoPuzzleRow = MainDbProvider.getColumnIndex(_columnNames, "PhotoPuzzleRow");
      final int _cursorIndexOfPhotoPuzzleColumn = MainDbProvider.getColumnIndex(_columnNames, "PhotoPuzzleColumn");
      final int _cursorIndexOfPhotoPuzzleStitchStatus = MainDbProvider.getColumnIndex(_columnNames, "PhotoPuzzleStitchStatus");
      final int _cursorIndexOfIsMain = MainDbProvider.getColumnIndex(_columnNames, "IsMain");
      while (_cursor.moveToNext()) {
        final ContentFileModel _item;
        _item = new ContentFileModel();
        final String _tmpContentFileId;
        if (_cursor.isNull(_cursorIndexOfContentFileId)) {
          _tmpContentFileId = null;
        } else {
          _tmpContentFileId = _cursor.getString(_cursorIndexOfContentFileId);
        }
        _item.contentFileId = _tmpContentFileId;
        // type, like the other int fields here, is read with no NULL check.
        _item.type = _cursor.getInt(_cursorIndexOfType);
        final String _tmpContentId;
        if (_cursor.isNull(_cursorIndexOfContentId)) {
          _tmpContentId = null;
        } else {
          _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
        }
        _item.contentId = _tmpContentId;
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfContentFileName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfContentFileName);
        }
        _item.name = _tmpName;
        final String _tmpUniqueName;
        if (_cursor.isNull(_cursorIndexOfContentFileUniqueName)) {
          _tmpUniqueName = null;
        } else {
          _tmpUniqueName = _cursor.getString(_cursorIndexOfContentFileUniqueName);
        }
        _item.uniqueName = _tmpUniqueName;
        final String _tmpHash;
        if (_cursor.isNull(_cursorIndexOfHash)) {
          _tmpHash = null;
        } else {
          _tmpHash = _cursor.getString(_cursorIndexOfHash);
        }
        _item.hash = _tmpHash;
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        final boolean _tmpReadyToUse;
        // ReadyToUse, isViewed and IsMain each become true for any nonzero integer: a stored 1
        // gives true, 0 gives false.
        _tmpReadyToUse = _cursor.getLong(_cursorIndexOfReadyToUse) != 0;
        _item.readyToUse = _tmpReadyToUse;
        final String _tmpContentType;
        if (_cursor.isNull(_cursorIndexOfContentType)) {
          _tmpContentType = null;
        } else {
          _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
        }
        _item.contentType = _tmpContentType;
        final String _tmpLocalPath;
        if (_cursor.isNull(_cursorIndexOfLocalPath)) {
          _tmpLocalPath = null;
        } else {
          _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        }
        _item.localPath = _tmpLocalPath;
        final String _tmpComment;
        if (_cursor.isNull(_cursorIndexOfComment)) {
          _tmpComment = null;
        } else {
          _tmpComment = _cursor.getString(_cursorIndexOfComment);
        }
        _item.comment = _tmpComment;
        final boolean _tmpIsViewed;
        _tmpIsViewed = _cursor.getLong(_cursorIndexOfIsViewed) != 0;
        _item.isViewed = _tmpIsViewed;
        _item.syncStatus = _cursor.getInt(_cursorIndexOfSyncStatus);
        _item.photoStatus = _cursor.getInt(_cursorIndexOfPhotoStatus);
        final String _tmpPhotoStatusReason;
        if (_cursor.isNull(_cursorIndexOfPhotoStatusReason)) {
          _tmpPhotoStatusReason = null;
        } else {
          _tmpPhotoStatusReason = _cursor.getString(_cursorIndexOfPhotoStatusReason);
        }
        _item.photoStatusReason = _tmpPhotoStatusReason;
        // PhotoPuzzleRow, PhotoPuzzleColumn and PhotoPuzzleStitchStatus are copied as plain ints
        // with no isNull branch.
        _item.photoPuzzleRow = _cursor.getInt(_cursorIndexOfPhotoPuzzleRow);
        _item.photoPuzzleColumn = _cursor.getInt(_cursorIndexOfPhotoPuzzleColumn);
        _item.photoPuzzleStitchStatus = _cursor.getInt(_cursorIndexOfPhotoPuzzleStitchStatus);
        final boolean _tmpIsMain;
        _tmpIsMain = _cursor.getLong(_cursorIndexOfIsMain) != 0;
        _item.isMain = _tmpIsMain;
        _result.add(_item);
      }
      return Collections.unmodifiableList(_result);
    }
  }

  /**
   * Answers whether any binding exists for either id. sq here is a bound value compared with
   * EntityId, not SQL text, which is why there is no placeholder check.
   */
  @Override
  public boolean isContentAvailable(String sq, long msId) {
    // ?1 is matched under entity types 5 and 6 and ?2 under type 4; either match makes the EXISTS
    // true.
    final String _sql = "SELECT EXISTS(SELECT 1 FROM tblContentByEntity WHERE (EntityTypeId in (5, 6) AND EntityId = ?1) OR (EntityTypeId = 4 AND EntityId = ?2))";
    // Arguments follow the parameter numbers: sq fills ?1 and msId fills ?2.
    try (Cursor _cursor = MainDbProvider.query(_sql, sq, msId)) {
      final boolean _result;
      // A SELECT EXISTS always yields one row holding 1 when a binding matches and 0 otherwise, so
      // the else branch is only a fallback.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0) != 0;
      } else {
        _result = false;
      }
      return _result;
    }
  }

  /**
   * Returns one flat list: a header row and its files for the sq entity under types 5 and 6, then
   * a header row and its files for standardId under type 4.
   */
  @Override
  public List<ContentItem> getContentListCO(String sq, String standardId, String labelFS,
      String labelMS, int typeItem, int typeGroup) {
    // Four UNION ALL branches tagged SO 0 to 3. They give a ?3 header when sq has type 5 or 6
    // bindings, those bindings' files, a ?4 header when standardId has a type 4 binding, then its
    // files. ORDER BY SO, ContentFileName keeps the sections in that order and sorts names within
    // each. The LEFT JOINs keep a binding without content or files as a row whose file columns are
    // NULL, and SQLite sorts such NULL names first in their section.
    final String _sql = "SELECT ?6 ItemType, null ContentFileId, ?3 ContentFileName, null ContentType, null LocalPath, null ReadyToUse, null IsViewed, 0 EntityTypeId, 0 SO WHERE EXISTS (SELECT 1 FROM tblContentByEntity WHERE EntityTypeId IN (5, 6) AND EntityId = ?1) UNION ALL SELECT ?5,f.ContentFileId,f.ContentFileName,f.ContentType,f.LocalPath,f.ReadyToUse,EXISTS(SELECT 1 FROM vwContentFilesViewed WHERE EntityTypeId IN (4, 5, 6) AND ContentFileID=f.ContentFileID) IsViewed,e.EntityTypeId,1 FROM tblContentByEntity e LEFT JOIN tblContent c ON c.ContentID = e.ContentID LEFT JOIN tblContentFiles f ON f.ContentID = c.ContentID WHERE e.EntityTypeId IN (5, 6) AND e.EntityId = ?1 UNION ALL SELECT ?6, null, ?4, null, null, null, null, 0, 2 WHERE EXISTS (SELECT 1 FROM tblContentByEntity WHERE EntityTypeId = 4 AND EntityId = ?2) UNION ALL SELECT ?5,f.ContentFileId,f.ContentFileName,f.ContentType,f.LocalPath,f.ReadyToUse,EXISTS(SELECT 1 FROM vwContentFilesViewed WHERE EntityTypeId IN (4, 5, 6) AND ContentFileID=f.ContentFileID) IsViewed,e.EntityTypeId,3 FROM tblContentByEntity e LEFT JOIN tblContent c ON c.ContentID = e.ContentID LEFT JOIN tblContentFiles f ON f.ContentID = c.ContentID WHERE e.EntityTypeId = 4 AND e.EntityId = ?2 ORDER BY SO, ContentFileName";
    // Arguments are passed in parameter order: sq fills ?1, standardId ?2, labelFS ?3, labelMS ?4,
    // typeItem ?5 and typeGroup ?6. Reordering them here moves each value to a different
    // placeholder.
    try (Cursor _cursor = MainDbProvider.query(_sql, sq, standardId, labelFS, labelMS, typeItem, typeGroup)) {
      final List<ContentItem> _result = new ArrayList<>();
      final String[] _columnNames = _cursor.getColumnNames();
      // Result column names come from the aliases in the first SELECT of the union, so ItemType,
      // ContentFileId and the rest must keep that spelling there. SO is used only for ordering and
      // is never read.
      final int _cursorIndexOfItemType = MainDbProvider.getColumnIndex(_columnNames, "ItemType");
      final int _cursorIndexOfContentFileId = MainDbProvider.getColumnIndex(_columnNames, "ContentFileId");
      final int _cursorIndexOfContentFileName = MainDbProvider.getColumnIndex(_columnNames, "ContentFileName");
      final int _cursorIndexOfContentType = MainDbProvider.getColumnIndex(_columnNames, "ContentType");
      final int _cursorIndexOfLocalPath = MainDbProvider.getColumnIndex(_columnNames, "LocalPath");
      final int _cursorIndexOfReadyToUse = MainDbProvider.getColumnIndex(_columnNames, "ReadyToUse");
      final int _cursorIndexOfIsViewed = MainDbProvider.getColumnIndex(_columnNames, "IsViewed");
      final int _cursorIndexOfEntityTypeId = MainDbProvider.getColumnIndex(_columnNames, "EntityTypeId");
      // Example: sq has one type 5 binding whose content has files B and A, and standardId has no
      // bindings. The cursor yields the typeGroup header, then A, then B, and no type 4 section,
      // so the list holds three items.
      while (_cursor.moveToNext()) {
        final ContentItem _item;
        _item = new ContentItem();
        // itemType carries typeGroup on header rows and typeItem on file rows. If the caller
        // passes equal values, this field cannot tell the two kinds apart.
        _item.itemType = _cursor.getInt(_cursorIndexOfItemType);
        final String _tmpContentFileId;
        // Header rows carry NULL in ContentFileId, ContentType and LocalPath, so those fields stay
        // null on header items.
        if (_cursor.isNull(_cursorIndexOfContentFileId)) {
          _tmpContentFileId = null;
        } else {
          _tmpContentFileId = _cursor.getString(_cursorIndexOfContentFileId);
        }
        _item.contentFileId = _tmpContentFileId;
        final String _tmpName;
        // On header rows ContentFileName holds the label passed as labelFS or labelMS, so name
        // shows that label.
        if (_cursor.isNull(_cursorIndexOfContentFileName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfContentFileName);
        }
        _item.name = _tmpName;
        final String _tmpContentType;
        if (_cursor.isNull(_cursorIndexOfContentType)) {
          _tmpContentType = null;
        } else {
          _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
        }
        _item.contentType = _tmpContentType;
        final String _tmpLocalPath;
        if (_cursor.isNull(_cursorIndexOfLocalPath)) {
          _tmpLocalPath = null;
        } else {
          _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        }
        _item.localPath = _tmpLocalPath;
        final boolean _tmpReadyToUse;
        // ReadyToUse and IsViewed are NULL on header rows and go through the same getLong read as
        // file rows. On file rows IsViewed is the 0 or 1 from the EXISTS check against
        // vwContentFilesViewed.
        _tmpReadyToUse = _cursor.getLong(_cursorIndexOfReadyToUse) != 0;
        _item.readyToUse = _tmpReadyToUse;
        final boolean _tmpIsViewed;
        _tmpIsViewed = _cursor.getLong(_cursorIndexOfIsViewed) != 0;
        _item.isViewed = _tmpIsViewed;
        // EntityTypeId is 0 on header rows and the binding's type, 4, 5 or 6, on file rows.
        _item.entityTypeId = _cursor.getInt(_cursorIndexOfEntityTypeId);
        _result.add(_item);
      }
      // UNION ALL keeps duplicates, so a file bound to both entities, or bound to one entity under
      // both types 5 and 6, appears once per binding.
      return Collections.unmodifiableList(_result);
    }
  }
}
