/*
 * Robolectric test of the copy-page action in the questionnaire pager. setUp builds questionnaire
 * Q1 with two copy-enabled sections, each holding one FACINGS item. The test types an answer on
 * the first page and moves to the second. It then opens the copy dialog and checks that confirming
 * with no page chosen gives a toast. Finally it picks the single listed source and confirms that
 * item I2 now holds the first page's answer.
 */
package com.solroren.sw.module.questionnaire;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.secure.SecureStorageProvider;

import com.solroren.sw.ordering.Visit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Answers of one shelf's page copied to another shelf's page from the questionnaire's copy action. */
@RunWith(RobolectricTestRunner.class)
public class AnswersCopiedToSectionTest {

    @Before
    public void setUp() {
        // Registers the secure-storage provider under its authority so code that reaches it
        // resolves within Robolectric.
        Robolectric.setupContentProvider(SecureStorageProvider.class, "com.solroren.swe.securestorage");
        Questionnaires.q1("questcopy");
        // For i = 1 and 2 this adds section S1 "Shelf 1" (sort 1) with item I1, and section S2
        // "Shelf 2" (sort 2) with item I2. Both sections have EnableCopy 1.
        for (int i = 1; i <= 2; i++) {
            MainDbProvider.execSQL("insert into tblDocumentSections(Section_Id, Name, SortOrder, Document_Id, Level, GroupingType, RandomQuestionsNumber, EnableCopy) values(?, ?, ?, ?, 0, 0, 0, 1)",
                    "S" + i, "Shelf " + i, i, "Q1");
            MainDbProvider.execSQL("insert into tblDocumentItems(Item_Id, Section_Id, SortOrder, ControlType, ValueType, DisplayValue, ResponseFormat, ExternalCode, IsReadOnly) values(?, ?, 1, 0, 0, ?, '0', 'FACINGS', 0)",
                    "I" + i, "S" + i, "Facings of the brand");
        }
    }

    @Test
    public void answersAreCopiedFromTheChosenPage() {
        QuestionnairePagerActivity a = Questionnaires.open();

        // the first shelf answered, then the second shelf's page
        EditText first = a.findViewById(R.id.questionnaire_string_input_value);
        // Focus comes before setText, as in the other questionnaire tests, so the field's change
        // is taken as an answer.
        first.requestFocus();
        first.setText("12");
        ViewPager pages = Visit.find(a.getWindow().getDecorView(), ViewPager.class);
        // The false flag skips smooth scrolling, so the page changes at once.
        pages.setCurrentItem(1, false); // swiped to the second shelf
        Questionnaires.idle();

        shadowOf(a).clickMenuItem(R.id.questionnaire_copy_page);
        Questionnaires.idle();
        Dialog copy = ShadowDialog.getLatestDialog();
        View ok = copy.findViewById(R.id.frg_questionnaire_copy_ok_button);

        // no page chosen: refused
        ok.performClick();
        assertEquals(a.getString(R.string.questionnaire_copy_no_selected_page), ShadowToast.getTextOfLatestToast());

        RecyclerView sources = copy.findViewById(R.id.frg_questionnaire_copy_list);
        // While the second page is shown, only one of the two pages is offered as a copy source.
        assertEquals(1, sources.getAdapter().getItemCount());
        sources.getChildAt(0).performClick();
        ok.performClick();
        Questionnaires.idle();
        // The value is read from tmpResponsesSingleD because nothing has been saved. The copied
        // "12" carries the string prefix S_.
        assertEquals("S_12", MainDbProvider.queryForString("select ResponseValue from tmpResponsesSingleD where Item_Id = 'I2'"));
    }
}
