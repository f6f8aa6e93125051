/*
 * Declares the questionnaire queries, one of which returns a single model instead of a list; get
 * hands out a new QuestionnaireDao_Impl on each call.
 */
package com.solroren.dbProviders.mainDb.questionnaire;

import java.util.List;

public abstract class QuestionnaireDao {

    public abstract List<QuestionnaireListModel> getQuestionnaireListModels(String query);

    public abstract QuestionnaireListModel getQuestionnaireListModel(String query);

    public abstract List<QFinalRuleModel> getQFinalRuleModels(String query);

    public static QuestionnaireDao get() {
        return new QuestionnaireDao_Impl();
    }
}
