/*
 * Holds one section row for copying. isRepeatable returns true unless repeatBlockId equals the
 * text "null"; for example, "3" gives true.
 */
package com.solroren.dbProviders.mainDb.questionnaire;

public class QuestionnaireCopyModel {
    public String sectionId;
    public String name;
    public String repeatBlockId;
    public int stepNumber;

    public boolean isRepeatable() {
        return !repeatBlockId.equals("null");
    }
}
