/*
 * Holds one task's completion row as read by the completion DAO. Its public fields are filled
 * directly from cursor columns, and the class adds status code constants and a formatter that
 * renders the optional actual amount as text.
 */
package com.solroren.dbProviders.mainDb.outlets_task.details;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class TaskCompletionModel {

    /**
     * The constants overlap: NOT_EXECUTED and CONFIRMED are both 1, and EXECUTED and NOT_CONFIRMED
     * are both 2, so compare a field only with constants from its own group.
     */
    public static final int UNKNOWN                 = 0;
    public static final int NOT_EXECUTED            = 1;
    public static final int EXECUTED                = 2;
    public static final int CONFIRMED               = 1;
    public static final int NOT_CONFIRMED           = 2;


    public static final int PLANNED_NEW             = 1;
    public static final int IN_PROGRESS_NEW         = 2;
    public static final int EXECUTED_NEW            = 3;
    public static final int NOT_EXECUTED_NEW        = 4;
    /**
     * English symbols fix the decimal separator to a dot whatever the device locale, so the text
     * does not change with language settings.
     */
    private static final DecimalFormat DECIMAL_FORMATTER = new DecimalFormat("", new DecimalFormatSymbols(Locale.ENGLISH));
    public static final int NO_INCOMPLETE_REASON = 0;

    public String taskId;
    public long Ol_id;
    public String taskTemplateId;
    public int executed;
    public int executionStatus;
    public int executionStatusSaved;
    public int executedSynced;
    public String executorId;
    public String executor;
    public String executorOrgStrLevel;
    public String executionComment;
    public double executionDate;
    public int confirmed;
    public String confirmator;
    public String confirmatorOrgStrLevel;
    public String confirmationComment;
    public double confirmationDate;
    public Double actualAmount;
    public int syncStatus;
    public int incompleteReasonID;

    public String getActualAmount(){
        // A null amount yields "", never null.
        if (actualAmount == null){
            return "";
        } else {
            return DECIMAL_FORMATTER.format(actualAmount);
        }
    }
}
