/*
 * Holds one questionnaire row as filled by QuestionnaireDao_Impl. isObligatory and cycle stay
 * numeric shorts, while the other flags are booleans.
 */
package com.solroren.dbProviders.mainDb.questionnaire;

public class QuestionnaireListModel {
    public String questionnaireId;
    public String name;
    public short isObligatory;
    public boolean isAnswered;
    public short cycle;
    public boolean isDraft;
    public String lastFillin;
    public String orgStructureName;
    public boolean typeEvent;
    public String details;
    public boolean prohibitCloseQuestionnaire;
    public boolean prohibitViewQuestionnaire;
}
