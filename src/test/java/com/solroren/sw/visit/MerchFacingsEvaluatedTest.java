/*
 * Seeds today's route with one merchandising standard at a facing place, one required Facings unit
 * aimed at products, and two product links with planned face counts. The visit is started from the
 * route, its first step opened, the standard picked and its products page started, each activity
 * from the intent that the previous one recorded. Counts typed are written to the working table at
 * once, and leaving is checked both before and after the second count. Results are then passed
 * back down the activity chain before the visit is saved, and the working rows are expected to
 * have moved to the saved table.
 */
package com.solroren.sw.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.merchendising.MerchendisingFragment;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.ordering.Visit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A standard over two products: the products page shows each product's planned facings and takes the facings counted;
 * leaving with a required count missing is refused; the counts are kept for the visit and saved with it, per product and standard.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchFacingsEvaluatedTest {

    @Test
    public void facingsCountedPerProduct() throws Exception {
        Outlets.todaysRoute("merchfacings");
        // Every activity row is renamed, so whichever step the target list shows first is the
        // merchandising step.
        MainDbProvider.execSQL("update tblActivities set Name = 'act_Merchandising'"); // the visit's step
        MainDbProvider.execSQL("insert into tblProducts(Product_Id, ProductName, ProductShortName, ProductCode, IsConcurrent, Status) values(21, ?, ?, 'L05', 0, 2), (22, ?, ?, 'C05', 0, 2)",
                "Lemonade 0.5", "Lemonade", "Cola 0.5", "Cola");
        MainDbProvider.execSQL("insert into tblFacingPlaceTypes(FPType_Id, FPType_ShortName) values(1, ?)", "Shelf");
        MainDbProvider.execSQL("insert into tblFacingPlaces(FPType_Id, FP_id, FP_ShortName) values(1, 'FP1', ?)", "Main shelf");
        // The standard runs from the start of yesterday to the start of tomorrow, so it is in
        // force at any time the test runs.
        MainDbProvider.execSQL("insert into tblMerchandisingStandards(MS_ID, Begin_Time, End_Time, MSShortName, Description) values"
                + "(1, julianday('now', 'start of day', '-1 day'), julianday('now', 'start of day', '+1 day'), ?, ?)", "Drinks block", "Drinks side by side");
        MainDbProvider.execSQL("insert into tblEvaluationUnits(EU_Id, ShortName, DataType) values(1, ?, 4)", "Facings");
        // Required 1 is what makes leaving with the cola uncounted refused; TargetType 1 is the
        // lookup key seeded below as Products.
        MainDbProvider.execSQL("insert into tblFacingPlacesMSEvaluationUnitLinks(Eu_Id, Required, TargetType, FP_Id, MS_Id, SortOrder, ShowInPDA) values(1, 1, 1, 'FP1', 1, 1, '1')");
        // FaceQty 3 and 2 are the planned facings; 3 is expected on the lemonade's row and is
        // later copied into its result.
        MainDbProvider.execSQL("insert into tblFacingPlacesMSObjectLinks(FP_Id, MS_Id, ObjectType, Object_Id, ProductQty, FaceQty, Price) values('FP1', 1, 5, '21', 10, 3, 2.5), ('FP1', 1, 5, '22', 10, 2, 1.5)");
        MainDbProvider.execSQL("insert into tblGlobalLookup(LKey, LValue, TableName, FieldName, Status) values('1', ?, 'tblFacingPlacesMSEvaluationUnitLinks', 'TargetType', 2)", "Products");
        MainDbProvider.execSQL("insert into tblMSFacingLinks(Ol_id, FP_id, MS_ID) values(?, 'FP1', 1)", Outlets.OL_ID);

        TargetActivity target = Outlets.start(Outlets.startVisit());
        // This is the visit card in edit; the working results are keyed by this id and keep it
        // once saved.
        long visit = MainDbProvider.queryForLong("select OLCard_Id from tblOutletCardH where Edit = 1");
        RecyclerView steps = target.findViewById(R.id.frg_target_list);
        steps.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.frg_target_item_cv).performClick();
        // The intent is kept so the step's result can be handed back to the target activity later.
        Intent toStep = shadowOf(target).getNextStartedActivityForResult().intent;
        BizActivity step = Outlets.start(toStep);
        assertTrue(step.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MerchendisingFragment));
        Visit.click(step, "Drinks block");
        Intent next = shadowOf(step).getNextStartedActivityForResult().intent;
        Activity standard = Visit.start(next);

        ListView products = Visit.find(standard.getWindow().getDecorView(), ListView.class);
        assertEquals(2, products.getAdapter().getCount());
        View lemonade = products.getChildAt(0);
        assertEquals("Lemonade", ((TextView) lemonade.findViewById(R.id.merch_list_item_name)).getText().toString());
        assertEquals("3", ((TextView) lemonade.findViewById(R.id.merch_list_item_face_plan_value)).getText().toString());

        count(lemonade, "4");
        assertEquals("4", MainDbProvider.queryForString("select ResultValue from tblMSObjectResult_E where OLCard_Id = ? and MS_ID = 1 and FP_Id = 'FP1' and Eu_Id = 1 and Object_id = '21'", visit));
        // The plan's FaceQty is stored beside the counted value, so 3 planned sits next to 4
        // counted.
        assertEquals(3, MainDbProvider.queryForInt("select FaceQty from tblMSObjectResult_E where Object_id = '21'"));

        // the cola's required count still missing: leaving is refused
        standard.onBackPressed();
        Visit.idle();
        assertFalse(standard.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Outlets.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(standard.getString(R.string.msg_merchandising_required_marks)));
        ShadowDialog.getLatestDialog().dismiss();

        products = Visit.find(standard.getWindow().getDecorView(), ListView.class);
        // The cola's row is child 1; once its count of 2 is in, both products have counts.
        count(products.getChildAt(1), "2");
        standard.onBackPressed();
        Visit.idle();
        assertTrue(standard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(standard).getResultCode());
        // There are two results with values, one per product, before anything is saved.
        assertEquals(2, MainDbProvider.queryForInt("select count(*) from tblMSObjectResult_E where OLCard_Id = ? and ResultValue is not null", visit));
        // The result is passed back to the step against the intent it started the standard with.
        shadowOf(step).receiveResult(next, shadowOf(standard).getResultCode(), null);
        Visit.idle();

        // back on the visit's steps, the visit saved with its counts
        step.finish();
        shadowOf(target).receiveResult(toStep, Activity.RESULT_OK, null);
        Outlets.idle();
        // Saving is expected to move the results to tblMSObjectResult with Edit 0 and leave the
        // working table empty.
        Outlets.saveVisit(target);
        assertTrue(target.isFinishing());
        assertEquals("4", MainDbProvider.queryForString("select ResultValue from tblMSObjectResult where OLCard_Id = ? and Edit = 0 and MS_ID = 1 and FP_Id = 'FP1' and Object_id = '21'", visit));
        assertEquals("2", MainDbProvider.queryForString("select ResultValue from tblMSObjectResult where OLCard_Id = ? and Edit = 0 and MS_ID = 1 and FP_Id = 'FP1' and Object_id = '22'", visit));
        assertEquals(0, MainDbProvider.queryForInt("select count(*) from tblMSObjectResult_E"));
    }

    /** The facings typed into the product's count field and the field left. */
    private static void count(View product, String facings) {
        // The field is clicked before typing and its focus cleared after, then the looper is run,
        // so any handling of the field being left has happened before the database is queried.
        EditText field = product.findViewById(R.id.evaluation_value);
        field.performClick();
        field.setText(facings);
        field.clearFocus();
        Visit.idle();
    }
}
