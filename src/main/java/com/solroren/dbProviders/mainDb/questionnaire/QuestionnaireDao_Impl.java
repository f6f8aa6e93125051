/*
 * Runs caller-built SQL through MainDbProvider and maps rows to rule-check models or questionnaire
 * list models. Every method first rejects a query that still holds a :name: placeholder, then
 * opens a cursor that Lombok's @Cleanup closes on exit and finds each column index by name. The
 * two list methods walk all rows and return a read-only list. getQuestionnaireListModel reads only
 * the first row and returns null when there is none. Text columns turn SQL NULL into Java null,
 * and most flag columns become true for any nonzero number.
 */
package com.solroren.dbProviders.mainDb.questionnaire;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.Cleanup;

/**
 * Package-private and final, so it is built only inside this package, as QuestionnaireDao.get
 * does.
 */
final class QuestionnaireDao_Impl extends QuestionnaireDao {
  /**
   * Maps each row to a QFinalRuleModel from thirteen named columns.
   */
  @Override
  public List<QFinalRuleModel> getQFinalRuleModels(final String query) {
    // Throws IllegalArgumentException when a token such as :itemId: is still in the query, so
    // unreplaced text never reaches the database.
    if (query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    @Cleanup final Cursor row = MainDbProvider.query(query);
    final List<QFinalRuleModel> _result = new ArrayList<QFinalRuleModel>();
    final Cursor _c = row;
    // Indexes are looked up once from the column names and reused for every row.
    final String[] _columnsCache = _c.getColumnNames();
    final int _cursorIndexOfItemId = MainDbProvider.getColumnIndex(_columnsCache, "Item_Id");
    final int _cursorIndexOfItemName = MainDbProvider.getColumnIndex(_columnsCache, "ItemName");
    final int _cursorIndexOfResponseValue = MainDbProvider.getColumnIndex(_columnsCache, "ResponseValue");
    // Several column names differ from the field they fill: SummaryRuleId goes to ruleId, Name to
    // ruleName, Message to paramDisplayValue and Processed to isProcessed.
    final int _cursorIndexOfRuleId = MainDbProvider.getColumnIndex(_columnsCache, "SummaryRuleId");
    final int _cursorIndexOfRuleType = MainDbProvider.getColumnIndex(_columnsCache, "RuleType");
    final int _cursorIndexOfRuleName = MainDbProvider.getColumnIndex(_columnsCache, "Name");
    final int _cursorIndexOfParamId = MainDbProvider.getColumnIndex(_columnsCache, "paramId");
    final int _cursorIndexOfParamsExpression = MainDbProvider.getColumnIndex(_columnsCache, "ParamsExpression");
    final int _cursorIndexOfMessage = MainDbProvider.getColumnIndex(_columnsCache, "Message");
    final int _cursorIndexOfValidationExpression = MainDbProvider.getColumnIndex(_columnsCache, "ValidationExpression");
    final int _cursorIndexOfValueType = MainDbProvider.getColumnIndex(_columnsCache, "ValueType");
    final int _cursorIndexOfSectionName = MainDbProvider.getColumnIndex(_columnsCache, "SectionName");
    final int _cursorIndexOfIsProcessed = MainDbProvider.getColumnIndex(_columnsCache, "Processed");
    // Each pass builds one model, and an empty result leaves the list empty.
    while(_c.moveToNext()) {
      final QFinalRuleModel _item;
      _item = new QFinalRuleModel();
      final String _tmpItemId;
      if(_c.isNull(_cursorIndexOfItemId)) {
        _tmpItemId = null;
      } else {
        _tmpItemId = _c.getString(_cursorIndexOfItemId);
      }
      _item.itemId = _tmpItemId;
      final String _tmpItemName;
      if(_c.isNull(_cursorIndexOfItemName)) {
        _tmpItemName = null;
      } else {
        _tmpItemName = _c.getString(_cursorIndexOfItemName);
      }
      _item.itemName = _tmpItemName;
      final String _tmpResponseValue;
      if(_c.isNull(_cursorIndexOfResponseValue)) {
        _tmpResponseValue = null;
      } else {
        _tmpResponseValue = _c.getString(_cursorIndexOfResponseValue);
      }
      _item.responseValue = _tmpResponseValue;
      final String _tmpRuleId;
      if(_c.isNull(_cursorIndexOfRuleId)) {
        _tmpRuleId = null;
      } else {
        _tmpRuleId = _c.getString(_cursorIndexOfRuleId);
      }
      _item.ruleId = _tmpRuleId;
      // RuleType keeps three states: SQL NULL gives null, 0 gives false, and any other number,
      // such as 1 or 5, gives true.
      final Boolean _tmpRuleType;
      final Long _tmp;
      if (_c.isNull(_cursorIndexOfRuleType)) {
        _tmp = null;
      } else {
        _tmp = _c.getLong(_cursorIndexOfRuleType);
      }
      if(_tmp == null) {
        _tmpRuleType = null;
      } else {
        _tmpRuleType = _tmp != 0L;
      }
      _item.ruleType = _tmpRuleType;
      final String _tmpRuleName;
      if(_c.isNull(_cursorIndexOfRuleName)) {
        _tmpRuleName = null;
      } else {
        _tmpRuleName = _c.getString(_cursorIndexOfRuleName);
      }
      _item.ruleName = _tmpRuleName;
      final String _tmpParamId;
      if(_c.isNull(_cursorIndexOfParamId)) {
        _tmpParamId = null;
      } else {
        _tmpParamId = _c.getString(_cursorIndexOfParamId);
      }
      _item.paramId = _tmpParamId;
      final String _tmpParamsExpression;
      if(_c.isNull(_cursorIndexOfParamsExpression)) {
        _tmpParamsExpression = null;
      } else {
        _tmpParamsExpression = _c.getString(_cursorIndexOfParamsExpression);
      }
      _item.paramsExpression = _tmpParamsExpression;
      final String _tmpParamDisplayValue;
      if(_c.isNull(_cursorIndexOfMessage)) {
        _tmpParamDisplayValue = null;
      } else {
        _tmpParamDisplayValue = _c.getString(_cursorIndexOfMessage);
      }
      _item.paramDisplayValue = _tmpParamDisplayValue;
      final String _tmpValidationExpression;
      if(_c.isNull(_cursorIndexOfValidationExpression)) {
        _tmpValidationExpression = null;
      } else {
        _tmpValidationExpression = _c.getString(_cursorIndexOfValidationExpression);
      }
      _item.validationExpression = _tmpValidationExpression;
      // ValueType is boxed as well, so a NULL stays null instead of becoming a number.
      final Integer _tmpValueType;
      if (_c.isNull(_cursorIndexOfValueType)) {
        _tmpValueType = null;
      } else {
        _tmpValueType = _c.getInt(_cursorIndexOfValueType);
      }
      _item.valueType = _tmpValueType;
      final String _tmpSectionName;
      if(_c.isNull(_cursorIndexOfSectionName)) {
        _tmpSectionName = null;
      } else {
        _tmpSectionName = _c.getString(_cursorIndexOfSectionName);
      }
      _item.sectionName = _tmpSectionName;
      final boolean _tmpIsProcessed;
      // Processed is read without a null check and becomes true for any nonzero value.
      _tmpIsProcessed = _c.getLong(_cursorIndexOfIsProcessed) != 0;
      _item.isProcessed = _tmpIsProcessed;
      _result.add(_item);
    }
    // The read-only wrapper stops callers from adding or removing rules, though each model stays
    // mutable.
    return Collections.unmodifiableList(_result);
  }

  /**
   * Maps every row to a QuestionnaireListModel from twelve named columns.
   */
  @Override
  public List<QuestionnaireListModel> getQuestionnaireListModels(final String query) {
    // Same placeholder guard, so a query still holding a token such as :olId: throws here.
    if (query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    @Cleanup final Cursor row = MainDbProvider.query(query);
    final List<QuestionnaireListModel> _result = new ArrayList<QuestionnaireListModel>();
    final Cursor _c = row;
    final String[] _columnsCache = _c.getColumnNames();
    final int _cursorIndexOfQuestionnaireId = MainDbProvider.getColumnIndex(_columnsCache, "QuestionnaireId");
    final int _cursorIndexOfName = MainDbProvider.getColumnIndex(_columnsCache, "Name");
    final int _cursorIndexOfIsObligatory = MainDbProvider.getColumnIndex(_columnsCache, "IsObligatory");
    final int _cursorIndexOfIsAnswered = MainDbProvider.getColumnIndex(_columnsCache, "IsAnswered");
    final int _cursorIndexOfCycle = MainDbProvider.getColumnIndex(_columnsCache, "Cycle");
    // Draft fills isDraft, LastFillinDate fills lastFillin, and ProhibitCloseQuestionnaire fills
    // prohibitCloseQuestionnaire.
    final int _cursorIndexOfIsDraft = MainDbProvider.getColumnIndex(_columnsCache, "Draft");
    final int _cursorIndexOfLastFillInDate = MainDbProvider.getColumnIndex(_columnsCache, "LastFillinDate");
    final int _cursorIndexOfOrgStructureName = MainDbProvider.getColumnIndex(_columnsCache, "OrgStructureName");
    final int _cursorIndexOfTypeEvent = MainDbProvider.getColumnIndex(_columnsCache, "TypeEvent");
    final int _cursorIndexOfDetails = MainDbProvider.getColumnIndex(_columnsCache, "Details");
    final int _cursorIndexOfProhibitQuestionnaire = MainDbProvider.getColumnIndex(_columnsCache, "ProhibitCloseQuestionnaire");
    final int _cursorIndexOfProhibitViewQuestionnaire = MainDbProvider.getColumnIndex(_columnsCache, "ProhibitViewQuestionnaire");
    while(_c.moveToNext()) {
      final QuestionnaireListModel _item;
      _item = new QuestionnaireListModel();
      final String _tmpQuestionnaireId;
      if(_c.isNull(_cursorIndexOfQuestionnaireId)) {
        _tmpQuestionnaireId = null;
      } else {
        _tmpQuestionnaireId = _c.getString(_cursorIndexOfQuestionnaireId);
      }
      _item.questionnaireId = _tmpQuestionnaireId;
      final String _tmpName;
      if(_c.isNull(_cursorIndexOfName)) {
        _tmpName = null;
      } else {
        _tmpName = _c.getString(_cursorIndexOfName);
      }
      _item.name = _tmpName;
      // IsObligatory and Cycle are read as shorts and kept as numbers, not turned into booleans.
      final short _tmpIsObligatory;
      _tmpIsObligatory = _c.getShort(_cursorIndexOfIsObligatory);
      _item.isObligatory = _tmpIsObligatory;
      final boolean _tmpIsAnswered;
      // IsAnswered, Draft, TypeEvent and both Prohibit columns become booleans by testing for
      // nonzero, so 0 gives false and 1 gives true.
      _tmpIsAnswered = _c.getLong(_cursorIndexOfIsAnswered) != 0;
      _item.isAnswered = _tmpIsAnswered;
      final short _tmpCycle;
      _tmpCycle = _c.getShort(_cursorIndexOfCycle);
      _item.cycle = _tmpCycle;
      final boolean _tmpIsDraft;
      _tmpIsDraft = _c.getLong(_cursorIndexOfIsDraft) != 0;
      _item.isDraft = _tmpIsDraft;
      // LastFillinDate stays text, so its format is whatever the query returns.
      final String _tmpLastFillIn;
      if(_c.isNull(_cursorIndexOfLastFillInDate)) {
        _tmpLastFillIn = null;
      } else {
        _tmpLastFillIn = _c.getString(_cursorIndexOfLastFillInDate);
      }
      _item.lastFillin = _tmpLastFillIn;
      final String _tmpOrgStructureName;
      if(_c.isNull(_cursorIndexOfOrgStructureName)) {
        _tmpOrgStructureName = null;
      } else {
        _tmpOrgStructureName = _c.getString(_cursorIndexOfOrgStructureName);
      }
      _item.orgStructureName = _tmpOrgStructureName;
      final boolean _tmpTypeEvent;
      _tmpTypeEvent = _c.getLong(_cursorIndexOfTypeEvent) != 0;
      _item.typeEvent = _tmpTypeEvent;
      final String _tmpDetails;
      if(_c.isNull(_cursorIndexOfDetails)) {
        _tmpDetails = null;
      } else {
        _tmpDetails = _c.getString(_cursorIndexOfDetails);
      }
      _item.details = _tmpDetails;
      final boolean _tmpProhibitCloseQuestionnaire;
      _tmpProhibitCloseQuestionnaire = _c.getLong(_cursorIndexOfProhibitQuestionnaire) != 0;
      _item.prohibitCloseQuestionnaire = _tmpProhibitCloseQuestionnaire;
      final boolean _tmpProhibitViewQuestionnaire;
      _tmpProhibitViewQuestionnaire = _c.getLong(_cursorIndexOfProhibitViewQuestionnaire) != 0;
      _item.prohibitViewQuestionnaire = _tmpProhibitViewQuestionnaire;
      _result.add(_item);
    }
    // Returned read-only; an empty result gives an empty list.
    return Collections.unmodifiableList(_result);
  }

  /**
   * Reads at most one QuestionnaireListModel, from the first row of the result, with the same
   * column mapping as getQuestionnaireListModels.
   */
  @Override
  public QuestionnaireListModel getQuestionnaireListModel(final String query) {
    // Throws before querying when a :name: token remains.
    if (query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    @Cleanup final Cursor row = MainDbProvider.query(query);
    final Cursor _c = row;
    final QuestionnaireListModel _result;
    // moveToFirst returns false on an empty result, which sends control to the null branch; any
    // rows after the first are ignored.
    if(_c.moveToFirst()) {
      // Column indexes are looked up only once a row exists, so an empty result skips the lookups.
      final String[] _columnsCache = _c.getColumnNames();
      final int _cursorIndexOfQuestionnaireId = MainDbProvider.getColumnIndex(_columnsCache, "QuestionnaireId");
      final int _cursorIndexOfName = MainDbProvider.getColumnIndex(_columnsCache, "Name");
      final int _cursorIndexOfIsObligatory = MainDbProvider.getColumnIndex(_columnsCache, "IsObligatory");
      final int _cursorIndexOfIsAnswered = MainDbProvider.getColumnIndex(_columnsCache, "IsAnswered");
      final int _cursorIndexOfCycle = MainDbProvider.getColumnIndex(_columnsCache, "Cycle");
      final int _cursorIndexOfIsDraft = MainDbProvider.getColumnIndex(_columnsCache, "Draft");
      final int _cursorIndexOfLastFillInDate = MainDbProvider.getColumnIndex(_columnsCache, "LastFillinDate");
      final int _cursorIndexOfOrgStructureName = MainDbProvider.getColumnIndex(_columnsCache, "OrgStructureName");
      final int _cursorIndexOfTypeEvent = MainDbProvider.getColumnIndex(_columnsCache, "TypeEvent");
      final int _cursorIndexOfDetails = MainDbProvider.getColumnIndex(_columnsCache, "Details");
      final int _cursorIndexOfProhibitQuestionnaire = MainDbProvider.getColumnIndex(_columnsCache, "ProhibitCloseQuestionnaire");
      final int _cursorIndexOfProhibitViewQuestionnaire = MainDbProvider.getColumnIndex(_columnsCache, "ProhibitViewQuestionnaire");
      // The model is created only after all indexes are known, and each field is filled exactly as
      // in the list method.
      _result = new QuestionnaireListModel();
      final String _tmpQuestionnaireId;
      if(_c.isNull(_cursorIndexOfQuestionnaireId)) {
        _tmpQuestionnaireId = null;
      } else {
        _tmpQuestionnaireId = _c.getString(_cursorIndexOfQuestionnaireId);
      }
      _result.questionnaireId = _tmpQuestionnaireId;
      final String _tmpName;
      if(_c.isNull(_cursorIndexOfName)) {
        _tmpName = null;
      } else {
        _tmpName = _c.getString(_cursorIndexOfName);
      }
      _result.name = _tmpName;
      final short _tmpIsObligatory;
      _tmpIsObligatory = _c.getShort(_cursorIndexOfIsObligatory);
      _result.isObligatory = _tmpIsObligatory;
      final boolean _tmpIsAnswered;
      _tmpIsAnswered = _c.getLong(_cursorIndexOfIsAnswered) != 0;
      _result.isAnswered = _tmpIsAnswered;
      final short _tmpCycle;
      _tmpCycle = _c.getShort(_cursorIndexOfCycle);
      _result.cycle = _tmpCycle;
      final boolean _tmpIsDraft;
      _tmpIsDraft = _c.getLong(_cursorIndexOfIsDraft) != 0;
      _result.isDraft = _tmpIsDraft;
      final String _tmpLastFillIn;
      if(_c.isNull(_cursorIndexOfLastFillInDate)) {
        _tmpLastFillIn = null;
      } else {
        _tmpLastFillIn = _c.getString(_cursorIndexOfLastFillInDate);
      }
      _result.lastFillin = _tmpLastFillIn;
      final String _tmpOrgStructureName;
      if(_c.isNull(_cursorIndexOfOrgStructureName)) {
        _tmpOrgStructureName = null;
      } else {
        _tmpOrgStructureName = _c.getString(_cursorIndexOfOrgStructureName);
      }
      _result.orgStructureName = _tmpOrgStructureName;
      final boolean _tmpTypeEvent;
      _tmpTypeEvent = _c.getLong(_cursorIndexOfTypeEvent) != 0;
      _result.typeEvent = _tmpTypeEvent;
      final String _tmpDetails;
      if(_c.isNull(_cursorIndexOfDetails)) {
        _tmpDetails = null;
      } else {
        _tmpDetails = _c.getString(_cursorIndexOfDetails);
      }
      _result.details = _tmpDetails;
      final boolean _tmpProhibitCloseQuestionnaire;
      _tmpProhibitCloseQuestionnaire = _c.getLong(_cursorIndexOfProhibitQuestionnaire) != 0;
      _result.prohibitCloseQuestionnaire = _tmpProhibitCloseQuestionnaire;
      final boolean _tmpProhibitViewQuestionnaire;
      _tmpProhibitViewQuestionnaire = _c.getLong(_cursorIndexOfProhibitViewQuestionnaire) != 0;
      _result.prohibitViewQuestionnaire = _tmpProhibitViewQuestionnaire;
    } else {
      // With no row the caller gets null, not an empty model, and must check for it.
      _result = null;
    }
    return _result;
  }
}
