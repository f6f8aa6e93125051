/*
 * Runs a query through MainDbProvider and exposes the rows as a lazy ResultSet backed by the open
 * cursor. Each method first rejects a query that still holds a colon-wrapped placeholder, then
 * opens the cursor, moves to the first row and resolves every column index once by name. The
 * iterator reads the row under the cursor into a new model and only then advances, building one
 * model per next() call. The cursor is shared by the result set and all its iterators and stays
 * open until close() is called.
 */
package com.solroren.dbProviders.mainDb.activityCheckRule;

import android.database.Cursor;

import com.solroren.dbAnnotations.ResultSet;
import com.solroren.dbProviders.MainDbProvider;

import java.util.Iterator;

final class CheckRulesDao_Impl extends CheckRulesDao {
    @Override
    public ResultSet<CheckRuleEntity> getCheckRuleEntities(String query) {
        // A leftover token such as :userId: (a letter, then at least one word character, between
        // colons) makes the query fail here, before any cursor is opened; a single-letter token
        // like :a: does not match the pattern.
        if (query.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
        final Cursor c = MainDbProvider.query(query);
        // Positions on the first row; on an empty result the cursor already reports after-last, so
        // hasNext() returns false at once.
        c.moveToFirst();
        return new ResultSet<CheckRuleEntity>() {
            // Column indexes are looked up once here by header name and reused for every row.
            String[] listCol = c.getColumnNames();
            final int idx_ruleId = MainDbProvider.getColumnIndex(listCol, "RuleId");
            final int idx_name = MainDbProvider.getColumnIndex(listCol, "Name");
            final int idx_description = MainDbProvider.getColumnIndex(listCol, "Description");
            final int idx_isObligatory = MainDbProvider.getColumnIndex(listCol, "IsObligatory");
            final int idx_checkExpression = MainDbProvider.getColumnIndex(listCol, "CheckExpression");
            final int idx_filterExpression = MainDbProvider.getColumnIndex(listCol, "FilterExpression");
            final int idx_formFilter = MainDbProvider.getColumnIndex(listCol, "FormFilter");
            final int idx_execution = MainDbProvider.getColumnIndex(listCol, "Execution");

            @Override
            public Iterator<CheckRuleEntity> iterator() {
                // Every iterator reads the same cursor, so the rows can be walked only once: a
                // second iterator starts where the first one stopped.
                return new Iterator<CheckRuleEntity>() {
                    @Override
                    public boolean hasNext() {
                        return !c.isAfterLast();
                    }
                    @Override
                    public CheckRuleEntity next() {
                        // Reads the current row and then moves the cursor; next() does not check
                        // hasNext(), so callers must call it only while hasNext() is true.
                        CheckRuleEntity model = new CheckRuleEntity();
                        // Null text columns stay null; the numeric columns below are read without
                        // a null check.
                        model.ruleId = c.isNull(idx_ruleId) ? null : c.getString(idx_ruleId);
                        model.name = c.isNull(idx_name) ? null : c.getString(idx_name);
                        model.description = c.isNull(idx_description) ? null : c.getString(idx_description);
                        model.isObligatory = c.getInt(idx_isObligatory);
                        model.checkExpression = c.isNull(idx_checkExpression) ? null : c.getString(idx_checkExpression);
                        model.filterExpression = c.isNull(idx_filterExpression) ? null : c.getString(idx_filterExpression);
                        model.formFilter = c.getInt(idx_formFilter);
                        model.execution = c.getShort(idx_execution);
                        // Advancing after reading is what eventually makes hasNext() false.
                        c.moveToNext();
                        return model;
                    }
                };
            }
            @Override
            public void close() {
                // The isClosed check lets close() be called more than once without error.
                if (!c.isClosed())
                    c.close();
            }
        };
    }

    @Override
    public ResultSet<CheckRuleEntitySvm> getCheckRuleEntitiesSvm(String query) {
        // Same placeholder guard as getCheckRuleEntities, applied before the cursor is opened.
        if (query.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
        final Cursor c = MainDbProvider.query(query);
        c.moveToFirst();
        return new ResultSet<CheckRuleEntitySvm>() {
            String[] listCol = c.getColumnNames();
            final int idx_ruleId = MainDbProvider.getColumnIndex(listCol, "RuleId");
            final int idx_name = MainDbProvider.getColumnIndex(listCol, "Name");
            final int idx_description = MainDbProvider.getColumnIndex(listCol, "Description");
            final int idx_isObligatory = MainDbProvider.getColumnIndex(listCol, "IsObligatory");
            final int idx_checkExpression = MainDbProvider.getColumnIndex(listCol, "CheckExpression");
            final int idx_filterExpression = MainDbProvider.getColumnIndex(listCol, "FilterExpression");
            final int idx_formFilter = MainDbProvider.getColumnIndex(listCol, "FormFilter");
            final int idx_execution = MainDbProvider.getColumnIndex(listCol, "Execution");
            final int idx_activityId = MainDbProvider.getColumnIndex(listCol, "ActivityId");
            // The Ignored column is read as a number and feeds isIgnored.
            final int idx_isIgnored = MainDbProvider.getColumnIndex(listCol, "Ignored");

            @Override
            public Iterator<CheckRuleEntitySvm> iterator() {
                return new Iterator<CheckRuleEntitySvm>() {
                    @Override
                    public boolean hasNext() {
                        return !c.isAfterLast();
                    }
                    @Override
                    public CheckRuleEntitySvm next() {
                        CheckRuleEntitySvm model = new CheckRuleEntitySvm();
                        model.ruleId = c.isNull(idx_ruleId) ? null : c.getString(idx_ruleId);
                        model.name = c.isNull(idx_name) ? null : c.getString(idx_name);
                        model.description = c.isNull(idx_description) ? null : c.getString(idx_description);
                        model.isObligatory = c.getInt(idx_isObligatory);
                        model.checkExpression = c.isNull(idx_checkExpression) ? null : c.getString(idx_checkExpression);
                        model.filterExpression = c.isNull(idx_filterExpression) ? null : c.getString(idx_filterExpression);
                        model.formFilter = c.getInt(idx_formFilter);
                        model.execution = c.getShort(idx_execution);
                        model.activityId = c.isNull(idx_activityId) ? null : c.getString(idx_activityId);
                        // Any nonzero value counts as ignored, e.g. 1 or 2 gives true and 0 gives
                        // false.
                        model.isIgnored = c.getLong(idx_isIgnored) != 0;
                        // Same read-then-advance order as the other iterator.
                        c.moveToNext();
                        return model;
                    }
                };
            }
            @Override
            public void close() {
                if (!c.isClosed())
                    c.close();
            }
        };
    }
}
