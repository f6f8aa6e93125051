/*
 * Runs query text supplied by the caller and maps each row to an ImageRecognitionModel, returned
 * in an unmodifiable list that is empty when no rows match. The query must label its columns
 * ImageRecognitionId, ImageRecognitionName and ImageRecognitionPhotoCount, because indexes are
 * looked up by those labels.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.image_recognition;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ImageRecognitionDao_Impl extends ImageRecognitionDao {
  @Override
  public List<ImageRecognitionModel> getRecognitionSceneList(String query) {
    // Any remaining :name: placeholder aborts with IllegalArgumentException before the database is
    // queried.
    if (query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    try (Cursor _cursor = MainDbProvider.query(query)) {
      final List<ImageRecognitionModel> _result = new ArrayList<ImageRecognitionModel>();
      final String[] columns = _cursor.getColumnNames();
      final int _cursorIndexOfId = MainDbProvider.getColumnIndex(columns, "ImageRecognitionId");
      final int _cursorIndexOfName = MainDbProvider.getColumnIndex(columns, "ImageRecognitionName");
      final int _cursorIndexOfCount = MainDbProvider.getColumnIndex(columns, "ImageRecognitionPhotoCount");
      while(_cursor.moveToNext()) {
        final ImageRecognitionModel _item;
        _item = new ImageRecognitionModel();
        // Id and name keep SQL NULL as Java null; count is read as a plain int.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getString(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        _item.count = _cursor.getInt(_cursorIndexOfCount);
        _result.add(_item);
      }
      return Collections.unmodifiableList(_result);
    }
  }
}
