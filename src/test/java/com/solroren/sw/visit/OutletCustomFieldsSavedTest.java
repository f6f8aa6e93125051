/*
 * Seeds two custom fields for the outlet's table, FI1 a list field backed by tblCustNumField
 * values and FS1 a string field, plus a stored FI1 value. The test opens the custom fields screen
 * from the card's menu and checks the field captions and the preselected choice. It then picks
 * another choice, types a string and saves. The saved values are read back ordered by field name.
 * hints and find walk the view tree depth-first.
 */
package com.solroren.sw.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.solroren.sw.StyledSpinner;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.outlet_editor.CustomFieldsActivity;
import com.solroren.sw.SWE.visit.mars_mode.OutletsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The card's custom fields: the outlet's list field and string field shown with their widgets, a value typed and saved. */
@RunWith(RobolectricTestRunner.class)
public class OutletCustomFieldsSavedTest {

    @Test
    public void customFieldValueIsSaved() throws Exception {
        // Frames 16 ms apart keep the edit texts' redraws from stalling the looper.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Outlets.todaysRoute("custom_fields");
        MainDbProvider.execSQL("update tblOutlets set OrgstructureId = '1' where OL_Id = ?", Outlets.OL_ID);
        // NumField '1' marks FI1 as the list field, and only FI1 gets list values below. FS1, with
        // '0', is shown as a text input.
        MainDbProvider.execSQL("insert into tblCustomFieldMetaData(TableName, FieldName, FieldCaption, NumField, Required) values"
                + "('tblOutLets', 'FI1', ?, '1', 0), ('tblOutLets', 'FS1', ?, '0', 0)", "Shelf kind", "Keeper");
        MainDbProvider.execSQL("insert into tblCustNumField(ValueId, ValueCaption, Status, TableName, FieldName) values"
                + "(1, ?, 2, 'tblOutLets', 'FI1'), (2, ?, 2, 'tblOutLets', 'FI1')", "Wall", "Island");
        // The stored FI1 value '2' matches ValueId 2, so the spinner opens on "Island".
        MainDbProvider.execSQL("insert into tblOutletsCustomField(CustomKey, FName, FValue) values(?, 'FI1', '2')", Outlets.OL_ID);
        OutletsActivity outlets = Outlets.outletsList();
        shadowOf(Outlets.list(outlets)).performItemClick(0);
        Outlets.idle();
        assertTrue(Outlets.menuItem(outlets.getWindow().getDecorView(), R.id.outlet_menu_action_bar_custom_fields));
        Intent next = shadowOf(outlets).getNextStartedActivity();
        assertEquals(15, next.getIntExtra(CustomFieldsActivity.EDIT_MODE, 0)); // fields, phones, custom fields, coordinates
        CustomFieldsActivity fields = Outlets.start(next);
        ViewGroup container = fields.findViewById(R.id.act_custom_fields_container);
        assertEquals("[Keeper, Shelf kind]", hints(container, new ArrayList<>()).toString()); // ordered by caption
        StyledSpinner list = container.findViewById(R.id.spinner);
        assertEquals("Island", list.getSelectedItem().toString());

        // Position 0 is "Wall", ValueId 1, which is why FI1 is expected to save as '1'.
        list.setSelection(0); // Wall
        Outlets.idle();
        // find skips the spinner's own text, so the first EditText found is the Keeper field's.
        EditText keeper = find(container, EditText.class);
        keeper.setText("Bob");
        shadowOf(fields).clickMenuItem(R.id.pager_save);

        assertTrue(fields.isFinishing());
        // Rows are ordered by field name, FI1 before FS1, which gives "1|Bob".
        assertEquals("1|Bob", MainDbProvider.queryForString("select group_concat(FValue, '|') from"
                + " (select FValue from tblOutletsCustomField where CustomKey = ? order by FName)", Outlets.OL_ID));
    }

    /** The captions of the fields (their input layouts' hints). */
    private static List<String> hints(View v, List<String> out) {
        // Collects only layouts that are shown and have a hint, in tree order.
        if (v instanceof TextInputLayout && v.isShown() && ((TextInputLayout) v).getHint() != null)
            out.add(((TextInputLayout) v).getHint().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) hints(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /**
     * Returns the first view of the type in depth-first order, or null if there is none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v))
            return type.cast(v);
        if (v instanceof ViewGroup && !(v instanceof StyledSpinner)) // the list field's own text shows its choice
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }
}
