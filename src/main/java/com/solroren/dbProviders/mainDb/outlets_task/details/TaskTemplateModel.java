/*
 * Holds one task template row as filled by the template DAO. Its public fields are set straight
 * from cursor columns, and a helper renders the optional planned amount as text.
 */
package com.solroren.dbProviders.mainDb.outlets_task.details;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class TaskTemplateModel {

    /**
     * English symbols keep a dot as the decimal separator whatever the device locale.
     */
    private static final DecimalFormat DECIMAL_FORMATTER = new DecimalFormat("", new DecimalFormatSymbols(Locale.ENGLISH));
    public String name;
    public String description;
    public String taskType;
    public Double plannedAmount;
    public boolean isDayTask;
    public double startDate;
    public double endDate;
    public boolean isExpired;
    public String creatorName;
    public double creationDate;
    public String creatorOrgStrLevel;
    public String creationModule;
    public String statusName;
    public int status;
    public boolean hasContent;
    public boolean isEditable;
    public boolean isExecutionAbility;
    public boolean isConfirmationAbility;
    public boolean isSynced;
    public int mExecutionObligation;
    public boolean mIsLocal;

    public String getPlannedAmount(){
        // A null planned amount yields "", never null.
        if(plannedAmount == null){
            return "";
        } else {
            return DECIMAL_FORMATTER.format(plannedAmount);
        }
    }

}
