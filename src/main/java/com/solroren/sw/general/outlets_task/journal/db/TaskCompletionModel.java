/*
 * Holds one task's execution and confirmation record at an outlet, with each field filled from the
 * column named in its Column annotation. The int constants give codes for the executed and
 * confirmed flags, and getActualAmount formats the optional actual amount for display.
 */
package com.solroren.sw.general.outlets_task.journal.db;

import com.solroren.sw.corelib.db.collection.Column;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class TaskCompletionModel {
    public final static int UNKNOWN = 0;

    public final static int NOT_EXECUTED = 1;
    public final static int EXECUTED = 2;

    /**
     * Confirmation codes run opposite to execution codes: CONFIRMED is 1 and NOT_CONFIRMED is 2.
     */
    public final static int NOT_CONFIRMED = 2;
    public final static int CONFIRMED = 1;

    /**
     * English symbols make the decimal separator a dot whatever the device locale.
     */
    private static final DecimalFormat DECIMAL_FORMATTER = new DecimalFormat("", new DecimalFormatSymbols(Locale.ENGLISH));

    @Column(name = "TaskId")
    public String taskId;

    @Column(name = "TaskTemplateId")
    public String taskTemplateId;

    @Column(name = "Ol_id")
    public long Ol_id;

    @Column(name = "ExecutionComment")
    public String executionComment;

    @Column(name = "ExecutionDate")
    public double executionDate;

    @Column(name = "ConfirmationComment")
    public String confirmationComment;

    @Column(name = "ConfirmationDate")
    public double confirmationDate;

    /**
     * executedSynced, syncStatus, executed and confirmed stay raw ints, compared against the
     * constants above where needed.
     */
    @Column(name = "ExecutedSynced")
    public int executedSynced;

    @Column(name = "SyncStatus")
    public int syncStatus;

    @Column(name = "Executed")
    public int executed;

    @Column(name = "Confirmed")
    public int confirmed;

    /**
     * The amount is boxed so a missing value can stay null; getActualAmount shows that as an empty
     * string.
     */
    @Column(name = "ActualAmount", nil = true)
    public Double actualAmount;

    @Column(name = "Executor")
    public String executor;

    @Column(name = "executorOrgStrLevel")
    public String executorOrgStrLevel;

    @Column(name = "Confirmator")
    public String confirmator;

    @Column(name = "confirmatorOrgStrLevel")
    public String confirmatorOrgStrLevel;


    public String getActualAmount() {
        return actualAmount == null ? "" : DECIMAL_FORMATTER.format(actualAmount);
    }
}
