/*
 * Holds one task template's details, filled from the columns named in the Column annotations,
 * covering its dates, amounts, status, creator and what the user may do with it. getPlannedAmount
 * renders the optional planned amount with a dot decimal separator, or as empty text when it is
 * null.
 */
package com.solroren.sw.general.outlets_task.journal.db;

import com.solroren.sw.corelib.db.collection.Column;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class TaskTemplateModel {
    /**
     * English symbols keep the decimal separator a dot in any device locale.
     */
    private static final DecimalFormat DECIMAL_FORMATTER = new DecimalFormat("", new DecimalFormatSymbols(Locale.ENGLISH));

    @Column(name = "Name")
    public String name;

    @Column(name = "Description")
    public String description;

    @Column(name = "creationModule")
    public String creationModule;

    @Column(name = "Status")
    public int status;

    /**
     * The amount is boxed so a missing value stays null instead of 0.
     */
    @Column(name = "PlannedAmount", nil = true)
    public Double plannedAmount;

    /**
     * The three dates are read as raw doubles, and this class does not format them.
     */
    @Column(name = "CreationDate")
    public double creationDate;

    @Column(name = "StartDate")
    public double startDate;

    @Column(name = "EndDate")
    public double endDate;

    @Column(name = "creatorName")
    public String creatorName;

    @Column(name = "StatusName")
    public String statusName;

    @Column(name = "creatorOrgStrLevel")
    public String creatorOrgStrLevel;

    @Column(name = "ExecutionObligation")
    public int mExecutionObligation;

    /**
     * The booleans carry rights and flags for the template, such as whether it may be edited,
     * executed or confirmed.
     */
    @Column(name = "hasContent")
    public boolean isHasContent;

    @Column(name = "isEditable")
    public boolean isEditable;

    @Column(name = "isLocal")
    public boolean mIsLocal;

    @Column(name = "taskType")
    public String taskType;

    @Column(name = "isConfirmationAbility")
    public boolean isConfirmationAbility;

    @Column(name = "isExecutionAbility")
    public boolean isExecutionAbility;

    @Column(name = "CurrentDayTask")
    public boolean isDayTask;

    @Column(name = "isSynced")
    public boolean isSynced;

    public String getPlannedAmount() {
        return plannedAmount == null ? "" : DECIMAL_FORMATTER.format(plannedAmount);
    }
}
