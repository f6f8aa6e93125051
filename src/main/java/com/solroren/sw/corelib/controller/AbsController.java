/*
 * Base Controller whose defaults mean nothing to save, cancel or check and no changed data: each
 * list method returns an empty list and hasData returns false.
 */
package com.solroren.sw.corelib.controller;

import android.content.ContentValues;

import com.solroren.sw.corelib.db.DbActivityCheckRule;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsController implements Controller {

    @Override
    public List<String> getSQLtoSave(ContentValues data) {
        // A fresh mutable list per call, so callers may add to it safely.
        return new ArrayList<>();
    }

    @Override
    public List<String> getSQLtoCancel(ContentValues data) {
        return new ArrayList<>();
    }

    @Override
    public List<DbActivityCheckRule.CheckRuleModel> getCheckRule(ContentValues data) {
        return new ArrayList<>();
    }

    @Override
    public boolean hasData(ContentValues oldData) {
        return false;
    }

}
