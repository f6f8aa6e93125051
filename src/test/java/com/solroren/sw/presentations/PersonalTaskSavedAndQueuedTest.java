package com.solroren.sw.presentations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.material.textfield.TextInputLayout;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.general.outlets_task.details.StyledSpinner;
import com.solroren.sw.general.personal_task.task_edit.PersonalTaskEditActivity;
import com.solroren.sw.general.personal_task.tasks_list.PersonalTasksListActivity;
import com.solroren.sw.module.login.LoginTestApp;
import com.solroren.sw.module.questionnaire.email_check.EmailCheckStandIn;
import com.solroren.sw.module.synchronization.SyncStandIn;

import net.i2p.android.ext.floatingactionbutton.AddFloatingActionButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.syncserver.SyncServer;

/**
 * A personal task made from the personal tasks tile's add button: refused while it has no name, then saved with
 * instant notification, its request to the server queued in pTaskSync and the sync worker enqueued. The worker waits
 * for the network; once it is up it sends the request to the sync server (its stand-in), which keeps the task, loads
 * the answer, marks the request sent (and, with no other device to tell, notified) and has the open list reload.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalTaskSavedAndQueuedTest {
    /** The stand-in's user's place in the organizational structure (its seed). */
    private static final String ORG = "7a1e0c2b-3d4f-4a5b-8c6d-000000000010";
    private SyncServer mServer;

    @Before
    public void setUp() throws Exception {
        // the sync server's stand-in on this machine, which the database's last sync point names, with the session password
        mServer = SyncStandIn.start();
        MainDbProvider.setActive(LoginTestApp.createMainDb("demo"));
        SyncStandIn.listed(0);
        SyncStandIn.lastSyncAt(mServer);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void savedTaskIsQueuedForSync() throws Exception {
        // the user's place in the organizational structure, as the sync delivers it
        MainDbProvider.execSQL("update tblMobileModuleUser set OrgStructureID = ?", ORG);
        MainDbProvider.execSQL("insert into tblOrganizationalStructure(OrgStructureID, Name, Level) values(?, ?, 1)", ORG, "Demo Rep");
        NetworkInfo network = EmailCheckStandIn.takeNetwork();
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

        // no network: the request waits, unsent and untried
        idle();
        assertEquals("0|0", MainDbProvider.queryForString("select status || '|' || tryCount from pTaskSync"));

        // the network comes up: the worker sends the request, the server keeps the task and answers with the user's tasks
        EmailCheckStandIn.giveNetwork(network);
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (int i = 0; i < 200 && !work(WorkInfo.State.SUCCEEDED, WorkInfo.State.FAILED); i++) {
            // the system tells those listening (WorkManager's network tracker, which may register only now) of the network
            for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks()))
                callback.onCapabilitiesChanged(connectivity.getActiveNetwork(), connectivity.getNetworkCapabilities(connectivity.getActiveNetwork()));
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(work(WorkInfo.State.SUCCEEDED));
        idle();
        assertEquals(Arrays.asList("Call the shop"), mServer.query("select TaskName from tblPersonalTasks"));
        // sent without error and, with no other device to tell, marked notified
        assertEquals("2|0|1", MainDbProvider.queryForString("select status || '|' || tryCount || '|' || (sent is not null) || ifnull(errorMessage, '') from pTaskSync"));
        assertTrue(texts(list.getWindow().getDecorView()).contains("Call the shop"));
    }

    @Test
    public void editedTaskKeepsItsStoredType() {
        MainDbProvider.execSQL("update tblMobileModuleUser set OrgStructureID = ?", ORG);
        MainDbProvider.execSQL("insert into tblOrganizationalStructure(OrgStructureID, Name, Level) values(?, ?, 1)", ORG, "Demo Rep");
        MainDbProvider.execSQL("insert into tblPersonalTaskTypes(TaskType_ID, TaskType_Name) values(1, ?), (2, ?)", "Call", "Visit");
        // a saved task of the second type, as the sync delivers it
        MainDbProvider.execSQL("insert into tblPersonalTasks(PersonalTaskId, TaskType_ID, TaskName, Description, TaskSource, CreatorId, CreatorName, CreatorLevel, OrgStructureID, CreationDate, StartDate, EndDate, IsRequired, IsRepeated, InstantNotificationEnabled, ConfirmationRequired, Status) "
                + "values(?, 2, ?, ?, 2, ?, 'Demo Rep', 1, ?, julianday('now', 'localtime', 'start of day'), julianday('now', 'localtime', 'start of day'), julianday('now', 'localtime', 'start of day', '+7 day'), 0, 0, 0, 0, 2)",
                "P1", "Visit the shop", "Check the new shelf", ORG, ORG);

        // opened for editing as its details screen opens it, and saved unchanged
        PersonalTaskEditActivity edit = Robolectric.buildActivity(PersonalTaskEditActivity.class,
                PersonalTaskEditActivity.createIntent(RuntimeEnvironment.getApplication(), "P1")).setup().get();
        idle();
        assertEquals("Visit", ((StyledSpinner) edit.findViewById(R.id.personal_task_requisite_type_input)).getText().toString());
        shadowOf(edit).clickMenuItem(R.id.outlet_task_subjects_menu_action_bar_done);
        idle();
        assertEquals(2, MainDbProvider.queryForLong("select TaskType_ID from tblPersonalTasks where PersonalTaskId = ?", "P1"));
    }

    private static boolean work(WorkInfo.State... states) throws Exception {
        List<WorkInfo> work = WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork("PersonalTaskSyncWorker").get();
        return work.size() == 1 && Arrays.asList(states).contains(work.get(0).getState());
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView)
            out.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                out.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
        return out;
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
