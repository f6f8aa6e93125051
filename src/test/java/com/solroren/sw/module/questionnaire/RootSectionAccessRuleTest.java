package com.solroren.sw.module.questionnaire;

import static org.junit.Assert.assertEquals;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.general.questionnaire.QRModel;
import com.solroren.sw.general.questionnaire.SectionsNavigator;
import com.solroren.sw.ordering.Visit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The older questionnaire pager's sections: a top-level section shows only while its access rule holds. */
@RunWith(RobolectricTestRunner.class)
public class RootSectionAccessRuleTest {

    @Test
    public void sectionWhoseRuleFailsIsLeftOut() {
        Questionnaires.q1("rootrule");
        Visit.active("rootrule");
        // the fridge section only when the shelf question was answered "1"
        MainDbProvider.execSQL("insert into tblDocumentSections(Section_Id, Name, SortOrder, Document_Id, Level, GroupingType, RandomQuestionsNumber, AccessRuleExpr) "
                + "values('S1', 'Shelf', 1, 'Q1', 0, 0, 0, null), ('S2', 'Fridge', 2, 'Q1', 0, 0, 0, ?), ('S3', 'Prices', 3, 'Q1', 0, 0, 0, null)",
                "EXISTS(SELECT 1 FROM tmpResponsesSingleD WHERE Item_Id = 'I1' AND ResponseValue = '1')");
        MainDbProvider.execSQL("insert into tblDocumentItems(Item_Id, Section_Id, SortOrder, ControlType, ValueType, DisplayValue, ResponseFormat) "
                + "values('I1', 'S1', 1, 1, 0, 'Shelf full?', '0'), ('I2', 'S2', 1, 1, 0, 'Fridge clean?', '0'), ('I3', 'S3', 1, 1, 0, 'Price', '0')");

        SectionsNavigator navigator = new SectionsNavigator(new QRModel("Q1", "R1", "Shelf check", true, 0), null);

        assertEquals(2, navigator.getSectionCount());
        assertEquals("Shelf", navigator.getSection(0).getName());
        assertEquals("Prices", navigator.getSection(1).getName());
    }
}
