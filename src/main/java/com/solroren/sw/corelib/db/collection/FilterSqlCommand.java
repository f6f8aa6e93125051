/*
 * Extends the engine's SqlCommand with a mutable SQL filter expression that callers build in place
 * through the returned StringBuilder.
 */
package com.solroren.sw.corelib.db.collection;

import android.support.annotation.NonNull;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class FilterSqlCommand extends SqlCommand {
    @NonNull
    protected StringBuilder mSqlFilterExpression = new StringBuilder();

    @NonNull
    public StringBuilder getSqlFilter() {
        return mSqlFilterExpression;
    }

    @NonNull
    public static StringBuilder getSqlFilterSafe(CursorOrder cursor) {
        if (cursor != null)
            return ((FilterSqlCommand)cursor.getCmdProvider()).getSqlFilter();
        else
            return new StringBuilder();
    }
}
