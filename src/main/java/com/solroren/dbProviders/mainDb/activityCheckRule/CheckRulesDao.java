/*
 * Declares the check-rule queries as abstract methods taking a query string; get() builds a fresh
 * CheckRulesDao_Impl on each call.
 */
package com.solroren.dbProviders.mainDb.activityCheckRule;

import com.solroren.dbAnnotations.ResultSet;

public abstract class CheckRulesDao {
    public static CheckRulesDao get() {
        return new CheckRulesDao_Impl();
    }

    public abstract ResultSet<CheckRuleEntity> getCheckRuleEntities(String query);

    public abstract ResultSet<CheckRuleEntitySvm> getCheckRuleEntitiesSvm(String query);
}
