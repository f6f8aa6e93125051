/*
 * Runs a caller-built query and maps each row to a QuestionnaireCopyModel from Section_Id, Name,
 * repeatBlockId and stepNumber. It rejects text with a leftover :name: placeholder, opens a cursor
 * that Lombok's @Cleanup closes on exit, and resolves the column indexes once. It then copies each
 * row and returns the list read-only.
 */
package com.solroren.dbProviders.mainDb.questionnaire;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.Cleanup;

final class QuestionnaireCopyDao_Impl extends QuestionnaireCopyDao {
  @Override
  public List<QuestionnaireCopyModel> getVisitedSectionsForCopy(final String query) {
    // Throws before touching the database when a colon-wrapped token such as :sectionId: remains
    // in the query.
    if (query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    @Cleanup final Cursor row = MainDbProvider.query(query);
    final List<QuestionnaireCopyModel> _result = new ArrayList<QuestionnaireCopyModel>();
    final Cursor _c = row;
    final String[] _columnsCache = _c.getColumnNames();
    final int _cursorIndexOfSectionId = MainDbProvider.getColumnIndex(_columnsCache, "Section_Id");
    final int _cursorIndexOfName = MainDbProvider.getColumnIndex(_columnsCache, "Name");
    final int _cursorIndexOfRepeatBlockId = MainDbProvider.getColumnIndex(_columnsCache, "repeatBlockId");
    final int _cursorIndexOfStepNumber = MainDbProvider.getColumnIndex(_columnsCache, "stepNumber");
    while(_c.moveToNext()) {
      final QuestionnaireCopyModel _item;
      _item = new QuestionnaireCopyModel();
      final String _tmpSectionId;
      // Each text column maps SQL NULL to Java null instead of calling getString on it.
      if(_c.isNull(_cursorIndexOfSectionId)) {
        _tmpSectionId = null;
      } else {
        _tmpSectionId = _c.getString(_cursorIndexOfSectionId);
      }
      _item.sectionId = _tmpSectionId;
      final String _tmpName;
      if(_c.isNull(_cursorIndexOfName)) {
        _tmpName = null;
      } else {
        _tmpName = _c.getString(_cursorIndexOfName);
      }
      _item.name = _tmpName;
      final String _tmpRepeatBlockId;
      if(_c.isNull(_cursorIndexOfRepeatBlockId)) {
        _tmpRepeatBlockId = null;
      } else {
        _tmpRepeatBlockId = _c.getString(_cursorIndexOfRepeatBlockId);
      }
      _item.repeatBlockId = _tmpRepeatBlockId;
      final int _tmpStepNumber;
      // stepNumber is read straight into an int with no null check.
      _tmpStepNumber = _c.getInt(_cursorIndexOfStepNumber);
      _item.stepNumber = _tmpStepNumber;
      _result.add(_item);
    }
    // An empty result gives an empty, read-only list.
    return Collections.unmodifiableList(_result);
  }
}
