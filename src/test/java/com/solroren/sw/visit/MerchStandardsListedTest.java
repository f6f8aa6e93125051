package com.solroren.sw.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.merchendising.MerchStandardActivity;
import com.solroren.sw.SWE.visit.navigation.merchendising.MerchendisingFragment;
import com.solroren.sw.ordering.Visit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The visit's merchandising step lists the outlet's facing places with their standards; a standard picked opens its evaluations, and a yes/no evaluation ticked is kept for the visit. */
@RunWith(RobolectricTestRunner.class)
public class MerchStandardsListedTest {

    @Test
    public void standardEvaluatedOnItsFacingPlace() throws Exception {
        Visit.open("merch");
        MainDbProvider.execSQL("insert into tblFacingPlaceTypes(FPType_Id, FPType_ShortName) values(1, ?)", "Shelf");
        MainDbProvider.execSQL("insert into tblFacingPlaces(FPType_Id, FP_id, FP_ShortName) values(1, 'FP1', ?)", "Main shelf");
        MainDbProvider.execSQL("insert into tblMerchandisingStandards(MS_ID, Begin_Time, End_Time, MSShortName, Description) values"
                + "(1, julianday('now', 'start of day', '-1 day'), julianday('now', 'start of day', '+1 day'), ?, ?),"
                + "(2, julianday('now', 'start of day', '-1 day'), julianday('now', 'start of day', '+1 day'), ?, ?)", "Eye level", "Brand at eye level", "Price tags", "Every product priced");
        MainDbProvider.execSQL("insert into tblEvaluationUnits(EU_Id, ShortName, DataType) values(1, ?, 2)", "Present");
        MainDbProvider.execSQL("insert into tblFacingPlacesMSEvaluationUnitLinks(Eu_Id, Required, TargetType, FP_Id, MS_Id, SortOrder, ShowInPDA) values(1, 1, 0, 'FP1', 1, 1, '1'), (1, 0, 0, 'FP1', 2, 2, '1')");
        MainDbProvider.execSQL("insert into tblGlobalLookup(LKey, LValue, TableName, FieldName, Status) values('0', ?, 'tblFacingPlacesMSEvaluationUnitLinks', 'TargetType', 2)", "General");
        MainDbProvider.execSQL("insert into tblMSFacingLinks(Ol_id, FP_id, MS_ID) values(?, 'FP1', 1), (?, 'FP1', 2)", Visit.OL_ID, Visit.OL_ID);

        Activity step = Visit.start(Visit.step(MerchendisingFragment.class, "act_Merchandising"));
        String screen = Visit.texts(step);
        assertTrue(screen, screen.contains("Main shelf") && screen.contains("Eye level") && screen.contains("Price tags"));

        View row = Visit.withText(step.getWindow().getDecorView(), "Eye level");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        Visit.idle();
        Intent next = shadowOf(step).getNextStartedActivity();
        assertEquals(MerchStandardActivity.class.getName(), next.getComponent().getClassName());
        Activity standard = Visit.start(next);
        assertTrue(Visit.texts(standard), Visit.texts(standard).contains("Present"));

        standard.findViewById(R.id.widget_three_state_checkbox_value).performClick();
        Visit.idle();
        assertEquals("1", MainDbProvider.queryForString("select ResultValue from tblMSCommonResult_E where OLCard_Id = ? and MS_ID = 1 and FP_Id = 'FP1' and Eu_Id = 1", Visit.OLCARD_ID));
    }
}
