/*
 * Robolectric tests of a visit's merchandising step, run against rows that each test inserts
 * through MainDbProvider before any screen starts. Each test seeds a facing place, one or more
 * standards with a julian-day validity window, an evaluation unit and the link rows that tie them
 * to the visit's outlet. It then starts the step activity and taps rows by their text. Where the
 * tap starts a screen, the test takes the recorded intent and starts it itself. Assertions read
 * either the screen's text or the result tables. shelfStandard and monthPlan are the shared setup
 * for every test after the first.
 */
package com.solroren.sw.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.merchendising.MerchStandardActivity;
import com.solroren.sw.SWE.visit.navigation.biz.BizVisitRecover;
import com.solroren.sw.SWE.visit.navigation.merchendising.MerchendisingFragment;
import com.solroren.sw.SWE.visit.navigation.merchendising.dialogs.MerchImageDialog;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.MerchStandartsImgDataProxy;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.ordering.Visit;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The visit's merchandising step lists the outlet's facing places with their standards; a standard picked opens its evaluations, and a yes/no evaluation ticked is kept for the visit. */
@RunWith(RobolectricTestRunner.class)
public class MerchStandardsListedTest {

    /**
     * Two standards on one shelf, both listed; the first is opened and its evaluation ticked.
     */
    @Test
    public void standardEvaluatedOnItsFacingPlace() throws Exception {
        Visit.open("merch");
        MainDbProvider.execSQL("insert into tblFacingPlaceTypes(FPType_Id, FPType_ShortName) values(1, ?)", "Shelf");
        MainDbProvider.execSQL("insert into tblFacingPlaces(FPType_Id, FP_id, FP_ShortName) values(1, 'FP1', ?)", "Main shelf");
        // Both windows run from the start of yesterday to the start of tomorrow, so now always
        // falls inside them.
        MainDbProvider.execSQL("insert into tblMerchandisingStandards(MS_ID, Begin_Time, End_Time, MSShortName, Description) values"
                + "(1, julianday('now', 'start of day', '-1 day'), julianday('now', 'start of day', '+1 day'), ?, ?),"
                + "(2, julianday('now', 'start of day', '-1 day'), julianday('now', 'start of day', '+1 day'), ?, ?)", "Eye level", "Brand at eye level", "Price tags", "Every product priced");
        MainDbProvider.execSQL("insert into tblEvaluationUnits(EU_Id, ShortName, DataType) values(1, ?, 2)", "Present");
        // Unit 1 is linked to FP1 under both standards, required only for standard 1; SortOrder 1
        // and 2 fix their order.
        MainDbProvider.execSQL("insert into tblFacingPlacesMSEvaluationUnitLinks(Eu_Id, Required, TargetType, FP_Id, MS_Id, SortOrder, ShowInPDA) values(1, 1, 0, 'FP1', 1, 1, '1'), (1, 0, 0, 'FP1', 2, 2, '1')");
        // The lookup labels target type key '0', the value both link rows use, as "General".
        MainDbProvider.execSQL("insert into tblGlobalLookup(LKey, LValue, TableName, FieldName, Status) values('0', ?, 'tblFacingPlacesMSEvaluationUnitLinks', 'TargetType', 2)", "General");
        // Both standards on FP1 are tied to the visit's outlet, so the step lists them for this
        // visit.
        MainDbProvider.execSQL("insert into tblMSFacingLinks(Ol_id, FP_id, MS_ID) values(?, 'FP1', 1), (?, 'FP1', 2)", Visit.OL_ID, Visit.OL_ID);

        // The step starts only after every row is in place.
        Activity step = Visit.start(Visit.step(MerchendisingFragment.class, "act_Merchandising"));
        String screen = Visit.texts(step);
        // The whole screen text is the failure message, so a failing run shows what was actually
        // listed.
        assertTrue(screen, screen.contains("Main shelf") && screen.contains("Eye level") && screen.contains("Price tags"));

        Visit.click(step, "Eye level");
        // Under Robolectric the tapped row does not start anything by itself; the shadow only
        // records the intent, which is then started explicitly.
        Intent next = shadowOf(step).getNextStartedActivity();
        assertEquals(MerchStandardActivity.class.getName(), next.getComponent().getClassName());
        Activity standard = Visit.start(next);
        assertTrue(Visit.texts(standard), Visit.texts(standard).contains("Present"));

        // One click on the three-state checkbox; the assertion below expects that single click to
        // store "1".
        standard.findViewById(R.id.widget_three_state_checkbox_value).performClick();
        Visit.idle();
        // The result row is keyed by the visit's outlet card id, standard 1, facing place FP1 and
        // unit 1.
        assertEquals("1", MainDbProvider.queryForString("select ResultValue from tblMSCommonResult_E where OLCard_Id = ? and MS_ID = 1 and FP_Id = 'FP1' and Eu_Id = 1", Visit.OLCARD_ID));
    }

    /** The merchandising step of the open visit with the month's plan shown; views are facing places (0) or standards (1). */
    private static Activity monthPlan(int view) throws Exception {
        // Opens the step with no month filter yet; the spinner choice and the filter are both
        // applied afterwards.
        Activity step = Visit.start(Visit.step(MerchendisingFragment.class, "act_Merchandising"));
        ((Spinner) step.findViewById(R.id.merch_ab_spinner)).setSelection(view);
        // Lets the spinner's change settle before the fragment is looked up.
        Visit.idle();
        // Picks the first MerchendisingFragment among the activity's fragments; get() throws if
        // there is none, which fails the test early.
        MerchendisingFragment merch = (MerchendisingFragment) ((FragmentActivity) step).getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof MerchendisingFragment).findFirst().get();
        // Applies the month filter by calling onSortChanged directly with a month SortModel and
        // its label, with null as the third argument.
        merch.onSortChanged(new SortHelper.SortModel(MerchendisingFragment.FILTER_TYPE_MONTH, R.string.label_merchandising_filter_month, null));
        // Lets the list rebuild under the filter before the caller taps it.
        Visit.idle();
        return step;
    }

    /** The outlet's shelf with one standard of one yes/no evaluation, beginning at the given julian day and ending in three days. */
    private static void shelfStandard(String begin) {
        // Unlike the first test, the window here is measured in local time. Its end is fixed at
        // local start of today plus three days.
        Visit.open("merch");
        MainDbProvider.execSQL("insert into tblFacingPlaceTypes(FPType_Id, FPType_ShortName) values(1, ?)", "Shelf");
        MainDbProvider.execSQL("insert into tblFacingPlaces(FPType_Id, FP_id, FP_ShortName) values(1, 'FP1', ?)", "Main shelf");
        // begin is pasted into the SQL unquoted, so callers pass a SQLite expression. With '-1
        // day', for example, the window runs from yesterday to three days on.
        MainDbProvider.execSQL("insert into tblMerchandisingStandards(MS_ID, Begin_Time, End_Time, MSShortName, Description) values"
                + "(1, " + begin + ", julianday('now', 'localtime', 'start of day', '+3 day'), ?, ?)", "Eye level", "Brand at eye level");
        MainDbProvider.execSQL("insert into tblEvaluationUnits(EU_Id, ShortName, DataType) values(1, ?, 2)", "Present");
        MainDbProvider.execSQL("insert into tblFacingPlacesMSEvaluationUnitLinks(Eu_Id, Required, TargetType, FP_Id, MS_Id, SortOrder, ShowInPDA) values(1, 1, 0, 'FP1', 1, 1, '1')");
        MainDbProvider.execSQL("insert into tblGlobalLookup(LKey, LValue, TableName, FieldName, Status) values('0', ?, 'tblFacingPlacesMSEvaluationUnitLinks', 'TargetType', 2)", "General");
        // Only the one standard is tied to the outlet here.
        MainDbProvider.execSQL("insert into tblMSFacingLinks(Ol_id, FP_id, MS_ID) values(?, 'FP1', 1)", Visit.OL_ID);
    }

    @Test
    public void standardBeginningTodayOpensFromTheMonthPlan() throws Exception {
        // The window begins exactly at local start of today, its lower edge.
        shelfStandard("julianday('now', 'localtime', 'start of day')");
        // Facing-place view: the standard's name appears as a row under the shelf.
        Activity step = monthPlan(MerchendisingFragment.SORT_TYPE_FACING_PLACE);
        Visit.click(step, "Eye level");
        Intent next = shadowOf(step).getNextStartedActivity();
        // The null check sits inside the assertion, so a tap that starts nothing fails with this
        // message rather than a NullPointerException.
        assertTrue("today's standard opens", next != null && MerchStandardActivity.class.getName().equals(next.getComponent().getClassName()));
    }

    @Test
    public void standardBeginningTomorrowOpensFromTheMonthPlansStandards() throws Exception {
        // The window begins tomorrow, so today lies before it.
        shelfStandard("julianday('now', 'localtime', 'start of day', '+1 day')");
        // Standards view: the shelf appears under the standard, so the tap goes to "Main shelf".
        Activity step = monthPlan(MerchendisingFragment.SORT_TYPE_STANDARD);
        Visit.click(step, "Main shelf");
        Activity standard = Visit.start(shadowOf(step).getNextStartedActivity());
        // The started screen must not finish itself straight away; its text is the failure
        // message.
        assertTrue(Visit.texts(standard), !standard.isFinishing());
    }

    @Test
    public void otherOutletsKeptResultStaysWhenTicked() throws Exception {
        shelfStandard("julianday('now', 'localtime', 'start of day', '-1 day')");
        // A kept result under HiberID 8 with value '0', dated now.
        MainDbProvider.execSQL("insert into hMSCommonResult(HiberID, MS_ID, FP_Id, Eu_Id, ResultValue, Status, DLM) values(8, 1, 'FP1', 1, '0', 2, julianday('now', 'localtime'))");
        Activity step = Visit.start(Visit.step(MerchendisingFragment.class, "act_Merchandising"));
        Visit.click(step, "Eye level");
        Activity standard = Visit.start(shadowOf(step).getNextStartedActivity());
        // The same single tick as in the first test.
        standard.findViewById(R.id.widget_three_state_checkbox_value).performClick();
        Visit.idle();
        // Ticking the visit's checkbox must leave the row under HiberID 8 at '0'.
        assertEquals("0", MainDbProvider.queryForString("select ResultValue from hMSCommonResult where HiberID = 8"));
    }

    @Test
    public void todaysKeptResultSurvivesTheBoardsCleanUp() throws Exception {
        shelfStandard("julianday('now', 'localtime', 'start of day', '-1 day')");
        // A kept result whose HiberID is the visit's outlet id, dated local start of today; it is
        // the table's only row.
        MainDbProvider.execSQL("insert into hMSCommonResult(HiberID, MS_ID, FP_Id, Eu_Id, ResultValue, Status, DLM) values(?, 1, 'FP1', 1, '1', 2, julianday('now', 'localtime', 'start of day'))", Visit.OL_ID);
        BizVisitRecover.cleanWorkingSet(); // as the main board does on start
        // A count of one shows the clean-up removed nothing.
        assertEquals(1, MainDbProvider.queryForInt("select count(*) from hMSCommonResult"));
    }

    /** A facing place picture opened from the list, then the screen put in the background: its dialog's arguments are parcelled with the saved state, the picture with them. */
    @Test
    public void facingPlacePictureSavedWithTheScreen() throws Exception {
        // The standard has been running since yesterday, so it is listed today.
        shelfStandard("julianday('now', 'localtime', 'start of day', '-1 day')");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 4 picture; PNG is lossless, so the quality argument of 100 has no effect.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The cast makes the byte array bind as a single value.
        MainDbProvider.execSQL("insert into tblFacingPlacesImages(FP_Id, FPImage) values('FP1', ?)", (Object) png.toByteArray());

        FragmentActivity step = Visit.start(Visit.step(MerchendisingFragment.class, "act_Merchandising"));
        // Tapping the facing place's photo opens MerchImageDialog, which is then found by its
        // class name as the tag.
        step.findViewById(R.id.frg_merch_item_fp_photo).performClick();
        Visit.idle();
        Fragment picture = step.getSupportFragmentManager().findFragmentByTag(MerchImageDialog.class.getName());
        // Writing the arguments to a Parcel and reading them back forces their contents through
        // real serialization.
        Parcel state = Parcel.obtain();
        state.writeBundle(picture.requireArguments());
        // Rewinding to position 0 is needed, or the read starts after the written data.
        state.setDataPosition(0);
        Bundle restored = state.readBundle(getClass().getClassLoader());
        state.recycle();
        MerchStandartsImgDataProxy.MerchStandartObject shown = (MerchStandartsImgDataProxy.MerchStandartObject) restored.getSerializable("standart_obj");
        // A width of 4 proves the picture came back whole from the parcel.
        assertEquals(4, shown.getImage().getBitmap().getWidth());
    }
}
