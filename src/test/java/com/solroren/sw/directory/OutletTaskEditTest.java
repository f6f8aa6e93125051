package com.solroren.sw.directory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.general.outlets_task.edit.OutletTaskActivity;
import com.solroren.sw.general.outlets_task.edit.subjects.OutletsFragment;
import com.solroren.sw.general.outlets_task.edit.subjects.SubjectsActivity;
import com.solroren.sw.general.territory.db.DbTerritory;
import com.solroren.sw.module.login.LoginTestApp;
import com.solroren.sw.ordering.Visit;
import com.solroren.sw.supervisor.Supervisor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;
import java.util.TreeSet;

/** An outlet task opened for editing as its details screen opens it, renamed and saved to the main table. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // under the host's legacy graphics the saved screen redraws without end when the test runs alone
public class OutletTaskEditTest {

    @Test
    public void renamedTaskIsSaved() {
        Screens.mainDb("taskedit");
        MainDbProvider.execSQL("insert into tblGlobalLookup(LKey, LValue, TableName, FieldName, Status) values(?, ?, 'tblOutletTaskTemplates', 'TaskSource', 2)", "1", "Head office");
        MainDbProvider.execSQL("insert into tblOutletTaskTemplates(TaskTemplateId, Name, Description, CreationDate, StartDate, EndDate, TaskSource, OrgStructureID, ExecutionObligation, Status) "
                + "values(?, ?, ?, date('now'), date('now', '-1 day'), date('now', '+1 day'), 1, '1', 1, 2)", "T1", "Check the shelf", "Front shelf");
        // as TaskDetailsFragment.showEditScreen builds it for a task without an outlet
        Intent intent = new Intent(LoginTestApp.getContext(), OutletTaskActivity.class)
                .putExtra("TAG_OUTLET_TASK_TEMPLATE_ID", "T1")
                .putExtra("TAG_OUTLET_TASK_TEMPLATE_MODE", 1)
                .putExtra("TAG_OUTLET_TASK_SAVE_TO_MAIN_TABLE", true);
        OutletTaskActivity a = Screens.open(OutletTaskActivity.class, intent);
        EditText title = ((TextInputLayout) a.findViewById(R.id.svm_outlet_task_requisite_frg_title)).getEditText();
        assertEquals("Check the shelf", title.getText().toString());
        title.setText("Check the front shelf");
        shadowOf(a).clickMenuItem(R.id.outlet_task_subjects_menu_action_bar_done);
        Screens.idle();

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("Check the front shelf", MainDbProvider.queryForString("select Name from tblOutletTaskTemplates where TaskTemplateId = ?", "T1"));
    }

    /** A supervisor's task outlets narrowed on the map to one outlet: the map opened again offers every outlet, so the pick can widen. */
    @Test
    public void mapOpenedAgainOffersEveryOutlet() throws Exception {
        Supervisor.db("taskmap");
        String outlet = "insert into tblOutlets(OL_Id, Cust_Id, OLName, OLTradingName, OLAddress, Status) values(?, 3, ?, ?, ?, 2)";
        MainDbProvider.execSQL(outlet, 7, "Corner shop", "Corner shop", "1 Main st");
        MainDbProvider.execSQL(outlet, 8, "Avenue market", "Avenue market", "9 Avenue");
        // as SubjectsTypesFragment opens the task's outlets
        SubjectsActivity a = Screens.open(SubjectsActivity.class, new Intent(LoginTestApp.getContext(), SubjectsActivity.class)
                .putExtra(SubjectsActivity.BUNDLE_KEY_SUBJECT_TYPE, 6));
        OutletsFragment outlets = (OutletsFragment) a.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        Filter map = Visit.filter(outlets, 16);
        outlets.onFilterSelected(map);
        Intent first = shadowOf(a).getNextStartedActivity();
        assertEquals("[7, 8]", new TreeSet<>(((Map<?, ?>) first.getSerializableExtra("OUTLET_LIST")).keySet()).toString());
        // the map screen's Set with one outlet picked: it stores the pick and returns its count
        DbTerritory.saveMapFilteredOutlets(new Long[]{7L});
        shadowOf(a).receiveResult(first, Activity.RESULT_OK, new Intent().putExtra("SELECTED_OUTLETS_COUNT", 1).putExtra("FILTER_TYPE", 4));
        Screens.idle();

        outlets.onFilterSelected(map);
        Intent again = shadowOf(a).getNextStartedActivity();
        assertEquals("[7, 8]", new TreeSet<>(((Map<?, ?>) again.getSerializableExtra("OUTLET_LIST")).keySet()).toString());
    }
}
