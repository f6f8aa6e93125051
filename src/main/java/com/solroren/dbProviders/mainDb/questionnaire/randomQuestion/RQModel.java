package com.solroren.dbProviders.mainDb.questionnaire.randomQuestion;

/**
 * One random question: its type and the section and item it belongs to.
 */
public class RQModel {
    public int type;
    public String sectionId;
    public String sectionName;
    public String itemId;
    public String itemName;
}
