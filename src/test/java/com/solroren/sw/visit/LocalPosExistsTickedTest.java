/*
 * Both tests seed the same two fridges through equipment and open the local POS step on them. The
 * first test ticks one item's presence and picks a state, checking that the state choices shrink
 * and that only that item gets a stored operation. The second test opens each row's info dialog in
 * turn and checks that the name it shows belongs to that row.
 */
package com.solroren.sw.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.local_pos.InfoDialog;
import com.solroren.sw.SWE.visit.navigation.local_pos.LocalPosFragment;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.ordering.Visit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The visit's local POS step lists the outlet's equipment; "exists" ticked on one item takes the blank state away, and the state picked is kept in the visit; each item's info shows that item. */
@RunWith(RobolectricTestRunner.class)
public class LocalPosExistsTickedTest {

    @Test
    public void existingEquipmentKeepsItsState() throws Exception {
        equipment("localpos");
        Activity step = Visit.start(Visit.step(LocalPosFragment.class, "act_LocalPOS"));
        ListView list = ((ListViewEmpty) step.findViewById(R.id.frg_local_pos_list)).getListView();
        assertEquals(2, list.getAdapter().getCount());
        String rows = Outlets.texts(list);
        assertTrue(rows, rows.contains("Big fridge") && rows.contains("Small fridge"));
        // Whichever fridge name comes first in the rows' combined text is taken as child 0, so the
        // test holds for either sort order.
        View big = list.getChildAt(rows.indexOf("Big fridge") < rows.indexOf("Small fridge") ? 0 : 1);

        Spinner state = big.findViewById(R.id.item_local_pos_state);
        assertEquals(3, state.getAdapter().getCount()); // the blank state while presence is not set
        big.findViewById(R.id.item_local_pos_exists).performClick();
        Visit.idle();
        // The three choices before the tick are the two seeded states plus the blank; once
        // presence is set, only Working and Broken remain.
        assertEquals(2, state.getAdapter().getCount());
        // The tick alone is expected to create the item's operation row for this visit card.
        assertEquals(1, MainDbProvider.queryForInt("select EquipmentExists from tblLocalPOSOperations_E where LocalPOS_ID = ? and OlCard_id = ?", "LP1", Visit.OLCARD_ID));

        state.setSelection(1); // Broken
        Visit.idle();
        // With the blank gone, position 1 is Broken, and its lookup key '2' is the condition that
        // gets stored.
        assertEquals(2, MainDbProvider.queryForInt("select EquipmentCondition from tblLocalPOSOperations_E where LocalPOS_ID = ?", "LP1"));
        // The item that was never touched has no operation row.
        assertEquals(0, MainDbProvider.queryForInt("select count(*) from tblLocalPOSOperations_E where LocalPOS_ID = ?", "LP2"));
    }

    @Test
    public void infoShowsTheTappedItem() throws Exception {
        equipment("localposinfo");
        Activity step = Visit.start(Visit.step(LocalPosFragment.class, "act_LocalPOS"));
        ListView list = ((ListViewEmpty) step.findViewById(R.id.frg_local_pos_list)).getListView();
        for (int i = 0; i < 2; i++) {
            list.getChildAt(i).findViewById(R.id.item_local_pos_info).performClick();
            Visit.idle();
            InfoDialog info = (InfoDialog) ((FragmentActivity) step).getSupportFragmentManager().findFragmentByTag("InfoDialog");
            String name = ((TextView) info.getView().findViewById(R.id.dialog_local_pos_info_name)).getText().toString();
            String row = Outlets.texts(list.getChildAt(i));
            // The empty check matters because an empty name is contained in every string and would
            // always pass.
            assertTrue(name + " is not in " + row, !name.isEmpty() && row.contains(name));
            // The dialog is dismissed and the looper run before the next pass, so the next lookup
            // by tag finds the next row's dialog.
            info.dismiss();
            Visit.idle();
        }
    }

    /** The outlet's two fridges, as a sync delivers them, with their brand, type and states; presence set by hand. */
    private static void equipment(String db) {
        Visit.open(db);
        MainDbProvider.execSQL("insert into tblPreferences(Pref_Id, PrefValue) values(344, 0)"); // presence set by hand
        // Conditions 1 and 2 are the only states the spinner offers once presence is set.
        MainDbProvider.execSQL("insert into tblGlobalLookup(LKey, LValue, TableName, FieldName, Status) values('1', ?, 'tblLocalPOSOperations', 'EquipmentCondition', 2),"
                + " ('2', ?, 'tblLocalPOSOperations', 'EquipmentCondition', 2)", "Working", "Broken");
        MainDbProvider.execSQL("insert into tblPOSBrands(POSBrand_Id, POSBrand_Name, HasEquipment, Status) values(1, ?, 1, 2)", "Cool");
        MainDbProvider.execSQL("insert into tblPOSGroups(POSGroup_ID, POSCategory_ID, POSGroup_Name, Status) values(1, 1, ?, 2)", "Coolers");
        MainDbProvider.execSQL("insert into tblPOSTypes(POSType_ID, POSGroup_ID, POSType_Name, Status) values(1, 1, ?, 2)", "Fridge");
        // Two items of the same type and brand, told apart only by id, code, name and serial and
        // inventory numbers.
        MainDbProvider.execSQL("insert into tblLocalPOS(LocalPOS_Id, OL_Id, LocalPOS_Code, LocalPOSName, Serial_No, Invent_No, POSType_id, POSBrand_Id)"
                + " values(?, ?, 'C1', ?, 'S1', 1, 1, 1), (?, ?, 'C2', ?, 'S2', 2, 1, 1)", "LP1", Visit.OL_ID, "Big fridge", "LP2", Visit.OL_ID, "Small fridge");
    }
}
