package com.solroren.sw.presentations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.material.textfield.TextInputLayout;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.general.outlets_task.details.StyledSpinner;
import com.solroren.sw.general.personal_task.task_edit.PersonalTaskEditActivity;
import com.solroren.sw.general.personal_task.tasks_list.PersonalTasksListActivity;
import com.solroren.sw.module.login.LoginTestApp;

import net.i2p.android.ext.floatingactionbutton.AddFloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/**
 * A personal task made from the personal tasks tile's add button: refused while it has no name, then saved with
 * instant notification, its request to the server queued in pTaskSync and the sync worker enqueued.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalTaskSavedAndQueuedTest {

    @Test
    public void savedTaskIsQueuedForSync() throws Exception {
        MainDbProvider.setActive(LoginTestApp.createMainDb("ptask"));
        // the user's place in the organizational structure, as the sync delivers it
        MainDbProvider.execSQL("insert into tblOrganizationalStructure(OrgStructureID, Name, Level) select OrgStructureID, ?, 5 from tblMobileModuleUser", "Sales rep");
        MainDbProvider.execSQL("insert into tblPersonalTaskTypes(TaskType_ID, TaskType_Name) values(1, ?), (2, ?)", "Call", "Visit");

        PersonalTasksListActivity list = Robolectric.buildActivity(PersonalTasksListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalTasksListActivity.class)).setup().get();
        idle();
        find(list.getWindow().getDecorView(), AddFloatingActionButton.class).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(PersonalTaskEditActivity.class.getName(), next.getComponent().getClassName());

        PersonalTaskEditActivity edit = Robolectric.buildActivity(PersonalTaskEditActivity.class, next).setup().get();
        idle();
        shadowOf(edit).clickMenuItem(R.id.outlet_task_subjects_menu_action_bar_done);
        idle();
        assertEquals("no name: not saved", 0, MainDbProvider.queryForLong("select count(*) from tblPersonalTasks"));

        ((TextInputLayout) edit.findViewById(R.id.svm_outlet_task_requisite_frg_title)).getEditText().setText("Call the shop");
        ((TextInputLayout) edit.findViewById(R.id.svm_outlet_task_requisite_frg_description)).getEditText().setText("About the new price list");
        ((StyledSpinner) edit.findViewById(R.id.personal_task_requisite_type_input)).setSelection(0);
        edit.findViewById(R.id.svm_outlet_task_requisite_instant_notification).performClick();
        idle();
        shadowOf(edit).clickMenuItem(R.id.outlet_task_subjects_menu_action_bar_done);
        idle();

        assertEquals("Call the shop|1|1", MainDbProvider.queryForString("select TaskName || '|' || TaskType_ID || '|' || InstantNotificationEnabled from tblPersonalTasks"));
        String request = MainDbProvider.queryForString("select requestBody from pTaskSync where status = 0");
        assertTrue(request, request.contains("<TaskName>Call the shop</TaskName>"));
        List<WorkInfo> work = WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork("PersonalTaskSyncWorker").get();
        assertEquals(1, work.size());
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
