/*
 * Supplies the task activity's hooks to the visit framework: two check rules built when the
 * controller is created, and the SQL lists to run when the activity is saved or cancelled. Both
 * lists are built anew on each call and ignore the ContentValues passed in. The save list persists
 * task edits and then empties tblOutletTaskCompletion_E; the cancel list discards the working sets
 * and empties the same table.
 */
package com.solroren.sw.SWE.visit.navigation.biz.controller;

import android.content.ContentValues;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.controller.AbsController;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.general.outlets_task.details.db.DbTaskDetail;
import com.solroren.sw.general.outlets_task.edit.DbOutletTaskTemplate;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbOutletTasks;

import java.util.ArrayList;
import java.util.List;

public class TaskController extends AbsController
{
    /**
     * Filled by an instance initializer of an anonymous ArrayList subclass, so the label and
     * description strings are read from the application context each time a TaskController is
     * constructed, and that context must already be available at that moment.
     */
    private List<DbActivityCheckRule.CheckRuleModel> mCheckRules = new ArrayList<DbActivityCheckRule.CheckRuleModel>()
    {{
        // The query yields one row per task template that is active today, mapped to the outlet
        // whose card has a nonzero Edit flag, open to the current user's type (no executing types
        // listed, the user's type listed, or preference 399 nonzero), with no completion row or
        // with Executed = 1, and with Status 2. Here the placeholder becomes "1", so only
        // templates with ExecutionObligation 1 match.
        add(new DbActivityCheckRule.CheckRuleModel(
                "task_standard_rule1",
                SalesWorksApplication.getContext().getString(R.string.label_outlet_tasks_obligation_neccesarily_rule),
                SalesWorksApplication.getContext().getString(R.string.label_outlet_tasks_obligation_neccesarily_rule_description),
                1,
                "SELECT 1 FROM  vwOutletTaskTemplates tt INNER JOIN vwOutletTaskMap tm ON tt.TaskTemplateId = tm.TaskTemplateId INNER JOIN ( SELECT Ol_Id FROM tblOutletCardH WHERE Edit <> 0 ) visitOutlet ON visitOutlet.OL_Id = tm.Ol_Id LEFT JOIN vwOutletTaskCompletion tc ON tt.TaskTemplateId = tc.TaskTemplateId AND tc.Ol_id = tm.Ol_Id WHERE date('now', 'localtime') BETWEEN date(tt.StartDate) AND date(tt.EndDate) AND((NOT EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes WHERE TaskTemplateId = tt.TaskTemplateId AND Execution != 0) OR EXISTS( SELECT 1 FROM vwOutletTaskTemplateUserTypes tut WHERE tut.TaskTemplateId = tt.TaskTemplateId AND tut.Execution != 0 AND tut.UserType_id = ( SELECT DISTINCT UserType_id FROM tblOrganizationalStructureUserTypes WHERE OrgStructureID IN(SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1)))) OR ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 399), 0)) AND (tc.TaskTemplateId ISNULL OR tc.Executed = 1) AND tt.ExecutionObligation=[EXECUTION_OBLIGATION] AND tt.Status =2 GROUP BY tt.TaskTemplateId"
                        .replace("[EXECUTION_OBLIGATION]", String.valueOf(1)),
                null, (short) 2));


        // Same query as the first rule except that the placeholder becomes "2", so only templates
        // with ExecutionObligation 2 match. The key constant declared below can be used here
        // because it is a compile-time constant.
        add(new DbActivityCheckRule.CheckRuleModel(
                SPECIAL_RULE_FOR_MARS,
                SalesWorksApplication.getContext().getString(R.string.label_outlet_tasks_obligation_recomended_rule),
                SalesWorksApplication.getContext().getString(R.string.label_outlet_tasks_obligation_recomended_rule_description),
                2,
                "SELECT 1 FROM  vwOutletTaskTemplates tt INNER JOIN vwOutletTaskMap tm ON tt.TaskTemplateId = tm.TaskTemplateId INNER JOIN ( SELECT Ol_Id FROM tblOutletCardH WHERE Edit <> 0 ) visitOutlet ON visitOutlet.OL_Id = tm.Ol_Id LEFT JOIN vwOutletTaskCompletion tc ON tt.TaskTemplateId = tc.TaskTemplateId AND tc.Ol_id = tm.Ol_Id WHERE date('now', 'localtime') BETWEEN date(tt.StartDate) AND date(tt.EndDate) AND((NOT EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes WHERE TaskTemplateId = tt.TaskTemplateId AND Execution != 0) OR EXISTS( SELECT 1 FROM vwOutletTaskTemplateUserTypes tut WHERE tut.TaskTemplateId = tt.TaskTemplateId AND tut.Execution != 0 AND tut.UserType_id = ( SELECT DISTINCT UserType_id FROM tblOrganizationalStructureUserTypes WHERE OrgStructureID IN(SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1)))) OR ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 399), 0)) AND (tc.TaskTemplateId ISNULL OR tc.Executed = 1) AND tt.ExecutionObligation=[EXECUTION_OBLIGATION] AND tt.Status =2 GROUP BY tt.TaskTemplateId"
                        .replace("[EXECUTION_OBLIGATION]", String.valueOf(2)),
                null, (short) 2));

    }};

    public static final String SPECIAL_RULE_FOR_MARS = "SPECIAL_RULE_FOR_MARS";


    @Override
    public List<String> getSQLtoSave(ContentValues saleOutParams)
    {
        // Statements are returned in run order: marked tasks are deleted, the working sets are
        // saved, task completion is saved, and the DELETE that empties tblOutletTaskCompletion_E
        // comes last. Any earlier statement that reads that table therefore runs before the table
        // is cleared.
        return new ArrayList<String>()
        {
            {
                // delete marked tasks
                for ( int i = 0; i < DbOutletTaskTemplate.SQL_DELETE_MARKED_TASK.length; i++ )
                    add(DbOutletTaskTemplate.SQL_DELETE_MARKED_TASK[i]);
                // save all working sets
                for ( int i = 0; i < DbOutletTasks.SAVE_WORKING_SET_QUERIES.length; i++ )
                    add(DbOutletTasks.SAVE_WORKING_SET_QUERIES[i]);
                // save task completion
                add(DbTaskDetail.S_SAVE_TASK_COMPLETION);
                // clear working set
                add("DELETE FROM tblOutletTaskCompletion_E ");
            }
        };

    }

    @Override
    public List<String> getSQLtoCancel(ContentValues saleOutParams)
    {
        // Persists nothing: the working-set cancel statements run first and
        // tblOutletTaskCompletion_E is emptied last, as in the save list.
        return new ArrayList<String>()
        {
            {
                // cancel all working sets
                for (int i = 0; i < DbOutletTasks.CANCEL_WORKING_SET.length; i++)
                    add(DbOutletTasks.CANCEL_WORKING_SET[i]);

                add("DELETE FROM tblOutletTaskCompletion_E ");
            }
        };
    }

    @Override
    public boolean hasData(ContentValues saleOutParams)
    {
        // Returns true for any parameters, so the activity always counts as having data.
        return true;
    }
}
