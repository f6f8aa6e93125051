/*
 * Called with a tapped failed-rule row's item id to move to its page.
 */
package com.solroren.sw.module.questionnaire.summary_rules;

public interface ISummaryRulesPageNavigator {
    void moveToPage(String itemGuid);
}
