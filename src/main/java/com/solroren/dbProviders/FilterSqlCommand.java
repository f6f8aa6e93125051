package com.solroren.dbProviders;

import androidx.annotation.NonNull;

import ra.dbengine.SqlCommand;

import java.util.Collections;
import java.util.List;

/**
 * A command whose SQL carries a filter expression that subclasses build in mSqlFilterExpression.
 */
public class FilterSqlCommand extends SqlCommand {
    @NonNull
    protected StringBuilder mSqlFilterExpression = new StringBuilder();

    @NonNull
    public StringBuilder getSqlFilter() {
        return mSqlFilterExpression;
    }

    /**
     * The command's filter, or an empty builder for a null command.
     */
    @NonNull
    public static StringBuilder getSqlFilterSafe(FilterSqlCommand command) {
        return command != null ? command.getSqlFilter() : new StringBuilder();
    }

    /** The rows the command reads; a command that lists no model reads none. */
    public List<?> getItems() {
        return Collections.emptyList();
    }
}
