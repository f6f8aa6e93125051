package com.solroren.sw.builders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.ListView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.builders.base.EVisitType;
import com.solroren.sw.builders.db.stages.DbBuildingStagesList;
import com.solroren.sw.builders.db.task.DbTask;
import com.solroren.sw.builders.ui.dialogs.NewStageDialog;
import com.solroren.sw.builders.ui.task.TaskActionDialog;
import com.solroren.sw.builders.ui.task.TaskAssignmentDialog;
import com.solroren.sw.ordering.Visit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The construction projects' dialogs, a building's stage, a task's assignment and a task's actions, each shown while the system
 * re-creates its screen (a rotation, a restored process).
 */
@RunWith(RobolectricTestRunner.class)
public class BuildersDialogsRecreatedTest {

    /** An object's stage opened for edit from its stages list, the screen re-created, then saved. */
    @Test
    public void editedStageSavedAfterRecreation() {
        Visit.open("stagedialog");
        MainDbProvider.execSQL("insert into tblBuildingStages(BuildingStageID, Name) values('S1', 'Foundation'), ('S2', 'Walls')");
        DbBuildingStagesList.ConcreteBuildingStageModel stage = new DbBuildingStagesList.ConcreteBuildingStageModel();
        stage.mBuildingId = "B1";
        stage.mStageId = "S2";
        stage.mStartDate = 2460000;
        stage.mFinishDate = 2460030;
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        new NewStageDialog(stage).show(screen.get().getSupportFragmentManager(), null);
        Visit.idle();

        screen.recreate();
        Visit.idle();
        NewStageDialog dialog = (NewStageDialog) screen.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NewStageDialog).findFirst().orElse(null);
        assertNotNull(dialog);
        dialog.getView().findViewById(R.id.bld_fd_new_stage_save).performClick();
        Visit.idle();
        assertEquals(2460000, MainDbProvider.queryForLong(
                "select Start from tblConcreteBuildingStages_E where BuildingID = 'B1' and BuildingStageID = 'S2'"));
    }

    /** A task's assignment, as the task's card opens it in an organization's visit (with its select-all button), the screen re-created, then a project ticked. */
    @Test
    public void taskAssignedAfterRecreation() {
        Visit.open("taskdialog");
        MainDbProvider.execSQL("insert into tblOrganizations(OrganizationID, Name) values('O1', 'Builder Ltd')");
        MainDbProvider.execSQL("insert into tblProjects(ProjectID, Name) values('P1', 'Tower')");
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        new TaskAssignmentDialog(EVisitType.VisitOrganization, "T1", new ArrayList<>(Collections.singletonList("'P1'")), "O1", 1, false)
                .show(screen.get().getSupportFragmentManager(), TaskAssignmentDialog.class.getName());
        Visit.idle();

        screen.recreate();
        Visit.idle();
        TaskAssignmentDialog dialog = (TaskAssignmentDialog) screen.get().getSupportFragmentManager()
                .findFragmentByTag(TaskAssignmentDialog.class.getName());
        assertNotNull(dialog);
        ListView list = Visit.find(dialog.getView(), ListView.class);
        ((CheckBox) list.getChildAt(1)).performClick(); // the project, under the organization
        assertEquals(2, MainDbProvider.queryForLong(
                "select Status from tblTasksByDestination_E where TaskID = 'T1' and DestinationType = 0 and DestinationID = 'P1'"));
    }

    /** A task's actions, as a long press on an editable task in a visit's task list opens them, the screen re-created: they show again for that task, edit enabled. */
    @Test
    public void taskActionsShownAfterRecreation() {
        Visit.open("taskactions");
        DbTask.TaskModel task = new DbTask.TaskModel();
        task.mTaskID = "T1";
        task.mCanEdit = true;
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        new TaskActionDialog(task, v -> { }).show(screen.get().getSupportFragmentManager(), TaskActionDialog.class.getName());
        Visit.idle();

        screen.recreate();
        Visit.idle();
        TaskActionDialog dialog = (TaskActionDialog) screen.get().getSupportFragmentManager()
                .findFragmentByTag(TaskActionDialog.class.getName());
        assertNotNull(dialog);
        android.view.View edit = dialog.getView().findViewById(TaskActionDialog.ACTION_EDIT);
        assertTrue(edit.isEnabled());
        assertEquals("T1", ((DbTask.TaskModel) edit.getTag()).mTaskID);
    }
}
