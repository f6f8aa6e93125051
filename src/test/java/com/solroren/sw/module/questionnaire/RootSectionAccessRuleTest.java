/*
 * Checks that a top-level section whose access rule does not hold is left out of a questionnaire's
 * section list, both in a SectionsNavigator built directly and in the section spinner of the
 * QuestionnairePagerActivity that Questionnaires.open starts. Both tests build the same data with
 * shelfFridgePrices: three sections, where the middle one is guarded by a rule on an answer to I1
 * that neither test writes. So only Shelf and Prices are expected, in their sort order.
 */
package com.solroren.sw.module.questionnaire;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.secure.SecureStorageProvider;
import com.solroren.sw.general.questionnaire.QRModel;
import com.solroren.sw.general.questionnaire.SectionsNavigator;
import com.solroren.sw.module.questionnaire.components.Section;
import com.solroren.sw.ordering.Visit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A questionnaire's sections, in the older pager and in the pager the questionnaire lists open: a top-level section shows only while its access rule holds. */
@RunWith(RobolectricTestRunner.class)
public class RootSectionAccessRuleTest {

    @Test
    public void sectionWhoseRuleFailsIsLeftOut() {
        shelfFridgePrices("rootrule");
        Visit.active("rootrule");

        SectionsNavigator navigator = new SectionsNavigator(new QRModel("Q1", "R1", "Shelf check", true, 0), null);

        // Three sections are stored, so a count of 2 naming Shelf and then Prices means Fridge was
        // dropped and the order of the other two was kept.
        assertEquals(2, navigator.getSectionCount());
        assertEquals("Shelf", navigator.getSection(0).getName());
        assertEquals("Prices", navigator.getSection(1).getName());
    }

    @Test
    public void pagerListsNoSectionWhoseRuleFails() {
        // Only the pager test registers the secure storage provider, under the same authority the
        // other questionnaire tests use, before the screen opens.
        Robolectric.setupContentProvider(SecureStorageProvider.class, "com.solroren.swe.securestorage");
        shelfFridgePrices("rootrulepager");

        QuestionnairePagerActivity a = Questionnaires.open();

        // The spinner in the pager's bar holds Section objects, so its items are cast to read
        // their names.
        SpinnerAdapter sections = ((Spinner) a.findViewById(R.id.svm_questionnaire_bar_spinner)).getAdapter();
        assertEquals(2, sections.getCount());
        assertEquals("Shelf", ((Section) sections.getItem(0)).getName());
        assertEquals("Prices", ((Section) sections.getItem(1)).getName());
    }

    /** Q1 with three top-level sections of one question each; the fridge section only when the shelf question was answered "1". */
    private static void shelfFridgePrices(String db) {
        Questionnaires.q1(db);
        // S1 and S3 store a null rule and are expected to show. S2's rule is the bound SQL text,
        // which looks for a '1' answer to I1 in tmpResponsesSingleD, and nothing here inserts one.
        MainDbProvider.execSQL("insert into tblDocumentSections(Section_Id, Name, SortOrder, Document_Id, Level, GroupingType, RandomQuestionsNumber, AccessRuleExpr) "
                + "values('S1', 'Shelf', 1, 'Q1', 0, 0, 0, null), ('S2', 'Fridge', 2, 'Q1', 0, 0, 0, ?), ('S3', 'Prices', 3, 'Q1', 0, 0, 0, null)",
                "EXISTS(SELECT 1 FROM tmpResponsesSingleD WHERE Item_Id = 'I1' AND ResponseValue = '1')");
        // Each section gets one control-type-1 item; I1 sits in S1, the item that S2's rule reads.
        MainDbProvider.execSQL("insert into tblDocumentItems(Item_Id, Section_Id, SortOrder, ControlType, ValueType, DisplayValue, ResponseFormat) "
                + "values('I1', 'S1', 1, 1, 0, 'Shelf full?', '0'), ('I2', 'S2', 1, 1, 0, 'Fridge clean?', '0'), ('I3', 'S3', 1, 1, 0, 'Price', '0')");
    }
}
