package com.solroren.sw.directory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.general.outlets_task.edit.OutletTaskActivity;
import com.solroren.sw.module.login.LoginTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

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
}
