/*
 * Declares one query for sections to copy, and get returns a new QuestionnaireCopyDao_Impl on
 * every call.
 */
package com.solroren.dbProviders.mainDb.questionnaire;

import java.util.List;

public abstract class QuestionnaireCopyDao {

    public abstract List<QuestionnaireCopyModel> getVisitedSectionsForCopy(String query);

    public static QuestionnaireCopyDao get() {
        return new QuestionnaireCopyDao_Impl();
    }
}
